package com.ralvivan.stubs;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Stands in for SystemClock.sleep as a handheld runs it: the calling thread really sleeps, then
 * Robolectric's clock moves on by the same time. Robolectric's own sleep only moves its clock, so a
 * thread that polls with SystemClock.sleep (BarcodePowerDownDelay's connection thread) would spin and
 * race the clock. Like Android's, it sleeps the whole time through interrupts and keeps the interrupt.
 */
@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {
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
}
