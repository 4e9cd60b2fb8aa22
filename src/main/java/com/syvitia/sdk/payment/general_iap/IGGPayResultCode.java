package com.syvitia.sdk.payment.general_iap;

/***
 * 下单后的结果码
 */
public interface IGGPayResultCode {
    /***
     * 下单成功
     */
    int IGGPaymentPurchaseSuccess = 1;

    /***
     * 下单取消
     */
    int IGGPaymentPurchaseCancel = 2;

    /***
     * 下单失败
     */
    int IGGPaymentPurchaseFailed = -1;

    /***
     * 限购状态校验失败
     */
    int IGGPaymentErrorRestrictionCheckingFailed = -5;

    /***
     * 限购
     */
    @Deprecated
    int IGGPaymentErrorPurchaseLimitation = -2;


    /***
     * 用户限购
     */
    int IGGPaymentErrorPurchaseLimitationForUser = -6;

    /***
     * 设备限购
     */
    int IGGPaymentErrorPurchaseLimitationForDevice = -8;

    /***
     * 单笔购买限额
     */
    int IGGPaymentErrorPurchaseLimitationForRunOutOfSingleQuota = -9;

    /***
     * 月限额
     */
    int IGGPaymentErrorPurchaseLimitationForRunOutOfMonthQuota = -10;
}
