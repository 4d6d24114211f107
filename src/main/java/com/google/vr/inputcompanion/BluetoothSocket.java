package com.google.vr.inputcompanion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Bluetooth connection to a remote device.
 */
public class BluetoothSocket extends BaseSocket implements Runnable {
  private static final String TAG = BluetoothSocket.class.getSimpleName();

  private final Object lock = new Object();

  /** Had someone called stop()? Volatile, so the listen thread reads it without the lock. */
  private volatile boolean shouldStop = false;

  /** Client connection callback. */
  @GuardedBy("lock")
  private final ClientConnectionCallback callback;

  private final ThreadSleepMethod sleepMethod;

  private final ClientConnectionFactory clientConnectionFactory;

  /** Thread that establishes the connection. */
  private final Thread listenThread;

  private final BluetoothAdapter bluetoothAdapter;

  /** Volatile: the public constructor sets it after the listen thread has started. */
  private volatile String mac;

  /**
   * Interface for something that is like sleep.
   *
   * This makes it easier to write tests.
   */
  interface ThreadSleepMethod {
    /**
     * Sleep the needed number of millis.
     *
     * @param ms The number of millis to sleep for.
     */
    void sleep(long ms) throws InterruptedException;
  }

  /**
   * Interface for something that is able to create ClientConnections from bluetooth sockets.
   *
   * This makes it easier to write tests.
   */
  interface ClientConnectionFactory {
    /**
     * Creates a new ClientConnection from a bluetooth socket.
     * @param socket The socket that the newly created ClientConnection will use to communicate with
     *               a client.
     * @return A newly created ClientConnection.
     */
    ClientConnection createFromBluetoothSocket(android.bluetooth.BluetoothSocket socket)
            throws IOException;
  }

  /**
   * Creates a Bluetooth socket that connects to a remote device and calls the given callback when
   * the connection is made.
   *
   * @param callback The callback to call. May not be null.
   * @param mac The address of the remote device to connect to.
   */
  public BluetoothSocket(ClientConnectionCallback callback, String mac) {
    this(callback, null, null, null);
    this.mac = mac;
  }

  /**
   * Same as above, but with additional arguments that let you mock stuff for tests.
   *
   * @param callback The callback to call. May not be null.
   * @param bluetoothAdapter The Bluetooth adapter to use. May be null but should only be null in
   *                         production -- tests may be cranky about this. If you don't use this,
   *                         bluetooth will call to the actual bluetooth underpinnings of the OS.
   * @param sleepMethod An object representing the sleep method. May be null -- if this is null,
   *                    Thread.sleep is used.
   * @param clientConnectionFactory A way to create new ClientConnections. May be null -- if this
   *                                is null, the ClientConnection static method is used. This
   *                                lets us mock out the ClientConnection static method.
   */
  BluetoothSocket(ClientConnectionCallback callback, @Nullable BluetoothAdapter bluetoothAdapter,
                  @Nullable ThreadSleepMethod sleepMethod,
                  @Nullable ClientConnectionFactory clientConnectionFactory) {
    // Fails fast, since run() and stop() call the callback without further checks.
    this.callback = Preconditions.checkNotNull(callback);

    this.bluetoothAdapter =
            bluetoothAdapter == null ? android.bluetooth.BluetoothAdapter.getDefaultAdapter() :
                    bluetoothAdapter;

    this.sleepMethod =
            sleepMethod == null ?
                    new ThreadSleepMethod() {
                      @Override
                      public void sleep(long ms) throws InterruptedException {
                        Thread.sleep(ms);
                      }
                    } : sleepMethod;

    this.clientConnectionFactory =
            clientConnectionFactory == null ?
                    new ClientConnectionFactory() {
                      @Override
                      public ClientConnection createFromBluetoothSocket(
                              android.bluetooth.BluetoothSocket socket) throws IOException {
                        return ClientConnection.createFromBluetoothSocket(socket);
                      }
                    } : clientConnectionFactory;

    listenThread = new Thread(this, "BluetoothSocket Listen Thread");
    // With no adapter the listen thread is never started, so no connection is ever attempted and
    // run() never touches the null adapter.
    if (this.bluetoothAdapter == null) {
      Log.e(TAG, "No bluetooth adapter!");
    } else {
      listenThread.start();
    }
  }

  private void doOneConnectionAttempt() throws IOException {
    // A malformed address is raised as IOException rather than passed to getRemoteDevice, which
    // throws IllegalArgumentException, so run() treats it like any other failed attempt.
    if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
      throw new IOException("Invalid bluetooth address: " + mac);
    }
    BluetoothDevice remoteServer = bluetoothAdapter.getRemoteDevice(mac);
    // The remote device must be listening with this exact service UUID.
    android.bluetooth.BluetoothSocket bluetoothSocket = remoteServer.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001102-0001-1001-8001-00805F9B34FC"));

    // Blocks until connected or throws IOException; a failed attempt's socket is closed.
    try {
      bluetoothSocket.connect();
    } catch (IOException e) {
      bluetoothSocket.close();
      throw e;
    }
    Log.i(TAG, "Connected to bluetooth socket.");

    // The callback runs on the listen thread. The socket is not closed here; it is handed to the
    // new ClientConnection.
    callback.onConnect(clientConnectionFactory.createFromBluetoothSocket(bluetoothSocket));
  }

  private boolean shouldStop() {
    return shouldStop;
  }

  /**
   * An interrupt is logged and swallowed, so it only shortens one wait; the loop then rechecks
   * shouldStop().
   */
  private void sleep(long millis) {
    try {
      sleepMethod.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void run() {
    // Only warn once.
    boolean warnedBluetooth = false;

    // Wait for Bluetooth, then connect once.
    while (!shouldStop()) {
      if (bluetoothAdapter.isEnabled()) {
        // Keep retrying until a connection succeeds.
        while (true) {
          // Once Bluetooth is enabled, attempts repeat back to back with no delay until one
          // connects or stop() is seen.
          try {
            doOneConnectionAttempt();
            break;
          } catch (IOException e) {
            // Give up if we're supposed to stop.
            if (shouldStop()) {
              break;
            }

            e.printStackTrace();
          }
        }
        // Reached after a successful connection or a stop request, so each instance makes at most
        // one connection.
        break;
      }

      // Don't connect while Bluetooth is disabled.
      if (!warnedBluetooth) {
        Log.w(TAG, "Bluetooth not enabled. Will keep trying.");
        warnedBluetooth = true;
      }
      // While Bluetooth is off, the adapter state is polled every 5 seconds.
      sleep(5000);
    }

    Log.i(TAG, "Bluetooth server socket stopped.");
  }

  @Override
  public void stop() {
    Log.i(TAG, "Stopping bluetooth socket server.");
    synchronized (lock) {
      // The listen thread sees it on its next shouldStop() check. A connect() already blocking is
      // not cut short; the flag is read only after that attempt ends.
      shouldStop = true;

      try {
        if (callback != null) {
          // onClientStopped runs on the caller's thread while the lock is held.
          callback.onClientStopped();
        }
        Log.i(TAG, "Stopped bluetooth socket server.");
      } catch (Exception ex) {
        ex.printStackTrace();
        try {
          if (listenThread != null) {
            listenThread.join();
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
