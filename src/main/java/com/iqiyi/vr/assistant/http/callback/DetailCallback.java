/*
 * Turns an app detail response into one AppInfo, with metadata from data.basic and screenshot URLs
 * from data.res. Without "data" or "basic" the fields keep their defaults. A missing key inside
 * basic or res, or a body that is not JSON, raises JSONException, which is caught and makes the
 * result null. I/O errors from reading the body propagate.
 */
package com.iqiyi.vr.assistant.http.callback;

import com.iqiyi.vr.assistant.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DetailCallback extends Callback<AppInfo>
{

    @Override
    public AppInfo parseNetworkResponse(Response response) throws Exception
    {
        AppInfo app = new AppInfo();
        List<String> urls = new ArrayList<>();
        try
        {
            JSONObject detail = new JSONObject(String.valueOf(response.body().string()));
            if (detail != null && detail.has("data"))
            {
                JSONObject data = detail.getJSONObject("data");
                if (data != null && data.has("basic"))
                {
                    JSONObject basic = data.getJSONObject("basic");
                    app.setApp_name(basic.getString("app_name"));
                    // The detail response supplies app_id, and it is stored as the qipu id.
                    app.setQipu_id(basic.getLong("app_id"));
                    app.setApp_package_name(basic.getString("app_package_name"));
                    app.setApp_logo(basic.getString("app_logo"));
                    // Integer division gives whole MiB: 5,767,168 bytes gives 5, and anything
                    // under 1 MiB gives 0.
                    app.setApp_package_size(basic.getLong("app_package_size") / (1024 * 1024));
                    app.setLatest_version(basic.getInt("latest_version"));
                    app.setDeveloper_name(basic.getString("developer_name"));
                    app.setApp_ver_name(basic.getString("app_ver_name"));
                    app.setApp_desc(basic.getString("app_desc"));
                    app.setApp_download_url(basic.getString("app_download_url"));
                    app.setVr_interactive_ways(basic.getString("vr_interactive_ways"));
                    app.setTotal_download(basic.getLong("total_download"));
                }
                if (data != null && data.has("res"))
                {
                    // getJSONArray throws if "res" is not an array, which nulls the whole result,
                    // basic fields included.
                    JSONArray res = data.getJSONArray("res");
                    if (res != null)
                    {
                        for (int i = 0;i<res.length();i++) {
                            // Each entry must have media_url, and the server's order is kept.
                            urls.add(res.getJSONObject(i).getString("media_url"));
                        }
                        app.setCapture_urls(urls);
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            app = null;
        }
        return app;
    }

}
