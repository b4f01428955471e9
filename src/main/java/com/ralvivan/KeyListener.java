/*
 * Defines the contract for listening to hardware keys. start, stop and isStarted control delivery,
 * and KeyEventCallback receives each key's fields, returning true when the key is consumed.
 * KeyEventAdapter turns the single onKey call into onKeyDown, onKeyUp or onKeyMultiple according
 * to the action value, so a handler overrides only the phases it needs.
 */
package com.ralvivan;

import android.view.KeyEvent;

/**
 * 用于监听本平台硬件按键状态的监听器
 */
public interface KeyListener {
    /**
     * 开始监听
     */
    void start();

    /**
     * 是否已经完成初始化，并且开始监听
     */
    boolean isStarted();

    /**
     * 停止监听
     */
    void stop();

    /**
     * 按键状态回调
     *
     * @see KeyEvent#dispatch(KeyEvent.Callback)
     */
    interface KeyEventCallback {
        /**
         * @return true 代表本程序处理了此按键；若为有序广播，其他程序便不会收到此广播
         */
        public boolean onKey(
                int keyCode, // @see KeyEvent.getKeyCode()
                int action, // @see KeyEvent.getAction()
                int repeatCount, // @see KeyEvent.getRepeatCount()
                int metaState, // @see KeyEvent.getMetaState()
                int keyFlags,
                boolean cancelled
        );
    }

    /**
     * {@link KeyEventCallback#onKey(int, int, int, int, int, boolean)} 适配器
     */
    public abstract class KeyEventAdapter implements KeyEventCallback {
        /**
         * onKey is final, so subclasses cannot bypass the dispatch. The returned flag flows back
         * to the listener, where true aborts an ordered broadcast.
         */
        @Override
        final public boolean onKey(final int keyCode, final int action,
                                   final int repeatCount, final int metaState, final int keyFlags, final boolean canceled) {
            final boolean ret;
            switch (action) {
                case KeyEvent.ACTION_DOWN:
                    ret = onKeyDown(keyCode, repeatCount, metaState, keyFlags, canceled);
                    break;
                case KeyEvent.ACTION_MULTIPLE:
                    ret = onKeyMultiple(keyCode, repeatCount, metaState, keyFlags, canceled);
                    break;
                case KeyEvent.ACTION_UP:
                    ret = onKeyUp(keyCode, repeatCount, metaState, keyFlags, canceled);
                    break;
                // Any other action value, such as an unexpected integer from a broadcast extra, is
                // reported as not handled.
                default:
                    ret = false;
                    break;
            }
            return ret;
        }

        /**
         * @see KeyEvent.Callback#onKeyDown(int, KeyEvent)
         */
        public boolean onKeyDown(
                int keyCode, int repeatCount, int metaState, int flags,
                boolean canceled) {
            // Each default returns false, so a phase that is not overridden leaves the key for
            // other receivers.
            return false;
        }

        /**
         * @see KeyEvent.Callback#onKeyUp(int, KeyEvent)
         */
        public boolean onKeyUp(
                int keyCode, int repeatCount, int metaState, int flags,
                boolean canceled) {
            return false;
        }

        /**
         * @see KeyEvent.Callback#onKeyMultiple(int, int, KeyEvent)
         */
        public boolean onKeyMultiple(
                int keyCode, int repeatCount, int metaState, int flags,
                boolean canceled) {
            return false;
        }

    }
}
