/*
 * Drives one RecyclerView that lists the files of a single FileCategory and keeps their selection
 * state. The constructor binds a FileAdapter with item-click and check listeners, and updateUI
 * then supplies the list, which stays null until then. Row checks, checks made in the picture
 * preview dialog, select and selectAll all set FileInfo.setSelected and report each change to
 * OnFileSelectListener. All of them except selectAll also refresh SelectAllState from isSelectAll.
 * The same list is passed to the adapter and to the preview dialog.
 */
package com.iqiyi.vr.assistant.file.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.iqiyi.vr.assistant.adapter.FileAdapter;
import com.iqiyi.vr.assistant.custom.preview.PicturePreviewDialog;
import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.OnCheckListener;
import com.iqiyi.vr.assistant.listener.OnFileSelectListener;
import com.iqiyi.vr.assistant.listener.OnItemClickListener;
import com.iqiyi.vr.assistant.listener.SelectAllState;

import java.util.List;

public class CategoryListPresenter {
    private static final String TAG = CategoryListPresenter.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private Context mContext;
    private FileCategory mCategory;
    private List<FileInfo> mFileList;
    private FileAdapter mAdapter;
    private OnFileSelectListener mOnFileSelectListener;
    private SelectAllState mSelectAllState;
    private PicturePreviewDialog previewDialog;

    public CategoryListPresenter(Context context, RecyclerView recyclerView, FileCategory category, OnFileSelectListener onFileSelectListener, SelectAllState selectAllState) {
        this.mContext = context;
        this.mRecyclerView = recyclerView;
        this.mCategory = category;
        this.mOnFileSelectListener = onFileSelectListener;
        this.mSelectAllState = selectAllState;
        mAdapter = new FileAdapter(context, category);
        mAdapter.setOnItemClickListener(itemClickListener);
        mAdapter.setOnCheckListener(checkListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // A tap on any row opens the preview on the full list at that position, and check
            // changes made there are routed through previewCheckListener.
            previewDialog = new PicturePreviewDialog(mContext, mFileList,
                    position, previewCheckListener);
            previewDialog.show();
        }
    };

    private OnCheckListener previewCheckListener = new OnCheckListener() {
        @Override
        public void onCheck(CompoundButton checkBox, int position, boolean isChecked) {
            // Reuses the row logic, then refreshes the row, because the check was made in the
            // dialog rather than on the row's own checkbox.
            checkListener.onCheck(checkBox, position, isChecked);
            mAdapter.notifyItemChangedCompat(position);
        }
    };

    private OnCheckListener checkListener = new OnCheckListener() {
        @Override
        public void onCheck(CompoundButton checkBox, int position, boolean isChecked) {
            FileInfo info = mFileList.get(position);
            // The listener is told before the flag changes, so it still sees the entry's previous
            // isSelected value.
            mOnFileSelectListener.onFileSelect(info, isChecked);
            info.setSelected(isChecked);
            if (!isSelectAll()) {
                mSelectAllState.onState(false);
            } else {
                mSelectAllState.onState(true);
            }
        }
    };

    public void updateUI(FileCategory category, List<FileInfo> list) {
        // Lists for other categories are dropped, so callers may offer every category's result to
        // each presenter.
        if (mCategory == category) {
            this.mFileList = list;
            mAdapter.notifyDataSetChanged(mFileList);
        }
    }

    public boolean isSelectAll() {
        // An empty or missing list reports false, so an empty category never shows as all
        // selected.
        if (mFileList == null || mFileList.size() == 0) return false;
        for (FileInfo info : mFileList) {
            if (!info.isSelected())
                return false;
        }
        return true;
    }

    public void selectAll(boolean select) {
        // Unlike select, this does not update SelectAllState.
        if (mFileList == null || mFileList.size() == 0) return;
        for (FileInfo info : mFileList) {
            mOnFileSelectListener.onFileSelect(info, select);
            info.setSelected(select);
            mAdapter.notifyDataSetChanged(mFileList);
        }
    }

    /**
     * Every entry whose path matches is updated, so duplicate paths in the list are all changed,
     * and each one triggers its own listener call.
     */
    public void select(FileInfo fileInfo, boolean select) {
        if (mFileList == null || mFileList.size() == 0) return;
        for (int i = 0; i < mFileList.size(); i++) {
            FileInfo temp = mFileList.get(i);
            // Entries match by path. The listener receives the passed-in fileInfo, not the list
            // entry.
            if (temp.getFilePath().equals(fileInfo.getFilePath())) {
                mOnFileSelectListener.onFileSelect(fileInfo, select);
                temp.setSelected(select);
                mAdapter.notifyItemChangedCompat(i);
            }
        }
        if (!isSelectAll()) {
            mSelectAllState.onState(false);
        } else {
            mSelectAllState.onState(true);
        }
    }

    public boolean isEmptyList() {
        return mFileList == null || mFileList.size() == 0;
    }

}
