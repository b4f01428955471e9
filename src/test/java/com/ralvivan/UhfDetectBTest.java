/*
 * Runs the shared detection test for model B with a UhfModuleAB holding only TAG, built with its
 * flag true, the one difference from the model A test.
 */
package com.ralvivan;

import com.ralvivan.stubs.UhfModuleAB;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;

import java.util.Collections;

public class UhfDetectBTest extends UhfDetectCases {
    @Override
    protected InterrogatorModel model() {
        return InterrogatorModel.InterrogatorModelB;
    }

    @Override
    protected AutoCloseable attach(String path) throws Exception {
        return new UhfModuleAB(path, true, Collections.singletonList(TAG));
    }
}
