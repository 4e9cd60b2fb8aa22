// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** The command type; 5 is pay. */
    public abstract int getType();

    /** Whether the request carries what WeChat needs. */
    public abstract boolean checkArgs();
}
