/*
 * Receives a DeviceInfo built from discovery data, as DeviceSearch reports each resolved service.
 */
package com.iqiyi.vr.assistant.listener;

import com.iqiyi.vr.assistant.model.DeviceInfo;

public interface DeviceDataCallback {

    void onDeviceDataChange(DeviceInfo deviceInfo);
}
