package com.iqiyi.vr.assistant.file.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.vr.assistant.file.model.FileCategory;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class FileUtilsTest {

    /** The file lists' categories follow the file type, whatever the extension's case. */
    @Test
    public void categoryByFileType() {
        assertEquals(FileCategory.Picture, FileUtils.getCategoryFromPath("/sdcard/DCIM/a.JPG"));
        assertEquals(FileCategory.Video, FileUtils.getCategoryFromPath("/sdcard/Movies/b.mp4"));
        assertEquals(FileCategory.APK, FileUtils.getCategoryFromPath("/sdcard/Download/c.Apk"));
        assertEquals(FileCategory.Audio, FileUtils.getCategoryFromPath("/sdcard/Music/d.mp3"));
        assertEquals(FileCategory.Other, FileUtils.getCategoryFromPath("/sdcard/e.txt"));
        assertEquals(FileCategory.Other, FileUtils.getCategoryFromPath("/sdcard/readme"));
    }

    /** A copy beside a file of its name keeps that name, numbered, also with no extension. */
    @Test
    public void copyBesideItsNameIsNumbered() throws Exception {
        File dir = Files.createTempDirectory("copy").toFile();
        File file = new File(dir, "readme");
        Files.write(file.toPath(), new byte[]{1});
        String copy = FileUtils.copyFile(file.getPath(), dir.getPath());
        assertEquals(new File(dir, "readme 1").getPath(), copy);
        assertTrue(new File(copy).isFile());
    }
}
