/*
 * Seven category constants; FilePreseneter's directory listing uses All for its adapter.
 */
package com.iqiyi.vr.assistant.file.model;

import java.io.Serializable;

public enum  FileCategory implements Serializable{

    All,
    Audio,
    Video,
    Picture,
    APK,
    Doc,
    Other;

}
