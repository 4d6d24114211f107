package com.iqiyi.vr.assistant.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iqiyi.vr.assistant.file.utils.FileUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TransferServiceTest {

    @BeforeClass
    public static void startHeadset() throws Exception {
        StandIns.start(StandIns.HEADSET);
    }

    /** A file handed to the service reaches the paired headset whole, its progress rising to 100. */
    @Test
    public void sendsFileToHeadset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.saveDeviceIp(app, "127.0.0.1");
        byte[] data = new byte[100000];
        new Random(9).nextBytes(data);
        File file = new File(app.getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        Files.write(file.toPath(), data);
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        TransferService service = Robolectric.setupService(TransferService.class);
        service.setProgressCallback((info, p) -> progress.add(p));

        service.addTransferTasks(Collections.singletonList(FileUtils.GetFileInfo(file.getPath())));
        File received = new File("target/headset-files", file.getName());
        for (int i = 0; i < 400 && (!progress.contains(100) || received.length() < data.length); i++) {
            Thread.sleep(25);
        }

        assertTrue(progress.toString(), progress.size() > 1 && progress.get(0) < 100);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(service.getTransferList().isEmpty());
        assertArrayEquals(data, Files.readAllBytes(received.toPath()));
    }
}
