/*
 * Limits how often the device registers: canRegister allows a call when 10 seconds have passed
 * since the last allowed one or when any of the three values changed, and records that call's
 * values and time. registerForciblyNextTime clears the record so the next check passes.
 */
package com.syvitia.sdk.push.strategy;

import android.content.Context;
import android.text.TextUtils;

public class IGGSwitcherOfDeviceRegister {

    /**
     * Minimum gap in milliseconds (10 s) before an unchanged registration may repeat.
     */
    private static final long INTERVAL_OF_CAN_REPEATEDLY_REGISTER = 10000l;

    private String lastGameId = "";
    private String lastIGGId = "";
    private String lastPushToken = "";
    private long lastRegisteredDatetime = 0;

    public IGGSwitcherOfDeviceRegister(Context context) {

    }

    /**
     * 下一次调用{@link IGGSwitcherOfDeviceRegister#canRegister}强制返回true
     */
    public void registerForciblyNextTime() {
        lastGameId = "";
        lastIGGId = "";
        lastPushToken = "";
        lastRegisteredDatetime = 0l;
    }

    /**
     * @param gameId
     * @param iggId
     * @param pushToken
     * @return 是否可以进行注册，true表示允许调用注册接口；false表示不许可当前的注册
     */
    public boolean canRegister(String gameId, String iggId, String pushToken) {
        long nowDatetime = System.currentTimeMillis();
        // Example: allowed at 1000 ms, same values again at 6000 ms gives 5000 < 10000 and false;
        // a refused call leaves the record as it is, so the window still counts from 1000.
        boolean isInTheSafeWindow = nowDatetime - lastRegisteredDatetime >= INTERVAL_OF_CAN_REPEATEDLY_REGISTER;
        // TextUtils.equals matches null only with null, so a null value compared with the empty
        // defaults counts as a change.
        boolean paramsAreModified = !(TextUtils.equals(gameId, lastGameId)
                && TextUtils.equals(iggId, lastIGGId)
                && TextUtils.equals(pushToken, lastPushToken));
        boolean canRegister = isInTheSafeWindow || paramsAreModified;
        if (canRegister) {
            cacheCurrentRegisteredInfo(gameId, iggId, pushToken, nowDatetime);
        }
        return canRegister;
    }

    private void cacheCurrentRegisteredInfo(String gameId, String iggId, String pushToken, long datetime) {
        lastGameId = gameId;
        lastIGGId = iggId;
        lastPushToken = pushToken;
        lastRegisteredDatetime = datetime;
    }
}
