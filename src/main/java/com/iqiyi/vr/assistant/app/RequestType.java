package com.iqiyi.vr.assistant.app;

/**
 * request type, which should be passed in, when you want to request data
 *
 */
public enum RequestType {
    /**
     * For UPDATE and UNINSTALL, AppPresenter treats its context as AppManagerActivity.
     */
    RECOMMEND,
    SOFTWARE,
    GAME,
    RANKLIST,
    UPDATE,
    UNINSTALL,
    DOWNLOAD,
}
