/*
 * Exercises the cashier desk activity, Alipay and WeChat payments and purchase restrictions
 * against GameServer. setUp gives the shared SDK an application, game id 1001, a compliance-review
 * configuration and session 7001. PayTask and WXAPIFactory are switched to answer paid or unpaid,
 * and server sets under the pms.* keys mark users, devices or routes as limited. Outcomes come
 * either from callbacks appended to codes or from the cashier's result intent. tearDown resets
 * both switches and, if a test left review mode on, reinitializes with "live".
 */
package com.syvitia.sdk.payment.general_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.syvitia.android.dragonbrawlers.wxapi.WXPayEntryActivity;
import com.syvitia.sdk.IGGComplianceReviewConfiguration;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import gameserver.GameServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The 6.00 price is the amount shown by the cashier button and the review dialog.
     */
    private final IGGGameItem item = new IGGGameItem(101, "Gems x60", 6.00, 0.99);
    /**
     * Every callback code is appended here, and code() reads the first one added after its action
     * starts.
     */
    private final List<Integer> codes = new ArrayList<>();
    private GameServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        sdk.setApplication(RuntimeEnvironment.getApplication());
        sdk.setGameId("1001");
        sdk.setComplianceReviewConfiguration(new IGGComplianceReviewConfiguration("wallet-1"));
        new IGGSession("7001", "key").makeCurrent();
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        PayTask.answerPaidForTests(false);
        WXAPIFactory.answerPaidForTests(false);
        // The SDK is a singleton, so review mode would otherwise carry over into later tests.
        if (IGGSDKFundamental.sharedInstance().inComplianceReview()) {
            config("live");
        }
        server.stop();
    }

    /**
     * onInitialized adds 0 to codes, which ends code()'s wait. onFailback adds nothing.
     */
    private void config(String key) {
        code(() -> IGGSDKFundamental.sharedInstance().initialize(key, new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            public void onInitialized(IGGPrimaryAppConfig c, IGGEasternStandardTime t) {
                codes.add(0);
            }

            public void onFailback(IGGPrimaryAppConfigBackup c, IGGEasternStandardTime t) {
            }
        }));
    }

    /**
     * Creates a concurrent key set on first use, so later adds land in the set the server checks.
     */
    @SuppressWarnings("unchecked")
    private Set<String> state(String key) {
        return (Set<String>) server.state.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
    }

    /**
     * Records the size before the action and returns the entry at that index, which is the first
     * result of this action even if more follow.
     */
    private int code(Runnable start) {
        int n = codes.size();
        start.run();
        Idle.until(() -> codes.size() > n);
        return codes.get(n);
    }

    /**
     * The cashier activity is built from the intent the host started, so it receives the same
     * extras that checkout sent.
     */
    private IGGCashierDeskActivity checkout(IGGPurchaseRestriction restriction) {
        new IGGCashierDesk(host.getString(R.string.wx_app_id)).checkout(host, item, restriction, null);
        assertEquals(IGGCashierDesk.REQUEST_PAY_CODE, shadowOf(host).getNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(IGGCashierDeskActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Without clicking rl_wxpay, the pay button uses the default Alipay choice. With WeChat, the
     * entry activity must be run to deliver the answer.
     */
    private int pay(IGGCashierDeskActivity cashier, boolean wechat) {
        if (wechat) {
            cashier.findViewById(R.id.rl_wxpay).performClick();
        }
        cashier.findViewById(R.id.tv_pay).performClick();
        if (wechat) {
            wechatAnswers(cashier);
        }
        return result(cashier);
    }

    /**
     * Waits for the cashier to finish, and a missing result code reads as 0.
     */
    private int result(Activity cashier) {
        Idle.until(cashier::isFinishing);
        return shadowOf(cashier).getResultIntent().getIntExtra(IGGCashierDesk.PAY_RESULT_CODE_KEY, 0);
    }

    /**
     * single and monthly go into the new IGGPurchaseRestriction.
     */
    private int alipay(IGGAlipayPayment alipay, double single, int monthly) {
        return code(() -> alipay.pay(item, new IGGPurchaseRestriction(single, monthly), null, codes::add));
    }

    /**
     * Waits for the payment to start an activity, then builds WXPayEntryActivity from that intent.
     */
    private void wechatAnswers(Activity from) {
        Idle.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    @Test
    public void checkoutOpensCashierAndUnpaidAlipayOrWeChatFails() {
        IGGCashierDeskActivity cashier = checkout(null);
        assertEquals("Gems x60", ((TextView) cashier.findViewById(R.id.tv_product_name)).getText().toString());
        // The pay button ends with the 6.00 price in parentheses.
        assertTrue(((TextView) cashier.findViewById(R.id.tv_pay)).getText().toString().endsWith("(\uffe56.00)"));
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseFailed, pay(cashier, false));
        // checkout() consumes the host's started activities, so each payment uses a fresh cashier.
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseFailed, pay(checkout(null), true));
    }

    @Test
    public void paidAnswersSucceedWithAlipayAndThroughWeChatEntry() {
        PayTask.answerPaidForTests(true);
        WXAPIFactory.answerPaidForTests(true);
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseSuccess, pay(checkout(null), false));
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseSuccess, pay(checkout(null), true));
    }

    @Test
    public void cancelOutsideTouchAndRestrictionEndTheCashier() {
        IGGCashierDeskActivity cashier = checkout(null);
        cashier.findViewById(R.id.tv_cancel).performClick();
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseCancel, result(cashier));
        IGGCashierDeskActivity touched = checkout(null);
        // A touch at (-5,-5) lies outside the cashier window and cancels it.
        touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -5, -5, 0));
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseCancel, result(touched));
        // A single limit of 0.5 ends in -9, and with 7001 limited, a monthly limit of 5 ends in
        // -6.
        assertEquals(-9, pay(checkout(new IGGPurchaseRestriction(0.5, 0)), false));
        state("pms.limitedUsers").add("7001");
        assertEquals(-6, pay(checkout(new IGGPurchaseRestriction(0, 5)), false));
    }

    @Test
    public void restrictionRulesDecideAlipayPayment() {
        PayTask.answerPaidForTests(true);
        IGGAlipayPayment alipay = new IGGAlipayPayment(host);
        // With no restriction, a paid answer gives 1.
        assertEquals(1, code(() -> alipay.pay(item, (IGGPurchaseRestriction) null, null, codes::add)));
        // The results are: single 0.5 gives -9, single 1.0 with monthly 0 gives 1, monthly -1
        // gives -10, and monthly 5 gives 1.
        assertEquals(-9, alipay(alipay, 0.5, 5));
        assertEquals(1, alipay(alipay, 1.0, 0));
        assertEquals(-10, alipay(alipay, 0, -1));
        assertEquals(1, alipay(alipay, 0, 5));
        // The server matches the SDK's guest device id, and listing it gives -8.
        state("pms.limitedDevices").add(IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        assertEquals(-8, alipay(alipay, 0, 5));
        state("pms.limitedUsers").add("7001");
        assertEquals(-6, alipay(alipay, 0, 5));
        // With only the normal route down, a limited user still gets -6, and the result becomes -5
        // only when the accelerated route is down as well.
        state("pms.limitRoutesDown").add("normal");
        assertEquals(-6, alipay(alipay, 0, 5));
        state("pms.limitRoutesDown").add("accelerated");
        assertEquals(-5, alipay(alipay, 0, 5));
    }

    @Test
    public void wxPaymentChecksRestrictionThenPaysThroughEntryBroadcast() {
        IGGWXPayment wx = new IGGWXPayment(host);
        String appId = host.getString(R.string.wx_app_id);
        // An unpaid WeChat answer gives -1, and the entry activity broadcasts pay.result.send
        // limited to the host package.
        assertEquals(-1, code(() -> {
            wx.pay(item, appId, (IGGPurchaseRestriction) null, null, codes::add);
            wechatAnswers(host);
        }));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> sent.getAction().equals("pay.result.send") && host.getPackageName().equals(sent.getPackage())));
        WXAPIFactory.answerPaidForTests(true);
        // A paid answer with monthly 5 gives 1.
        assertEquals(1, code(() -> {
            wx.pay(item, appId, new IGGPurchaseRestriction(0, 5), null, codes::add);
            wechatAnswers(host);
        }));
        state("pms.limitedUsers").add("7001");
        // A limited user is rejected with -6 before WeChat starts, so no entry activity is run.
        assertEquals(-6, code(() -> wx.pay(item, appId, new IGGPurchaseRestriction(0, 5), null, codes::add)));
        state("pms.limitRoutesDown").add("normal");
        state("pms.limitRoutesDown").add("accelerated");
        assertEquals(-5, code(() -> wx.pay(item, appId, new IGGPurchaseRestriction(0, 5), null, codes::add)));
        wx.destroy();
    }

    @Test
    public void deprecatedProcessorFlagsLimitOrCheckingFailure() {
        IGGAlipayPayment alipay = new IGGAlipayPayment(host);
        IGGWXPayment wx = new IGGWXPayment(host);
        String appId = host.getString(R.string.wx_app_id);
        // IGGPaymentPurchaseRestriction is the deprecated monthly-only form and is passed in a
        // different argument slot than IGGPurchaseRestriction.
        IGGPaymentPurchaseRestriction monthly = new IGGPaymentPurchaseRestriction(5);
        PayTask.answerPaidForTests(true);
        assertEquals(1, code(() -> alipay.pay(item, monthly, null, codes::add)));
        assertEquals(-1, code(() -> {
            // A monthly limit of 0 with an unpaid answer gives -1.
            wx.pay(item, appId, null, new IGGPaymentPurchaseRestriction(0), codes::add);
            wechatAnswers(host);
        }));
        state("pms.limitedUsers").add("7001");
        // Under the deprecated form, a limited user gives -2 rather than -6 on both processors.
        assertEquals(-2, code(() -> alipay.pay(item, monthly, null, codes::add)));
        assertEquals(-2, code(() -> wx.pay(item, appId, null, monthly, codes::add)));
        // Here the normal route alone being down is enough for -5, unlike the new restriction,
        // which needed both routes down.
        state("pms.limitRoutesDown").add("normal");
        assertEquals(-5, code(() -> alipay.pay(item, monthly, null, codes::add)));
        assertEquals(-5, code(() -> wx.pay(item, appId, null, monthly, codes::add)));
        wx.destroy();
    }

    @Test
    public void reviewModeMockPaymentIsApprovedOrFailsWhenReviewEnded() {
        // Initializing with "review" turns on compliance review, so pay shows a mock dialog
        // instead of a real payment.
        config("review");
        IGGCashierDeskActivity cashier = checkout(null);
        cashier.findViewById(R.id.tv_pay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the 6.00 price.
        assertEquals("\uffe5 6.00", ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseSuccess, result(cashier));
        IGGAlipayPayment alipay = new IGGAlipayPayment(host);
        // In review mode, monthly 1 is refused with -10.
        assertEquals(-10, alipay(alipay, 0, 1));
        // This mock payment's dialog stays open, and its answer is read only after review mode
        // ends.
        alipay.pay(item, (IGGPurchaseRestriction) null, null, codes::add);
        // After switching back to "live", accepting the old dialog reports
        // IGGPaymentPurchaseFailed.
        config("live");
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseFailed, code(() ->
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
    }
}
