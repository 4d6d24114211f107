/*
 * Shows one app list page of the store, selected by a RequestType and a rank flag. Once the view
 * exists, it links an AppViewResponse and an AppPresenter in both directions around the swipe
 * layout, the RecyclerView and the host's add-task listener. It then asks AppDataCenter for the
 * list, with appViewResponse receiving the result. Progress updates go to the presenter except on
 * UNINSTALL pages.
 */
package com.iqiyi.vr.assistant.ui.home.appstore;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.app.AppDataCenter;
import com.iqiyi.vr.assistant.app.AppPresenter;
import com.iqiyi.vr.assistant.app.AppViewResponse;
import com.iqiyi.vr.assistant.app.RequestType;
import com.iqiyi.vr.assistant.custom.SuperSwipeRefreshLayout;
import com.iqiyi.vr.assistant.listener.OnAddTaskListener;
import com.iqiyi.vr.assistant.model.AppInfo;

public class AppListFragment extends Fragment {
    private View rooView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private AppViewResponse appViewResponse;

    private AppPresenter presenter;

    private RequestType type;

    private boolean rank;

    /**
     * The host context itself, cast in onAttach; the presenter uses it to pass add-task requests
     * up.
     */
    private OnAddTaskListener listener;

    /**
     * type and rank go into the arguments too, so a fragment the system recreates gets them back in
     * onCreate.
     */
    public static AppListFragment newInstance(RequestType requestType, boolean rank) {
        AppListFragment fragment = new AppListFragment();
        fragment.type = requestType;
        fragment.rank = rank;
        Bundle args = new Bundle();
        args.putSerializable("type", requestType);
        args.putBoolean("rank", rank);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment made with the bare constructor has
        // null arguments and fails here.
        type = (RequestType) getArguments().getSerializable("type");
        rank = getArguments().getBoolean("rank");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rooView = inflater.inflate(R.layout.fragment_app_list, container, false);
        return rooView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context != null) {
            // The host must implement OnAddTaskListener, otherwise this cast throws
            // ClassCastException.
            listener = (OnAddTaskListener) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeRefreshLayout = (SuperSwipeRefreshLayout) rooView.findViewById(R.id.sr_recommend_list);
        recyclerView = (RecyclerView) rooView.findViewById(R.id.recommend_list);

        appViewResponse = new AppViewResponse();
        // Built here rather than in onCreate because it needs the activity and the views found
        // above; the listener was set earlier in onAttach.
        presenter = new AppPresenter(getActivity(), rank, appViewResponse, type, swipeRefreshLayout,
                recyclerView, listener);
        // Completes the two-way link so the response object can pass loaded data to this
        // presenter.
        appViewResponse.setPresenter(presenter);

        updateData();
    }

    public void updateData() {
        // Each call issues a fresh request, and the result goes to the shared appViewResponse.
        AppDataCenter.getInstance(getContext()).requestAppList(type, appViewResponse);
    }

    public void updateProgress(AppInfo info, int progress) {
        // UNINSTALL pages ignore progress. For other types, updates arriving before
        // onActivityCreated has built the presenter are dropped.
        switch (type) {
            case UNINSTALL:

                break;
            default:
                if (presenter != null) {
                    presenter.updateProgress(info, progress);
                }
                break;
        }
    }
}
