/*
 * Dialog that offers two downloads of the current drawing: a normal one, and a large one that is
 * enabled only when the caller allows it. Both buttons go through onClick to onDownloadClick. That
 * method dismisses the dialog and asks the host DrawActivity to save, passing true only for the
 * large button's tag. Unlike the other dialogs here it stays cancelable; onCreateView only defers
 * to the superclass.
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

import com.norribex.pixelcoloring.colorbynumber.R;

public class DownloadDialogFragment extends DialogFragment implements View.OnClickListener {

  private static final String ARG_ENABLE_LARGE = "arg_enable_large";

  /**
   * Static tags shared by all instances; downloadTag defaults to 0 and downloadLargeTag is 1.
   */
  public static int downloadTag;
  public static int downloadLargeTag = 1;

  private Button downloadButton;

  private Button downloadLargeButton;

  private ImageView coinIcon;

  public static DownloadDialogFragment newInstance(boolean enableLarge) {
    DownloadDialogFragment fragment = new DownloadDialogFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_ENABLE_LARGE, enableLarge);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  public void onDownloadClick(int tag) {
    // The host is read before dismiss so it is still available afterwards; a null host means the
    // fragment is detached and nothing is saved.
    DrawActivity activity = (DrawActivity)getActivity();

    dismiss();

    if (activity != null) {
      // Any tag other than downloadLargeTag, including downloadTag, requests a normal-size save.
      activity.saveToDownloads(tag == downloadLargeTag);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    boolean enableLarge = getArguments().getBoolean(ARG_ENABLE_LARGE);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.download_dialog, null);

    downloadButton = dialogView.findViewById(R.id.download);
    downloadButton.setTag(downloadTag);
    downloadButton.setOnClickListener(this);

    downloadLargeButton = dialogView.findViewById(R.id.download_large);
    downloadLargeButton.setTag(downloadLargeTag);
    downloadLargeButton.setOnClickListener(this);
    downloadLargeButton.setEnabled(enableLarge);

    coinIcon = dialogView.findViewById(R.id.coin_icon);
    // The coin icon next to the large option appears only when that option is enabled; INVISIBLE
    // keeps its space in the layout.
    coinIcon.setVisibility(enableLarge ? View.VISIBLE : View.INVISIBLE);

    alertDialogBuilder.setView(dialogView);
    return alertDialogBuilder.create();
  }

  @Override public void onClick(View v) {
    onDownloadClick((int)v.getTag());
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Detaches the click handlers so the buttons no longer call back into this fragment once the
    // dialog is dismissed.
    downloadButton.setOnClickListener(null);
    downloadLargeButton.setOnClickListener(null);
    super.onDismiss(dialog);
  }
}
