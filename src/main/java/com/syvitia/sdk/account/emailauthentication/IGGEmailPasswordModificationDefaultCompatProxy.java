/*
 * Overrides only the access key, taking it from the current session; with no session it returns an
 * empty string.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.account.IGGSession;

/**
 * 修改密码的默认代理：当前会话的access key，游戏ID与语言同找回密码
 */
public class IGGEmailPasswordModificationDefaultCompatProxy extends IGGEmailPasswordRetrieveDefaultCompatProxy {

	@Override
	public String getAccessKey() {
		return IGGSession.currentSession != null ? IGGSession.currentSession.getAccesskey() : "";
	}
}
