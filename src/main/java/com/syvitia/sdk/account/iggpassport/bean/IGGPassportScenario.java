/*
 * Maps each scenario to the string sent as the scenario query parameter: login for logging in,
 * bind for binding.
 */
package com.syvitia.sdk.account.iggpassport.bean;

/**
 * 通行证使用场景，getScenario()即认证页面的scenario参数
 */
public enum IGGPassportScenario {
	IGGPassportScenarioLogin("login"),
	IGGPassportScenarioBinding("bind");

	private final String scenario;

	IGGPassportScenario(String scenario) {
		this.scenario = scenario;
	}

	public String getScenario() {
		return scenario;
	}
}
