/*
 * Robolectric tests of values stored by the passport SDK. They check that setDeviceInfo replaces
 * every field the previous call wrote, that EncoderUtils.encryptPassword does not return a long
 * number unchanged, and that PrefUtils stores the uid in the passport_sdk preferences in a form
 * different from the plain text.
 */
package com.iqiyi.passportsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.iqiyi.passportsdk.prefs.PrefUtils;
import com.iqiyi.passportsdk.utils.EncoderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportApiPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setDeviceInfoReplacesWhatTheLastCallStored() {
        PassportApi.setDeviceInfo(context, "dev-1", "176", "ptid-1", "Phone", "vr");
        assertEquals("dev-1", PrefUtils.getDeviceId(context));
        assertEquals("Phone", PrefUtils.getDeviceName(context));

        // Null name and type do not keep the earlier values: the name falls back to Build.DEVICE
        // and the type to an empty string.
        PassportApi.setDeviceInfo(context, "dev-2", "176", "ptid-2", null, null);
        assertEquals("dev-2", PrefUtils.getDeviceId(context));
        assertEquals("ptid-2", PrefUtils.getPtid(context));
        assertEquals(Build.DEVICE, PrefUtils.getDeviceName(context));
        assertEquals("", PrefUtils.getDeviceType(context));
    }

    @Test
    public void aNumberTooLongForTheKeyIsNotHandedBackInTheClear() {
        String number = "13812345678138123456781381234567813812345678138123456781381234567";
        // Whatever path encryption takes for an input this long, the result must differ from the
        // input.
        assertNotEquals(number, EncoderUtils.encryptPassword(number));
    }

    @Test
    public void uidIsStoredEncrypted() {
        PrefUtils.setUid(context, "1234567");
        // Read directly from the preferences file, bypassing PrefUtils, to see what is actually
        // stored under the uid key.
        String stored = context.getSharedPreferences("passport_sdk", Context.MODE_PRIVATE).getString("uid", "");
        assertNotEquals("1234567", stored);
        // no private exponent ships (placeholder): decryption fails and hands the stored text back
        assertEquals(stored, PrefUtils.getUid(context));
    }
}
