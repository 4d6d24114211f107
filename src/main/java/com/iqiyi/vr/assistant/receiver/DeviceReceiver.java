package com.iqiyi.vr.assistant.receiver;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.vr.assistant.listener.DeviceDataCallback;
import com.iqiyi.vr.assistant.model.DeviceInfo;
import com.iqiyi.vr.assistant.util.CommonUtils;
import com.iqiyi.vr.assistant.util.LogUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:手机之间的连接
 */

public class DeviceReceiver implements Runnable {

    private static final String TAG = DeviceReceiver.class.getSimpleName();
    private static int BROADCAST_PORT = 9898;
    private static String BROADCAST_IP = "224.0.0.1"; // 组播的地址
    private MulticastSocket multicastSocket = null;
    private InetAddress inetAddress = null;
    private DeviceDataCallback listener;
    /** Devices reported so far, so a repeated packet from one device is reported once. */
    private final List<DeviceInfo> deviceList = new ArrayList<>();

    /**
     * Joins the multicast group on BROADCAST_PORT at construction. Any failure is only printed,
     * and the fields stay null; with no socket, run() returns at once.
     */
    public DeviceReceiver(DeviceDataCallback listener) {
        this.listener = listener;
        try {
            multicastSocket = new MulticastSocket(BROADCAST_PORT);
            inetAddress = InetAddress.getByName(BROADCAST_IP);
            multicastSocket.joinGroup(inetAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts another thread on the same socket, so call it once.
     */
    public void start() {
        //开启线程接收数据
        Thread receiverThread = new Thread(this, "DeviceReceiver");
        receiverThread.start();
    }

    /**
     * Closes the socket, which ends the receive loop and its thread.
     */
    public void close() {
        if (multicastSocket != null) {
            multicastSocket.close();
        }
    }

    @Override
    public void run() {
        // A datagram longer than 1024 bytes is cut to the buffer size, and the rest is lost.
        byte[] buff = new byte[1024];
        DatagramPacket dp = new DatagramPacket(buff, buff.length, inetAddress, BROADCAST_PORT);
        // The loop ends when the socket is closed; a bad packet is printed and the next one is
        // awaited.
        while (multicastSocket != null && !multicastSocket.isClosed()) {
            try {
                multicastSocket.receive(dp);
                // The bytes are decoded with the platform default charset.
                String receviceData = new String(buff, 0, dp.getLength());
                LogUtils.logD(TAG, "data =" + receviceData);
                parseData(receviceData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseData(String receviceData) {
        // Expects five parts split by "&&&": "N&&&W&&&I&&&M&&&D" gives name N, Wi-Fi W, ip I, mac
        // M, id D. Fewer parts throw, and run() catches it.
        String[] data = receviceData.split("&&&");

        String deviceName = data[0];
        String wifiName = data[1];
        String ip = data[2];
        String mac = data[3];
        String deviceId = data[4];

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceName(deviceName);
        deviceInfo.setIp(ip);
        deviceInfo.setWifiName(wifiName);
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setMac(mac);
        LogUtils.logD(TAG, "mac ==" + deviceInfo.getMac());
        if (!CommonUtils.checkDeviceInfoExist(deviceInfo, deviceList)) {
            deviceList.add(deviceInfo);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceDataChange(deviceInfo);
                }
            });
        }
    }

}
