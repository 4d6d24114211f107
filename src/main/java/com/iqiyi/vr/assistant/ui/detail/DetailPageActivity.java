/*
 * Shows the details of one app and lets the user download or update it while following the task's
 * progress. The launching intent's extras pick the app, and they are sent to AppDataCenter with an
 * AppViewResponse that has this activity as its presenter; updateUI then fills the page from the
 * returned AppInfo. At the same time the activity binds to AppManagerService and, once connected,
 * registers itself as a progress callback. The state button opens either a pair dialog or a
 * download dialog, and confirming the download hands the shown AppInfo to the service. Progress
 * reports then switch the page between the button, the progress ring and the ready panel, and
 * onDestroy unregisters and unbinds.
 */
package com.iqiyi.vr.assistant.ui.detail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.CaptureAdapter;
import com.iqiyi.vr.assistant.app.AppDataCenter;
import com.iqiyi.vr.assistant.app.AppViewResponse;
import com.iqiyi.vr.assistant.custom.CircleProgressBar;
import com.iqiyi.vr.assistant.custom.dialog.DownloadDialog;
import com.iqiyi.vr.assistant.custom.dialog.PairDialog;
import com.iqiyi.vr.assistant.custom.preview.CapturePreviewDialog;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.image.ImageLoader;
import com.iqiyi.vr.assistant.listener.OnItemClickListener;
import com.iqiyi.vr.assistant.listener.ProgressCallback;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.ui.BaseActivity;
import com.iqiyi.vr.assistant.util.PrefUtils;
import com.iqiyi.vr.assistant.util.StatusBarUtils;

import java.util.List;

public class DetailPageActivity extends BaseActivity implements ProgressCallback<AppInfo> {
    private static final String TAG = DetailPageActivity.class.getSimpleName();
    /**
     * Progress value that resets the ring when the page shows the download or update button.
     */
    private static final int INVALID = 0;

    /**
     * Copied from the intent extras by initData(Intent) and passed unchanged to requestDetail.
     */
    private Long app_id;
    private int app_state;
    private String app_package_name;
    private Integer app_ver;

    private AppViewResponse appViewResponse;

    private ScrollView sv_container;

    private Button btn_back;

    private TextView tv_title;

    private CustomImageView iv_app_logo;

    private TextView tv_app_name;
    private TextView tv_app_size;
    private TextView tv_download_count;
    private ImageView iv_mouse;
    private ImageView iv_handle;
    private ImageView iv_control;

    private TextView tv_developer_info;
    private TextView tv_version_info;
    private TextView tv_size_info;
    private TextView tv_support_info;
    private TextView tv_intro_info;

    private TextView btn_app_state;

    private LinearLayout ll_ready;

    private CircleProgressBar progressBar;

    private RecyclerView rv_capture;
    private List<String> capture_urls;

    private CaptureAdapter adapter;

    private CapturePreviewDialog capturePreviewDialog;

    /**
     * The AppInfo currently on screen. It stays null until updateUI receives a non-null result,
     * and it is the value queued by startTask and compared by onProgress.
     */
    private AppInfo detailInfo;

    /**
     * Cleared when the download dialog is dismissed.
     */
    private boolean isShowPrompt = true;

    /**
     * Expects the intent to carry extras. A missing numeric key reads as 0, because Bundle.getLong
     * and Bundle.getInt default to zero, and app_ver is boxed from that int.
     */
    private void initData(Intent intent) {
        Bundle bundle = intent.getExtras();
        app_id = bundle.getLong("app_id");
        app_state = bundle.getInt("app_state");
        app_package_name = bundle.getString("app_package_name");
        app_ver = bundle.getInt("app_ver");
    }

    /**
     * Only after onServiceConnected does this activity start to receive onProgress calls, because
     * that is where it registers itself with the service.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DetailPageActivity.this.service = ((AppManagerService.AppManagerBinder) service).getService();
            DetailPageActivity.this.service.addCallback(DetailPageActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DetailPageActivity.this.service = null;
        }
    };

    /**
     * Null until the binding completes and again after a disconnect.
     */
    private AppManagerService service;

