/*
 * Turns the phone into a Bluetooth remote: it connects as an RFCOMM client to a MAC address read
 * from PrefUtils, then streams motion and input data to it. ConnBluetoothServer runs the
 * connection on its own thread, waits for the adapter, makes up to four attempts and posts the
 * result to updateHandler, which switches between the bluetooth status view and the remote view.
 * After a connect succeeds, start() attaches touch, hover and key listeners that only write into
 * bufferSensor, and it registers the sensor listener. Each gyroscope event updates SensorFusionJni
 * and writes two 21-byte packets: the fused orientation, then raw gyro, accel, touch and key
 * state. A failed write or onDestroy undoes this through stop() and by closing the socket.
 */
package com.iqiyi.vr.assistant.ui.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.vr.inputcompanion.KeyEventSource;
import com.google.vr.inputcompanion.SensorFusionJni;
import com.google.vr.inputcompanion.TouchpadView;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.ui.BaseActivity;
import com.iqiyi.vr.assistant.util.LogUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.UUID;

/**
 * Implements KeyEventSource so the key listener can be swapped through setOnKeyListener; start()
 * installs it and stop() clears it.
 */
public class ControllerActivity extends BaseActivity implements KeyEventSource {

    private static final String TAG = ControllerActivity.class.getSimpleName();
    private LinearLayout btn_back;
    private BluetoothView bluetooth;
    private RemoteControllerView remote;
    private BluetoothAdapter bluetoothAdapter;
    private ConnBluetoothServer connRunnable;
    private Vibrator vibrator;
    private Point point;

    private BluetoothSocket accept;
    /**
     * Set by the connect thread on success, and cleared by a failed write or
     * ConnBluetoothServer.stop; the retry loop runs only while it is false.
     */
    private boolean isConnected = false;
    /**
     * Service record UUID the insecure RFCOMM socket connects to; the device address comes from
     * PrefUtils.getMac.
     */
    private static final String REMOTE_UUID = "00001102-0001-1001-8001-00805F9B34FC";
    /**
     * Counts attempts since the last reset; connectServer increments it before each attempt and
     * the run loop resets it on success or give-up.
     */
    private int connCount = 0;

    /**
     * Orientation packet built by sendQuarter: byte 0 is 0x08, bytes 1-2 a little-endian sequence
     * number, byte 3 is 0x01, then four little-endian IEEE floats in the order w, z, y, x, and a
     * trailing zero byte.
     */
    byte[] bufferQuater = new byte[21];
    /**
     * Raw-input packet: byte 0 is 0x08, bytes 1-2 copy the orientation packet's sequence number,
     * byte 3 is 0x02, bytes 4-9 hold gyro, 10-15 accel, 16-17 touch x/y, 18 the current key, and
     * 19-20 are fixed.
     */
    byte[] bufferSensor = new byte[21];
    /**
     * Wraps the socket's output stream; set in connectServer and used only by sendQuarter.
     */
    private WritableByteChannel writeChannel;

