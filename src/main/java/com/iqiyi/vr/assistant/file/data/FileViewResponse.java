/*
 * Receives query results from FileDataCenter, which delivers them on the main thread. Non-empty
 * file lists go to the presenters set through the setters: category results to
 * CategoryListPresenter and directory results to FilePreseneter. Empty or null results, and the
 * per-category totals, are only logged.
 */
package com.iqiyi.vr.assistant.file.data;

import android.content.Context;

import com.iqiyi.vr.assistant.file.model.CategoryInfo;
import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.presenter.CategoryListPresenter;
import com.iqiyi.vr.assistant.file.presenter.FilePreseneter;
import com.iqiyi.vr.assistant.util.LogUtils;

import java.util.List;

public class FileViewResponse implements IFileViewer.IFileViewCallback {

    private static final String TAG = FileViewResponse.class.getSimpleName();

    private Context mContext;

    private CategoryListPresenter mCategoryListPresenter;

    private FilePreseneter mFileListPresenter;

    public FileViewResponse(Context context) {
        this.mContext = context;
    }

    public void setCategoryListPresenter(CategoryListPresenter presenter) {
        this.mCategoryListPresenter = presenter;
    }

    public void setFilePresenter(FilePreseneter presenter) {
        this.mFileListPresenter = presenter;
    }

    @Override
    public void onQueryFilesFinish(FileCategory category, List<FileInfo> resultList) {

        // A null or empty list reaches no presenter, so the presenter keeps what it last received
        // instead of being cleared.
        if (resultList == null || resultList.isEmpty()) {
            LogUtils.logD(TAG, "query file finish result == null");
        } else {

            // Presenters are optional; if none is set, results are only logged.
            if (mCategoryListPresenter != null) {
                mCategoryListPresenter.updateUI(category, resultList);
            }
            LogUtils.logD(TAG, "query file finish " + category + " count: " + resultList.size());
        }

    }

    @Override
    public void onQueryFilesDirFinish(String dirPath, List<FileInfo> resultList) {
        // Same rule as onQueryFilesFinish: nothing is forwarded for an empty or missing directory
        // listing.
        if (resultList == null || resultList.isEmpty()) {
            LogUtils.logD(TAG, "query file finish result == null");
        } else {

            if (mFileListPresenter != null) {
                mFileListPresenter.updateUI(dirPath, resultList);
            }
            LogUtils.logD(TAG, "query file by path finish " + dirPath + " count: " + resultList.size());
        }
    }

    /**
     * The totals go only to the debug log; no presenter receives them.
     */
    @Override
    public void onQueryCategoryFinish(List<CategoryInfo> resultList) {
        if (resultList == null || resultList.size() == 0) {
            LogUtils.logD(TAG, "query category finish result == null");
            return;
        }

        for (CategoryInfo info : resultList) {
            LogUtils.logD(TAG,
                    "query category finish " + info.getCategoryType() + " size: " + info.getSize() + " count: " +
                            info.getCount());
        }
    }
}
