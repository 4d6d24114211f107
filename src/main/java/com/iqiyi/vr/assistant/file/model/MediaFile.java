/*
 * A static table is filled once when the class loads. It maps each lower-case extension to a
 * MediaFileType shared by its kind, which holds one of three kind codes. getFileType looks up the
 * text after the last dot, and the is*FileType checks compare a returned fileType with those
 * codes.
 */
package com.iqiyi.vr.assistant.file.model;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media kind of a file, told by its extension (case-insensitive).
 */
public class MediaFile {
    private static final int FILE_TYPE_AUDIO = 1;
    private static final int FILE_TYPE_VIDEO = 2;
    private static final int FILE_TYPE_IMAGE = 3;

    /**
     * The map is written only in the static block, through add.
     */
    private static final HashMap<String, MediaFileType> TYPES = new HashMap<>();

    static {
        add(FILE_TYPE_AUDIO, "mp3", "m4a", "aac", "wav", "amr", "awb", "wma", "ogg", "oga", "flac",
                "mid", "midi");
        add(FILE_TYPE_VIDEO, "mp4", "m4v", "3gp", "3gpp", "3g2", "mkv", "webm", "ts", "avi", "wmv",
                "asf", "flv", "mov", "rmvb");
        add(FILE_TYPE_IMAGE, "jpg", "jpeg", "png", "gif", "bmp", "wbmp", "webp");
    }

    public static class MediaFileType {
        public final int fileType;

        MediaFileType(int fileType) {
            this.fileType = fileType;
        }
    }

    private static void add(int fileType, String... extensions) {
        MediaFileType type = new MediaFileType(fileType);
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    /**
     * Null when the path has no extension or one that is not a known media kind.
     */
    public static MediaFileType getFileType(String path) {
        // The last dot is used, so "clip.tar.mp4" gives "mp4". "/a.b/file" gives "b/file", which
        // is not in the map, so the result is null. "name." gives an empty extension and also
        // null.
        int dotPosition = path.lastIndexOf('.');
        if (dotPosition < 0) {
            return null;
        }
        // Locale.ROOT keeps lower-casing the same on every device locale, so "PHOTO.JPG" matches
        // "jpg".
        return TYPES.get(path.substring(dotPosition + 1).toLowerCase(Locale.ROOT));
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == FILE_TYPE_AUDIO;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == FILE_TYPE_VIDEO;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == FILE_TYPE_IMAGE;
    }
}
