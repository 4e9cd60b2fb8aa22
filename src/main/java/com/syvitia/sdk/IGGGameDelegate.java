/*
 * Contract the game implements so the SDK can fetch its current character and server.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

/**
 * 游戏向 SDK 提供当前角色和游戏服
 */
public interface IGGGameDelegate {

    IGGCharacter getCharacter();


    IGGServerInfo getServerInfo();
}
