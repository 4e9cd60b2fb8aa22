/*
 * Default values for the email password flow: an empty access key, the game id from
 * IGGSDKFundamental, and the language code of the device's default locale, such as en.
 */
package com.syvitia.sdk.account.emailauthentication;

import java.util.Locale;

import com.syvitia.sdk.IGGSDKFundamental;

/**
 * 找回密码的默认代理：无需登录，因此没有access key
 */
public class IGGEmailPasswordRetrieveDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {

	@Override
	public String getAccessKey() {
		return "";
	}

	@Override
	public String getGameId() {
		return IGGSDKFundamental.sharedInstance().getGameId();
	}

	@Override
	public String getLang() {
		return Locale.getDefault().getLanguage();
	}
}
