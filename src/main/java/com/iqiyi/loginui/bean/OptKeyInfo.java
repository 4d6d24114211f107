/*
 * Parcelable holder of an opt key and its expiry time, built by opt-key generation and passed to
 * IOptLoginListener.onOptLoginSuccess.
 */
package com.iqiyi.loginui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OptKeyInfo implements Parcelable {

    String optKey;
    long expireTime;

    public OptKeyInfo() {
    }

    public OptKeyInfo(long expireTime, String optKey) {
        this.expireTime = expireTime;
        this.optKey = optKey;
    }

    /**
     * Reads fields in the order writeToParcel writes them, string first and then long; changing
     * one order without the other corrupts both fields.
     */
    protected OptKeyInfo(Parcel in) {
        optKey = in.readString();
        expireTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(optKey);
        dest.writeLong(expireTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setOptKey(String optKey) {
        this.optKey = optKey;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getOptKey() {
        return optKey;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays when unparceling; single
     * instances go through the Parcel constructor.
     */
    public static final Creator<OptKeyInfo> CREATOR = new Creator<OptKeyInfo>() {
        @Override
        public OptKeyInfo createFromParcel(Parcel in) {
            return new OptKeyInfo(in);
        }

        @Override
        public OptKeyInfo[] newArray(int size) {
            return new OptKeyInfo[size];
        }
    };

}
