package com.ralvivan.stubs;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Stands in for SystemClock as a handheld runs it, for the drivers' own threads: SystemClock.sleep
 * really sleeps (then Robolectric's clock moves on by the same time), and elapsedRealtime() goes on with
 * real time as well, so the drivers' timeouts and resend intervals pass while they wait on a device.
 * Robolectric's own clock stands still between sleeps, so a thread that polls with SystemClock.sleep
 * (BarcodePowerDownDelay's connection thread) would spin and race the clock, and a loop that waits for
 * elapsedRealtime to pass a mark (MacCommander's cancel resend, TimedRetry) would wait for ever. Like
 * Android's, sleep sleeps the whole time through interrupts and keeps the interrupt. Set for every test
 * in robolectric.properties; the looper's uptimeMillis stays Robolectric's.
 */
@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {
    private static final long START = System.nanoTime();

    @Implementation
    protected static void sleep(long ms) {
        long end = System.nanoTime() + ms * 1000000L;
        boolean interrupted = false;
        for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        ShadowPausedSystemClock.sleep(ms);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected static long elapsedRealtime() {
        return ShadowPausedSystemClock.elapsedRealtime() + (System.nanoTime() - START) / 1000000L;
    }
}
