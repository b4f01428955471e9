/*
 * Provides named locks that exclude other processes by keeping a LocalServerSocket bound to a
 * name, since binding fails while another socket already holds that name. LocalSocketProcessLock
 * uses two socket names. One is a short-lived gate that serialises acquire, probe and release, and
 * the other is a guard that stays bound while the lock is held, with reentrant holds counted per
 * instance. ThreadAndProcessLock puts a fair ReentrantLock in front of it so that threads of one
 * process also exclude each other. It takes the thread lock first and the socket lock only on the
 * outermost hold, and releases them in reverse order.
 */
package com.ralvivan;

import android.net.LocalServerSocket;
import android.os.SystemClock;

import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

abstract public class ProcessLock {
    /**
     * 以 onlyPathInDemain 为 socket 建立线程/进程锁（线程间由本地锁互斥）
     *
     * @param onlyPathInDemain 在给定的common demain里不能有冲突.
     */
    public static final ThreadAndProcessLock createThreadAndProcessLock(String onlyPathInDemain) {
        // Two locks built from the same name exclude each other across processes through the
        // shared socket names, and this variant also excludes other threads of the same process.
        return new ThreadAndProcessLock(onlyPathInDemain);
    }

    /**
     * 在当前进程中以 name 为 socket 建立线程/进程锁
     * 这个锁在STSDK. 进程/APPContext/ 之内
     *
     * @param onlyPathInDemain 在给定的common demain里不能有冲突.
     */
    public static final LocalSocketProcessLock createProcessLock(String onlyPathInDemain) {
        // Returns the socket lock alone. Holds are counted per instance, so another thread using
        // the same instance while it is held succeeds at once instead of waiting.
        return new LocalSocketProcessLock(onlyPathInDemain);
    }

    public abstract boolean isLocked();

    /**
     * Timeouts are in milliseconds. Long.MAX_VALUE waits with no practical limit, and zero or less
     * makes a single attempt.
     */
    public abstract boolean tryLock(long timeoutByMs);

    public abstract boolean isLockedByOthers();

    public abstract boolean tryLockInterruptibly(long timeoutByMs) throws InterruptedException;

    public abstract boolean isLockedByCurrentThread();

    public abstract void lock();

    public abstract void lockInterruptibly() throws InterruptedException;

    public abstract void unlock();

    /**
     * 在当前进程中不能有任何冲突，却在线程间允许获取
     */
    static private class LocalSocketProcessLock extends ProcessLock {
        static final private String LOG_TAG = "ReentrantProcessLock";
        /**
         * The gate socket is bound to the name in guardPath only while acquiring, probing or
         * releasing, and is null at every other time.
         */
        final private AtomicReference<LocalServerSocket> mutexSocket = new AtomicReference<LocalServerSocket>();
        /**
         * The guard socket is bound to the name in mutexPath for as long as the lock is held.
         * Between calls it is non-null exactly when holdCount is above zero, and several methods
         * throw IllegalStateException otherwise.
         */
        final private AtomicReference<LocalServerSocket> guardSocket = new AtomicReference<LocalServerSocket>();
        final private String path;
        final private String mutexPath;
        final private String guardPath;
        private int holdCount = 0;

        private LocalSocketProcessLock(String onlyPathInDemain) {
            mutexPath = ("MockMutexByLsc." + onlyPathInDemain);
            guardPath = ("MockMutexByLscG." + onlyPathInDemain);
            path = (onlyPathInDemain);
        }

        @Override
        public synchronized void lock() {
            tryLock(Long.MAX_VALUE);
            DebugLog.info(LOG_TAG, path + " lock");
        }

        @Override
        public synchronized boolean tryLock(long timeoutByMs) {
            final long begain = SystemClock.elapsedRealtime();
            // The interrupt flag is cleared first so the inner call does not throw at once. Any
            // interrupt seen is raised again in the finally block, so the caller still observes
            // it.
            boolean isCurrentThreadInterrupted = Thread.interrupted();
            try {
                long timeoutLeftByMs = timeoutByMs;
                while (true)
                    try {
                        return tryLockInterruptibly(timeoutLeftByMs);
                    } catch (InterruptedException e) {
                        if (DebugLog.isEnabled()) {
                            e.printStackTrace();
                        }
                        isCurrentThreadInterrupted = true;
                        Thread.interrupted();
                        // The retry uses what is left of the original budget; for example, a 500
                        // ms call interrupted after 200 ms retries with 300 ms.
                        timeoutLeftByMs = timeoutByMs
                                - (SystemClock.elapsedRealtime() - begain);
                        if (timeoutLeftByMs <= 0)
                            return false;
                    }
            } finally {
                if (isCurrentThreadInterrupted)
                    Thread.currentThread().interrupt();
            }

        }

