package com.ralvivan.demo.uhf.common;

import android.os.Bundle;

import com.ralvivan.demo.uhf.R;

/**
 * Unlock screen (activity25unlockactivity): the target panel and the Unlock button.
 */
public abstract class Activity5UnlockCommonAbstract extends ActivityCommonAbstract {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity25unlockactivity);
        findViewById(R.id.idE25UnlockActivity_btnUnlock).setOnClickListener(v -> {
            if (checkDestination()) {
                onUnlock();
            }
        });
    }

    /** Called on the UI thread, which it may show toasts from. */
    protected abstract void onUnlock();
}
