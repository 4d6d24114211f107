/*
 * Runs a DNS-SD discovery of one service type through the system NsdManager and passes each event
 * to the NsdListener given at construction. startDiscovery creates a new discovery callback for
 * each run. Each service found is first reported without a host and then handed to resolve.
 * resolve lets only one resolve run at a time and queues later services. The success or failure
 * callback of each resolve calls resolveNext, which frees the slot and starts the oldest queued
 * service, so services resolve in the order they were found. Errors are logged, then forwarded
 * with the name of the NsdManager operation that failed.
 */
package com.iqiyi.vr.nsdlibrary;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.util.LinkedList;

/**
 * Discovers services of one type over NsdManager and resolves each one found, one at a time
 * (NsdManager refuses a second resolve while one runs), reporting all to the NsdListener.
 */
public class NsdHelper {

    private static final String TAG = "NsdHelper";

    private NsdManager nsdManager;
    private NsdListener listener;
    private NsdManager.DiscoveryListener discoveryListener;
    /**
     * Services found while a resolve is running wait here; add appends and poll takes from the
     * head, so the order is first in, first out.
     */
    private LinkedList<NsdServiceInfo> resolveQueue = new LinkedList<>();
    /**
     * True from the start of a resolve until its callback calls resolveNext.
     */
    private boolean resolving = false;
    /**
     * Set before discoverServices is called, so a second startDiscovery returns at once even
     * before the system confirms the start; it is cleared by stopDiscovery or by a failed start.
     */
    private boolean discoveryRunning = false;
    private boolean logEnabled = false;

    public NsdHelper(Context context, NsdListener listener) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.listener = listener;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isDiscoveryRunning() {
        return discoveryRunning;
    }

    public void startDiscovery(String serviceType) {
        if (discoveryRunning) {
            return;
        }
        discoveryRunning = true;
        // A listener serves one discovery only, so each start gets a new one.
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String type, int errorCode) {
                // Clearing the flag lets a later startDiscovery try again.
                discoveryRunning = false;
                error("Starting discovery failed", errorCode, "startDiscovery");
            }

            @Override
            public void onStopDiscoveryFailed(String type, int errorCode) {
                error("Stopping discovery failed", errorCode, "stopDiscovery");
            }

            @Override
            public void onDiscoveryStarted(String type) {
                log("Discovery started: " + type);
            }

            @Override
            public void onDiscoveryStopped(String type) {
                log("Discovery stopped: " + type);
                listener.onNsdDiscoveryFinished();
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                log("Service found: " + info.getServiceName());
                // Reported before resolving, so this NsdService has a null host ip; the address
                // arrives later through onNsdServiceResolved.
                listener.onNsdServiceFound(new NsdService(info));
                resolve(info);
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                log("Service lost: " + info.getServiceName());
                listener.onNsdServiceLost(new NsdService(info));
            }
        };
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stopDiscovery() {
        if (discoveryRunning) {
            // Cleared before the stop call; the system then answers through onDiscoveryStopped,
            // which reports onNsdDiscoveryFinished.
            discoveryRunning = false;
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }

    /**
     * Synchronized together with resolveNext because both read and change resolving and
     * resolveQueue, and both are reached from NsdManager's callback thread.
     */
    private synchronized void resolve(NsdServiceInfo info) {
        if (resolving) {
            resolveQueue.add(info);
            return;
        }
        resolving = true;
        nsdManager.resolveService(info, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                error("Resolving " + info.getServiceName() + " failed", errorCode, "resolveService");
                // A failure also moves the queue on; without this call resolving would stay true
                // and every later service would wait in the queue for good.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                log("Service resolved: " + info.getServiceName() + " at " + info.getHost());
                listener.onNsdServiceResolved(new NsdService(info));
                resolveNext();
            }
        });
    }

    private synchronized void resolveNext() {
        // Cleared before polling so that the resolve call below starts the next service instead of
        // queuing it again; if the queue is empty the helper is simply idle until the next service
        // is found.
        resolving = false;
        if (!resolveQueue.isEmpty()) {
            resolve(resolveQueue.poll());
        }
    }

    private void error(String message, int errorCode, String source) {
        log(message + " (" + errorCode + ")");
        listener.onNsdError(message, errorCode, source);
    }

    private void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