    /**
     * what 200 means the link is up; any other value means the retries ran out and the bluetooth
     * view switches to STATE_BT_FAIL. Sensor events are also delivered on this handler's looper.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                bluetooth.setVisibility(View.GONE);
                remote.setVisibility(View.VISIBLE);
            } else {
                bluetooth.setVisibility(View.VISIBLE);
                bluetooth.updateView(BluetoothView.STATE_BT_FAIL);
                remote.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_controller);
        btn_back = getView(R.id.ll_back);
        bluetooth = getView(R.id.bluetooth);
        remote = getView(R.id.remote);
    }

    @Override
    public void initData() {
        // Get system services.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The estimator is only created here; init() runs later in start(), once a connection
        // exists.
        sensorFusionJni =
                new SensorFusionJni(SensorFusionJni.SensorFusionAlgorithm.EKF_WITH_BIAS_ESTIMATOR);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        connRunnable = new ConnBluetoothServer();
        // Uses the adapter's current state, so an adapter that is already on starts connecting at
        // once.
        updateUI(bluetoothAdapter.isEnabled());
        //init listener
        bluetooth.setOnBluetoothViewListener(new BluetoothView.OnBluetoothViewListener() {
            @Override
            public void onOpen() {
                bluetoothAdapter.enable();
                updateUI(bluetoothAdapter.enable());
            }

            @Override
            public void onRetry() {
                if (connRunnable != null) {
                    // Starts a fresh thread on every retry; that thread only reaches the retry
                    // loop while isConnected is false, which a failed write has already cleared.
                    connRunnable.start();
                }
                bluetooth.setVisibility(View.VISIBLE);
                bluetooth.updateView(BluetoothView.STATE_BT_CONNECT);
                remote.setVisibility(View.GONE);
            }
        });
        btn_back.setOnClickListener(this);
        // Get the size of the touchpad.
        point = new Point(remote.view_toochpad.getWidth(), remote.view_toochpad.getHeight());
        // Fixed bytes of the raw-input packet; bytes 16-17 start as 0x10 and 0x20 and are
        // overwritten by the first touch or hover, while byte 18 starts with no key pressed.
        bufferSensor[0] = (byte) 0x08;
        bufferSensor[3] = (byte) 0x02;
        bufferSensor[16] = (byte) 0x10;
        bufferSensor[17] = (byte) 0x20;
        bufferSensor[18] = (byte) 0x00;
        bufferSensor[19] = (byte) 0x04;
        bufferSensor[20] = (byte) 0x00;
    }

    /**
     * When the adapter is on, a connect thread starts and the bluetooth view shows STATE_BT_CONNECT;
     * when off, STATE_BT_CLOSE and nothing connects.
     */
    private void updateUI(boolean enabled) {
        // The adapter may still be turning on when this is true after enable(); the connect thread
        // waits for that itself.
        if (enabled) {
            remote.setVisibility(View.GONE);
            if (connRunnable != null) {
                connRunnable.start();
            }
            bluetooth.setVisibility(View.VISIBLE);
            bluetooth.updateView(BluetoothView.STATE_BT_CONNECT);
        } else {
            bluetooth.setVisibility(View.VISIBLE);
            bluetooth.updateView(BluetoothView.STATE_BT_CLOSE);
            remote.setVisibility(View.GONE);
        }
    }

    /**
     * Each start() spawns a new thread that waits for the adapter to be on, then runs the retry
     * loop until connected, until the attempt limit is hit or until the activity is destroyed.
     */
    class ConnBluetoothServer implements Runnable {

        public ConnBluetoothServer() {
        }

        public void start() {
            new Thread(this, "ConnectThread").start();
        }

        public void stop() {
            // Only clears the flag, so a later start() can run the retry loop again; a running
            // thread is not interrupted.
            if (isConnected) {
                isConnected = false;
            }
        }

        @Override
        public void run() {
            // enable() only starts turning the adapter on, so no attempt is made until it is on.
            while (!bluetoothAdapter.isEnabled() && !isDestroyed()) {
                SystemClock.sleep(100);
            }
            while (!isConnected && !isDestroyed()) {
                // connectServer raises connCount before trying, so it is 1 after the first
                // attempt.
                if (connectServer()) {
                    isConnected = true;
                    // A link that drops later gets four tries again on retry.
                    connCount = 0;
                    updateHandler.sendEmptyMessage(200);
                    break;
                }
                // Trace: failed attempts leave connCount at 1, 2, 3, 4, and the check first holds
                // at 4, so four attempts are made before what 100 shows the failure view.
                if (connCount > 3) {
                    updateHandler.sendEmptyMessage(100);
                    connCount = 0;
                    break;
                }
            }
        }
    }

