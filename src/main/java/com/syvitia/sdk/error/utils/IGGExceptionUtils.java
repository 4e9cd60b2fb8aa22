package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

public class IGGExceptionUtils {

    /**
     * 构造带底层错误码的 SDK 错误
     *
     * @param code           SDK 错误码
     * @param secondaryCode  次级码
     * @param underlyingCode 底层错误码
     */
    public static IGGException instantiatedIGGException(String code, String secondaryCode, int underlyingCode) {
        return IGGException.exception(code, secondaryCode).underlyingException(IGGException.exception("" + underlyingCode));
    }
}
