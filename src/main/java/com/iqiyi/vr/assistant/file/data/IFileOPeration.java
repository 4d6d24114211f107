/*
 * Contract for file actions: folder creation, copy and paste through a held selection, rename,
 * delete and open, plus a listener told of changed paths and finished background work.
 */
package com.iqiyi.vr.assistant.file.data;

import com.iqiyi.vr.assistant.file.model.FileInfo;

import java.util.List;

public interface IFileOPeration {

    boolean createFolder(String path, String name);

    void copy(List<FileInfo> fileDataList);

    boolean paster(String path);

    void clearCopy();

    boolean rename(FileInfo f, String newName);

    boolean delete(List<FileInfo> fileList);

    void open(FileInfo file);

    interface FileOperationListener {
        void onFileChanged(String path);

        void onFinished();
    }
}
