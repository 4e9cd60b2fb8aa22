/*
 * Runs a repeating background query for purchases and passes each result to one listener while
 * running. start creates an IGGTransactionQuerier and a Timer whose QueryPurchasesTask calls the
 * querier with this object as callback. The querier answers through onQueriedFinish, which
 * forwards results only while isStarting is set. reset swaps in a fresh task and timer with a new
 * interval, and stop cancels both and destroys the querier. The calls are expected in the order
 * start, optional reset, then stop; a start after stop builds a new querier and timer.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGQueryPurchasesScheduler implements IGGTransactionQuerier.IGGQueryTransactionListener {
    private static final String TAG = "QueryPurchasesSchedule";

    private Activity activity;
    private IGGQueryPurchasesScheduleResultListener queryPurchasesScheduleResultListener;
    private TimerTask queryUnConsumePuchaseTask;
    private Timer queryUnConsumePuchaseTimer;
    private IGGTransactionQuerier transactionQuerier;
    private IGGPaymentStorage paymentStorage;
    private IGGSDKConstant.PaymentType paymentType;

    /**
     * Makes start a no-op if it is called again before stop; stop clears the flag, which also
     * makes onQueriedFinish drop late results.
     */
    private AtomicBoolean isStarting = new AtomicBoolean(false);

    public IGGQueryPurchasesScheduler(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        paymentStorage = new IGGPaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    public void start(IGGQueryPurchasesScheduleResultListener listener) {
        if (!isStarting.compareAndSet(false, true)) {
            return;
        }

        // The interval is in seconds, and a stored 0 falls back to 30. The Timer gets the value
        // times 1000, so 30 means a first query at once and then one every 30000 ms.
        int retryInterval = paymentStorage.currentRetryInterval();
        if (retryInterval == 0) {
            // default interval in seconds
            retryInterval = 30;
        }

        this.queryPurchasesScheduleResultListener = listener;

        this.transactionQuerier = new IGGTransactionQuerier(activity, paymentType);

        this.queryUnConsumePuchaseTask = new QueryPurchasesTask();
        this.queryUnConsumePuchaseTimer = new Timer();
        this.queryUnConsumePuchaseTimer.schedule(this.queryUnConsumePuchaseTask, 0L, retryInterval * 1000);
    }

    /**
     * Acts only between start and stop, when both task and timer exist, and leaves isStarting
     * alone. A cancelled Timer or TimerTask cannot be scheduled again, so both are rebuilt. Unlike
     * start, the first run waits a full interval: reset(60) first queries after 60000 ms. The
     * value must be positive, since Timer.schedule rejects a period of zero or less with
     * IllegalArgumentException.
     */
    public void reset(int retryInterval) {
        if (this.queryUnConsumePuchaseTask != null && this.queryUnConsumePuchaseTimer != null) {
            this.queryUnConsumePuchaseTask.cancel();
            this.queryUnConsumePuchaseTimer.cancel();

            LogUtils.i(TAG, "retryInterval:" + retryInterval);

            this.queryUnConsumePuchaseTask = new QueryPurchasesTask();
            this.queryUnConsumePuchaseTimer = new Timer();
            this.queryUnConsumePuchaseTimer.schedule(this.queryUnConsumePuchaseTask, retryInterval * 1000, retryInterval * 1000);
        }
    }

    /**
     * Clears isStarting first so a query still in flight is not passed to the listener. Nulling
     * the fields afterwards makes reset a no-op until the next start.
     */
    public void stop() {
        isStarting.set(false);

        if (this.queryUnConsumePuchaseTask != null) {
            this.queryUnConsumePuchaseTask.cancel();
        }
        if (this.queryUnConsumePuchaseTimer != null) {
            this.queryUnConsumePuchaseTimer.cancel();
        }
        this.queryUnConsumePuchaseTask = null;
        this.queryUnConsumePuchaseTimer = null;

        transactionQuerier.destroy();
    }

    /**
     * Results that arrive after stop, or when no listener was given, are dropped.
     */
    @Override
    public void onQueriedFinish(IGGException e, List<IGGPaymentClientPurchase> purchases) {
        if (queryPurchasesScheduleResultListener != null && isStarting.get()) {
            queryPurchasesScheduleResultListener.onQueryPurchasesScheduleResult(e, purchases);
        }
    }

    public interface IGGQueryPurchasesScheduleResultListener {
        void onQueryPurchasesScheduleResult(IGGException e, List<IGGPaymentClientPurchase> purchases);
    }

    /**
     * Runs on the Timer's own background thread, once per interval.
     */
    private class QueryPurchasesTask extends TimerTask {

        @Override
        public void run() {
            // Exceptions are caught because an uncaught exception in a TimerTask ends the Timer
            // thread and stops every later run.
            try {
                LogUtils.d(TAG, "QueryInventory");
                transactionQuerier.query(IGGQueryPurchasesScheduler.this);
            } catch (Exception e) {
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG, "", e);
            }
        }
    }
}
