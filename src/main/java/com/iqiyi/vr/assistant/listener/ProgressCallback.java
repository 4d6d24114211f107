package com.iqiyi.vr.assistant.listener;

public interface ProgressCallback<T> {
    /**
     * Reports progress for item; no range is enforced here.
     */
    void onProgress(T item, int progress);
}
