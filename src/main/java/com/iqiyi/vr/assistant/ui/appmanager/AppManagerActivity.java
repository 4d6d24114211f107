/*
 * Shows the app manager screen with three pages (updates, uninstalled apps, downloads) in a
 * ViewPager whose tab underline follows the swipe. On each resume it binds to AppManagerService;
 * once connected it registers itself as a progress callback, shows the download count and
 * refreshes the download page. New downloads come in through onAddTask and go to the service, and
 * progress reports come back through onProgress and are posted to the UI thread for the update and
 * download pages. Losing the device pairing, seen on resume or on a network change reported by
 * WifiReceiver, cancels every task and swaps in the unpaired layout.
 */
package com.iqiyi.vr.assistant.ui.appmanager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.FragmentAdapter;
import com.iqiyi.vr.assistant.app.RequestType;
import com.iqiyi.vr.assistant.listener.OnAddTaskListener;
import com.iqiyi.vr.assistant.listener.ProgressCallback;
import com.iqiyi.vr.assistant.listener.WifiStateListener;
import com.iqiyi.vr.assistant.listener.event.TabButtonOnClickListener;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.receiver.WifiReceiver;
import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.ui.BaseActivity;
import com.iqiyi.vr.assistant.ui.home.appstore.AppListFragment;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends BaseActivity implements OnAddTaskListener<AppInfo>, ProgressCallback<AppInfo>, WifiStateListener {

    private static final String TAG = AppManagerActivity.class.getSimpleName();
    /**
     * These indexes match the order pages are added to fragmentList in initData, and the tab click
     * listeners and onPageSelected rely on that order.
     */
    private static final int PAGE_UPDATE_INDEX = 0;
    private static final int PAGE_UNINSATALL_INDEX = 1;
    private static final int PAGE_DOWNLOAD_INDEX = 2;

    public ViewPager vp_appmanager;
    private ImageView btn_back;
    private RelativeLayout rl_no_pair, rl_pair;
    private TextView btn_pair;

    private TextView tv_update_num, tv_uninstall_num, tv_downloading_num;
    private TextView tv_update, tv_uninstall, tv_downloading;
    private AppListFragment update, uninstall;
    private DownloadFragment download;
    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragmentList = new ArrayList<>();
    private RelativeLayout tab_line;
    /**
     * Set once in getTabLineWidth and used by onPageScrolled to place the underline in thirds of
     * the screen.
     */
    private int screenWidth;
    /**
     * Page selected last; onPageScrolled reads it to choose its formula, and onPageSelected
     * updates it.
     */
    private int currentPage = 0;

    //Service
    private AppManagerService service;
    //监听wifi的状态
    private WifiReceiver wifiReceiver;

    /**
     * The same connection object is passed to bindService on every resume and to unbindService in
     * onDestroy.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds because AppManagerService.onBind always returns an AppManagerBinder.
            service = ((AppManagerService.AppManagerBinder) iBinder).getService();
            service.addCallback(AppManagerActivity.this);
            //更新UI
            setCount(RequestType.DOWNLOAD, service.getAppList().size());
            // The Downloading page, made before this (the pager makes pages only while paired),
            // takes the tasks that were already running.
            if (download.isAdded()) {
                download.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With service null, onAddTask drops new tasks and getServiceData returns an empty
            // list, so the download page and count show nothing new.
            service = null;
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_appmanager);
        btn_back = (ImageView) getView(R.id.btn_back);
        rl_no_pair = (RelativeLayout) getView(R.id.rl_no_pair);
        rl_pair = (RelativeLayout) getView(R.id.rl_pair);
        btn_pair = (TextView) getView(R.id.btn_pair);
        tv_update_num = (TextView) getView(R.id.tv_update_num);
        tv_uninstall_num = (TextView) getView(R.id.tv_uninstall_num);
        tv_downloading_num = (TextView) getView(R.id.tv_downloading_num);
        tv_update = (TextView) getView(R.id.tv_update);
        tv_uninstall = (TextView) getView(R.id.tv_uninstall);
        tv_downloading = (TextView) getView(R.id.tv_downloading);
        tab_line = (RelativeLayout) getView(R.id.tab_line);
        vp_appmanager = (ViewPager) getView(R.id.vp_appmanager);
        // With three pages a limit of 2 keeps every page alive, so the download page still gets
        // progress reports while another tab is shown.
        vp_appmanager.setOffscreenPageLimit(2);
        update = AppListFragment.newInstance(RequestType.UPDATE, false);
        uninstall = AppListFragment.newInstance(RequestType.UNINSTALL, false);
        download = new DownloadFragment();
        // The layout is chosen from the stored pairing before any data is set up.
        updateUI(PrefUtils.getDevicePair(this));
    }

    @Override
    public void initData() {
        btn_back.setOnClickListener(this);
        btn_pair.setOnClickListener(this);
        tv_update.setOnClickListener(new TabButtonOnClickListener(vp_appmanager, PAGE_UPDATE_INDEX));
        tv_uninstall.setOnClickListener(new TabButtonOnClickListener(vp_appmanager, PAGE_UNINSATALL_INDEX));
        tv_downloading.setOnClickListener(new TabButtonOnClickListener(vp_appmanager, PAGE_DOWNLOAD_INDEX));
        fragmentList.add(update);
        fragmentList.add(uninstall);
        fragmentList.add(download);
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        vp_appmanager.setAdapter(fragmentAdapter);
        vp_appmanager.setCurrentItem(0);
        vp_appmanager.addOnPageChangeListener(new ViewPagerOnChangeListener());
        getTabLineWidth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, AppManagerService.class);
        // Binding is asynchronous, so on the first resume service is still null when the pairing
        // check below runs.
        bindService(intent, conn, BIND_AUTO_CREATE);
        //注册广播接收, once: it stays registered until onDestroy
        if (wifiReceiver == null) {
            wifiReceiver = new WifiReceiver(this);
            registerReceiver();
        }
        //检查pairState,退出重连后
        if (!PrefUtils.getDevicePair(this)) {
            // If the binding is still pending, only the layout changes here and running tasks are
            // left alone.
            if (service != null) {
                service.removeAllTask();
            }
            updateUI(false);
        }
    }

    private void registerReceiver() {
        IntentFilter wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, wifiIntentFilter);
    }

    private void updateUI(boolean devicePair) {
        if (devicePair) {
            rl_no_pair.setVisibility(View.GONE);
            rl_pair.setVisibility(View.VISIBLE);
        } else {
            rl_no_pair.setVisibility(View.VISIBLE);
            rl_pair.setVisibility(View.GONE);
        }
    }

    /**
     * A count of 0 hides that tab's badge; any other count shows it, for example 3 shows "3".
     */
    public void setCount(RequestType requestType, int num) {
        switch (requestType) {
            case UPDATE:
                if (num == 0) {
                    tv_update_num.setVisibility(View.GONE);
                } else {
                    tv_update_num.setVisibility(View.VISIBLE);
                    tv_update_num.setText(String.valueOf(num));
                }
                break;
            case UNINSTALL:
                if (num == 0) {
                    tv_uninstall_num.setVisibility(View.GONE);
                } else {
                    tv_uninstall_num.setVisibility(View.VISIBLE);
                    tv_uninstall_num.setText(String.valueOf(num));
                }
                break;
            case DOWNLOAD:
                if (num == 0) {
                    tv_downloading_num.setVisibility(View.GONE);
                } else {
                    tv_downloading_num.setVisibility(View.VISIBLE);
                    tv_downloading_num.setText(String.valueOf(num));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Download Fragment会调用该方法。获取Service 中存活的任务数，更新数据源
     */
    public List<AppInfo> getServiceData() {
        // When connected this returns the service's own list, not a copy; otherwise an empty list,
        // never null.
        List<AppInfo> list = new ArrayList<>();
        if (service != null) {
            if (service.getAppList() != null) {
                list = service.getAppList();
            }
        }
        return list;
    }

    private void resetTextColor() {
        // Every tab is reset to the same colour, and onPageSelected then recolours only the chosen
        // one.
        tv_update.setTextColor(0xff333333);
        tv_uninstall.setTextColor(0xff333333);
        tv_downloading.setTextColor(0xff333333);
    }

    @Override
    public void onProgress(final AppInfo info, final int progress) {
        // Reports arrive on task threads, so all view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The update page also gets every report, not only the download page.
                update.updateProgress(info, progress);
                download.updateProgress(info, progress);
                // 200 is the finish report, below 0 a failure. By the time either arrives here, the
                // service has already dropped the entry, so the size reflects the remaining tasks.
                if (progress == 200 || progress < 0) {
                    //更新Download数据，只有完成时才设置，进度UI由updateProgress方法设置
                    setCount(RequestType.DOWNLOAD, service.getAppList().size());
                }
            }
        });
    }

    /**
     * The refresh and count below run even when the task was dropped; the count then comes from an
     * empty list and hides the badge.
     */
    @Override
    public void onAddTask(AppInfo appInfo) {
        //添加下载任务 (dropped while the service is not connected)
        if (service != null) {
            service.addTask(appInfo);
        }
        //刷新Download fragment
        download.notifyDataSetChanged();
        //更新UI
        setCount(RequestType.DOWNLOAD, getServiceData().size());
    }

    /**
     * Precondition: the service is connected. i is the row position on the download page, used by
     * the service as an index into its own lists.
     */
    public void removeTask(int i) {
        service.removeTask(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Both buttons close the screen with a result code; 88 and 89 are the same codes
                // handled in onActivityResult.
                finish(88);
                break;
            case R.id.btn_pair:
                finish(89);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 11 is handled: 88 refreshes all three pages, and 89 closes this screen too,
        // passing 89 on.
        if (requestCode == 11) {
            switch (resultCode) {
                case 88:
                    updateData();
                    break;
                case 89:
                    finish(89);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateData() {
        if (update != null) {
            update.updateData();
        }
        if (uninstall != null) {
            uninstall.updateData();
        }
        if (download != null) {
            download.notifyDataSetChanged();
        }
    }

    class ViewPagerOnChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example with screenWidth 1080, where a third is 360: on page 0 at position 0 with
            // offset 0.5 the margin is 1080*0.5/3 = 180, and on page 1 swiping back at position 0
            // with offset 0.25 it is -(0.75)*360 + 360 = 90. Pairs not listed leave the margin
            // unchanged.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tab_line.getLayoutParams();
            if (currentPage == 0 && position == 0) {
                params.leftMargin = (int) (screenWidth * positionOffset * 1.0 / 3 + currentPage * (screenWidth / 3));
            } else if (currentPage == 1 && position == 1) {
                params.leftMargin = (int) (screenWidth * positionOffset * 1.0 / 3 + currentPage * (screenWidth / 3));
            } else if (currentPage == 1 && position == 0) {
                params.leftMargin = (int) (-(1.0f - positionOffset) * (screenWidth * 1.0 / 3) + currentPage * (screenWidth / 3));
            } else if (currentPage == 2 && position == 1) {
                params.leftMargin = (int) (-(1.0f - positionOffset) * (screenWidth * 1.0 / 3) + currentPage * (screenWidth / 3));
            }
            tab_line.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            resetTextColor();
            switch (position) {
                case PAGE_UPDATE_INDEX:
                    tv_update.setTextColor(0xff00caa7);
                    break;
                case PAGE_UNINSATALL_INDEX:
                    tv_uninstall.setTextColor(0xff00caa7);
                    break;
                case PAGE_DOWNLOAD_INDEX:
                    tv_downloading.setTextColor(0xff00caa7);
                    break;
                default:
                    break;
            }
            // Updated after recolouring, so later onPageScrolled calls measure from the newly
            // selected page.
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Each tab is a third of the screen width with integer division, for example 1080 gives 360.
     */
    private void getTabLineWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tab_line.getLayoutParams();
        params.width = screenWidth / 3;
        tab_line.setLayoutParams(params);
    }

    /**
     * Wifi on and off do nothing here; only onNetWorkChanged reacts, through the pairing check.
     */
    @Override
    public void onWifiEnable() {

    }

    @Override
    public void onWifiDisable() {

    }

    @Override
    public void onNetWorkChanged() {
        //检查pairState
        if (PrefUtils.getDevicePair(this)) {
            // The pairing is saved as false, so later resumes also show the unpaired layout and
            // clear tasks.
            PrefUtils.saveDevicePair(this, false);
            if (service != null) {
                service.removeAllTask();
            }
            updateUI(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before unbinding so the service stops reporting to this screen;
        // the receiver registered on the first resume is released here.
        super.onDestroy();
        if (service != null) {
            service.removeCallback(this);
        }
        unbindService(conn);
        unregisterReceiver(wifiReceiver);
    }
}
