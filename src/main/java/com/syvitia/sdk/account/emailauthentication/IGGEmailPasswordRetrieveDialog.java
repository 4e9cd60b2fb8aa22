/*
 * Opens the password-reset web page in an IGGWebViewer dialog. Its address carries only the
 * proxy's language and game id, with no access key. Settings are copied into a new viewer on each
 * show(), so they must be set before show() to take effect. The listener is the exception: it is
 * read only when the viewer closes. close() dismisses only the viewer from the latest show(), and
 * only while it is showing.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordRetrieveDialog {

	private static final String TAG = "EmailPasswordRetrieve";
	
	private Context context;
	private IGGWebViewer webViewer;
	private IGGEmailPasswordDialogListener listener;
	private IGGEmailPasswordDialogCompatProxy proxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();
	private int closeIconVisibleState;
	private int closeIconResId;
	
	public IGGEmailPasswordRetrieveDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置兼容代理
	 * 
	 * @param proxy {@link IGGEmailPasswordDialogCompatProxy}
	 */
	public void setCompatProxy(IGGEmailPasswordDialogCompatProxy proxy) {
		this.proxy = proxy;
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
		closeIconResId=closeResId;
	}

	/**
	 * 设置事件监听者
	 * 
	 * @param listener {@link IGGEmailPasswordDialogListener}
	 */
	public void setListener(IGGEmailPasswordDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 显示弹框
	 */
	public void show() {
		// A new viewer is made on every call, so a viewer from an earlier show() that is still
		// open can no longer be reached through close().
		webViewer = new IGGWebViewer(context);
		webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webViewer.setCancelable(true);
		webViewer.setUrl(new StringBuilder().append("https://passport.example/game/reset_password.php?lang=")
				.append(proxy.getLang())
				.append("&gameid=").append(proxy.getGameId()).toString());
		webViewer.setCloseIconVisible(closeIconVisibleState);
		webViewer.setCloseIconResId(closeIconResId);
		webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
			
			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		webViewer.show();
	}
	
	/**
	 * 关闭弹框
	 */
	public void close() {
		if (webViewer != null && webViewer.isShowing()) {
			webViewer.dismiss();
		}
	}
	
}