        @Override
        public synchronized void lockInterruptibly() throws InterruptedException {
            tryLockInterruptibly(Long.MAX_VALUE);
        }

        @Override
        public synchronized boolean tryLockInterruptibly(final long timeoutByMs)
                throws InterruptedException {
            final long begain = SystemClock.elapsedRealtime();
            long timeoutLeftByMs = timeoutByMs;
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();

            // Reentrant path: the guard is already bound by this instance, so only the hold count
            // grows, whichever thread calls.
            if (guardSocket.get() != null) {
                if (holdCount <= 0)
                    throw new IllegalStateException();
                holdCount++;
                return true;
            } else {
                final boolean b1;
                try {
                    b1 = createLockSocket(mutexSocket, timeoutLeftByMs, guardPath);
                } catch (InterruptedException e) {
                    if (DebugLog.isEnabled())
                        e.printStackTrace();
                    throw e;
                }

                if (!b1) {
                    return false;
                } else/*b1为true成功获取锁*/ {
                    // With a positive timeout, a budget already spent on the gate gives up before
                    // touching the guard. A zero or negative timeout skips this check and makes
                    // one guard attempt.
                    if (timeoutByMs > 0) {
                        timeoutLeftByMs = timeoutByMs
                                - (SystemClock.elapsedRealtime() - begain);
                        if (timeoutLeftByMs <= 0) {
                            closeSocket(mutexSocket, guardPath);
                            return false;
                        }
                    }

                    try {
                        // One attempt is made at the guard while holding the gate. On failure the
                        // gate is released so the current holder can take it to unlock, then it is
                        // taken again with the remaining time and the guard is retried.
                        while (!createLockSocket(guardSocket, 0, mutexPath)) {
                            closeSocket(mutexSocket, guardPath);
                            timeoutLeftByMs = timeoutByMs - (SystemClock.elapsedRealtime() - begain);
                            // Short-circuit: with no time left the gate is not taken again, so
                            // false is returned holding neither socket.
                            if (timeoutLeftByMs <= 0 || !createLockSocket(mutexSocket, timeoutLeftByMs, guardPath))
                                return false;
                        }
                    } catch (InterruptedException e) {
                        if (DebugLog.isEnabled())
                            e.printStackTrace();
                        // The gate may already be closed if the interrupt came while taking it
                        // again, so it is closed only when still bound.
                        if (mutexSocket.get() != null)
                            closeSocket(mutexSocket, guardPath);
                        throw e;
                    }

                    // The guard now marks ownership, so the gate is released for other acquirers,
                    // probes and unlocks.
                    closeSocket(mutexSocket, guardPath);

                    if (holdCount != 0)
                        throw new IllegalStateException();
                    holdCount++;
                    return true;
                }
            }
        }

        @Override
        public synchronized boolean isLocked() {
            if (isLockedByCurrentThread()) {
                DebugLog.info(LOG_TAG, path + " isLocked:true");
                return true;
            } else if (isLockedByOthers()) {
                DebugLog.info(LOG_TAG, path + " isLocked:true");
                return true;
            } else {
                DebugLog.info(LOG_TAG, path + " isLocked:false");
                return false;
            }
        }

        @Override
        public synchronized boolean isLockedByCurrentThread() {
            // Answers for this instance, not for the calling thread: true whenever the guard is
            // bound. It throws IllegalStateException if the hold count disagrees.
            if (guardSocket.get() != null) {
                if (holdCount <= 0)
                    throw new IllegalStateException();
                DebugLog.info(LOG_TAG, path + " isLockedHere:true");
                return true;
            } else {
                if (holdCount != 0)
                    throw new IllegalStateException();
                DebugLog.info(LOG_TAG, path + " isLockedHere:false");
                return false;
            }
        }

        @Override
        public synchronized boolean isLockedByOthers() {
            final boolean ret;
            if (isLockedByCurrentThread()) {
                ret = false;
                DebugLog.info(LOG_TAG, path + " isLockedByOthers:" + ret);
            } else {
                // The gate is taken first, waiting as long as needed, so the probe cannot run
                // between another instance's guard attempts. If the guard name binds, nobody holds
                // the lock, and the test binding is dropped at once.
                lockSocket(mutexSocket, Long.MAX_VALUE, guardPath);
                final boolean canLock = lockSocket(guardSocket, 0, mutexPath);
                if (canLock) {
                    closeSocket(guardSocket, mutexPath);
                }
                closeSocket(mutexSocket, guardPath);
                ret = !canLock;
                DebugLog.info(LOG_TAG, path + " isLockedByOthers:" + ret);
            }
            return ret;
        }

