/*
 * Displays the reward_dialog layout in an AlertDialog that wires no buttons or listeners of its
 * own, so closing it is left to the DialogFragment's default cancel behavior.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.norribex.pixelcoloring.colorbynumber.R;

public class RewardDialogFragment extends DialogFragment {

  public static RewardDialogFragment newInstance() {
    return new RewardDialogFragment();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.reward_dialog, null);


    alertDialogBuilder.setView(dialogView);
    return alertDialogBuilder.create();
  }

}
