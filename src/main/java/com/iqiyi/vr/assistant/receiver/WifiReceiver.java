/*
 * Translates system WiFi and connectivity broadcasts into WifiStateListener calls. The WiFi-state
 * action reports enabled only for the enabled state, and reports disabled for every other state,
 * including enabling, disabling and unknown. A connectivity change is reported only when no
 * network is active or the active one is not connected. Other actions pass through with no call.
 */
package com.iqiyi.vr.assistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.iqiyi.vr.assistant.listener.WifiStateListener;

public class WifiReceiver extends BroadcastReceiver {

    private WifiStateListener stateListener;

    public WifiReceiver(WifiStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // A missing extra defaults to 0, which is not the enabled constant, so it is
                // reported as disabled.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    //wifi已开启
                    case WifiManager.WIFI_STATE_ENABLED:
                        stateListener.onWifiEnable();
                        break;
                    default:
                        stateListener.onWifiDisable();
                }
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    stateListener.onNetWorkChanged();
                }
                break;
        }
    }
}
