package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.error.IGGException;

/**
 * A request that got no HTTP response: the transport code (3000 no connection or unknown host,
 * 4000 any other I/O error or timeout) and the cause.
 */
public class HTTPException {
    private final int code;
    private final Throwable throwable;

    public HTTPException(int code, Throwable throwable) {
        this.code = code;
        this.throwable = throwable;
    }

    /**
     * The transport code as an exception whose code is the number as text.
     */
    public IGGException getError() {
        return IGGException.exception(String.valueOf(code));
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
