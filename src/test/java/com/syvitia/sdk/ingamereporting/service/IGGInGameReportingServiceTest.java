/*
 * Sends a rule-violation report through IGGInGameReportingService and renders the outcome as
 * "none" or "code/underlying code". The test runs first against a live GameServer, then with the
 * gateway property pointing at the stopped server's root.
 */
package com.syvitia.sdk.ingamereporting.service;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation;
import gameserver.GameServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class IGGInGameReportingServiceTest {
    private IGGException result;

    /**
     * nickname is the reporter-side value passed to report and is what the server receives. The
     * violation's own nickname "Cheater" is not sent as that param.
     */
    private String report(String nickname, String type) {
        IGGRuleViolation violation = new IGGRuleViolation();
        violation.setIggid("77");
        violation.setNickname("Cheater");
        violation.setContent("speed hack");
        violation.setType(type);
        result = null;
        // "42" is passed as the reporter id, and the violation's iggid 77 goes out as
        // target_iggid.
        new IGGInGameReportingService("1001", "secret").report("42", nickname, violation, e -> result = e);
        Idle.until(() -> result != null);
        return result.isNone() ? "none" : result.getCode() + "/" + result.getUnderlyingException().getCode();
    }

    @Test(expected = RuntimeException.class)
    public void reportRefusesEmptyNickname() {
        report("", "2");
    }

    @Test
    public void report() throws Exception {
        GameServer server = GameServer.start();
        String root = server.root();
        try {
            assertEquals("none", report("Hero", "2"));
            GameServer.Request sent = ((List<GameServer.Request>) server.state.get("ingamereporting/complain/do")).get(0);
            assertEquals("77 Hero", sent.params.get("target_iggid") + " " + sent.params.get("nickname"));
            // An empty violation type gives 330104 wrapping 100.
            assertEquals("330104/100", report("Hero", ""));
        } finally {
            server.stop();
        }
        System.setProperty("syvitia.sdk.gateway", root);
        // Once the server is gone, the request fails as 330102 wrapping the connection error 3000.
        assertEquals("330102/3000", report("Hero", "2"));
        System.clearProperty("syvitia.sdk.gateway");
    }
}