        @Override
        public synchronized void unlock() {
            if (guardSocket.get() == null)
                throw new IllegalStateException();
            if (holdCount <= 0)
                throw new IllegalStateException();
            holdCount--;
            // Only the outermost unlock releases the guard, and it does so under the gate so no
            // other instance acquires or probes in between. For example, after two tryLock calls
            // the first unlock only drops holdCount to 1.
            if (holdCount == 0) {
                lockSocket(mutexSocket, Long.MAX_VALUE, guardPath);
                closeSocket(guardSocket, mutexPath);
                closeSocket(mutexSocket, guardPath);
            }
            DebugLog.info(LOG_TAG, path + " unlock");
        }

        /**
         * Works like createLockSocket but keeps going on interrupt. An InterruptedException is
         * recorded and the bind retried until timeoutByMs has passed since entry, and the
         * interrupt flag is restored on exit.
         */
        private static final boolean lockSocket(
                AtomicReference<LocalServerSocket> reference, long timeoutByMs,
                String _path) {
            if (reference == null)
                throw new IllegalArgumentException();
            if (reference.get() != null)
                throw new IllegalArgumentException();
            if (_path == null)
                throw new IllegalArgumentException();

            final long begain = SystemClock.elapsedRealtime();

            boolean isCurrentThreadInterrupted = Thread.interrupted();
            try {
                while (true)
                    try {
                        return createLockSocket(reference, timeoutByMs, _path);
                    } catch (InterruptedException e) {
                        if (DebugLog.isEnabled())
                            e.printStackTrace();

                        DebugLog.info(LOG_TAG, "ReentrantProcessLock:lsCreate:" + e.getMessage());
                        isCurrentThreadInterrupted = true;

                        if (timeoutByMs
                                - (SystemClock.elapsedRealtime() - begain) <= 0)
                            return false;
                    }
            } finally {
                if (isCurrentThreadInterrupted)
                    Thread.currentThread().interrupt();
            }

        }

        /**
         * Binds a new LocalServerSocket to _path and stores it in reference. A failed bind is
         * retried after a zero-length sleep until timeoutByMs has passed, so a timeout of zero or
         * less tries once. A non-empty reference or a null argument throws
         * IllegalArgumentException. The interrupt flag is checked only after a failed bind.
         */
        private static final boolean createLockSocket(
                AtomicReference<LocalServerSocket> reference, long timeoutByMs,
                String _path) throws InterruptedException {
            if (reference == null)
                throw new IllegalArgumentException();
            if (reference.get() != null)
                throw new IllegalArgumentException();
            if (_path == null)
                throw new IllegalArgumentException();

            final long begain = SystemClock.elapsedRealtime();
            final Thread currentThread = Thread.currentThread();
            while (true)
                try {
                    LocalServerSocket ls = new LocalServerSocket(_path);
                    DebugLog.info(LOG_TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:"
                            + _path + " ok");
                    reference.set(ls);
                    DebugLog.info(
                            LOG_TAG,
                            "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + _path
                                    + " ok     return");

                    return true;
                } catch (IOException e) {
                    if (DebugLog.isEnabled())
                        e.printStackTrace();
                    DebugLog.error(LOG_TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:"
                            + _path + " " + e.getMessage());
                    if (currentThread.isInterrupted())
                        throw new InterruptedException();
                    if (timeoutByMs
                            - (SystemClock.elapsedRealtime() - begain) > 0) {
                        SystemClock.sleep(0);
                    } else {
                        DebugLog.info(LOG_TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:"
                                + _path + "  failed:" + e.getMessage());
                        return false;
                    }
                }
        }

        /**
         * Closes and clears the socket in reference, retrying until close succeeds, and uses _path
         * only for logging. An empty reference throws IllegalStateException.
         */
        private static final void closeSocket(AtomicReference<LocalServerSocket> reference, String _path) {
            if (reference.get() == null)
                throw new IllegalStateException();

            while (true) {
                try {
                    LocalServerSocket ls = reference.get();
                    ls.close();
                    reference.set(null);

                    DebugLog.info(LOG_TAG, _path + " close: ok");
                    return;
                } catch (IOException e) {
                    if (DebugLog.isEnabled())
                        e.printStackTrace();
                    DebugLog.warn(LOG_TAG, _path + " close: " + e.getMessage());
                    SystemClock.sleep(0);
                }
            }
        }
    }

