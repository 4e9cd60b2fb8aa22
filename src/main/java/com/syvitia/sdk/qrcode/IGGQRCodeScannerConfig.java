package com.syvitia.sdk.qrcode;

import java.io.Serializable;

/**
 * 扫码界面配置，作为IGGQRCodeScannerActivity.SCANNER_CONFIG_PARAM传入
 */
public class IGGQRCodeScannerConfig implements Serializable {
    /** 取景框边距（px） */
    public int borderMargin = 80;
    /** 取景框颜色（ARGB） */
    public int borderColor = 0xFF4CAF50;
    /** 自定义操作面板布局，0为默认；须含tv_close、tv_open_photo_picker、tv_toggle_flash */
    public int layoutId = 0;
}
