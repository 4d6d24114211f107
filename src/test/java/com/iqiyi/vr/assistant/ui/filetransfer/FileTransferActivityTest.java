/*
 * Drives the file-transfer screen under Robolectric, from picking files to sending them and
 * cancelling. Each test writes files under external storage, and the nested MediaDatabase provider
 * serves them to the screen. It binds the screen to a real TransferService instance and taps the
 * screen's views. open() sets the shared service, activity and controller fields. The pairing
 * prefs and the provider must be set up before open() for the paired layout to show. Work the
 * screen starts on other threads is awaited by polling a condition while idling the main looper.
 * hold() occupies the file pool so that transfers can be seen while they wait in the queue.
 */
package com.iqiyi.vr.assistant.ui.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.connect.FileThreadPool;
import com.iqiyi.vr.assistant.connect.task.BaseTask;
import com.iqiyi.vr.assistant.custom.dialog.TransferCancelDialog;
import com.iqiyi.vr.assistant.service.TransferService;
import com.iqiyi.vr.assistant.util.CommonUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/** Through the screen: pick from the media database and storage, review, send to the headset, cancel. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferActivityTest {

    /**
     * write() puts files under root, and MediaDatabase scans the same external storage directory,
     * so every written file shows up in the provider's queries.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * These three are set again by each open() call; recreatedScreenListsAndSelects also replaces
     * activity after a recreate.
     */
    private TransferService service;
    private FileTransferActivity activity;
    private ActivityController<FileTransferActivity> controller;

    @BeforeClass
    public static void startHeadset() throws Exception {
        // Runs once for the whole class, before any test opens the screen.
        StandIns.start(StandIns.HEADSET);
    }

    @Test
    public void unpairedOffersPairing() {
        // No pairing prefs are saved in this test, so the unpaired layout is expected.
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_pair).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_pair).getVisibility());

        activity.findViewById(R.id.btn_pair).performClick();
        // The pair button is expected to end the screen with result code 89 for its caller.
        assertEquals(89, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pairedPicksReviewsSendsAndCancels() throws Exception {
        // Each file's size is 30000 bytes plus 1000 per character of its path, so "DCIM/a.jpg" is
        // 40000 bytes.
        List<File> files = Arrays.asList(write("DCIM/a.jpg"), write("DCIM/b.png"), write("Movies/c.mp4"),
                write("Download/d.apk"));
        // Registering under MediaStore.AUTHORITY routes the screen's MediaStore queries to
        // MediaDatabase.
        Robolectric.setupContentProvider(MediaDatabase.class, MediaStore.AUTHORITY);
        PrefUtils.saveDeviceName(app, "headset");
        PrefUtils.saveDeviceIp(app, "127.0.0.1");
        PrefUtils.saveDevicePair(app, true);
        open();
        View pre = activity.findViewById(R.id.view_transfer_pre);
        assertEquals(View.VISIBLE, pre.findViewById(R.id.rl_pair).getVisibility());
        // Pager positions 0 to 3 are the picture, video, apk and folder tabs.
        RecyclerView pictures = page(0), videos = page(1), apks = page(2), folder = page(3);
        // By MediaDatabase's extension rule the picture tab should list a.jpg and b.png and the
        // video tab c.mp4. The apk tab's LIKE selection leaves only d.apk. The folder tab starts
        // at root with its three directories.
        await(() -> names(pictures).size() == 2 && names(videos).size() == 1
                && names(apks).equals(Arrays.asList("d.apk")) && names(folder).size() == 3
                && names(folder).containsAll(Arrays.asList("DCIM", "Movies", "Download")));
        // Opening DCIM in the folder tab swaps that list for the directory's two files.
        folder.findViewHolderForAdapterPosition(names(folder).indexOf("DCIM")).itemView.performClick();
        await(() -> names(folder).containsAll(Arrays.asList("a.jpg", "b.png")));

        // one by one, then all at once on a tab
        check(pictures, 0);
        // The counter shows how many files are selected across all tabs, not just on the current
        // one.
        assertEquals("1", count());
        pre.findViewById(R.id.tv_video).performClick();
        check(videos, 0);
        assertEquals("2", count());
        pre.findViewById(R.id.tv_apk).performClick();
        // On the apk tab "all" adds only d.apk, giving 3. On the picture tab it adds b.png alone,
        // because a.jpg is already selected, giving 4.
        pre.findViewById(R.id.tv_all).performClick();
        assertEquals("3", count());
        pre.findViewById(R.id.tv_picture).performClick();
        pre.findViewById(R.id.tv_all).performClick();
        assertEquals("4", count());

        // the review list shows the selection; dropping one there drops it from the count
        pre.findViewById(R.id.iv_transfer_list).performClick();
        View review = activity.findViewById(R.id.view_transfer_select);
        RecyclerView reviewed = review.findViewById(R.id.rv_transfer_list);
        await(() -> names(reviewed).size() == 4
                && names(reviewed).containsAll(Arrays.asList("a.jpg", "b.png", "c.mp4", "d.apk")));
        // Unchecking d.apk in the review list is expected to lower the shared count from 4 to 3.
        check(reviewed, names(reviewed).indexOf("d.apk"));
        assertEquals("3", count());

        // sent whole to the headset (listed first, while another transfer holds the line); the
        // screen returns to the picker when all reach 100
        CountDownLatch sending = hold();
        // Starting from the review list opens a confirmation dialog, and confirm() accepts it.
        review.findViewById(R.id.tv_start).performClick();
        confirm();
        View list = activity.findViewById(R.id.view_transfer_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // All three rows are listed while the held task still occupies the pool.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.rv_transfer_list)).getAdapter().getItemCount());
        // Releasing the held task lets the three queued transfers run in turn.
        sending.countDown();
        await(() -> service.getTransferList().isEmpty() && pre.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // Only the first three files were sent, since d.apk was dropped in review. Deleting each
        // received copy lets the cancel check below test that the file is absent.
        for (File file : files.subList(0, 3)) {
            File received = new File("target/headset-files", file.getName());
            assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()), Files.readAllBytes(received.toPath()));
            received.delete();
        }

        // cancel all while the files still wait their turn (one transfer at a time) behind one
        // that runs on
        CountDownLatch running = hold();
        // "all" acts on the tab currently shown, so the count is read back rather than assumed.
        pre.findViewById(R.id.tv_all).performClick();
        String selected = count();
        pre.findViewById(R.id.tv_transfer).performClick();
        confirm();
        assertEquals(View.VISIBLE, list.getVisibility());
        list.findViewById(R.id.tv_cancel).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TransferCancelDialog);
        // Every selected file is still queued behind the held task when the cancel dialog is up.
        assertEquals(selected, String.valueOf(service.getTransferList().size()));
        confirm();
        // Cancelling is expected to empty the list and return to the picker within one idle,
        // without polling.
        idle();
        assertTrue(service.getTransferList().isEmpty());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, pre.getVisibility());
        // After the held task is released, 300 ms of real time gives the pool a chance to run
        // anything still queued; no cancelled file may arrive.
        running.countDown();
        Thread.sleep(300);
        for (File file : files.subList(0, 3)) {
            assertFalse(new File("target/headset-files", file.getName()).exists());
        }
    }

    /**
     * The service's binder is registered for its component, so the screen's bindService connects
     * to this very instance and the test can read its transfer list. setup() then runs the
     * activity through create, start and resume.
     */
    private void open() {
        service = Robolectric.setupService(TransferService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class),
                service.onBind(null));
        controller = Robolectric.buildActivity(FileTransferActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Does the same provider and pairing setup as the start of pairedPicksReviewsSendsAndCancels,
     * with the address as a parameter.
     */
    private void pair(String ip) {
        Robolectric.setupContentProvider(MediaDatabase.class, MediaStore.AUTHORITY);
        PrefUtils.saveDeviceName(app, "headset");
        PrefUtils.saveDeviceIp(app, ip);
        PrefUtils.saveDevicePair(app, true);
    }

    /** A screen the system recreates (e.g. on rotation) lists its tabs' files again and selects them. */
    @Test
    public void recreatedScreenListsAndSelects() throws Exception {
        write("DCIM/a.jpg");
        write("DCIM/b.png");
        pair("127.0.0.1");
        open();
        // recreate() destroys the activity and builds a new one. page() then finds the new
        // instance's fragments through its fragment manager.
        activity = controller.recreate().get();
        RecyclerView pictures = page(0);
        await(() -> names(pictures).size() == 2);
        activity.findViewById(R.id.view_transfer_pre).findViewById(R.id.tv_all).performClick();
        assertEquals("2", count());
    }

    /** A file picked again in the review list is the only one selected, not its namesake in another folder. */
    @Test
    public void reviewSelectsOnlyThatFile() throws Exception {
        write("DCIM/a.jpg");
        // Two files with the same name in different folders are told apart only by their paths.
        write("Pictures/a.jpg");
        pair("127.0.0.1");
        open();
        RecyclerView pictures = page(0);
        await(() -> names(pictures).size() == 2);
        check(pictures, 0);
        activity.findViewById(R.id.view_transfer_pre).findViewById(R.id.iv_transfer_list).performClick();
        RecyclerView reviewed = activity.findViewById(R.id.view_transfer_select).findViewById(R.id.rv_transfer_list);
        await(() -> names(reviewed).size() == 1);
        // The first click unchecks the reviewed file and the second selects it again. The count
        // must return to 1 without its namesake at position 1 becoming checked.
        check(reviewed, 0);
        check(reviewed, 0);
        assertEquals("1", count());
        assertFalse(((CheckBox) pictures.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.cb_select)).isChecked());
    }

    /**
     * The folder tab's line settles under its tab, and a breadcrumb folder whose name is part of
     * an earlier folder's opens itself.
     */
    @Test
    public void folderTabAndBreadcrumb() throws Exception {
        write("Music/Mus/x/y.txt");
        pair("127.0.0.1");
        open();
        View pre = activity.findViewById(R.id.view_transfer_pre);
        ((ViewPager) pre.findViewById(R.id.vp_type)).setCurrentItem(3, false);
        ViewGroup.MarginLayoutParams line = (ViewGroup.MarginLayoutParams) pre.findViewById(R.id.tab_line).getLayoutParams();
        // The tab line is expected to sit one line width per tab to the left, so 3 widths for the
        // folder tab.
        assertEquals(3 * line.width, line.leftMargin);

        RecyclerView folder = page(3);
        // Descends Music, then Mus, then x, waiting for each name to appear before tapping it.
        for (String name : new String[]{"Music", "Mus", "x"}) {
            await(() -> names(folder).contains(name));
            folder.findViewHolderForAdapterPosition(names(folder).indexOf(name)).itemView.performClick();
        }
        await(() -> names(folder).equals(Arrays.asList("y.txt")));
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.ll_files);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only the crumb whose text is exactly "Mus > " is tapped. "Music > " also starts with
            // "Mus", but that crumb must not be the one opened.
            if (((TextView) bar.getChildAt(i)).getText().toString().equals("Mus > ")) {
                bar.getChildAt(i).performClick();
            }
        }
        // Mus's contents, the folder x, are expected after tapping its crumb.
        await(() -> names(folder).equals(Arrays.asList("x")));
    }

    /**
     * A transfer that can't reach the headset ends, and so do those waiting when the pairing is
     * lost while away; waiting rows show their progress.
     */
    @Test
    public void transfersEndOnFailureAndLostPairing() throws Exception {
        File a = write("DCIM/a.jpg");
        write("DCIM/b.png");
        pair("127.0.0.2");
        open();
        View pre = activity.findViewById(R.id.view_transfer_pre);
        RecyclerView pictures = page(0);
        await(() -> names(pictures).size() == 2);
        check(pictures, 0);
        pre.findViewById(R.id.tv_transfer).performClick();
        confirm();
        // The failed transfer is expected to leave the list empty and show the picker again.
        await(() -> service.getTransferList().isEmpty() && pre.getVisibility() == View.VISIBLE);

        PrefUtils.saveDeviceIp(app, "127.0.0.1");
        CountDownLatch running = hold();
        pre.findViewById(R.id.tv_all).performClick();
        pre.findViewById(R.id.tv_transfer).performClick();
        confirm();
        View list = activity.findViewById(R.id.view_transfer_list);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_transfer_list);
        idle();
        // a.jpg is 40000 bytes by write()'s rule, so its waiting row should read FormatFileSize(0)
        // + " / " + FormatFileSize(40000).
        int row = names(rows).indexOf("a.jpg");
        assertEquals(CommonUtils.FormatFileSize(0) + " / " + CommonUtils.FormatFileSize(a.length()),
                ((TextView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_progress)).getText().toString());

        PrefUtils.saveDevicePair(app, false);
        // Losing the pairing is noticed on resume. The asserts below run with no idle, so the list
        // must already be empty by then.
        controller.pause().resume();
        running.countDown();
        assertTrue(service.getTransferList().isEmpty());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, pre.getVisibility());
    }

    /** Runs a transfer on the file pool (one at a time) that holds it until counted down. */
    private static CountDownLatch hold() {
        // A count of one means a single countDown() releases the task.
        final CountDownLatch running = new CountDownLatch(1);
        new BaseTask(FileThreadPool.getInstance()) {
            protected void doRun() {
                try {
                    // The 10-second bound ends the hold on its own if a test never counts down.
                    running.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }

            protected String data() {
                return null;
            }

            // Cancelling does nothing here, so "cancel all" leaves this task running and the
            // tested transfers stay queued behind it.
            public void cancel() {
            }
        }.execute();
        return running;
    }

    private File write(String name) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        // The seed comes from the path's hash, so each path always gets the same bytes and
        // different paths get different ones. A received copy can then be compared with its source
        // byte for byte.
        byte[] data = new byte[30000 + name.length() * 1000];
        new Random(name.hashCode()).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    private RecyclerView page(int index) {
        // Looks up pager fragments by the "android:switcher:<pager id>:<position>" tag. The folder
        // page wraps its list in rv_folder, while the other pages are lists themselves.
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_type + ":" + index).getView();
        return page instanceof RecyclerView ? (RecyclerView) page : (RecyclerView) page.findViewById(R.id.rv_folder);
    }

    /** The names of the rows laid out (tiles have none: their file names then). */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows that aren't laid out, or that have no tv_name, add their index as text. The
            // result's size then still equals the adapter's item count.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.tv_name);
            names.add(name == null ? String.valueOf(i) : name.getText().toString());
        }
        return names;
    }

    private void check(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select).performClick();
        // Idling after the click lets the screen update the counter before a test reads it.
        idle();
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.view_transfer_pre).findViewById(R.id.tv_num)).getText().toString();
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    private static void idle() {
        // Advances the main looper by 100 ms of scheduled time and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Queries and transfers run on threads of their own: lets them run until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The first round always idles before the condition is checked. After at most 200 rounds
        // of 25 ms real sleep, the closing assert reports the failure.
        for (int i = 0; i < 200 && (i == 0 || !done.getAsBoolean()); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The host's media database over the files under external storage: images, video and the
     * files table (whose LIKE '%.ext' selection it honours), newest first.
     */
    public static class MediaDatabase extends ContentProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String table = uri.getPathSegments().get(1);
            List<File> files = new ArrayList<>();
            collect(Environment.getExternalStorageDirectory(), files);
            // Sorting by lastModified, largest first, gives the newest-first order the screen
            // receives.
            files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i).getPath();
                // The extension is whatever follows the last dot in the path.
                String ext = path.substring(path.lastIndexOf('.') + 1);
                String type = ext.equals("mp4") ? "video" : ext.matches("jpg|png") ? "images" : "file";
                // The "file" table keeps rows of every type, and other tables keep only their own
                // type. A selection "... LIKE '%.apk'" reduces to ".apk", so only paths ending in
                // it pass.
                if (!table.equals("file") && !table.equals(type)
                        || selection != null && !path.endsWith(selection.replaceAll(".*'%(.*)'", "$1"))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    String column = projection[c];
                    // _id is the row's index in the sorted list, _data the path and _size the
                    // length in bytes. Any other requested column gets the modification time in
                    // seconds.
                    row[c] = column.equals("_id") ? i : column.equals("_data") ? path
                            : column.equals("_size") ? files.get(i).length() : files.get(i).lastModified() / 1000;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private static void collect(File dir, List<File> files) {
            // Recurses into every subdirectory, so files at any depth are listed.
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    collect(f, files);
                } else {
                    files.add(f);
                }
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider ready, so queries can reach it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