    private static class ThreadAndProcessLock extends ProcessLock {
        /**
         * The lock is fair, so waiting threads of this process get it in arrival order. It must be
         * taken before processLock and released after it.
         */
        final private ReentrantLock threadLock = new ReentrantLock(true);
        final private LocalSocketProcessLock processLock;

        private ThreadAndProcessLock(String onlyPathInDemain) {
            this.processLock = new LocalSocketProcessLock(onlyPathInDemain);
        }

        @Override
        public void lock() {
            tryLock(Long.MAX_VALUE);
        }

        @Override
        public boolean tryLock(long timeoutByMs) {
            final long begain = SystemClock.elapsedRealtime();
            boolean isCurrentThreadInterrupted = Thread.interrupted();
            try {
                long timeoutLeftByMs = timeoutByMs;
                while (true)
                    try {
                        return tryLockInterruptibly(timeoutLeftByMs);
                    } catch (InterruptedException e) {
                        if (DebugLog.isEnabled()) {
                            e.printStackTrace();
                        }
                        isCurrentThreadInterrupted = true;
                        Thread.interrupted();
                        timeoutLeftByMs = timeoutByMs
                                - (SystemClock.elapsedRealtime() - begain);
                        if (timeoutLeftByMs <= 0)
                            return false;
                    }
            } finally {
                if (isCurrentThreadInterrupted)
                    Thread.currentThread().interrupt();
            }
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            tryLockInterruptibly(Long.MAX_VALUE);
        }

        @Override
        public boolean tryLockInterruptibly(long timeoutByMs)
                throws InterruptedException {
            final long begain = SystemClock.elapsedRealtime();

            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();
            final boolean b1;
            // The untimed tryLock takes a free lock at once, even ahead of queued threads. Only
            // when the lock is busy does the timed form wait, respecting fairness.
            if (threadLock.tryLock()) {
                b1 = true;
            } else {
                b1 = threadLock.tryLock(timeoutByMs, TimeUnit.MILLISECONDS);
            }

            if (!b1)
                return false;

            // A reentrant hold reuses the socket lock taken by the outermost hold. If that socket
            // lock is not held, the extra thread hold is undone and IllegalStateException is
            // thrown.
            if (threadLock.getHoldCount() > 1) {
                if (!processLock.isLockedByCurrentThread()) {
                    threadLock.unlock();
                    throw new IllegalStateException("线程拥有了本地锁，锁定数大于1，但并没有获取到系统本地套接字锁");
                }
                return true;
            } else {
                /* {@code timeoutByMs > 0} && {@code timeLeft <= 0} */
                if ((timeoutByMs > 0) && (timeoutByMs - (SystemClock.elapsedRealtime() - begain)) <= 0) {
                    threadLock.unlock();
                    return false;
                }
            }

            final boolean b2;
            try {
                // The thread lock is released on every failure path below, so a false result or an
                // exception never leaves it held.
                b2 = processLock.tryLockInterruptibly(timeoutByMs);
            } catch (InterruptedException e) {
                threadLock.unlock();
                throw e;
            }
            if (!b2) {
                threadLock.unlock();
                return false;
            } else {
                return true;
            }
        }

        @Override
        public synchronized boolean isLocked() {
            return isLockedByCurrentThread() || isLockedByOthers();
        }

        @Override
        public synchronized boolean isLockedByCurrentThread() {
            /**
             * 当前线程是否获取到了套接字本地进程锁.
             */
            return threadLock.isHeldByCurrentThread() && processLock.isLockedByCurrentThread();
        }

        @Override
        public synchronized boolean isLockedByOthers() {
            /**
             * 其他其线程是否获取到了套接字本地进程锁.
             */
            return (threadLock.isLocked() && !threadLock.isHeldByCurrentThread())
                    || processLock.isLockedByOthers();
        }

        @Override
        public void unlock() {
            if (!threadLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("本线程并不拥有此锁");
            }
            // The socket lock is released only on the outermost hold and before the thread lock.
            // This keeps any other thread of this process from reaching the socket lock while its
            // guard is still bound.
            if (threadLock.getHoldCount() == 1) {
                processLock.unlock();
            }
            threadLock.unlock();
        }
    }

}