    /**
     * Opens the preview on the full capture_urls list from the last updateUI, starting at the
     * tapped item.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            capturePreviewDialog = new CapturePreviewDialog(DetailPageActivity.this, capture_urls, position);
            capturePreviewDialog.show();
        }
    };

    private PairDialog.OnPairDialogListener pairDialogListener = new PairDialog.OnPairDialogListener() {
        @Override
        public void onPair() {
            finish(89);
        }
    };

    /**
     * onDownload ignores the position it is given and always queues the whole detailInfo.
     */
    private DownloadDialog.OnDownloadDialogListener downloadDialogListener = new DownloadDialog.OnDownloadDialogListener() {
        @Override
        public void onDownload(int position) {
            startTask();
        }

        @Override
        public void onDismiss() {
            isShowPrompt = false;
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        StatusBarUtils.StatusBarLightMode(this);

        setContentView(R.layout.activity_detail_page);

        sv_container = (ScrollView) getView(R.id.sv_container);

        btn_back = (Button) getView(R.id.btn_back);

        tv_title = (TextView) getView(R.id.tv_title);

        iv_app_logo = (CustomImageView) getView(R.id.iv_app_logo);
        // The logo is drawn with corners rounded to a radius of 24.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                .newInstance(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadius(24)).build();
        iv_app_logo.setHierarchy(hierarchy);

        tv_app_size = (TextView) getView(R.id.tv_app_size);
        tv_download_count = (TextView) getView(R.id.tv_download_count);

        tv_app_name = (TextView) getView(R.id.tv_app_name);

        iv_mouse = (ImageView) getView(R.id.iv_mouse);
        iv_handle = (ImageView) getView(R.id.iv_handle);
        iv_control = (ImageView) getView(R.id.iv_control);

        btn_app_state = (TextView) getView(R.id.btn_app_state);

        progressBar = (CircleProgressBar) getView(R.id.progressBar);

        ll_ready = (LinearLayout) getView(R.id.ll_ready);

        rv_capture = (RecyclerView) getView(R.id.rv_capture);

        tv_developer_info = (TextView) getView(R.id.tv_developer_info);
        tv_version_info = (TextView) getView(R.id.tv_version_info);
        tv_size_info = (TextView) getView(R.id.tv_size_info);
        tv_support_info = (TextView) getView(R.id.tv_support_info);
        tv_intro_info = (TextView) getView(R.id.tv_intro_info);

        btn_back.setOnClickListener(this);
        btn_app_state.setOnClickListener(this);

        adapter = new CaptureAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);

        rv_capture.setAdapter(adapter);
        // Two spans in a horizontal layout give two rows of screenshots that scroll sideways.
        rv_capture.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        rv_capture.addItemDecoration(new CaptureItemDecoration());
    }

