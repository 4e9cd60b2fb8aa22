/*
 * Checks the payment gateway's subscription and approval calls against a local game server,
 * turning each asynchronous callback into a short string so that one assertEquals covers both the
 * error state and the payload. Each helper clears out, issues its call, then runs the main looper
 * through Idle.until until the callback has filled out. The assertions depend on call order:
 * availability is first true, then false after a successful notify. After the server stops, the
 * gateway is pointed at the dead root through a system property to check the failure code and the
 * missing retry profile.
 */
package com.syvitia.sdk.payment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.IGGNotifySubscriptionResult;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.IGGRequestRetryProfile;
import gameserver.GameServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class IGGNewPaymentGatewayTest {
    private final IGGNewPaymentGateway gateway = new IGGNewPaymentGateway();
    /**
     * Arguments of the latest callback; null means no reply yet, which is why every helper resets
     * it before calling, so that Idle.until waits for the new reply and not the previous one.
     */
    private Object[] out;

    private String code() {
        IGGException e = (IGGException) out[0];
        // Gives "none" when no error is set, otherwise the outer and underlying codes joined by a
        // slash, for example "120504/101".
        return e.isNone() ? "none" : e.getCode() + "/" + e.getUnderlyingException().getCode();
    }

    private String notify(String signedData) {
        out = null;
        gateway.notifySubscription(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "42", "42", "1001", signedData, "sig", "T1", "p",
                (e, result, retry) -> out = new Object[] {e, result, retry});
        Idle.until(() -> out != null);
        // Appends the result's success flag, so a reply reads like "none true".
        return code() + " " + ((IGGNotifySubscriptionResult) out[1]).isSuccess();
    }

    private String available() {
        out = null;
        gateway.isSubscriptionAvailable("42", "1001", "vip", (e, isAvailable, retry) -> out = new Object[] {e, isAvailable});
        Idle.until(() -> out != null);
        return code() + " " + out[1];
    }

    private String approve(String quantity) {
        out = null;
        gateway.getApprovalAppNotify("wallet", "42", "100101", quantity, "USD", "p", e -> out = new Object[] {e});
        Idle.until(() -> out != null);
        // Only the code is returned: a successful approval gives null, as the quantity "1" case
        // expects.
        return ((IGGException) out[0]).getCode();
    }

    @Test
    public void subscriptionAndApprovalNotify() throws Exception {
        GameServer server = GameServer.start();
        String root = server.root();
        IGGSDKFundamental.sharedInstance().setGameId("1001");
        String signed = "{\"productId\":\"vip\"}";
        try {
            assertEquals("none true", available());
            assertEquals("none true", notify(signed));
            // Reads the result left in out by the notify just above.
            assertEquals("42", ((IGGNotifySubscriptionResult) out[1]).IGGID);
            assertEquals("none false", available());
            assertEquals("none true", notify(signed));

            // Signed data without a productId is expected to fail with 120504/101, and the retry
            // profile then says not retryable with interval 0.
            assertEquals("120504/101 false", notify("{}"));
            IGGRequestRetryProfile retry = (IGGRequestRetryProfile) out[2];
            assertEquals("false 0", retry.isRetryable + " " + retry.retryInterval);

            assertNull(approve("1"));
            assertEquals("101", approve("0"));
        } finally {
            server.stop();
        }
        // The root still names the stopped server, so this notify cannot connect: the test expects
        // code 120502/3000 and no retry profile at all.
        System.setProperty("syvitia.sdk.gateway", root);
        assertEquals("120502/3000 false", notify(signed));
        assertNull(out[2]);
        // Cleared so that the override does not leak into later tests in the same JVM.
        System.clearProperty("syvitia.sdk.gateway");
    }
}
