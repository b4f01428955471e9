/*
 * Binds the shared settings screen's frequency read and write to the model A reader interface.
 * setFrequency returns the reader's success flag unchanged.
 */
package com.ralvivan.demo.uhf.modelA;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.common.Activity7SettingsModelAB;
import com.ralvivan.support.openapi.StUhf;

public class Activity7Settings extends Activity7SettingsModelAB {
    @Override
    protected StUhf.Frequency getFrequency() {
        return App.uhfInterfaceAsModelA().getFrequency();
    }

    @Override
    protected boolean setFrequency(StUhf.Frequency frequency) {
        return App.uhfInterfaceAsModelA().setFrequency(frequency);
    }
}
