/*
 * Sends one text command to the device on port 7003 over a blocking socket on a fresh background
 * thread, and reports the outcome to a listener on the Android main thread. start spawns the
 * thread, run calls send and turns any exception into onFailure, and the streams and channel are
 * closed in every case. Success requires the device's reply to be exactly OK.
 */
package com.iqiyi.vr.assistant.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.vr.assistant.listener.SenderListener;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class OrderSender implements Runnable {

    private static final String TAG = OrderSender.class.getSimpleName();

    private String ip;

    private Context context;

    private PrintWriter os = null;

    private BufferedReader is = null;

    private String order;

    private String result = null;

    private SenderListener listener;

    private SocketChannel channel;

    public OrderSender(Context context, String ip, String order, SenderListener listener) {
        this.context = context;
        this.ip = ip;
        this.order = order;
        this.listener = listener;
    }

    public void start() {
        // run executes on this new thread rather than the main thread, where Android does not
        // allow socket I/O.
        new Thread(this, "OrderSender").start();
    }

    private void stopSelf() throws Exception {
        if (is != null) {
            is.close();
        }
        if (os != null) {
            os.close();
        }
        if (channel != null) {
            channel.close();
        }
    }

    @Override
    public void run() {
        try {
            send(order);
        } catch (Exception e) {
            // Callbacks are posted to the main looper so the listener may touch the UI.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure();
                }
            });
        } finally {
            try {
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void send(String order) throws Exception {
        channel = SocketChannel.open();
        channel.configureBlocking(true);
        // Connects with a timeout, so a device that drops packets fails in 10 s, not the system's.
        channel.socket().connect(new InetSocketAddress(ip, 7003), 10 * 1000);
        os = new PrintWriter(channel.socket().getOutputStream());
        // println appends a line separator, so the device receives the order as one line.
        os.println(order);
        os.flush();
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        // A single read of up to 1024 bytes is taken as the whole reply.
        channel.read(buffer);
        buffer.flip();
        CharBuffer charBuffer = Charset.forName("UTF-8").decode(buffer);
        String reply = charBuffer.toString();
        // The comparison is exact: a reply with a trailing newline or extra text counts as
        // failure.
        if (reply != null && reply.equals("OK")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure();
                }
            });
        }
    }
}
