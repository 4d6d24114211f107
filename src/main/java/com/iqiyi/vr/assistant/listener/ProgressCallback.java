package com.iqiyi.vr.assistant.listener;

public interface ProgressCallback<T> {
    /**
     * Reports progress for item ta; no range is enforced here.
     */
    void onProgress(T ta, int progress);
}
