package com.syvitia.android.dragonbrawlers.utils;

import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

/**
 * Supplies the SDK with the current character and server. The values are fixed, and each call
 * builds a new object.
 */
public class GameDelegate implements IGGGameDelegate {
    @Override
    public IGGCharacter getCharacter() {
        IGGCharacter mIGGChar=new IGGCharacter();

        mIGGChar.setCharId("1");            //游戏角色ID
        mIGGChar.setCharName("name");         //游戏角色名字
        mIGGChar.setLevel("1");             //游戏角色等级
        return mIGGChar;
    }

    @Override
    public IGGServerInfo getServerInfo() {
        IGGServerInfo mIGGServerInfo = new IGGServerInfo();
        mIGGServerInfo.setServerId(1);       //游戏服ID
        return mIGGServerInfo;
    }

}
