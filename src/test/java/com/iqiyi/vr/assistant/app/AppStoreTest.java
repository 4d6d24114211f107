/*
 * Drives the home screen's store tab under Robolectric and checks its four pager lists: their
 * contents, a pull to refresh after installs are recorded, installing with a one-time
 * confirmation, rebuilding the tab's view, and the pairing offer for an unpaired user. Each test
 * signs in through Stores.signIn with its own uid, then storeTab binds the app's services, starts
 * HomeActivity, opens the store tab and waits for every list to fill. StandIns.WEB and
 * StandIns.HEADSET are started once for the whole class.
 */
package com.iqiyi.vr.assistant.app;

import static com.iqiyi.vr.assistant.app.Stores.confirm;
import static com.iqiyi.vr.assistant.app.Stores.count;
import static com.iqiyi.vr.assistant.app.Stores.installed;
import static com.iqiyi.vr.assistant.app.Stores.progress;
import static com.iqiyi.vr.assistant.app.Stores.row;
import static com.iqiyi.vr.assistant.app.Stores.settle;
import static com.iqiyi.vr.assistant.app.Stores.shown;
import static com.iqiyi.vr.assistant.app.Stores.text;
import static com.iqiyi.vr.assistant.app.Stores.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.custom.dialog.PairDialog;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.ui.home.HomeActivity;
import com.iqiyi.vr.assistant.ui.home.appstore.AppStoreFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

import standin.StandIns;

