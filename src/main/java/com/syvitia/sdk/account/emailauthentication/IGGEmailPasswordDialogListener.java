package com.syvitia.sdk.account.emailauthentication;

/**
 * 邮箱密码弹框的事件监听
 */
public interface IGGEmailPasswordDialogListener {

	/**
	 * 弹框已关闭
	 */
	void onClose();
}
