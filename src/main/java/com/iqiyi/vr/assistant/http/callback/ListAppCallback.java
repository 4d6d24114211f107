/*
 * Turns a list response into AppInfo entries from data.list in server order, dropping any app
 * whose package name equals one of the nine constants. The returned list is created up front, so a
 * missing "data" or "list" gives an empty list. A JSONException stops the loop but keeps the
 * entries already added.
 */
package com.iqiyi.vr.assistant.http.callback;

import com.iqiyi.vr.assistant.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListAppCallback extends Callback<List<AppInfo>>
{
    /**
     * Package names left out of the parsed list, compared by exact, case-sensitive equality.
     */
    public final String CINEMA_PACKAGENAME = "com.qiyi.gocinemavr";
    public final String AIVR_PACKAGENAME = "com.iqiyi.virtualaivr";
    public final String DINOSAUR_MUSEUM_PACKAGENAME = "com.qiyi.dinosaurMuseum";
    public final String DINOSAUR_PACKAGENAME = "com.qiyi.dinosaur";
    public final String SETTING_PACKAGENAME = "com.qiyi.settings";
    public final String ASSISTANT_PACKAGENAME = "com.iqiyi.vr.assistant";
    public final String APPSTORE_PACKAGENAME = "com.iqiyi.vr.appstore";
    public final String FILEMANAGER_PACKAGENAME = "com.iqiyi.vr.filemanager";
    public final String LAUNCHER_PACKAGENAME = "com.iqiyi.vr.launcher";
    @Override
    public List<AppInfo> parseNetworkResponse(Response response) throws Exception
    {
        List<AppInfo> appList = new ArrayList<>();
        try
        {
            JSONObject listInfo = new JSONObject(String.valueOf(response.body().string()));
            if (listInfo != null && listInfo.has("data"))
            {
                JSONObject data = listInfo.getJSONObject("data");
                if (data != null && data.has("list"))
                {
                    JSONArray list = data.getJSONArray("list");
                    for (int i = 0;i<list.length();i++)
                    {
                        AppInfo app = new AppInfo();
                        JSONObject appInfo = list.getJSONObject(i);
                        app.setQipu_id(appInfo.getLong("qipu_id"));
                        app.setApp_logo(appInfo.getString("app_logo"));
                        app.setApp_name(appInfo.getString("app_name"));
                        app.setApp_package_name(appInfo.getString("app_package_name"));
                        // Same truncation to whole MiB as the detail parser: 1,572,864 bytes gives
                        // 1.
                        app.setApp_package_size(appInfo.getLong("app_package_size") / (1024*1024));
                        app.setLatest_version(appInfo.getInt("latest_version"));
                        app.setApp_download_url(appInfo.getString("app_download_url"));
                        // app_type is read as text and parsed to a Byte. A non-numeric value or
                        // one above 127 throws NumberFormatException, which is not a JSONException
                        // and so leaves the method instead of being caught.
                        app.setApp_type(Byte.valueOf(appInfo.getString("app_type")));
                        // The check runs after every field is read, so a bad field in an excluded
                        // app still ends parsing.
                        if (!app.getApp_package_name().equals(CINEMA_PACKAGENAME) && !app.getApp_package_name().equals(AIVR_PACKAGENAME) &&
                                !app.getApp_package_name().equals(DINOSAUR_PACKAGENAME) && !app.getApp_package_name().equals(DINOSAUR_MUSEUM_PACKAGENAME) &&
                                !app.getApp_package_name().equals(SETTING_PACKAGENAME) && !app.getApp_package_name().equals(ASSISTANT_PACKAGENAME) &&
                                !app.getApp_package_name().equals(APPSTORE_PACKAGENAME) && !app.getApp_package_name().equals(FILEMANAGER_PACKAGENAME) &&
                                !app.getApp_package_name().equals(LAUNCHER_PACKAGENAME))
                        appList.add(app);
                    }
                }

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return appList;
    }




}
