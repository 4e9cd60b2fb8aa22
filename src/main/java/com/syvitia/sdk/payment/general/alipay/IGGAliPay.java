/*
 * Pays for a game item with the Alipay SDK in two rounds. The public pay sets the currency to RMB,
 * formats the price and builds an unencoded order string, which goes with the item data to
 * IGGPaymentService.getAlipayOrder. When the service answers with an order number, sign and notify
 * URL, the same parameters are rebuilt with the server's values, URL-encoded and joined with the
 * sign. That string goes to PayTask on a background AsyncTask. The SDK's status string then maps
 * to a none-exception or to error 120701 or 120702 for the IGGPayResultListener.
 */
package com.syvitia.sdk.payment.general.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.general_iap.IGGIPay;
import com.syvitia.sdk.payment.general_iap.IGGPayResult;
import com.syvitia.sdk.payment.general_iap.IGGPayResultListener;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IGGAliPay implements IGGIPay {

    private static final String TAG = "IGGAliPay";
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";

    private Activity activity;
    private String IGGId;

    public IGGAliPay(Activity activity, String IGGId) {
        this.activity = activity;
        this.IGGId = IGGId ;
    }

    @Override
    public void pay(final IGGGameItem item, IGGPaymentPayload payload, final IGGPayResultListener listener) {
        // If reading or formatting the price throws, the order goes out with the text Unknown as
        // its price.
        String price = "Unknown";
        try {
            item.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            price = item.getPurchase().getFormattedPrice();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // Every order is for a single unit.
        String count = "1";

        // Spaces are stripped from the title, and the body is the fixed text goodsbody.
        pay(String.valueOf(item.getId()), item.getTitle().replace(" ", ""), "goodsbody", price, count, payload, listener);
    }

    /*
    向支付服务器请求支付宝订单号，成功后拉起支付宝
    */
    private void pay(final String itemId, final String subject, final String body, final String price, String count,
                     IGGPaymentPayload payload, final IGGPayResultListener listener) {
        // Captured once, so the pre-order string and the final pay string carry the same
        // timestamp. Passing the long works because DateFormat.format(Object) accepts any Number
        // as milliseconds.
        final String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        // Only the pre-order string uses this trade number and notify URL; the final string takes
        // orderNo and serverNotifyUrl from the server's answer.
        final String outTradeNo = this.getOutTradeNo();
        final String notifyUrl = this.getNotifyUrl();
        String orderParam = this.getPreproccessOrderInfo(subject, body, price, outTradeNo, notifyUrl, timestamp);

        IGGPaymentService iggPaymentService = new IGGPaymentService();
        // The server's answer arrives through the listener below, and the Alipay app is launched
        // only from there.
        iggPaymentService.getAlipayOrder(this.IGGId, itemId, subject, price, count, orderParam,
                IGGGatewayPayload.generateInAppItemPayload(this.IGGId, IGGSDKConstant.OrderType.NORMAL, "", payload),
                new IGGPaymentService.PaymentOrdersNoListener() {

                    @Override
                    public void onPaymentOrdersNoLoadFinished(IGGException e, String orderNo, String sign, String serverNotifyUrl) {
                        // Any error from the service goes straight to the listener with a null
                        // result. With no error but a null or empty orderNo, the listener gets
                        // that same e together with a null result.
                        if (e.isNone()) {
                            if (orderNo == null || orderNo.equals("")) {
                                // server api occurs error
                                listener.onPayFinish(e, null);
                                return;
                            }

                            // 构造支付订单参数信息
                            String payOrderInfo = IGGAliPay.this.getOrderInfo(subject, body, price, orderNo, serverNotifyUrl, timestamp);

                            // 签名后的支付参数
                            String payInfo = payOrderInfo + "&sign=" + sign;
                            // The sign is appended unencoded, exactly as the server returned it,
                            // after the encoded and sorted parameters.
                            LogUtils.i(TAG, "payInfo:" + payInfo);
                            // 拉起支付宝
                            alipay(activity, payInfo, listener);

                        } else {
                            // server api occurs error
                            listener.onPayFinish(e, null);
                            return;
                        }
                    }
                });
    }

    /**
     * payV2 returns its result map only when the Alipay flow is done, so it is called in
     * doInBackground; onPostExecute then reports to the listener on the main thread.
     */
    private void alipay(final Activity activity, final String payInfo, final IGGPayResultListener listener) {
        AsyncTask<Void, Void, Map<String, String>> task = new AsyncTask<Void, Void, Map<String, String>>() {

            @Override
            protected Map<String, String> doInBackground(Void... args) {
                PayTask payTask = new PayTask(activity);
                Map<String, String> resultInfo = payTask.payV2(payInfo, true);
                LogUtils.i(TAG, "resultInfo:" + resultInfo);

                return resultInfo;
            }

            @Override
            protected void onPostExecute(Map<String, String> resultInfo) {
                // IGGPayResult wraps the SDK's result map, and only its status string decides the
                // branch.
                IGGPayResult payResult = new IGGPayResult(resultInfo);
                // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    listener.onPayFinish(IGGException.noneException(), payResult);
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    if (TextUtils.equals(resultStatus, "8000")) {
                        // Status 8000 becomes the underlying exception of outer error 120701.
                        IGGException subE = IGGException.exception(resultStatus);
                        listener.onPayFinish(IGGException.exception("120701", "20").underlyingException(subE), payResult);
                    } else {
                        // Any other status, including a missing one, gives 120702 with underlying
                        // code -1; the actual status is then kept only in payResult.
                        IGGException subE = IGGException.exception("-1");
                        listener.onPayFinish(IGGException.exception("120702", "20").underlyingException(subE), payResult);
                    }
                }
            }
        };

        task.execute((Void) null);
    }

    /**
     * 构造预处理支付订单信息
     */
    private String getPreproccessOrderInfo(String subject, String body, String price, String outTradeNo,
                                           String notifyUrl, String timestamp) {
        // Unencoded variant, which is sent to the payment server as orderParam.
        Map<String, String> paramsMap = buildOrderParamMap(APP_ID, subject, body, price, outTradeNo, notifyUrl, timestamp);
        return buildOrderParam(paramsMap, false);
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(String subject, String body, String price, String outTradeNo,
                                String notifyUrl, String timestamp) {
        // URL-encoded variant, which becomes the start of the final pay string.
        Map<String, String> paramsMap = buildOrderParamMap(APP_ID, subject, body, price, outTradeNo, notifyUrl, timestamp);
        return buildOrderParam(paramsMap, true);
    }

    /**
     * biz_content is JSON built by concatenation, so price, subject, body and outTradeNo go in as
     * they are and must not contain quotes or backslashes.
     */
    private Map<String, String> buildOrderParamMap(String appId, String subject, String body, String price,
                                                   String outTradeNo, String notifyUrl, String timestamp) {
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", appId);
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\"," +
                "\"total_amount\":\"" + price + "\",\"subject\":\"" + subject + "\",\"body\":\"" + body + "\"," +
                "\"out_trade_no\":\"" + outTradeNo + "\"}");

        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("timestamp", timestamp);
        keyValues.put("version", "1.0");
        // sign_type stays "RSA" in both strings. buildOrderParam's isEncode flag only switches
        // URL encoding.
        keyValues.put("sign_type", "RSA");
        keyValues.put("notify_url", notifyUrl);
        return keyValues;
    }

    private String buildOrderParam(Map<String, String> map, boolean isEncode) {
        // Sorting the eight keys built above gives the order app_id, biz_content, charset, method,
        // notify_url, sign_type, timestamp, version.
        List<String> keys = new ArrayList<>(map.keySet());
        // key排序
        Collections.sort(keys);

        StringBuilder orderParam = new StringBuilder();
        // Every key but the last gets a trailing &, and the last is appended alone so the string
        // ends without a separator. The map must not be empty, since keys.get(-1) would throw.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            orderParam.append(buildKeyValue(key, value, isEncode)).append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        orderParam.append(buildKeyValue(tailKey, tailValue, isEncode));

        return orderParam.toString();
    }

    /**
     * With isEncode set, URLEncoder with UTF-8 turns the space in the timestamp into + and each
     * colon into %3A, and the braces and quotes of biz_content are percent-encoded too. If UTF-8
     * is reported as unsupported, the raw value is used.
     */
    private String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * 服务器异步通知
     */
    private String getNotifyUrl() {
        // Fixed string used only in the pre-order parameters.
        return "[NOTIFYURL]";
    }

    private String getOutTradeNo() {
        // Fixed string; the final pay string uses the server's orderNo instead.
        return "[ORDERNO]";
    }
}