/** The store tab's lists, pull to refresh, pairing offer and installs onto the headset. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once before any test, so all four tests share the same two StandIns endpoints.
        StandIns.start(StandIns.WEB, StandIns.HEADSET);
    }

    /**
     * Services are registered before the activity is set up, so any bindService call it makes
     * during creation receives these instances.
     */
    private static HomeActivity storeTab(Application app) throws Exception {
        Stores.bindServices(app);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.home_ll_appstore).performClick();
        // All four pages load on their own, so this polls: waitUntil tries up to 300 times, idling
        // the main looper 20 ms each time, then asserts the condition.
        waitUntil(() -> count(list(home, 0)) > 0 && count(list(home, 1)) > 0 && count(list(home, 2)) > 0
                && count(list(home, 3)) > 0);
        return home;
    }

    /**
     * Page is 0 to 3 within vp_appstore; Stores.list finds the fragment tagged
     * "android:switcher:<pager>:<page>" in the activity's manager or in a fragment's child
     * manager.
     */
    private static RecyclerView list(HomeActivity home, int page) {
        return Stores.list(home, R.id.vp_appstore, page, R.id.recommend_list);
    }

    /** Decoded as a phone would (the legacy bitmaps ignore Fresco's reused bitmap). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsComeFromTheStoreAndRefreshMarksTheHeadsetsApps() throws Exception {
        // Arguments are uid, headset id and headset ip; a non-null ip stores a paired headset.
        Application app = Stores.signIn("3001", "headset-lists", "127.0.0.1");
        HomeActivity home = storeTab(app);
        // The album holds ten apps and its software five, each with the headset's cinema left out.
        assertEquals(9, count(list(home, 0)));
        assertEquals(4, count(list(home, 1)));
        assertEquals(5, count(list(home, 2)));
        // The rank list asks for ten of the platform's eleven apps, numbered in rank order.
        RecyclerView rank = list(home, 3);
        assertEquals(10, count(rank));
        View first = rank.getChildAt(0);
        // The first rank row's rank, name, size and button label are joined with spaces and
        // checked as a single string.
        assertEquals("1 Sky Racer 70M Download", text(first, R.id.tv_rank) + " " + text(first, R.id.tv_name) + " "
                + text(first, R.id.tv_size) + " " + text(first, R.id.btn_appState));
        // The logo loads asynchronously, so the test polls until its drawee hierarchy holds an
        // image.
        waitUntil(() -> ((CustomImageView) first.findViewById(R.id.iv_logo)).getHierarchy().hasImage());

        // Records two apps on the headset at given versions; after the refresh below, one row must
        // show the ready mark and another the Update button.
        installed(app, 2002, 5);
        installed(app, 2001, 12);
        home.findViewById(R.id.tv_rank_list).performClick();
        // The drag goes to the rank list's parent, starting at y 50 and ending at y 600.
        Stores.pull((View) rank.getParent());
        // Waiting for the button to be hidden shows that the refreshed list has been bound.
        waitUntil(() -> !shown(row(rank, "Deep Sea Dive"), R.id.btn_appState));
        assertTrue(shown(row(rank, "Deep Sea Dive"), R.id.ll_ready));
        assertEquals("Update", text(row(rank, "Sky Racer"), R.id.btn_appState));
        assertTrue(shown(row(rank, "Sky Racer"), R.id.btn_appState));
    }

    @Test
    public void pairedTapAsksOnceThenInstallsWithProgressAndReportsIt() throws Exception {
        // Paired sign-in under a uid and headset id that no other test uses.
        Application app = Stores.signIn("3002", "headset-install", "127.0.0.1");
        // Recorded before the tab loads, so the first rank list already reflects it.
        installed(app, 2002, 5);
        HomeActivity home = storeTab(app);
        RecyclerView rank = list(home, 3);
        waitUntil(() -> row(rank, "Sky Racer") != null);

        // The first tap raises a dialog; confirm(true) ticks "don't ask again" before confirming,
        // and the dialog is kept for the check below.
        row(rank, "Sky Racer").findViewById(R.id.btn_appState).performClick();
        Dialog asked = confirm(true);
        // A TreeSet keeps each distinct progress value read while the bar is visible.
        Set<Integer> seen = new TreeSet<>();
        waitUntil(() -> {
            View row = row(rank, "Sky Racer");
            if (shown(row, R.id.progressBar)) {
                seen.add(progress(row));
            }
            // Polling ends once the ready mark replaces the progress bar.
            return shown(row, R.id.ll_ready);
        });
        // At least three distinct values including 100 shows that progress advanced in steps and
        // finished; the set is printed if the check fails.
        assertTrue(seen.toString(), seen.size() >= 3 && seen.contains(100));
        // The headset side must have received a message naming the package with state 0.
        assertTrue(StandIns.output(StandIns.HEADSET).contains("\"package\":\"com.example.vr.skyracer\",\"state\":0"));

        // Not asked again: the tap installs at once.
        row(rank, "Space Walk").findViewById(R.id.btn_appState).performClick();
        // The latest dialog is still the one confirmed earlier, so this tap opened no new prompt.
        assertSame(asked, ShadowDialog.getLatestDialog());
        waitUntil(() -> shown(row(rank, "Space Walk"), R.id.ll_ready));
        // settle waits until OkHttp's dispatcher has no running calls, so the install reports have
        // finished before the tab reloads.
        settle();

        // The store was told, so the next list shows both installed.
        HomeActivity again = storeTab(app);
        RecyclerView next = list(again, 3);
        waitUntil(() -> row(next, "Space Walk") != null);
        assertTrue(shown(row(next, "Sky Racer"), R.id.ll_ready));
        assertTrue(shown(row(next, "Space Walk"), R.id.ll_ready));
        // Deep Sea Dive was never installed under this sign-in, so its row has no ready mark.
        assertFalse(shown(row(next, "Deep Sea Dive"), R.id.ll_ready));
    }

    /** The store tab's view is taken down and built again, as a pager or back stack does. */
    @Test
    public void rebuiltStoreTabShowsItsFourListsAgain() throws Exception {
        // Null headset id and ip leave the user unpaired.
        Application app = Stores.signIn("3004", null, null);
        HomeActivity home = storeTab(app);
        FragmentManager fm = home.getSupportFragmentManager();
        // The tag follows FragmentPagerAdapter's scheme: the store fragment is page 1 of
        // home_vp_list.
        AppStoreFragment store = (AppStoreFragment) fm.findFragmentByTag("android:switcher:" + R.id.home_vp_list + ":1");
        // commitNow makes the detach and the attach take effect at once, so the fragment's view is
        // torn down and rebuilt before the next line.
        fm.beginTransaction().detach(store).commitNow();
        fm.beginTransaction().attach(store).commitNow();
        ViewPager pages = store.getView().findViewById(R.id.vp_appstore);
        assertEquals(4, pages.getAdapter().getCount());
        // Walks up from page 0's list to check that it lies inside the rebuilt pager rather than a
        // view left over from before.
        ViewParent shownIn = list(home, 0).getParent();
        while (shownIn != null && shownIn != pages) {
            shownIn = shownIn.getParent();
        }
        assertSame(pages, shownIn);
        // The rebuilt album list must again reach nine rows.
        waitUntil(() -> count(list(home, 0)) == 9);
        // A reload reaches the lists shown.
        store.updateData();
        // Waits for the reload's requests to finish before checking the count again.
        settle();
        assertEquals(9, count(list(home, 0)));
    }

    @Test
    public void unpairedTapOffersPairingOnTheDeviceTab() throws Exception {
        // Signed in without a paired headset.
        Application app = Stores.signIn("3003", null, null);
        HomeActivity home = storeTab(app);
        ViewPager pages = home.findViewById(R.id.home_vp_list);
        // The store tab is page 1 of the home pager.
        assertEquals(1, pages.getCurrentItem());

        // Taps the install button of the first album row.
        list(home, 0).getChildAt(0).findViewById(R.id.btn_appState).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PairDialog);
        // Confirming without ticking the box moves the home pager to page 0.
        confirm(false);
        assertEquals(0, pages.getCurrentItem());
    }
}
