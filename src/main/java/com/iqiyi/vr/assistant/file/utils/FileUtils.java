/*
 * Static helpers for path strings, file metadata and copying on Android storage, with no mutable
 * state beyond constants. The GetFileInfo overloads take a snapshot of one path into a FileInfo,
 * naming it by the text after the last '/'; the directory form also counts the visible children.
 * copyFile builds the target with makePath and getNameFromFilename and picks a free name before it
 * streams the bytes. getCategoryFromPath asks MediaFile for a media type first and falls back to
 * checking the extension by hand.
 */
package com.iqiyi.vr.assistant.file.utils;

import android.os.Environment;
import android.util.Log;

import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.model.MediaFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtils {

    /**
     * Upper bound for the parent walk in containsPath.
     */
    private final static String ROOT_PATH = "/";

    /**
     * Compared by exact, case-sensitive string equality in isNormalFile, so only this literal path
     * is excluded, not its children or other spellings of it.
     */
    private static final String ANDROID_SECURE = "/mnt/sdcard/.android_secure";

    private final static String TAG = FileUtils.class.getSimpleName();

    /**
     * Only MEDIA_MOUNTED counts as ready, so a read-only mount returns false.
     */
    public static boolean isSDCardReady() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Walks up from destPath through getParent and reports whether curPath is destPath itself or
     * one of its ancestors, ignoring case. For curPath "/sdcard" and destPath "/sdcard/a/b" it
     * tests "/sdcard/a/b", then "/sdcard/a", then "/sdcard" and returns true. The walk also ends
     * when getParent returns null, which happens for relative paths.
     */
    public static boolean containsPath(String curPath, String destPath) {
        for (String path = destPath; null != path; path = new File(path).getParent()) {
            if (path.equalsIgnoreCase(curPath)) {
                return true;
            }
            // The match test runs first, so a curPath of "/" still matches before the loop stops.
            if (path.equals(ROOT_PATH)) {
                break;
            }
        }
        return false;
    }

    /**
     * Adds a separator only when dest lacks one: "/a/" and "/a" both give "/a/b" for "b".
     */
    public static String makePath(String dest, String fileName) {
        return dest.endsWith(File.separator) ? dest + fileName : dest + File.separator + fileName;
    }

    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isNormalFile(String file) {
        if (file.equals(ANDROID_SECURE)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for a path that does not exist, and otherwise fills the fields from the File. A
     * path without '/' gets an empty file name, because getNameFromFilepath returns "" in that
     * case.
     */
    public static FileInfo GetFileInfo(String filePath) {
        FileInfo lFileInfo = null;
        File lFile = new File(filePath);
        if (!lFile.exists())
            return lFileInfo;
        lFileInfo = new FileInfo();
        lFileInfo.setCanRead(lFile.canRead());
        lFileInfo.setCanWrite(lFile.canWrite());
        lFileInfo.setHidden(lFile.isHidden());
        lFileInfo.setFileName(getNameFromFilepath(filePath));
        lFileInfo.setModifyDate(lFile.lastModified());
        lFileInfo.setDir(lFile.isDirectory());
        lFileInfo.setFilePath(filePath);
        lFileInfo.setFileSize(lFile.length());
        return lFileInfo;
    }

    /**
     * Unlike the single-argument form, this skips the existence check and sets a size only for
     * non-directories. For a directory it counts the children that pass the filter, counting
     * hidden ones only when showHidden is set and leaving out the ANDROID_SECURE path.
     */
    public static FileInfo GetFileInfo(File f, FilenameFilter filter, boolean
            showHidden) {
        FileInfo lFileInfo = new FileInfo();
        String filePath = f.getPath();
        File lFile = new File(filePath);
        lFileInfo.setCanRead(lFile.canRead());
        lFileInfo.setCanWrite(lFile.canWrite());
        lFileInfo.setHidden(lFile.isHidden());
        lFileInfo.setFileName(getNameFromFilepath(filePath));
        lFileInfo.setModifyDate(lFile.lastModified());
        lFileInfo.setDir(lFile.isDirectory());
        lFileInfo.setFilePath(filePath);
        if (lFileInfo.isDir()) {
            int lCount = 0;
            File[] files = lFile.listFiles(filter);
            // listFiles returns null for a directory it cannot list, and the whole result then
            // becomes null, so callers must check for it.
            if (files == null) {
                lFileInfo = null;
            } else {
                for (File child : files) {
                    if ((!child.isHidden() || showHidden)
                            && isNormalFile(child.getAbsolutePath())) {
                        lCount++;
                    }
                }
                lFileInfo.setCount(lCount);
            }
        } else {
            lFileInfo.setFileSize(lFile.length());
        }
        return lFileInfo;
    }


    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", while "a." and "a" give "". The
     * dot is searched in the whole string, so the input should be a bare name.
     */
    public static String getExtFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');

        if (-1 != dotPosition) {
            return filename.substring(dotPosition + 1, filename.length());

        }
        return "";
    }

    /**
     * Text before the last dot: "a.tar.gz" gives "a.tar". No dot gives the whole name.
     */
    public static String getNameFromFilename(String filename) {
        // A leading-dot name such as ".nomedia" has its dot at index 0 and gives "".
        int dotPosition = filename.lastIndexOf('.');
        if (-1 != dotPosition) {
            return filename.substring(0, dotPosition);
        }
        return filename;
    }

    /**
     * Splits on '/' only: "/a/b.txt" gives "/a", "/b" gives "", and a name with no slash gives "".
     */
    public static String getPathFromFilepath(String filepath) {
        int pos = filepath.lastIndexOf('/');
        if (-1 != pos) {
            return filepath.substring(0, pos);
        }
        return "";
    }

    /**
     * A string with no '/' gives "" rather than the whole input, and a trailing slash also gives
     * "".
     */
    public static String getNameFromFilepath(String filepath) {
        int pos = filepath.lastIndexOf('/');
        if (-1 != pos) {
            return filepath.substring(pos + 1);
        }
        return "";
    }

    /**
     * Copies one regular file into the directory newPath, creating that directory if needed. It
     * returns the full path written, or null when the source is missing or is a directory, when
     * the directory or file cannot be made, or when any I/O error occurs.
     */
    public static String copyFile(String oldPath, String newPath) {
        int byteRead = 0;
        File oldFile = new File(oldPath);
        FileInputStream in = null;
        FileOutputStream out = null;
        String destinationPath = null;
        if (!oldFile.exists() || oldFile.isDirectory()) {
            Log.v(TAG, "copyFile: file not exist or is directory, " + oldPath);
            return null;
        }
        try {
            in = new FileInputStream(oldFile);
            File destPlace = new File(newPath);
            if (!destPlace.exists()) {
                if (!destPlace.mkdirs()) {
                    return null;
                }
            }
            destinationPath = makePath(newPath, oldFile.getName());
            File newFile = new File(destinationPath);
            int index = 1;
            // Picks the first free name: "a.txt" becomes "a 1.txt", then "a 2.txt", and so on;
            // "a" becomes "a 1".
            String name = getNameFromFilename(oldFile.getName());
            while (newFile.exists()) {
                destinationPath = makePath(newPath, name + " " + index++
                        + oldFile.getName().substring(name.length()));
                newFile = new File(destinationPath);
            }
            // createNewFile returns false if the chosen name appeared after the exists check, and
            // the copy then stops with null.
            if (!newFile.createNewFile()) {
                return null;
            }
            out = new FileOutputStream(newFile);
            // Reads in 100 KiB chunks and writes only byteRead bytes each time, so the last short
            // chunk is not padded.
            byte[] buffer = new byte[1024 * 100];
            while ((byteRead = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, byteRead);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "copyFile: file not found, " + oldPath);
            e.printStackTrace();
            destinationPath = null;

        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + e.toString());
            destinationPath = null;

        } finally {
            // Runs on every exit from try, including the early null returns after the input is
            // opened.
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return destinationPath;
    }

    /**
     * Uses MediaFile's audio, video and image types first. A null type, or one that is none of the
     * three, falls through to the extension test, so "x.APK" gives APK and a path with no dot
     * gives Other.
     */
    public static FileCategory getCategoryFromPath(String path) {
        MediaFile.MediaFileType type = MediaFile.getFileType(path);
        if (type != null) {
            if (MediaFile.isAudioFileType(type.fileType)) {
                return FileCategory.Audio;
            } else if (MediaFile.isVideoFileType(type.fileType)) {
                return FileCategory.Video;
            } else if (MediaFile.isImageFileType(type.fileType)) {
                return FileCategory.Picture;
            }
        }
        // The dot is searched in the whole path, so "d.apk/file" yields "apk/file" and is Other.
        int dotPosition = path.lastIndexOf('.');
        if (dotPosition < 0) {
            return FileCategory.Other;
        }
        if (path.substring(dotPosition + 1).equalsIgnoreCase("apk")) {
            return FileCategory.APK;
        }
        return FileCategory.Other;
    }

}
