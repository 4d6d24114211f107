/*
 * A plain mutable holder. All five fields start null until their setters are called.
 */
package com.iqiyi.vr.assistant.model;

/**
 * A headset found on the network.
 */
public class DeviceInfo {
    private String deviceName;
    private String ip;
    private String wifiName;
    /**
     * CommonUtils.checkDeviceInfoExist treats two devices as the same when these ids are equal. It
     * calls equals on the list entry's id, so entries already in the list need a non-null id.
     */
    private String deviceId;
    private String mac;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
