/*
 * Exposes one eagerly created UHF interrogator that reports itself as model F, registers its
 * supported functions in the constructor, and routes each tag operation to model objects from an
 * InterrogatorModels provider. init must run first. It refuses when the UHF handle reports a
 * collision, then builds the UhfRadio session and the provider and restarts the core commander,
 * calling uninit if the restart fails. uninit closes the commander and releases the handle only
 * when the handle was obtained here. Password, kill, read, write, inventory and mask calls go to
 * the provider's model C object, power and lock calls go to its model B object, and stopOperation
 * cancels through the model D adaptor. The protected interface accessors share the modelClass
 * field, so the first accessor called fixes the class that later accessor calls must match.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelA;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.LockParameter;
import com.ralvivan.support.openapi.StUhf.UII;
import com.ralvivan.support.openapi.StUhf.Result.GetAccessPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.GetKillPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.KillResult;
import com.ralvivan.support.openapi.StUhf.Result.LockResult;
import com.ralvivan.support.openapi.StUhf.Result.ReadResult;
import com.ralvivan.support.openapi.StUhf.Result.SetAccessPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.SetKillPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.WriteResult;
import com.ralvivan.support.util.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MultiModelInterrogatorF extends UhfProtocolHelpers {
    /**
     * Radio session created by init and cleared by uninit; init treats a non-null value as already
     * initialised and throws.
     */
    private UhfRadio session;
    /**
     * Built from session in init; every tag operation below dereferences it, so each one relies on
     * init having run successfully.
     */
    private InterrogatorModels provider;
    /**
     * Runtime class of the first model object handed out by one of the getInterrogatorInterfaceAs
     * accessors; nothing in this class resets it, uninit included, so it stays fixed for the
     * singleton's lifetime.
     */
    private Class<?> modelClass;

    /**
     * Returns the instance built at class initialisation, so every caller shares the same session,
     * provider and modelClass.
     */
    public static final MultiModelInterrogatorF getInstance5() {
        return instance;
    }

    /**
     * Private, so the static instance is the only object; each function added here is implemented
     * by a method below, and both write functions map to the same model C call.
     */
    private MultiModelInterrogatorF() {
        mSupportedFunctions.add(StUhf.Function.DisableMaskSettings);
        mSupportedFunctions.add(StUhf.Function.GetAccessPasswordFromSingleTag);
        mSupportedFunctions.add(StUhf.Function.GetKillPasswordFromSingleTag);
        mSupportedFunctions.add(StUhf.Function.GetPower);
        mSupportedFunctions.add(StUhf.Function.InventorySingleStep);
        mSupportedFunctions.add(StUhf.Function.KillSingleTagWithAccessPasswordAndKillPassword);
        mSupportedFunctions.add(StUhf.Function.LockMemByUii);
        mSupportedFunctions.add(StUhf.Function.LockMemFromSingleTag);
        mSupportedFunctions.add(StUhf.Function.ReadDataFromSingleTag);
        mSupportedFunctions.add(StUhf.Function.SetAccessPasswordToSingleTag);
        mSupportedFunctions.add(StUhf.Function.SetKillPasswordToSingleTag);
        mSupportedFunctions.add(StUhf.Function.WriteWordDataToSingleTag);
        mSupportedFunctions.add(StUhf.Function.WriteBlockDataToSingleTag);
        mSupportedFunctions.add(StUhf.Function.SetPower);
        mSupportedFunctions.add(StUhf.Function.StopOperation);
	}

    /**
     * Created eagerly when the class is initialised, so getInstance5 never has to build it.
     */
    private static final MultiModelInterrogatorF instance = new MultiModelInterrogatorF();

    @Override
    public synchronized boolean init() {
        // A non-empty result from obtainOrCollision means the handle cannot be taken here, so init
        // returns false without creating a session.
        if (AppContext.getInstance().getHandleProvider().getUhfHandle().obtainOrCollision().size() != 0)
            return false;
        // Reaching this with an existing session means init already ran without an uninit in
        // between, which is rejected with IllegalStateException.
        if (session != null)
            throw new IllegalStateException("has been inited");
        session = UhfRadio.createUhfRadio();
        provider = InterrogatorModels.newInstance(session);
        // The restart result is the value init returns; on false, uninit closes the commander and,
        // if the handle was obtained here, leaves session and provider null again.
        boolean restarted = session.getCoreCommander().restart();
        if (!restarted) {
            uninit();
        }
        return restarted;
    }

    @Override
    public synchronized void uninit() {
        // Teardown happens only when isObtainedHere reports true; otherwise uninit does nothing
        // and session and provider keep their values.
        if (AppContext.getInstance().getHandleProvider().getUhfHandle().isObtainedHere()) {
            // Closed before the fields are cleared and before the handle is relinquished, so the
            // commander is shut while it is still reachable.
            session.getCoreCommander().close();
            session = null;
            provider = null;
            AppContext.getInstance().getHandleProvider().getUhfHandle().relinquish();
        }
    }

    @Override
    public StUhf.InterrogatorModel getInterrogatorModel() {
        return StUhf.InterrogatorModel.InterrogatorModelF;
    }

    /**
     * Returns the provider's model D adaptor as the model F interface. The first accessor call
     * records its object's class in modelClass, and any later call throws
     * UnsupportedOperationException if the class it sees differs. For example, if model A was
     * fetched first and its class differs from the adaptor's class, this call throws.
     */
    @Override
    protected InterrogatorModelF getInterrogatorInterfaceAsModelF() {

        ModelFAdaptor _retval = null;

        if (modelClass == null) {
            modelClass = provider.getModelD().getClass();
            _retval = provider.getModelD();
        } else {
            if (modelClass != provider.getModelD().getClass()) {
                throw new UnsupportedOperationException();
            }
            _retval = provider.getModelD();
        }

        return _retval;


    }

    /**
     * Applies the same class-pinning rule as the other accessors, here to the provider's security
     * module.
     */
    protected UhfReaderAdapter getInterrogatorInterfaceAsModelE() {

        UhfReaderAdapter __getInterrogatorInterfaceAsModelE_returnVar = null;

        if (modelClass == null) {
            modelClass = provider.getSecurityModule().getClass();
            __getInterrogatorInterfaceAsModelE_returnVar = provider.getSecurityModule();
        } else {
            if (modelClass != provider.getSecurityModule().getClass()) {
                throw new UnsupportedOperationException();
            }
            __getInterrogatorInterfaceAsModelE_returnVar = provider.getSecurityModule();
        }

        return __getInterrogatorInterfaceAsModelE_returnVar;
    }

    @Override
    protected InterrogatorModelA getInterrogatorInterfaceAsModelA() {
        InterrogatorModelA __getInterrogatorInterfaceAsModelA_returnVar = null;

        if (modelClass == null) {
            modelClass = provider.getInterrogatorModelA().getClass();
            __getInterrogatorInterfaceAsModelA_returnVar = provider
                    .getInterrogatorModelA();
        } else {
            // The comparison is by class identity, so an earlier accessor whose object has the
            // same runtime class also passes.
            if (modelClass != provider.getInterrogatorModelA().getClass()) {
                throw new UnsupportedOperationException();
            }
            __getInterrogatorInterfaceAsModelA_returnVar = provider
                    .getInterrogatorModelA();
        }

        return __getInterrogatorInterfaceAsModelA_returnVar;
    }

    @Override
    protected InterrogatorModelB getInterrogatorInterfaceAsModelB() {
        InterrogatorModelB __getInterrogatorInterfaceAsModelB_returnVar = null;

        if (modelClass == null) {
            modelClass = provider.getInterrogatorModelB().getClass();
            __getInterrogatorInterfaceAsModelB_returnVar = provider
                    .getInterrogatorModelB();
        } else {
            if (modelClass != provider.getInterrogatorModelB().getClass()) {
                throw new UnsupportedOperationException();
            }
            __getInterrogatorInterfaceAsModelB_returnVar = provider
                    .getInterrogatorModelB();
        }

        return __getInterrogatorInterfaceAsModelB_returnVar;

    }

    @Override
    protected InterrogatorModelC getInterrogatorInterfaceAsModelC() {
        InterrogatorModelC __getInterrogatorInterfaceAsModelC_returnVar = null;

        if (modelClass == null) {
            modelClass = provider.getInterrogatorModelC().getClass();
            __getInterrogatorInterfaceAsModelC_returnVar = provider
                    .getInterrogatorModelC();
        } else {
            if (modelClass != provider.getInterrogatorModelC().getClass()) {
                throw new UnsupportedOperationException();
            }
            __getInterrogatorInterfaceAsModelC_returnVar = provider
                    .getInterrogatorModelC();
        }

        return __getInterrogatorInterfaceAsModelC_returnVar;
    }

    /**
     * Built once per instance as a read-only set holding only InterrogatorModelC.class, so callers
     * of getInterrogatorInterfaces cannot change it.
     */
    private final Set<Class<?>> interrogatorInterfaces = Collections
            .unmodifiableSet(new HashSet<Class<?>>(Arrays
                    .asList((Class<?>) InterrogatorModelC.class)));

    @Override
    public Set<Class<?>> getInterrogatorInterfaces() {
        return interrogatorInterfaces;
    }

    /**
     * Not synchronized, so it does not wait for the instance lock held by the tag operations. It
     * reads the model D adaptor straight from provider, without the modelClass check, and returns
     * the result of cancelAndWait.
     */
    @Override
    public boolean stopOperation() {
        ModelFAdaptor mf = provider.getModelD();
        return mf.cancelAndWait();
    }

    /**
     * The synchronized methods below all lock on the singleton, so only one of them runs at a
     * time; each goes straight to provider and bypasses the modelClass check done by the
     * accessors.
     */
    @Override
    public synchronized KillResult killSingleTagWithAccessPasswordAndKillPassword(
            AccessPassword apwd, KillPassword kpwd) {

        return provider.getInterrogatorModelC()
                .killSingleTagWithAccessPasswordAndKillPassword(apwd, kpwd);
    }

    @Override
    public synchronized Boolean disableMaskSettings() {
        return provider.getInterrogatorModelC().setMaskDisable();
    }

    @Override
    public synchronized GetAccessPasswordResult getAccessPasswordFromSingleTag(
            AccessPassword apwd) {
        return provider.getInterrogatorModelC()
                .getAccessPasswordFromSingleTag(apwd);
    }

    @Override
    public synchronized GetKillPasswordResult getKillPasswordFromSingleTag(
            AccessPassword apwd) {
        return provider.getInterrogatorModelC().getKillPasswordFromSingleTag(
                apwd);
    }

    @Override
    public synchronized SetAccessPasswordResult setAccessPasswordToSingleTag(
            AccessPassword oldAccessPassword, AccessPassword newAccessPassword) {

        return provider.getInterrogatorModelC().setAccessPasswordToSingleTag(
                oldAccessPassword, newAccessPassword);
    }

    @Override
    public synchronized SetKillPasswordResult setKillPasswordToSingleTag(
            AccessPassword apwd, KillPassword newKillPassword) {
        // A null access password or new kill password is stopped here by Preconditions before the
        // model C call is made.
        Preconditions.checkArgument(apwd != null, "apwd cannot be null");
        Preconditions.checkArgument(newKillPassword != null, "kpwd cannot be null");

        return provider.getInterrogatorModelC().setKillPasswordToSingleTag(
                apwd, newKillPassword);
    }

    /**
     * Block and word writes pass identical arguments to the same model C call,
     * writeDataToSingleTag, so both behave the same here.
     */
    @Override
    public synchronized WriteResult writeBlockDataToSingleTag(AccessPassword apwd,
                                                        Bank areaType, int wordAddressToStart, byte[] toWriteData) {
        return provider.getInterrogatorModelC().writeDataToSingleTag(apwd,
                areaType, wordAddressToStart, toWriteData);
    }

    @Override
    public synchronized WriteResult writeWordDataToSingleTag(AccessPassword apwd,
                                                        Bank areaType, int wordAddressToStart, byte[] toWriteData) {
        return provider.getInterrogatorModelC().writeDataToSingleTag(apwd,
                areaType, wordAddressToStart, toWriteData);
    }

    @Override
    public synchronized UII inventorySingleStep() {
        return provider.getInterrogatorModelC().inventorySingleStep();
    }

    @Override
    public synchronized ReadResult readDataFromSingleTag(AccessPassword apwd, Bank bank, int index, int len) {
        return provider.getInterrogatorModelC().readDataFromSingleTag(apwd, bank, index, len);
    }

    /**
     * Power and both lock operations go to model B rather than model C.
     */
    @Override
    public synchronized Integer getPower() {
        return provider.getInterrogatorModelB().getPower();
    }

    @Override
    public synchronized boolean setPower(int power) {
        return provider.getInterrogatorModelB().setPower(power);
    }

    @Override
    public synchronized LockResult lockMemByUii(AccessPassword apwd, LockParameter lockdata, UII uii) {
        return provider.getInterrogatorModelB().lockMemByUii(apwd, lockdata, uii);
    }

    @Override
    public synchronized LockResult lockMemFromSingleTag(AccessPassword apwd, LockParameter lockdata) {
        return provider.getInterrogatorModelB().lockMemFromSingleTag(apwd, lockdata);
    }

}
