/*
 * Mutable holder of the token string; null until setToken is called.
 */
package com.syvitia.sdk.account.iggpassport.bean;

/**
 * 通行证认证成功后得到的令牌
 */
public class IGGPassportTokenResult {

	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
