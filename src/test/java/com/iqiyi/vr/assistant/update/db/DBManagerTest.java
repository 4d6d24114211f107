/*
 * Round-trips DownloadInfo records through the DBManager singleton, keyed by package name. It
 * checks that every stored field reads back, that inserting the same record again keeps the
 * partial file, that a newer target version replaces the record and deletes the old file, and that
 * delete leaves nothing to read.
 */
package com.iqiyi.vr.assistant.update.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    /**
     * Gives each test run its own directory for the download files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the target version, URL and path vary between records; every other field is fixed so
     * the read-back can be compared.
     */
    private static DownloadInfo info(int targetVersion, String url, String path) {
        DownloadInfo info = new DownloadInfo();
        info.setPkgName("com.example.app");
        info.setCurrentVersion(3);
        info.setTargetVersion(targetVersion);
        info.setDownloadUrl(url);
        info.setMd5("0123456789abcdef0123456789abcdef");
        info.setDownloadSize(0);
        info.setTotalSize(2048);
        info.setTimeStamp(1500000000000L);
        info.setDownloadPath(path);
        return info;
    }

    @Test
    public void recordsAreStoredReplacedAndDeleted() throws Exception {
        DBManager db = DBManager.getInstance();
        db.initDBManager(RuntimeEnvironment.getApplication());
        // The file is really created, so its deletion can be observed later.
        File oldFile = folder.newFile("app4.apk");
        db.insertDownloadInfo(info(4, "http://update.example/app4.apk", oldFile.getPath()));

        DownloadInfo read = db.getDownloadInforFromDB("com.example.app");
        assertEquals(3, read.getCurrentVersion());
        assertEquals(4, read.getTargetVersion());
        assertEquals("http://update.example/app4.apk", read.getDownloadUrl());
        assertEquals("0123456789abcdef0123456789abcdef", read.getMd5());
        assertEquals(2048, read.getTotalSize());
        assertEquals(1500000000000L, read.getTimeStamp());
        assertEquals(oldFile.getPath(), read.getDownloadPath());

        // The same record again changes nothing and keeps the partial file.
        db.insertDownloadInfo(info(4, "http://update.example/app4.apk", oldFile.getPath()));
        assertTrue(oldFile.exists());

        // A newer target replaces the record and drops the old partial download.
        String newPath = new File(folder.getRoot(), "app5.apk").getPath();
        db.insertDownloadInfo(info(5, "http://update.example/app5.apk", newPath));
        // Replacing target 4 with target 5 deletes the file recorded for 4.
        assertFalse(oldFile.exists());
        read = db.getDownloadInforFromDB("com.example.app");
        assertEquals(5, read.getTargetVersion());
        assertEquals("http://update.example/app5.apk", read.getDownloadUrl());
        assertEquals(newPath, read.getDownloadPath());

        db.deleteDownloadInfo("com.example.app");
        assertNull(db.getDownloadInforFromDB("com.example.app"));
    }
}
