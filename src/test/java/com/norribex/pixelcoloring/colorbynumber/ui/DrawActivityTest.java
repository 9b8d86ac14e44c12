/*
 * Drives DrawActivity under Robolectric with native graphics. Templates come from a SampleStorage
 * rule whose served() log records the status and path of each request; the app's singleton Room
 * database and the repository's DiskCache are also involved. Each test inserts a Picture row,
 * starts the activity with a "drawId" extra, then taps cells, clicks dialog buttons and advances
 * the main looper clock. It then checks the timer text, the coin balance in shared preferences,
 * the stored cells and the intents started for share, download and wallpaper. setUp empties
 * tables, cached templates, Glide and FileProvider roots, so no test sees another's state.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import static com.norribex.pixelcoloring.colorbynumber.TestUtil.await;
import static com.norribex.pixelcoloring.colorbynumber.TestUtil.background;
import static com.norribex.pixelcoloring.colorbynumber.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norribex.pixelcoloring.colorbynumber.AppDatabase;
import com.norribex.pixelcoloring.colorbynumber.AppExecutors;
import com.norribex.pixelcoloring.colorbynumber.DataRepository;
import com.norribex.pixelcoloring.colorbynumber.DiskCache;
import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.SampleStorage;
import com.norribex.pixelcoloring.colorbynumber.dao.PaletteColor;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;
import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import ru.pinrocket.pixelview.BasePixelView;
import ru.pinrocket.pixelview.PixelEditableView;

/**
 * Colouring, timer, restart, share, download, wallpaper, the ad paths and the cached template, from
 * DrawActivity started as MainActivity.openDraw starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {
    /**
     * A class rule, so one storage server serves every test in the class.
     */
    @ClassRule
    public static final SampleStorage storage = new SampleStorage();
    private PictureDao dao;
    private SharedPreferences preferences;
    /**
     * Event time for synthetic touches; tap advances it so every event is later than the one
     * before.
     */
    private long time;

    @Before
    public void setUp() throws Exception {
        storage.use();
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase database = AppDatabase.getInstance(app);
        background(database::clearAllTables);
        dao = database.drawDao();
        // Both cached names are removed, so a test that expects a storage download is not served a
        // file an earlier test cached.
        for (String name : new String[]{"0000001.bmp", "0000002.bmp"}) {
            diskCache().remove(name);
        }
        // a fresh process: Glide and the FileProvider's roots of an earlier test's app are dropped
        Glide.tearDown();
        // sCache is a private static map, so reflection is the only way to clear it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The test reads coins from this file under key "coin", so the name must match the one the
        // activity writes.
        preferences = app.getSharedPreferences("blizzpixelart_preference", Context.MODE_PRIVATE);
    }

    /** Template number, reward coins, seconds allowed (0: counts up), seconds a purchase adds. */
    private void insert(long id, long number, boolean completed, int reward, int seconds, int addSeconds) throws Exception {
        // An empty pixels array gives the picture no saved cells.
        Picture p = new Picture(id, number, null, "Pic " + number, new byte[0], 0, completed, null, 5, 1, 0, 0, 3,
                false, false, 0, 0, reward, seconds, 0, addSeconds, true, true, 0);
        background(() -> dao.insertAll(Arrays.asList(p)));
    }

    private static ActivityController<DrawActivity> start(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class);
        Bundle args = new Bundle();
        args.putLong("drawId", id);
        intent.putExtras(args);
        // setup() drives the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(DrawActivity.class, intent).setup();
    }

    /** Started, and its template shown. */
    private static ActivityController<DrawActivity> open(long id) throws Exception {
        ActivityController<DrawActivity> controller = start(id);
        View progress = controller.get().findViewById(R.id.progress);
        // The progress view turning INVISIBLE is taken as the sign the template has loaded;
        // waitFor keeps the looper running until then.
        waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        return controller;
    }

    private static DiskCache diskCache() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the repository from the same singletons the activity uses, so setUp and cache()
        // act on its disk cache.
        return DataRepository.getInstance(AppDatabase.getInstance(app), AppExecutors.getInstance(), app).getDiskCache();
    }

    /** Puts the template file under the picture's name into the repository's disk cache. */
    private static DiskCache cache(String name, String template) throws Exception {
        DiskCache cache = diskCache();
        File file = cache.getFile(name);
        // The cache directory may not exist yet in a fresh test, so it is created before the copy.
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/storage/templates/" + template).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // addFile registers the copied file, so a later contains() or load finds it.
        cache.addFile(file);
        return cache;
    }

    private static Bitmap png(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private Picture stored(long id, java.util.function.Predicate<Picture> condition) throws Exception {
        return await(dao.getById(id), p -> p != null && condition.test(p));
    }

    private int coins() {
        // 25 is the default when no coins are stored, and the expected balances below start from
        // it.
        return preferences.getInt("coin", 25);
    }

    private static <T extends DialogFragment> T dialog(DrawActivity activity, String tag) throws Exception {
        // The fragment is added through a transaction and builds its dialog later, so the code
        // waits for both.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        @SuppressWarnings("unchecked") T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> fragment.getDialog() != null);
        return fragment;
    }

    private static void click(DialogFragment fragment, int id) throws Exception {
        fragment.getDialog().findViewById(id).performClick();
        // Runs the work the click posted, such as dismissing the dialog or updating coins, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(View view, float x, float y) {
        // A down and an up at the same point, 60 ms apart, followed by a one-second gap before the
        // next tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            time += 60;
        }
        time += 1000;
    }

    /** Picks each palette colour in turn and taps its uncoloured cells, at most limit taps in all. */
    private void colour(DrawActivity activity, int limit) throws Exception {
        PixelEditableView view = activity.findViewById(R.id.pixel_view);
        RecyclerView palette = activity.findViewById(R.id.palette);
        Bitmap template = view.getBitmap();
        int columns = template.getWidth(), rows = template.getHeight();
        // The template is scaled to fit and centred. For an 800x600 view and an 8x8 template,
        // scale = min(100, 75) = 75, left = 100 and top = 0, so cell (2,3) is tapped at (287.5,
        // 262.5).
        float scale = Math.min(view.getWidth() / (float) columns, view.getHeight() / (float) rows);
        float left = (view.getWidth() - columns * scale) / 2, top = (view.getHeight() - rows * scale) / 2;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame lays the palette out
        time = SystemClock.uptimeMillis();
        // findViewHolderForAdapterPosition expects every palette item to be laid out after the 100
        // ms frame above.
        for (int i = 0; i < palette.getAdapter().getItemCount(); i++) {
            View item = palette.findViewHolderForAdapterPosition(i).itemView;
            // The colour is selected first, so the taps that follow paint with it.
            item.performClick();
            int color = ((PaletteColor) item.getTag(R.id.color_tag)).getColor();
            for (int cell = 0; cell < columns * rows; cell++) {
                int x = cell % columns, y = cell / columns;
                // Cells already coloured are skipped, so limit counts only new taps; a limit of 64
                // colours everything left in an 8x8 template.
                if (limit > 0 && template.getPixel(x, y) == color && view.getCellState()[cell] != BasePixelView.CELL_COLORED) {
                    tap(view, left + (x + 0.5f) * scale, top + (y + 0.5f) * scale);
                    limit--;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void leave(ActivityController<DrawActivity> controller) {
        // Saved progress is checked only after this full teardown.
        controller.pause().stop().destroy();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The timer's seconds (mm:ss) are these, give or take the one a tick may straddle. */
    private static void assertSeconds(int expected, DrawActivity activity) {
        String[] text = ((TextView) activity.findViewById(R.id.count_down_timer)).getText().toString().split(":");
        // The int is compared as a double with delta 1, so expecting 6 accepts 5 through 7.
        assertEquals(expected, Integer.parseInt(text[0]) * 60 + Integer.parseInt(text[1]), 1);
    }

    @Test
    public void opensTheTemplateFromTheDiskCacheOrStorageAndAMissingOneShowsTheLoadError() throws Exception {
        // An untimed picture with a reward of 7 coins.
        insert(1, 1, false, 7, 0, 0);
        DrawActivity fromStorage = open(1).get();
        assertTrue(storage.server.served().contains("200 templates/0000001.bmp"));
        // Template 1 is 8x8, 64 cells, and has three palette colours.
        assertEquals(3, ((RecyclerView) fromStorage.findViewById(R.id.palette)).getAdapter().getItemCount());
        assertEquals(64, ((PixelEditableView) fromStorage.findViewById(R.id.pixel_view)).getPixelCount());
        assertEquals(View.INVISIBLE, fromStorage.findViewById(R.id.load_image_error).getVisibility());

        // picture 2's cached file holds template 5 (9x9, 3 colours), which storage never serves
        cache("0000002.bmp", "0000005.bmp");
        insert(2, 2, false, 7, 0, 0);
        DrawActivity fromCache = open(2).get();
        assertEquals(81, ((PixelEditableView) fromCache.findViewById(R.id.pixel_view)).getPixelCount());
        assertEquals(3, ((RecyclerView) fromCache.findViewById(R.id.palette)).getAdapter().getItemCount());
        // The cached file was used, so storage was never asked for picture 2's template.
        assertFalse(storage.server.served().contains("200 templates/0000002.bmp"));

        // Storage has no template 99, so the request gets a 404.
        insert(9, 99, false, 7, 0, 0);
        DrawActivity missing = start(9).get();
        waitFor(() -> storage.server.served().contains("404 templates/0000099.bmp"));
        // The error view is still hidden right after the 404. It shows once 15 seconds of looper
        // time pass, and the progress view is hidden by then.
        assertEquals(View.INVISIBLE, missing.findViewById(R.id.load_image_error).getVisibility());
        idle(15);
        assertEquals(View.VISIBLE, missing.findViewById(R.id.load_image_error).getVisibility());
        assertEquals(View.INVISIBLE, missing.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void colouringEveryCellCompletesThePictureAndLeavingMidwayKeepsTheCells() throws Exception {
        // The template is seeded in the disk cache, which must be emptied again once the picture
        // is completed.
        DiskCache cache = cache("0000001.bmp", "0000001.bmp");
        insert(1, 1, false, 7, 0, 0);
        ActivityController<DrawActivity> first = open(1);
        colour(first.get(), 10);
        byte[] cells = ((PixelEditableView) first.get().findViewById(R.id.pixel_view)).getCellState();
        leave(first);
        // The row is awaited until it holds 64 saved cell states, one byte per cell.
        Picture saved = stored(1, p -> p.getPixels() != null && p.getPixels().length == 64);
        assertArrayEquals(cells, saved.getPixels());
        assertEquals(10, saved.getColoredPixelCount());

        ActivityController<DrawActivity> second = open(1);
        DrawActivity activity = second.get();
        PixelEditableView view = activity.findViewById(R.id.pixel_view);
        assertArrayEquals(cells, view.getCellState());
        // Colours the remaining 54 cells.
        colour(activity, 64);
        assertEquals(64, view.getColoredPixelCount());
        RecyclerView palette = activity.findViewById(R.id.palette);
        // Palette entry 0 shows a check mark once all its cells are coloured.
        assertEquals("\u2713", ((TextView) palette.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.color_number)).getText());

        CompleteDialogFragment complete = dialog(activity, "CompleteDialogFragment");
        // The ad option is disabled because no ad loads in tests.
        assertFalse(complete.getDialog().findViewById(R.id.collect_ad).isEnabled());
        click(complete, R.id.collect);
        // The default of 25 coins plus the reward of 7.
        assertEquals(25 + 7, coins());
        activity.claimCoins();   // collect with the ad: none loaded, so the plain coins
        assertEquals(25 + 14, coins());
        for (int id : new int[]{R.id.clean_progress, R.id.set_as_wallpaper, R.id.download}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        leave(second);
        // A completed picture is stored with an empty pixels array, and its cached template is
        // removed afterwards, so the test waits for that.
        assertEquals(0, stored(1, Picture::isCompleted).getPixels().length);
        waitFor(() -> !cache.contains("0000001.bmp"));
    }

    @Test
    public void aTimedPictureRunsOutThenBuysSecondsPausesAndContinues() throws Exception {
        // Ten seconds allowed, and a purchase adds 30.
        insert(3, 3, false, 7, 10, 30);
        DrawActivity activity = open(3).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.coin_container).getVisibility());
        idle(5);
        assertSeconds(6, activity);

        idle(6);
        assertSeconds(0, activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_left).getVisibility());
        TimeLeftDialog timeLeft = dialog(activity, "TimeLeftDialogFragment");
        assertFalse(timeLeft.getDialog().findViewById(R.id.get_sec_ad).isEnabled());
        // Buying seconds costs 5 coins (25 to 20), hides the time-out view and puts about 30
        // seconds back on the clock.
        click(timeLeft, R.id.get_sec_bucks);
        assertEquals(20, coins());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_left).getVisibility());
        assertSeconds(31, activity);
        idle(10);
        assertSeconds(21, activity);

        activity.findViewById(R.id.pause).performClick();
        // While paused, 5 seconds of looper time leave the timer unchanged; after continuing, 3
        // seconds take it from 21 to 18.
        PauseDialogFragment pause = dialog(activity, "PauseDialogFragment");
        idle(5);
        assertSeconds(21, activity);
        click(pause, R.id.continue_);
        idle(3);
        assertSeconds(18, activity);

        // the second time out offers no more seconds for coins; try again starts over
        idle(20);
        timeLeft = dialog(activity, "TimeLeftDialogFragment");
        assertEquals(View.GONE, timeLeft.getDialog().findViewById(R.id.get_sec_bucks_container).getVisibility());
        click(timeLeft, R.id.try_again);
        idle(1);
        assertSeconds(11, activity);
    }

    @Test
    public void aCompletedPictureSharesDownloadsBecomesAWallpaperAndRestartsForCoins() throws Exception {
        // A completed picture, with 100 coins so the paid actions can be afforded.
        insert(4, 4, true, 7, 0, 0);
        preferences.edit().putInt("coin", 100).apply();
        ActivityController<DrawActivity> controller = open(4);
        DrawActivity activity = controller.get();
        PixelEditableView view = activity.findViewById(R.id.pixel_view);
        assertEquals(80, view.getColoredPixelCount());
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.share).performClick();
        // Sharing starts a chooser that wraps the share intent; its stream is a FileProvider
        // content URI.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.norribex.pixelcoloring.colorbynumber.provider", uri.getAuthority());
        File pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // The shared image is written to the app's external Pictures directory at a width of 1020
        // pixels.
        assertEquals(1020, png(new File(pictures, uri.getLastPathSegment()).getPath()).getWidth());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The first pass takes the normal download (400 px, coins stay 100). The second takes the
        // large one (1600 px, costs 25). Completed downloads are indexed in that order.
        for (int large = 0; large <= 1; large++) {
            activity.findViewById(R.id.download).performClick();
            click(dialog(activity, "DownloadDialogFragment"), large == 0 ? R.id.download : R.id.download_large);
            ShadowDownloadManager.CompletedDownload saved = downloads.getCompletedDownload(large);
            assertEquals("image/png", saved.getMimeType());
            assertEquals(large == 0 ? 400 : 1600, png(saved.getPath()).getWidth());
            assertEquals(large == 0 ? 100 : 75, coins());
        }

        activity.findViewById(R.id.set_as_wallpaper).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(120, request.requestCode);
        // Robolectric records the permission request as an activity started for a result with the
        // same code.
        assertEquals(120, shadow.getNextStartedActivityForResult().requestCode);   // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is simulated by calling the callback directly; the confirmation dialog's
        // positive button is then pressed.
        activity.onRequestPermissionsResult(120, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult wallpaper = shadow.getNextStartedActivityForResult();
        // The wallpaper chooser wraps ATTACH_DATA on the same provider, and wallpaper.png is
        // rendered at the display's real size.
        assertEquals(999, wallpaper.requestCode);
        Intent attach = wallpaper.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uri.getAuthority(), attach.getData().getAuthority());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Bitmap screen = png(new File(pictures, "wallpaper.png").getPath());
        assertEquals(metrics.widthPixels, screen.getWidth());
        assertEquals(metrics.heightPixels, screen.getHeight());

        activity.findViewById(R.id.clean_progress).performClick();
        click(dialog(activity, "SpendCoinDialogFragment"), R.id.spend);
        // Restarting costs 6 coins (75 to 69), clears every cell and hides the restart button.
        assertEquals(75 - 6, coins());
        assertEquals(0, view.getColoredPixelCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clean_progress).getVisibility());
        // Lets the posted work run before the activity is torn down.
        idle(2);
        leave(controller);
        // The stored row is awaited until it is no longer completed; reopening then shows no
        // coloured cells.
        stored(4, p -> !p.isCompleted());
        assertEquals(0, ((PixelEditableView) open(4).get().findViewById(R.id.pixel_view)).getColoredPixelCount());
    }
}
