package com.syvitia.sdk.account.emailauthentication;

import java.util.Locale;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

/**
 * 修改密码的默认代理：当前会话的access key、SDK的游戏ID与设备语言
 */
public class IGGEmailPasswordModificationDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {

	@Override
	public String getAccessKey() {
		return IGGSession.currentSession != null ? IGGSession.currentSession.getAccesskey() : "";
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
