package com.ralvivan.support.openapi;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.AppContext;
import com.ralvivan.HardKeyListener;
import com.ralvivan.KeyCode;
import com.ralvivan.KeyListener;

/**
 * Shortcut keys of the handheld, as the platform's key broadcasts report them (see HardKeyListener).
 */
public final class StKeyManager {
    private StKeyManager() {
    }

    public enum ShortcutKey {
        Scan(KeyCode.Scan);

        private final KeyCode keyCode;

        ShortcutKey(KeyCode keyCode) {
            this.keyCode = keyCode;
        }
    }

    public static ShortcutKeyMonitor getInstanceOfShortcutKeyMonitor(ShortcutKey key) {
        return new ShortcutKeyMonitor(key);
    }

    public static final class ShortcutKeyMonitor {
        private final ShortcutKey key;
        private HardKeyListener hardKeyListener;

        private ShortcutKeyMonitor(ShortcutKey key) {
            this.key = key;
        }

        /**
         * True when the running model has the key. No key broadcasts exist on an unknown model.
         */
        public static boolean isShortcutKeyAvailable(ShortcutKey key) {
            return AppContext.getInstance().getModel() != AppContext.Model.Unknown && key.keyCode.hasKeycode();
        }

        /**
         * Stops a running monitor and sets what the next startMonitor() listens with. The listener is
         * called on the handler's thread, or on the main thread when the handler is null.
         */
        public synchronized void reset(Context context, final ShortcutKeyListener listener, Handler handler) {
            stopMonitor();
            // A high priority takes the key before the platform's own ordered receivers.
            hardKeyListener = HardKeyListener.create(context, 999, new KeyListener.KeyEventAdapter() {
                @Override
                public boolean onKeyDown(int keyCode, int repeatCount, int metaState, int flags, boolean canceled) {
                    if (!isOurs(keyCode)) {
                        return false;
                    }
                    listener.onKeyDown(keyCode, repeatCount, new ShortcutKeyEvent(key));
                    return true;
                }

                @Override
                public boolean onKeyUp(int keyCode, int repeatCount, int metaState, int flags, boolean canceled) {
                    if (!isOurs(keyCode)) {
                        return false;
                    }
                    listener.onKeyUp(keyCode, repeatCount, new ShortcutKeyEvent(key));
                    return true;
                }
            }, handler);
        }

        private boolean isOurs(int keyCode) {
            Integer code = key.keyCode.getKeycode();
            return code != null && code == keyCode;
        }

        public synchronized void startMonitor() {
            if (hardKeyListener != null && !hardKeyListener.isStarted()) {
                hardKeyListener.start();
            }
        }

        public synchronized void stopMonitor() {
            if (hardKeyListener != null && hardKeyListener.isStarted()) {
                hardKeyListener.stop();
            }
        }

        public interface ShortcutKeyListener {
            void onKeyDown(int keycode, int repeatCount, ShortcutKeyEvent event);

            void onKeyUp(int keycode, int repeatCount, ShortcutKeyEvent event);
        }

        public static final class ShortcutKeyEvent {
            private final ShortcutKey key;

            private ShortcutKeyEvent(ShortcutKey key) {
                this.key = key;
            }

            public ShortcutKey getShortcutKey() {
                return key;
            }
        }
    }
}
