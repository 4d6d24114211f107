/*
 * Pulls the string at result.dfp out of the response and returns null when either key is absent.
 * With no catch here, a body that is not JSON throws out of parseNetworkResponse.
 */
package com.iqiyi.vr.assistant.http.callback;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class DfpCallback extends Callback<String>
{
    @Override
    public String parseNetworkResponse(Response response) throws Exception
    {
        String dfp = null;
        JSONObject data = new JSONObject(response.body().string());
        if (data != null && data.has("result"))
        {
            JSONObject result = data.getJSONObject("result");
            if (result != null && result.has("dfp"))
            {
                dfp = result.getString("dfp");
            }
        }
        return dfp;
    }

}
