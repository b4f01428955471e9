package com.ralvivan.demo.uhf.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * A partial wake lock that keeps the CPU running while a long operation runs. It may be built before
 * the activity's onCreate: the power service is fetched on the first acquire.
 */
public final class PartialWakeLocker {
    private final Context context;
    private final String tag;
    private PowerManager.WakeLock wakeLock;

    public PartialWakeLocker(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public synchronized void wakeLockAcquire() {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    /** Releasing a lock that is not held does nothing. */
    public synchronized void wakeLockRelease() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
