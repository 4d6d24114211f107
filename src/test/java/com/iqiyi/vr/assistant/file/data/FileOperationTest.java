/*
 * Checks that FileOperation, built on FileDataCenter's instance, tells the media scanner about
 * changes to external storage. Copy followed by paste, and delete, send a MEDIA_MOUNTED broadcast
 * for the storage root; rename sends a SCAN_FILE broadcast for the new path. Because paste and
 * delete run off the main thread, every check waits in awaitBroadcast for the shadow application's
 * count of broadcast intents to reach the expected number. A test files three-byte files under the
 * storage root through write.
 */
package com.iqiyi.vr.assistant.file.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.iqiyi.vr.assistant.file.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** FileOperation's changes reach the media scanner through FileDataCenter. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Built freshly for each test instance, on the data center's instance for this application.
     */
    private final FileOperation operation = new FileOperation(FileDataCenter.getInstance(app));

    @Test
    public void pasteRescansStorage() throws Exception {
        File photo = write("DCIM/a.jpg");
        // copy records the selection; paster then writes it into the Backup folder.
        operation.copy(Collections.singletonList(FileUtils.GetFileInfo(photo.getPath())));

        assertTrue(operation.paster(new File(root, "Backup").getPath()));
        assertStorageScan(awaitBroadcast(1));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(root, "Backup/a.jpg").toPath()));
    }

    @Test
    public void deleteRescansStorageAndRenameScansTheFile() throws Exception {
        write("Movies/clips/b.mp4");
        File movies = new File(root, "Movies");
        // Deletes the Movies directory, which contains a nested file.
        operation.delete(Collections.singletonList(FileUtils.GetFileInfo(movies.getPath())));
        assertStorageScan(awaitBroadcast(1));
        assertFalse(movies.exists());

        // Renaming c.jpg to d.jpg is this test's second broadcast, following the delete's.
        operation.rename(FileUtils.GetFileInfo(write("c.jpg").getPath()), "d.jpg");
        Intent scan = awaitBroadcast(2);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(root, "d.jpg")), scan.getData());
    }

    /**
     * A delete waiting behind another task deletes its own targets, though other files are copied
     * meanwhile, and names the media scanner; a rename that succeeds says so.
     */
    @Test
    public void waitingDeleteKeepsItsTargetsAndRenameSucceeds() throws Exception {
        // The AsyncTask blocks on the latch for up to 10 s, holding back work queued after it on
        // AsyncTask's default serial executor until countDown.
        File kept = write("kept.jpg"), gone = write("gone.jpg");
        final CountDownLatch running = new CountDownLatch(1);
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                try {
                    running.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return null;
            }
        }.execute();
        operation.delete(Collections.singletonList(FileUtils.GetFileInfo(gone.getPath())));
        // A copy made while the delete is still waiting must not change which files the delete
        // removes.
        operation.copy(Collections.singletonList(FileUtils.GetFileInfo(kept.getPath())));
        running.countDown();
        Intent scan = awaitBroadcast(1);
        // The broadcast is addressed to the media provider's package.
        assertEquals("com.android.providers.media", scan.getComponent().getPackageName());
        assertFalse(gone.exists());
        assertTrue(kept.exists());

        assertTrue(operation.rename(FileUtils.GetFileInfo(kept.getPath()), "renamed.jpg"));
    }

    private File write(String name) throws Exception {
        File file = new File(root, name);
        // Creates any missing parent folders so nested paths can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private void assertStorageScan(Intent intent) {
        assertEquals(Intent.ACTION_MEDIA_MOUNTED, intent.getAction());
        assertEquals(Uri.fromFile(root), intent.getData());
    }

    /** Paste and delete run on a background thread: waits for this test's count-th broadcast. */
    private Intent awaitBroadcast(int count) throws InterruptedException {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Polls up to 200 times, 25 ms apart, then requires exactly count broadcasts and returns
        // the last one.
        for (int i = 0; i < 200 && sent.size() < count; i++) {
            Thread.sleep(25);
        }
        assertEquals("broadcasts to the media scanner", count, sent.size());
        return sent.get(count - 1);
    }
}
