package com.syvitia.sdk.account.iggpassport.listener;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.error.IGGException;

/**
 * 通行证登录结果监听
 */
public interface IGGPassportLoginManagerRequestTokenListener {

	/**
	 * @param exception 成功时为noneException
	 * @param result 成功时的令牌，失败时为null
	 */
	void onLoginIGGPassportResult(IGGException exception, IGGPassportTokenResult result);
}
