/*
 * Tests agreement signing against a local game server for user 42 in game 1001, as the storage key
 * shows. It covers status requests, signing, the one-day local answer window, error wrapping,
 * inform-type filtering, the assigned-agreement cache and termination. Each listener stores its
 * arguments in got through put. await clears got, runs the request and waits on Idle.until until
 * the listener fires.
 */
package com.syvitia.sdk.agreementsigning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LocalStorage;
import gameserver.GameServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Idle;
import testing.LoggedIn;

@RunWith(RobolectricTestRunner.class)
public class IGGAgreementSigningTest {
    private GameServer server;
    private Kungfu kungfu;
    private IGGAgreementSigning signing;
    /**
     * Arguments of the latest listener call in the listener's order: the error first, then the
     * result objects.
     */
    private Object[] got;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        kungfu = LoggedIn.kungfu(server, "live");
        signing = kungfu.getAgreementSigning();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void put(Object... values) {
        got = values;
    }

    private Object[] await(Runnable request) {
        got = null;
        request.run();
        Idle.until(() -> got != null);
        return got;
    }

    private int status(Consumer<IGGStatusRequestListener> request) {
        await(() -> request.accept(this::put));
        assertTrue(got[0].toString(), ((IGGException) got[0]).isNone());
        return ((IGGAgreementSigningStatus) got[1]).getIGGAgreementSigningStatusValue();
    }

    private IGGException sign(IGGAgreementSigningFile file) {
        return (IGGException) await(() -> signing.sign(file, this::put))[0];
    }

    private static String codes(Object e) {
        // Formats an error as its own code, then "<", then the wrapped cause's code, e.g.
        // "320204<104".
        return ((IGGException) e).getCode() + "<" + ((IGGException) e).getUnderlyingException().getCode();
    }

    private static List<Integer> types(List<IGGAgreement> agreements) {
        List<Integer> types = new ArrayList<>();
        agreements.forEach(a -> types.add(a.getType()));
        return types;
    }

    private IGGAgreementSigningFile fileToSign() {
        assertEquals(2, status(signing::requestStatus));
        // Requires status 2 first; asking to sign type 2 gives a file holding types 2 and then 1.
        return ((IGGAgreementSigningStatus) got[1]).prepareFileToBeSigned(Arrays.asList(2));
    }

    @Test
    public void signsThenAnswersLocallyForADay() {
        IGGAgreementSigningFile file = fileToSign();
        assertEquals(Arrays.asList(2, 1), types(file.getAgreements()));
        assertTrue(sign(file).isNone());
        assertEquals(3, status(signing::requestStatus));
        assertEquals(3, status(kungfu.getAgreementSigning()::requestStatus));
        LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication(), "signing_status.profile");
        // Moves the stored signing time back by one day plus 1 ms (86400001 ms). The next request
        // then reports 1, and the one after reports 3 again.
        storage.writeLong("last_signing_timestamp_1001_42", storage.readLong("last_signing_timestamp_1001_42") - 86400001L);
        assertEquals(1, status(signing::requestStatus));
        assertEquals(3, status(signing::requestStatus));
    }

    @Test
    public void serverErrorsKeepTheTimestamp() {
        IGGAgreementSigningFile file = fileToSign();
        // A stale access key makes signing fail with 320204 and the status request fail with
        // 320104 and no status; both wrap 104.
        new IGGSession("42", "stale").makeCurrent();
        assertEquals("320204<104", codes(sign(file)));
        await(() -> signing.requestStatus(this::put));
        assertEquals("320104<104", codes(got[0]));
        assertNull(got[1]);
        new IGGSession("42", "ak42").makeCurrent();
        assertTrue(sign(file).isNone());
        new IGGSession("42", "stale").makeCurrent();
        // A failed termination keeps the signed state, so the status is still 3.
        assertEquals("320504<104", codes(await(() -> signing.termination().terminate(this::put))[0]));
        assertEquals(3, status(signing::requestStatus));
    }

    @Test
    public void signingControllerAsksOnlyForItsInformType() {
        IGGAgreementSigningController controller = signing.signing();
        // Under the live key, kindly requests give 4 while asap requests give the real status: 2
        // before signing and 3 after. Under the test key, asap gives 4.
        assertEquals(4, status(controller::informKindly));
        assertEquals(4, status(l -> controller.informMatches("kindly", l)));
        assertEquals(2, status(controller::informAsap));
        assertEquals(2, status(l -> controller.informMatches("asap", l)));
        assertTrue(sign(fileToSign()).isNone());
        assertEquals(3, status(controller::informAsap));
        assertEquals(4, status(LoggedIn.kungfu(server, "test").getAgreementSigning().signing()::informAsap));
    }

    @Test
    public void assignedAgreementsAreCachedAndOrdered() {
        IGGAssignedAgreements assigned = (IGGAssignedAgreements) await(() -> signing.requestAssignedAgreements(this::put))[1];
        // orderInType puts the given type first, so [2] gives types 2 and then 1.
        assertEquals(Arrays.asList(2, 1), types(assigned.orderInType(Arrays.asList(2))));
        assertEquals(server.root() + "/agreement/document/1", assigned.get(1).getUrl());
        server.stop();
        // This call is not awaited, so got holds either its answer or the earlier one, and both
        // must be the same cached instance.
        signing.requestAssignedAgreements(this::put);
        assertSame(assigned, got[1]);
        // A signing object fetched again from kungfu has no such cache. It reaches the stopped
        // server and fails with 320302 wrapping 3000.
        assertEquals("320302<3000", codes(await(() -> kungfu.getAgreementSigning().requestAssignedAgreements(this::put))[0]));
    }

    @Test
    public void terminationListsTheSignedFileAndResets() {
        assertTrue(sign(fileToSign()).isNone());
        IGGAgreementTerminationController termination = signing.termination();
        await(() -> termination.requestAssignedAgreements(this::put));
        IGGAgreementSignedFile file = (IGGAgreementSignedFile) got[1];
        // The signed file lists types 1 and then 2, unlike the 2-then-1 order of the file that was
        // signed.
        assertEquals(Arrays.asList(1, 2), types(file.getAgreements()));
        assertEquals("Withdraw consent", file.getLocalizedActionRefuse());
        assertEquals("Withdraw", ((IGGAgreementTerminationAlert) got[2]).getLocalizedActionTerminate());
        assertTrue(((IGGException) await(() -> termination.terminate(this::put))[0]).isNone());
        // After termination the status goes back to 2, the value seen before signing.
        assertEquals(2, status(signing::requestStatus));
    }
}
