/*
 * Holds four raw JSON strings about a user and parses one of them on each lookup. Each lookup
 * builds a fresh JSONObject and returns the named top-level value, or null when the key is absent
 * or the string does not parse. Only the level string is exposed as is, through getLevelInfo. The
 * Qiyi VIP lookup also reads fields "t" and "date" from a nested "deadline" value.
 */
package com.iqiyi.loginui.bean;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String qiyiVipInfo;
    private String ppsVipInfo;
    private String userInfo;
    private String levelInfo;

    /**
     * Fields are set only here, through the private setters, so an instance never changes after
     * construction.
     */
    public UserInfo(String qiyiVipInfo, String ppsVipInfo, String userInfo, String levelInfo) {
        setQiyiVipInfo(qiyiVipInfo);
        setPpsVipInfo(ppsVipInfo);
        setUserInfo(userInfo);
        setLevelInfo(levelInfo);
    }

    private String getQiyiVipInfo() {
        return qiyiVipInfo;
    }

    private void setQiyiVipInfo(String qiyiVipInfo) {
        this.qiyiVipInfo = qiyiVipInfo;
    }

    private String getPpsVipInfo() {
        return ppsVipInfo;
    }

    private void setPpsVipInfo(String ppsVipInfo) {
        this.ppsVipInfo = ppsVipInfo;
    }

    private String getUserInfo() {
        return userInfo;
    }

    private void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getLevelInfo() {
        return levelInfo;
    }

    private void setLevelInfo(String levelInfo) {
        this.levelInfo = levelInfo;
    }

    /**
     * A null field throws at field.equals. Returns null if the parsed object lacks the field or
     * parsing throws JSONException.
     */
    @Nullable
    public Object getFieldInQiyiVipInfo(String field){

        Object ret = null;

        // For "t" or "date", looks inside "deadline". optString returns a nested object as its
        // JSON text, so deadline may be stored as an object or as a JSON string; e.g.
        // {"deadline":{"date":"x"}} with field "date" returns "x". A missing deadline gives "",
        // which fails to parse and falls through to the top-level lookup below.
        if(field.equals("t") || field.equals("date")){
            try {
                JSONObject jo = new JSONObject(getQiyiVipInfo());
                String deadline = jo.optString("deadline");
                JSONObject jobj = new JSONObject(deadline);
                ret = jobj.opt(field);
                // If deadline parses but lacks the field, opt yields null and this returns null
                // without trying the top level.
                return ret;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            // Reached for every other field, and for "t" or "date" when the deadline parse threw.
            try {
                JSONObject jobj = new JSONObject(getQiyiVipInfo());
                if(!jobj.has(field)){
                    ret = null;
                }else {
                    ret = jobj.opt(field);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return ret;
    }

    @Nullable
    public Object getFieldInPpsVipInfo(String field){

        Object ret = null;
        try {
            // Same top-level lookup as in getFieldInQiyiVipInfo, with no nested case.
            JSONObject jobj = new JSONObject(getPpsVipInfo());
            if(!jobj.has(field)){
                ret = null;
            }else {
                ret = jobj.opt(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Nullable
    public Object getFieldInUserInfo(String field){

        Object ret = null;
        try {
            // A malformed user string is only logged, and the method then returns null just as for
            // a missing key.
            JSONObject jobj = new JSONObject(getUserInfo());
            if(!jobj.has(field)){
                ret = null;
            }else {
                ret = jobj.opt(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
