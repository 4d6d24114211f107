/*
 * Browses the device's external storage folder by folder and lets the user select files from it.
 * onActivityCreated builds the list, links a FilePreseneter to a FileViewResponse and lists the
 * storage root. The presenter calls back through onUpdateList with the next folder to show, which
 * queries FileDataCenter again and feeds the result through the same response. Selections reach
 * the host through OnFileSelectListener, and select-all state reaches FileTransferActivity.
 */
package com.iqiyi.vr.assistant.ui.filetransfer;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.custom.DeviderItemDecoration;
import com.iqiyi.vr.assistant.file.data.FileDataCenter;
import com.iqiyi.vr.assistant.file.data.FileViewResponse;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.presenter.FilePreseneter;
import com.iqiyi.vr.assistant.listener.OnFileSelectListener;
import com.iqiyi.vr.assistant.listener.SelectAllState;

public class FolderFragment extends Fragment implements FilePreseneter.UpdateListener {
    private View folderView;
    private RecyclerView rv_folder;
    private LinearLayout ll_files;
    private OnFileSelectListener fileSelectListener;
    private FilePreseneter preseneter;
    private FileViewResponse fileViewResponse;
    /**
     * Like the category list, this assumes the host is a FileTransferActivity, or the cast fails.
     */
    private SelectAllState selectAllState = new SelectAllState() {
        @Override
        public void onState(boolean isSelectAll) {
            FileTransferActivity activity = (FileTransferActivity) getActivity();
            activity.resetSelectAll(isSelectAll);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        folderView = inflater.inflate(R.layout.fragment_folder, container, false);
        return folderView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFileSelectListener, or the cast throws.
        if (context != null) {
            fileSelectListener = (OnFileSelectListener) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rv_folder = (RecyclerView) folderView.findViewById(R.id.rv_folder);
        rv_folder.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_folder.addItemDecoration(new DeviderItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 2));
        ll_files = (LinearLayout) folderView.findViewById(R.id.ll_files);

        fileViewResponse = new FileViewResponse(getActivity());

        preseneter = new FilePreseneter(getActivity(), rv_folder, ll_files, this, this,
                fileSelectListener, selectAllState);
        // The presenter is linked before the first query, so the root listing has a target.
        fileViewResponse.setFilePresenter(preseneter);
        // Browsing starts at the absolute path of the external storage directory.
        String roots = Environment.getExternalStorageDirectory().getAbsolutePath();
        onUpdateList(roots);
    }

    @Override
    public void onUpdateList(String root) {
        // Each navigation step queries a single directory, passing null as the second argument,
        // and the result arrives through the shared fileViewResponse.
        FileDataCenter.getInstance(getActivity()).queryFilesInDir(root, null, fileViewResponse);
    }

    /**
     * Valid only after onActivityCreated has created the presenter; the same holds for select and
     * isEmptyList.
     */
    public void selectAll(boolean isSelectAll) {
        preseneter.selectAll(isSelectAll);
    }

    public void select(FileInfo info, boolean isSelect) {
        preseneter.select(info, isSelect);
    }

    public boolean isEmptyList() {
        return preseneter.isEmptyList();
    }
}
