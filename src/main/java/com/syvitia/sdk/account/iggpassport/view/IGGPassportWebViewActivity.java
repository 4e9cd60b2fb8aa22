/*
 * Shows a title bar above a WebView that loads the gateway passport login page, and turns the
 * page's final iggsdk redirect into an Activity result. Callers start it through the static
 * startActivityForResult with a params object. IGGPassportLoginManager then reads the result code
 * together with either the token extra or the error code extra. Pressing back reports a
 * cancellation carrying CANCEL_CODE as text.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

/**
 * 通行证认证界面：WebView打开认证页面，页面结束于
 * iggsdk://account.iggpassport/result?token=... 或 ?code=...，
 * 转为IGGPassportLoginManager.onActivityResult读取的结果码与数据；返回键即取消（1001）。
 */
public class IGGPassportWebViewActivity extends Activity {

	private static final String TAG = "IGGPassportWebView";
	private static final String KEY_PARAMS = "passport_params";

	private WebView webView;

	public static void startActivityForResult(Activity activity, int requestCode, IGGPassportParamsDefaultProxy params) {
		Intent intent = new Intent(activity, IGGPassportWebViewActivity.class);
		intent.putExtra(KEY_PARAMS, params);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The params are required: the header colour and the URL below read them without a null
		// check.
		IGGPassportParamsDefaultProxy params = (IGGPassportParamsDefaultProxy) getIntent().getSerializableExtra(KEY_PARAMS);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView header = new TextView(this);
		header.setText(R.string.modules_passport_title);
		header.setTextColor(Color.WHITE);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		header.setGravity(Gravity.CENTER);
		header.setBackgroundColor(params.getHeaderBackground());
		// 48 dp converted to pixels for the current screen, e.g. 144 px at density 3.
		int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientRecordException() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Every iggsdk URL is kept out of the WebView, but only account.iggpassport with
				// path /result finishes the Activity; other iggsdk links are ignored and the page
				// stays.
				if ("iggsdk".equals(uri.getScheme())) {
					if ("account.iggpassport".equals(uri.getAuthority())
							&& "/result".equals(uri.getPath())) {
						finishWithResult(uri);
					}
					return true;
				}
				// Other URLs are loaded in this same WebView rather than handed to an external
				// browser.
				view.loadUrl(url);
				return true;
			}
		});
		// A height of 0 with weight 1 makes the WebView fill all the space below the header.
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// Scenario and game id are URL-encoded; for_audting is 1 during review and 0 otherwise,
		// and the parameter names are sent exactly as written.
		String url = IGGURLHelper.gateway() + "/passport/login?scenario=" + Uri.encode(params.getScenario())
				+ "&game_id=" + Uri.encode(params.getGameId())
				+ "&for_audting=" + (params.isForReview() ? 1 : 0);
		LogUtils.d(TAG, "load " + url);
		webView.loadUrl(url);
	}

	/**
	 * token参数为成功；否则code参数（缺省视为未知错误"0"）为失败
	 */
	private void finishWithResult(Uri uri) {
		Intent data = new Intent();
		String token = uri.getQueryParameter("token");
		// An empty token counts as failure: ?code=1002 gives RESULT_CODE_FAILED with "1002", and a
		// URL carrying neither token nor code gives "0".
		if (token != null && token.length() > 0) {
			data.putExtra(IGGPassportLoginManager.KEY_TOKEN, token);
			setResult(IGGPassportLoginManager.RESULT_CODE_SUCEESS, data);
		} else {
			String code = uri.getQueryParameter("code");
			data.putExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE, code != null ? code : "0");
			setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, data);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE, String.valueOf(IGGPassportLoginManager.CANCEL_CODE));
		setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, data);
		// The result is set before super.onBackPressed, which finishes the Activity and so
		// delivers that result.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the superclass call tears down the Activity.
		webView.destroy();
		super.onDestroy();
	}
}
