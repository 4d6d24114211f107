/*
 * Hosts the app's three-tab home screen (device, app store, manager) on a ViewPager, where
 * selecting a page highlights its tab and the device page refreshes its pairing state. It starts
 * and binds AppManagerService: add-task requests coming into onAddTask go to that service, and
 * progress it reports through onProgress is passed to the app store page on the UI thread. It also
 * binds DownloadManagerService, which on connect is asked for updates to this app's own package;
 * offered updates open an UpdateDialog, and confirming starts the download. Wi-Fi and connectivity
 * broadcasts drop a saved device pairing, clear all tasks and reload the store lists. initData
 * uses the views found in initContentView, so it has to run after it.
 */
package com.iqiyi.vr.assistant.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.FragmentAdapter;
import com.iqiyi.vr.assistant.custom.FixSpeedScroller;
import com.iqiyi.vr.assistant.custom.dialog.ExitDialog;
import com.iqiyi.vr.assistant.custom.dialog.UpdateDialog;
import com.iqiyi.vr.assistant.listener.OnAddTaskListener;
import com.iqiyi.vr.assistant.listener.ProgressCallback;
import com.iqiyi.vr.assistant.listener.WifiStateListener;
import com.iqiyi.vr.assistant.listener.event.TabButtonOnClickListener;
import com.iqiyi.vr.assistant.listener.event.TabViewOnChangeListener;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.receiver.WifiReceiver;
import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.ui.BaseActivity;
import com.iqiyi.vr.assistant.ui.home.appstore.AppStoreFragment;
import com.iqiyi.vr.assistant.ui.home.device.DeviceFragment;
import com.iqiyi.vr.assistant.ui.home.manager.ManagerFragment;
import com.iqiyi.vr.assistant.update.DownloadManagerService;
import com.iqiyi.vr.assistant.update.db.DownloadInfo;
import com.iqiyi.vr.assistant.util.LogUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements TabViewOnChangeListener.PageSelectListener, OnAddTaskListener<AppInfo>, ProgressCallback<AppInfo>, WifiStateListener, DownloadManagerService.Callback {

    private LinearLayout home_ll_device;
    private LinearLayout home_ll_appstore;
    private LinearLayout home_ll_manager;

    private ImageView home_iv_device;
    private ImageView home_iv_appstore;
    private ImageView home_iv_manager;

    private TextView home_tv_device;
    private TextView home_tv_appstore;
    private TextView home_tv_manager;

    private ViewPager home_vp_list;
    /**
     * Filled in initData in page order; its indices are the PAGE_*_INDEX values below.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private FragmentAdapter fragmentAdapter;

    private DeviceFragment device;
    private AppStoreFragment appStore;
    private ManagerFragment manager;

    /**
     * Null until conn connects and again after a disconnect, so every use of it is null-checked.
     */
    private AppManagerService service;
    private WifiReceiver wifiReceiver;

    private static final int PAGE_DEVICE_INDEX = 0;
    private static final int PAGE_APPSTORE_INDEX = 1;
    private static final int PAGE_MANAGE_INDEX = 2;

    private DownloadManagerService downloadManagerService;

    /**
     * Connection for AppManagerService; the binding is asynchronous, so the service is usable only
     * after onServiceConnected runs.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HomeActivity.this.service = ((AppManagerService.AppManagerBinder) service).getService();
            // Registers this activity for progress callbacks; onDestroy removes the registration
            // before unbinding.
            HomeActivity.this.service.addCallback(HomeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the field makes onAddTask, onResume and onNetWorkChanged skip the service
            // until it reconnects.
            HomeActivity.this.service = null;
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);

        home_ll_device = (LinearLayout) getView(R.id.home_ll_device);
        home_ll_appstore = (LinearLayout) getView(R.id.home_ll_appstore);
        home_ll_manager = (LinearLayout) getView(R.id.home_ll_manager);

        home_iv_device = (ImageView) getView(R.id.home_iv_device);
        home_iv_appstore = (ImageView) getView(R.id.home_iv_appstore);
        home_iv_manager = (ImageView) getView(R.id.home_iv_manager);

        home_tv_device = (TextView) getView(R.id.home_tv_device);
        home_tv_appstore = (TextView) getView(R.id.home_tv_appstore);
        home_tv_manager = (TextView) getView(R.id.home_tv_manager);

        home_vp_list = (ViewPager) getView(R.id.home_vp_list);
    }

    @Override
    public void initData() {

        Intent intent = new Intent(this, AppManagerService.class);
        // Started as well as bound, so under Android's rules the service keeps running after
        // onDestroy unbinds it, until something stops it.
        startService(intent);

        bindService(intent, conn, Context.BIND_AUTO_CREATE);

        Intent update = new Intent(this, DownloadManagerService.class);
        // The update service is only bound, never started, so it lives only as long as this
        // binding.
        bindService(update, updateConn, Context.BIND_AUTO_CREATE);

        home_ll_device.setOnClickListener(new TabButtonOnClickListener(home_vp_list, PAGE_DEVICE_INDEX));
        home_ll_appstore.setOnClickListener(new TabButtonOnClickListener(home_vp_list, PAGE_APPSTORE_INDEX));
        home_ll_manager.setOnClickListener(new TabButtonOnClickListener(home_vp_list, PAGE_MANAGE_INDEX));

        // The list order must match PAGE_*_INDEX, the pages the tab listeners open. onSelect
        // and setPage rely on that mapping.
        device = new DeviceFragment();
        appStore = new AppStoreFragment();
        manager = new ManagerFragment();

        fragmentList.add(device);
        fragmentList.add(appStore);
        fragmentList.add(manager);

        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        home_vp_list.setAdapter(fragmentAdapter);
        // The page listener is added after this call, so this first selection does not run
        // onSelect.
        home_vp_list.setCurrentItem(PAGE_DEVICE_INDEX);

        // The listener is given this activity as its PageSelectListener; page changes reach
        // onSelect through it.
        home_vp_list.addOnPageChangeListener(new TabViewOnChangeListener(this));

    }

    /**
     * 通过反射替换ViewPager的mScroller，以调整切换页面的滑动速度
     */
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixSpeedScroller scroller = new FixSpeedScroller(home_vp_list.getContext());
            mScroller.set(home_vp_list, scroller);



        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on the first resume only; onDestroy unregisters it.
        if (wifiReceiver == null) {
            wifiReceiver = new WifiReceiver(this);
            registerReceiver();
        }


        LogUtils.logD("HomeActivity", "pair state ==" + PrefUtils.getDevicePair(this));

        // On every resume, including the first, an unpaired device clears all pending tasks and
        // reloads the app store lists.
        if (!PrefUtils.getDevicePair(this)) {
            if (service != null) {
                service.removeAllTask();
            }
            if (appStore != null) {
                appStore.updateData();
            }
        }
    }

    /**
     * The receiver was built with this activity as its WifiStateListener; the filter takes both
     * Wi-Fi on/off changes and connectivity changes.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * 直接跳转到某一个界面
     *
     * @param index
     */
    public void setPage(int index) {
        home_vp_list.setCurrentItem(index);
        // If the index differs from the current page, onSelect also runs, so the device page can
        // be refreshed twice.
        checkDeviceState();
    }

    /**
     * Sets all three tabs to their unselected icon and color, so onSelect can then highlight just
     * one.
     */
    private void reset() {
        home_iv_device.setBackgroundResource(R.mipmap.home_device_unselect);
        home_iv_appstore.setBackgroundResource(R.mipmap.home_appstore_unselect);
        home_iv_manager.setBackgroundResource(R.mipmap.home_manager_unselect);

        home_tv_device.setTextColor(getResources().getColor(R.color.home_unselect));
        home_tv_appstore.setTextColor(getResources().getColor(R.color.home_unselect));
        home_tv_manager.setTextColor(getResources().getColor(R.color.home_unselect));
    }

    /**
     * Does nothing while paired. When unpaired, the device page gets state 0 if no device name is
     * saved (null or "") and state 1 if one is, then redraws.
     */
    public void checkDeviceState() {
        if (!PrefUtils.getDevicePair(this)) {
            if (TextUtils.isEmpty(PrefUtils.getDeviceName(this))) {
                device.setState(0);
                device.updateUI();
            } else {
                device.setState(1);
                device.updateUI();
            }

        }
    }

    @Override
    public void onSelect(int position) {
        // A position outside 0 to 2 leaves every tab unselected.
        reset();

        switch (position) {
            case PAGE_DEVICE_INDEX:

                home_iv_device.setBackgroundResource(R.mipmap.home_device_select);
                home_tv_device.setTextColor(getResources().getColor(R.color.home_select));

                // Only the device page refreshes its state on selection; the other two just change
                // the tab highlight.
                checkDeviceState();

                break;

            case PAGE_APPSTORE_INDEX:

                home_iv_appstore.setBackgroundResource(R.mipmap.home_appstore_select);
                home_tv_appstore.setTextColor(getResources().getColor(R.color.home_select));

                break;

            case PAGE_MANAGE_INDEX:

                home_iv_manager.setBackgroundResource(R.mipmap.home_manager_select);
                home_tv_manager.setTextColor(getResources().getColor(R.color.home_select));

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 11 to 14 share one handling: result 88 reloads the app store lists and 89
        // jumps to the device page. Code 15 with result 90 also refreshes the manager page's VIP
        // level. Codes 17 and 18 act only on 88. Any other code or result is ignored.
        switch (requestCode) {
            case 11:
                switch (resultCode) {
                    case 88:
                        appStore.updateData();
                        break;

                    case 89:
                        setPage(PAGE_DEVICE_INDEX);
                        break;
                }
                break;
            case 12:
                switch (resultCode) {
                    case 88:
                        appStore.updateData();
                        break;

                    case 89:
                        setPage(PAGE_DEVICE_INDEX);
                        break;
                }
                break;
            case 13:
                switch (resultCode) {
                    case 88:
                        appStore.updateData();
                        break;
                    case 89:
                        setPage(PAGE_DEVICE_INDEX);
                        break;
                }
                break;
            case 14:
                switch (resultCode) {
                    case 88:
                        appStore.updateData();
                        break;
                    case 89:
                        setPage(PAGE_DEVICE_INDEX);
                        break;
                }
                break;


            case 15:
                switch (resultCode) {
                    case 90:
                        appStore.updateData();
                        manager.updateVipLevel();
                        break;
                }
                break;


            case 17:
                switch (resultCode) {
                    case 88:
                        appStore.updateData();
                        break;
                }
                break;


            case 18:
                switch (resultCode) {
                    case 88:
                        appStore.updateData();
                        break;
                }
                break;


        }
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed before unbinding so the service holds no callback into this destroyed activity.
        if (service != null) {
            service.removeCallback(this);
        }

        unbindService(conn);
        unbindService(updateConn);
        // Pairs with the registration made on the first onResume.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onProgress(final AppInfo info, final int progress) {
        // The fragment's views must be touched on the main thread; runOnUiThread posts the update
        // there, whatever thread the service reports from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appStore.updateProgress(info, progress);
            }
        });
    }

    @Override
    public void onAddTask(AppInfo info) {

        // Forwards the task to the bound service; before conn has connected it is dropped.
        if (service != null) {
            service.addTask(info);
        }
    }

    @Override
    public void onWifiEnable() {

    }

    @Override
    public void onWifiDisable() {

    }

    @Override
    public void onNetWorkChanged() {
        // Acts only while paired: any network change clears the pairing flag, removes all tasks
        // and reloads the store. When already unpaired, it does nothing.
        if (PrefUtils.getDevicePair(this)) {
            PrefUtils.saveDevicePair(this, false);
            if (service != null) {
                service.removeAllTask();
            }
            if (appStore != null) {
                appStore.updateData();
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; the activity finishes only when the dialog's onExit is
        // called.
        ExitDialog exitDialog = new ExitDialog(this, exitDialogListener);
        exitDialog.show();
    }

    ExitDialog.OnExitDialogListener exitDialogListener = new ExitDialog.OnExitDialogListener() {
        @Override
        public void onExit() {
            finish();
        }
    };

    private ServiceConnection updateConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadManagerService = ((DownloadManagerService.DownloadManagerServiceBinder) service).getService();
            downloadManagerService.setCallback(HomeActivity.this);

            // Asks about this app's own package; any offered update comes back through update().
            downloadManagerService.requestUpdate("com.iqiyi.vr.assistant");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadManagerService = null;
        }
    };

    @Override
    public void update(DownloadInfo[] info) {
        UpdateDialog updateDialog = new UpdateDialog(this, info, updateDialogListener);
        updateDialog.show();
    }

    UpdateDialog.OnUpdateDialogListener updateDialogListener = new UpdateDialog.OnUpdateDialogListener() {
        @Override
        public void onUpdate(DownloadInfo[] downloadInfo) {
            // Hands the confirmed downloads back to the bound update service.
            downloadManagerService.downloadApk(downloadInfo);
        }
    };
}
