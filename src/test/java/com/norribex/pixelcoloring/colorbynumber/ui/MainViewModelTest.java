/*
 * Checks MainViewModel's click routing and its one-shot events against the Room database, then
 * PreviewAdapter's binding and list diffing. The first test seeds three pictures, observes the
 * events through hand-built resumed LifecycleOwners and checks which clicks ask for coins, which
 * open directly, and what a claim does. The second lays out a RecyclerView in a bare activity and
 * checks row text, preview clearing on rebind and the notifications of a second list.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import static com.norribex.pixelcoloring.colorbynumber.TestUtil.background;
import static com.norribex.pixelcoloring.colorbynumber.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norribex.pixelcoloring.colorbynumber.AppDatabase;
import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;
import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gallery's view model events and the preview adapter. */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {

    /**
     * Only id, hidden, locked and price vary; the id also fills the other long slots and gives the
     * name "Picture <id>", and the remaining fields are zero, false, null or an empty array.
     */
    private static Picture picture(long id, boolean hidden, boolean locked, int price) {
        return new Picture(id, id, "t" + id, "Picture " + id, new byte[0], id, false, null, 0, 0, 0, 0, 0,
                locked, hidden, 0, price, 0, 0, 0, 0, false, false, 0);
    }

    /**
     * LiveData delivers only to owners at least STARTED; moving the registry straight to RESUMED
     * lets observe() deliver at once without an activity.
     */
    private static LifecycleOwner resumedOwner() {
        LifecycleOwner owner = new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        return owner;
    }

    @Test
    public void clicksRaiseSpendOrOpenEventsAndAClaimUnlocksAndOpensOnce() throws Exception {
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        background(database::clearAllTables);
        PictureDao dao = database.drawDao();
        // Picture 1 is hidden at price 15, picture 2 locked at price 7, picture 3 free; the insert
        // runs off the main thread, as Room requires.
        background(() -> dao.insertAll(Arrays.asList(picture(1, true, false, 15), picture(2, false, true, 7),
                picture(3, false, false, 0))));

        MainViewModel viewModel = new MainViewModel(RuntimeEnvironment.getApplication());
        List<SpendCoinDialog.SpendCoinArgs> spends = new ArrayList<>();
        List<Long> opens = new ArrayList<>();
        LifecycleOwner owner = resumedOwner();
        viewModel.getSpendCoinEvents().observe(owner, spends::add);
        viewModel.getOpenDrawEvents().observe(owner, opens::add);
        // A second observer on another owner: opens stays [3], not [3, 3], below, so each open
        // event reaches only one observer.
        viewModel.getOpenDrawEvents().observe(resumedOwner(), opens::add);

        viewModel.onDrawClicked(picture(1, true, false, 15));
        viewModel.onDrawClicked(picture(2, false, true, 7));
        viewModel.onDrawClicked(picture(3, false, false, 0));
        // Hidden or locked each lead to a spend offer carrying the picture's price; only the free
        // picture opens directly.
        assertEquals(2, spends.size());
        assertEquals(1L, spends.get(0).drawId);
        assertEquals(15, spends.get(0).cost);
        assertEquals(7, spends.get(1).cost);
        assertEquals(Arrays.asList(3L), opens);

        // Claiming the first offer opens picture 1 at once, while the unlock is written to the
        // database asynchronously.
        viewModel.onCoinsSpent(spends.get(0));
        assertEquals(Arrays.asList(3L, 1L), opens);
        assertFalse(viewModel.isReloadNeeded());
        // Polls because the database write finishes on another thread; dao.getAll runs in
        // background for the same main-thread rule.
        waitFor(() -> {
            try {
                // get() throws if picture 1 is missing, which becomes an AssertionError.
                Picture stored = background(() -> dao.getAll()).stream().filter(p -> p.id == 1).findFirst().get();
                return !stored.isHidden() && !stored.isLocked();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        List<Long> late = new ArrayList<>();
        viewModel.getOpenDrawEvents().observe(resumedOwner(), late::add);
        // A late observer receives nothing, so delivered events are not replayed.
        assertTrue(late.isEmpty());
    }

    @Test
    public void previewAdapterShowsHiddenAsUnknownAndDiffsTheSecondList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any row inflates, since rows inflate with the activity's theme.
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PreviewAdapter adapter = new PreviewAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);

        adapter.setItems(Arrays.asList(picture(1, true, false, 15), picture(2, false, false, 0)));
        // RecyclerView creates and binds holders only during measure and layout, so the rows must
        // be laid out before they are read.
        layout(list);
        assertEquals("???", name(list, 0));
        assertEquals("Picture 2", name(list, 1));
        // the row of picture 2, recycled for the hidden picture, drops picture 2's preview
        PreviewAdapter.PreviewViewHolder row = (PreviewAdapter.PreviewViewHolder) list.findViewHolderForAdapterPosition(1);
        assertNotNull(row.preview.getDrawable());
        // Rebinding the row of position 1 with the hidden picture at position 0 must clear the
        // preview left from picture 2.
        adapter.onBindViewHolder(row, 0);
        assertNull(row.preview.getDrawable());

        // -1 as the start means an insert that is never reported fails the check for 2.
        final int[] inserted = {-1, 0};
        final boolean[] removed = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed[0] = true;
            }
        });
        // The first two items are unchanged, so the diff reports one item inserted at position 2
        // and no removal, rather than a full reload.
        adapter.setItems(Arrays.asList(picture(1, true, false, 15), picture(2, false, false, 0),
                picture(3, false, false, 0)));
        assertEquals(2, inserted[0]);
        assertEquals(1, inserted[1]);
        assertFalse(removed[0]);
        assertEquals(3, adapter.getItemCount());
        // Position 3 is past the three items and gives null, not an exception.
        assertNull(adapter.getItem(3));
    }

    private static void layout(RecyclerView list) {
        // EXACTLY 400 by 4000 px leaves room for every row, so each position has a holder.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 4000);
    }

    private static String name(RecyclerView list, int position) {
        // Throws NullPointerException if the row at that position has no holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }
}
