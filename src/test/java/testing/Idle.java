/*
 * Repeats for up to ten seconds of wall time: each pass runs the main-looper tasks that are due,
 * checks the condition, then sleeps 10 ms so that background threads can post. The test fails if
 * time runs out.
 */
package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Background replies are posted to the main looper: run it until they have arrived. */
public final class Idle {
    private Idle() {
    }

    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so a reply posted during the sleep counts on the next pass.
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
