/*
 * Drives a folder browser made of a RecyclerView of one directory's FileInfo entries and a
 * breadcrumb bar of path segments in a LinearLayout. updateUI is the entry point for each
 * directory shown: it records the path, rebuilds the breadcrumb, and binds a fresh FileAdapter
 * with the click and check listeners. Tapping an unselected directory row asks UpdateListener to
 * load it, while tapping a middle breadcrumb segment asks FolderFragment to load that ancestor; no
 * loading happens here. Selection works as in the category lists: flags are set on FileInfo,
 * reported to OnFileSelectListener and summarised through SelectAllState.
 */
package com.iqiyi.vr.assistant.file.presenter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.adapter.FileAdapter;
import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.OnCheckListener;
import com.iqiyi.vr.assistant.listener.OnFileSelectListener;
import com.iqiyi.vr.assistant.listener.OnItemClickListener;
import com.iqiyi.vr.assistant.listener.SelectAllState;
import com.iqiyi.vr.assistant.ui.filetransfer.FolderFragment;

import java.util.Arrays;
import java.util.List;

public class FilePreseneter {
    private static final String TAG = FilePreseneter.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private LinearLayout mLinearLayout;
    private Context mContext;
    private FolderFragment mFolderFragment;
    /**
     * Initial value until updateUI replaces it; dirClickListener rebuilds paths from whatever is
     * stored here.
     */
    private String currentDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private List<FileInfo> mFilesList;
    private FileAdapter mFileAdapter;
    private OnFileSelectListener mOnFileSelectListener;
    private SelectAllState mSelectAllState;
    private UpdateListener mListener;

    /**
     * Callback for row taps on directories; it receives the tapped entry's full path.
     */
    public interface UpdateListener {
        void onUpdateList(String path);
    }

    public FilePreseneter(Context context, RecyclerView recyclerView,
                          LinearLayout mLinearLayout, FolderFragment fragment,
                          UpdateListener listener,
                          OnFileSelectListener fileSelectListener,
                          SelectAllState state) {
        this.mContext = context;
        this.mRecyclerView = recyclerView;
        this.mLinearLayout = mLinearLayout;
        this.mFolderFragment = fragment;
        this.mSelectAllState = state;
        this.mListener = listener;
        this.mOnFileSelectListener = fileSelectListener;
    }

    /**
     * The path and the list should describe the same directory, because the breadcrumb is built
     * from the path alone.
     */
    public void updateUI(String path, List<FileInfo> list) {
        this.currentDirPath = path;
        createPathNavigation(currentDirPath);
        this.mFilesList = list;
        // A new adapter is created for every directory rather than reusing one, so its listeners
        // must be set again each time.
        mFileAdapter = new FileAdapter(mContext, FileCategory.All);
        mRecyclerView.setAdapter(mFileAdapter);
        mFileAdapter.setOnItemClickListener(itemClickListener);
        mFileAdapter.setOnCheckListener(checkListener);
        mFileAdapter.notifyDataSetChanged(mFilesList);
        // Select-all state is refreshed because the new list may arrive with entries already
        // flagged.
        if (!isSelectAll()) {
            mSelectAllState.onState(false);
        } else {
            mSelectAllState.onState(true);
        }
    }

    private OnCheckListener checkListener = new OnCheckListener() {
        @Override
        public void onCheck(CompoundButton checkBox, int position, boolean isChecked) {
            // As in the category presenter, the listener sees the entry before its flag changes,
            // and select-all is then recomputed over the whole list.
            FileInfo info = mFilesList.get(position);
            mOnFileSelectListener.onFileSelect(info, isChecked);
            info.setSelected(isChecked);
            if (!isSelectAll()) {
                mSelectAllState.onState(false);
            } else {
                mSelectAllState.onState(true);
            }
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Taps are ignored while the list is empty or has not been supplied yet.
            if (mFilesList == null || mFilesList.isEmpty())
                return;
            FileInfo info = mFilesList.get(position);
            // Selected entries do not navigate, and plain files do nothing on tap.
            if (!info.isSelected()) {
                String path = info.getFilePath();
                if (info.isDir() && mListener != null) {
                    mListener.onUpdateList(path);
                }
            }
        }
    };

