/*
 * Send-result callback where onSuccess must be implemented and onFailure does nothing unless
 * overridden.
 */
package com.iqiyi.vr.assistant.listener;

public abstract class SenderListener {
    public void onFailure() {

    }

    public abstract void onSuccess();
}
