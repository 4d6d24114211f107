/*
 * Lists the apps being downloaded on the Downloading page of AppManagerActivity, in a RecyclerView
 * with swipe handling from ItemTouchHelperExtension. Its own downloadList is filled from the
 * service's task list through the activity's getServiceData, skipping apps already shown and
 * marking new ones with state 4. Progress reports come from the activity on the UI thread; they
 * move the bar of the matching visible row or drop the row on finish or failure. A cancel click
 * sends an "appcancel" order with the package name to the paired device over OrderSender, then
 * removes the row and asks the activity to remove the task at that position.
 */
package com.iqiyi.vr.assistant.ui.appmanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.AppAdapter;
import com.iqiyi.vr.assistant.app.RequestType;
import com.iqiyi.vr.assistant.connect.OrderSender;
import com.iqiyi.vr.assistant.custom.DeviderItemDecoration;
import com.iqiyi.vr.assistant.custom.itemremove.ItemTouchHelperCallback;
import com.iqiyi.vr.assistant.custom.itemremove.ItemTouchHelperExtension;
import com.iqiyi.vr.assistant.listener.OnItemClickListener;
import com.iqiyi.vr.assistant.listener.SenderListener;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.util.CommonUtils;
import com.iqiyi.vr.assistant.util.LogUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends Fragment {

    private static final String TAG = DownloadFragment.class.getSimpleName();
    private View downloadView;
    private RecyclerView rv_download;
    private AppAdapter adapter;
    /**
     * A separate list from the service's, but it holds the same AppInfo objects, so state changes
     * made here also show on the service entries.
     */
    private List<AppInfo> downloadList = new ArrayList<>();
    private ItemTouchHelperExtension itemTouchHelper;
    private ItemTouchHelperExtension.Callback callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        downloadView = inflater.inflate(R.layout.fragment_download, container, false);
        return downloadView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has inflated downloadView.
        rv_download = (RecyclerView) downloadView.findViewById(R.id.rv_download);
        rv_download.setLayoutManager(new LinearLayoutManager(getActivity()));
        //分割线
        rv_download.addItemDecoration(new DeviderItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 1));
        //适配器
        adapter = new AppAdapter(getActivity(), false);
        rv_download.setAdapter(adapter);
        //  item滑动删除功能
        callback = new ItemTouchHelperCallback();
        itemTouchHelper = new ItemTouchHelperExtension(callback);
        itemTouchHelper.attachToRecyclerView(rv_download);
        //点击事件的监听
        adapter.setOnItemClickListener(itemClickListener);
        //更新数据源
        notifyDataSetChanged();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onCancelClick(View view, int position) {
            // The order is sent first, while the entry at position can still be read.
            noticeAppCancel(downloadList.get(position));
            // position indexes both downloadList and, through removeTask, the service's lists, so
            // both are expected to hold the same apps in the same order.
            downloadList.remove(position);
            adapter.notifyItemRemoved(position);
            ((AppManagerActivity) getActivity()).setCount(RequestType.DOWNLOAD, downloadList.size());
            ((AppManagerActivity) getActivity()).removeTask(position);
        }
    };

    private void noticeAppCancel(AppInfo appInfo) {
        JSONObject order = null;
        try {
            order = new JSONObject();
            order.put("sign", "appcancel");
            order.put("package", appInfo.getApp_package_name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The device address comes from stored preferences, and the listener's onSuccess does
        // nothing, so the result of the order is not acted on.
        OrderSender sender = new OrderSender(getActivity(), PrefUtils.getDeviceIp(getActivity()),
                order.toString(), new SenderListener() {
            @Override
            public void onSuccess() {
            }
        });
        sender.start();
    }

    /**
     * Merges rather than replaces: rows are only added here, and are removed only by
     * updateProgress or a cancel click. It needs the adapter made in onActivityCreated, so it must
     * run only after that.
     */
    public void notifyDataSetChanged() {
        //从Activity 中获取active task list,
        List<AppInfo> serviceList = ((AppManagerActivity) getActivity()).getServiceData();
        if (serviceList != null) {
            for (AppInfo info : serviceList) {
                if (!CommonUtils.checkAppExist(info, downloadList)) {
                    // Marks each newly listed entry with state 4 before it is added; entries
                    // already shown keep their state.
                    info.setApp_state(4);//正在下载状态
                    downloadList.add(info);
                }
            }
            LogUtils.logD(TAG, "DOWNLOAD LIST ==" + downloadList.size());
            adapter.notifyDataSetChanged(downloadList);
        }
    }

    /**
     * Rows are matched with equals. Example: a visible matching row reported at 45 gets its bar
     * set to 45; an off-screen row at 45 is skipped; an off-screen row at 200 is still removed.
     */
    public void updateProgress(AppInfo info, int progress) {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        for (int i = 0; i < downloadList.size(); i++) {
            // Off-screen rows are skipped, because they have no bound view holder to update, unless
            // the task has ended and the row must go.
            if (!isCurrentListViewItemVisible(i) && progress != 200 && progress >= 0) {
                continue;
            }
            if (downloadList.get(i).equals(info)) {
                AppAdapter.AppHolder holder = getViewHolder(i);
                if (holder != null) {
                    // The holder can be null when the row has not been laid out yet; the removal
                    // below then still happens.
                    holder.progressBar.setProgress(progress);
                }
                // On the finish or failure (below 0) report the row is removed. The loop keeps
                // going with i unchanged.
                if (progress == 200 || progress < 0) {
                    downloadList.remove(info);
                    adapter.notifyItemRemoved(i);
                }
            }
        }
    }

    private AppAdapter.AppHolder getViewHolder(int position) {
        // Uses the layout position, which is the same index as downloadList while the adapter has
        // no pending changes.
        AppAdapter.AppHolder holder = (AppAdapter.AppHolder) rv_download.findViewHolderForLayoutPosition(position);
        return holder;
    }

    private boolean isCurrentListViewItemVisible(int index) {
        LinearLayoutManager manager = (LinearLayoutManager) rv_download.getLayoutManager();
        int firstPosition = manager.findFirstVisibleItemPosition();
        int lastPosition = manager.findLastVisibleItemPosition();
        // The range is inclusive; with no rows both ends are RecyclerView.NO_POSITION, so no real
        // index counts as visible.
        return (firstPosition <= index && index <= lastPosition);
    }
}
