/*
 * Runs the pixel colouring screen for one picture record. The record is looked up by id or by
 * title through DrawViewModel, and its template bitmap comes from a local file or from Firebase
 * Storage through Glide. The bitmap, the palette and any saved cell state are then given to the
 * PixelEditableView. A count-down timer, or a count-up timer when the picture has no limit, writes
 * elapsed seconds into currentDraw. When time runs out, a dialog lets the player spend coins or
 * watch a rewarded ad for extra seconds. Coins live in the "blizzpixelart_preference"
 * SharedPreferences; they are credited on completion and debited for restarts, extra time and
 * large downloads. onPause writes progress to the database on a DiskIoExecutor, and onResume
 * re-attaches the listeners that onPause removed.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.Manifest;
import android.app.DownloadManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.norribex.pixelcoloring.colorbynumber.AppDatabase;
import com.norribex.pixelcoloring.colorbynumber.CoinFormatter;
import com.norribex.pixelcoloring.colorbynumber.DiskIoExecutor;
import com.norribex.pixelcoloring.colorbynumber.ImageExporter;
import com.norribex.pixelcoloring.colorbynumber.GlideApp;
import com.norribex.pixelcoloring.colorbynumber.GlideRequest;
import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.dao.PaletteColor;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import ru.pinrocket.pixelview.BasePixelView;
import ru.pinrocket.pixelview.PixelEditableView;
import ru.pinrocket.pixelview.PixelViewListener;

public class DrawActivity extends AppCompatActivity implements ColorPaletteAdapter.OnColorSelectedListener, PixelViewListener, ImageExporter.ExportListener, RewardedVideoAdListener, SpendCoinDialog.OnSpendListener, TimeLeftDialog.TimeLeftListener, PauseDialogFragment.PauseDialogListener {
    /**
     * Shows the current intro hint; its text moves forward one step at a time as introStep
     * advances.
     */
    private TextView actionHintView;
    /**
     * Colour currently painted by the pixel view; it is also an entry of paletteItems.
     */
    private int activeColor;
    private AppDatabase database;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    /**
     * The picture being coloured. It stays null until the first load, and loadDraw ignores every
     * later value once it is set.
     */
    private Picture currentDraw;
    private ColorPaletteAdapter paletteAdapter;
    private PixelEditableView pixelView;
    private RecyclerView paletteView;
    /**
     * One entry per palette number, starting at 1, rebuilt from the view's palette by loadDraw and
     * resetDraw.
     */
    private List<PaletteColor> paletteItems;
    private FirebaseAnalytics analytics;
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton pauseButton;
    private View timeContainer;
    private View coinContainer;
    private ImageButton cleanProgressButton;
    private ImageButton downloadButton;
    private ImageButton setWallpaperButton;
    private ContentLoadingProgressBar shareProgress;
    private View progressView;
    private TextView loadErrorView;
    private View timeLeftView;
    private TextView countDownTextView;
    private TextView coinCountView;
    /**
     * The single timer in use; each start method replaces it, and pause, completion, onPause and
     * onDestroy cancel it.
     */
    private CountDownTimer timer;
    /**
     * Guards the start methods against running two timers at once. It is saved under
     * "mTimerInProgress", and onResume restarts the timer when it is set but timerTicking is not.
     */
    private boolean timerInProgress;
    /**
     * True only while a count-down is actually running. onPause clears it but leaves
     * timerInProgress set, so onResume can tell a timer that was interrupted by the pause.
     */
    private boolean timerTicking;
    private boolean wallpaperPending;
    private boolean rewardPending;
    private DiskIoExecutor executor;
    private DrawViewModel viewModel;
    private Bitmap templateBitmap;
    /**
     * Set on first completion so that onPause saves even when the view reports no changes. It is
     * cleared once that save is queued and on reset.
     */
    private boolean needsSave;
    private ImageView timerIcon;
    /**
     * Intro step counter: 0 is not started, and loadDraw moves it to 1 (pinch hint). The palette
     * hint moves it to 2, a colour pick to 3 and a zoom to 4. onIntroComplete then moves it to 5
     * and turns the intro preference off.
     */
    private int introStep;
    /**
     * Created with the activity, so it posts to the main thread; it carries only loadTimeoutTask.
     */
    private android.os.Handler handler = new android.os.Handler();
    /**
     * Posted for 15 s when the template is fetched from remote storage. onResourceReady removes
     * it, so it fires only when the download has not arrived in time.
     */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            showLoadError();
        }
    };

    /**
     * Starts the drawing over: no pixels, 0 colored cells, 0 elapsed seconds, no longer
     * completed, then a fresh timer. The timer is cancelled and its flags cleared first, or
     * startCountDownTimerForDraw would return early.
     */
    private void resetDraw() {
        cleanProgressButton.setVisibility(View.INVISIBLE);
        setWallpaperButton.setVisibility(View.INVISIBLE);
        downloadButton.setVisibility(View.INVISIBLE);
        timeLeftView.setVisibility(View.INVISIBLE);
        currentDraw.setCompleted(false);
        needsSave = false;
        // An empty array marks "no saved cells": loadDraw restores cell state only when
        // getPixels() has length above 0.
        currentDraw.setPixels(new byte[0]);
        currentDraw.setPixelCount(pixelView.getPixelCount());
        currentDraw.setColoredPixelCount(0);

        currentDraw.setElapsedSeconds(0L);
        currentDraw.setTimeForCoinAvailable(true);
        currentDraw.setTimeForAdAvailable(true);
        pixelView.enableInput();
        // Gives the view its current bitmap again, the same call loadDraw uses on a fresh
        // template, before the palette is read back.
        pixelView.setBitmap(pixelView.getBitmap());
        paletteItems = new ArrayList<>();
        // getPalette() maps colour to number, so it is searched by value: for each number from 1
        // to size, indexOfValue finds the slot and keyAt reads its colour. With three colours the
        // items come out in the order 1, 2, 3.
        for (int number = 1; number <= pixelView.getPalette().size(); number++) {
            int index = pixelView.getPalette().indexOfValue(number);
            int color = pixelView.getPalette().keyAt(index);
            paletteItems.add(new PaletteColor(number, color, false));
        }

        // Selects the first numbered colour; this needs a non-empty palette, since get(0) throws
        // on an empty list.
        activeColor = paletteItems.get(0).getColor();
        pixelView.setActiveColor(activeColor);
        paletteAdapter.setSelectedIndex(0);
        paletteAdapter.setColors(paletteItems);

        if (timer != null) {
            timer.cancel();
            timerInProgress = false;
            timerTicking = false;
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentDraw.getFileName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        analytics.logEvent("clear_progress", params);

        // Only after the flags above are cleared can this start a new timer, which begins from the
        // 0 elapsed seconds set earlier.
        startCountDownTimerForDraw(currentDraw);
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Called in onCreate and again on every ad close, so the next claim or time grant can find a
     * loaded ad.
     */
    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(getString(R.string.ads_rewarded_video),
                new AdRequest.Builder().addTestDevice("!!!!!!").build());
    }

    /**
     * Reached only through loadTimeoutTask; it swaps the spinner for the error text.
     */
    private void showLoadError() {
        loadErrorView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * After confirmation, exports the picture at the full display size and offers it through an
     * ACTION_ATTACH_DATA chooser. Request code 999 lets onActivityResult show an interstitial once
     * the chooser returns.
     */
    private void showWallpaperDialog() {
        if (currentDraw != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.set_as_wallpaper);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                DisplayMetrics realMetrics = new DisplayMetrics();
                // getRealMetrics includes the areas taken by system bars, so the export matches
                // the whole physical screen.
                getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
                int displayHeight = realMetrics.heightPixels;
                int displayWidth = realMetrics.widthPixels;

                wallpaperPending = false;
                ImageExporter exporter = ImageExporter.from(pixelView);
                exporter.setDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
                exporter.setFileName("wallpaper");
                exporter.setListener(new ImageExporter.ExportListener() {
                    @Override
                    public void onExported(String filePath) {
                        File file = new File(filePath);
                        // The authority must match the FileProvider declared for the app; the
                        // read-grant flag below lets the chosen app open this content URI.
                        Uri uri = FileProvider.getUriForFile(DrawActivity.this, "com.norribex.pixelcoloring.colorbynumber.provider", file);
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(uri, "image/*");
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(Intent.createChooser(wallpaperIntent, null), 999);
                    }

                    @Override
                    public void onExportDone() {

                    }
                });
                exporter.exportForScreen(displayWidth, displayHeight);
                Bundle wallpaperParams = new Bundle();
                wallpaperParams.putString(FirebaseAnalytics.Param.ITEM_NAME, currentDraw.getFileName());
                wallpaperParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                analytics.logEvent("wallpaper", wallpaperParams);
            });

            builder.setNegativeButton(R.string.cancel, null);

            builder.show();
        }
    }

    /**
     * Grants getReward() coins with no ad. Every coin read in this class defaults to
     * SettingsFragment.defaultCoins when the preference is absent, so a first-run balance starts at
     * that value.
     */
    public void rewardCoins() {
        SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
        coins += currentDraw.getReward();
        preferences.edit().putInt(getString(R.string.coin_settings_key), coins).apply();

        Toast.makeText(this, "+" + String.valueOf(currentDraw.getReward()) + " Pix-bucks ", Toast.LENGTH_SHORT).show();
        updateCoinCount();
    }

    /**
     * When the rewarded ad reports isLoaded() true, getReward() coins are credited now and the ad
     * is shown. onRewarded then adds calculateReward(getReward()) - getReward(), so the total
     * credited is calculateReward(getReward()). Otherwise only getReward() coins are given, with
     * no ad.
     */
    public void claimCoins() {
        if (rewardedVideoAd.isLoaded()) {
            SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
            int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
            coins += currentDraw.getReward();
            preferences.edit().putInt(getString(R.string.coin_settings_key), coins).apply();
            rewardedVideoAd.show();
        } else {
            rewardCoins();
        }
    }

    /**
     * Leaves the share spinner visible for 3 s, long enough to cover the chooser opening. It is
     * called from both share export callbacks and from onPause.
     */
    public void hideShareProgressDelayed() {
        if (shareProgress != null) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareProgress.hide();
                }
            }, 3000);
        }
    }

    /**
     * Null-safe check used before showing the interstitial after the wallpaper chooser.
     */
    public boolean isInterstitialReady() {
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        }

        return false;
    }

    /**
     * The dialog gets the reward and whether an ad is ready now. If the ad loads later,
     * onRewardedVideoAdLoaded finds the dialog by this tag and enables its ad option.
     */
    public void showCompleteDialog() {
        CompleteDialogFragment
                .newInstance(currentDraw.getReward(), rewardedVideoAd.isLoaded())
                .show(getSupportFragmentManager(), "CompleteDialogFragment");
    }

    /**
     * Opened when a count-down finishes. The dialog gets the balance, the extra seconds on offer
     * and which of the coin and ad grants are still unused for this reset.
     */
    public void showTimeLeftDialog() {

        SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
        TimeLeftDialog.newInstance(coins, currentDraw.getExtraSeconds(), currentDraw.isTimeForCoinAvailable(), currentDraw.isTimeForAdAvailable(), rewardedVideoAd.isLoaded())
                .show(getSupportFragmentManager(), "TimeLeftDialogFragment");

        timeLeftView.setVisibility(View.VISIBLE);
    }

    public void updateCoinCount() {
        // The view is looked up late in onCreate, so calls made before that point do nothing.
        if (coinCountView != null) {
            SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
            int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
            coinCountView.setText(String.valueOf(coins));
        }
    }

    /**
     * This re-enables the ad buttons of any open dialog. In the time-left dialog the button is
     * enabled only while isTimeForAdAvailable() holds, which limits the time-for-ad grant to one
     * per reset.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        CompleteDialogFragment completeDialog = (CompleteDialogFragment) getSupportFragmentManager().findFragmentByTag("CompleteDialogFragment");
        if (completeDialog != null) {
            completeDialog.enableAdReward();
        }

        TimeLeftDialog timeLeftDialog = (TimeLeftDialog) getSupportFragmentManager().findFragmentByTag("TimeLeftDialogFragment");
        if (timeLeftDialog != null && currentDraw.isTimeForAdAvailable()) {
            timeLeftDialog.enableGetSecAdButton();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 is the request code of the wallpaper chooser; on return an interstitial is shown if
        // one is loaded, with nothing to run afterwards.
        if (requestCode == 999) {
            if (isInterstitialReady())
                showInterstitialThen(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the launching screen that cells changed during this visit.
        if (pixelView != null && pixelView.hasChanges()) {
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Preloaded here so that isInterstitialReady can be true by the time the wallpaper chooser
        // returns.
        interstitialAd = new InterstitialAd(DrawActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.ads_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        viewModel = ViewModelProviders.of(this).get(DrawViewModel.class);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.draw_activity_2);

        progressView = findViewById(R.id.progress);
        final AdView adView = findViewById(R.id.adView);

        adView.setVisibility(View.INVISIBLE);

        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        String pictureTitle = getIntent().getExtras().getString("key");

        // A positive id takes precedence over the title. The id observer detaches after the first
        // non-null value, so later database writes, such as onPause's own update, are not
        // delivered again.
        long id = getIntent().getExtras().getLong("drawId", 0);
        if (id > 0L) {
            final LiveData<Picture> observable = viewModel.getPictureById(id);
            observable.observe(this, new Observer<Picture>() {
                @Override
                public void onChanged(Picture draw) {
                    // Only the first loaded value is used
                    if (draw != null) {
                        observable.removeObserver(this);
                        loadDraw(draw);
                    }
                }
            });
        } else if (TextUtils.isEmpty(pictureTitle)) {
            // With neither an id nor a title there is nothing to load, so the screen closes right
            // away.
            onBackPressed();
            return;
        } else {
            LiveData<Picture> observable = viewModel.getPictureByTitle(pictureTitle);
            observable.observe(this, new Observer<Picture>() {
                @Override
                public void onChanged(Picture draw) {
                    // This observer stays attached, but loadDraw ignores every value after the
                    // first.
                    if (draw != null) {
                        loadDraw(draw);
                    }
                }
            });
        }

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("!!!!!!");
        adView.loadAd(adRequestBuilder.build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                // The banner stays hidden until an ad actually loads, and the divider is hidden in
                // its place.
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
                findViewById(R.id.divider3).setVisibility(View.INVISIBLE);
                super.onAdLoaded();
            }
        });


        timeLeftView = findViewById(R.id.time_left);
        timerIcon = findViewById(R.id.ic_timer);

        pixelView = findViewById(R.id.pixel_view);
        paletteView = findViewById(R.id.palette);
        backButton = findViewById(R.id.back);
        shareButton = findViewById(R.id.share);
        cleanProgressButton = findViewById(R.id.clean_progress);
        setWallpaperButton = findViewById(R.id.set_as_wallpaper);
        downloadButton = findViewById(R.id.download);
        shareProgress = findViewById(R.id.share_progress);
        loadErrorView = findViewById(R.id.load_image_error);
        // The palette is laid out as two rows that scroll sideways.
        paletteView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        paletteAdapter = new ColorPaletteAdapter();
        paletteView.setAdapter(paletteAdapter);


        database = AppDatabase.getInstance(this);
        executor = new DiskIoExecutor();

        SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        // Both view options default to on when the preference has never been written.
        pixelView.setInteractive(preferences.getBoolean(getString(R.string.use_double_tap_settings_key), true));
        pixelView.setHighlightEnabled(preferences.getBoolean(getString(R.string.highlight_active_areas_settings_key), true));

        GradientDrawable divDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#e95eff"), Color.parseColor("#37d1ff"), Color.parseColor("#e98d4b"), Color.parseColor("#87e339")});
        findViewById(R.id.divider2).setBackground(divDrawable);
        coinCountView = findViewById(R.id.coin);
        actionHintView = findViewById(R.id.action_hint);
        countDownTextView = findViewById(R.id.count_down_timer);
        timeContainer = findViewById(R.id.time_container);
        pauseButton = findViewById(R.id.pause);
        coinContainer = findViewById(R.id.coin_container);

        // Restoring the flag lets onResume restart the timer after the activity is recreated. A
        // fresh instance has no running timer, so timerTicking starts false.
        if (savedInstanceState != null) {
            timerInProgress = savedInstanceState.getBoolean("mTimerInProgress");
        } else {
            timerInProgress = false;
        }

        timerTicking = false;
        rewardPending = false;
        needsSave = false;
        updateCoinCount();
    }

    @Override
    public void onDestroy() {
        rewardedVideoAd.destroy(this);
        if (timer != null) {
            // Stops timer callbacks from touching views after the activity is gone.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        rewardedVideoAd.pause(this);
        if (timer != null) {
            // timerInProgress is left set here, so onResume restarts the timer from the elapsed
            // seconds already stored on currentDraw.
            timer.cancel();
            timerTicking = false;
        }

        // needsSave covers the completion case: onImageCompleted sets it even when hasChanges() is
        // false. The view's state is read here; the save runs on the DiskIoExecutor, and the
        // runnable reads and mutates currentDraw off the main thread.
        if (pixelView != null && (pixelView.hasChanges() || needsSave)) {
            if (currentDraw != null) {
                // These values are read on the main thread before the work is queued, because the
                // runnable must not touch the view.
                final byte[] cellState = pixelView.getCellState();
                final int pixelCount = pixelView.getPixelCount();
                final int coloredPixelCount = pixelView.getColoredPixelCount();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the title from the number, zero-padded to seven digits: number
                        // 42 becomes "0000042.bmp".
                        currentDraw.title = String.format("%7s", String.valueOf(currentDraw.getNumber())).replace(' ', '0') + ".bmp";

                        if (currentDraw.isCompleted()) {
                            // A completed picture stores no cells, because loadDraw rebuilds it as
                            // fully coloured.
                            currentDraw.setPixels(new byte[]{});
                        } else {
                            currentDraw.setPixels(cellState);
                        }

                        currentDraw.setUpdatedAt(System.currentTimeMillis());
                        // The total and colored pixel counts record progress. resetDraw sets them
                        // to the total and 0.
                        currentDraw.setPixelCount(pixelCount);
                        currentDraw.setColoredPixelCount(coloredPixelCount);

                        if (!currentDraw.isCompleted()) {
                            Log.d("DrawActivity", "onPause");
                        }

                        database.drawDao().update(currentDraw);
                        viewModel.onPuzzleCompleted(currentDraw);
                    }
                });
                // Cleared as soon as the save is queued, so a second pause without new changes
                // does not save again.
                needsSave = false;
            }
        } else if (currentDraw != null && currentDraw.isHidden()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Saving once clears the hidden flag, so a viewed picture stops being hidden
                    // even without coloured cells.
                    currentDraw.setHidden(false);
                    database.drawDao().update(currentDraw);
                }
            });
        } else if (currentDraw != null && !currentDraw.isCompleted() && currentDraw.getElapsedSeconds() > 0) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    database.drawDao().update(currentDraw);
                }
            });
        }

        // Click and view listeners are removed while paused and attached again in onResume, so no
        // input is handled in between.
        if (backButton != null) {
            backButton.setOnClickListener(null);
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(null);
        }

        if (cleanProgressButton != null) {
            cleanProgressButton.setOnClickListener(null);
        }

        if (setWallpaperButton != null) {
            setWallpaperButton.setOnClickListener(null);
        }

        if (downloadButton != null) {
            downloadButton.setOnClickListener(null);
        }

        if (paletteAdapter != null) {
            paletteAdapter.setOnColorSelectedListener(null);
        }

        if (pixelView != null) {
            pixelView.setPixelViewListener(null);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(null);
        }

        hideShareProgressDelayed();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can invoke the method annotated with the matching
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        rewardedVideoAd.resume(this);
        super.onResume();

        if (paletteAdapter != null) {
            // These listeners are set here rather than in onCreate because onPause removes them.
            paletteAdapter.setOnColorSelectedListener(this);
        }

        if (pixelView != null) {
            pixelView.setPixelViewListener(this);
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareProgress.setVisibility(View.VISIBLE);
                    shareProgress.show();
                    if (currentDraw != null) {
                        // Builds a unique export name, for example "0000042.bmp" becomes
                        // "0000042_share_" plus the current milliseconds. On the next load,
                        // loadDraw deletes that name with ".png" added.
                        currentDraw.setShareFileName(currentDraw.getFileName().replace(".bmp", "_share_") + String.valueOf(System.currentTimeMillis()));
                        ImageExporter exporter = ImageExporter.from(pixelView);
                        exporter.setDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
                        exporter.setFileName(currentDraw.getShareFileName());
                        exporter.setListener(DrawActivity.this);
                        exporter.export();
                    }
                }
            });
        }

        if (cleanProgressButton != null) {
            cleanProgressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentDraw != null) {
                        // Only the dialog is shown here; coins are taken later in onSpend, once
                        // the player confirms.
                        showSpendCoinDialog(currentDraw.getReward() - 1);
                    }
                }
            });
        }

        if (downloadButton != null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentDraw != null) {

                        SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
                        int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);

                        // The dialog is told whether the balance covers 25 coins, the amount
                        // saveToDownloads(true) deducts.
                        DownloadDialogFragment.newInstance(coins >= 25)
                                .show(getSupportFragmentManager(), "DownloadDialogFragment");

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentDraw.getFileName());
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        analytics.logEvent("wallpaper", params);
                    }
                }
            });
        }

        if (setWallpaperButton != null) {
            setWallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAsWallpaperTask();
                }
            });
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing both flags lets onContinue start a fresh timer from the elapsed
                    // seconds already stored on currentDraw.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timerTicking = false;
                    timerInProgress = false;
                    PauseDialogFragment.newInstance().show(getSupportFragmentManager(), "PauseDialogFragment");
                }
            });
        }

        updateCoinCount();
        // Restarts a count-down that was running when onPause cancelled it, or one restored from
        // saved state.
        if (timerInProgress && !timerTicking) {
            timerInProgress = false;
            startCountDownTimerForDraw(currentDraw);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putBoolean("mTimerInProgress", timerInProgress);
    }

    /**
     * After the user grants permission, EasyPermissions calls this method again through request
     * code 120, and the dialog then opens.
     */
    @AfterPermissionGranted(120)
    public void setAsWallpaperTask() {
        if (hasStoragePermission()) {
            showWallpaperDialog();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.external_storage_rationale), 120,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Starts the timer for a granted extra-time period. With a limit of 120 and a grant of 30,
     * elapsed becomes 90 and the timer runs 31000 ms.
     */
    private void startCountDownTimer(int timeLeft) {
        Log.d("DrawActivity", "startCountDownTimer time");

        if (timerInProgress)
            return;

        timeContainer.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        coinContainer.setVisibility(View.GONE);
        timeLeftView.setVisibility(View.INVISIBLE);
        // Re-enables input that the finished count-down had disabled.
        pixelView.setDisable(false);

        // Elapsed is rewound so that getTimeLimitSeconds() - elapsed equals timeLeft. A later
        // startCountDownTimerForDraw after pause or resume then resumes with exactly the granted
        // seconds remaining.
        currentDraw.setElapsedSeconds(currentDraw.getTimeLimitSeconds() - timeLeft);

        timer = new CountDownTimer(1000 + timeLeft * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                updateTimerText(millisUntilFinished);
                currentDraw.setElapsedSeconds(currentDraw.getTimeLimitSeconds() - (int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                Log.d("startCountDownTimer", "time");
                updateTimerText(0L);
                pixelView.setDisable(true);
                timerInProgress = false;
                timerTicking = false;
                showTimeLeftDialog();
            }
        }.start();

        // Both flags are set only after start(), which the early return at the top relies on.
        timerInProgress = true;
        timerTicking = true;
    }

    @Override
    public void onTryAgain() {
        // Only the flag is cleared and the view zoomed out; no timer is started here.
        timerInProgress = false;
        pixelView.animateZoomOut();
    }

    /**
     * A restart costs one less than getReward(). Without enough coins, an alert is shown
     * instead of the spend dialog.
     */
    public void showSpendCoinDialog(int cost) {
        SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
        if (coins >= cost) {
            SpendCoinDialog.newInstance(new SpendCoinDialog.SpendCoinArgs(currentDraw.getId(), cost), getString(R.string.start_again_for))
                    .show(getSupportFragmentManager(), "SpendCoinDialogFragment");
        } else {
            CoinAlertDialogFragment
                    .newInstance(cost)
                    .show(getSupportFragmentManager(), "CoinAlertDialogFragment");
        }
    }

    @Override
    public void onContinue() {
        // Resumes after the pause dialog; the pause button had cleared both flags, so the start is
        // not skipped.
        startCountDownTimerForDraw(currentDraw);
    }

    @Override
    public void onZoomed() {
        // Advances the intro from step 3 to 4 on the first zoom and shows the double-tap hint.
        if (introStep == 3) {
            introStep++;
            actionHintView.setText(getString(R.string.double_tap_to_color_whole_area));
        }
    }

    /**
     * Spends 5 coins for getExtraSeconds() seconds. No balance check is made in this method.
     */
    @Override
    public void onGetSecBucks() {
        // Coins
        SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
        coins -= 5;
        preferences.edit().putInt(getString(R.string.coin_settings_key), coins).apply();

        // Marks the coin grant as used until resetDraw, which makes the time-left dialog stop
        // offering it.
        currentDraw.setTimeForCoinAvailable(false);
        startCountDownTimer(currentDraw.getExtraSeconds());
    }

    @Override
    public void onPaletteHintShown() {
        // Advances the intro from step 1 to 2 and points the player at the palette.
        if (introStep == 1) {
            introStep++;
            actionHintView.setText(R.string.select_color_in_palette);
        }
    }

    /**
     * The time-reward flag lives in the ViewModel, so it survives configuration changes between
     * showing the ad and its callbacks. setTimeForAdAvailable(false) makes onRewardedVideoAdLoaded()
     * stop enabling the ad button in the time-left dialog until resetDraw sets it back to true.
     */
    @Override
    public void onGetSecAd() {
        if (rewardedVideoAd.isLoaded()) {
            currentDraw.setTimeForAdAvailable(false);
            viewModel.setTimeRewardRequested(true);
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void restartDraw() {
        // Resets the picture without charging coins, unlike onSpend, which deducts the cost first.
        resetDraw();
    }

    /**
     * rewardPending records that a reward arrived, so that onRewardedVideoAdClosed() grants extra
     * time only for an ad that actually rewarded. Coins are credited only when the ad was not
     * requested for extra time.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        rewardPending = true;

        if (!viewModel.isTimeRewardRequested()) {

            // Coins
            SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
            // The getReward() coins were already added in claimCoins, so only the difference is
            // added here.
            coins += CoinFormatter.calculateReward(currentDraw.getReward()) - currentDraw.getReward();
            editor.putInt(getString(R.string.coin_settings_key), coins);

            // The reward dialog is flagged only for the first reward ever. The preference is
            // flipped to false in the same apply, and onResumeFragments() shows the dialog when the flag is set.
            if (preferences.getBoolean(getString(R.string.show_reward_dialog_settings_key), true)) {
                viewModel.setRewardDialogPending(true);
                editor.putBoolean(getString(R.string.show_reward_dialog_settings_key), false);
            } else {
                viewModel.setRewardDialogPending(false);
            }

            editor.apply();

            // The amount shown is three times getReward().
            Toast.makeText(this, "+" + String.valueOf(currentDraw.getReward() * 3) + " Pix-bucks", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This reloads the rewarded ad for next time. Extra seconds (getExtraSeconds()) are granted only if
     * onRewarded fired and the ad was requested for time. Both flags are then cleared, so the
     * grant cannot happen twice.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();

        updateCoinCount();
        Log.d("DrawActivity", "onRewardedVideoAdClosed");
        if (rewardPending) {
            if (viewModel.isTimeRewardRequested()) {
                viewModel.setTimeRewardRequested(false);
                // The time reward is only granted here after onRewarded has set rewardPending, so
                // closing an ad early grants nothing.
                currentDraw.setTimeForAdAvailable(false);
                startCountDownTimer(currentDraw.getExtraSeconds());
            }
        }
        rewardPending = false;
        viewModel.setTimeRewardRequested(false);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The dialog is shown only here, once the activity's fragments have resumed after the ad.
        // The flag is set in onRewarded.
        if (viewModel.isRewardDialogPending()) {
            RewardDialogFragment.newInstance().show(getSupportFragmentManager(), "RewardDialogFragment");
        }
    }

    /**
     * Used when getTimeLimitSeconds() is 0. The display counts up from the saved elapsed time
     * instead of down. It never starts for a completed drawing or a null one.
     */
    private void startCountUpTimer(Picture draw) {
        Log.d("DrawActivity", "startCountDownTimer draw");

        if (timerInProgress)
            return;

        if (draw == null || draw.isCompleted()) {
            return;
        }

        timeLeftView.setVisibility(View.INVISIBLE);
        timeContainer.setVisibility(View.VISIBLE);
        timerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_timer_black_24dp));
        pauseButton.setVisibility(View.VISIBLE);
        coinContainer.setVisibility(View.GONE);

        // Counting down from Long.MAX_VALUE so that the elapsed time grows on each tick
        timer = new CountDownTimer(Long.MAX_VALUE - draw.getElapsedSeconds() * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The timer was started at Long.MAX_VALUE minus the saved elapsed time, so this
                // difference is the total elapsed time. For example, with 90 s saved, the first
                // tick arrives near MAX - 90000 ms, giving 90 elapsed seconds, and it then grows by one each
                // second.
                long elapsedSeconds = (Long.MAX_VALUE - millisUntilFinished) / 1000;
                // The elapsed milliseconds are passed as the value to display, so the text counts
                // up.
                updateTimerText(Long.MAX_VALUE - millisUntilFinished);
                currentDraw.setElapsedSeconds(elapsedSeconds);
            }

            @Override
            public void onFinish() {
                Log.d("startCountDownTimer", "Draw");
                updateTimerText(0L);
                timerInProgress = false;
                pixelView.setDisable(true);
            }
        }.start();

        timerInProgress = true;
    }

    /**
     * Single entry point for starting a timer. It is called from loadDraw, resetDraw, onResume and
     * onContinue, and it chooses the count-down or count-up timer, or none.
     */
    private void startCountDownTimerForDraw(Picture draw) {
        Log.d("DrawActivity", "startCountDownTimer draw");

        if (timerInProgress)
            return;

        // A getTimeLimitSeconds() of 0 means the drawing has no time limit and gets a count-up
        // timer instead. A completed drawing gets no timer at all.
        if (draw == null || draw.getTimeLimitSeconds() == 0 || draw.isCompleted()) {
            if (draw != null && draw.getTimeLimitSeconds() == 0) {
                startCountUpTimer(draw);
            }
            return;
        }

        timeLeftView.setVisibility(View.INVISIBLE);
        timeContainer.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        coinContainer.setVisibility(View.GONE);

        // getTimeLimitSeconds() is the total seconds allowed, because onTick stores elapsed as
        // getTimeLimitSeconds() minus the seconds left. The extra 1000 ms leaves a tick for the
        // last whole second before onFinish writes 00:00. For example, a limit of 120 with 30
        // elapsed gives 91000 ms.
        timer = new CountDownTimer(1000L + (draw.getTimeLimitSeconds() - draw.getElapsedSeconds()) * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                updateTimerText(millisUntilFinished);
                // Elapsed time equals the limit minus the whole seconds left: with a limit of 120
                // and 60000 ms left, elapsed becomes 60.
                currentDraw.setElapsedSeconds(currentDraw.getTimeLimitSeconds() - (int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                Log.d("startCountDownTimer", "Draw");
                updateTimerText(0L);
                timerInProgress = false;
                pixelView.setDisable(true);
                // Input stays disabled until a grant starts a new timer through
                // startCountDownTimer.
                showTimeLeftDialog();
            }
        }.start();

        timerInProgress = true;
    }

    /**
     * Shows minutes and seconds only: 91000 ms is "01:31", and 3725000 ms is "02:05" because
     * minutes wrap at 60.
     */
    public void updateTimerText(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);

        // Locale.US keeps the digits Western whatever the device locale.
        countDownTextView.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
    }

    private void loadDraw(Picture draw) {
        // Only the first picture is used, which lets the title observer keep firing without
        // reloading.
        if (currentDraw != null)
            return;

        currentDraw = draw;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentDraw.getFileName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        File localFile = viewModel.getPictureFile(draw);
        GlideRequest<Bitmap> builder;

        // A local copy is used when one exists. Otherwise the template is fetched from storage by
        // its zero-padded number, and only that path arms the 15 s timeout.
        if (localFile != null && localFile.exists()) {
            builder = GlideApp.with(pixelView)
                    .asBitmap()
                    .load(localFile);
        } else {
            String fileName = String.format("%7s", String.valueOf(draw.getNumber())).replace(' ', '0') + ".bmp";
            builder = GlideApp.with(pixelView)
                    .asBitmap()
                    .load(FirebaseStorage.getInstance().getReferenceFromUrl("gs://pixel-templates.example/templates/" + fileName));
            handler.postDelayed(loadTimeoutTask, 15000);
        }

        builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.encodeFormat(Bitmap.CompressFormat.PNG); // the cached copy keeps each cell's exact colour (Glide writes opaque bitmaps as JPEG)
        // Bypasses Glide's memory cache, so each load is served from its disk cache or the source.
        builder.skipMemoryCache(true);

        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Cancels the timeout; for a local load nothing was posted, so this does nothing.
                handler.removeCallbacks(loadTimeoutTask);
                loadErrorView.setVisibility(View.INVISIBLE);
                templateBitmap = bitmap;

                // The palette is read from the view after the bitmap is set, so the template must
                // be set first.
                pixelView.setBitmap(templateBitmap);

                paletteItems = new ArrayList<>();
                for (int number = 1; number <= pixelView.getPalette().size(); number++) {
                    int index = pixelView.getPalette().indexOfValue(number);
                    int color = pixelView.getPalette().keyAt(index);
                    paletteItems.add(new PaletteColor(number, color, false));
                }

                activeColor = paletteItems.get(0).getColor();
                pixelView.setActiveColor(activeColor);
                paletteAdapter.setColors(paletteItems);

                progressView.setVisibility(View.INVISIBLE);

                SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
                // The intro starts only when its preference is still on and it has not started in
                // this activity.
                if (preferences.getBoolean(getString(R.string.show_intro_draw_settings_key), true) && introStep == 0) {
                    introStep++;
                    actionHintView.setVisibility(View.VISIBLE);
                    actionHintView.setText(R.string.pinch_with_two_fingers_to_zoom);
                }

                pixelView.setPixelViewListener(DrawActivity.this);

                if (currentDraw.isCompleted()) {
                    // Builds one byte per template pixel, all marked coloured: a 40 by 30 template
                    // gives 1200 cells.
                    byte[] cellState = new byte[templateBitmap.getWidth() * templateBitmap.getHeight()];
                    Arrays.fill(cellState, BasePixelView.CELL_COLORED);
                    pixelView.setCellState(cellState);
                } else if (currentDraw.getPixels().length > 0) {
                    pixelView.setCellState(currentDraw.getPixels());
                }

                // The timer starts only once the template is on screen, so time is not counted
                // while it downloads.
                startCountDownTimerForDraw(currentDraw);

                // A non-empty share file name means a share export was made earlier. Its png copy is deleted
                // on a separate thread to keep file IO off the UI thread.
                if (!TextUtils.isEmpty(currentDraw.getShareFileName())) {
                    new Thread() {
                        @Override
                        public void run() {
                            File file = new File(
                                    getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(),
                                    currentDraw.getShareFileName() + ".png");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    public void onExportDone() {
        // Reached from the share export; it lets the spinner hide on its delay.
        hideShareProgressDelayed();
    }

    @Override
    public void onIntroComplete() {
        // Moves the intro from step 4 to 5, hides the hint and turns the intro preference off so
        // the next picture skips it.
        if (introStep == 4) {
            introStep++;

            actionHintView.setVisibility(View.GONE);
            SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
            preferences.edit().putBoolean(getString(R.string.show_intro_draw_settings_key), false).apply();
        }
    }

    @Override
    public void highlightPaletteItem(int colorInt) {
        if (paletteAdapter != null) {
            // Palette numbers start at 1 and adapter positions at 0, so colour number 3 updates
            // position 2. The item is marked with true where the palette builders pass false.
            int colorIndex = pixelView.getPalette().get(colorInt) - 1;
            paletteAdapter.setColor(colorIndex, new PaletteColor(colorIndex + 1, colorInt, true));
        }
    }

    public void showInterstitialThen(final Runnable action) {
        // Replaces the ad listener on every call, so only the latest action runs. If no ad is
        // loaded, the action runs right away.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloads only when no load is running and no ad is waiting, so a shown ad is
                    // followed by exactly one new request.
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    action.run();
                }
            });
            interstitialAd.show();
        } else {
            action.run();
        }
    }

    @Override
    public void onColorSelected(PaletteColor color) {
        // Advances the intro from step 2 to 3 and prompts the player to tap a numbered cell.
        if (introStep == 2) {
            introStep++;
            actionHintView.setText(getString(R.string.tap_on_cell_with_selected_number));
        }

        activeColor = color.getColor();
        pixelView.setActiveColor(activeColor);
    }

    @Override
    public void onSpend(SpendCoinDialog.SpendCoinArgs args) {
        SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        // The cost is the value given to the spend dialog in showSpendCoinDialog; the reset
        // follows only after the deduction is stored.
        int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins) - args.cost;
        preferences.edit().putInt(getString(R.string.coin_settings_key), coins).apply();

        resetDraw();
        updateCoinCount();
    }

    @Override
    public void onExported(String filePath) {
        // Reached from the share button's export: it opens the share chooser, then lets the
        // spinner hide on its delay.
        shareImage(new File(filePath));
        hideShareProgressDelayed();
    }

    public void shareImage(File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "com.norribex.pixelcoloring.colorbynumber.provider", file));
        shareIntent.setType("image/png");
        int labelRes = getApplicationInfo().labelRes;
        String packageName = getPackageName();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(labelRes));
        // Spaces are removed from the description before it goes into the share text.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_image, currentDraw.getDescription().replace(" ", ""), packageName));
        startActivity(Intent.createChooser(shareIntent, null));

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentDraw.getFileName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        analytics.logEvent("share", params);
    }

    /**
     * Completion is logged and the complete dialog shown only the first time, when the drawing is
     * not yet completed. needsSave forces onPause to persist the completed state.
     */
    @Override
    public void onImageCompleted() {
        if (currentDraw != null && !currentDraw.isCompleted()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentDraw.getFileName());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            analytics.logEvent("complete", params);

            SharedPreferences sharedPreferences = getSharedPreferences("blizzpixelart_preference", Context.MODE_PRIVATE);
            // Set on each first completion of a picture, not on a drawing loaded as already
            // completed.
            sharedPreferences.edit().putBoolean(getString(R.string.image_complete_settings_key), true).apply();
        }

        if (currentDraw != null) {
            if (!currentDraw.isCompleted()) {
                currentDraw.setCompleted(true);
                needsSave = true;
                showCompleteDialog();
            }

            // These buttons appear on every call, including when a completed picture is loaded
            // again.
            cleanProgressButton.setVisibility(View.VISIBLE);
            setWallpaperButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        }

        // Completion stops the timer and clears both flags, so onResume does not restart it.
        if (timer != null) {
            timerInProgress = false;
            timerTicking = false;
            timer.cancel();
        }
    }

    /**
     * Exports at 1600 by 1200 when deductCoins is set and at 400 by 320 otherwise. The file is
     * written to app storage and then registered with DownloadManager so it is listed among
     * downloads.
     */
    public void saveToDownloads(final boolean deductCoins) {
        ImageExporter exporter = ImageExporter.from(pixelView);
        exporter.setDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
        exporter.setFileName(currentDraw.getDescription());
        exporter.setListener(new ImageExporter.ExportListener() {
            @Override
            public void onExported(String filePath) {
                File file = new File(filePath);
                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                manager.addCompletedDownload(file.getName(), file.getName(), true, "image/png", file.getAbsolutePath(), file.length(), true);
                Toast.makeText(DrawActivity.this, R.string.saved_to_download, Toast.LENGTH_SHORT).show();

                // The 25 coins are taken inside onExported, after the file has been written and
                // registered.
                if (deductCoins) {
                    SharedPreferences preferences = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
                    int coins = preferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins) - 25;
                    preferences.edit().putInt(getString(R.string.coin_settings_key), coins).apply();
                    updateCoinCount();
                }
            }

            @Override
            public void onExportDone() {

            }
        });
        exporter.export(deductCoins ? 1600 : 400, deductCoins ? 1200 : 320);
    }
}
