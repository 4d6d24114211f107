/*
 * Shows the files of one category in a RecyclerView and lets the user select them. newInstance
 * stores the category in the arguments, and onActivityCreated reads it back and picks a list or a
 * four-column grid. It then links a FileViewResponse to a CategoryListPresenter and asks
 * FileDataCenter for the files sorted by date. Selection changes reach the hosting activity as an
 * OnFileSelectListener, and select-all state goes back to FileTransferActivity. The activity
 * drives selection the other way through selectAll and select.
 */
package com.iqiyi.vr.assistant.ui.filetransfer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.custom.DeviderItemDecoration;
import com.iqiyi.vr.assistant.file.data.FileDataCenter;
import com.iqiyi.vr.assistant.file.data.FileViewResponse;
import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.model.FileSort;
import com.iqiyi.vr.assistant.file.presenter.CategoryListPresenter;
import com.iqiyi.vr.assistant.listener.OnFileSelectListener;
import com.iqiyi.vr.assistant.listener.SelectAllState;

public class FileListFragment extends Fragment {
    private RecyclerView recyclerView;
    private CategoryListPresenter categoryListPresenter;
    private FileViewResponse fileViewResponse;
    private FileCategory fileCategory;
    private OnFileSelectListener fileSelectListener;
    private View rootView;
    /**
     * Assumes the host is a FileTransferActivity; any other host fails this cast when the
     * presenter reports its select-all state.
     */
    private SelectAllState selectAllState = new SelectAllState() {
        @Override
        public void onState(boolean isSelectAll) {
            FileTransferActivity activity = (FileTransferActivity) getActivity();
            activity.resetSelectAll(isSelectAll);
        }
    };

    public static FileListFragment newInstance(FileCategory type) {
        FileListFragment fragment = new FileListFragment();
        // Kept in the arguments, so a fragment the system recreates gets its category back.
        Bundle args = new Bundle();
        args.putSerializable("category", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_list, container, false);
        return rootView;
    }

    /**
     * The host must implement OnFileSelectListener, or the cast throws. The listener is stored
     * here and handed to the presenter in onActivityCreated, which runs after attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            fileSelectListener = (OnFileSelectListener) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the category stored by newInstance; a fragment created without newInstance has no
        // arguments and fails here.
        fileCategory = (FileCategory) getArguments().getSerializable("category");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        // APK files use a single-column list with dividers; every other category uses a
        // four-column grid spaced by GridItemDecoration.
        if (fileCategory == FileCategory.APK) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DeviderItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 1));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            recyclerView.addItemDecoration(new GridItemDecoration());
        }

        fileViewResponse = new FileViewResponse(getActivity());

        categoryListPresenter = new CategoryListPresenter(getActivity(), recyclerView,
                fileCategory, fileSelectListener, selectAllState);
        // The presenter is attached before the query starts, so the response has somewhere to
        // deliver the results.
        fileViewResponse.setCategoryListPresenter(categoryListPresenter);
        getCategoryList();
    }

    private void getCategoryList() {
        FileSort sort = new FileSort();
        sort.setSortMethod(FileSort.SortMethod.date);

        FileDataCenter.getInstance(getActivity().getApplicationContext())
                .queryFiles(fileCategory, sort, fileViewResponse);
    }

    /**
     * These three methods delegate to the presenter, which exists only after onActivityCreated;
     * calling them earlier dereferences a null field.
     */
    public void selectAll(boolean isSelectAll) {
        categoryListPresenter.selectAll(isSelectAll);
    }

    public void select(FileInfo info, boolean isSelect) {
        categoryListPresenter.select(info, isSelect);
    }

    public boolean isEmptyList() {
        return categoryListPresenter.isEmptyList();
    }
	
	/**
	 * Spaces grid cells 5 pixels apart to match the four columns set above. Position p gets a
	 * right gap unless (p + 1) % 4 is 0. In the first row, positions 0, 1 and 2 get right 5 and
	 * bottom 5, while position 3, the last column, gets only bottom 5; the pattern repeats on
	 * every row.
	 */
	class GridItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if ((position + 1) % 4 == 0) {
                outRect.set(0, 0, 0, 5);
            } else {
                outRect.set(0, 0, 5, 5);
            }
        }
    }
}
