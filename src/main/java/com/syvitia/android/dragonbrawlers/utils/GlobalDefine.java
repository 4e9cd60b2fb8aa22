/*
 * Shared constants: a platform code, a log tag, and integer result codes. Login success and
 * failure reuse the values 1 and 2 of the generic result codes, and the re-login check uses 11,
 * outside the 1 to 4 login sequence.
 */
package com.syvitia.android.dragonbrawlers.utils;

public class GlobalDefine {

    public static final int nPlatformCode = 1001;

    public static final String TAG = "UnityAndroidSDK";

    public static final int LOGIN_RESULT_SUCCESS = 1;			// 登陆
    public static final int LOGIN_RESULT_FAIL = 2;
    public static final int LOGIN_RESULT_CANCEL = 3;
    public static final int LOGIN_RESULT_LOGINING = 4;
    public static final int LOGIN_RESULT_CHECKRELOGIN = 11;

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;

}
