/*
 * Opens the detail screen from the store's rank row and checks the details it shows, its
 * screenshot preview, an update that shows progress and then the ready mark, the reload after
 * going back, and that the closed page leaves the service's callback list. The activity is started
 * as Robolectric records it: the intent is taken from the home shadow and a DetailPageActivity is
 * built from it. The result is then handed back to home by hand, and home reloads the rank list.
 */
package com.iqiyi.vr.assistant.app;

import static com.iqiyi.vr.assistant.app.Stores.confirm;
import static com.iqiyi.vr.assistant.app.Stores.row;
import static com.iqiyi.vr.assistant.app.Stores.shown;
import static com.iqiyi.vr.assistant.app.Stores.text;
import static com.iqiyi.vr.assistant.app.Stores.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.custom.preview.CapturePreviewDialog;
import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.ui.detail.DetailPageActivity;
import com.iqiyi.vr.assistant.ui.home.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandIns;

/** A store row opens the detail screen; screenshots preview; update installs with the ring. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once before the test, starting the two StandIns endpoints it uses.
        StandIns.start(StandIns.WEB, StandIns.HEADSET);
    }

    @Test
    public void rowOpensDetailsWhoseScreenshotPreviewsAndWhoseUpdateInstalls() throws Exception {
        Application app = Stores.signIn("3101", "headset-detail", "127.0.0.1");
        // Recorded before the store loads, so the Sky Racer row and the detail page both offer
        // Update.
        Stores.installed(app, 2002, 5);
        // The service is kept so that its callbackList can be inspected after the page is
        // destroyed.
        AppManagerService service = Stores.bindServices(app);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.home_ll_appstore).performClick();
        RecyclerView rank = Stores.list(home, R.id.vp_appstore, 3, R.id.recommend_list);
        waitUntil(() -> row(rank, "Sky Racer") != null);

        row(rank, "Sky Racer").findViewById(R.id.ll_content).performClick();
        // Robolectric records startActivityForResult without launching anything, so the intent is
        // read here and used to build the detail page.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<DetailPageActivity> page = Robolectric.buildActivity(DetailPageActivity.class, intent).setup();
        DetailPageActivity detail = page.get();
        // Details load asynchronously; the test polls until the name text is filled in.
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_app_name).equals("Sky Racer"));
        // Size, download count, developer, version, intro, supported input and button label,
        // joined with "|" and checked as one string.
        assertEquals("70M|91034 downloads|Fast Fox|2.1.3|Race jets through canyons.|Gamepad Remote |Update",
                String.join("|", t(detail, R.id.tv_app_size), t(detail, R.id.tv_download_count),
                        t(detail, R.id.tv_developer_info), t(detail, R.id.tv_version_info),
                        t(detail, R.id.tv_intro_info), t(detail, R.id.tv_support_info), t(detail, R.id.btn_app_state)));
        RecyclerView shots = detail.findViewById(R.id.rv_capture);
        assertEquals(4, shots.getAdapter().getItemCount());

        // Tapping the second screenshot (position 1) opens the preview at the one-based index
        // "2/4".
        shots.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CapturePreviewDialog);
        assertEquals("2/4", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_index));
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.btn_app_state).performClick();
        // Confirms without ticking "don't ask again".
        confirm(false);
        // While installing, the progress bar is shown and the state button is hidden.
        waitUntil(() -> shown(detail.getWindow().getDecorView(), R.id.progressBar));
        assertFalse(shown(detail.getWindow().getDecorView(), R.id.btn_app_state));
        waitUntil(() -> shown(detail.getWindow().getDecorView(), R.id.ll_ready));
        // Waits for the install report's request to finish before going back, so the reload sees
        // the new version.
        Stores.settle();

        // Back reloads the store, which now has the new version on this headset.
        detail.findViewById(R.id.btn_back).performClick();
        // Robolectric does not deliver activity results on its own; this passes the detail page's
        // result code to home, which reloads the rank list.
        shadowOf(home).receiveResult(intent, shadowOf(detail).getResultCode(), null);
        waitUntil(() -> shown(row(rank, "Sky Racer"), R.id.ll_ready));
        // Closed, the page no longer takes the service's progress reports.
        page.destroy();
        // The service's callbackList field is read by reflection.
        assertFalse(ReflectionHelpers.<List<?>>getField(service, "callbackList").contains(detail));
    }

    /**
     * Reads a text view from the detail page's window.
     */
    private static String t(DetailPageActivity detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }
}
