/*
 * Adapts a UhfRadio to the Model F interrogator API. Each public call converts its arguments,
 * drives one commander operation, and turns the commander's callbacks or return values into Umf
 * result types. All public operations are synchronized, which serializes threads. The shared
 * working flag also makes a nested call on the same thread fail with IllegalStateException, such
 * as a call made from a listener. Tag operations publish a fresh ProcessStopHandle in
 * activeStopHandle for the length of the call, and this is how the unsynchronized cancel() and
 * cancelAndWait() reach a running operation from another thread. Failures are printed and mapped
 * to null or a failed result, and a RadioException also re-initializes the radio. ThreadSession is
 * a separate helper that ties a pair of blocking channels to the thread that opened it.
 */
package com.ralvivan;

import android.util.Pair;

import com.ralvivan.RegisterSpecs.InventoryResponse;
import com.ralvivan.RegisterSpecs.OperationResponse;
import com.ralvivan.RegisterSpecs.OperationResponse.OperationType;
import com.ralvivan.ResponseHandler.ProcessStopHandle;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfAntennaConfig;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfErrorCode;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfInventoriedTagInfo;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfOnNewUiiInventoried;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfPostMatchCriteria;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfQueryTagGroup;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfGettingAccessPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfGettingKillPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfInventory;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfKilling;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfLocking;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfReading;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfSettingAccessPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfSettingKillPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfWriting;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfSingluationAlgorithm;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTagMemPerm;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTagPwdPerm;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTidUserReadResult;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTidUserReadResultLisener;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.Result;
import com.ralvivan.support.openapi.StUhf.StUhfHeritages;
import com.ralvivan.support.openapi.StUhf.UII;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DataUtil;
import com.ralvivan.support.util.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import static com.ralvivan.InterrogatorModels.logTagAccessErrors;
import static com.ralvivan.support.util.DebugLog.logError;

/**
 * The package-private helpers eraseTag, readTag, writeTag and killTag neither claim the working
 * flag nor publish a stop handle. The public methods do both before calling them and undo both in
 * their finally blocks.
 */
public class ModelFAdaptor extends UhfProtocolHelpers.UmfConverter {
    /**
     * Log tag passed to logError when the working flag is found in the wrong state at the end of
     * an operation.
     */
    private static final String T = "AdaptorModelF";
    /**
     * Every operation goes through this radio; its core commander is used directly only for
     * aborting and for switching the tag session on and off.
     */
    private final UhfRadio commander;
    Thread worker;

    /**
     * Only stores the radio; nothing is sent to it until a method is called.
     */
    ModelFAdaptor(UhfRadio commander) {
        this.commander = commander;
    }

    /**
     * Java monitors are reentrant, so synchronized alone would let a listener re-enter this
     * adaptor on the same thread. The compareAndSet on this flag rejects such a nested call with
     * IllegalStateException instead of interleaving two radio commands.
     */
    AtomicReference<Boolean> working = new AtomicReference<>(false);//before commander's operation,it must be setted to true;
    // after operation finished,it must setted to false immediately
    AtomicReference<ProcessStopHandle> activeStopHandle = new AtomicReference<>();

    /**
     * Not synchronized, so it can run while another thread holds the monitor inside an operation.
     * With no published stop handle it aborts the core commander's command. Otherwise it requests
     * a Cancel stop and blocks until the handle reports stopped, with no time limit (a wait of 0).
     * A handle that is already stopped returns at once.
     */
    @Override
    public void cancel() {
        // The handle is read once into a local, so this call keeps working on the handle it saw
        // even if the running operation clears activeStopHandle in its finally block at the same
        // moment.
        ProcessStopHandle stopHandle = activeStopHandle.get();
        if (stopHandle == null) {// it can be sure that there is no operations act
            try {
                // Configuration calls such as setPower never publish a handle, so cancelling
                // during one of them also takes this abort path.
                commander.getCoreCommander().abortOperation();
            } catch (IOException e) {
                // A failed abort is only printed; cancel() has no way to report it.
                e.printStackTrace();
            }
        } else {
            if (stopHandle.isStopped()) {
                return;
            }
            stopHandle.setStopType(ProcessStopHandle.StopType.Cancel);
            stopHandle.awaitStopUninterruptibly(0);
        }
    }

