/*
 * Serializable bundle of the values the passport web page needs, so it can travel as an Intent
 * extra. The game id is copied from IGGSDKFundamental when the object is built, so a later change
 * to the SDK game id does not reach an existing instance.
 */
package com.syvitia.sdk.account.iggpassport.view;

import java.io.Serializable;

import com.syvitia.sdk.IGGSDKFundamental;

/**
 * 通行证认证页面所需的参数：场景、是否审核中、标题栏颜色，以及SDK的游戏ID
 */
public class IGGPassportParamsDefaultProxy implements Serializable {

	private final String scenario;
	private final boolean forReview;
	private final int headerBackground;
	private final String gameId;

	public IGGPassportParamsDefaultProxy(String scenario, boolean forReview, int headerBackground) {
		this.scenario = scenario;
		this.forReview = forReview;
		this.headerBackground = headerBackground;
		this.gameId = IGGSDKFundamental.sharedInstance().getGameId();
	}

	public String getScenario() {
		return scenario;
	}

	public boolean isForReview() {
		return forReview;
	}

	public int getHeaderBackground() {
		return headerBackground;
	}

	public String getGameId() {
		return gameId;
	}
}
