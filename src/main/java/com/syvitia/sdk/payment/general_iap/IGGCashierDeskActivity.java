/*
 * Shows a small centered sheet where the player picks Alipay or WeChat Pay for one item, then
 * confirms or cancels. The item, payload, WeChat app id and restriction arrive as extras from
 * IGGCashierDesk. pay runs the restriction check; then payInternal either opens the mock dialog in
 * compliance review or starts the chosen provider. The outcomes handled here go through payFinish,
 * which returns a result code to the launching activity and closes the sheet. WeChat Pay results
 * arrive as a broadcast, which the inner receiver forwards to the listener held by the current
 * IGGWXPay.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general.alipay.IGGAliPay;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPay;
import com.syvitia.util.LogUtils;

public class IGGCashierDeskActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CashierDesk";

    /**
     * These extra keys are shared with IGGCashierDesk. onResume reads the item and app id by
     * literal strings with the same values, so both places must change together.
     */
    static final String CURRENT_ITEM_KEY = "current_item";
    static final String WX_APPID_KEY = "wx_app_id";
    static final String PURCHASE_RESTRICTION_KEY = "purchase_restriction";
    static final String PAYLOAD_KEY = "payload_id";

    private RelativeLayout alipay;
    private RelativeLayout wxpay;
    private ImageView alipaySelect;
    private ImageView wxpaySelect;
    private TextView cancel;
    private TextView payOp;
    /**
     * True selects Alipay and false selects WeChat Pay. payInternal reads it only when Pay is
     * tapped.
     */
    private boolean isAliPay;

    private TextView itemName;
    private BroadcastReceiver receiver;
    private IGGGameItem currentItem;

    private String appId;
    private IGGPurchaseRestriction restriction;

    /**
     * Holds the provider from the latest payInternal call. The WeChat receiver needs it to reach
     * the pending listener.
     */
    private IGGIPay pay;
    private IGGPaymentPayload payload;
    /**
     * Used only for its mock payment dialog during compliance review.
     */
    private IGGGeneralPayment generalPayment;
    private ImageView ivLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cashier_desk);

        ivLogo = findViewById(R.id.iv_logo);
        itemName = findViewById(R.id.tv_product_name);
        alipay = findViewById(R.id.rl_alipay);
        wxpay = findViewById(R.id.rl_wxpay);
        alipaySelect = findViewById(R.id.iv_alipay_select);
        wxpaySelect = findViewById(R.id.iv_wxpay_select);
        cancel = findViewById(R.id.tv_cancel);
        payOp = findViewById(R.id.tv_pay);

        alipaySelect.setVisibility(View.VISIBLE);
        wxpaySelect.setVisibility(View.INVISIBLE);

        // Alipay stays the default choice until the WeChat row is tapped.
        isAliPay = true;

        if(IGGSDKFundamental.sharedInstance().inComplianceReview()){
            ivLogo.setVisibility(View.INVISIBLE);
        }

        alipay.setOnClickListener(this);
        wxpay.setOnClickListener(this);
        cancel.setOnClickListener(this);
        payOp.setOnClickListener(this);

        // The decor padding is removed and the window is sized to its content and centered, so the
        // sheet floats like a dialog. dispatchTouchEvent uses the decor view's bounds to tell
        // outside touches apart.
        Window win = this.getWindow();
        //去除padding
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);


        receiver = new WXPayResultBroadcastReceiver();
        // The action here must match the one sent by the WeChat result sender.
        IntentFilter filter = new IntentFilter("pay.result.send");

        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }

        // Created with this activity so the mock dialog shows over the sheet.
        generalPayment = new IGGGeneralPayment(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The extras are read again on each resume, so fields refresh from the same intent after
        // returning from the payment app.
        currentItem = (IGGGameItem) getIntent().getSerializableExtra("current_item");
        appId = getIntent().getStringExtra("wx_app_id");
        restriction = (IGGPurchaseRestriction) getIntent().getSerializableExtra(PURCHASE_RESTRICTION_KEY);
        payload = (IGGPaymentPayload) getIntent().getSerializableExtra(PAYLOAD_KEY);

        String price ;

        // RMB is set on the purchase object of the deserialized item before formatting. If reading
        // or formatting fails, the button shows Unknown instead of a price.
        try {
            currentItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            price = currentItem.getPurchase().getFormattedPrice();
        }  catch (Exception e) {
            LogUtils.e(TAG, "", e);
            price = "Unknown";
        }

        // The button reads as the pay label, followed by the currency sign and the price in
        // brackets.
        payOp.setText(getString(R.string.pay) + "(\uffe5" + price + ")");

        itemName.setText(currentItem.getTitle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it keeps onDestroy from failing.
            this.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public void onClick(View v) {

        // These are separate if checks, but the ids differ, so at most one branch acts per click.
        int id = v.getId();

        if (id == R.id.rl_alipay) {
            alipaySelect.setVisibility(View.VISIBLE);
            wxpaySelect.setVisibility(View.INVISIBLE);
            isAliPay = true;
        }

        if (id == R.id.rl_wxpay) {
            alipaySelect.setVisibility(View.INVISIBLE);
            wxpaySelect.setVisibility(View.VISIBLE);
            isAliPay = false;
        }

        if (id == R.id.tv_cancel) {
            // Cancel closes the sheet with code 2.
            payFinish(IGGPayResultCode.IGGPaymentPurchaseCancel);
        }

        if (id == R.id.tv_pay) {
            pay();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        Rect r = new Rect();
        // Every touch is tested against the decor view's hit rectangle before normal dispatch.
        getWindow().getDecorView().getHitRect(r); // DecorView代表Window

        if (!r.contains((int) ev.getX(), (int) ev.getY())) { // 点击在窗口外则视为取消
            // A touch outside the sheet closes it with Cancel, and the event is still passed to
            // super below.
            payFinish(IGGPayResultCode.IGGPaymentPurchaseCancel);
            LogUtils.i(TAG, "outside touch");
        } else {
            LogUtils.i(TAG, "inside touch");
        }

        return super.dispatchTouchEvent(ev);
    }

    private void pay() {


        // This is the same gate as in IGGAlipayPayment.pay. A check error gives
        // RestrictionCheckingFailed (-5), any other non-success code closes the sheet with that
        // code, and success continues to payInternal.
        if (restriction != null) {
            final IGGPurchaseRestrictionProcessor processor = new IGGPurchaseRestrictionProcessor(
                    IGGSDKFundamental.sharedInstance().getGameId(), IGGSession.currentSession.getIGGId(), currentItem, restriction
            );
            processor.process(new IGGPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException result, int code) {
                    if (result.isOccurred()) {
                        payFinish(IGGPayResultCode.IGGPaymentErrorRestrictionCheckingFailed);
                    } else if (code != IGGPayResultCode.IGGPaymentPurchaseSuccess) {
                        payFinish(code);
                    } else {
                        payInternal();
                    }
                }
            });

        } else {
            payInternal();
        }


    }

    private void payInternal() {

        // In review the mock dialog replaces both providers. Its result code is passed straight to
        // payFinish.
        if(IGGSDKFundamental.sharedInstance().inComplianceReview()){
            LogUtils.e(TAG,"合规性审查中，进行模拟支付");
            generalPayment.showMockPaymentDialog(currentItem, payload, new IGGGeneralPayResultListener() {
                @Override
                public void onFinish(int code) {
                    payFinish(code);
                }
            });
            return;
        }

        // The provider is chosen from the radio state at tap time. It is stored in the pay field
        // so the broadcast receiver can find an IGGWXPay instance.
        if (isAliPay) {
            pay = new IGGAliPay(this, IGGSession.currentSession.getIGGId());
        } else {
            pay = new IGGWXPay(this, IGGSession.currentSession.getIGGId(), appId);
        }
        // Alipay calls back from IGGAliPay; for WeChat, the receiver below calls the listener held
        // by IGGWXPay. In both cases a toast is shown and the sheet closes with Success (1) or
        // Failed (-1).
        pay.pay(currentItem, payload, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException error, IGGPayResult result) {
                if (error.isNone()) {
                    Toast.makeText(IGGCashierDeskActivity.this, "pay ok", Toast.LENGTH_SHORT).show();
                    payFinish(IGGPayResultCode.IGGPaymentPurchaseSuccess);

                } else {
                    Toast.makeText(IGGCashierDeskActivity.this, "pay error", Toast.LENGTH_SHORT).show();
                    payFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
                }
            }
        });
    }

    /**
     * Reports RESULT_OK and carries the real outcome in the extra, for example 2 for cancel or -6
     * for a user limit, then finishes the activity.
     */
    public void payFinish(int code) {
        Intent data = new Intent();
        data.putExtra(IGGCashierDesk.PAY_RESULT_CODE_KEY, code);
        setResult(RESULT_OK, data);
        this.finish();
    }

    /**
     * Turns a WeChat Pay result broadcast into a call on the pending IGGWXPay listener.
     */
    private class WXPayResultBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bundle under pay_result becomes a WXPayResp. Only errCode affects the outcome;
            // the other fields are only logged.
            Bundle bundle = intent.getBundleExtra("pay_result");

            IGGWXPay.WXPayResp resp = new IGGWXPay.WXPayResp();
            resp.fromBundle(bundle);

            LogUtils.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);

            // Nothing happens unless the current provider is an IGGWXPay with a listener, so a
            // broadcast while no WeChat payment was started is ignored.
            if (pay != null) {
                if (pay instanceof IGGWXPay) {

                    LogUtils.i(TAG, "pay != null && pay instanceof IGGWXPay");

                    IGGPayResultListener listener = ((IGGWXPay) pay).getIGGPayResultListener();
                    if (listener != null) {
                        LogUtils.i(TAG, "listener != null");
                        // errCode 0 is success. Any other value, for example -2, is wrapped as the
                        // underlying exception of a failure with fixed codes.
                        if (resp.errCode == 0) {
                            listener.onPayFinish(IGGException.noneException(), null);
                        } else {
                            IGGException subError = IGGException.exception("" + resp.errCode);
                            listener.onPayFinish(IGGException.exception("120806", "20").underlyingException(subError), null);
                        }
                    }
                }
            }
        }
    }
}
