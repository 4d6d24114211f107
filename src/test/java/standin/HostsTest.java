package standin;

import static org.junit.Assert.assertEquals;

import com.iqiyi.passportsdk.constants.PPApis;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The hosts file, the trust store and the web stand-in together: the code's hosts answer by name. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start(StandIns.WEB);
    }

    @Test
    public void storeListsAnAlbumAndPassportAnswersOverHttps() throws Exception {
        JSONObject album = post("http://appstore.example/apis/vr/app/app_album.action", "platform=61&album_id=2672&size=30");
        assertEquals(10, album.getJSONObject("data").getJSONArray("list").length());

        JSONObject areas = post(PPApis.GET_SUPPORTED_AREA_CODE, "");
        assertEquals("A00000", areas.getString("code"));
    }

    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
