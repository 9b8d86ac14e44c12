/*
 * Offers choices once time has run out: try again, spend coins for extra seconds, or watch an ad
 * for extra seconds. newInstance stores the coin count, the extra seconds and three flags in the
 * arguments. onCreateDialog reads them to fill the texts, hide rows and set whether the ad button
 * is enabled. Button tags carry each click through onClick to onButtonClicked, which dismisses the
 * dialog and then calls the matching TimeLeftListener method on the target fragment or the
 * activity. enableGetSecAdButton can switch the ad button on later.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norribex.pixelcoloring.colorbynumber.R;

public class TimeLeftDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    /**
     * Each method matches one button, and onButtonClicked calls at most one of them per click.
     */
    public interface TimeLeftListener {
        public void onTryAgain();

        public void onGetSecBucks();

        public void onGetSecAd();
    }

    private static final String ARG_COIN = "arg_coin";
    private static final String ARG_ADD_VALUE = "arg_add_value";
    private static final String ARG_ENABLE_COIN_BUTTON = "arg_enable_coin_button";
    private static final String ARG_ENABLE_AD_BUTTON = "arg_enable_ad_button";
    private static final String ARG_AD_LOADED = "arg_ad_loaded";

    public static TimeLeftDialog newInstance(int coins, int extraSeconds, boolean enableCoinButton, boolean enableAdButton, boolean adLoaded) {

        Bundle bundle = new Bundle();
        TimeLeftDialog fragment = new TimeLeftDialog();

        bundle.putInt(ARG_COIN, coins);
        bundle.putInt(ARG_ADD_VALUE, extraSeconds);
        bundle.putBoolean(ARG_ENABLE_COIN_BUTTON, enableCoinButton);
        bundle.putBoolean(ARG_ENABLE_AD_BUTTON, enableAdButton);
        bundle.putBoolean(ARG_AD_LOADED, adLoaded);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Tag values compared in onButtonClicked; they are distinct, 0 to 2, so each tag selects one
     * method.
     */
    public static int getSecBucksId = 1;
    public static int getSecAdId = 2;
    public static int tryAgainId = 0;

    public void onButtonClicked(int buttonId) {
        TimeLeftListener listener = null;

        if (getTargetFragment() != null && getTargetFragment() instanceof TimeLeftListener) {
            listener = (TimeLeftListener) getTargetFragment();
        } else if (getActivity() instanceof TimeLeftListener) {
            listener = (TimeLeftListener) getActivity();
        }

        // The dialog is dismissed before the listener is called, so a listener that opens another
        // dialog does so while this one is closing.
        dismiss();

        // Each of the three ids reaches the listener; any other id, or a missing listener, only
        // dismisses.
        if (listener != null) {
            if (buttonId == tryAgainId) {
                listener.onTryAgain();
            } else if (buttonId == getSecBucksId) {
                listener.onGetSecBucks();
            } else if (buttonId == getSecAdId) {
                listener.onGetSecAd();
            }
        }

    }

    /**
     * Requires onCreateDialog() to have run, since getSecAdButton is assigned there. It lets the ad button be
     * enabled after the dialog is already shown.
     */
    public void enableGetSecAdButton() {
        getSecAdButton.setEnabled(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.time_left_dialog, null);

        // The coin count only decides whether the bucks row is shown; the count itself is never
        // displayed.
        int coins = getArguments().getInt(ARG_COIN);

        int extraSeconds = getArguments().getInt(ARG_ADD_VALUE);

        boolean enableCoinButton = getArguments().getBoolean(ARG_ENABLE_COIN_BUTTON);
        boolean enableAdButton = getArguments().getBoolean(ARG_ENABLE_AD_BUTTON);
        boolean adLoaded = getArguments().getBoolean(ARG_AD_LOADED);

        tryAgainButton = dialogView.findViewById(R.id.try_again);
        tryAgainButton.setTag(tryAgainId);
        tryAgainButton.setOnClickListener(this);

        getSecBucksButton = dialogView.findViewById(R.id.get_sec_bucks);

        TextView getSecBucksText = dialogView.findViewById(R.id.get_sec_bucks_text);
        // The extra seconds are formatted into the label as text, e.g. 30 becomes "30".
        getSecBucksText.setText(getString(R.string.get_sec_bucks, String.valueOf(extraSeconds)));

        // The bucks row is hidden when coins are below 5, the caller disables it, or extraSeconds is
        // not positive. For example, 4 coins hide it. A hidden button gets no tag or listener.
        if (coins < 5 || !enableCoinButton || extraSeconds <= 0) {
            View bucksLayout = dialogView.findViewById(R.id.get_sec_bucks_container);
            bucksLayout.setVisibility(View.GONE);
        } else {
            getSecBucksButton.setTag(getSecBucksId);
            getSecBucksButton.setOnClickListener(this);
        }

        getSecAdButton = dialogView.findViewById(R.id.get_sec_ad);

        TextView getSecAdText = dialogView.findViewById(R.id.get_sec_ad_text);
        getSecAdText.setText(getString(R.string.get_sec_ad, String.valueOf(extraSeconds)));

        // The ad button gets its tag and listener even while disabled or hidden, so enabling it
        // later needs no more setup; when adLoaded is false it stays unclickable until then.
        getSecAdButton.setTag(getSecAdId);
        getSecAdButton.setOnClickListener(this);
        getSecAdButton.setEnabled(adLoaded);

        // The ad row is hidden only when disabled or when extraSeconds is exactly 0.
        if (!enableAdButton || extraSeconds == 0) {
            // Reached only when the ad button is disabled by the caller or the extra seconds are
            // exactly 0. With -5 seconds and both flags on, the ad row stays while the bucks row
            // is hidden by its <= 0 check.
            View adLayout = dialogView.findViewById(R.id.get_sec_ad_container);
            adLayout.setVisibility(View.GONE);
        }

        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        onButtonClicked((int) v.getTag());
    }

    /**
     * Set in onCreateDialog and used again by enableGetSecAdButton and onDismiss.
     */
    private Button tryAgainButton;
    private Button getSecAdButton;
    private Button getSecBucksButton;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // All three buttons were assigned in onCreateDialog(), so this relies on that having run.
        tryAgainButton.setOnClickListener(null);
        getSecAdButton.setOnClickListener(null);
        getSecBucksButton.setOnClickListener(null);

        super.onDismiss(dialog);
    }
}
