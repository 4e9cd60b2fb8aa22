/*
 * Carries an SDK outcome as a value: noneException stands for success with no codes, and the
 * exception factories stand for failure with a code and an optional secondary code. A cause is
 * attached afterwards by underlyingException, which changes this object and returns it.
 */
package com.syvitia.sdk.error;

/**
 * SDK 错误：错误码（数字字符串）、次级码（"10" 未知、"20" 远端数据、"32" 网络）和底层错误。
 * noneException() 表示没有错误，它没有错误码。
 */
public class IGGException {
    private final boolean occurred;
    private final String code;
    private final String secondaryCode;
    /**
     * Not final, since underlyingException sets it after construction.
     */
    private IGGException underlyingException;

    private IGGException(boolean occurred, String code, String secondaryCode) {
        this.occurred = occurred;
        this.code = code;
        this.secondaryCode = secondaryCode;
    }

    public static IGGException noneException() {
        return new IGGException(false, null, null);
    }

    public static IGGException exception(String code) {
        return new IGGException(true, code, null);
    }

    public static IGGException exception(String code, String secondaryCode) {
        return new IGGException(true, code, secondaryCode);
    }

    /**
     * 挂上底层错误，返回本身以便链式调用
     */
    public IGGException underlyingException(IGGException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    public boolean isOccurred() {
        return occurred;
    }

    public boolean isNone() {
        return !occurred;
    }

    public String getCode() {
        return code;
    }

    /**
     * 错误码的数值；没有错误码或不是数字时抛出 NumberFormatException
     */
    public int getCodeInteger() {
        // For example, code "1001" gives 1001.
        return Integer.parseInt(code);
    }

    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    @Override
    public String toString() {
        if (!occurred) {
            return "IGGException{none}";
        }
        // Nests the cause's own text: exception("1", "32") with cause exception("5") prints
        // IGGException{code=1, secondaryCode=32, underlying=IGGException{code=5,
        // secondaryCode=null}}.
        return "IGGException{code=" + code + ", secondaryCode=" + secondaryCode
                + (underlyingException != null ? ", underlying=" + underlyingException : "") + "}";
    }
}
