/*
 * Holds one IGGPrimaryAppConfig in a public field that callers may replace.
 */
package com.syvitia.sdk.bean;

/**
 * 拉取远端配置失败时使用的上次保存的配置
 */
public class IGGPrimaryAppConfigBackup {
    public IGGPrimaryAppConfig appConf;

    public IGGPrimaryAppConfigBackup(IGGPrimaryAppConfig appConf) {
        this.appConf = appConf;
    }
}
