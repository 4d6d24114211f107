package com.iqiyi.vr.nsdlibrary;

import android.net.nsd.NsdServiceInfo;

/**
 * A service as NSD reported it; the host ip is null until the service is resolved.
 */
public class NsdService {

    private String name;
    private String hostIp;

    public NsdService(NsdServiceInfo info) {
        name = info.getServiceName();
        hostIp = info.getHost() == null ? null : info.getHost().getHostAddress();
    }

    public String getName() {
        return name;
    }

    public String getHostIp() {
        return hostIp;
    }
}
