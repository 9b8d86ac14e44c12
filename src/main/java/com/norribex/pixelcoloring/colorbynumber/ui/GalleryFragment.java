/*
 * Shows the gallery grid of pictures from the activity-scoped MainViewModel and runs the coin flow
 * for pictures that cost coins. Taps on previews go to the view model, and this fragment observes
 * its events. A spend event triggers a balance check that shows either a SpendCoinDialog or a
 * CoinAlertDialogFragment. An open event opens the drawing in MainActivity, after an ad when a
 * reload is needed. The coin balance lives in a private shared preferences file under the coin
 * settings key. On first creation the fragment either asks for a full refresh or syncs the stored
 * preferences, depending on whether data has loaded before.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;

import java.util.List;

public class GalleryFragment extends Fragment implements PreviewAdapter.OnItemClickListener, SpendCoinDialog.OnSpendListener {

  /**
   * Obtained with the activity as scope, so the same instance is shared with the host activity and
   * its other fragments.
   */
  private MainViewModel viewModel;

  private RecyclerView previewList;

  private PreviewAdapter adapter;

  private View progressView;

  private TextView loadingMessage;

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override public void onPause() {
    // The item click listener is attached only while the fragment is resumed, so taps are not
    // forwarded while it is paused or stopped.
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

    // Only replaces the loading text; the progress view stays as it is.
    if (!MainActivity.isNetworkAvailable(getContext())) {
      loadingMessage.setText(R.string.no_internet_connection);
    }
  }

  @Override
  public void onSpend(SpendCoinDialog.SpendCoinArgs spendCoinArgs) {
    // Reads the balance with SettingsFragment.defaultCoins as the default when no value is stored.
    // It subtracts the cost with no lower bound; for example, 50 coins and a cost of 20 stores 30.
    // showSpendDialog is what guards against going negative.
    final SharedPreferences prefs =
        getActivity().getSharedPreferences("blizzpixelart_preference",
            Context.MODE_PRIVATE);
    int coins = prefs.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
    prefs.edit().putInt(getString(R.string.coin_settings_key), coins - spendCoinArgs.cost).apply();

    ((MainActivity)getActivity()).updateCoinLabel();

    // The view model is told about the purchase only after the reduced balance has been written.
    viewModel.onCoinsSpent(spendCoinArgs);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

    final SharedPreferences prefs = getContext().getSharedPreferences("blizzpixelart_preference", Context.MODE_PRIVATE);

    // The list is observed with this fragment as lifecycle owner, so updates arrive only while it
    // is active.
    viewModel.getPrimaryDraws().observe(this, new Observer<List<Picture>>() {
      @Override
      public void onChanged(@Nullable List<Picture> pictures) {
        // Only a list whose first picture number is below 1000000 counts as loaded
        if (pictures != null && pictures.size() > 0 && pictures.get(0).getNumber() < 1000000L) {
          // Records that data has loaded; the check at the end of this method reads this flag to
          // skip a refresh on later launches.
          prefs.edit().putBoolean(getString(R.string.data_loaded_settings_key), true).apply();
          progressView.setVisibility(View.GONE);
          previewList.setVisibility(View.VISIBLE);
          adapter.setItems(pictures);
        }
      }
    });

    viewModel.getSpendCoinEvents().observe(this, new Observer<SpendCoinDialog.SpendCoinArgs>() {
      @Override
      public void onChanged(SpendCoinDialog.SpendCoinArgs spendCoinArgs) {
        showSpendDialog(spendCoinArgs);
      }
    });

    viewModel.getOpenDrawEvents().observe(this, new Observer<Long>() {
      @Override
      public void onChanged(final Long drawId) {
        if (drawId != null) {
          // When a reload is needed the open waits until the ad has finished, and the reload flag
          // is not reset on this path.
          if (viewModel.isReloadNeeded()) {
            ((MainActivity)getActivity()).showAdThen(new Runnable() {
              @Override public void run() {
                // The state is below CREATED once the fragment is destroyed, so a late ad callback
                // does not open the drawing.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                  ((MainActivity) getActivity()).openDraw(drawId);
                }
              }
            });
          } else {
            // The flag is reset here before the drawing opens directly.
            viewModel.resetReloadFlag();
            ((MainActivity) getActivity()).openDraw(drawId);
          }
        }
      }
    });

    // On re-creation this is skipped, since the activity-scoped view model outlives the fragment
    // and already holds this state.
    if (savedInstanceState == null) {
      viewModel.setHideCompleted(prefs.getBoolean(getString(R.string.hide_complete_settings_key), false));
      if (!prefs.getBoolean(getString(R.string.data_loaded_settings_key), false)) {
        // With no data loaded yet, a full refresh is requested; otherwise the stored preferences
        // are synced into the view model.
        viewModel.refreshDraws();
        prefs.edit().putBoolean("update_to_v2_loaded", true).apply();
      } else {
        viewModel.syncPreferences(prefs);
      }
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The adapter is created in onCreate rather than onCreateView, so the same instance and its
    // items are reused when the view is rebuilt.
    adapter = new PreviewAdapter();
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.gallery_fragment, container, false);

    loadingMessage = rootView.findViewById(R.id.loading_message);
    progressView = rootView.findViewById(R.id.progress);

    previewList = rootView.findViewById(R.id.preview_list);
    previewList.setHasFixedSize(true);
    // Two-column grid that scrolls vertically.
    previewList.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));

    previewList.setAdapter(adapter);

    return rootView;
  }

  public void showSpendDialog(SpendCoinDialog.SpendCoinArgs spendCoinArgs) {
    final int cost = spendCoinArgs.cost;
    SharedPreferences prefs =
        getActivity().getSharedPreferences("blizzpixelart_preference",
            Context.MODE_PRIVATE);
    int coins = prefs.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);

    // Equal amounts pass, so 20 coins for a cost of 20 opens the spend dialog. The dialog's target
    // is this fragment, so its result comes back to onSpend.
    if (coins >= cost) {
      SpendCoinDialog dialog = SpendCoinDialog.newInstance(spendCoinArgs, getString(R.string.open_for));
      dialog.setTargetFragment(this, 0);
      dialog.show(getFragmentManager(),
          "SpendCoinDialogFragment");
    } else {
      // With too few coins only the alert showing the cost is displayed, and nothing is deducted.
      CoinAlertDialogFragment.newInstance(cost).show(getFragmentManager(), "CoinAlertDialogFragment");
    }
  }

  @Override
  public void onItemClick(Picture picture) {
    viewModel.onDrawClicked(picture);
  }
}
