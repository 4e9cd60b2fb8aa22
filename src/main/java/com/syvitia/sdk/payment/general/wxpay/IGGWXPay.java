/*
 * Pays for a game item through WeChat. pay records the listener, sets the currency to RMB and asks
 * IGGPaymentService.getWeChatOrder for a prepaid order. The JSON answer fills a PayReq, which is
 * sent to the WeChat app through IWXAPI after checks that the app is installed and supports the
 * needed API level. Each failure before sending is reported at once with an outer code from 120801
 * to 120805 that wraps one of the sub-codes below. A request that is sent gets no callback here;
 * WeChat's reply comes back through IGGWXPayEntryActivityStub, which rebroadcasts it under
 * PAY_RESULT_SEND_ACTION.
 */
package com.syvitia.sdk.payment.general.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.general_iap.IGGIPay;
import com.syvitia.sdk.payment.general_iap.IGGPayResultListener;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * get data from igg and call the api
 */

public class IGGWXPay implements IGGIPay {

	private static final String TAG = "IGGWXPay";
	/**
	 * Sub-codes that become the underlying exception of the outer 1208xx error passed to the
	 * listener.
	 */
	public static final int RESPONSE_DATA_ERROR_CODE = 200005;
	public static final int RESPONSE_DATA_FORMATE_ERROR_CODE = 200005;

	public static final int RESPONSE_DATA_EMPTY_CODE = 200004;
	public static final int WX_UNINSTALL_CODE = 200002;
	public static final int WX_APP_UNSUPPORT_API_CODE = 200003;
	/**
	 * Broadcast action and extra key that IGGWXPayEntryActivityStub uses to pass on WeChat's pay
	 * response as a Bundle.
	 */
	public static final String PAY_RESULT_SEND_ACTION = "pay.result.send";
	public static final String PAY_RESULT_BUNDLE = "pay_result";

	private Activity activity;
	private String IGGId;
	private String appID;
	/**
	 * The listener of the latest pay call; each call's order request answers its own listener.
	 */
	private IGGPayResultListener currentListener;
	private IWXAPI api;

	public IGGWXPay(Activity activity, String IGGId, String appID) {
		this.activity = activity;
		this.IGGId = IGGId;
		this.appID = appID;

		// Created without an app id; registerApp(appID) runs only right before a request is sent.
		api = WXAPIFactory.createWXAPI(activity, null);
	}

	@Override
	public void pay(final IGGGameItem item, IGGPaymentPayload payload, IGGPayResultListener listener) {
		this.currentListener = listener;
		// Falls back to the text Unknown if reading or formatting the price throws, and the
		// quantity is always one.
		String price = "Unknown";
		try {
			item.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
			price = item.getPurchase().getFormattedPrice();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		String count = "1";
		pay(item.getId() + "", item.getTitle(), price, count, payload);
	}

	private void pay(final String itemId, final String itemName, final String price, String count, IGGPaymentPayload payload) {
		// Copying the field into a final local means the anonymous callback captures this call's
		// listener instead of reading the field later.
		final IGGPayResultListener currentListener = this.currentListener;
		IGGPaymentService iggPaymentService = new IGGPaymentService();
		iggPaymentService.getWeChatOrder(this.IGGId, itemId, itemName, price, count,
				IGGGatewayPayload.generateInAppItemPayload(this.IGGId, IGGSDKConstant.OrderType.NORMAL, "", payload),
				new IGGPaymentService.PaymentAdvanceOrderDataListener() {

			@Override
			public void onPaymentLoadDataFinished(IGGException e, boolean isSuccess, String responseString) {
				// The service error is passed on unchanged, with no result.
				if (e.isOccurred()) {
					// no network
					LogUtils.d(TAG, "no network");
					currentListener.onPayFinish(e, null);
					return;
				}

				try {
					if (responseString != null && !responseString.equals("")) {
                        LogUtils.e(TAG, "responseString:" + responseString);
						// A parse failure, or a key missing for one of the getString calls below,
						// lands in the catch as 120804 with sub-code 200005.
						JSONObject jsonObject = new JSONObject(responseString);

						if (isSuccess) {
							// success respond by server
							PayReq req = new PayReq();
							// All seven fields must be present in the JSON, because getString
							// throws JSONException on a missing key.
							req.appId = jsonObject.getString("appid");
                            req.prepayId = jsonObject.getString("prepayid");
							req.sign = jsonObject.getString("sign");

							req.partnerId = jsonObject.getString("partnerid");
							// 随机字符串
							req.nonceStr = jsonObject.getString("noncestr");

							req.packageValue = jsonObject.getString("package");
							// 时间戳
							req.timeStamp = jsonObject.getString("timestamp");

							// The toast shows before the install and API-level checks, so it
							// appears even when those checks fail.
							Toast.makeText(IGGWXPay.this.activity, "正常调起支付", Toast.LENGTH_SHORT).show();

                            // If WeChat is not installed, the listener gets 120801 with sub-code
                            // 200002.
                            if (!api.isWXAppInstalled()) {
                                IGGException subE = IGGException.exception(WX_UNINSTALL_CODE + "");
                                currentListener.onPayFinish(IGGException.exception("120801", "20").underlyingException(subE), null);
                                return;
                            }

                            // minimum WeChat API level that supports payment
                            if (api.getWXAppSupportAPI() >= 570425345) {
                                api.registerApp(appID);
                                api.sendReq(req);
                            } else {
                                // If the app's API level is too low, the listener gets 120802 with
                                // sub-code 200003.
                                LogUtils.d(TAG, "isWXAppSupportAPI false");
                                IGGException subE = IGGException.exception(WX_APP_UNSUPPORT_API_CODE + "");
                                currentListener.onPayFinish(IGGException.exception("120802", "20").underlyingException(subE), null);
                            }
						} else {
							// fail
							LogUtils.d(TAG, "返回错误码" + jsonObject.getString("code"));
							// A non-success answer gives 120805 with sub-code 200005. The server's
							// code field is only logged, and if it is absent getString throws into
							// the catch.
							IGGException subE = IGGException.exception(RESPONSE_DATA_FORMATE_ERROR_CODE + "");
							currentListener.onPayFinish(
									IGGException.exception("120805", "20").underlyingException(subE), null);
						}
					} else {
						// 服务器请求错误
						LogUtils.d(TAG, "服务器请求错误");
						// A null or empty response body gives 120803 with sub-code 200004.
						IGGException subE = IGGException.exception(RESPONSE_DATA_EMPTY_CODE + "");
						currentListener.onPayFinish(
								IGGException.exception("120803", "20").underlyingException(subE), null);
					}
				} catch (Exception e1) {
					// Anything thrown inside the try, including from sendReq or the listener calls
					// there, ends here as 120804 with sub-code 200005.
					IGGException subE = IGGException.exception(RESPONSE_DATA_ERROR_CODE + "");
					currentListener.onPayFinish(
							IGGException.exception("120804", "20").underlyingException(subE), null);
					LogUtils.e(TAG,"异常：" + e1.getMessage());
				}
			}
		});
	}

	/**
	 * Returns the listener stored by the latest pay call, or null before the first one.
	 */
	public IGGPayResultListener getIGGPayResultListener() {
		return this.currentListener;
	}

	/**
	 * Minimal BaseResp subclass whose type is 0 and whose checkArgs always reports false.
	 */
	public static class WXPayResp extends BaseResp {
		@Override
		public int getType() {
			return 0;
		}

		@Override
		public boolean checkArgs() {
			return false;
		}
	}
}
