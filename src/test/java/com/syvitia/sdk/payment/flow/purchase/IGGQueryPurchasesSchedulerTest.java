/*
 * Checks the start, reset and stop lifecycle of IGGQueryPurchasesScheduler against GameServer. The
 * SDK singleton first gets an application, game id 1001 and session 7001. An approval notice for
 * item 101 is then sent so the server has a purchase to return. start queries at once, reset(1)
 * makes further results arrive without another start, and after stop neither a direct
 * onQueriedFinish nor any later run reaches the listener.
 */
package com.syvitia.sdk.payment.flow.purchase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.service.IGGPaymentService;
import gameserver.GameServer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class IGGQueryPurchasesSchedulerTest {

    @Test
    public void startQueriesAtOnceResetRepeatsStopDropsResults() throws Exception {
        GameServer server = GameServer.start();
        try {
            IGGSDKFundamental.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
            IGGSDKFundamental.sharedInstance().setGameId("1001");
            new IGGSession("7001", "key").makeCurrent();
            List<IGGException> approved = new ArrayList<>();
            // The callback must arrive before the scheduler starts, so the first query already
            // sees item 101.
            new IGGPaymentService().getApprovalAppNotify("wallet-1", "7001", "101", "1", "CNY", "p", approved::add);
            Idle.until(() -> !approved.isEmpty());

            List<List<IGGPaymentClientPurchase>> results = new ArrayList<>();
            IGGQueryPurchasesScheduler scheduler = new IGGQueryPurchasesScheduler(
                    Robolectric.setupActivity(Activity.class), IGGSDKConstant.PaymentType.GOOGLE_PLAY);
            // Success stores the purchase list and an error stores null, so results.size() counts
            // every callback.
            scheduler.start((e, purchases) -> results.add(e.isNone() ? purchases : null));
            Idle.until(() -> results.size() == 1);
            assertEquals("101", results.get(0).get(0).itemId);

            // The test waits for at least two further results after the reset.
            scheduler.reset(1);
            Idle.until(() -> results.size() >= 3);
            scheduler.stop();
            int n = results.size();
            // Feeds a result in by hand after stop, then sleeps 1.5 seconds and idles. Any repeat
            // still pending would also have run, yet the count must not change.
            scheduler.onQueriedFinish(IGGException.noneException(), Collections.emptyList());
            Thread.sleep(1500);
            Idle.until(() -> true);
            assertEquals(n, results.size());
        } finally {
            server.stop();
        }
    }
}
