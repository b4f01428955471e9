/*
 * Guard helpers that throw IllegalArgumentException, IllegalStateException or NullPointerException
 * when a condition fails, and otherwise return without effect.
 */
package com.ralvivan.support.util;

/**
 * 参数与状态检查：条件不成立时抛出相应异常。
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression)
            throw new IllegalArgumentException();
    }

    public static void checkArgument(boolean expression, Object message) {
        // The message becomes text only on failure, via String.valueOf, so a null message gives
        // the text null.
        if (!expression)
            throw new IllegalArgumentException(String.valueOf(message));
    }

    /** 同 {@link #checkArgument(boolean, Object)} */
    public static void check(boolean expression, Object message) {
        checkArgument(expression, message);
    }

    /** 同 {@link #checkArgument(boolean)} */
    public static void check(boolean expression) {
        checkArgument(expression);
    }

    public static void checkState(boolean expression) {
        if (!expression)
            throw new IllegalStateException();
    }

    public static void checkState(boolean expression, Object message) {
        if (!expression)
            throw new IllegalStateException(String.valueOf(message));
    }

    public static <T> T checkNotNull(T reference) {
        // Returning the reference lets one call both check and assign, as in this.x =
        // checkNotNull(x).
        if (reference == null)
            throw new NullPointerException();
        return reference;
    }
}
