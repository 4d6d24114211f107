/*
 * Wraps the system WifiManager for one context. Scan results are split into hotspots whose SSID
 * contains "Avatar" and all other networks, and each list keeps one entry per SSID. connect builds
 * a fresh configuration for an open, WEP or WPA network, replaces any saved one with the same
 * SSID, and enables it. Scanning is asynchronous, so the list getters return only what the manager
 * holds from its last finished scan.
 */
package com.iqiyi.vr.assistant.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiUtils {

    private WifiManager wifiManager;

    /**
     * Network id that was current when connect last ran. It is -1 before any connect, and
     * getNetworkId itself reports -1 when no network is connected.
     */
    private int beforeOpenDoorWifi = -1;

    private static final String AVATAR = "Avatar";

    public WifiUtils(Context context) {

        wifiManager = (WifiManager) context
            .getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public String getWifiName() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    public String getIp() {
        // The gateway int packs the address low byte first, and long2Ip unpacks it into dotted
        // form.
        return long2Ip(wifiManager.getDhcpInfo().gateway);
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getHotPointList() {
        List<ScanResult> hotPointList = new ArrayList<ScanResult>();
        hotPointList.clear();
        List<ScanResult> list = getScanResults();

        for (ScanResult scanResult : list) {
            // The match is case-sensitive and can hit anywhere in the SSID, so "Avatar" in any
            // position counts but "avatar" does not.
            if (scanResult.SSID.contains(AVATAR)) {
            	// Only the first result per SSID is kept, so two access points both named
            	// "Avatar_1" give one entry.
            	if (!checkScanResultExist(scanResult, hotPointList)) {
            		hotPointList.add(scanResult);
            	}
            }
        }

        LogUtils.logD("WifiUtils", hotPointList.toString());
        return hotPointList;
    }
    
    public List<ScanResult> getWifiList() {
        List<ScanResult> wifiList = new ArrayList<ScanResult>();
        List<ScanResult> list = getScanResults();

        for (ScanResult scanResult : list) {
        	if (!scanResult.SSID.contains(AVATAR)) {
        		if (!checkScanResultExist(scanResult, wifiList)) {
            		wifiList.add(scanResult);
            	}
        	}
        }

        return wifiList;
    }

    private List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }
    
	/**
	 * Compares SSIDs only, by equals, scanning the list linearly, so building a list is quadratic
	 * in the number of results.
	 */
	private boolean checkScanResultExist(ScanResult scanResult, List<ScanResult> list){
		if (list != null) {
			for (ScanResult r : list) {
				if (r.SSID.equals(scanResult.SSID)) {
					return true;
				}
			}
		}
		return false;
	}

    public String long2Ip(long ip) {

        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }

    private void enableWifi(String SSID) {
        List<WifiConfiguration> lst = wifiManager.getConfiguredNetworks();
        if (lst != null) {
            for (WifiConfiguration wifiConfig : lst) {
                // Saved configurations keep the SSID wrapped in double quotes, so the bare name is
                // quoted before comparing.
                if (wifiConfig.SSID.equals("\"" + SSID + "\"")) {
                    wifiManager.enableNetwork(wifiConfig.networkId, true);
                    return;
                }
            }
        }
    }

    public void connect(String aPSSID, String password, int Type) {
        beforeOpenDoorWifi = wifiManager.getConnectionInfo().getNetworkId();
        wifiManager.setWifiEnabled(true);
        final WifiConfiguration wifiConfig = createWifiConfiguration(aPSSID, password, Type);
        if (wifiConfig == null) {
            return;
        }

        // A saved network with the same SSID is removed first, so the new password and security
        // settings replace it rather than compete with it.
        WifiConfiguration tempConfig = checkConfigurationExsit(aPSSID);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }

        final int netID = wifiManager.addNetwork(wifiConfig);
        // addNetwork returns -1 on failure, and the code then falls back to enabling whatever
        // saved configuration still matches the SSID.
        if (-1 == netID) {
            enableWifi(aPSSID);
        } else {
            // enableNetwork with true disables the other saved networks so the device attaches to
            // this one, and reconnect then starts the attempt.
            wifiManager.enableNetwork(netID, true);
            wifiManager.reconnect();
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Type 0 means open, 1 WEP and 2 WPA/WPA2 personal; any other value returns null and connect
     * stops. Passwords are wrapped in quotes, which marks them as ASCII text rather than hex keys.
     */
    private WifiConfiguration createWifiConfiguration(String aPSSID,
                                                      String password, int Type) {
        WifiConfiguration config1 = new WifiConfiguration();
        config1.allowedAuthAlgorithms.clear();
        config1.allowedGroupCiphers.clear();
        config1.allowedKeyManagement.clear();
        config1.allowedPairwiseCiphers.clear();
        config1.allowedProtocols.clear();
        config1.SSID = "\"" + aPSSID + "\"";
        if (Type == 0) { // no password
            config1.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == 1) { //enable WEP
            config1.wepKeys[0] = "\"" + password + "\"";
            // hiddenSSID makes the device probe for the network by name, so it can join even when
            // the SSID is not broadcast.
            config1.hiddenSSID = true;
            config1.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config1.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config1.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config1.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config1.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config1.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config1.wepTxKeyIndex = 0;
        } else if (Type == 2) { //enable WPA
            config1.preSharedKey = "\"" + password + "\"";
            config1.hiddenSSID = true;
            config1.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config1.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config1.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config1.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config1.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config1.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config1.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config1.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config1.status = WifiConfiguration.Status.ENABLED;
        } else {
            return null;
        }
        return config1;
    }

    /**
     * Returns the first saved configuration whose quoted SSID matches, or null when none does or
     * the list is unavailable.
     */
    private WifiConfiguration checkConfigurationExsit(String SSID) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                    return existingConfig;
                }
            }
        }
        return null;
    }
}