    private boolean connectServer() {
        // Counted even when the attempt throws, so every attempt counts toward the limit of four.
        connCount++;
        try {
            LogUtils.logD(TAG, "start connecting...");
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled first because an ongoing discovery slows down a connection
            // attempt.
            bluetoothAdapter.cancelDiscovery();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(PrefUtils.getMac(this));
            accept = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(REMOTE_UUID));
            // Blocks this thread until the link is up or an IOException is thrown; it must run off
            // the UI thread, as it does in ConnBluetoothServer.
            accept.connect();
            writeChannel = Channels.newChannel(accept.getOutputStream());
            // The activity's start(), not the thread's: it hooks the input listeners and sensors
            // from the connect thread before the result reaches the handler.
            start();
            if (accept.isConnected()) {
                return true;
            }
        } catch (IOException e) {
            // Closes the half-open socket so the next attempt creates a fresh one.
            disconectServer();
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private void disconectServer() {
        // Does nothing when no socket exists yet, and a close error is printed and ignored, so it
        // can be called more than once.
        try {
            if (accept != null) {
                accept.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by a long press on home, passed to the estimator on the next gyroscope event and cleared
     * right after, so one press recenters once.
     */
    private boolean recenter = false;
    // Estimators.
    private SensorFusionJni sensorFusionJni;

    //传过来的参数
    private float[] quaternion = new float[4];
    private float[] accel = new float[3]; // 加速计 acc m/s^2
    private float[] gyro = new float[3];  //陀螺仪 gyro rad/s
    /**
     * Incremented per orientation packet; only its low 16 bits are sent, so after 65535 the wire
     * value wraps to 0.
     */
    private long index_quater = 0;
    /**
     * Fixed 20 ms step passed to every orientation update whatever the real gap between gyro
     * events is.
     */
    private float TIME_STEP = 0.02f;
    private View.OnTouchListener homeButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (vibrator != null) {
                // Vibrates on every event the button delivers, moves and releases included.
                vibrator.vibrate(16);
            }

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Start time for the 300 ms long-press test in the ACTION_MOVE branch.
                    downTimeMillis = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A long press on the home button requests a recenter.
                    if (System.currentTimeMillis() - downTimeMillis > 300) {
                        recenter = true;
                    } else {
                        recenter = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
            // Home is reported as key code 8, which sendKeyEvent writes into byte 18 as 0x08.
            return handleTouch(motionEvent, 8);
        }
    };

    private View.OnTouchListener backButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (vibrator != null) {
                vibrator.vibrate(16);
            }
            // Back is reported as key code 2, written into byte 18 as 0x02.
            return handleTouch(motionEvent, 2);
        }
    };

    private View.OnKeyListener keyListener =
            new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
                    boolean handled = false;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN: {
                            // Volume keys are consumed here, so they update byte 18 instead of
                            // changing the phone's volume.
                            sendKeyEvent(keyCode, isKeyDown);
                            handled = true;
                            break;
                        }

                        default: {
                            // handled is already false
                        }
                    }

