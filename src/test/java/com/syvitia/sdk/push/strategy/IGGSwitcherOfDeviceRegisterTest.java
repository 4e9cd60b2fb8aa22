/*
 * Checks the register throttle: canRegister allows a game, iggid and token triple that differs
 * from the last one allowed, and refuses an identical triple until ten seconds have passed.
 * registerForciblyNextTime lifts the refusal once. The instrumented package lets ShadowSystemClock
 * control the time the switcher reads.
 */
package com.syvitia.sdk.push.strategy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syvitia.sdk.push.strategy")
public class IGGSwitcherOfDeviceRegisterTest {
    @Test
    public void sameValuesWaitTenSecondsChangedOrForcedOnesDoNot() {
        // A null constructor argument is enough for these checks.
        IGGSwitcherOfDeviceRegister switcher = new IGGSwitcherOfDeviceRegister(null);
        assertTrue(switcher.canRegister("1001", "", "t1"));
        assertFalse(switcher.canRegister("1001", "", "t1"));
        assertTrue(switcher.canRegister("1001", "42", "t1"));
        assertTrue(switcher.canRegister("1001", "42", "t2"));
        assertTrue(switcher.canRegister("1002", "42", "t2"));
        // From the last allowance, 9999 ms is not enough; one more millisecond, 10000 in all, lets
        // the same triple through.
        ShadowSystemClock.advanceBy(Duration.ofMillis(9999));
        assertFalse(switcher.canRegister("1002", "42", "t2"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(switcher.canRegister("1002", "42", "t2"));
        assertFalse(switcher.canRegister("1002", "42", "t2"));
        // The forced flag lets the next identical call pass even within the ten seconds.
        switcher.registerForciblyNextTime();
        assertTrue(switcher.canRegister("1002", "42", "t2"));
    }
}
