/*
 * Checks ProcessLock with two lock objects of one name playing two processes, or, for
 * createThreadAndProcessLock, two threads sharing one object. The tests cover refusal while the
 * lock is held, and show that a timed or untimed waiter on another thread neither delays the
 * holder's unlock nor misses the release. They also check that an interrupt during lock() is kept,
 * not swallowed. Each test sets DevRoot.PROPERTY to a fresh temporary folder and clears it
 * afterwards.
 */
package com.ralvivan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProcessLockTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(DevRoot.PROPERTY);
    }

    /** Two lock objects of one name stand for two processes. */
    @Test
    public void secondProcessIsRefusedUntilTheFirstReleases() {
        ProcessLock first = ProcessLock.createProcessLock("test");
        ProcessLock second = ProcessLock.createProcessLock("test");
        // tryLock(0) answers at once: true for the first taker, false for the second while the
        // first holds.
        assertTrue(first.tryLock(0));
        assertFalse(second.tryLock(0));
        assertTrue(second.isLockedByOthers());
        first.unlock();
        assertTrue(second.tryLock(0));
        second.unlock();
    }

    /** A process waiting with a timeout must not keep the holder from releasing, and gets the lock once released. */
    @Test
    public void holderReleasesAtOnceWhileAnotherProcessWaits() throws Exception {
        ProcessLock holder = ProcessLock.createProcessLock("test");
        ProcessLock waiter = ProcessLock.createProcessLock("test");
        assertTrue(holder.tryLock(0));
        ExecutorService thread = Executors.newSingleThreadExecutor();
        Future<Long> waited = thread.submit(() -> {
            long start = System.nanoTime();
            return waiter.tryLock(5000) ? System.nanoTime() - start : -1L;
        });
        // One second gives the waiter time to be inside tryLock(5000) before the release.
        Thread.sleep(1000);
        long start = System.nanoTime();
        holder.unlock();
        long unlocking = System.nanoTime() - start;
        long waiting = waited.get(10, TimeUnit.SECONDS);
        assertTrue("the waiter got the lock", waiting > 0);
        // If the waiter waited about 1 000 000 000 ns, unlock must have taken under a third of
        // that, about 333 ms; an unlock that had to wait on the waiter would fail here.
        assertTrue("unlock took " + unlocking + " ns of a " + waiting + " ns wait", unlocking * 3 < waiting);
        // waited.get has returned, so the waiter now holds the lock and the holder sees it as
        // taken by others.
        assertTrue(holder.isLockedByOthers());
        waiter.unlock();
        thread.shutdown();
    }

    /** An interrupt while lock() waits for another process must not keep it from taking the lock once released. */
    @Test
    public void interruptedWaiterTakesTheLockOnceReleased() throws Exception {
        ProcessLock holder = ProcessLock.createProcessLock("test");
        ProcessLock waiter = ProcessLock.createProcessLock("test");
        assertTrue(holder.tryLock(0));
        ExecutorService thread = Executors.newSingleThreadExecutor();
        // A one-element array lets the task hand its thread out for the interrupt.
        Thread[] waiting = new Thread[1];
        Future<Boolean> interrupted = thread.submit(() -> {
            waiting[0] = Thread.currentThread();
            waiter.lock();
            waiter.unlock();
            // Thread.interrupted reports and clears the flag, so true means lock() left the
            // interrupt set.
            return Thread.interrupted();
        });
        // The sleeps place the interrupt while the waiter is blocked in lock() and keep the lock
        // held for a while after it.
        Thread.sleep(200);
        waiting[0].interrupt();
        Thread.sleep(200);
        holder.unlock();
        assertTrue("the interrupt is kept", interrupted.get(5, TimeUnit.SECONDS));
        thread.shutdown();
    }

    /** A thread waiting for the lock must not keep the holder from querying and releasing it. */
    @Test
    public void secondThreadWaitsUntilTheFirstReleases() throws Exception {
        ProcessLock lock = ProcessLock.createThreadAndProcessLock("test");
        // Two threads are needed: one stays blocked in the waiter task while the other answers the
        // queries, which with one thread would queue behind it and time out.
        ExecutorService threads = Executors.newFixedThreadPool(2);
        lock.lock();
        // Another thread of the same process is refused too, which is what the thread part of this
        // lock adds.
        assertFalse(threads.submit(() -> lock.tryLock(0)).get());
        Future<Boolean> waiter = threads.submit(() -> {
            lock.lock();
            lock.unlock();
            return true;
        });
        Thread.sleep(100);
        assertFalse(waiter.isDone());
        // A pool thread does not hold the lock; the main thread does.
        assertFalse(threads.submit(lock::isLockedByCurrentThread).get(5, TimeUnit.SECONDS));
        assertTrue(threads.submit(lock::isLockedByOthers).get(5, TimeUnit.SECONDS));
        lock.unlock();
        assertTrue(waiter.get(5, TimeUnit.SECONDS));
        threads.shutdown();
    }
}