                    return handled;
                }
            };

    private long downTimeMillis;
    private long upTimeMillis;
    private float lastTouchX;
    private float lastTouchY;

    private TouchpadView.TouchpadListener touchpadListener =
            new TouchpadView.TouchpadListener() {
                @Override
                public void onClickButtonStateChanged(boolean isPressed) {
                    // The touchpad click is reported as key code 1 in byte 18 while pressed.
                    sendKeyEvent(1, isPressed);
                }

                @Override
                public void onTouchEvent(MotionEvent event) {
                    int action = event.getActionMasked();
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    if (vibrator != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
                        vibrator.vibrate(16);
                    }
                    // The float is narrowed through int to byte, keeping only the low 8 bits: x =
                    // 300.7 becomes 300, and then 300 - 256 = 44.
                    bufferSensor[16] = (byte) event.getX();
                    bufferSensor[17] = (byte) event.getY();
                }
            };

    private View.OnHoverListener hoverListener =
            new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    // Hover writes the same two bytes as touch; returning true consumes the hover
                    // event.
                    bufferSensor[16] = (byte) event.getX();
                    bufferSensor[17] = (byte) event.getY();
                    return true;
                }
            };
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            //Sensor.TYPE_ACCELEROMETER  加速计
            //Sensor.TYPE_GYROSCOPE 陀螺仪 gyro
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Each reading goes to the estimator with its timestamp and is also cached for
                    // the next orientation update.
                    sensorFusionJni.addAccelMeasurement(sensorEvent.values, sensorEvent.timestamp);
                    accel[0] = sensorEvent.values[0];
                    accel[1] = sensorEvent.values[1];
                    accel[2] = sensorEvent.values[2];
                    // Converts m/s^2 to g and scales by 2000: 9.8 m/s^2 gives 1.0 g and then 2000,
                    // which is 0x07D0.
                    float acX = sensorEvent.values[0] / 9.8f;
                    float acY = sensorEvent.values[1] / 9.8f;
                    float acZ = sensorEvent.values[2] / 9.8f;
                    int acLengths[] = new int[]{(int) (acX * 2000), (int) (acY * 2000), (int) (acZ * 2000)};
                    // Each axis is stored as a 16-bit little-endian value, low byte first: 2000 is
                    // sent as 0xD0 then 0x07.
                    bufferSensor[10] = (byte) (acLengths[0] >> 0);
                    bufferSensor[11] = (byte) (acLengths[0] >> 8);
                    bufferSensor[12] = (byte) (acLengths[1] >> 0);
                    bufferSensor[13] = (byte) (acLengths[1] >> 8);
                    bufferSensor[14] = (byte) (acLengths[2] >> 0);
                    bufferSensor[15] = (byte) (acLengths[2] >> 8);

                    break;
                case Sensor.TYPE_GYROSCOPE:
                    sensorFusionJni.addGyroMeasurement(sensorEvent.values, sensorEvent.timestamp);
                    gyro[0] = sensorEvent.values[0];
                    gyro[1] = sensorEvent.values[1];
                    gyro[2] = sensorEvent.values[2];
                    // Converts rad/s to degrees/s and scales by 16: 1 rad/s gives 57.2958 deg/s,
                    // then 916.73, truncated to 916 (0x0394), which is sent as 0x94 then 0x03.
                    float gyX = gyro[0] * 180 / 3.1415926f;
                    float gyY = gyro[1] * 180 / 3.1415926f;
                    float gyZ = gyro[2] * 180 / 3.1415926f;
                    int gyLengths[] = new int[]{(int) (gyX * 16), (int) (gyY * 16), (int) (gyZ * 16)};
                    bufferSensor[4] = (byte) (gyLengths[0] >> 0);
                    bufferSensor[5] = (byte) (gyLengths[0] >> 8);
                    bufferSensor[6] = (byte) (gyLengths[1] >> 0);
                    bufferSensor[7] = (byte) (gyLengths[1] >> 8);
                    bufferSensor[8] = (byte) (gyLengths[2] >> 0);
                    bufferSensor[9] = (byte) (gyLengths[2] >> 8);

                    break;
            }
            //陀螺仪来的时候去更新数据
            if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Both branches make the same calls; the only difference is that recenter is
                // passed as true once and then cleared.
                if (recenter) {
                    sensorFusionJni.getOrientationUpdate(gyro, accel, TIME_STEP, recenter);
                    sensorFusionJni.getOrientation(quaternion);
                    recenter = false;
                } else {
                    sensorFusionJni.getOrientationUpdate(gyro, accel, TIME_STEP, recenter);
                    sensorFusionJni.getOrientation(quaternion);
                }
                // So the send rate follows the gyroscope rate set by SENSOR_DELAY_GAME.
                sendQuarter();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    private void sendQuarter() {
        LogUtils.logD("xxxx", "init data:q0=" + quaternion[0] + "q1=" + quaternion[1] + "q2=" + quaternion[2] + "q3=" + quaternion[3]);
        // Negating x, y and z while keeping w gives the conjugate of the quaternion, which is the
        // inverse rotation for a unit quaternion.
        float quarterX = -quaternion[1];
        float quarterY = -quaternion[2];
        float quarterZ = -quaternion[3];
        float quarterW = quaternion[0];
        // Raw IEEE 754 bits are sent, e.g. w = 1.0f becomes 0x3F800000 and goes out as 00 00 80
        // 3F.
        int x = Float.floatToIntBits(quarterX);
        int y = Float.floatToIntBits(quarterY);
        int z = Float.floatToIntBits(quarterZ);
        int w = Float.floatToIntBits(quarterW);
        index_quater++;
        bufferQuater[0] = (byte) 0x08;
        bufferQuater[1] = (byte) ((index_quater >> 0) & 0xff);
        bufferQuater[2] = (byte) ((index_quater >> 8) & 0xff);
        bufferQuater[3] = (byte) 0x01;

        // Components are written in the order w, z, y, x, each as little-endian bytes.
        bufferQuater[4] = (byte) ((w >> 0) & 0xff);
        bufferQuater[5] = (byte) ((w >> 8) & 0xff);
        bufferQuater[6] = (byte) ((w >> 16) & 0xff);
        bufferQuater[7] = (byte) ((w >> 24) & 0xff);

        bufferQuater[8] = (byte) ((z >> 0) & 0xff);
        bufferQuater[9] = (byte) ((z >> 8) & 0xff);
        bufferQuater[10] = (byte) ((z >> 16) & 0xff);
        bufferQuater[11] = (byte) ((z >> 24) & 0xff);

        bufferQuater[12] = (byte) ((y >> 0) & 0xff);
        bufferQuater[13] = (byte) ((y >> 8) & 0xff);
        bufferQuater[14] = (byte) ((y >> 16) & 0xff);
        bufferQuater[15] = (byte) ((y >> 24) & 0xff);

        bufferQuater[16] = (byte) ((x >> 0) & 0xff);
        bufferQuater[17] = (byte) ((x >> 8) & 0xff);
        bufferQuater[18] = (byte) ((x >> 16) & 0xff);
        bufferQuater[19] = (byte) ((x >> 24) & 0xff);

        bufferQuater[20] = (byte) 0x00;

        //把记录器的data1记录写入到sensor数组
        bufferSensor[1] = bufferQuater[1];
        bufferSensor[2] = bufferQuater[2];
        StringBuffer sbQuaterHex = new StringBuffer();
        StringBuffer sbQuaterOri = new StringBuffer();
        for (byte b : bufferQuater) {
            String hex = Integer.toHexString(b & 0xff);
            sbQuaterHex.append(hex).append(",");
            sbQuaterOri.append(b).append(",");
        }
        StringBuffer sbSendorHex = new StringBuffer();
        StringBuffer sbSendor = new StringBuffer();
        for (byte b : bufferSensor) {
            String hex = Integer.toHexString(b & 0xff);
            sbSendor.append(b).append(",");
            sbSendorHex.append(hex).append(",");
        }
        // A write error means the link dropped: streaming stops, the socket is closed and the
        // failed view offers a retry.
        try {
            // Two writes per gyroscope event, orientation first: 42 bytes in total.
            writeChannel.write(ByteBuffer.wrap(bufferQuater));
            writeChannel.write(ByteBuffer.wrap(bufferSensor));
        } catch (Exception e) {
            e.printStackTrace();
            isConnected = false;
            // The activity's stop(): it unregisters the sensors, so no further sends are tried on
            // the closed socket.
            stop();
            disconectServer();
            updateHandler.sendEmptyMessage(100);
        }
        // Touch bytes are cleared after each send, so a position is reported once unless a new
        // touch or hover event writes it again.
        bufferSensor[16] = (byte) 0x00;
        bufferSensor[17] = (byte) 0x00;
    }

    /**
     * Called from the connect thread in connectServer after a successful connect.
     */
    public void start() {
        remote.btn_home.setOnTouchListener(homeButtonTouchListener);
        remote.btn_back.setOnTouchListener(backButtonTouchListener);
        setOnKeyListener(keyListener);
        remote.view_toochpad.setTouchpadListener(touchpadListener);
        remote.view_toochpad.setOnHoverListener(hoverListener);
        // The estimator is initialised before registering so the first events reach a ready
        // estimator.
        sensorFusionJni.init();
        // Events for all three sensors are delivered on updateHandler's looper; the magnetometer
        // is registered but its events are not used.
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME, updateHandler);
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME, updateHandler);
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED), SensorManager.SENSOR_DELAY_GAME, updateHandler);

    }

    public void stop() {
        remote.btn_home.setOnTouchListener(null);
        remote.btn_back.setOnTouchListener(null);
        setOnKeyListener(null);
        remote.view_toochpad.setTouchpadListener(null);
        remote.view_toochpad.setOnHoverListener(null);

        // The listener is removed before the estimator is released.
        sensorManager.unregisterListener(sensorEventListener);
        sensorFusionJni.deInit();
    }

    private boolean handleTouch(MotionEvent event, int keyCode) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            sendKeyEvent(keyCode, true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            sendKeyEvent(keyCode, false);
        }

        // This callback allows event processing to continue. Consequently, the Button widget will
        // update its visual state in response to the event.
        return false;
    }

    /**
     * Byte 18 holds one key at a time: volume up is 0x20, volume down 0x40, any other code its own
     * low byte, and any release writes 0, so the last change wins.
     */
    private void sendKeyEvent(int keyCode, boolean isKeyDown) {
        if (isKeyDown) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                bufferSensor[18] = (byte) 0x20;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                bufferSensor[18] = (byte) 0x40;
            } else {
                bufferSensor[18] = (byte) keyCode;
            }
        } else {
            bufferSensor[18] = (byte) 0x00;
        }
    }

    // Let the key listener handle the event first.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The same listener handles down and up, reading press or release from the event's action.
        return keyListener.onKey(null, keyCode, keyEvent)
                || super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return keyListener.onKey(null, keyCode, keyEvent)
                || super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish(88);
                break;
        }
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        // Replaces the field that onKeyDown and onKeyUp consult; stop() passes null here.
        this.keyListener = keyListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket is closed before stop() and the thread flag is cleared; each retry loop also
        // ends on its next check of isDestroyed().
        disconectServer();
        stop();

        if (connRunnable != null) {
            connRunnable.stop();
        }
    }

}
