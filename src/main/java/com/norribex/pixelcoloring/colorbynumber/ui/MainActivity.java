/*
 * Hosts the three main tabs and the coin balance, and wires ads into them. onCreate builds the
 * window and loads the interstitial. It also shows the gallery tab on first launch and, after the
 * first real layout, sizes the banner pager and fills it from MainViewModel with an 8-second
 * auto-scroll. Coins live in the shared preferences file under the coin key, and 15 coins is the
 * line at which the rewarded video stops being offered. onResume attaches listeners that onPause
 * removes, and it chooses between the feedback dialog and the daily bonus; onStart and onStop pair
 * the content-changed receiver.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.dao.BannerAd;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Loaded once in onCreate. showAdThen requests a new one after each close.
     */
    private InterstitialAd interstitialAd;

    /**
     * Created each time the banner observer receives a non-empty list, and cancelled in onDestroy.
     */
    private Timer autoScrollTimer;
    /**
     * Set to null in onRewardedVideoAdClosed, after which showRewardedAd and updateVideoIcon treat
     * the video as unavailable.
     */
    private RewardedVideoAd rewardedAd;

    private BottomNavigationView bottomNavigation;
    private TextView coinLabel;
    private View balanceLayout;
    private View adSection;
    private ViewPager adPager;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts arrive only while the
     * activity is started.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every attached fragment gets the broadcast intent as a result with request code 1
            // and RESULT_OK, so fragments reuse their onActivityResult handling to react to
            // content changes.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Notify change data in distant fragment
                fragment.onActivityResult(1, RESULT_OK, intent);
            }
        }
    };

    /**
     * Shows the video icon and pulses the balance background between two colours. With a 1000 ms
     * duration, five repeats and REVERSE mode, the colour makes six passes of alternating
     * direction, about six seconds in all.
     */
    public void playBalanceAnimation() {
        balanceLayout.findViewById(R.id.video_icon).setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofInt(balanceLayout, "backgroundColor", Color.parseColor("#aae7f5f7"),
                Color.parseColor("#99ff9000"));
        anim.setDuration(1000);
        // ArgbEvaluator blends each colour channel. Without it the packed ints would be
        // interpolated as plain numbers and pass through unrelated colours.
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(5);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ofInt leaves a flat colour as the background, so the rounded drawable is put
                // back on both end and cancel.
                balanceLayout.setBackgroundResource(R.drawable.round_corners_rectangle);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                balanceLayout.setBackgroundResource(R.drawable.round_corners_rectangle);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Adds a flat 5 coins. An unset balance starts from SettingsFragment.defaultCoins, the same
     * default every reader here uses.
     */
    public void rewardCoins() {
        SharedPreferences sharedPref = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        int coins = sharedPref.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
        int gain = 5;
        sharedPref.edit().putInt(getString(R.string.coin_settings_key), coins + gain).apply();
        // Refreshing the label here also hides the video icon once the new total reaches 15.
        updateCoinLabel();
    }

    /**
     * The primary navigation fragment marks the visible tab. If the gallery is already primary,
     * nothing happens. Otherwise the current tab is hidden, not removed, and the gallery is added
     * the first time or shown again, so each tab keeps its state across switches.
     */
    public void showGalleryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment selectedFragment = fm.getPrimaryNavigationFragment();
        Fragment fragment = fm.findFragmentByTag(GalleryFragment.class.getName());
        if (selectedFragment == null || fragment == null || selectedFragment != fragment) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (selectedFragment != null) {
                transaction.hide(selectedFragment);
            }
            if (fragment == null) {
                fragment = new GalleryFragment();
                transaction.add(R.id.fragment_container, fragment, GalleryFragment.class.getName());
            } else {
                transaction.show(fragment);
            }
            transaction.setPrimaryNavigationFragment(fragment);
            transaction.setReorderingAllowed(true);
            transaction.commit();
        }
    }

    /**
     * Waits 500 ms, then shows the rating dialog only if the activity is still at least STARTED,
     * so no dialog is shown after the activity has been stopped in the meantime.
     */
    public void showFeedbackDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    final SharedPreferences sharedPref = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
                    // The first-time flag is read and cleared in the same step, so only the first
                    // dialog gets session 2 and every later one gets 4.
                    boolean firstTime = sharedPref.getBoolean(getString(R.string.image_complete_first_time_settings_key), true);
                    sharedPref.edit().putBoolean(getString(R.string.image_complete_first_time_settings_key), false).apply();
                    com.codemybrainsout.ratingdialog.RatingDialog.Builder builder = new com.codemybrainsout.ratingdialog.RatingDialog.Builder(MainActivity.this);
                    builder.session(firstTime ? 2 : 4);
                    builder.threshold(5.0f);
                    builder.onRatingBarFormSumbit(new com.codemybrainsout.ratingdialog.RatingDialog.Builder.RatingDialogFormListener() {
                                @Override
                                public void onFormSubmitted(String message) {
                                    String recipient = "feedback@hueline-app.example";
                                    String subject = "Hueline user feedback";
                                    // Subject and body are URI-encoded so that spaces, ampersands
                                    // and line breaks in the message cannot break the mailto
                                    // query.
                                    String mailTo = "mailto:" + recipient +
                                            "?subject=" + Uri.encode(subject) +
                                            "&body=" + Uri.encode(message);

                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    intent.setData(Uri.parse(mailTo));

                                    // Without an email app, ACTION_SENDTO has no handler; the
                                    // catch turns that into a short toast instead of a crash.
                                    try {
                                        startActivity(intent);
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        Toast.makeText(MainActivity.this, getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    com.codemybrainsout.ratingdialog.RatingDialog dialog = builder.build();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }, 500);
    }

    /**
     * Plays the video only when it is loaded and the balance is below 15, the same limit that
     * hides the video icon. Otherwise the tap does nothing.
     */
    public void showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            SharedPreferences sharedPref = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
            int coins = sharedPref.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);

            if (coins < 15) {
                rewardedAd.show();
            }
        }
    }

    /**
     * Same hide-and-show switch as showGalleryFragment, with the SettingsFragment class name as
     * the tag.
     */
    public void showSettingsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment selectedFragment = fm.getPrimaryNavigationFragment();
        Fragment fragment = fm.findFragmentByTag(SettingsFragment.class.getName());
        if (selectedFragment == null || fragment == null || selectedFragment != fragment) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (selectedFragment != null) {
                transaction.hide(selectedFragment);
            }
            if (fragment == null) {
                fragment = new SettingsFragment();
                transaction.add(R.id.fragment_container, fragment, SettingsFragment.class.getName());
            } else {
                transaction.show(fragment);
            }
            transaction.setPrimaryNavigationFragment(fragment);
            transaction.setReorderingAllowed(true);
            transaction.commit();
        }
    }

    /**
     * Same switch for WorksFragment. The class-name tag is how a later call finds the existing
     * instance.
     */
    public void showWorksFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment selectedFragment = fm.getPrimaryNavigationFragment();
        Fragment fragment = fm.findFragmentByTag(WorksFragment.class.getName());
        if (selectedFragment == null || fragment == null || selectedFragment != fragment) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (selectedFragment != null) {
                transaction.hide(selectedFragment);
            }
            if (fragment == null) {
                fragment = new WorksFragment();
                transaction.add(R.id.fragment_container, fragment, WorksFragment.class.getName());
            } else {
                transaction.show(fragment);
            }
            transaction.setPrimaryNavigationFragment(fragment);
            transaction.setReorderingAllowed(true);
            transaction.commit();
        }
    }

    /**
     * Guarded because coinLabel is looked up in onCreate only after the first fragment switch.
     * This method can hide the video icon at 15 coins or more but never shows it; showing goes
     * through playBalanceAnimation.
     */
    public void updateCoinLabel() {
        if (coinLabel != null) {
            SharedPreferences sharedPref = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
            int coins = sharedPref.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
            coinLabel.setText(String.valueOf(coins));
            if (coins >= 15) {
                balanceLayout.findViewById(R.id.video_icon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the icon when the balance is already 15 or more or no video is ready. Otherwise it
     * runs playBalanceAnimation, which makes the icon visible. Unlike updateCoinLabel, it does not
     * check balanceLayout for null.
     */
    public void updateVideoIcon() {
        SharedPreferences sharedPref = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        int coins = sharedPref.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
        if (coins >= 15 || rewardedAd == null || !rewardedAd.isLoaded()) {
            balanceLayout.findViewById(R.id.video_icon).setVisibility(View.GONE);
        } else {
            playBalanceAnimation();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Runs when a video finishes loading, so the icon can appear only once a video can
        // actually play.
        updateCoinLabel();
        updateVideoIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; the framework throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);

        initAds();

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.ads_interstitial));
        // The interstitial starts loading now so that showAdThen can show it later. Until isLoaded
        // is true, showAdThen simply runs its action.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        setContentView(R.layout.main_activity);

        // On recreation the fragment manager restores the tabs itself, so adding the gallery again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // Shows the GalleryFragment the first time when the app is launched.
            showGalleryFragment();
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);
        coinLabel = findViewById(R.id.coin);
        balanceLayout = findViewById(R.id.balance_layout);
        adPager = findViewById(R.id.ad_pager);
        adSection = findViewById(R.id.collapsing_toolbar);
        // The view lookups need setContentView to have run first. The label is filled now that
        // coinLabel is set.
        updateCoinLabel();
        final View contentView = findViewById(android.R.id.content);
        // The pager height depends on the content width, which is zero until the first layout
        // pass.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (contentView.getWidth() == 0) {
                            // wait for layout init
                            return;
                        }
                        // unregister listener (only called once)
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams params = adPager.getLayoutParams();
                        if (params != null) {
                            // Keeps a fixed width-to-height ratio of 3.17. A 1080-pixel-wide
                            // screen gives 1080 / 3.17 = 340.69, truncated to 340 pixels.
                            params.height = (int) (contentView.getWidth() / 3.17f);
                            adPager.setLayoutParams(params);
                            // The banner observer is registered only after the height is set, so
                            // banners never appear in an unsized pager.
                            ViewModelProviders.of(MainActivity.this).get(MainViewModel.class).getBanners().observe(MainActivity.this, new Observer<List<BannerAd>>() {
                                @Override
                                public void onChanged(List<BannerAd> banners) {
                                    // A null list changes nothing, an empty list hides the ad
                                    // section, and a non-empty one gets a new adapter, the page
                                    // indicator and the auto-scroll timer.
                                    if (banners != null) {
                                        if (banners.size() > 0) {
                                            BannerPagerAdapter adapter = new BannerPagerAdapter(getSupportFragmentManager(), banners);
                                            adPager.setAdapter(adapter);

                                            adSection.setVisibility(View.VISIBLE);
                                            CircleIndicator indicator = findViewById(R.id.indicator);
                                            indicator.setViewPager(adPager);

                                            autoScrollTimer = new Timer();
                                            // The first scroll comes after 8 seconds, then one
                                            // every 8 seconds.
                                            autoScrollTimer.scheduleAtFixedRate(new AutoScrollTask(), 8000, 8000);
                                        } else {
                                            adSection.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Releases both the video and the timer; cancelling the timer stops any further
        // AutoScrollTask runs.
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing clears the navigation and balance click listeners and hides the video icon, so
        // nothing reacts while paused. onResume restores the listeners.
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        // Remove all events
        if (balanceLayout != null) {
            balanceLayout.findViewById(R.id.video_icon).setVisibility(View.GONE);
        }
        if (bottomNavigation != null) {
            bottomNavigation.setOnNavigationItemSelectedListener(null);
        }
        if (balanceLayout != null) {
            balanceLayout.setOnClickListener(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
        super.onResume();
        if (bottomNavigation != null) {
            bottomNavigation.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            // Returning true selects the tapped item; any other id returns false
                            // and leaves the selection unchanged.
                            if (item.getItemId() == R.id.gallery) {
                                showGalleryFragment();
                                return true;
                            } else if (item.getItemId() == R.id.works) {
                                showWorksFragment();
                                return true;
                            } else if (item.getItemId() == R.id.settings) {
                                showSettingsFragment();
                                return true;
                            }
                            return false;
                        }
                    });
        }

        if (balanceLayout != null) {
            balanceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardedAd();
                }
            });
        }

        // Refreshes the label in case coins changed while another screen was on top.
        updateCoinLabel();

        SharedPreferences sharedPref = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        // A stored 0 means no visit has been recorded yet. That first call stores the current time
        // but skips the daily bonus, because the local value stays 0.
        long lastVisitMillis = sharedPref.getLong(getString(R.string.last_visit_settings_key), 0);
        boolean shouldShowFeedback = sharedPref.getBoolean(getString(R.string.image_complete_settings_key), false);
        if (lastVisitMillis == 0) {
            sharedPref.edit().putLong(getString(R.string.last_visit_settings_key), System.currentTimeMillis()).apply();
        }

        // A pending feedback request takes priority: its flag is cleared and the dialog is shown,
        // and the daily bonus waits for a later resume.
        if (shouldShowFeedback) {
            sharedPref.edit().putBoolean(getString(R.string.image_complete_settings_key), false).apply();
            showFeedbackDialog();
        } else {
            if (lastVisitMillis != 0) {
                GregorianCalendar lastVisit = new GregorianCalendar();
                GregorianCalendar now = new GregorianCalendar();
                lastVisit.setTimeInMillis(lastVisitMillis);

                // A new day means a higher day of year or a higher year. A last visit on day 40
                // and now day 41 of the same year shows the bonus, and day 365 of one year to day
                // 1 of the next passes through the year check. The stored time is updated first,
                // so the bonus shows at most once per day.
                if (now.get(Calendar.DAY_OF_YEAR) > lastVisit.get(Calendar.DAY_OF_YEAR)
                        || now.get(Calendar.YEAR) > lastVisit.get(Calendar.YEAR)) {
                    sharedPref.edit().putLong(getString(R.string.last_visit_settings_key), System.currentTimeMillis()).apply();
                    DailyBonusDialogFragment.newInstance().show(getSupportFragmentManager(), "DailyBonusDialogFragment");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(contentChangedReceiver, new IntentFilter(
                "content_changed"));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(contentChangedReceiver);
        super.onStop();
    }

    private void initAds() {
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        initAds();
        // The closed video is destroyed and dropped. rewardedAd stays null afterwards, so no
        // further video is offered for the rest of this activity's life.
        rewardedAd.destroy(MainActivity.this);
        rewardedAd = null;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        SharedPreferences sharedPref = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int coins = sharedPref.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
        // Tops the balance up to 15 but never gives less than 5. At 3 coins the gain is 12, ending
        // at 15; at 12 coins the gain is 3, raised to 5, ending at 17.
        int gain = 15 - coins;
        if (gain < 5) {
            gain = 5;
        }
        editor.putInt(getString(R.string.coin_settings_key), coins + gain);
        editor.apply();
        // The new total is at least 15 in every case, so updateCoinLabel hides the video icon.
        updateCoinLabel();
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs action either at once or after an interstitial closes. Each call that shows no ad adds
     * one to a stored counter. When the counter reaches the threshold for the current step, the
     * counter resets, the step advances through 0, 1, 2 and back to 0, and the ad is shown.
     */
    public void showAdThen(Runnable action) {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            action.run();
        } else {
            SharedPreferences sharedPref = getSharedPreferences("blizzpixelart_preference", MODE_PRIVATE);
            int count = sharedPref.getInt(getString(R.string.show_ad_counter_settings_key), 0);
            int thresholdIndex = sharedPref.getInt(getString(R.string.show_ad_counter_2_settings_key), 0);
            // With thresholds 2, 1, 2, the ad shows on the third call, then the second, then the
            // third again. At step 0, counts 0 and 1 just increment, and count 2 meets threshold
            // 2.
            if (count >= getAdThreshold(thresholdIndex)) {
                sharedPref.edit().putInt(getString(R.string.show_ad_counter_settings_key), 0).apply();
                thresholdIndex++;
                // Steps past 2 wrap to 0, which keeps the index within the values getAdThreshold
                // maps explicitly.
                if (thresholdIndex > 2) {
                    sharedPref.edit().putInt(getString(R.string.show_ad_counter_2_settings_key), 0).apply();
                } else {
                    sharedPref.edit().putInt(getString(R.string.show_ad_counter_2_settings_key), thresholdIndex).apply();
                }

                // The listener is replaced on every show so it runs the current action. The next
                // ad is requested here unless one is already loading or loaded.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                        action.run();
                    }
                });
                interstitialAd.show();
            } else {
                sharedPref.edit().putInt(getString(R.string.show_ad_counter_settings_key), count + 1).apply();
                action.run();
            }
        }
    }

    /**
     * Maps step 0 to 2, step 1 to 1, and any other index to 2.
     */
    public int getAdThreshold(int thresholdIndex) {
        if (thresholdIndex == 0) {
            return 2;
        } else if (thresholdIndex == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * DrawActivity receives the picture id in the drawId extra, and request code 1000 identifies
     * its result.
     */
    public void openDraw(long drawId) {
        Intent intent = new Intent(MainActivity.this, DrawActivity.class);
        Bundle args = new Bundle();
        args.putLong("drawId", drawId);
        intent.putExtras(args);
        startActivityForResult(intent, 1000);
    }

    /**
     * Moves the banner pager one page per tick and wraps from the last page to the first. The work
     * is posted to the UI thread because Timer runs on its own thread and ViewPager may only be
     * touched from the UI thread.
     */
    class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // The checks run on the UI thread at tick time, so a pager with no adapter or
                    // no pages is simply skipped.
                    if (adPager != null && adPager.getAdapter() != null) {
                        if (adPager.getAdapter().getCount() > 0) {
                            if (adPager.getCurrentItem() == adPager.getAdapter().getCount() - 1) {
                                adPager.setCurrentItem(0, true);
                            } else {
                                adPager.setCurrentItem(adPager.getCurrentItem() + 1, true);
                            }
                        }
                    }
                }
            });
        }
    }
}
