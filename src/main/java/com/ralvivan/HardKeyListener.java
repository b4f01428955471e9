/*
 * Receives hardware key events that the platform sends as broadcasts and passes each one to a
 * KeyEventCallback. The constructor picks which broadcast actions to accept from the device model
 * reported by AppContext. start and stop register and unregister one receiver with the supplied
 * Context. The receiver unpacks the key fields from intent extras and calls the callback on the
 * Handler's thread, or on the main thread when the Handler is null. When the callback reports the
 * key handled, the receiver stops an ordered broadcast from reaching later receivers.
 */
package com.ralvivan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.ralvivan.support.util.DebugLog;

import java.nio.channels.IllegalSelectorException;

/**
 * 本平台硬件按键监听器
 */
public class HardKeyListener implements KeyListener {
    private static final String LOG_TAG = "HardKeyListenerCompatible";

    static final String ACTION_KEYEVENT = "com.ralvivan.intent.action.broadcast.keyevent";
    static final String ACTION_KEYEVENT_SCAN = "com.ralvivan.intent.action.broadcast.keyevent.scan";
    static final String ACTION_KEYEVENT_F1 = "com.ralvivan.intent.action.broadcast.keyevent.f1";
    static final String ACTION_KEYEVENT_F2 = "com.ralvivan.intent.action.broadcast.keyevent.f2";

    private final IntentFilter filter = new IntentFilter();
    private boolean registered = false;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to 0 or false, so a broadcast without a keyCode reaches
            // the callback as key code 0.
            int keycode = intent.getIntExtra("keyCode", 0);
            int action = intent.getIntExtra("action", 0);
            int repeatCount = intent.getIntExtra("repeatCount", 0);
            int metaState = intent.getIntExtra("metaState", 0);
            int flags = intent.getIntExtra("flags", 0);
            boolean canceled = intent.getBooleanExtra("canceled", false);
            if (DebugLog.isEnabled()) {
                DebugLog.info(LOG_TAG, "onReceive: Intent:action:" + intent.getAction());
            }
            if (DebugLog.isEnabled()) {
                DebugLog.info(LOG_TAG, "onReceive: action:" + action + " keycode:" + keycode
                        + " repeatCount:" + repeatCount + " metaState:" + metaState
                        + " flags:" + flags + " canceled:" + canceled);
            }
            // callback is never null because create rejects null; true means the key was consumed,
            // and false lets the broadcast continue.
            boolean processed = callback.onKey(keycode, action, repeatCount, metaState, flags, canceled);
            if (processed) {
                // 有序广播被处理后不再向其他程序传递
                if (isOrderedBroadcast()) {
                    DebugLog.info(LOG_TAG, "abortBroadcast");
                    abortBroadcast();
                }
            } else {
                DebugLog.info(LOG_TAG, "no abortBroadcast");
            }
        }
    };
    private final Context context;
    private final KeyEventCallback callback;
    private final Handler handler;

    private HardKeyListener(Context context, int priority, KeyEventCallback callback, Handler looper) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.callback = callback;
        this.handler = looper;
        // ST317, ST327, ST307, ST306B, ST907 and ST917 get the single generic key action.
        // ST917Edition2 and ST908 get the three per-key actions plus the caller's priority.
        // Unknown and any other model throw IllegalSelectorException, so no listener can be built
        // for them.
        switch (AppContext.getInstance().getModel()) {
            case ST317:
            case ST327:
            case ST307:
            case ST306B:
            case ST907:
            case ST917:
                filter.addAction(ACTION_KEYEVENT);
                break;
            case ST917Edition2:
            case ST908:
                filter.addAction(ACTION_KEYEVENT_F1);
                filter.addAction(ACTION_KEYEVENT_F2);
                filter.addAction(ACTION_KEYEVENT_SCAN);
                filter.setPriority(priority);
                break;
            case Unknown:
            default:
                throw new IllegalSelectorException();
        }
    }

    @Override
    public final synchronized void start() {
        // A Handler whose looper thread has ended could never run onReceive, so start fails at
        // once with IllegalStateException; a null Handler skips this check.
        if (handler != null && !handler.getLooper().getThread().isAlive()) {
            throw new IllegalStateException();
        }
        // The key broadcasts come from the platform's process: from Android 13 the receiver must say so.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, null, handler);
        }
        registered = true;
    }

    @Override
    public final synchronized void stop() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so stop must follow a successful start and must not be repeated.
        context.unregisterReceiver(receiver);
        registered = false;
    }

    @Override
    public boolean isStarted() {
        return registered;
    }

    /**
     * This is the only way to build a listener. A null context is reported here as
     * IllegalArgumentException, and a null callback is rejected too, while looper may be null.
     */
    static public HardKeyListener create(Context context, int priority, KeyEventCallback callback, Handler looper) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        return new HardKeyListener(context, priority, callback, looper);
    }
}
