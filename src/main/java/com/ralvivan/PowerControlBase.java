package com.ralvivan;

import com.ralvivan.AppContext.BarcodeFunction;
import com.ralvivan.AppContext.HandleProvider;
import com.ralvivan.AppContext.PowerType;

import java.util.Set;

/**
 * The power controller of one handheld model; AppContext builds the one of the running model.
 */
public abstract class PowerControlBase {

    PowerControlBase() {
    }

    public abstract BarcodeFunction getBarcodeFunction();

    public abstract HandleProvider getHandleProvider();

    /**
     * The functions that would keep powerType from being obtained now; nothing is acquired.
     */
    public abstract Set<PowerType> getCollisions(PowerType powerType);
}
