package com.ralvivan.demo.uhf;

import android.app.Application;

import com.ralvivan.support.openapi.StUhf;

/**
 * The demo application. It holds the UHF interrogator chosen and opened on the model selection screen.
 */
public class App extends Application {
    private static volatile StUhf uhf;

    public static StUhf uhf() {
        return uhf;
    }

    /** Sets the opened interrogator, or null once it is closed. */
    static void setUhf(StUhf opened) {
        uhf = opened;
    }

    public static StUhf.InterrogatorModelA uhfInterfaceAsModelA() {
        return uhf.getInterrogatorAs(StUhf.InterrogatorModelA.class);
    }

    public static StUhf.InterrogatorModelF uhfInterfaceAsModelF() {
        return uhf.getInterrogatorAs(StUhf.InterrogatorModelF.class);
    }

    /**
     * Stops the running operation (a model F inventory) from another thread; it does not wait on the
     * interface that the operation holds.
     */
    public static boolean stop() {
        return uhf.stopOperation();
    }
}
