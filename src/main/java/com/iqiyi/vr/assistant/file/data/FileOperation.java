/*
 * Carries out file actions. Folder creation and rename run on the calling thread, while paste and
 * delete run in an AsyncTask that walks directories recursively. copy stores a selection that
 * paster later pastes into a target directory, and delete reuses that same store. After background
 * work the listener gets onFileChanged with the external storage root and then onFinished; a
 * successful rename reports the new path.
 */
package com.iqiyi.vr.assistant.file.data;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.utils.FileUtils;
import com.iqiyi.vr.assistant.util.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses a single list for both the copy selection and the delete targets; each async task works on
 * its own copy of them, taken when it is asked for. Async work holds that list's lock while it runs.
 */
public class FileOperation implements IFileOPeration {

    private static final String TAG = FileOperation.class.getSimpleName();

    private FileOperationListener mFileOperationListener;

    /**
     * Applied to every listFiles call during recursive paste and delete; when null, every child
     * passes.
     */
    private FilenameFilter mFileFilter;

    private List<FileInfo> mCurrentFileNameList;

    public FileOperation(FileOperationListener fileOperationListener) {
        this.mFileOperationListener = fileOperationListener;
        mCurrentFileNameList = new ArrayList<>();
    }

    public void setFileFilter(FilenameFilter filter) {
        mFileFilter = filter;
    }

    @Override
    public boolean createFolder(String path, String name) {
        File newFile = new File(FileUtils.makePath(path, name));
        if (newFile.exists())
            return false; // 檔案存在，不會去建立
        return newFile.mkdir();
    }

    @Override
    public void copy(List<FileInfo> fileInfo) {
        doCopy(fileInfo);
    }

    @Override
    public boolean paster(final String finalPath) {

        boolean result = false;
        // An empty selection returns false at once. A true result only means the paste was queued,
        // not that any file was copied.
        if (mCurrentFileNameList.size() == 0) {
            return result;
        }

        result = true;
        // The task pastes the selection as it is now, not one copied while it waits its turn.
        final List<FileInfo> sources = new ArrayList<>(mCurrentFileNameList);
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                for (FileInfo srcFile : sources) {
                    pasteFile(srcFile, finalPath);
                }
                // The storage root is a directory, so a FileDataCenter listener answers it with a
                // rescan of the whole volume.
                if (mFileOperationListener != null)
                    mFileOperationListener.onFileChanged(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        });
        return result;
    }

    @Override
    public void clearCopy() {
        synchronized (mCurrentFileNameList) {
            mCurrentFileNameList.clear();
        }
    }

    @Override
    public boolean rename(FileInfo fileInfo, String newName) {
        if (fileInfo == null || TextUtils.isEmpty(newName)) {
            return false;
        }

        File oldFile = new File(fileInfo.getFilePath());
        String newFilePath = FileUtils.makePath(FileUtils.getPathFromFilepath(fileInfo.getFilePath()), newName);
        boolean isFile = oldFile.isFile();
        boolean renamed = false;
        try {
            File newFile = new File(newFilePath);
            renamed = oldFile.renameTo(newFile); // 更改檔名

            if (mFileOperationListener != null && renamed) {
                mFileOperationListener.onFileChanged(newFilePath);
            }
        } catch (SecurityException e) {
            LogUtils.logE(TAG, "change name exception");
        }
        return renamed;
    }

    @Override
    public boolean delete(List<FileInfo> fileInfoList) {
        doCopy(fileInfoList);
        // The task deletes these targets, not a selection copied while it waits its turn.
        final List<FileInfo> targets = new ArrayList<>(fileInfoList);

        asyncExecute(new Runnable() {
            @Override
            public void run() {

                for (FileInfo f : targets) {
                    doDelete(f);
                }

                if (mFileOperationListener != null)
                    mFileOperationListener.onFileChanged(Environment.getExternalStorageDirectory().getAbsolutePath());
                clearCopy();
            }
        });

        return false;
    }

    @Override
    public void open(FileInfo fileInfo) {
    }

    /**
     * Takes the selection lock, so it waits while an async paste or delete holds it.
     */
    private void doCopy(List<FileInfo> files) {
        synchronized (mCurrentFileNameList) {
            mCurrentFileNameList.clear();
            for (FileInfo file : files) {
                mCurrentFileNameList.add(file);
            }
        }
    }

    /**
     * Works depth-first: children go before their directory, because File.delete removes only
     * empty directories. A child left out by mFileFilter or isNormalFile stays, and so does its
     * parent. Failures are not reported.
     */
    private void doDelete(FileInfo f) {
        if (f == null) {
            return;
        }

        File file = new File(f.getFilePath());
        boolean isDirectory = file.isDirectory();
        if (isDirectory) {
            File children[] = file.listFiles(mFileFilter);

            // listFiles gives null for a directory it can't list, e.g. one without read permission.
            for (File s : children == null ? new File[0] : children) {
                if (FileUtils.isNormalFile(s.getAbsolutePath())) {
                    FileInfo fileInfo = FileUtils.GetFileInfo(s, mFileFilter, true);
                    doDelete(fileInfo);
                }
            }
        }
        file.delete();
    }

    /**
     * Copies a file into the directory path, or recreates a directory under path by recursing into
     * its children that are not hidden and pass the filter.
     */
    private void pasteFile(FileInfo file, String path) {
        if (file == null || TextUtils.isEmpty(path)) {
            return;
        }

        File srcFile = new File(file.getFilePath());
        if (srcFile.isDirectory()) {
            String newPath = FileUtils.makePath(path, file.getFileName());
            File tempFile = new File(newPath);
            // Avoids clashing names: if path/Photos exists, the copy is named "Photos 1", then
            // "Photos 2", and so on until a free name is found.
            for (int i = 1; tempFile.exists(); ++i) {
                String name = srcFile.getName();
                newPath = FileUtils.makePath(path, name + " " + i);
                tempFile = new File(newPath);
            }
            File children[] = srcFile.listFiles(mFileFilter);
            for (File s : children == null ? new File[0] : children) {
                if (s.isHidden()) {
                    continue;
                }

                if (FileUtils.isNormalFile(s.getAbsolutePath())) {
                    pasteFile(FileUtils.GetFileInfo(s, mFileFilter, false), newPath);
                }
            }
        } else {
            FileUtils.copyFile(file.getFilePath(), path);
        }
    }

    /**
     * doInBackground runs on a background thread, and onFinished is called there too, after the
     * lock is released, so a listener must post to the main thread before touching views.
     */
    private void asyncExecute(final Runnable r) {
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object[] params) {
                synchronized (mCurrentFileNameList) {
                    r.run();
                }
                if (mFileOperationListener != null)
                    mFileOperationListener.onFinished();
                return null;
            }
        }.execute();
    }
}
