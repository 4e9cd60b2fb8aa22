/*
 * Singleton entry point for QR scanning: start stores the caller's listener and launches
 * IGGQRCodeScannerActivity with the config as an extra, and getQrCodeResultListener hands that
 * listener back.
 */
package com.syvitia.sdk.qrcode;

import android.app.Activity;
import android.content.Intent;

/**
 * 二维码扫描入口：保存结果监听并打开扫码界面
 */
public class IGGQRCodeScannerController {

    private static final IGGQRCodeScannerController instance = new IGGQRCodeScannerController();

    private QRCodeResultListener qrCodeResultListener;

    public static IGGQRCodeScannerController sharedInstance() {
        return instance;
    }

    /**
     * 打开扫码界面
     *
     * @param activity 发起扫码的Activity
     * @param config   界面配置，可为null
     * @param listener 扫码结果监听
     */
    public void start(Activity activity, IGGQRCodeScannerConfig config, QRCodeResultListener listener) {
        // A second start replaces the earlier listener; only one listener is held at a time.
        qrCodeResultListener = listener;
        Intent intent = new Intent(activity, IGGQRCodeScannerActivity.class);
        intent.putExtra(IGGQRCodeScannerActivity.SCANNER_CONFIG_PARAM, config);
        // Started with startActivity, so no result comes back through onActivityResult.
        activity.startActivity(intent);
    }

    public QRCodeResultListener getQrCodeResultListener() {
        return qrCodeResultListener;
    }

    public interface QRCodeResultListener {
        /**
         * @param text 识别出的文本，图片中没有二维码时为null
         */
        void onResult(String text);

        /**
         * @param code 1 用户关闭（返回键或关闭按钮），2 由"close"广播关闭
         */
        void onCancel(int code);
    }
}
