package com.syvitia.sdk.account.iggpassport.bean;

/**
 * 通行证登录方式
 */
public enum IGGPassportLoginBehavior {
	/** SDK自带的WebView认证界面（默认） */
	IGGPassportLoginBehaviorBrowser,
	/** 通过igggameassistant应用认证 */
	IGGPassportLoginBehaviorNative
}
