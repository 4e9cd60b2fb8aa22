/*
 * A Dialog that shows one web page with a progress bar and a close button, and reports every
 * dismissal through IGGWebViewerListener.onClose. The setters only store values. onCreate runs
 * when the dialog is first shown; it applies the close-icon state and drawable, then loads the
 * stored URL. So setUrl and the icon setters must be called before show(). Ordinary links load
 * inside the same WebView, while iggsdk-scheme links are intercepted and can close the dialog.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

public class IGGWebViewer extends Dialog implements View.OnClickListener {
	
	private static final String TAG = "IGGWebViewer";
	
	private String url;
	private IGGWebViewerListener listener;
	private ProgressBar progressBar;
	private WebView panelContent;
	private RelativeLayout back;
	private ImageView backImage;

	/**
	 * These defaults stay when no setter runs or when setCloseIconResId rejects an ID.
	 */
	private int closeIconVisibleState = View.VISIBLE;
	private int closeIconResId = R.drawable.webviewer_close;
	
	public IGGWebViewer(Context context) {

		super(context);
	}

	public IGGWebViewer(Context context, int theme) {
		super(context, theme);
	}

	protected IGGWebViewer(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_viewer);

		back=findViewById(R.id.rl_back);
		backImage=findViewById(R.id.iv_back);
		progressBar = findViewById(R.id.pb_web_content_load_progress);
		panelContent = findViewById(R.id.wv_auth_content);

		back.setVisibility(closeIconVisibleState);
		backImage.setBackgroundResource(closeIconResId);

		back.setOnClickListener(this);

		panelContent.getSettings().setJavaScriptEnabled(true);
		
		panelContent.setWebViewClient(new WebViewClientRecordException() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Every iggsdk-scheme URL is consumed here. Only authority
				// account.emailauthentication with path close_actived_dialog dismisses the dialog;
				// slashes are removed first, so "/close_actived_dialog/" also matches. Any other
				// iggsdk URL is ignored.
				if (uri.getScheme().equals("iggsdk")) {
					if (uri.getAuthority().equals("account.emailauthentication")
							&& uri.getPath().replace("/", "").equals("close_actived_dialog")) {
						IGGWebViewer.this.dismiss();
					}
					return true;
				}
				// Loading the URL in this view and returning true keeps navigation inside the
				// dialog instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		panelContent.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides, and any lower value shows it again, so a later page load
				// brings it back: progress 100 then 30 leaves it visible at 30.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		// This fires for every dismissal (the close button, back or cancel, or the close link), so
		// onClose is the single exit signal.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		panelContent.loadUrl(url);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_back) {
			this.dismiss();
		}
	}
	
	/**
	 * 设置要加载的网页地址
	 * 
	 * @param url 网页地址
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 设置事件监听者
	 * 
	 * @param listener IGGWebViewerListener
	 */
	public void setIGGWebViewerListener(IGGWebViewerListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置关闭按钮的显示状态
	 * @param visibleState 可见性，可接受的状态:{@link View#VISIBLE}，{@link View#INVISIBLE}，{@link View#GONE}
	 */
	public void setCloseIconVisible(int visibleState){
		closeIconVisibleState=visibleState;
	}

	/**
	 * 自定义关闭按钮的图标
	 * @param closeResId 图标的资源ID
	 */
	public void setCloseIconResId(int closeResId){
		// getDrawable throws for an ID with no drawable, so a bad ID is logged and the previous
		// icon stays; passing 0 leaves the default close image.
		try {
			getContext().getResources().getDrawable(closeResId);
			closeIconResId=closeResId;
		} catch (Exception e) {
			LogUtils.e(TAG,"",e);
		}
	}

	public interface IGGWebViewerListener {
		
		void onClose();
	}
}
