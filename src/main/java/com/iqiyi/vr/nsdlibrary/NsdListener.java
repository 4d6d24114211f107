package com.iqiyi.vr.nsdlibrary;

/**
 * What NsdHelper reports. Calls come on the thread NsdManager calls back on, not the UI thread.
 */
public interface NsdListener {

    void onNsdRegistered(NsdService nsdService);

    void onNsdDiscoveryFinished();

    void onNsdServiceFound(NsdService nsdService);

    /** The service with its host: only a resolved service has one. */
    void onNsdServiceResolved(NsdService nsdService);

    void onNsdServiceLost(NsdService nsdService);

    void onNsdError(String errorMessage, int errorCode, String errorSource);
}
