/*
 * Drives the device tab: it follows Wi-Fi on and off through a WifiReceiver, runs a DeviceSearch
 * whose results arrive in onDeviceDataChange, and sends a pair request to the device whose IP,
 * name and id are stored in PrefUtils. The state field (no device, found but unpaired, paired) and
 * isOpenWifi together decide which child views updateUI shows. Pairing starts from confirmPair at
 * start-up, from onPair when the user picks a device, or from a discovery callback after a retry
 * sets confirm. A successful pair then tries an opt login and forwards the opt key to the device,
 * while a Handler loop pulses a DiffuseCircleView until the view is destroyed.
 */
package com.iqiyi.vr.assistant.ui.home.device;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.loginui.api.PassportUI;
import com.iqiyi.loginui.bean.OptKeyInfo;
import com.iqiyi.loginui.listener.IOptLoginListener;
import com.iqiyi.loginui.ui.view.DiffuseCircleView;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.connect.OrderSender;
import com.iqiyi.vr.assistant.custom.dialog.PairFailDialog;
import com.iqiyi.vr.assistant.custom.dialog.PairSuccessDialog;
import com.iqiyi.vr.assistant.listener.DeviceDataCallback;
import com.iqiyi.vr.assistant.listener.SenderListener;
import com.iqiyi.vr.assistant.listener.WifiStateListener;
import com.iqiyi.vr.assistant.model.DeviceInfo;
import com.iqiyi.vr.assistant.receiver.DeviceSearch;
import com.iqiyi.vr.assistant.receiver.WifiReceiver;
import com.iqiyi.vr.assistant.ui.controller.ControllerActivity;
import com.iqiyi.vr.assistant.ui.faq.FaqActivity;
import com.iqiyi.vr.assistant.util.CommonUtils;
import com.iqiyi.vr.assistant.util.LogUtils;
import com.iqiyi.vr.assistant.util.LoginUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;
import com.iqiyi.vr.assistant.util.WifiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DeviceFragment extends Fragment implements WifiStateListener, DeviceDataCallback {

    private static final String TAG = DeviceFragment.class.getSimpleName();

    private View deviceView;

    private WifiOpenView wifiOpenView;
    private WifiCloseView wifiCloseView;
    private DeviceNoPairView deviceNoPairView;
    private DevicePairView devicePairView;
    private NoDeviceView noDeviceView;
    
    private WifiReceiver wifiReceiver;

    private WifiUtils wifiUtil;
    private DeviceSearch deviceSearch;

    /**
     * Devices found by discovery other than the stored one. The discovery callback writes to it,
     * and the UI thread clears and walks it, so every access locks the list itself.
     */
    private List<DeviceInfo> broadcastList = new ArrayList<DeviceInfo>();

    /**
     * Values of state. confirmPair and the pair callbacks set them, and only updateUI reads them.
     */
    private static final int DEVICE_PAIR = 2;
    private static final int DEVICE_NO_PAIR = 1;
    private static final int NO_DEVICE_STATE = 0;

    /**
     * Stays false until onWifiEnable is called, and while it is false updateUI shows only the
     * Wi-Fi closed view.
     */
    private boolean isOpenWifi = false;
    private int state = NO_DEVICE_STATE;

    private TextView btn_explain;

    /**
     * When true, a failed pair request shows PairFailDialog. A user-started pair or retry sets it,
     * and any dialog resets it, so the automatic pair from onActivityCreated fails silently.
     */
    private boolean isShowPairFail = false;
    private DiffuseCircleView dcv_circle;

    /**
     * Set in onDestroyView, which ends the animation loop at its next message or delayed runnable.
     */
    private boolean destory = false;

    /**
     * Set by a retry so that the next discovery callback calls confirmPair again, even for the
     * stored device at an unchanged IP. It is cleared when a pair succeeds, or when one fails
     * while a failure dialog is due.
     */
    private boolean confirm = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        deviceView = inflater.inflate(R.layout.fragment_device, container, false);
        return deviceView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData creates the wifiUtil and deviceSearch that the initView
        // listeners use, and confirmPair needs the views that initView binds before updateUI runs.
        initData();
        initView();

        confirmPair();
    }

    /**
     * Drops any pending pulse message before posting a new one 1000 ms ahead, so repeated calls
     * never stack messages. With the 3100 ms pulse in startAnimation, the circle repeats every 4.1
     * s.
     */
    private void sendAnimMessage() {
        mAnimHandler.removeMessages(1);
        mAnimHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private Handler mAnimHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // After onDestroyView the loop ends here instead of touching the dead view.
                if (destory) {
                    return;
                }
                startAnimation();
            }
            super.handleMessage(msg);
        }
    };
    
    private void initData() {
        // The receiver is registered first, and the matching unregister is in onDestroy. Discovery
        // starts at once and reports through onDeviceDataChange.
        wifiReceiver = new WifiReceiver(this);
        registerReceiver();
        wifiUtil = new WifiUtils(getActivity());
        deviceSearch = new DeviceSearch(getActivity(), wifiUtil, this);
        deviceSearch.startDiscovery();
        LogUtils.logD(TAG, "ip =="+PrefUtils.getDeviceIp(getActivity())+"mac =="+PrefUtils.getMac(getActivity()));
    }

    private void initView() {
        wifiCloseView = (WifiCloseView) deviceView.findViewById(R.id.wifi_close);
        wifiCloseView.setOnWifiCloseViewListener(new WifiCloseView.OnWifiCloseViewListener() {
            @Override
            public void onOpenWifi() {
                wifiUtil.openWifi();
            }
        });
        wifiOpenView = (WifiOpenView) deviceView.findViewById(R.id.wifi_open);
        wifiOpenView.setOnWifiOpenViewListener(new WifiOpenView.OnWifiOpenViewListener() {
            @Override
            public void onPair(DeviceInfo device) {
                // Stores the chosen device as the current one, then pairs with it. isShowPairFail
                // makes a failure visible to the user.
                PrefUtils.saveDeviceName(getActivity(), device.getDeviceName());
                PrefUtils.saveDeviceWifi(getActivity(), device.getWifiName());
                PrefUtils.saveDeviceIp(getActivity(), device.getIp());
                PrefUtils.saveDeviceId(getActivity(), device.getDeviceId());
                PrefUtils.saveMac(getActivity(), device.getMac());

                isShowPairFail = true;

                confirmPair();
            }

            @Override
            public void onRefresh() {
                // Empties the found list before discovery runs again, so devices that no longer
                // answer drop off. Discovery is not restarted if it is still running.
                synchronized (broadcastList) {
                    broadcastList.clear();
                }
                if (!deviceSearch.isDiscoveryRunning()) {
                    deviceSearch.startDiscovery();
                }
            }
        });
        noDeviceView = (NoDeviceView) deviceView.findViewById(R.id.no_device);

        deviceNoPairView = (DeviceNoPairView) deviceView.findViewById(R.id.device_no_pair);
        deviceNoPairView.setOnDeviceNoPairViewListener(new DeviceNoPairView.OnDeviceNoPairViewListener() {
            @Override
            public void onRetryConnect() {
                // A retry sends no request directly. confirm makes the next discovery callback,
                // once it has stored a freshly found IP, call confirmPair.
                isShowPairFail = true;
                synchronized (broadcastList) {
                    broadcastList.clear();
                }
                confirm = true;
                if (!deviceSearch.isDiscoveryRunning()) {
                    deviceSearch.startDiscovery();
                }
            }
        });
        devicePairView = (DevicePairView) deviceView.findViewById(R.id.device_pair);
        devicePairView.setOnDevicePairViewListener(new DevicePairView.OnDevicePairViewListener() {
            @Override
            public void onController() {
                Intent controller = new Intent(getActivity(), ControllerActivity.class);
                // These are started through the activity, so request codes 17 and 18 return to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(controller, 17);
            }
        });

        btn_explain = (TextView) deviceView.findViewById(R.id.btn_explain);
        btn_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent faq = new Intent(getActivity(), FaqActivity.class);
                getActivity().startActivityForResult(faq, 18);
            }
        });

        dcv_circle = (DiffuseCircleView) deviceView.findViewById(R.id.dcv_circle);

        // Starts the pulse loop once the circle view is bound.
        sendAnimMessage();
    }
    
    /**
     * Shows and starts the circle, then after 3100 ms hides it and schedules the next round
     * through sendAnimMessage. Each step checks destory, so a destroyed view ends the loop.
     */
    private void startAnimation() {
        if (!destory) {
            dcv_circle.setVisibility(View.VISIBLE);
            dcv_circle.start();
            dcv_circle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destory) {
                        dcv_circle.stop();
                        dcv_circle.setVisibility(View.GONE);

                        sendAnimMessage();
                    }
                }
            }, 3100);
        }
    }

    /**
     * Only stores the value, and callers must call updateUI to show it. Values other than the
     * three constants leave the child views as they are.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * With Wi-Fi on, shows the open view plus exactly one of the three state views; with Wi-Fi
     * off, shows only the closed view. The stored name and Wi-Fi labels are set only when
     * non-empty, so older text stays otherwise.
     */
    public void updateUI() {
        if (isOpenWifi) {
            wifiOpenView.setVisibility(View.VISIBLE);
            wifiCloseView.setVisibility(View.GONE);

            String deviceName = PrefUtils.getDeviceName(getActivity());
            String deviceWifi = PrefUtils.getDeviceWifi(getActivity());

            switch (state) {
                case NO_DEVICE_STATE:
                    noDeviceView.setVisibility(View.VISIBLE);
                    devicePairView.setVisibility(View.GONE);
                    deviceNoPairView.setVisibility(View.GONE);
                    break;
                case DEVICE_NO_PAIR:
                    noDeviceView.setVisibility(View.GONE);
                    devicePairView.setVisibility(View.GONE);
                    deviceNoPairView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(deviceName)) {
                        deviceNoPairView.setDeviceName(deviceName);
                    }
                    break;
                case DEVICE_PAIR:
                    noDeviceView.setVisibility(View.GONE);
                    devicePairView.setVisibility(View.VISIBLE);
                    deviceNoPairView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(deviceName)) {
                        devicePairView.setDeviceName(deviceName);
                    }
                    if (!TextUtils.isEmpty(deviceWifi)) {
                        devicePairView.setWifiName(deviceWifi);
                    }
                    break;
            }
        } else {
            wifiOpenView.setVisibility(View.GONE);
            noDeviceView.setVisibility(View.GONE);
            deviceNoPairView.setVisibility(View.GONE);
            devicePairView.setVisibility(View.GONE);
            wifiCloseView.setVisibility(View.VISIBLE);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiReceiver, filter);
    }

    @Override
    public void onWifiEnable() {
        isOpenWifi = true;
        updateUI();
    }

    @Override
    public void onWifiDisable() {
        isOpenWifi = false;
        updateUI();
    }

    @Override
    public void onNetWorkChanged() {
    }

    @Override
    public void onDeviceDataChange(DeviceInfo device) {

        // The callback is matched against the stored device by id.
        String deviceId = PrefUtils.getDeviceId(getActivity());
        String deviceIp = PrefUtils.getDeviceIp(getActivity());

        if (device.getDeviceId().equals(deviceId)) {
            // The same device at the same IP needs nothing unless a retry is pending. A new IP or
            // a pending retry overwrites every stored field with the fresh data.
            if (device.getIp().equals(deviceIp) && !confirm) {
                return;
            }
            PrefUtils.saveDeviceName(getActivity(), device.getDeviceName());
            PrefUtils.saveDeviceWifi(getActivity(), device.getWifiName());
            PrefUtils.saveDeviceIp(getActivity(), device.getIp());
            PrefUtils.saveDeviceId(getActivity(), device.getDeviceId());
            PrefUtils.saveMac(getActivity(), device.getMac());
        } else {
            // Discovery calls back on its own thread; the UI thread clears and walks the same list.
            synchronized (broadcastList) {
                // Other devices are added once, and CommonUtils decides what counts as the same
                // device.
                boolean exist = CommonUtils.checkDeviceInfoExist(device, broadcastList);
                if (!exist) {
                    broadcastList.add(device);
                }
            }
        }

        // UI work goes back to the main thread. A pending retry re-runs confirmPair, which sends
        // the pair request to the IP just stored.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDeviceList();
                if (confirm) {
                    confirmPair();
                }
            }
        });

    }
    
    /**
     * Nothing happens without a stored auth cookie. A login failure is ignored, and a success
     * hands the opt key to sendOptKey.
     */
    private void goOptLogin(String deviceId) {
        PassportUI.setVRDeviceInfo(getActivity(), deviceId);
        String authcookie = PrefUtils.getAuthCookie(getActivity());
        if (!TextUtils.isEmpty(authcookie)) {
            PassportUI.opt_login(getActivity(), authcookie, new IOptLoginListener() {
                @Override
                public void onOptLoginSuccess(OptKeyInfo optKeyInfo) {
                    String optKey = optKeyInfo.getOptKey();
                    
                    sendOptKey(optKey);
                }

                @Override
                public void onOptLoginFailure() {

                }
            });
        }
    }
    
    /**
     * Builds {"sign":"opt","optkey":...} and sends it to the stored device IP. Nothing is sent
     * when no IP is stored.
     */
    private void sendOptKey(String optKey) {
        JSONObject opt = null;
        try {
            opt = new JSONObject();
            opt.put("sign", "opt");
            opt.put("optkey", optKey);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        String deviceIp = PrefUtils.getDeviceIp(getActivity());
        if (!TextUtils.isEmpty(deviceIp)) {
            new OrderSender(getActivity(), deviceIp, opt.toString(), new SenderListener() {
                @Override
                public void onSuccess() {
                }
            }).start();
        }

    }

    /**
     * Does nothing until a device IP is stored. It resets the stored pair flag to false and, with
     * no stored name, shows the no-device state. With a name it shows the unpaired state and sends
     * a pair request, whose success callback later moves to the paired state.
     */
    private void confirmPair() {
        String deviceIp = PrefUtils.getDeviceIp(getActivity());
        if (!TextUtils.isEmpty(deviceIp)) {
            String deviceName = PrefUtils.getDeviceName(getActivity());
            PrefUtils.saveDevicePair(getActivity(), false);
            if (TextUtils.isEmpty(deviceName)) {
                state = NO_DEVICE_STATE;
            } else {
                state = DEVICE_NO_PAIR;
                sendPairRequest();
            }
            updateUI();
        }
    }

    /**
     * Sends {"sign":"pair","deviceId":...} to the stored device IP through OrderSender, using this
     * phone's id from LoginUtils.
     */
    private void sendPairRequest() {
        if (!TextUtils.isEmpty(PrefUtils.getDeviceIp(getActivity()))) {
            String ip = PrefUtils.getDeviceIp(getActivity());
            JSONObject pair = null;
            try {
                pair = new JSONObject();
                pair.put("sign", "pair");
                pair.put("deviceId", LoginUtils.getInstance(getActivity()).getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            new OrderSender(getActivity(), ip, pair.toString(), new SenderListener() {
                @Override
                public void onSuccess() {
                    LogUtils.logD(TAG, "onSuccess");
                    // Records the pair in state and prefs, shows the success dialog, then starts
                    // the opt login for the stored device id.
                    state = DEVICE_PAIR;
                    updateUI();
                    PairSuccessDialog dialog = new PairSuccessDialog(getActivity());
                    dialog.show(getActivity().getResources().getString(R.string.device_pair_success));
                    PrefUtils.saveDevicePair(getActivity(), true);
                    
                    String deviceId = PrefUtils.getDeviceId(getActivity());
                    if (!TextUtils.isEmpty(deviceId)) {
                        goOptLogin(deviceId);
                    }
                    
                    // Both flags reset, so later automatic confirms stay silent on failure.
                    isShowPairFail = false;
                    confirm = false;
                }

                @Override
                public void onFailure() {
                    LogUtils.logD(TAG, "onFailure");
                    // The failure dialog shows once per user-started attempt. Without
                    // isShowPairFail, only the pref is reset.
                    PrefUtils.saveDevicePair(getActivity(), false);
                    if (isShowPairFail) {
                        PairFailDialog dialog = new PairFailDialog(getActivity());
                        dialog.show();
                        isShowPairFail = false;
                        confirm = false;
                    }
                }
            }).start();

            // Runs right after the request is started, not after its result, so the list drops the
            // device being paired at once.
            refreshDeviceList();
        }
    }

    /**
     * Removes the stored device from the found list so it is not offered twice, then passes the
     * list to the open view, all under the list lock. Example: the list [A, B] with stored id B
     * leaves [A].
     */
    private void refreshDeviceList() {
        String deviceId = PrefUtils.getDeviceId(getActivity());
        synchronized (broadcastList) {
            if (broadcastList != null) {
                for (Iterator<DeviceInfo> iterator = broadcastList.iterator(); iterator.hasNext();) {
                    DeviceInfo value = iterator.next();
                    if (value.getDeviceId().equals(deviceId)) {
                        iterator.remove();
                    }
                }
            }
            wifiOpenView.refresh(broadcastList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the animation handler and runnable from touching dcv_circle after the view is
        // gone.
        destory = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made from initData.
        getActivity().unregisterReceiver(wifiReceiver);
    }
}
