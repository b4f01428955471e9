package com.ralvivan.stubs;

import com.ralvivan.BarcodePowerDownDelay.PowerDownDelayServer;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the handheld's system barcode service, the other program that BarcodePowerDownDelay's
 * client talks to: it serves the local channel com.ralvivan.support.barcode.framework.power through
 * BarcodePowerDownDelay.PowerDownDelayServer and answers from its own state: whether the scanner is
 * powered, the power-down delay, and a power-down waiting for that delay. It speaks protocol
 * version 2 and answers a client with the lower of the two versions.
 */
public final class SystemBarcodeService extends PowerDownDelayServer.PowerDownDelayServerCallback {
    private static final int VERSION = 2;

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "SystemBarcodeService");
        thread.setDaemon(true);
        return thread;
    });
    private final PowerDownDelayServer server = PowerDownDelayServer.create(this);
    private boolean powered;
    private int delayMs = 3000;
    private ScheduledFuture<?> pendingPowerDown;

    public void start() throws IOException {
        server.start();
    }

    public void stop() {
        server.stop();
        timer.shutdownNow();
    }

    @Override
    public Integer getVersion(Integer clientVersion) {
        return clientVersion == null ? VERSION : Math.min(VERSION, clientVersion);
    }

    @Override
    public synchronized Boolean isPowerOn3() {
        return powered;
    }

    @Override
    public synchronized void notifyPoweredOn3() {
        cancelPending();
        powered = true;
    }

    @Override
    public synchronized void notifyPoweredDown3() {
        cancelPending();
        powered = false;
    }

    @Override
    public synchronized void notifyPowerDownDelay3() {
        cancelPending();
        if (powered) {
            pendingPowerDown = timer.schedule(this::notifyPoweredDown3, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void notifyPowerDownDelayCancel3() {
        cancelPending();
    }

    /** Cancels a waiting power-down and tells whether the scanner was powered; it is powered after. */
    @Override
    public synchronized Boolean cancelDelayAndQueryPower() {
        cancelPending();
        boolean was = powered;
        powered = true;
        return was;
    }

    /** Returns the delay it replaces; a negative delay is refused with no answer. */
    @Override
    public synchronized Integer setPowerDownDelayTimeByMs3(Integer delay) {
        if (delay == null || delay < 0) {
            return null;
        }
        int previous = delayMs;
        delayMs = delay;
        return previous;
    }

    private void cancelPending() {
        if (pendingPowerDown != null) {
            pendingPowerDown.cancel(false);
            pendingPowerDown = null;
        }
    }
}
