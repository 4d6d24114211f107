package com.iqiyi.vr.assistant.file.utils;

import static org.junit.Assert.assertEquals;

import com.iqiyi.vr.assistant.file.model.FileCategory;

import org.junit.Test;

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
}
