/*
 * Runs the shared detection test for model D1 with a UhfModuleD built from false, 4 and 2, with
 * TAG placed at -50. Since D models inventory in rounds, inventoryOnce is routed through the D1
 * view of the interrogator to the base class's real-time round version.
 */
package com.ralvivan;

import com.ralvivan.stubs.UhfModuleD;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.InterrogatorModelD1;

public class UhfDetectD1Test extends UhfDetectCases {
    @Override
    protected InterrogatorModel model() {
        return InterrogatorModel.InterrogatorModelD1;
    }

    @Override
    protected AutoCloseable attach(String path) throws Exception {
        UhfModuleD module = new UhfModuleD(path, false, 4, 2);
        module.place(TAG, -50);
        return module;
    }

    @Override
    protected byte[] inventoryOnce(StUhf uhf) throws Exception {
        return inventoryOnce(uhf.getInterrogatorAs(InterrogatorModelD1.class));
    }
}
