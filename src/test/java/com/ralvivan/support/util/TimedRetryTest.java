/*
 * Tests TimedRetry under Robolectric. runBlocking must run its block exactly once.
 * awaitWithTimeout polls a supplier until it gives a non-null value, or until the timeout has
 * passed on SystemClock, and then returns null.
 */
package com.ralvivan.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedRetryTest {

    @Test
    public void runBlockingRunsItsBlockOnceAndReturns() {
        AtomicInteger runs = new AtomicInteger();
        TimedRetry.runBlocking(runs::incrementAndGet);
        assertEquals(1, runs.get());
    }

    @Test
    public void awaitWithTimeoutReturnsTheFirstNonNullValue() throws InterruptedException {
        AtomicInteger calls = new AtomicInteger();
        // The supplier gives null on calls 1 and 2 and gives 42 on call 3. A value of 42 with a
        // count of exactly 3 shows that polling stops at the first non-null result.
        Integer value = TimedRetry.awaitWithTimeout(() -> calls.incrementAndGet() == 3 ? 42 : null, 10_000);
        assertEquals(Integer.valueOf(42), value);
        assertEquals(3, calls.get());
    }

    @Test
    public void awaitWithTimeoutReturnsNullWhenItsTimeIsUp() throws InterruptedException {
        AtomicInteger calls = new AtomicInteger();
        long start = SystemClock.elapsedRealtime();
        Object value = TimedRetry.awaitWithTimeout(() -> {
            calls.incrementAndGet();
            // Each poll uses 10 ms of SystemClock time. The elapsed-time check below then shows
            // that the method does not return null before the full 50 ms.
            SystemClock.sleep(10);
            return null;
        }, 50);
        assertNull(value);
        assertTrue(calls.get() >= 1);
        assertTrue(SystemClock.elapsedRealtime() - start >= 50);
    }
}
