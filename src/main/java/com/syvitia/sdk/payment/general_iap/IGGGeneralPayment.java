/*
 * Provides the compliance-review mock purchase used by both the Alipay payment and the cashier
 * desk. A dialog shows the item and its RMB price, and confirming it asks the payment service to
 * approve the order without any real provider. The constructor stores the activity and creates one
 * payment service, which both methods reuse. Results are reported as IGGPayResultCode values
 * through IGGGeneralPayResultListener.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.service.IGGPaymentService;

/***
 * 模拟支付的通用处理
 */
public class IGGGeneralPayment {
    private static final String TAG = "IGGGeneralPayment";
    /**
     * Created once per instance and used by mockPay for the approval request.
     */
    protected IGGPaymentService service;
    protected Activity activity;

    public IGGGeneralPayment(Activity activity) {
        this.activity = activity;
        this.service = new IGGPaymentService();
    }



    /**
     * Builds and shows an AlertDialog on the held activity, so it has to run on the main thread
     * while that activity is alive.
     */
    protected void  showMockPaymentDialog(final IGGGameItem currentItem,final IGGPaymentPayload payload, final IGGGeneralPayResultListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_mock_payment,null);
        TextView tvProductName = view.findViewById(R.id.tv_product_name);
        tvProductName.setText(currentItem.getTitle());

        TextView tvPrice = view.findViewById(R.id.tv_price);

        //设置价格为人民币
        currentItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);

        // If formatting the price or building the dialog throws, the listener gets Failed (-1) and
        // no dialog is shown.
        try {
            tvPrice.setText("\uffe5 " + currentItem.getPurchase().getFormattedPrice());

            builder.setView(view);

            builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   Log.d(TAG,"comfirm click");
                   // Confirming does not report at once; the listener is called when the service's
                   // approval request completes.
                   mockPay(currentItem,payload,listener);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG,"Cancle click");
                    // Cancel dismisses the dialog and reports code 2, if a listener was given.
                    dialog.dismiss();
                    if(listener!=null){
                        listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseCancel);
                    }
                }
            });

            AlertDialog dialog = builder.create();

            dialog.setCancelable(true);
            dialog.show();


        } catch (Exception e) {
            Log.e(TAG,"",e);
            listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
        }

    }

    private void mockPay(final IGGGameItem item,final IGGPaymentPayload payload, final IGGGeneralPayResultListener listener) {

        // The review state is checked again at confirm time, so the mock order is refused with
        // Failed if the state changed while the dialog was open.
        if(!IGGSDKFundamental.sharedInstance().inComplianceReview()){
            Log.e(TAG,"不处于合规性审查，不能进行模拟支付。");
            listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
            return;
        }

        // The wallet used for the mock approval comes from the compliance review configuration.
        String walletId = IGGSDKFundamental.sharedInstance().getComplianceReviewConfiguration().getWalletId();

        String iggid = IGGSession.currentSession.getIGGId();
        String itemId = item.getId()+"";
        // The mock order is always one unit in CNY for the item id.
        String quantity = 1+"";
        String currency = "CNY";

        // The gateway payload is built as a NORMAL in-app order for the same user and payload.
        String mockData = IGGGatewayPayload.generateInAppItemPayload(iggid, IGGSDKConstant.OrderType.NORMAL,"",  payload);


        // The approval result maps to Success (1) when the error is none and to Failed (-1)
        // otherwise.
        service.getApprovalAppNotify(walletId, iggid, itemId, quantity, currency, mockData, new IGGPaymentService.ApprovalAppNotifyListener() {
            @Override
            public void onComplete(IGGException error) {
                if(listener!=null){
                    if(error.isNone()){
                        listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseSuccess);
                    }else{
                        listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
                    }
                }
            }
        });
    }
}
