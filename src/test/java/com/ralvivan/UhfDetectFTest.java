/*
 * Runs the shared detection test expecting model F, with a UhfModuleF holding TAG at the UHF port
 * path.
 */
package com.ralvivan;

import com.ralvivan.stubs.UhfModuleF;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;

public class UhfDetectFTest extends UhfDetectCases {
    @Override
    protected InterrogatorModel model() {
        return InterrogatorModel.InterrogatorModelF;
    }

    @Override
    protected AutoCloseable attach(String path) throws Exception {
        return new UhfModuleF(path, TAG);
    }
}
