/*
 * Finds devices on the local network through an NSD helper that browses for HTTP-over-TCP
 * services, and turns each resolved service into a DeviceInfo for the callback. The constructor
 * builds the helper at once, so startDiscovery, stopDiscovery and isDiscoveryRunning can be called
 * right after construction. Only the resolved event is handled, and the other NSD events,
 * including errors, are ignored. The WiFi name comes from WifiUtils at resolve time, not from the
 * service.
 */
package com.iqiyi.vr.assistant.receiver;

import android.content.Context;

import com.iqiyi.vr.assistant.listener.DeviceDataCallback;
import com.iqiyi.vr.assistant.model.DeviceInfo;
import com.iqiyi.vr.assistant.util.LogUtils;
import com.iqiyi.vr.assistant.util.WifiUtils;
import com.iqiyi.vr.nsdlibrary.NsdHelper;
import com.iqiyi.vr.nsdlibrary.NsdListener;
import com.iqiyi.vr.nsdlibrary.NsdService;

/*
*
* 描述: NSD 服务广播和稳定的发现
*/
public class DeviceSearch {

    private static final String TAG = DeviceSearch.class.getSimpleName();
    private DeviceDataCallback listener;

    private NsdListener nsdListener;
    private WifiUtils wifiUtils;
    private NsdHelper nsdHelper;
    private Context context;

    public DeviceSearch(Context context, WifiUtils wifiUtils, DeviceDataCallback listener) {
        this.context = context;
        this.listener = listener;
        this.wifiUtils = wifiUtils;
        init();
    }

    private void init() {
        nsdListener = new NsdListener() {
            @Override
            public void onNsdRegistered(NsdService nsdService) {
            }

            @Override
            public void onNsdDiscoveryFinished() {

            }

            @Override
            public void onNsdServiceFound(NsdService nsdService) {
            }

            @Override
            public void onNsdServiceResolved(NsdService nsdService) {
                String name = nsdService.getName();
                String ip = nsdService.getHostIp();
                parseData(name, ip);
            }

            @Override
            public void onNsdServiceLost(NsdService nsdService) {

            }

            @Override
            public void onNsdError(String errorMessage, int errorCode, String errorSource) {

            }
        };
        nsdHelper = new NsdHelper(context, nsdListener);
        // 使能log
        nsdHelper.setLogEnabled(true);
    }

    public void startDiscovery() {
        nsdHelper.startDiscovery("_http._tcp.");
    }

    public void stopDiscovery() {
        nsdHelper.stopDiscovery();
    }

    public boolean isDiscoveryRunning() {
        return nsdHelper.isDiscoveryRunning();
    }

    /**
     * Expects a service name of the form deviceName&&mac&&deviceId. For example,
     * "Phone&&aa:bb&&42" gives name Phone, mac aa:bb and id 42. A name without && is dropped
     * silently. A name with only one && throws at data[2], and a null name throws at contains; the
     * catch prints both and swallows them, so no callback fires. Parts beyond the third are
     * ignored.
     */
    private void parseData(String name, String ip) {
        try {
            if (name.contains("&&")) {
                String[] data = name.split("&&");

                String deviceName = data[0];
                String mac = data[1];
                String deviceId = data[2];

                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setDeviceName(deviceName);
                deviceInfo.setIp(ip);
                deviceInfo.setWifiName(wifiUtils.getWifiName());
                deviceInfo.setDeviceId(deviceId);
                deviceInfo.setMac(mac);
                LogUtils.logD(TAG, "deviceName : " + deviceInfo.getDeviceName()
                        + "wifiName : " + deviceInfo.getWifiName()
                        + "ip : " + deviceInfo.getIp()
                        + "deviceId : " + deviceInfo.getDeviceId()
                        + "mac : " + deviceInfo.getMac());
                // There is no duplicate check here, so a service that is resolved twice reaches
                // the listener twice.
                listener.onDeviceDataChange(deviceInfo);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