    /**
     * An empty directory reports false.
     */
    public boolean isSelectAll() {
        if (mFilesList == null || mFilesList.size() == 0) return false;
        for (FileInfo info : mFilesList) {
            if (!info.isSelected())
                return false;
        }
        return true;
    }

    public void selectAll(boolean select) {
        // Each entry is reported to the listener, but SelectAllState is not updated here.
        for (FileInfo info : mFilesList) {
            mOnFileSelectListener.onFileSelect(info, select);
            info.setSelected(select);
            mFileAdapter.notifyDataSetChanged(mFilesList);
        }
    }

    public void select(FileInfo fileInfo, boolean select) {
        if (mFilesList == null || mFilesList.size() == 0) return;
        for (int i = 0; i < mFilesList.size(); i++) {
            FileInfo temp = mFilesList.get(i);
            // Entries match by path. The listener receives the passed-in fileInfo.
            if (temp.getFilePath().equals(fileInfo.getFilePath())) {
                mOnFileSelectListener.onFileSelect(fileInfo, select);
                temp.setSelected(select);
                mFileAdapter.notifyItemChangedCompat(i);
            }
        }
        if (!isSelectAll()) {
            mSelectAllState.onState(false);
        } else {
            mSelectAllState.onState(true);
        }
    }

    /**
     * A list that is still null before the first updateUI counts as empty.
     */
    public boolean isEmptyList() {
        return mFilesList == null || mFilesList.size() == 0;
    }

    public void createPathNavigation(String currentDirName){
        // Clearing first keeps view indexes equal to segment indexes, which dirClickListener
        // depends on.
        mLinearLayout.removeAllViews();
        // An absolute path starts with an empty segment: "/storage/emulated/0" splits into "",
        // "storage", "emulated" and "0", giving four views.
        String [] dirStrs = currentDirName.split("/");
        int emptyNum = 0;
        for (String dirName : dirStrs){
            if (TextUtils.isEmpty(dirName)){
                emptyNum ++;
            }else {
                break;
            }
        }
        for (int i = 0; i < dirStrs.length; i++){
            String dirName = dirStrs[i];
            TextView tv_dirName;
            // The last segment is the current directory, shown in a distinct colour with no click
            // handler; a single-segment path takes this branch rather than the i == 0 one.
            if ((dirStrs.length - i) == 1){
                tv_dirName = new TextView(mContext);
                tv_dirName.setText(dirName);
                tv_dirName.setGravity(Gravity.CENTER);
                tv_dirName.setTextSize(11);
                tv_dirName.setTextColor(0xff00caa7);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                tv_dirName.setLayoutParams(lp);
            }else if (i == 0){
                tv_dirName = new TextView(mContext);
                tv_dirName.setText(dirName);
                tv_dirName.setGravity(Gravity.CENTER);
                tv_dirName.setTextSize(11);
                tv_dirName.setTextColor(0xff999999);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 16;
                lp.gravity = Gravity.CENTER_VERTICAL;
                tv_dirName.setLayoutParams(lp);
            }else {
                // Middle segments end in " > ".
                tv_dirName = new TextView(mContext);
                tv_dirName.setText(dirName + " > ");
                tv_dirName.setGravity(Gravity.CENTER_VERTICAL);
                tv_dirName.setTextSize(11);
                tv_dirName.setTextColor(0xff999999);
                // Only middle segments are clickable, so neither the current directory nor the
                // first segment can be tapped to navigate.
                tv_dirName.setOnClickListener(dirClickListener);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                tv_dirName.setLayoutParams(lp);
            }
            mLinearLayout.addView(tv_dirName);
        }
    }

    private View.OnClickListener dirClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bar holds one view per segment, so the tapped view's index is its segment's: the
            // path is cut just after it. For example, "emulated" in "/storage/emulated/0/Music" is
            // view 2, giving "/storage/emulated".
            String target = TextUtils.join("/", Arrays.copyOf(currentDirPath.split("/"),
                    mLinearLayout.indexOfChild(v) + 1));
            // Breadcrumb navigation goes through FolderFragment, not UpdateListener.
            mFolderFragment.onUpdateList(target);
        }
    };

}
