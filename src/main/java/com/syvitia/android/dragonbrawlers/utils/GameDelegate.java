/*
 * Supplies the SDK delegate with fixed player data: a character with ID "1", name "name" and level
 * "1", and a server with ID 1. Each call builds a fresh object, so callers share no state and get
 * the same values every time.
 */
package com.syvitia.android.dragonbrawlers.utils;

import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

public class GameDelegate implements IGGGameDelegate {
    @Override
    public IGGCharacter getCharacter() {
        IGGCharacter character=new IGGCharacter();

        character.setCharId("1");            //游戏角色ID
        character.setCharName("name");         //游戏角色名字
        character.setLevel("1");             //游戏角色等级
        return character;
    }

    @Override
    public IGGServerInfo getServerInfo() {
        IGGServerInfo serverInfo = new IGGServerInfo();
        serverInfo.setServerId(1);       //游戏服ID
        return serverInfo;
    }

}
