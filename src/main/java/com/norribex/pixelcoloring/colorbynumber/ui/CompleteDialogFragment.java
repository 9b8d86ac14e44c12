/*
 * Non-cancelable dialog that offers two ways to collect coins: a plain collect button, and a
 * second button that can start disabled and be enabled later through enableAdReward. Both buttons
 * share one click handler. It tells them apart by their view tags, dismisses the dialog, and then
 * calls rewardCoins or claimCoins on the host DrawActivity. The coin count and whether the second
 * option starts enabled come from the arguments set in newInstance.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.pixelcoloring.colorbynumber.CoinFormatter;
import com.norribex.pixelcoloring.colorbynumber.R;

public class CompleteDialogFragment extends DialogFragment implements View.OnClickListener {

  private static final String ARG_COIN = "arg_coin";
  private static final String ARG_ENABLE_X3 = "arg_enable_x3";

  /**
   * Static tags shared by all instances; collectTag defaults to 0 and collectAdTag is 1, so the
   * two differ unless reassigned.
   */
  public static int collectTag;
  public static int collectAdTag = 1;

  private Button collectButton;

  private Button collectAdButton;

  private ImageView coinIcon;

  public static CompleteDialogFragment newInstance(int coinCount, boolean enableX3) {
    CompleteDialogFragment fragment = new CompleteDialogFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_COIN, coinCount);
    args.putBoolean(ARG_ENABLE_X3, enableX3);
    fragment.setArguments(args);
    return fragment;
  }

  public void onCollectClick(int tag) {
    // The host is read before dismiss so it can still be reached after the dialog closes; the cast
    // expects a DrawActivity.
    DrawActivity activity = (DrawActivity)getActivity();

    dismiss();

    if (activity != null) {
      // A tag that matches neither value dismisses the dialog with no reward call.
      if (tag == collectTag) {
        activity.rewardCoins();
      } else if (tag == collectAdTag) {
        activity.claimCoins();
      }
    }
  }

  /**
   * Needs onCreateDialog to have run first, because it uses the button and icon created there; it
   * enables the second option and shows its coin icon.
   */
  public void enableAdReward() {
    collectAdButton.setEnabled(true);
    coinIcon.setVisibility(View.VISIBLE);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int coinCount = getArguments().getInt(ARG_COIN);
    boolean enableX3 = getArguments().getBoolean(ARG_ENABLE_X3);


    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.complete_dialog, null);

    collectButton = dialogView.findViewById(R.id.collect);
    collectButton.setTag(collectTag);
    collectButton.setOnClickListener(this);

    collectAdButton = dialogView.findViewById(R.id.collect_ad);
    collectAdButton.setTag(collectAdTag);
    collectAdButton.setOnClickListener(this);
    collectAdButton.setEnabled(enableX3);

    coinIcon = dialogView.findViewById(R.id.coin_icon);
    // INVISIBLE rather than GONE keeps the icon's space in the layout, so enabling it later does
    // not shift the other views.
    coinIcon.setVisibility(enableX3 ? View.VISIBLE : View.INVISIBLE);

    TextView collectAdCoinText = dialogView.findViewById(R.id.collect_ad_coin);
    // The second option's label goes through CoinFormatter, while the plain button below shows the
    // raw number.
    collectAdCoinText.setText(getString(R.string.collect) + " " + CoinFormatter.format(coinCount));

    collectButton.setText(getString(R.string.collect) + " " + String.valueOf(coinCount));

    alertDialogBuilder.setView(dialogView);
    return alertDialogBuilder.create();
  }

  @Override public void onClick(View v) {
    onCollectClick((int)v.getTag());
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    collectButton.setOnClickListener(null);
    collectAdButton.setOnClickListener(null);
    super.onDismiss(dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setCancelable(false);
    return super.onCreateView(inflater, container, savedInstanceState);
  }
}
