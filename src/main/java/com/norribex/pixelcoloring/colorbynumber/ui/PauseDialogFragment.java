/*
 * Non-cancelable pause dialog with continue and try-again buttons. A click is routed by the
 * button's tag. The listener is looked up first on the target fragment and then on the host
 * activity, the dialog is dismissed, and only then is onTryAgain or onContinue called. Touches
 * outside the dialog and back presses do not close it, so one of the two buttons must be chosen.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norribex.pixelcoloring.colorbynumber.R;

public class PauseDialogFragment extends DialogFragment implements View.OnClickListener {

  /**
   * Static tags shared by all instances; tryAgainTag is 1 and continueTag defaults to 0.
   */
  public static int tryAgainTag = 1;
  public static int continueTag;

  public static PauseDialogFragment newInstance() {
    PauseDialogFragment fragment = new PauseDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  private Button continueButton;

  private Button tryAgainButton;

  public void onPauseButtonClick(int tag) {
    PauseDialogListener listener = null;
    // The target fragment takes precedence; the activity is used only when the target is missing
    // or does not implement the interface.
    if (getTargetFragment() != null && getTargetFragment() instanceof PauseDialogListener) {
      listener = (PauseDialogListener)getTargetFragment();
    } else if (getActivity() != null && getActivity() instanceof PauseDialogListener) {
      listener = (PauseDialogListener) getActivity();
    }

    dismiss();

    // With no listener found, the dialog simply closes.
    if (listener != null) {
      if (tag == tryAgainTag) {
        listener.onTryAgain();
      } else if (tag == continueTag) {
        listener.onContinue();
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.pause_dialog, null);

    continueButton = dialogView.findViewById(R.id.continue_);
    continueButton.setTag(continueTag);
    continueButton.setOnClickListener(this);

    tryAgainButton = dialogView.findViewById(R.id.try_again);
    tryAgainButton.setTag(tryAgainTag);
    tryAgainButton.setOnClickListener(this);

    alertDialogBuilder.setView(dialogView);
    // Cancellation is turned off in three places: the builder, touches outside the dialog, and the
    // DialogFragment itself, which controls back presses.
    alertDialogBuilder.setCancelable(false);

    Dialog dialog = alertDialogBuilder.create();
    dialog.setCanceledOnTouchOutside(false);

    setCancelable(false);
    return dialog;
  }

  @Override public void onClick(View v) {
    onPauseButtonClick((int)v.getTag());
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    continueButton.setOnClickListener(null);
    tryAgainButton.setOnClickListener(null);
    super.onDismiss(dialog);
  }

  /**
   * Callbacks that a target fragment or host activity implements to receive the user's choice.
   */
  public interface PauseDialogListener {

    void onTryAgain();

    void onContinue();
  }
}
