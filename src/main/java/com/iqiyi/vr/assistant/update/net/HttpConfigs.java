/*
 * Constants for the update-check request: server base, an API path ending in '?', and the platform
 * id.
 */
package com.iqiyi.vr.assistant.update.net;

public class HttpConfigs {
    public static final String HOST = "https://update.example";

    public static final String API_UPDATE = "/apis/vr/app/check_update.action?";

    //平台id
    public static final int PLATFORMID = 61;
}
