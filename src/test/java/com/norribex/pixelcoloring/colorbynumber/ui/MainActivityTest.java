/*
 * Runs MainActivity under Robolectric against the SampleStorage class rule and the app's Room
 * database, and checks the coin label, gallery rows, banner pager, coin dialogs, settings and
 * daily prompts. setUp points storage at the sample, empties the shared singleton database and
 * fetches the DAO and preferences that tests seed or check. start() builds the activity and waits
 * for the gallery to fill; the helpers then click rows and views and idle the main looper, so
 * posted work and fragment transactions finish before each assertion. tearDown destroys whatever
 * activity a test built, because the database outlives the test.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import static com.norribex.pixelcoloring.colorbynumber.TestUtil.background;
import static com.norribex.pixelcoloring.colorbynumber.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.firebase.storage.StorageServer;
import com.norribex.pixelcoloring.colorbynumber.AppDatabase;
import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.SampleStorage;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;
import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen as the manifest starts it, against the storage stand-in: jobs 1, 2, 5 to 7, 14 to 19 and 21. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * A class rule, so one SampleStorage serves every test in the class; setUp still calls use()
     * before each test.
     */
    @ClassRule
    public static final SampleStorage storage = new SampleStorage();

    /**
     * Used only by anEmptyBannerListHidesThePager, which writes its own banner list here and
     * serves it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PictureDao dao;
    private SharedPreferences prefs;
    /**
     * Set by start() or directly by a test; tearDown only ends an activity when this is non-null,
     * which covers a test that failed before building one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // anEmptyBannerListHidesThePager later overrides this by setting the storage.url system
        // property to its own server's URL.
        storage.use();
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // AppDatabase.getInstance gives the same database to every test, so earlier rows persist
        // unless cleared; Room refuses clearAllTables on the main thread, hence background.
        background(database::clearAllTables);
        dao = database.drawDao();
        // Mode 0 is MODE_PRIVATE. Tests read keys the activity writes here (coin, data_loaded,
        // hide_complete, image_complete), so this file name has to be the one the app uses.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("blizzpixelart_preference", 0);
    }

    /** Ends the activity, so its observers of the shared database leave with it. */
    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order; skipping them would leave the
            // activity's database observers registered for the next test.
            controller.pause().stop().destroy();
        }
    }

    /** Starts MainActivity and waits for the gallery to show the imported pictures. */
    private RecyclerView start() throws Exception {
        // setup() runs create, start, postCreate, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        RecyclerView gallery = activity.findViewById(R.id.preview_list);
        // shown() returns one entry per adapter item, null for rows not bound, so this waits for
        // the adapter to hold four items; tests that need names wait again on exact lists.
        waitFor(() -> shown(gallery).size() == 4);
        return gallery;
    }

    /** The names the list's rows show, in order. */
    private static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A null entry keeps positions aligned when a row has no holder yet.
            names.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void tap(RecyclerView list, int position) {
        // Throws NullPointerException if the row at that position is not laid out; the idle runs
        // whatever the click posted.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment fragment(String tag) {
        // Idles first so commits that are still queued are applied before the lookup; otherwise a
        // dialog just shown would read as null.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String coinLabel() {
        return ((TextView) activity.findViewById(R.id.coin)).getText().toString();
    }

    private void assertOpened(long id) {
        // getNextStartedActivity removes the intent it returns, so each start can be asserted once
        // and a later assertNull sees only newer starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), started.getComponent().getClassName());
        // The default 0 makes a missing extra fail unless the expected id is also 0.
        assertEquals(id, started.getLongExtra("drawId", 0));
    }

    /**
     * Added to the activity to capture the onActivityResult it forwards, recording request code,
     * result code and the intent's action in that order; a null intent would throw here.
     */
    public static class Probe extends Fragment {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.addAll(Arrays.asList(requestCode, resultCode, data.getAction()));
        }
    }

    @Test
    public void firstStartShowsCoinsGalleryBannersAndForwardsContentChanged() throws Exception {
        RecyclerView gallery = start();

        // A fresh install with cleared preferences shows 25 coins.
        assertEquals("25", coinLabel());
        // The gallery is both the primary navigation fragment and registered under its class name
        // as tag.
        assertSame(activity.getSupportFragmentManager().findFragmentByTag(GalleryFragment.class.getName()),
                activity.getSupportFragmentManager().getPrimaryNavigationFragment());
        // The third picture is hidden, so its row reads ??? until it is unlocked.
        assertEquals(Arrays.asList("Boat", "Tree", "???", "Heart"), shown(gallery));
        assertTrue(prefs.getBoolean("data_loaded", false));
        // no rewarded video ever loads: no video icon
        assertEquals(View.GONE, activity.findViewById(R.id.video_icon).getVisibility());

        ViewPager pager = activity.findViewById(R.id.ad_pager);
        // The pager's adapter is set only after the banner list loads, so it is null for a while
        // after start.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collapsing_toolbar).getVisibility());

        Probe probe = new Probe();
        // commitNow attaches the probe before the broadcast; a plain commit would still be queued.
        activity.getSupportFragmentManager().beginTransaction().add(probe, "probe").commitNow();
        activity.sendBroadcast(new Intent("content_changed"));
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 1 and RESULT_OK with the content_changed action show the activity turned
        // the broadcast into an onActivityResult call on its fragments.
        assertEquals(Arrays.asList(1, Activity.RESULT_OK, "content_changed"), probe.results);
    }

    @Test
    public void aBannerWithOnlyAStoreLinkNoAppTakesDoesNothingOnATap() throws Exception {
        start();
        // An image and a market link with no second argument.
        AdFragment ad = AdFragment.newInstance("banner1.png", null, "market://details?id=com.example.pixelart");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ad).commitNow();
        // With this on, Robolectric throws ActivityNotFoundException for an intent no installed
        // activity resolves, as on a device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ad.getView().findViewById(R.id.image).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyBannerListHidesThePager() throws Exception {
        File banner = new File(folder.getRoot(), "banner");
        assertTrue(banner.mkdir());
        // Only a header line, so the list holds no banners.
        Files.write(new File(banner, "ad_list.txt").toPath(), "image;link;play_link\n".getBytes());
        StorageServer empty = StorageServer.start(folder.getRoot(), 0);
        try {
            System.setProperty("storage.url", empty.url());
            // Built step by step instead of setup() so the section's visibility can be forced
            // before visible() runs.
            controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
            View section = controller.get().findViewById(R.id.collapsing_toolbar);
            // Forced visible so that the wait proves the activity hid it, rather than a layout
            // default.
            section.setVisibility(View.VISIBLE);
            controller.visible();
            waitFor(() -> section.getVisibility() == View.GONE);
            // The server's log shows the list was fetched and answered with 200.
            assertTrue(empty.served().contains("200 banner/ad_list.txt"));
        } finally {
            empty.stop();
        }
    }

    @Test
    public void tapsOpenOrOfferPicturesForCoins() throws Exception {
        RecyclerView gallery = start();
        PreviewAdapter adapter = (PreviewAdapter) gallery.getAdapter();

        // no interstitial ever loads: the picture opens at once
        tap(gallery, 3);
        assertOpened(adapter.getItem(3).getId());

        // apply() updates the in-memory preferences at once, so the activity reads 14 at the next
        // tap.
        prefs.edit().putInt("coin", 14).apply();
        tap(gallery, 2);
        DialogFragment alert = (DialogFragment) fragment("CoinAlertDialogFragment");
        // The hidden picture costs 15; with 14 coins the alert names the price instead of offering
        // the spend.
        assertTrue(((TextView) alert.getDialog().findViewById(R.id.alert)).getText().toString().contains("15"));
        // On the alert this button only closes it: no coins change and nothing opens.
        alert.getDialog().findViewById(R.id.spend).performClick();
        assertNull(fragment("CoinAlertDialogFragment"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        prefs.edit().putInt("coin", 25).apply();
        long cat = adapter.getItem(2).getId();
        tap(gallery, 2);
        DialogFragment spend = (DialogFragment) fragment("SpendCoinDialogFragment");
        spend.getDialog().findViewById(R.id.spend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 25 coins minus the price of 15 leaves 10.
        assertEquals("10", coinLabel());
        assertOpened(cat);
        // Once unlocked, the row shows the picture's real name instead of ???.
        waitFor(() -> shown(gallery).equals(Arrays.asList("Boat", "Tree", "Cat", "Heart")));
    }

    @Test
    public void hideCompletedSwitchesTheListsAndWorksListsPicturesWithProgress() throws Exception {
        RecyclerView gallery = start();
        PreviewAdapter adapter = (PreviewAdapter) gallery.getAdapter();
        // Heart becomes completed with 64 coloured pixels and the later update time (2); Tree gets
        // 5 pixels and time 1; Boat and the hidden picture stay untouched.
        Picture heart = adapter.getItem(3), tree = adapter.getItem(1);
        heart.setCompleted(true);
        heart.setColoredPixelCount(64);
        heart.setUpdatedAt(2);
        tree.setColoredPixelCount(5);
        tree.setUpdatedAt(1);
        // Room rejects updates on the main thread, hence background.
        background(() -> {
            dao.update(heart);
            dao.update(tree);
        });

        activity.findViewById(R.id.works).performClick();
        RecyclerView works = fragment(WorksFragment.class.getName()).getView().findViewById(R.id.preview_list);
        // Only the two pictures with coloured pixels appear, Heart (update time 2) before Tree
        // (1).
        waitFor(() -> shown(works).equals(Arrays.asList("Heart", "Tree")));

        activity.findViewById(R.id.settings).performClick();
        SettingsFragment settings = (SettingsFragment) fragment(SettingsFragment.class.getName());
        RecyclerView rows = settings.getListView();
        // Rows are matched by title, so the test doesn't depend on the preference's position in
        // the list.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && title.getText().toString().equals("Hide completed pictures")) {
                rows.getChildAt(i).performClick();
            }
        }
        // Clicking the row turned the preference on.
        assertTrue(prefs.getBoolean("hide_complete", false));
        // The gallery drops the completed Heart, and the works list then puts Tree ahead of Heart.
        waitFor(() -> shown(gallery).equals(Arrays.asList("Boat", "Tree", "???")));
        waitFor(() -> shown(works).equals(Arrays.asList("Tree", "Heart")));
    }

    @Test
    public void aNewDayShowsTheBonusOnceAndAPendingRatingPromptComesFirst() throws Exception {
        // 86,400,000 ms is 24 hours, so the last visit falls on an earlier day.
        prefs.edit().putLong("last_visit", System.currentTimeMillis() - 86_400_000L).apply();
        start();
        DialogFragment bonus = (DialogFragment) fragment("DailyBonusDialogFragment");
        bonus.getDialog().findViewById(R.id.collect).performClick();
        assertNull(fragment("DailyBonusDialogFragment"));
        // 25 starting coins plus the bonus give 30.
        assertEquals("30", coinLabel());
        controller.pause().resume();
        // A second resume on the same day shows no bonus, so collecting it must record the visit.
        assertNull(fragment("DailyBonusDialogFragment"));

        // the rating library shows its dialog when its session count reaches the asked one (2 on the first prompt)
        RuntimeEnvironment.getApplication().getSharedPreferences("RatingDialog", 0).edit().putInt("session_count", 2).apply();
        // A new day and a completed image are now both pending, together with the rating library's
        // session count.
        prefs.edit().putLong("last_visit", System.currentTimeMillis() - 86_400_000L).putBoolean("image_complete", true).apply();
        controller.pause().resume();
        // idleFor runs main-thread tasks posted with delays up to half a second, which a plain
        // idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(fragment("DailyBonusDialogFragment"));
        // Showing the rating prompt clears the image_complete flag, and the bonus waits.
        assertFalse(prefs.getBoolean("image_complete", true));
    }
}
