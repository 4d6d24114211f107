/*
 * Hosts the file-transfer screen, switching between a file picker, a review of the selected files
 * and a transfer list backed by TransferService. initData starts and binds the service. Once
 * connected, the activity registers itself for progress reports, and updateUI shows the transfer
 * list whenever the service has tasks, or the picker otherwise. Fragments report selections
 * through onFileSelect, which keeps selectedFiles and the shown count current, and starting a
 * transfer hands files to the service. A Wi-Fi and connectivity receiver registered in onResume
 * calls onNetWorkChanged, which clears the device pairing and the pending tasks.
 */
package com.iqiyi.vr.assistant.ui.filetransfer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.custom.dialog.TransferCancelDialog;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.OnFileSelectListener;
import com.iqiyi.vr.assistant.listener.ProgressCallback;
import com.iqiyi.vr.assistant.listener.WifiStateListener;
import com.iqiyi.vr.assistant.receiver.WifiReceiver;
import com.iqiyi.vr.assistant.service.TransferService;
import com.iqiyi.vr.assistant.ui.BaseActivity;
import com.iqiyi.vr.assistant.util.DisplayUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class FileTransferActivity extends BaseActivity implements OnFileSelectListener,
        ProgressCallback<FileInfo>, WifiStateListener {
    private static final String TAG = FileTransferActivity.class.getSimpleName();
    private TransferPreView view_transfer_pre;
    private TransferSelectView view_transfer_select;
    private TransferListView view_transfer_list;
    private final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 101;
    private WifiReceiver wifiReceiver;
    /**
     * Files currently picked, without duplicates; onFileSelect is the only method that changes
     * this list.
     */
    private List<FileInfo> selectedFiles = new ArrayList<>();
    /**
     * Null until the binding connects and again after a disconnect; updateUI, onResume and
     * onNetWorkChanged check for null before using it.
     */
    private TransferService service;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Registers for progress first. updateUI then shows the transfer list if the service
            // already holds tasks, which can happen because the service was started as well as
            // bound.
            service = ((TransferService.TransferBinder) iBinder).getService();
            service.setProgressCallback(FileTransferActivity.this);
            updateUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    private TransferCancelDialog.OnTransferCancelListener cancelListener = new TransferCancelDialog.OnTransferCancelListener() {
        @Override
        public void onCancel() {
            // Cancelling drops all tasks and refreshes the list with what the service now returns;
            // updateUI falls back to the picker when that list is empty.
            service.removeTransferTasks();
            view_transfer_list.notifyDataSetChanged(service.getTransferList());
            updateUI();
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        DisplayUtils.initScreen(this);
        setContentView(R.layout.activity_file_transfer);
        view_transfer_pre = (TransferPreView) getView(R.id.view_transfer_pre);
        view_transfer_pre.setManager(getSupportFragmentManager());
        view_transfer_select = (TransferSelectView) getView(R.id.view_transfer_select);
        view_transfer_list = (TransferListView) getView(R.id.view_transfer_list);

        // The picker starts in the paired or unpaired state saved in preferences.
        view_transfer_pre.updatePreUI(PrefUtils.getDevicePair(this));
    }

    @Override
    public void initData() {
        Intent intent = new Intent(this, TransferService.class);
        // Starting the service as well as binding it keeps it running after onDestroy unbinds, so
        // transfers can continue when this screen closes.
        startService(intent);
        bindService(intent, conn, BIND_AUTO_CREATE);

        view_transfer_pre.setOnTransferPreViewListener(new TransferPreView.OnTransferPreViewListener() {
            @Override
            public void onPair() {
                finish(89);
            }

            @Override
            public void onBack() {
                finish(88);
            }

            @Override
            public void onTransfer() {
                // Nothing is queued while no file is selected.
                if (selectedFiles == null || selectedFiles.size() == 0)
                    return;
                service.addTransferTasks(selectedFiles);
                updateUI();
                view_transfer_pre.selectAll(false);
            }

            @Override
            public void onSelectList() {
                // The selection review replaces the picker and is filled from selectedFiles.
                view_transfer_pre.setVisibility(View.GONE);
                view_transfer_select.setVisibility(View.VISIBLE);
                view_transfer_select.notifyDataSetChanged(selectedFiles);
            }
        });

        view_transfer_list.setOnTransferListViewListener(new TransferListView.OnTransferListViewListener() {
            @Override
            public void onCancel() {
                TransferCancelDialog dialog = new TransferCancelDialog(FileTransferActivity.this, cancelListener);
                dialog.show();
            }

            @Override
            public void onBack() {
                finish(88);
            }
        });


        view_transfer_select.setOnTransferViewListener(new TransferSelectView.OnTransferViewListener() {
            @Override
            public void onBack() {
                view_transfer_pre.setVisibility(View.VISIBLE);
                view_transfer_select.setVisibility(View.GONE);
            }

            @Override
            public void onStartTransfer(List<FileInfo> infos) {
                // Files confirmed in the review are queued the same way as from the picker, and
                // the picker's selection is then cleared.
                service.addTransferTasks(infos);
                updateUI();
                view_transfer_pre.selectAll(false);
            }

            @Override
            public void onSelect(FileInfo info, boolean isSelect) {
                // A file toggled in the review is passed on to the picker, so both views show the
                // same selection.
                view_transfer_pre.select(info, isSelect);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume can run many times; unregistering the previous receiver before creating a new
        // one leaves exactly one registration.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = new WifiReceiver(this);
        registerReceiver();
        // If the pairing was lost while the screen was away, pending tasks are dropped and the
        // picker shows its unpaired state. The service can still be null on the first resume
        // because binding completes asynchronously.
        if (!PrefUtils.getDevicePair(this)) {
            if (service != null)
                service.removeTransferTasks();
            updateUI();
            view_transfer_pre.updatePreUI(false);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Returns early until the service is bound. A null or empty task list shows the picker;
     * otherwise the transfer list replaces the picker and is refreshed.
     */
    private void updateUI() {
        if (service == null) {
            return;
        }
        if (service.getTransferList() == null || service.getTransferList().size() == 0) {
            view_transfer_list.setVisibility(View.GONE);
            view_transfer_pre.setVisibility(View.VISIBLE);
            return;
        }
        view_transfer_list.setVisibility(View.VISIBLE);
        view_transfer_pre.setVisibility(View.GONE);
        view_transfer_list.notifyDataSetChanged(service.getTransferList());
    }

    public void resetSelectAll(boolean isSelectAll) {
        view_transfer_pre.resetSelectAll(isSelectAll);
    }

    @Override
    public void onFileSelect(FileInfo info, boolean isSelect) {

        // Adding a file that is already selected, or removing one that is not, leaves the list
        // unchanged, so the shown count equals the number of distinct selected files.
        if (isSelect) {
            if (!selectedFiles.contains(info))
                selectedFiles.add(info);
        } else {
            selectedFiles.remove(info);
        }

        view_transfer_pre.setSelectNum(selectedFiles.size());
    }

    @Override
    public void onProgress(final FileInfo info, final int progress) {
        // Progress reports are moved onto the main thread before any view is touched; once the
        // service's list is empty, updateUI switches back to the picker.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view_transfer_list.updateProgress(info, progress);
                if (service.getTransferList() == null || service.getTransferList().size() == 0) {
                    updateUI();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding and the receiver registered in onResume; the service itself keeps
        // running because it was also started.
        unbindService(conn);
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onWifiEnable() {

    }

    @Override
    public void onWifiDisable() {

    }

    @Override
    public void onNetWorkChanged() {
        // A Wi-Fi or connectivity change while paired clears the saved pairing and all pending
        // tasks; while unpaired it does nothing.
        if (PrefUtils.getDevicePair(this)) {
            PrefUtils.saveDevicePair(this, false);
            if (service != null)
                service.removeTransferTasks();
            updateUI();
        }
    }
}
