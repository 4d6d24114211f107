/*
 * Shared constants: phone number types, request result codes, Intent extra keys, verification code
 * and request types, and the default device identifiers used by PassportUI.setDeviceInfo.
 */
package com.iqiyi.loginui.constants;

public class Consts {

    public static final int PHONE_NUM_TYPE_INVALID = -1;
    public static final int PHONE_NUM_TYPE_MAINLAND = 10086;
    public static final int PHONE_NUM_TYPE_TAIWAN = 100886;

    public static final int RESULT_SUCCESS = 0;

    /**
     * Aliases RESULT_SUCCESS, so a result of 0 means both success and new number.
     */
    public static final int RESULT_NEW_NUM = RESULT_SUCCESS;
    public static final int RESULT_OLD_NUM = 1;
    public static final int RESULT_TOO_FREQUENT = 2;
    /**
     * Shares the value 1 with RESULT_OLD_NUM; the code alone cannot tell the two apart, so callers
     * must know which request produced it.
     */
    public static final int RESULT_NEED_VCODE = 1;

    public static final String EXTRA_PHONE_NUM = "phoneNum";
    public static final String EXTRA_AREA_CODE = "areaCode";
    public static final String EXTRA_NEW_USER = "newUser";

    public static final long REQUEST_TYPE_SMS_LOGIN = 22L;

    public static final long VCODE_STATIC = 1;
    public static final long VCODE_DYNAMIC = 0;

    public static final String AGENT_TYPE = "176";
    public static final String PTID = "02023501010000000000";
    public static final long SERVICE_ID_MOBILE = 1;


}
