/*
 * Runs the shared detection test for model A with a UhfModuleAB holding only TAG, built with its
 * flag false; the model B test uses the same class with true.
 */
package com.ralvivan;

import com.ralvivan.stubs.UhfModuleAB;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;

import java.util.Collections;

public class UhfDetectATest extends UhfDetectCases {
    @Override
    protected InterrogatorModel model() {
        return InterrogatorModel.InterrogatorModelA;
    }

    @Override
    protected AutoCloseable attach(String path) throws Exception {
        return new UhfModuleAB(path, false, Collections.singletonList(TAG));
    }
}
