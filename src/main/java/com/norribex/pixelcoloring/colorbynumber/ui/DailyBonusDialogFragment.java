/*
 * Dialog with one collect button that closes it. The coins are granted in onDismiss through
 * MainActivity.rewardCoins, so any dismissal grants them, not only a tap on the button.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.norribex.pixelcoloring.colorbynumber.R;

public class DailyBonusDialogFragment extends DialogFragment {

  public static DailyBonusDialogFragment newInstance() {
    return new DailyBonusDialogFragment();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.daily_bonus_dialog, null);

    dialogView.findViewById(R.id.collect).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    alertDialogBuilder.setView(dialogView);
    return alertDialogBuilder.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // The reward call runs after the superclass handles the dismissal; the host is cast to
    // MainActivity, and nothing is granted once the fragment is detached.
    super.onDismiss(dialog);
    MainActivity activity = (MainActivity)getActivity();
    if (activity != null) {
      activity.rewardCoins();
    }
  }
}
