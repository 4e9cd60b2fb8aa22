package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;
import java.util.Locale;

/**
 * The device headers of payment-service calls, built anew on every call: the language code, the
 * UIID and the guest device id.
 */
public class IGGDeviceInfoHeaderDelegate implements HTTPRequestHeadersDelegate {

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", Locale.getDefault().getLanguage());
        headers.put("IGG-UIID", IGGIdsManager.sharedInstance().getUIID());
        headers.put("IGG-UDID", IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        return headers;
    }
}
