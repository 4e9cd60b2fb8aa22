/*
 * Mutable holder for a bound account's type code, account name and token.
 */
package com.syvitia.android.dragonbrawlers.utils;

public class UserBindInfo {

    public int nType=0;
    public String strName="";    //    绑定帐号名
    public String strToken="";
}
