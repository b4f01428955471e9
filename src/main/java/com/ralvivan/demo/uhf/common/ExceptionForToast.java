package com.ralvivan.demo.uhf.common;

/**
 * A failure whose message the screen shows as a toast.
 */
public class ExceptionForToast extends Exception {
    public ExceptionForToast(String message) {
        super(message);
    }
}
