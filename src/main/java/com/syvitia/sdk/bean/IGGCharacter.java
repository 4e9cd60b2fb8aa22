/*
 * Holds a game character's id, name and level, all as strings, so level is text; each stays null
 * until its setter runs.
 */
package com.syvitia.sdk.bean;

/**
 * 游戏角色
 */
public class IGGCharacter {
    private String charId;
    private String charName;
    private String level;

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
