/*
 * Runs the shared detection test expecting model C, with a UhfModuleC holding TAG at the UHF port
 * path.
 */
package com.ralvivan;

import com.ralvivan.stubs.UhfModuleC;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;

public class UhfDetectCTest extends UhfDetectCases {
    @Override
    protected InterrogatorModel model() {
        return InterrogatorModel.InterrogatorModelC;
    }

    @Override
    protected AutoCloseable attach(String path) throws Exception {
        return new UhfModuleC(path, TAG);
    }
}
