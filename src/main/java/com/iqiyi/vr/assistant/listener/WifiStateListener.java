/*
 * Receives WiFi on and off changes and network-lost events, as WifiReceiver dispatches them.
 */
package com.iqiyi.vr.assistant.listener;

public interface WifiStateListener {
    void onWifiEnable();

    void onWifiDisable();

    void onNetWorkChanged();
}
