/*
 * Lifecycle wiring for one grid screen. onCreate makes the adapter, onCreateView places it in a
 * two-column vertical grid, and onActivityCreated fetches the MainViewModel and pushes each change
 * of its secondary list into the adapter. Click handling follows the resumed state: the fragment
 * registers itself as the adapter's listener in onResume and removes itself in onPause, and each
 * click is forwarded to the view model.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;

import java.util.List;

/**
 * The works tab: the pictures with progress (MainViewModel's secondary list) in the gallery's grid.
 * A click goes through the activity-scoped view model, whose open and spend events the gallery
 * fragment handles.
 */
public class WorksFragment extends Fragment implements PreviewAdapter.OnItemClickListener {

  private MainViewModel viewModel;

  private PreviewAdapter adapter;

  @Override public void onPause() {
    if (adapter != null) {
      adapter.setOnItemClickListener(null);
    }

    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();

    if (adapter != null) {
      adapter.setOnItemClickListener(this);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Scoped to the activity, so other fragments of the same activity share this instance. The
    // list and the click handling live there, not in this fragment.
    viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
    viewModel.getSecondaryDraws().observe(this, new Observer<List<Picture>>() {
      @Override
      public void onChanged(@Nullable List<Picture> pictures) {
        // adapter is already set, because onCreate runs before onActivityCreated. A null list is
        // passed on unchanged.
        adapter.setItems(pictures);
      }
    });
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new PreviewAdapter();
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.gallery_fragment, container, false);
    // The shared gallery layout is reused. Its loading indicator is hidden and the list shown at
    // once, and nothing here waits for data.
    rootView.findViewById(R.id.progress).setVisibility(View.GONE);

    RecyclerView previewList = rootView.findViewById(R.id.preview_list);
    previewList.setVisibility(View.VISIBLE);
    previewList.setHasFixedSize(true);
    // Two columns scrolling vertically, not reversed.
    previewList.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
    previewList.setAdapter(adapter);

    return rootView;
  }

  @Override
  public void onItemClick(Picture picture) {
    viewModel.onDrawClicked(picture);
  }
}
