/*
 * Turns JSON response strings into login, area-code, key and user beans. Each parser builds a
 * JSONObject and reads fields with opt getters, so a missing field becomes an empty string, false
 * or 0. A JSONException is printed and the method returns null.
 */
package com.iqiyi.loginui.utils;

import android.util.SparseArray;

import com.iqiyi.loginui.bean.LoginInfo;
import com.iqiyi.loginui.bean.OptKeyInfo;
import com.iqiyi.loginui.bean.UserInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {

    public static LoginInfo parseLoginInfo(String json) {
        LoginInfo loginInfo = null;
        JSONObject jobj;
        try {
            jobj = new JSONObject(json);
            loginInfo = new LoginInfo();
            loginInfo.setAuthcookie(jobj.optString("authcookie"));
            loginInfo.setToken(jobj.optString("token"));
            // The login time is the device clock at parse time, not a value from the JSON.
            loginInfo.setLoginTime(System.currentTimeMillis());
            loginInfo.setNewUser(jobj.optBoolean("isNewUser"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginInfo;
    }

    public static SparseArray<String> parseAreaCode(String json) {
        SparseArray<String> areaCodeList = new SparseArray<>();
        JSONObject jobj;
        try {
            jobj = new JSONObject(json);
            Iterator<String> keys = jobj.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // Keys must be integer text, e.g. {"1":"a"} maps 1 to "a"; a non-numeric key makes
                // parseInt throw NumberFormatException out of this method rather than returning
                // null.
                areaCodeList.put(Integer.parseInt(key), jobj.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            areaCodeList = null;
        }
        return areaCodeList;
    }

    public static OptKeyInfo parseOptKeyInfo(String json) {
        OptKeyInfo optKeyInfo = new OptKeyInfo();
        JSONObject jobj;
        try {
            jobj = new JSONObject(json);
            optKeyInfo.setOptKey(jobj.optString("opt_key"));
            optKeyInfo.setExpireTime(jobj.optLong("expire"));
        } catch (JSONException e) {
            e.printStackTrace();
            optKeyInfo = null;
        }
        return optKeyInfo;
    }
    
    public static UserInfo parseUserInfo(String json) {
        JSONObject jobj;
        UserInfo userInfo = null;
        try {
            jobj = new JSONObject(json);
            // Each section is passed on as its string form, so nested objects reach UserInfo as
            // JSON text and absent ones as empty strings.
            String qiyiVipInfo = jobj.optString("qiyi_vip_info");
            String ppsVipInfo = jobj.optString("pps_vip_info");
            String userinfo = jobj.optString("userinfo");
            String levelInfo = jobj.optString("level_info");
            userInfo = new UserInfo(qiyiVipInfo, ppsVipInfo, userinfo, levelInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }
}
