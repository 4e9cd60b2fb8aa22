package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportParamsDefaultProxy;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

/**
 * 通行证登录
 *
 * 当请求方式为IGGPassportLoginBehaviorBrowser时，使用Webview进入认证界面进行认证；
 * 当请求方式为IGGPassportLoginBehaviorNative时，通过igggameassistant进行认证。
 */


public class IGGPassportLoginManager {

	public final static int VERSION = 1;
	public final static String KEY_TOKEN = "IGG_PASSPORT_TOKEN";
	public final static String KEY_EXCEPTION_CODE = "KEY_EXCEPTION_CODE";

	public final static int CANCEL_CODE = 1001;
	public final static int AUTH_FAILED_CODE = 1002;

	public final static int RESULT_CODE_SUCEESS = 16897;
	public final static int RESULT_CODE_FAILED = 16898;
	public final static int RESULT_CODE_CANCEL = 16899;

	public final static int REQUEST_CODE_LOGIN = 16641;
	public final static int REQUEST_CODE_BIND = 16642;

	private static final String TAG = "IGGPassportLoginManager";

	private IGGPassportLoginBehavior behavior = IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser;
	private IGGPassportLoginManagerRequestTokenListener listener;
	private int requestCode;
	/**
	 * Default header color, replaced by setHeaderBackground and passed to the web view activity on
	 * each browser login.
	 */
	private int headerBackground = 0xFF222222;

	public void setBehavior(IGGPassportLoginBehavior behavior) {
		this.behavior = behavior;
	}

	public void setHeaderBackground(int backgroundColor) {
		headerBackground = backgroundColor;
	}

	/**
	 * 发起通行证登录或绑定
	 *
	 * @param requestCode 请求码
	 * @param activity 发起认证的Activity
	 * @param listener 返回结果监听
	 */
	public void login(int requestCode, Activity activity,
					  IGGPassportLoginManagerRequestTokenListener listener) {

		this.listener = listener;
		this.requestCode = requestCode;
		// An unknown request code is logged but still runs the login scenario and is stored, so
		// its result is matched against it later.
		IGGPassportScenario scenario = IGGPassportScenario.IGGPassportScenarioLogin;
		if (REQUEST_CODE_LOGIN == requestCode) {
			scenario = IGGPassportScenario.IGGPassportScenarioLogin;
		} else if (REQUEST_CODE_BIND == requestCode) {
			scenario = IGGPassportScenario.IGGPassportScenarioBinding;
		} else {
			LogUtils.e(TAG, "unknown requestCode:" + requestCode);
		}
		boolean forReview = IGGSDKFundamental.sharedInstance().inComplianceReview();
		if (behavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser) {
			IGGPassportWebViewActivity.startActivityForResult(activity, requestCode,
					new IGGPassportParamsDefaultProxy(scenario.getScenario(), forReview, headerBackground));
		} else if (behavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorNative) {
			Uri uri = Uri.parse("igg://igggameassistant/auth?scenario=" + scenario.getScenario()
					+ "&gameid=" + IGGSDKFundamental.sharedInstance().getGameId()
					+ "&secrekey=" + IGGSDKFundamental.sharedInstance().getSecretKey()
					+ "&for_audting=" + (forReview ? 1 : 0) + "&version=" + VERSION);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// If no installed app handles the intent, this throws and the listener gets 114106
				// at once; no result follows for this attempt.
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				LogUtils.w(TAG, "没有匹配的APP，请下载安装", e);
				if (listener != null) {
					listener.onLoginIGGPassportResult(IGGException.exception("114106")
							.underlyingException(IGGException.exception("114106")), null);
				}
			}
		} else {
			LogUtils.w(TAG, "unknow behavior:" + behavior);
		}
	}

	/**
	 * 回调函数，接收通行证登录结果
	 * 
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 通过Activity的新Intent对象返回的额外数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
		if (data == null || data.getExtras() == null) {
			// A result without extras (the user backed out) still goes through the result codes.
			data = new Intent().putExtras(new Bundle());
		}
		if (data != null && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			// A mismatched request code returns before any callback and keeps the listener, so a
			// later matching result can still be delivered.
			if (requestCode != this.requestCode) {
				return;
			}
			if (RESULT_CODE_SUCEESS == resultCode) {
				String token = extras.getString(KEY_TOKEN);
				IGGPassportTokenResult result = new IGGPassportTokenResult();
				result.setToken(token);
				if (listener != null) {
					listener.onLoginIGGPassportResult(IGGException.noneException(), result);
				}
			} else if (RESULT_CODE_FAILED == resultCode) {
				String errorCode = extras.getString(KEY_EXCEPTION_CODE);
				IGGException exception = IGGException.exception(errorCode);
				// parseIntSafety turns a missing or non-numeric code into 0, so "abc" goes to
				// 114101 just like an explicit "0".
				int code = parseIntSafety(errorCode);
				if (code == 0) {
					if (listener != null) {
						listener.onLoginIGGPassportResult(IGGException.exception("114101")
								.underlyingException(exception), null);
					}

					return;
				}

				// Traced through the branches: "950" gives 114102, "1001" gives 114103 and "1002"
				// gives 114104. "1500" gives 114105, and so do "1000", "500" and negative values,
				// which fall to the last branch.
				if (900 < code && code < 1000) {
					if (listener != null) {
						listener.onLoginIGGPassportResult(IGGException.exception("114102")
								.underlyingException(exception), null);
					}
				} else if (code > 1000) {
					if (code == CANCEL_CODE) {
						if (listener != null) {
							listener.onLoginIGGPassportResult(IGGException.exception("114103")
									.underlyingException(exception), null);
						}
						return;
					} else if (code == AUTH_FAILED_CODE) {
						if (listener != null) {
							listener.onLoginIGGPassportResult(IGGException.exception("114104")
									.underlyingException(exception), null);
						}
					} else {
						if (listener != null) {
							listener.onLoginIGGPassportResult(IGGException.exception("114105")
									.underlyingException(exception), null);
						}
					}
				} else {
					if (listener != null) {
						listener.onLoginIGGPassportResult(IGGException.exception("114105")
								.underlyingException(exception), null);
					}

				}

			} else if (RESULT_CODE_CANCEL == resultCode) {
				// A cancel result code maps to 114103 without reading any extra, the same code as
				// CANCEL_CODE in the error extra.
				if (listener != null) {
					listener.onLoginIGGPassportResult(IGGException.exception("114103")
							.underlyingException(IGGException.exception("114103")), null);
				}
			} else {
				// Any other result code, such as Activity.RESULT_CANCELED (0), yields 114101.
				if (listener != null) {
					listener.onLoginIGGPassportResult(IGGException.exception("114101")
							.underlyingException(IGGException.exception("114101")), null);
				}
			}

			// Clearing the listener means a repeated result for the same request reaches no one
			// until login() stores a new listener.
			this.listener = null;
		}
	}


	/**
	 * Returns 0 for null, empty or non-numeric text and logs the exception, so callers cannot tell
	 * a real "0" from a failed parse.
	 */
	public static int parseIntSafety(String code) {
		int codeInt = 0;
		try {
			codeInt = Integer.parseInt(code);
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return codeInt;
	}
}
