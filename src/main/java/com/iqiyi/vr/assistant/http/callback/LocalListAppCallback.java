/*
 * Returns data.list as JSON text. When "data" or "list" is missing, or anything in parsing throws,
 * list stays null and String.valueOf gives the four-character string "null" rather than a null
 * reference.
 */
package com.iqiyi.vr.assistant.http.callback;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LocalListAppCallback extends Callback<String>
{

    @Override
    public String parseNetworkResponse(Response response) throws Exception
    {
        JSONArray list = null;
        try
        {
            JSONObject localListInfo = new JSONObject(response.body().string());
            if (localListInfo != null && localListInfo.has("data"))
            {
                JSONObject data = localListInfo.getJSONObject("data");
                if (data != null && data.has("list"))
                {
                    list = data.getJSONArray("list");
                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return String.valueOf(list);
    }



}
