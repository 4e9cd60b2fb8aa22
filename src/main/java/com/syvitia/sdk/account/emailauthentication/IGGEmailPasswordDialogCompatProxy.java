/*
 * Contract that supplies the access key, game id and language to the email password flow.
 */
package com.syvitia.sdk.account.emailauthentication;

/**
 * 邮箱密码网页所需参数的兼容代理
 */
public interface IGGEmailPasswordDialogCompatProxy {

	String getAccessKey();

	String getGameId();

	String getLang();
}
