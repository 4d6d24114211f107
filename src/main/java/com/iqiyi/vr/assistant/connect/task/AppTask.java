/*
 * Runs as a BaseTask on whichever Executor it was built with. start queues it, doRun talks to the
 * device on port 7003 and feeds each progress value to the callback, and cancel, called from
 * another thread, closes the channel to end the blocking read. The cancelled flag lets doRun tell
 * a user stop from a failure, so no -1 is sent after cancel.
 */
package com.iqiyi.vr.assistant.connect.task;

import android.content.Context;

import com.iqiyi.vr.assistant.connect.Executor;
import com.iqiyi.vr.assistant.listener.ProgressCallback;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.util.LogUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the device to fetch the app in info, then relays the progress values the device streams
 * back until it sends 2. If the device cannot be reached or stops before 2, -1 is relayed, unless
 * the task was cancelled.
 */
public class AppTask extends BaseTask {
    private static final String TAG = AppTask.class.getSimpleName();
    private Context context;
    /**
     * This is volatile because cancel runs on a different thread and must see the channel that
     * doRun opened.
     */
    private volatile SocketChannel channel;
    private volatile boolean cancelled;
    private PrintWriter os = null;
    private float progress;
    private ProgressCallback callback;
    private AppInfo info;

    public AppTask(Executor executor, Context context, AppInfo info, ProgressCallback callback) {
        super(executor);
        this.context = context;
        this.info = info;
        this.callback = callback;
    }

    private void stopSelf() throws Exception {
        if (os != null) {
            os.close();
        }
        if (channel != null) {
            channel.close();
        }
    }

    /**
     * 发送接口
     */
    @Override
    protected void doRun() {
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(true);
            channel.socket().connect(new InetSocketAddress(PrefUtils.getDeviceIp(context), 7003), 10 * 1000);
            // Sends the JSON request from data() as raw UTF-8 bytes, with no line ending.
            channel.write(ByteBuffer.wrap(data().getBytes("UTF-8")));
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            do {
                buffer.clear();
                // stop when the device closes the connection
                if (channel.read(buffer) == -1) {
                    break;
                }
                buffer.flip();
                try {
                    // Each read is parsed as one number. If parsing fails, the previous value is
                    // kept and reported again, starting from 0.
                    progress = Float.valueOf(Charset.forName("UTF-8").decode(buffer).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.logD(TAG, "app name ==" + info.getApp_name()+info.getApp_package_name()+"progress ==" + progress);
                // Values are fractions scaled to percent: 0.45 becomes 45, and the final 2 becomes
                // 200.
                callback.onProgress(info, (int) (100 * progress));
            } while (progress != 2);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached after a normal finish, an exception or a cancel. -1 is sent only
            // when the loop did not end on 2 and the user did not cancel.
            if (progress != 2 && !cancelled) {
                callback.onProgress(info, -1);
            }
        }
    }

    @Override
    public void cancel() {
        // The flag is set before closing, so the finally block in doRun, woken by the closed
        // channel, already sees it.
        cancelled = true;
        try {
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String data() {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("sign", "app");
            jo.put("name", info.getApp_name());
            jo.put("package", info.getApp_package_name());
            // state is always 0 in this request.
            jo.put("state", 0);
            jo.put("appIconUrl", info.getApp_logo());
            jo.put("downloadUrl", info.getApp_download_url());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public void start() {
        execute();
    }
}
