/*
 * Launches the app's launcher activity under Robolectric, with a StorageServer over stubs/storage,
 * then steps the main looper until the gallery grid and the banner pager show their bitmaps. It
 * prints one line per gallery item and can click through to the works or settings tab or to a
 * picture's own activity. Finally it draws the window and any showing dialog into a PNG. The
 * server is stopped in finally, and every wait gives up after 30 seconds with an AssertionError.
 */
package com.norribex.pixelcoloring.colorbynumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.storage.StorageServer;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;
import com.norribex.pixelcoloring.colorbynumber.ui.PreviewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, "Start"): runs the app in Robolectric against the storage server, waits
 * for the gallery to fill, prints its items and writes target/screen-{screen}.png. Not part of the
 * normal suite (surefire runs only *Test classes); run with -Dtest=StartApp, and -Dstart=works,
 * -Dstart=settings or -Dstart=NAME (opens the gallery picture shown as NAME) for other screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // gallery is the default and only shows the grid. Every other value is matched further
        // down.
        String screen = System.getProperty("start", "gallery");
        StorageServer server = StorageServer.start(new File("stubs/storage"), 0);
        // Set before the activity is built, so the activity's loads go to this server.
        System.setProperty("storage.url", server.url());
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("application " + app.getClass().getName() + ", launcher " + launch.getComponent().getClassName());
            // setup() drives the activity through create, start, resume and visible, so the layout
            // exists before the views are looked up.
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();

            RecyclerView gallery = activity.findViewById(R.id.preview_list);
            View banners = activity.findViewById(R.id.collapsing_toolbar);
            ViewGroup pager = activity.findViewById(R.id.ad_pager);
            // Ready means at least one gallery item, every laid-out preview loaded, the banner
            // list requested and, when the banner area is visible, its pages loaded too.
            idleUntil(() -> gallery.getAdapter().getItemCount() > 0 && imagesLoaded(gallery)
                    && server.served().stream().anyMatch(s -> s.endsWith("banner/ad_list.txt"))
                    && (banners.getVisibility() != View.VISIBLE || imagesLoaded(pager)));
            PreviewAdapter adapter = (PreviewAdapter) gallery.getAdapter();
            System.out.println("gallery: " + adapter.getItemCount() + " pictures");
            View tap = null;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Picture picture = adapter.getItem(i);
                RecyclerView.ViewHolder holder = gallery.findViewHolderForAdapterPosition(i);
                // Items outside the laid-out range have no holder. They are listed as not laid out
                // and can't be tapped.
                String shown = holder == null ? "(not laid out)"
                        : ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString();
                // %2d right-aligns the position and %-10s pads the shown name to ten characters.
                // The hidden and timed parts appear only when they apply.
                System.out.println(String.format("  %2d. %-10s #%d %s%s%s", i + 1, shown, picture.getNumber(),
                        picture.getDescription(), picture.isHidden() ? ", hidden (" + picture.getUnlockPrice() + " coins)" : "",
                        picture.getTimeLimitSeconds() > 0 ? ", timed " + picture.getTimeLimitSeconds() + " s" : ""));
                // A picture matches by its shown name or its description. With several matches,
                // the last laid-out one wins.
                if (holder != null && (shown.equals(screen) || picture.getDescription().equals(screen))) {
                    tap = holder.itemView;
                }
            }

            if (screen.equals("works") || screen.equals("settings")) {
                // The tab is clicked as a view in the activity, and one second of idling lets the
                // screen switch.
                activity.findViewById(screen.equals("works") ? R.id.works : R.id.settings).performClick();
                idle(1000);
            } else if (tap != null) {
                tap.performClick();
                idle(500);
                // Robolectric only records a started activity. It is built here from the recorded
                // intent and replaces activity for the screenshot.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null) {
                    System.out.println("started " + started.getComponent().getClassName() + " " + started.getExtras());
                    activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get();
                    idle(3000);
                }
            } else if (!screen.equals("gallery")) {
                // An unknown name falls back to the gallery screenshot, but the file still carries
                // the asked name.
                System.out.println("no screen or gallery picture named " + screen + ": showing the gallery");
            }

            // Anything but letters and digits becomes an underscore, so "Red Heart" gives
            // target/screen-Red_Heart.png. The target directory must already exist, or opening the
            // stream throws.
            File png = new File("target/screen-" + screen.replaceAll("[^A-Za-z0-9]", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getPath());
        } finally {
            server.stop();
        }
    }

    /** Every laid-out page or visible picture shows its loaded bitmap. */
    private static boolean imagesLoaded(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Banner pages are ImageViews themselves, while gallery items hold theirs under
            // R.id.preview.
            ImageView image = item instanceof ImageView ? (ImageView) item : item.findViewById(R.id.preview);
            Picture picture = (Picture) item.getTag(R.id.list_item);
            // Hidden pictures are exempt. An item without a Picture tag, such as a banner page,
            // must show a loaded bitmap.
            if ((picture == null || !picture.isHidden()) && !(image.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        // An empty list never counts as loaded, so the wait can't end before the first items are
        // laid out.
        return list.getChildCount() > 0;
    }

    /** The activity's window, with any dialog windows drawn centred on top of it. */
    private static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    View window = dialog.getWindow().getDecorView();
                    // Dims everything drawn so far before each showing dialog is drawn on top.
                    canvas.drawColor(0x99000000);
                    canvas.save();
                    // Centres the dialog's decor view. save and restore undo the shift before the
                    // next dialog.
                    canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                    window.draw(canvas);
                    canvas.restore();
                }
            }
        }
        return bitmap;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls until the time has passed. For waits under 30 seconds, the timeout never fires.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not fill in 30 s");
            }
            // Runs the main-looper tasks that are due, then sleeps so background threads can post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last pass, so work posted just as the condition turned true also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
