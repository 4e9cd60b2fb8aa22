package com.syvitia.android.dragonbrawlers.wxapi;

import com.syvitia.android.dragonbrawlers.R;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPayEntryActivityStub;

/**
 * WeChat returns its pay result to <package>.wxapi.WXPayEntryActivity; the stub rebroadcasts it to the paying side.
 */
public class WXPayEntryActivity extends IGGWXPayEntryActivityStub {

    @Override
    public String appId() {
        return getString(R.string.wx_app_id);
    }
}
