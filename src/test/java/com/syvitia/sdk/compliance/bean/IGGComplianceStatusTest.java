/*
 * Checks checkViolation's time-window rule and the RealnameMode name lookup. violates() sets the
 * status timestamp to a fixed day at the given local hour and minute, then asks whether that
 * moment breaks a window given as "HH:mm" start and end strings.
 */
package com.syvitia.sdk.compliance.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGComplianceStatusTest {
    private static boolean violates(String start, String end, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(2026, 0, 5, hour, minute);
        IGGComplianceStatus status = new IGGComplianceStatus();
        status.setTimestamp(at.getTimeInMillis());
        IGGComplianceTimeRestriction window = new IGGComplianceTimeRestriction();
        window.setStart(start);
        window.setEnd(end);
        return status.checkViolation(window);
    }

    @Test
    public void allowedWindowAndMode() {
        // Both ends are inclusive: 22:00 is still allowed and 22:01 is not.
        assertFalse(violates("08:00", "22:00", 13, 5));
        assertFalse(violates("08:00", "22:00", 22, 0));
        assertTrue(violates("08:00", "22:00", 22, 1));
        // A start later than the end wraps past midnight. 23:30 and 07:59 are allowed, and 13:05
        // falls outside.
        assertTrue(violates("22:00", "08:00", 13, 5));
        assertFalse(violates("22:00", "08:00", 23, 30));
        assertFalse(violates("22:00", "08:00", 7, 59));
        // Malformed bounds such as "8" or "aa:00" count as a violation, while a null window never
        // does.
        assertTrue(violates("8", "22:00", 13, 5));
        assertTrue(violates("aa:00", "22:00", 13, 5));
        assertFalse(new IGGComplianceStatus().checkViolation(null));
        // getMode matches "force" case-sensitively, and "Force" falls back to MODE_GRACEFULLY.
        assertEquals(IGGComplianceStatus.RealnameMode.MODE_FORCE, IGGComplianceStatus.RealnameMode.Companion.getMode("force"));
        assertEquals(IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY, IGGComplianceStatus.RealnameMode.Companion.getMode("Force"));
    }
}
