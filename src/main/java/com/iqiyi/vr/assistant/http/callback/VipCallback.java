/*
 * Reads data.qiyi_vip_info.level as a string and returns null if any of the three keys is missing.
 * With no catch, a body that is not JSON throws out of parseNetworkResponse.
 */
package com.iqiyi.vr.assistant.http.callback;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class VipCallback extends Callback<String>
{

    @Override
    public String parseNetworkResponse(Response response) throws Exception
    {
        String level = null;
        JSONObject info = new JSONObject(response.body().string());
        if (info != null && info.has("data"))
        {
            JSONObject data = info.getJSONObject("data");
            if (data != null && data.has("qiyi_vip_info"))
            {
                JSONObject qiyi_vip_info = data.getJSONObject("qiyi_vip_info");
                if (qiyi_vip_info != null && qiyi_vip_info.has("level"))
                {
                    level = qiyi_vip_info.getString("level");
                }
            }
        }
        return level;
    }


}
