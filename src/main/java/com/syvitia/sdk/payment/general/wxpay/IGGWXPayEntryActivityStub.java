/*
 * Receives responses from the WeChat SDK. onCreate builds an IWXAPI with the subclass's appId and
 * passes the launch intent to handleIntent, and onNewIntent does the same for intents that reach
 * an existing instance. The SDK then calls onReq or onResp. For a pay response, onResp copies the
 * response into a Bundle and broadcasts it inside this app under IGGWXPay's action and extra key.
 * The activity finishes after every response.
 */
package com.syvitia.sdk.payment.general.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.sdk.generalpayment.R;
import com.syvitia.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Subclasses supply the WeChat app id. Pay responses are rebroadcast within this app so the
 * paying side can receive them.
 */
public abstract class IGGWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivityStub";

	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry_stub);

		api = WXAPIFactory.createWXAPI(this, appId());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest intent; api is already set because
		// onCreate always runs before onNewIntent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		LogUtils.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction
				+ ",openId:" + resp.openId);
		// 5: pay response type
		if (resp.getType() == 5) {
			LogUtils.i(TAG, "COMMAND_PAY_BY_WX");
			Intent intent = new Intent(IGGWXPay.PAY_RESULT_SEND_ACTION);
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			intent.putExtra(IGGWXPay.PAY_RESULT_BUNDLE, bundle);
			// setPackage limits delivery to receivers in this app's own package.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		// Finishes for every response type, not only for pay responses.
		finish();
	}

	public abstract String appId();
}
