/*
 * Passes a selected FileInfo together with a flag for whether the video file is checked.
 */
package com.iqiyi.vr.assistant.listener;

import com.iqiyi.vr.assistant.file.model.FileInfo;

public interface OnFileSelectListener {

    void onFileSelect(FileInfo fileInfo, boolean isVideoFileChecked);

}
