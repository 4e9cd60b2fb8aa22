/*
 * Plain holder for a language setting and two game identifiers, all public mutable strings.
 */
package com.syvitia.android.dragonbrawlers.utils;

public class GameDefine {
    public String language="";               //语言

    public String GAME_ID="";                // GAME_ID
    public String SECRETKEY="";              // SECRET_KEY
}
