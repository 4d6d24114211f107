/*
 * Checks that NsdHelper resolves the services found during discovery one at a time and reports
 * each resolved service, with its host address, to the NsdListener. Discovery and resolve
 * callbacks are driven by hand through ShadowNsdManager.
 */
package com.iqiyi.vr.nsdlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NsdHelperTest {

    /**
     * Filled only by onNsdServiceResolved, in the order services arrive.
     */
    private final List<NsdService> resolved = new ArrayList<>();

    private final NsdListener listener = new NsdListener() {
        public void onNsdRegistered(NsdService nsdService) {}
        public void onNsdDiscoveryFinished() {}
        public void onNsdServiceFound(NsdService nsdService) {}
        public void onNsdServiceResolved(NsdService nsdService) {
            resolved.add(nsdService);
        }
        public void onNsdServiceLost(NsdService nsdService) {}
        public void onNsdError(String errorMessage, int errorCode, String errorSource) {}
    };

    private static NsdServiceInfo service(String name, String ip) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_http._tcp.");
        if (ip != null) {
            info.setHost(InetAddress.getByName(ip));
        }
        return info;
    }

    /** Found services are resolved one at a time, and each resolved one reaches the listener. */
    @Test
    public void foundServicesAreResolvedInTurnAndReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NsdHelper helper = new NsdHelper(context, listener);
        helper.startDiscovery("_http._tcp.");
        assertTrue(helper.isDiscoveryRunning());

        ShadowNsdManager nsd = shadowOf(context.getSystemService(NsdManager.class));
        NsdManager.DiscoveryListener discovery = nsd.getDiscoveryListeners("_http._tcp.").get(0);
        // Found services carry no host; only the resolved copies carry an address.
        NsdServiceInfo first = service("VR&&m1&&7", null);
        NsdServiceInfo second = service("VR2&&m2&&8", null);
        discovery.onServiceFound(first);
        discovery.onServiceFound(second);
        // While the first service is still resolving, no resolve has been started for the second.
        assertNull(nsd.getResolveListeners(second));

        // Finishing the first resolve starts the second, whose listener can then be fetched.
        nsd.getResolveListeners(first).get(0).onServiceResolved(service("VR&&m1&&7", "127.0.0.1"));
        nsd.getResolveListeners(second).get(0).onServiceResolved(service("VR2&&m2&&8", "127.0.0.2"));

        assertEquals(2, resolved.size());
        assertEquals("VR&&m1&&7", resolved.get(0).getName());
        // getHostIp gives the address in dotted form, as it was set on the resolved info.
        assertEquals("127.0.0.1", resolved.get(0).getHostIp());
        assertEquals("127.0.0.2", resolved.get(1).getHostIp());
    }
}
