/*
 * Provides the single shared model A interrogator for this reader type, built on UhfInterrogator
 * with CommandHandler as its handler type. The constructor enables the inherited commander and
 * registers one CommandHandler per entry of mSupportedFunctions. Each handler shares that
 * commander and takes its op code from PasswordHelper.getRmuOpCode through FunctionOpCodeAdapter.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;

import java.util.HashSet;
import java.util.Set;

public final class Rmu900PlusInterrogator extends UhfInterrogator<UhfResponses.CommandSet.CommandSetItems.CommandSetItem.CommandHandler>  {


    final static private String TAG = "UhfRmu900Plus";
    static Rmu900PlusInterrogator instance = null;

    protected Rmu900PlusInterrogator() {
        super();
        commander.setEnabled(true);
        for (int i = 0; i < mSupportedFunctions.size(); i++) {
            final StUhf.Function op = mSupportedFunctions.get(i);
            handlers.put(op, new UhfResponses.CommandSet.CommandSetItems.CommandSetItem.CommandHandler(commander,  new FunctionOpCodeAdapter(op)));
        }
    }


    /**
     * Creates the instance on the first call. Being synchronized on the class, concurrent first
     * calls end up with the same object.
     */
    public static final synchronized Rmu900PlusInterrogator getInstance() {
        if (instance == null) {
            instance = new Rmu900PlusInterrogator();
        }
        return instance;
    }


    @Override
    public StUhf.InterrogatorModel getInterrogatorModel() {
        return StUhf.InterrogatorModel.InterrogatorModelA;
    }

    @Override
    public StUhf.InterrogatorModelA getInterrogatorInterfaceAsModelA() {
        return modelAInterface;
    }

    /**
     * Builds a new set on every call, holding only the model A interface.
     */
    @Override
    public Set<Class<?>> getInterrogatorInterfaces() {
        HashSet<Class<?>> ret = new HashSet<Class<?>>();
        ret.add(StUhf.InterrogatorModelA.class);
        return ret;
    }

    /**
     * Lets a handler ask for the op code of its function as this reader numbers it.
     */
    private final class FunctionOpCodeAdapter extends UhfResponses.UhfModelBAdapters.BaseAdapter.FunctionAdapter {
        public FunctionOpCodeAdapter(StUhf.Function function) {
            super(function);
        }

        @Override
        public int opCode() {
            return UhfProtocolHelpers.PasswordHelper.getRmuOpCode(function);
        }
    }

}
