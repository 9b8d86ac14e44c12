/*
 * Shows a non-cancelable alert that states how many coins an image costs, using a cost passed in
 * through the fragment arguments. newInstance stores the cost, onCreateDialog reads it back to
 * fill the message and wires the single spend button to this fragment, and a click only dismisses
 * the dialog. On dismissal the button listener is cleared and, when the host is MainActivity, the
 * host refreshes its video icon.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norribex.pixelcoloring.colorbynumber.R;

public class CoinAlertDialogFragment extends DialogFragment implements View.OnClickListener {

  /**
   * Bundle key that newInstance writes the cost under and onCreateDialog reads it from; the
   * arguments survive fragment re-creation, unlike plain fields.
   */
  private final static String ARG_COIN = "arg_coin";

  /**
   * Static, so one value is shared by every instance; it becomes the spend button's tag and is 0
   * until assigned.
   */
  public static int spendTag;

  private int coinCost;

  private Button spendButton;

  public static CoinAlertDialogFragment newInstance(int coinCost) {

    Bundle args = new Bundle();
    args.putInt(ARG_COIN, coinCost);

    CoinAlertDialogFragment fragment = new CoinAlertDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setCancelable(false);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * The tag is not examined, so any click on the spend button only closes the dialog.
   */
  public void onSpendClick(int tag) {
    dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    coinCost = getArguments().getInt(ARG_COIN);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.coin_alert_dialog, null);


    TextView alertView = dialogView.findViewById(R.id.alert);
    // The cost is turned into a string and substituted into the collect_coin_to_open_image
    // resource; a cost of 20, for example, puts "20" into that text.
    alertView.setText(getString(R.string.collect_coin_to_open_image, String.valueOf(coinCost)));

    spendButton = dialogView.findViewById(R.id.spend);
    spendButton.setTag(spendTag);
    spendButton.setOnClickListener(this);

    alertDialogBuilder.setView(dialogView);
    return alertDialogBuilder.create();
  }

  @Override public void onClick(View v) {
    onSpendClick((int)v.getTag());
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    spendButton.setOnClickListener(null);
    // Only a MainActivity host is notified, so the dialog can be shown from other activities
    // without a cast failure here.
    if (getActivity() != null && getActivity() instanceof MainActivity) {
      ((MainActivity)getActivity()).updateVideoIcon();
    }
    super.onDismiss(dialog);
  }
}