    /**
     * Same as cancel(), but the wait is bounded by 3000 and the outcome is reported. It returns
     * true when no operation was active or the handle has stopped, and false when the wait ended
     * first. A failed abort is printed and still returns true.
     */
    public boolean cancelAndWait() {
        // The same single read of the handle as in cancel(), so the answer refers to the operation
        // running when the call began.
        ProcessStopHandle stopHandle = activeStopHandle.get();
        if (stopHandle == null) {// it can be sure that there is no operations act
            try {
                commander.getCoreCommander().abortOperation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (!stopHandle.isStopped()) {
                stopHandle.setStopType(ProcessStopHandle.StopType.Cancel);
                stopHandle.awaitStopUninterruptibly(3000);
            }
            // isStopped is asked again after the wait, so a handle that stops just as the 3000
            // wait runs out still yields true.
            return stopHandle.isStopped();
        }
        return true;
    }

    /**
     * Reads the settings of antenna 0 only. powerLevel is divided by 10, so 300 becomes 30.0.
     * dwellTime and numberInventoryCycles are widened as unsigned 32-bit values, so an int of -1
     * becomes 4294967295. Returns null when the radio reports no config or any caught exception
     * occurs.
     */
    @Override
    public synchronized UmfAntennaConfig getAntennaConfig() {
        // The flag is claimed before the try, so a failed claim throws without the finally block
        // releasing a flag this call never set.
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        // Nothing assigns ret, so it is the null returned after any caught exception.
        UmfAntennaConfig ret = null;
        try {
            UhfRadio.UhfTypes.AntennaConfig ac = commander.getAntennaConfig(0);
            if (ac == null) {
                return null;
            }
            // The mask keeps the low 32 bits after sign extension, which is what makes negative
            // ints come out as large positive longs.
            return newUmfAntennaConfigWithoutCheck(0, ac.powerLevel / 10f, 0x00000000ffffffffL & (long) ac.dwellTime, 0x00000000ffffffffL & (long) ac
                    .numberInventoryCycles);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (TimeoutException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Catching InterruptedException clears the interrupt status, so it is set again here
            // for callers further up the stack.
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            // The radio is re-initialized before finally releases the flag. resetCommander is
            // synchronized too, which is fine because this thread already holds the monitor.
            resetCommander();
        } finally {
            // A flag that is already false here means something else released it during the call;
            // this is only logged.
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return ret;
    }

    @Override
    public synchronized UmfQueryTagGroup getQueryTagGroup() {
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            UhfRadio.UhfTypes.InventoryCriteria ic = commander.getInventoryCriteria();
            return fromQueryTagGroup(ic);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Reads the singulation criteria from the radio. A count of 0 maps to a fresh empty
     * UmfPostMatchCriteria without calling fromPostMatch, and any other count is converted. Null
     * means an I/O or timeout failure.
     */
    @Override
    public synchronized UmfPostMatchCriteria getPostMatchCriteriaAvailable() {
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            UhfRadio.UhfTypes.SingulationCriteria sc = commander.getSingulationCriteria();
            if (sc.count == 0) {
                return UmfPostMatchCriteria.newInstance();
            }
            return fromPostMatch(sc);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Builds one result from four radio reads: the FixedQ and DynamicQ parameter sets and the
     * active algorithm type. Start Q, retry count, toggle target, min and max Q, and the threshold
     * multiplier come from the dynamic set whatever type is active. Only repeatUntilNoTags comes
     * from the fixed set.
     */
    @Override
    public synchronized UmfSingluationAlgorithm getSingulationAlgorithm() {
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            UhfRadio.UhfTypes.FixedQAlgorithm fa = commander.getQAlgorithmOf(UhfRadio.UhfTypes.QAlgorithmType.FixedQ).asFixed();
            UhfRadio.UhfTypes.DynamicQAlgorithm da = commander.getQAlgorithmOf(UhfRadio.UhfTypes.QAlgorithmType.DynamicQ).asDynamic();
            // Only FixedQ maps to Fixed; any other reported type maps to Dynamic.
            return UmfSingluationAlgorithm.getInstance(
                    (commander.getQAlgorithmType() == UhfRadio.UhfTypes.QAlgorithmType.FixedQ) ? UmfSingluationAlgorithm.AlgorithmType
                            .Fixed :
                            UmfSingluationAlgorithm.AlgorithmType.Dynamic,
                    StUhf.Q.ValueOf(da.startQValue),
                    da.retryCount,
                    da.toggleTarget,
                    fa.repeatUntilNoTags,
                    StUhf.Q.ValueOf(da.minQValue),
                    StUhf.Q.ValueOf(da.maxQValue),
                    da.thresholdMultiplier);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Reads utxtNum words of the User bank from word utxtIndex on one tag. The words are paired
     * with the UII and data of the inventory response that came just before them. A result flagged
     * false with null fields means no tag answered cleanly, while null means an exception ended
     * the call.
     */
    @Override
    public synchronized UmfTidUserReadResult readUserDataAndTidFromSingleTag(AccessPassword apwd, int utxtIndex, int utxtNum) {
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);
            // The tag session is enabled only for this read. The finally block switches it off
            // again after releasing the stop handle and the flag.
            commander.getCoreCommander().getTagSession().setEnabled(true);
            final AtomicReference<UmfTidUserReadResult> ret = new AtomicReference<>();
            // Passes 1 here where readUserDataAndTid passes 0. The index is narrowed to a short
            // and the count to its low byte, so a count of 256 is sent as 0 and 300 as 44.
            commander.readBlock(
                    apwd,
                    (byte) 1,
                    null,
                    null,
                    Bank.User,
                    (short) utxtIndex,
                    (byte) (utxtNum & 0xFF),
                    new ResponseHandler(stopHandle) {
                        UII uii;
                        byte[] data;

                        // Each inventory response replaces the remembered UII and data, so an
                        // operation response is matched with the most recent tag.
                        @Override
                        public void onResponse(InventoryResponse response) {
                            uii = response.getUii();
                            data = response.getData();
                        }

                        @Override
                        public void onResponse(OperationResponse response) {
                            // An operation response without a preceding clean inventory response
                            // is ignored.
                            if (uii == null || data == null) {
                                return;
                            }
                            // Once a result is held, the next operation response only calls
                            // stop(), so the first tag read cleanly is the one returned.
                            if (ret.get() != null) {
                                stop();
                                return;
                            }
                            // On a backscatter or MAC access error both fields are cleared, so
                            // nothing can be recorded until a fresh inventory response arrives;
                            // the error is only logged.
                            if (response.hasTagBackscatterError() || response.hasMacAccessError()) {
                                uii = null;
                                data = null;
                                logTagAccessErrors("readUserDataAndTidFromSingleTag", response);
                                return;
                            }
                            // The read words come from the operation response, while the UII and
                            // the extra data come from the inventory response kept earlier.
                            ret.set(
                                    StUhfHeritages.InterrogatorModelFHeritage.newUmfTidUserReadResult(
                                            true,
                                            uii,
                                            response.getReadData(),
                                            data)
                            );
                        }
                    }
            );
            // When no clean response was recorded, a result flagged false is returned rather than
            // null, which keeps "no tag" apart from "call failed".
            return ret.get() != null ?
                    ret.get()
                    : StUhfHeritages.InterrogatorModelFHeritage.newUmfTidUserReadResult(
                        false,
                        null,
                        null,
                        null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            // The handle is unpublished first, so a cancel arriving during cleanup takes the abort
            // path instead of waiting on a handle whose operation has ended.
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
            try {
                // Turning the session off can fail on its own; that failure is printed and does
                // not change the value this method returns.
                commander.getCoreCommander().getTagSession().setEnabled(false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sets the power of antenna 0 in tenths, truncating, so 27.55 becomes 275. Returns true on
     * success and null, not false, after a caught exception.
     */
    @Override
    public synchronized Boolean setPower(float power) {
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            commander.setAntennaPowerOem(
                    0,
                    (int) (10f * power));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } finally {
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * All values are read from antennaParam before the flag is claimed, so a null argument throws
     * without touching the flag.
     */
    @Override
    public synchronized Boolean setAntennaConfig(UmfAntennaConfig antennaParam) {
        if (antennaParam == null) {
            throw new IllegalArgumentException();
        }
        // Power is scaled and truncated as in setPower. The long cycles and dwell time are
        // narrowed to int, the reverse of the unsigned widening in getAntennaConfig: 4294967295
        // becomes -1 again.
        int power = (int) (antennaParam.getPower() * 10f);
        int cycles = (int) antennaParam.getNumberInventoryCycles();
        int dwellTime = (int) antennaParam.getDwellTimeByMs();
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            // Only antenna 0 is written. The result is true on success and null after a caught
            // exception.
            commander.setAntennaParams(0, power, dwellTime, cycles, null, null, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } finally {
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Converts the group with toQueryTagGroup and stores it as the radio's inventory criteria. A
     * null group is rejected before the flag is claimed, and I/O or timeout failures give null.
     */
    @Override
    public synchronized Boolean setQueryTagGroup(UmfQueryTagGroup queryTagGroup) {
        if (queryTagGroup == null) {
            throw new IllegalArgumentException();
        }
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            commander.setInventoryCriteria(toQueryTagGroup(queryTagGroup));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Stores the converted criteria as the radio's singulation criteria. It has no null check of
     * its own, so a null argument is handed to toPostMatch as it is.
     */
    @Override
    public synchronized Boolean setPostMatchCriteriaAvailable(UmfPostMatchCriteria postMatchCriteria) {
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            commander.setSingulationCriteria(toPostMatch(postMatchCriteria));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Writes both algorithm parameter sets and then selects the active one, so the inactive set is
     * overwritten too, with values derived from the same input. Returns false, not null, after I/O
     * or timeout failures.
     */
    @Override
    public synchronized Boolean setSingulationAlgorithm(UmfSingluationAlgorithm singluationAlgorithm) {
        // These getters run before the flag is claimed, so a null argument fails with
        // NullPointerException and leaves the flag untouched.
        StUhf.Q startQ = singluationAlgorithm.getStartQ();
        int retryTimes = singluationAlgorithm.getRetryTimes();
        boolean toggleTarget = singluationAlgorithm.toggleTarget();
        StUhf.Q minQ = singluationAlgorithm.minQValueInDynamic();
        StUhf.Q maxQ = singluationAlgorithm.maxQValueInDynamic();
        boolean retryUntilNoTag = singluationAlgorithm.repeatUntilNoTagsInStatic();
        int multiplier = singluationAlgorithm.thresholdMultipliterInDynamic();
        // Both sets share start Q, retry count and toggle target. The retry count is cast to byte,
        // so 300 would be sent as 44.
        UhfRadio.UhfTypes.FixedQAlgorithm fixedQAlgorithm =
                UhfRadio.UhfTypes.FixedQAlgorithm.of(startQ, (byte) retryTimes, toggleTarget, retryUntilNoTag);
        UhfRadio.UhfTypes.DynamicQAlgorithm dynamicQAlgorithm =
                UhfRadio.UhfTypes.DynamicQAlgorithm.of(startQ, minQ, maxQ, (byte) retryTimes, toggleTarget, multiplier);
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            commander.setQAlgorithm(fixedQAlgorithm);
            commander.setQAlgorithm(dynamicQAlgorithm);
            // Fixed selects FixedQ; any other algorithm type selects DynamicQ.
            commander.setQAlgorithmType(singluationAlgorithm.getAlgorithm() == UmfSingluationAlgorithm.AlgorithmType.Fixed ? UhfRadio
                    .UhfTypes.QAlgorithmType.FixedQ :
                    UhfRadio.UhfTypes.QAlgorithmType.DynamicQ);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return false;
    }

    /**
     * Passes 0 where inventorySingleTag passes 1. Every inventory response is converted and handed
     * to the listener with no filtering here, so repeated sightings of one tag all reach it. Each
     * caught exception returns an inventoryErrorOf result rather than null.
     */
    @Override
    public synchronized ResultOfInventory inventory(UmfOnNewUiiInventoried lisener) {
        if (lisener == null) {
            throw new IllegalArgumentException();
        }
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            // The handle is published before inventory starts, so cancel() from another thread can
            // end the run.
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);
            // Each inventory response is handed straight to the listener. The method returns only
            // when inventory returns or throws.
            commander.inventory((byte) 0, null, null, new ResponseHandler(stopHandle) {
                @Override
                public void onResponse(InventoryResponse response) {
                    // If the listener calls back into this adaptor on the same thread, the working
                    // flag makes that call throw IllegalStateException.
                    UmfInventoriedTagInfo info = inventoriedTagInfoOf(response.getUii());
                    lisener.onNewTagInventoried(info);
                }
            });
            // Normal completion and a ReaderException both report Success. I/O and timeout
            // failures report a null error code. Interruption reports OperationInterrupted and
            // restores the interrupt flag. A RadioException resets the radio and reports its MAC
            // error.
            return inventoryErrorOf(UmfErrorCode.Success);
        } catch (IOException e) {
            e.printStackTrace();
            return inventoryErrorOf((UmfErrorCode) null);
        } catch (TimeoutException e) {
            e.printStackTrace();

            return inventoryErrorOf((UmfErrorCode) null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return inventoryErrorOf(UmfErrorCode.OperationInterrupted);
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
            return inventoryErrorOf(e.getMacError());
        } catch (ReaderException e1) {
            e1.printStackTrace();
            return inventoryErrorOf(UmfErrorCode.Success);
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
    }

    /**
     * Reads two words from the Reserved bank at word 2, the access password's place in EPC Gen2
     * tag memory. The read result is repackaged as a password result. A null from readTag passes
     * through as null, and exceptions also give null.
     */
    @Override
    public synchronized ResultOfGettingAccessPassword getAccessPasswordFromSingleTag(AccessPassword apwd) {
        Preconditions.checkArgument(apwd != null);
        final Bank bank = Bank.Reserved;
        final int wordIndex = 2;

        if (bank == null) {
            throw new IllegalArgumentException();
        }
        // The fixed word index still goes through the same index check as caller-supplied indexes.
        if (!DataUtil.Checks.isValidIndex(wordIndex)) {//start word index outof range
            throw new IllegalArgumentException();
        }
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);

            // Two 16-bit words give the four bytes of the password.
            ResultOfReading resultOfGettingPwd = readTag(apwd, bank, wordIndex, (byte) 2, stopHandle);
            if (resultOfGettingPwd == null) {
                return null;
            }
            return resultOfGettingAccessPassword(
                    resultOfGettingPwd.isSuccessful(),
                    resultOfGettingPwd.getUii(),
                    resultOfGettingPwd.getData()
            );
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Same flow as getAccessPasswordFromSingleTag, but reading from word 0 of the Reserved bank,
     * where EPC Gen2 keeps the kill password.
     */
    @Override
    public synchronized ResultOfGettingKillPassword getKillPasswordFromSingleTag(AccessPassword apwd) {
        Preconditions.checkArgument(apwd != null);
        final Bank bank = Bank.Reserved;
        final int wordIndex = 0;
        if (bank == null) {
            throw new IllegalArgumentException();
        }
        if (!DataUtil.Checks.isValidIndex(wordIndex)) {//start word index outof range
            throw new IllegalArgumentException();
        }
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);

            ResultOfReading resultOfGettingPwd = readTag(apwd, bank, wordIndex, (byte) 2, stopHandle);
            if (resultOfGettingPwd == null) {
                return null;
            }

            return resultOfGettingKillPassword(
                    resultOfGettingPwd.isSuccessful(),
                    resultOfGettingPwd.getUii(),
                    resultOfGettingPwd.getData()
            );
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Writes the new password's bytes into the Reserved bank from word 2, using the old password
     * for access. No length check is done here because writeTag only rejects null. Each two bytes
     * become one word, so four bytes fill words 2 and 3.
     */
    @Override
    public synchronized ResultOfSettingAccessPassword setAccessPasswordToSingleTag(AccessPassword apwdOld, AccessPassword apwdNew) {
        Preconditions.checkArgument(apwdOld != null);
        final Bank bank = Bank.Reserved;
        final int startWordIndex = 2;

        if (apwdNew == null) {
            throw new IllegalArgumentException();
        }

        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);

            // The writeTag result is repackaged with its success flag, written word count and UII;
            // null from writeTag passes through.
            ResultOfWriting result = writeTag(apwdOld, bank, startWordIndex, apwdNew.getBytes(), null, stopHandle);
            if (result == null) {
                return null;
            }
            return resultOfSettingAccessPassword(
                    result.isSuccessful(),
                    result.getWrittenWordsNum(),
                    result.getUii()
            );
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Passes 1 to inventory and returns the last tag reported. Null means either that no tag
     * answered or that an exception ended the call.
     */
    @Override
    public synchronized UmfInventoriedTagInfo inventorySingleTag() {
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);
            final AtomicReference<UmfInventoriedTagInfo> tag = new AtomicReference<>(null);
            commander.inventory((byte) 1, null, null, new ResponseHandler(stopHandle) {
                @Override
                public void onResponse(InventoryResponse response) {
                    UmfInventoriedTagInfo info = inventoriedTagInfoOf(response.getUii());
                    // Each response overwrites the previous one, so if several tags answer, the
                    // last one wins.
                    tag.set(info);
                }
            });
            return tag.get();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Publishes a stop handle and delegates to killTag. The local ret stays null, so every caught
     * exception leads to a null return.
     */
    @Override
    public synchronized ResultOfKilling killSingleTag(AccessPassword apwd, KillPassword kpwd) {
        ResultOfKilling ret = null;
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);
            return killTag(apwd, kpwd, stopHandle);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return ret;
    }

    /**
     * Validates the bank and start index, then delegates to readTag. wordCount is not
     * range-checked, and the cast to byte keeps only its low 8 bits, so 256 words would be
     * requested as 0.
     */
    @Override
    public synchronized ResultOfReading readDataFromSingleTag(AccessPassword apwd, Bank bank, int startWordIndex, int wordCount) {
        Preconditions.checkArgument(apwd != null);
        if (bank == null) {
            throw new IllegalArgumentException();
        }
        if (!DataUtil.Checks.isValidIndex(startWordIndex)) {//start word index outof range
            throw new IllegalArgumentException();
        }
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);
            // readTag itself checks nothing, which is why the checks above must run first.
            return readTag(apwd, bank, startWordIndex, (byte) wordCount, stopHandle);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Writes the kill password from word 0 of the Reserved bank. The bytes must be non-empty and
     * of even length because writeTag packs each two bytes into one 16-bit word, so four bytes
     * become words 0 and 1. Every check runs before the flag is claimed.
     */
    @Override
    public synchronized ResultOfSettingKillPassword setKillPasswordToSingleTag(AccessPassword apwd, KillPassword kpwd) {
        Preconditions.checkArgument(apwd != null);

        if (kpwd == null) {
            throw new IllegalArgumentException();
        }

        final Bank bank = Bank.Reserved;
        // getBytes is called only after kpwd has been checked for null.
        final byte[] kpwdBytes = kpwd.getBytes();
        final int startWordIndex = 0;

        Preconditions.checkArgument(apwd != null);
        if (bank == null) {
            throw new IllegalArgumentException();
        }
        if (!DataUtil.Checks.isValidIndex(startWordIndex)) {//start word index outof range
            throw new IllegalArgumentException();
        }
        if (kpwdBytes == null) {
            throw new IllegalArgumentException();
        }
        if (kpwdBytes.length == 0) {
            throw new IllegalArgumentException();
        }
        if (kpwdBytes.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);

            ResultOfWriting result = writeTag(apwd, bank, startWordIndex, kpwdBytes,
                    null, stopHandle);
            if (result == null) {
                return null;
            }
            return resultOfSettingKillPassword(
                    result.isSuccessful(),
                    result.getWrittenWordsNum(),
                    result.getUii()
            );
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Same checks as setKillPasswordToSingleTag, but for any bank and start word, so six bytes
     * written from word 3 become words 3, 4 and 5. Every rejection happens before the flag is
     * claimed.
     */
    @Override
    public synchronized ResultOfWriting writeDataToSingleTag(AccessPassword apwd, Bank bank, int startWordIndex, byte[] data) {
        Preconditions.checkArgument(apwd != null);
        if (bank == null) {
            throw new IllegalArgumentException();
        }
        if (!DataUtil.Checks.isValidIndex(startWordIndex)) {//start word index outof range
            throw new IllegalArgumentException();
        }
        if (data == null) {
            throw new IllegalArgumentException();
        }
        if (data.length == 0) {
            throw new IllegalArgumentException();
        }
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);
            return writeTag(apwd, bank, startWordIndex, data, null, stopHandle);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Unlike readUserDataAndTidFromSingleTag, every cleanly read tag goes to the listener and
     * nothing calls stop(). The call returns when readBlock returns. Failures are printed and never
     * reported to the listener.
     */
    @Override
    public synchronized void readUserDataAndTid(AccessPassword apwd, int utxtIndex, int utxtNum, final UmfTidUserReadResultLisener lisener) {
        // A negative index or count is rejected here. Values above the short or byte range are not
        // rejected and are narrowed at the readBlock call below.
        Preconditions.checkArgument(apwd != null);

        Preconditions.checkArgument((utxtIndex >= 0));

        Preconditions.checkArgument((utxtNum >= 0));

        Preconditions.checkArgument(lisener != null);


        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);
            // As in readUserDataAndTidFromSingleTag, the tag session is on only for this call and
            // is switched off in finally.
            commander.getCoreCommander().getTagSession().setEnabled(true);
            // Passes 0 here where readUserDataAndTidFromSingleTag passes 1.
            commander.readBlock(
                    apwd,
                    (byte) 0,
                    null,
                    null,
                    Bank.User,
                    (short) utxtIndex,
                    (byte) (utxtNum & 0xFF),
                    new ResponseHandler(stopHandle) {
                        UII uii;
                        byte[] data;

                        @Override
                        public void onResponse(InventoryResponse response) {
                            uii = response.getUii();
                            data = response.getData();
                        }

                        @Override
                        public void onResponse(OperationResponse response) {
                            if (uii == null || data == null) {
                                return;
                            }
                            // Errors clear both fields, so the next result needs a fresh inventory
                            // response first.
                            if (response.hasTagBackscatterError() || response.hasMacAccessError()) {
                                uii = null;
                                data = null;
                                logTagAccessErrors("startReadUserDataAndTid", response);
                                return;
                            }
                            // The fields are not cleared after a report. A second clean operation
                            // response with no new inventory response in between would be reported
                            // again with the same UII and data.
                            lisener.onNewUmfTidUserReadResult(
                                    StUhfHeritages.InterrogatorModelFHeritage.newUmfTidUserReadResult(
                                            true,
                                            uii,
                                            response.getReadData(),
                                            data
                                    )
                            );
                        }
                    }
            );
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
            try {
                commander.getCoreCommander().getTagSession().setEnabled(false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each of the five areas (kill password, access password, EPC, TID and user memory)
     * contributes a mask bit and an action bit from TagPermConverter, passed in that order.
     * Returns a result with the UII of the first tag that answered cleanly, a false result when
     * none did, or null after an exception.
     */
    @Override
    public synchronized ResultOfLocking lockMemSingleTag(AccessPassword apwd,
                                                         UmfTagPwdPerm kpwdPerms,
                                                         UmfTagPwdPerm apwdPerms,
                                                         UmfTagMemPerm epcDataPerms,
                                                         UmfTagMemPerm tidPerms,
                                                         UmfTagMemPerm userTxtPerms) {
        // All six arguments must be non-null, and they are checked before the flag is claimed.
        Preconditions.checkArgument(apwd != null);
        Preconditions.checkArgument(kpwdPerms != null);
        Preconditions.checkArgument(apwdPerms != null);
        Preconditions.checkArgument(epcDataPerms != null);
        Preconditions.checkArgument(tidPerms != null);
        Preconditions.checkArgument(userTxtPerms != null);


        final AtomicReference<ResultOfLocking> ret = new AtomicReference<>();
        if (!working.compareAndSet(false, true)) {
            throw new IllegalStateException("only one method can work at a time");
        }
        try {
            ProcessStopHandle stopHandle = ProcessStopHandle.create();
            activeStopHandle.set(stopHandle);
            commander.lock(
                    apwd,
                    (byte) 1,
                    null,
                    null,
                    TagPermConverter.pwdPermMaskBit(kpwdPerms),
                    TagPermConverter.pwdPermActionBit(kpwdPerms),
                    TagPermConverter.pwdPermMaskBit(apwdPerms),
                    TagPermConverter.pwdPermActionBit(apwdPerms),
                    TagPermConverter.memPermMaskBit(epcDataPerms),
                    TagPermConverter.memPermActionBit(epcDataPerms),
                    TagPermConverter.memPermMaskBit(tidPerms),
                    TagPermConverter.memPermActionBit(tidPerms),
                    TagPermConverter.memPermMaskBit(userTxtPerms),
                    TagPermConverter.memPermActionBit(userTxtPerms),
                    new ResponseHandler(stopHandle) {
                        UII uii;

                        @Override
                        public void onResponse(InventoryResponse response) {
                            final UII inventorieduii = response.getUii();
                            uii = inventorieduii;
                        }

                        @Override
                        public void onResponse(OperationResponse response) {
                            // An operation response with no preceding inventory response is
                            // ignored.
                            if (uii == null) {
                                return;
                            }
                            // After the first success, later operation responses only call stop(),
                            // so the first locked tag is the one reported.
                            if (ret.get() != null) {
                                stop();
                                return;
                            }
                            // A tag error clears the UII and is only logged; a later tag can still
                            // succeed after its own inventory response.
                            if (response.hasTagBackscatterError() || response.hasMacAccessError()) {
                                uii = null;
                                logTagAccessErrors("lockMemFromSingleTag", response);
                                return;
                            }
                            ret.set(resultOfLocking(true, uii));
                        }
                    }
            );
            // Without a recorded success the result is flagged false with no UII, not null.
            return ret.get() != null ? ret.get() : resultOfLocking(false, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            activeStopHandle.set(null);
            if (!working.compareAndSet(true, false)) {
                logError(T, " finished,but the flag working is not true,there must be something wrong");
            }
        }
        return null;
    }

    /**
     * Not called by the shown public methods. A caller must claim the working flag and publish
     * stopHandle itself, as the public methods do around readTag and writeTag. The start index is
     * masked to 16 bits before the short cast, so 65537 would become 1.
     */
    synchronized Result.EraseResult eraseTag(AccessPassword apwd,
                                             Bank bank,
                                             int startWordIndex,
                                             byte wordCount,
                                             ProcessStopHandle stopHandle) throws InterruptedException, IOException, TimeoutException, RadioException,
            ReaderException {
        Preconditions.checkArgument(apwd != null);
        if (bank == null) {
            throw new IllegalArgumentException();
        }
        if (!DataUtil.Checks.isValidIndex(startWordIndex)) {//start word index outof range
            throw new IllegalArgumentException();
        }

        // The word count goes through the same index check as the start word.
        if (!DataUtil.Checks.isValidIndex(wordCount)) {//word count  outof range
            throw new IllegalArgumentException();
        }
        final AtomicReference<Result.EraseResult> ret = new AtomicReference<>();
        commander.blockErase(
                apwd,
                (byte) 1,
                null,
                null,
                bank,
                (short) (0xFFFF & startWordIndex),
                wordCount,
                new ResponseHandler(stopHandle) {
                    UII uii;

                    @Override
                    public void onResponse(InventoryResponse response) {
                        uii = response.getUii();
                    }

                    // Responses are screened in order: missing UII, tag errors, then operation
                    // type. Only an error-free BlockErase response can record a result. Because
                    // the stop() check comes last, an errored or other-type response after a
                    // success clears the UII instead of calling stop().
                    @Override
                    public void onResponse(OperationResponse response) {
                        if (uii == null) {
                            return;
                        }
                        if (response.hasTagBackscatterError() || response.hasMacAccessError()) {
                            uii = null;
                            logTagAccessErrors("eraseData", response);
                            return;
                        }
                        if (response.getType() != OperationType.BlockErase) {
                            uii = null;
                            return;
                        }
                        if (ret.get() != null) {
                            stop();
                            return;
                        }
                        ret.set(UhfProtocolHelpers.PasswordHelper.newEraseResult(true, null, uii));
                    }
                }
        );
        // No recorded erase gives a false result with null fields instead of null.
        return ret.get() != null ? ret.get() : UhfProtocolHelpers.PasswordHelper.newEraseResult(false, null, null);
    }

    /**
     * Does no argument checks; its public callers validate the bank and start index first. The
     * first error-free operation response that follows an inventory response becomes the result,
     * with the read data attached.
     */
    synchronized ResultOfReading readTag(AccessPassword apwd, Bank bank, int startWordIndex, byte wordCount, ProcessStopHandle stopHandle) throws InterruptedException, IOException, TimeoutException, RadioException, ReaderException {
        final AtomicReference<ResultOfReading> ret = new AtomicReference<>();
        // Masking a byte with 0xFF and casting back gives the same byte, so the count reaches
        // readBlock unchanged.
        commander.readBlock(
                apwd,
                (byte) 1,
                null,
                null,
                bank,
                (short) startWordIndex,

                (byte) ((wordCount) & 0xFF),
                new ResponseHandler(stopHandle) {
                    UII uii;

                    @Override
                    public void onResponse(InventoryResponse response) {
                        final UII inventorieduii = response.getUii();
                        uii = inventorieduii;
                    }

                    @Override
                    public void onResponse(OperationResponse response) {
                        if (uii == null) {
                            return;
                        }
                        // Checked before the error test, so after a success any response,
                        // erroneous or not, only calls stop().
                        if (ret.get() != null) {
                            stop();
                            return;
                        }
                        if (response.hasTagBackscatterError() || response.hasMacAccessError()) {
                            uii = null;
                            logTagAccessErrors("readData", response);
                            return;
                        }

                        ret.set(resultOfReading(true, uii, response.getReadData()));
                    }
                }
        );
        // The fallback result carries false and null UII and data.
        return ret.get() != null ? ret.get() : resultOfReading(false, (UII) null, (byte[]) null);
    }

    /**
     * Turns data into 16-bit words with Bytes.toShorts and pairs each word with its address,
     * starting at startWordIndex and rising by one. Only an error-free Write-type response records
     * success, with the written word count taken from that response.
     */
    synchronized ResultOfWriting writeTag(AccessPassword apwd, Bank bank, int startWordIndex, byte[] data, UII uii, ProcessStopHandle stopHandle) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        Preconditions.checkArgument(apwd != null);
        if (bank == null) {
            throw new IllegalArgumentException();
        }
        if (!DataUtil.Checks.isValidIndex(startWordIndex)) {//start word index outof range
            throw new IllegalArgumentException();
        }
        if (data == null) {
            throw new IllegalArgumentException();
        }
        final short[] words = Bytes.toShorts(data);
        // pairs of (word address, word value)
        ArrayList<Pair<Short, Short>> pairs = new ArrayList<>();
        // Addresses are cast to short, so an index past 32767 wraps: 32768 becomes -32768.
        for (int i = 0; i < words.length; i++) {
            pairs.add(
                    new Pair<>((short) (startWordIndex + i), words[i])
            );
        }
        final AtomicReference<ResultOfWriting> ret = new AtomicReference<>();
        commander.writeBlock(
                apwd,
                (byte) 1,
                null,
                null,
                bank,
                pairs,
                new ResponseHandler(stopHandle) {
                    // This field hides the uii parameter inside the handler, which only ever uses
                    // the UII from its own inventory responses.
                    UII uii;

                    @Override
                    public void onResponse(InventoryResponse response) {
                        final UII inventorieduii = response.getUii();
                        uii = inventorieduii;
                    }

                    @Override
                    public void onResponse(OperationResponse response) {
                        if (uii == null) {
                            return;
                        }
                        if (response.hasTagBackscatterError() || response.hasMacAccessError()) {
                            uii = null;
                            logTagAccessErrors("writeData", response);
                            return;
                        }
                        // A response of another operation type clears the UII, so it cannot be
                        // taken as a write result.
                        if (response.getType() != OperationType.Write) {
                            uii = null;
                            return;
                        }
                        if (ret.get() != null) {
                            stop();
                            return;
                        }
                        ret.set(
                                resultOfWriting(true, response.getWrittenWords(), uii)
                        );
                    }
                }
        );
        // Without a recorded write, the result is flagged false with a null word count and UII.
        return ret.get() != null ? ret.get() : resultOfWriting(false, (Integer) null, (UII) null);
    }

    /**
     * Re-initializes the radio after a RadioException. Thread.interrupted() reads and clears the
     * interrupt status first, so initializeRadio starts with it clear, and the status is set again
     * afterwards if it was set. Failures are only printed.
     */
    synchronized void resetCommander() {
        final boolean wasInterrupted = Thread.interrupted();
        try {
            commander.initializeRadio();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt that arrives during initialization is restored here; the final check
            // below keeps the earlier one.
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
        }
        if (wasInterrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Works like readTag: the stop() check comes before the error check, and the result carries
     * only the UII of the tag that answered cleanly.
     */
    synchronized ResultOfKilling killTag(AccessPassword apwd, KillPassword kpwd, ProcessStopHandle stopHandle) throws InterruptedException, IOException,
            TimeoutException, RadioException, ReaderException {
        Preconditions.checkArgument(apwd != null);
        if (kpwd == null) {
            throw new IllegalArgumentException();
        }
        final AtomicReference<ResultOfKilling> ret = new AtomicReference<>();
        commander.kill(
                apwd,
                (byte) 1,
                null,
                null,
                kpwd,
                new ResponseHandler(stopHandle) {
                    UII uii;

                    @Override
                    public void onResponse(InventoryResponse response) {
                        final UII inventorieduii = response.getUii();
                        uii = inventorieduii;
                    }

                    @Override
                    public void onResponse(OperationResponse response) {
                        if (uii == null) {
                            return;
                        }
                        if (ret.get() != null) {
                            stop();
                            return;
                        }
                        if (response.hasTagBackscatterError() || response.hasMacAccessError()) {
                            uii = null;
                            logTagAccessErrors("killTag", response);
                            return;
                        }
                        ret.set(
                                resultOfKilling(true, uii)
                        );
                    }
                }
        );
        return ret.get() != null ? ret.get() : resultOfKilling(false, (UII) null);
    }

    /*
    * ThreadSession
    * */
    public static final class ThreadSession {
        /**
         * The thread that called open(); null while no session is open. Only this thread may close
         * the session or take the visitor endpoint.
         */
        private final AtomicReference<Thread> owner = new AtomicReference<Thread>();
        /**
         * Created anew by each open(). close() does not clear it, but the null owner then makes
         * workerEndpoint() return null.
         */
        private final AtomicReference<ChannelPair<ThreadSession.Command, ThreadSession.Signal>> telephone = new AtomicReference<>();

        /**
         * Values of this type travel through the pair's worker channel, from the visitor endpoint
         * to the worker endpoint.
         */
        public enum Signal {
            terminated,
        }

        /**
         * Values of this type travel through the pair's visitor channel, from the worker endpoint
         * to the visitor endpoint.
         */
        public enum Command {
            terminate,
        }

        /*
         * Construct a new instance.
         */
        public ThreadSession() {
            super();
        }

        /**
         * Claims the session for the calling thread and creates a new channel pair. A second open
         * while the session is owned throws IllegalStateException, even from the owning thread.
         */
        public synchronized void open() {
            if (owner.get() != null) {
                throw new IllegalStateException();
            }
            Thread thread = Thread.currentThread();
            owner.set(thread);
            telephone.set(new ChannelPair<ThreadSession.Command, ThreadSession.Signal>());
        }

        /**
         * Only the owner may close. Closing both endpoints finishes the producer of each channel,
         * and ownership is then dropped so open() can be called again.
         */
        public synchronized void close() {
            Thread thread = Thread.currentThread();
            if (this.owner.get() != thread) {
                throw new IllegalStateException();
            }
            ChannelPair<ThreadSession.Command, ThreadSession.Signal> tp = this.telephone.get();

            // Ownership is dropped before throwing, so the session can still be reopened.
            if (tp == null) {
                this.owner.set(null);
                throw new IllegalStateException();
            }
            tp.visitorEndpoint().close();
            tp.workerEndpoint().close();
            this.owner.set(null);
        }

        /**
         * Only the owning thread may take this endpoint; it receives Command values and sends
         * Signal values.
         */
        public synchronized ChannelPair.Endpoint<ThreadSession.Command, ThreadSession.Signal> visitorEndpoint() {
            Thread thread = Thread.currentThread();
            if (this.owner.get() != thread) {
                throw new IllegalStateException();
            }
            ChannelPair<ThreadSession.Command, ThreadSession.Signal> tp = this.telephone.get();
            if (tp == null) {
                throw new IllegalStateException();
            }
            return tp.visitorEndpoint();
        }

        /**
         * Any thread may call this, and it returns null while no session is open. It is the mirror
         * of visitorEndpoint: it sends Command values and receives Signal values.
         */
        public synchronized ChannelPair.Endpoint<ThreadSession.Signal, ThreadSession.Command> workerEndpoint() {
            if (this.owner.get() == null) {
                return null;
            }
            ChannelPair<ThreadSession.Command, ThreadSession.Signal> tp = this.telephone.get();
            if (tp == null) {
                throw new IllegalStateException();
            }
            return tp.workerEndpoint();
        }

        /*
        * ChannelPair
        * */
        public static final class ChannelPair<TUsedByVisitor, TUsedByWorker> {
            /**
             * Pairs the consumer of one channel with the producer of the other, so whatever one
             * endpoint sends is what the opposite endpoint receives.
             */
            public static final class Endpoint<TOfReceiver, TOfSender> {
                private final ChannelFactory.BlockingChannel<TOfReceiver>.Consumer receiver;
                private final ChannelFactory.BlockingChannel<TOfSender>.Producer sender;

                public Endpoint(
                        ChannelFactory.BlockingChannel<TOfReceiver>.Consumer receiver,
                        ChannelFactory.BlockingChannel<TOfSender>.Producer sender) {
                    super();
                    this.receiver = receiver;
                    this.sender = sender;
                }

                /**
                 * Hands back the producer's offer result unchanged.
                 */
                public final boolean send(TOfSender command) throws InterruptedException {
                    return this.sender.offer(command);
                }

                /**
                 * Waits up to millisToWait on this endpoint's consumer, passing null as take's
                 * second argument.
                 */
                public final TOfReceiver receive(long millisToWait) throws InterruptedException {
                    return this.receiver.take(millisToWait, null);
                }

                /**
                 * Finishes only the sending side; the channel this endpoint reads from is finished
                 * by the other endpoint's close().
                 */
                public void close() {
                    this.sender.finish();
                }

                public boolean hasPending() {
                    return this.receiver.hasPending();
                }
            }

            /**
             * Both channels are built by ChannelFactory.create(100). The visitor channel carries
             * TUsedByVisitor values and the worker channel carries TUsedByWorker values.
             */
            private final ChannelFactory.BlockingChannel<TUsedByVisitor> visitorChannel = ChannelFactory.create(100);
            private final ChannelFactory.BlockingChannel<TUsedByWorker> workerChannel = ChannelFactory.create(100);


            /**
             * Cross-wired: the worker endpoint reads the worker channel and writes the visitor
             * channel, and the visitor endpoint does the reverse.
             */
            private final Endpoint<TUsedByWorker, TUsedByVisitor> workerToVisitor = new Endpoint<TUsedByWorker, TUsedByVisitor>(workerChannel.consumer(),
                    visitorChannel.producer());
            private final Endpoint<TUsedByVisitor, TUsedByWorker> visitorToWorker = new Endpoint<TUsedByVisitor, TUsedByWorker>(visitorChannel.consumer(),
                    workerChannel.producer());

            /**
             * Private, so pairs are created only within ThreadSession, by open().
             */
            private ChannelPair() {
            }

            private final Endpoint<TUsedByWorker, TUsedByVisitor> workerEndpoint() {
                return workerToVisitor;
            }

            private final Endpoint<TUsedByVisitor, TUsedByWorker> visitorEndpoint() {
                return visitorToWorker;
            }

        }
    }
}