    /**
     * The extras must be read first, because requestDetail uses the fields they fill.
     * BIND_AUTO_CREATE starts the service if it is not already running.
     */
    @Override
    public void initData() {
        initData(getIntent());

        appViewResponse = new AppViewResponse();
        appViewResponse.setDetailPresenter(this);

        AppDataCenter.getInstance(this).requestDetail(app_id, app_state, app_package_name, app_ver
                , appViewResponse);

        Intent intent = new Intent(this, AppManagerService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * A null result hides the whole scroll container and leaves the earlier field values in place.
     */
    public void updateUI(AppInfo info) {
        if (info == null) {
            sv_container.setVisibility(View.GONE);
        } else {
            sv_container.setVisibility(View.VISIBLE);
            // This must be set before loadImage below, because getCacheKey reads detailInfo.
            this.detailInfo = info;

            capture_urls = info.getCapture_urls();

            tv_title.setText(info.getApp_name());

            ImageLoader.loadImage(iv_app_logo, info.getApp_logo(), getCacheKey());

            tv_app_name.setText(info.getApp_name());

            // Size and count are shown as the raw value followed by a unit string; for example, 12
            // becomes "12" plus the R.string.zhao text.
            tv_app_size.setText(info.getApp_package_size() + getResources().getString(R.string.zhao));

            tv_download_count.setText(info.getTotal_download() + getResources().getString(R.string.download_count));

            // 0: not installed, 1: update available, otherwise ready
            switch (info.getApp_state()) {
                case 0:
                    btn_app_state.setText(getResources().getString(R.string.download));
                    btn_app_state.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(INVALID);
                    ll_ready.setVisibility(View.GONE);
                    break;
                case 1:
                    btn_app_state.setText(getResources().getString(R.string.update));
                    btn_app_state.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(INVALID);
                    ll_ready.setVisibility(View.GONE);
                    break;
                // Any state other than 0 or 1 shows the ready panel and leaves the ring's progress
                // value as it was.
                default:
                    ll_ready.setVisibility(View.VISIBLE);
                    btn_app_state.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
            }

            adapter.notifyDataSetChanged(info.getCapture_urls());

            tv_developer_info.setText(info.getDeveloper_name());
            tv_version_info.setText(info.getApp_ver_name());
            tv_size_info.setText(info.getApp_package_size() + getResources().getString(R.string.zhao));
            tv_intro_info.setText(info.getApp_desc());

            // interactive ways: "1" mouse, "3" handle, "2" control
            if (info.getVr_interactive_ways().contains("1")) {
                iv_mouse.setBackgroundResource(R.mipmap.detail_support_mouse);
                tv_support_info.append(getResources().getString(R.string.mouse));
            } else {
                iv_mouse.setBackgroundResource(R.mipmap.detail_unsupport_mouse);
            }
            if (info.getVr_interactive_ways().contains("3")) {
                iv_handle.setBackgroundResource(R.mipmap.detail_support_handle);
                tv_support_info.append(getResources().getString(R.string.handle));
            } else {
                iv_handle.setBackgroundResource(R.mipmap.detail_unsupport_handle);
            }
            if (info.getVr_interactive_ways().contains("2")) {
                iv_control.setBackgroundResource(R.mipmap.detail_support_control);
                tv_support_info.append(getResources().getString(R.string.control));
            } else {
                iv_control.setBackgroundResource(R.mipmap.detail_unsupport_control);
            }
        }

    }

    /**
     * Uses the app name as the image cache key, so it needs detailInfo to be non-null.
     */
    private String getCacheKey() {
        return detailInfo.getApp_name();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish(88);
                break;
            case R.id.btn_app_state:
                // The download dialog appears only when PrefUtils reports a paired device;
                // otherwise the pair dialog is shown instead.
                if (PrefUtils.getDevicePair(this)) {
                    DownloadDialog dialog = new DownloadDialog(this, 0, downloadDialogListener);
                    dialog.show();
                } else {
                    PairDialog dialog = new PairDialog(this, pairDialogListener);
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Relies on the service connection having been made and on updateUI having set detailInfo.
     */
    private void startTask() {
        service.addTask(detailInfo);
    }

    @Override
    public void onProgress(final AppInfo info, final int progress) {
        // The callback can arrive from the service on another thread, so all view changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports are matched by app name, so progress for other apps in the service, or
                // any that arrive before the detail has loaded, is ignored.
                if ((detailInfo != null) && info.getApp_name().equals(detailInfo.getApp_name())) {
                    // Values 0 to 100 show the ring with that percentage. 200 switches to the
                    // ready state, a failure (below 0) back to the button. Any other value leaves
                    // the views unchanged.
                    if (progress < 0) {
                        progressBar.setVisibility(View.GONE);
                        btn_app_state.setVisibility(View.VISIBLE);
                    } else if (progress <= 100) {
                        ll_ready.setVisibility(View.GONE);
                        btn_app_state.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    } else if (progress == 200) {
                        // 200 marks a finished task
                        ll_ready.setVisibility(View.VISIBLE);
                        btn_app_state.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops the service from calling back into a destroyed activity. The
        // unbind runs in every case, because the bind was made in initData.
        if (service != null) {
            service.removeCallback(this);
        }
        unbindService(conn);
    }

    /**
     * Gives each screenshot a 15-pixel gap on its left and bottom.
     */
    class CaptureItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 15;
            outRect.bottom = 15;
        }
    }
}
