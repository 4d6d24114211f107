/*
 * Drives one list of apps in a RecyclerView for a single RequestType. It sets up the
 * pull-to-refresh header and the adapter, takes lists delivered through updateUI, and turns row
 * taps into detail screens, download tasks, uninstall orders or a pairing prompt. A refresh asks
 * AppDataCenter for the list again with the shared AppViewResponse, which hands the result back to
 * updateUI. mAppList is the state all handlers share, and each index-based handler reads it, so it
 * must hold the list the adapter shows. UPDATE and UNINSTALL presenters need mContext to be an
 * AppManagerActivity and the others a HomeActivity, since the code casts to those types.
 */
package com.iqiyi.vr.assistant.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.AppAdapter;
import com.iqiyi.vr.assistant.connect.OrderSender;
import com.iqiyi.vr.assistant.custom.SuperSwipeRefreshLayout;
import com.iqiyi.vr.assistant.custom.dialog.DownloadDialog;
import com.iqiyi.vr.assistant.custom.dialog.PairDialog;
import com.iqiyi.vr.assistant.custom.dialog.UninstallDialog;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.listener.OnAddTaskListener;
import com.iqiyi.vr.assistant.listener.OnItemClickListener;
import com.iqiyi.vr.assistant.listener.SenderListener;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.ui.appmanager.AppManagerActivity;
import com.iqiyi.vr.assistant.ui.detail.DetailPageActivity;
import com.iqiyi.vr.assistant.ui.home.HomeActivity;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPresenter {
    private static final String TAG = AppPresenter.class.getSimpleName();
    private Context mContext;
    private SuperSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private AppAdapter mAdapter;
    /**
     * Last list accepted by updateUI; it is null until then and is trimmed in place when an
     * uninstall succeeds.
     */
    private List<AppInfo> mAppList;
    /**
     * Only forwarded to the AppAdapter constructor.
     */
    private boolean mRank;
    private AppViewResponse mAppViewResponse;
    private RequestType mRequestType;
    private OnAddTaskListener mOnAddTaskListener;
    /**
     * Loading animation in the refresh header; createHeaderView assigns it, and the constructor
     * runs that before any refresh can fire.
     */
    private CustomImageView iv_anim;
    /**
     * True until a download dialog reports onDismiss; after that, taps add the task without
     * asking.
     */
    private boolean isShowPrompt = true;

    public AppPresenter(Context context,
                        boolean rank,
                        AppViewResponse appViewResponse,
                        RequestType requestType,
                        SuperSwipeRefreshLayout superSwipeRefreshLayout,
                        RecyclerView recyclerView,
                        OnAddTaskListener onAddTaskListener) {
        mContext = context;
        mRank = rank;
        mAppViewResponse = appViewResponse;
        mRequestType = requestType;

        mSwipeRefreshLayout = superSwipeRefreshLayout;
        mSwipeRefreshLayout.setHeaderViewBackgroundColor(0xFff8f8f8);//0xfff8f8f8
        mSwipeRefreshLayout.setHeaderView(createHeaderView());
        mSwipeRefreshLayout.setTargetScrollWithLayout(true);
        // Field initialisers run before this constructor body, so pullRefreshListener and
        // itemClickListener already exist when they are registered here.
        mSwipeRefreshLayout.setOnPullRefreshListener(pullRefreshListener);

        mRecyclerView = recyclerView;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new AppAdapter(context, mRank);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(itemClickListener);

        mOnAddTaskListener = onAddTaskListener;
    }

    private SuperSwipeRefreshLayout.OnPullRefreshListener pullRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
        @Override
        public void onRefresh() {
            // Shows the GIF, then after a fixed 3000 ms delay stops the spinner, re-requests the
            // list for mRequestType and hides the GIF; the new list arrives later through
            // updateUI.
            iv_anim.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    AppDataCenter.getInstance(mContext).requestAppList(mRequestType, mAppViewResponse);
                    iv_anim.setVisibility(View.GONE);
                    // The count comes from the list held now, before the new request returns;
                    // updateUI sets it again when the result arrives.
                    if (mRequestType == RequestType.UPDATE || mRequestType == RequestType.UNINSTALL) {
                        setCount(mRequestType, (mAppList == null ? 0 : mAppList.size()));
                    }
                }
            }, 3000);
        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onPullEnable(boolean enable) {

        }
    };

    /**
     * obtain applist successfully, and then update UI
     */
    public void updateUI(RequestType requestType, List<AppInfo> appList) {
        // A list for another type leaves mAppList and the adapter as they are.
        if (mRequestType == requestType) {
            mAppList = appList;
            mAdapter.notifyDataSetChanged(mAppList);
        }
        // The manager count is pushed even when the type did not match, using the current list, or
        // 0 if none has arrived yet.
        if (mRequestType == RequestType.UPDATE || mRequestType == RequestType.UNINSTALL) {
            setCount(mRequestType, (mAppList == null ? 0 : mAppList.size()));
        }
    }

    /**
     * Casts mContext, so this must only run when the context is an AppManagerActivity; any other
     * context throws ClassCastException.
     */
    private void setCount(RequestType requestType, int size) {
        ((AppManagerActivity) mContext).setCount(requestType, size);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Packs the row's id, state, package name and latest version into the extras and
            // starts the detail page for a result with request code 11 on the hosting activity.
            Intent intent = new Intent(mContext, DetailPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("app_id", mAppList.get(position).getQipu_id());
            bundle.putInt("app_state", mAppList.get(position).getApp_state());
            bundle.putString("app_package_name", mAppList.get(position).getApp_package_name());
            bundle.putInt("app_ver", mAppList.get(position).getLatest_version());
            intent.putExtras(bundle);
            if (mRequestType == RequestType.UPDATE || mRequestType == RequestType.UNINSTALL) {
                ((AppManagerActivity) mContext).startActivityForResult(intent, 11);
            } else {
                ((HomeActivity) mContext).startActivityForResult(intent, 11);
            }

        }

        @Override
        public void onClick(View view, int position) {
            // With no paired device, every tap shows the pair dialog. With one, uninstall lists
            // confirm the removal, and all other lists start a download, asking first only while
            // isShowPrompt holds.
            if (PrefUtils.getDevicePair(mContext)) {
                switch (mRequestType) {
                    case UNINSTALL:
                        UninstallDialog uninstall = new UninstallDialog(mContext, position, uninstallDialogListener);
                        uninstall.show();
                        break;

                    default:
                        if(isShowPrompt) {
                            DownloadDialog download = new DownloadDialog(mContext, position, downloadDialogListener);
                            download.show();
                        } else {
                            mOnAddTaskListener.onAddTask(mAppList.get(position));
                        }
                        break;
                }
            } else {
                PairDialog dialog = new PairDialog(mContext, pairDialogListener);
                dialog.show();
            }

        }
    };

    /**
     * position is the row index the dialog was built with; mAppList is read at that index only
     * when the user confirms.
     */
    private DownloadDialog.OnDownloadDialogListener downloadDialogListener = new DownloadDialog.OnDownloadDialogListener() {
        @Override
        public void onDownload(int position) {
            mOnAddTaskListener.onAddTask(mAppList.get(position));
        }

        @Override
        public void onDismiss() {
            isShowPrompt = false;
        }
    };

    private PairDialog.OnPairDialogListener pairDialogListener = new PairDialog.OnPairDialogListener() {
        @Override
        public void onPair() {
            // Pairing closes the manager screen with finish(89), or moves the home screen to page
            // 0.
            if (mRequestType == RequestType.UPDATE || mRequestType == RequestType.UNINSTALL) {
                ((AppManagerActivity) mContext).finish(89);
            } else {
                ((HomeActivity) mContext).setPage(0);
            }
        }
    };

    private UninstallDialog.OnUninstallDialogListener uninstallDialogListener = new UninstallDialog.OnUninstallDialogListener() {
        @Override
        public void onUninstall(int position) {
            send(position);
        }
    };

    /**
     * Builds a JSON order describing the app and sends it to the paired device's IP through
     * OrderSender; the local list changes only in onSuccess, and onFailure leaves everything
     * untouched.
     */
    private void send(final int position) {
        // Held as an object rather than an index, so onSuccess can find the app again after the
        // list shifts.
        final AppInfo info = mAppList.get(position);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sign", "app");
            jsonObject.put("name", info.getApp_name());
            jsonObject.put("package", info.getApp_package_name());
            jsonObject.put("state", info.getApp_state());
            jsonObject.put("appIconUrl", info.getApp_logo());
            jsonObject.put("downloadUrl", info.getApp_download_url());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OrderSender(mContext, PrefUtils.getDeviceIp(mContext), jsonObject.toString(), new SenderListener() {
            @Override
            public void onSuccess() {
                // The list may have changed since the order went out (another removal, a refresh),
                // so the app is looked up again. Removing by index before notifyItemRemoved keeps
                // the adapter and the list aligned.
                int index = mAppList.indexOf(info);
                if (index >= 0) {
                    mAppList.remove(index);
                    mAdapter.notifyItemRemoved(index);
                }
                // The uninstall count is updated even when the app was already gone from the list.
                setCount(RequestType.UNINSTALL, (mAppList == null ? 0 : mAppList.size()));
                AppDataCenter.getInstance(mContext).deleteResponse(info);
            }

            @Override
            public void onFailure() {

            }
        }).start();
    }

    /**
     * Returns null when no holder is laid out at that position; updateProgress calls it only for
     * rows it has found visible.
     */
    private AppAdapter.AppHolder getViewHolder(int position) {
        return (AppAdapter.AppHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
    }

    /**
     * Inclusive check against the first and last visible adapter positions; when nothing is laid
     * out, both are RecyclerView.NO_POSITION (-1), so no index of 0 or above passes.
     */
    private boolean isCurrentListViewItemVisible(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        return first <= position && position <= last;
    }

    /**
     * update progress if app is downloading
     */
    public void updateProgress(AppInfo appInfo, int progress) {
        // Progress that arrives before any list is loaded is dropped.
        if (mAppList == null || mAppList.size() == 0) {
            return;
        }

        int state = appInfo.getApp_state();

        for (int i = 0; i < mAppList.size(); i++) {
            // Rows are matched by app name, and only rows on screen are touched, so off-screen
            // rows keep their old look until they are rebound.
            if (isCurrentListViewItemVisible(i) && mAppList.get(i).getApp_name().equals(appInfo.getApp_name())) {
                AppAdapter.AppHolder holder = getViewHolder(i);
                // These three visibility changes apply to every progress value; for example, 150
                // leaves the bar shown and the button hidden without moving the bar.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.btn_appState.setVisibility(View.GONE);
                holder.ll_ready.setVisibility(View.GONE);
                // 0..100 moves the bar. 200 sets state 2, rebinds the row and reports the install.
                // A failure (below 0) brings the button back. Other values change nothing else.
                if (progress < 0) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.btn_appState.setVisibility(View.VISIBLE);
                } else if (progress <= 100) {
                    holder.progressBar.setProgress(progress);
                } else if (progress == 200) {
                    mAppList.get(i).setApp_state(2);
                    mAdapter.notifyItemChangedCompat(i);
                    AppDataCenter.getInstance(mContext).installResponse(appInfo);
                }
            }
        }
    }

    /**
     * Inflates the refresh header without a parent and keeps its image view in iv_anim, hidden,
     * with an auto-playing GIF controller loaded from the app's assets; the image is shown only
     * while a refresh is pending.
     */
    private View createHeaderView() {
        View header = LayoutInflater.from(mContext).inflate(R.layout.view_app_refresh, null);
        iv_anim = (CustomImageView) header.findViewById(R.id.iv_anim);
        iv_anim.setVisibility(View.GONE);
        DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("asset://com.iqiyi.vr.assistant/app_loading.gif"))
                .build();
        iv_anim.setController(ctrl);
        return header;
    }
}
