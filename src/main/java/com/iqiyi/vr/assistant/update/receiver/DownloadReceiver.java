/*
 * Reacts to download and package broadcasts. Download success and failure are only logged. A
 * package-added broadcast takes the package name from the intent data and removes that package's
 * entry from the DownloadTaskManager queue. When DownloadManagerService exposes a handler, it also
 * posts a message with what 4 that carries the name under the key "code". Package-removed
 * broadcasts are accepted but do nothing.
 */
package com.iqiyi.vr.assistant.update.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iqiyi.vr.assistant.update.DebugManager;
import com.iqiyi.vr.assistant.update.DownloadManagerService;
import com.iqiyi.vr.assistant.update.DownloadTaskManager;

public class DownloadReceiver extends BroadcastReceiver {

    public final static String TAG = DownloadReceiver.class.getSimpleName();
    public static final String ACTION_DOWNLOAD_SUCCESS= "com.qiyi.cinema.download.success";
    public static final String ACTION_DOWNLOAD_FAILURE= "com.qiyi.cinema.download.failure";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are logged and dropped before any comparison, so the equals
        // calls below never see null.
        if(action == null) {
            DebugManager.printMsg(TAG + " onReceive() action:");
            return;
        } 

        // 1 - succeessful
        if(action.equals(ACTION_DOWNLOAD_SUCCESS)) {
            DebugManager.printMsg(TAG + " onReceive() action:" + action);

        // 2 - failure
        } else if(action.equals(ACTION_DOWNLOAD_FAILURE)) {
            DebugManager.printMsg(TAG + " onReceive() action:" + action);

        // 3 - install successful
        } else if(action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.d("wyc", "ACTION_PACKAGE_ADDED");
            // The data string has the form "package:<name>", and the 8-character scheme prefix is
            // cut off, so "package:com.example.app" yields "com.example.app".
            String packName = intent.getDataString().substring(8);// 8 is "package:" length
            DebugManager.printMsg(TAG + " onReceive() action:" + action + " " + packName);

            DownloadTaskManager.getInstance().dequeueDownload(packName);

            Handler handler = DownloadManagerService.getMyHandler();
            // The queue entry has already been removed above, even when no handler is available
            // and the service gets no message.
            if(handler != null) {
                Message msg = new Message();
                // notify the service that the package has been installed
                msg.what = 4;
                Bundle data = new Bundle();
                data.putString("code", packName);
                msg.setData(data);
                handler.sendMessage(msg);
            }

        // 4 - uninstall successful
        } else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
        }
    }
}
