/*
 * Model B reader, created lazily as a single shared instance. Its constructor registers one
 * CommandHandler per supported function on the shared commander under model B opcodes, and it
 * exposes only the model B view.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;

import java.util.HashSet;
import java.util.Set;

/**
 * The StUhf of UHF model B: model A's twin, with model B's opcodes and its interface.
 */
public final class UhfModelBInterrogator extends UhfInterrogator<UhfResponses.CommandSet.CommandSetItems.CommandSetItem.CommandHandler> {
    /**
     * Set once by getInstance, so detect always hands out this same object.
     */
    static UhfModelBInterrogator instance = null;

    private UhfModelBInterrogator() {
        super();
        // Enabled here so that commands can be sent once init opens the port; while disabled,
        // every execute returns null.
        commander.setEnabled(true);
        for (StUhf.Function op : mSupportedFunctions) {
            // mSupportedFunctions was filled by super() from the model B table. Each new
            // CommandHandler also registers itself with the commander, which passes it to the link
            // at init.
            handlers.put(op, new UhfResponses.CommandSet.CommandSetItems.CommandSetItem.CommandHandler(commander, new FunctionOpCodeAdapter(op)));
        }
    }

    public static synchronized UhfModelBInterrogator getInstance() {
        if (instance == null) {
            instance = new UhfModelBInterrogator();
        }
        return instance;
    }

    @Override
    public StUhf.InterrogatorModel getInterrogatorModel() {
        return StUhf.InterrogatorModel.InterrogatorModelB;
    }

    @Override
    public StUhf.InterrogatorModelB getInterrogatorInterfaceAsModelB() {
        return modelBInterface;
    }

    @Override
    public Set<Class<?>> getInterrogatorInterfaces() {
        HashSet<Class<?>> ret = new HashSet<Class<?>>();
        ret.add(StUhf.InterrogatorModelB.class);
        return ret;
    }

    /**
     * The opcode is resolved once, when each handler is created.
     */
    private static final class FunctionOpCodeAdapter extends UhfResponses.UhfModelBAdapters.BaseAdapter.FunctionAdapter {
        FunctionOpCodeAdapter(StUhf.Function function) {
            super(function);
        }

        @Override
        public int opCode() {
            return UhfProtocolHelpers.PasswordHelper.getRlmOpCode(function);
        }
    }
}
