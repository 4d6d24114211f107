/*
 * Streams a local file to the device on port 8003 as a BaseTask, reporting percent progress to the
 * callback as bytes go out. doRun opens the socket and sends the name, then, for a regular file,
 * its length and contents. cancel, called from another thread, sets a flag and closes the streams,
 * so the blocked write fails without a -1 report.
 */
package com.iqiyi.vr.assistant.connect.task;

import android.content.Context;

import com.iqiyi.vr.assistant.connect.Executor;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.listener.ProgressCallback;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class FileTask extends BaseTask {
    private static final String TAG = FileTask.class.getSimpleName();
    private Context context;
    private SocketChannel channel = null;
    private FileInfo info;
    private FileInputStream reader = null;
    private DataOutputStream out = null;
    private byte[] buff = null;
    private ProgressCallback callback;
    private volatile boolean cancelled;

    public FileTask(Executor executor, Context context, FileInfo info, ProgressCallback callback) {
        super(executor);
        this.context = context;
        this.info = info;
        this.callback = callback;
    }

    private void stopSelf() throws Exception {
        if (out != null) {
            out.close();
        }
        if (reader != null) {
            reader.close();
        }
        if (channel != null) {
            channel.close();
        }
    }

    @Override
    protected void doRun() {
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(true);
            // Transfers use port 8003, apart from the 7003 command port, and give up connecting
            // after 10 seconds.
            channel.socket().connect(new InetSocketAddress(PrefUtils.getDeviceIp(context), 8003), 10 * 1000);
            File file = new File(info.getFilePath());
            out = new DataOutputStream(channel.socket().getOutputStream());

            if (!file.isDirectory()) {
                reader = new FileInputStream(file);

                // Wire order: a writeUTF name (two-byte length plus modified UTF-8), then an
                // eight-byte length, then the raw bytes.
                out.writeUTF(file.getName());
                out.flush();

                out.writeLong(file.length());
                out.flush();
                buff = new byte[20480];
                long total = 0;
                int len = 0;
                while ((len = reader.read(buff, 0, buff.length)) != -1) {
                    total += len;
                    out.write(buff, 0, len);
                    // Percent comes from the total bytes sent and the size in info. For a
                    // 50000-byte file, 20480-byte chunks give 40, 81, then 100. If that size is 0,
                    // the division throws and the catch reports -1.
                    callback.onProgress(info, (int) (total * 100 / info.getFileSize()));
                }
                out.flush();
            } else {
                // For a directory only its name is sent, and progress jumps to 100; its contents
                // are not sent.
                out.writeUTF(file.getName());
                out.flush();
                callback.onProgress(info, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed transfer (no device, unreadable file) is reported as -1; a cancelled one is not.
            if (!cancelled) {
                callback.onProgress(info, -1);
            }
        } finally {
            try {
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
        // The flag is set before closing, so the exception that the closed stream raises in doRun
        // is not reported as a failure.
        cancelled = true;
        try {
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String data() {
        return null;
    }

    public void start() {
        execute();
    }
}
