package com.iqiyi.vr.assistant.update.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iqiyi.vr.assistant.update.DebugManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the update server which of the listed apps have a newer build.
 */
public class NetManager {
    private static final NetManager instance = new NetManager();

    public static NetManager getInstance() {
        return instance;
    }

    /**
     * Blocking GET of HOST + API_UPDATE with platform_id, device_id and app_list (the request: a
     * JSON array of {"package", "version"}). The handler gets what 1 with the response text under
     * "updateinfo", or what 0 when the request fails or answers other than 200. context is unused.
     */
    public void requestUpdate(Context context, String request, String deviceId, Handler handler) {
        Message msg = Message.obtain();
        HttpURLConnection conn = null;
        try {
            String url = HttpConfigs.HOST + HttpConfigs.API_UPDATE
                    + "platform_id=" + HttpConfigs.PLATFORMID
                    + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&app_list=" + URLEncoder.encode(request, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("response code " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            Bundle bundle = new Bundle();
            bundle.putString("updateinfo", out.toString("UTF-8"));
            msg.setData(bundle);
            msg.what = 1;
        } catch (Exception e) {
            DebugManager.printMsg("requestUpdate failed: " + e);
            msg.what = 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        handler.sendMessage(msg);
    }
}
