/*
 * Asks the user to confirm spending coins on a drawing. newInstance stores the drawing id, cost
 * and message in the fragment arguments, and onCreateDialog reads them back, shows the cost and
 * message, and tags the spend and cancel buttons with spendId and cancelId. onClick passes a
 * button's tag to onButtonClicked, which dismisses the dialog and, for spend only, hands the
 * rebuilt SpendCoinArgs to an OnSpendListener.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norribex.pixelcoloring.colorbynumber.R;

public class SpendCoinDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {
    /**
     * Carries the drawing id and coin cost from the caller to the listener; newInstance flattens
     * it into the bundle and onCreateDialog builds a new instance from that bundle.
     */
    public static class SpendCoinArgs {
        public long drawId;
        public int cost;

        public SpendCoinArgs(long drawId, int cost) {
            this.drawId = drawId;
            this.cost = cost;
        }
    }

    private static final String ARG_COIN = "arg_coin";
    private static final String ARG_DRAW_ID = "arg_draw_id";
    private static final String ARG_MESSAGE = "arg_message";

    private SpendCoinArgs args;
    private String message;

    /**
     * Values go into the arguments bundle, and onCreateDialog() rebuilds args and message from it each time the
     * dialog is created.
     */
    public static SpendCoinDialog newInstance(SpendCoinArgs args, String message) {

        Bundle bundle = new Bundle();
        SpendCoinDialog fragment = new SpendCoinDialog();
        bundle.putInt(ARG_COIN, args.cost);
        bundle.putLong(ARG_DRAW_ID, args.drawId);
        bundle.putString(ARG_MESSAGE, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Button tags are compared against these values, so changing them between onCreateDialog and a
     * click would send the click down the wrong branch.
     */
    public static int spendId = 0;
    public static int cancelId = 1;

    public interface OnSpendListener {
        public void onSpend(SpendCoinArgs args);
    }

    public void onButtonClicked(int buttonId) {
        OnSpendListener listener = null;

        // The listener is the first of getTargetFragment() and getActivity() that implements OnSpendListener. If neither
        // does, the click only runs dismiss().
        if (getTargetFragment() != null && getTargetFragment() instanceof OnSpendListener) {
            listener = (OnSpendListener) getTargetFragment();
        } else if (getActivity() instanceof OnSpendListener) {
            listener = (OnSpendListener) getActivity();
        }

        // Dismissal comes first, so the listener runs while the dialog is already closing; args is
        // a field and stays usable afterwards.
        dismiss();

        // Only the spend button reaches the listener. Cancel and unknown ids stop after dismiss().
        if (buttonId == spendId && listener != null) {
            listener.onSpend(args);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading the bundle here lets a dialog recreated from saved state get the same values
        // again.
        args = new SpendCoinArgs(getArguments().getLong(ARG_DRAW_ID), getArguments().getInt(ARG_COIN));

        message = getArguments().getString(ARG_MESSAGE);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.spend_coin_dialog, null);

        TextView coinView = dialogView.findViewById(R.id.coin);
        // The cost is shown as a plain number, e.g. 15 as "15".
        coinView.setText(String.valueOf(args.cost));

        TextView textView = dialogView.findViewById(R.id.text);
        textView.setText(message);

        spendButton = dialogView.findViewById(R.id.spend);
        spendButton.setTag(spendId);
        spendButton.setOnClickListener(this);

        cancelButton = dialogView.findViewById(R.id.cancel);
        cancelButton.setTag(cancelId);
        cancelButton.setOnClickListener(this);

        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes the Integer tag set in onCreateDialog.
        onButtonClicked((int) v.getTag());
    }

    private Button spendButton;
    private ImageButton cancelButton;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Relies on onCreateDialog() having assigned both buttons. Clearing the listeners keeps clicks from
        // reaching this fragment after dismissal.
        spendButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancelable off, the back button and touches outside do not close the dialog, so
        // only the two buttons end it through onButtonClicked.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
