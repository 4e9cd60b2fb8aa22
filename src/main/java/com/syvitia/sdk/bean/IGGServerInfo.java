/*
 * Holds one game server id, which is zero until setServerId runs.
 */
package com.syvitia.sdk.bean;

/**
 * 游戏服信息
 */
public class IGGServerInfo {
    private int serverId;

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
