/*
 * Wraps an RFID reader's register interface as a radio API whose instance methods mostly
 * synchronize on the UhfRadio. Parameters are written through the reader's RegisterAccessor,
 * values are read from the RegisterBoard register tree, and device commands run through the host
 * register reference's execute. Methods that address one antenna port, select bank, link profile
 * or frequency slot write that selector before touching the registers it exposes. Tag operations
 * call setSelectFlags, load their parameters and run one command whose responses go to the
 * caller's ResponseHandler dispatcher, then prepare its operation in a finally block. Some methods
 * record a ResultCode per thread for getResultCode.
 */
package com.ralvivan;

import android.util.Pair;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Apart from the per-thread result map, an instance keeps no radio state; every setting lives in
 * device registers. Register-touching instance methods are synchronized, so through one instance a
 * selector write and the reads or writes that depend on it cannot interleave with another thread's
 * selector write.
 */
public class UhfRadio {
    /**
     * Reader this radio drives; the other three register fields are taken from it once in the
     * constructor and never reassigned.
     */
    private final RfidReader coreCommander;
    private final RegisterBoard registers;
    /**
     * Most register writes go through this accessor; tag-access fields and the QT control word are
     * instead written directly through registerSet.
     */
    private final RfidReader.RegisterAccessor commandWriter;
    /**
     * Register tree used for reads and for the few direct writes; its groups (antenna, rf,
     * inventory, select, frequency, tagAccess, powerConfig) are the register areas the methods
     * below touch.
     */
    private final RegisterBoard.Registers registerSet;
    /**
     * Host register reference: runs device commands through execute, writes OEM words, and reads
     * or clears the MAC error that follows a selector write.
     */
    private final RegisterBoard.Registers.HostRegisters.RegisterRef commandSender;
    /**
     * Last ResultCode per calling thread, filled only by the methods that put into it and read by
     * getResultCode. It is a plain HashMap, and every access to it happens inside a synchronized
     * method of this instance; entries for ended threads are removed only when getResultCode runs.
     */
    private final HashMap<Thread, UhfTypes.ResultCode> resultByThread = new HashMap<Thread, UhfTypes.ResultCode>();

    /**
     * Package-private, so outside code obtains an instance through createUhfRadio. Caches the
     * accessor, the register tree and its host reference from the given reader so later methods
     * need not fetch them on each call.
     */
    UhfRadio(RfidReader coreCommander) {
        this.coreCommander = coreCommander;
        this.registers = coreCommander.getRegisterBoard();
        this.commandWriter = coreCommander.getRegisterAccessor();
        this.registerSet = registers.registers;
        this.commandSender = registerSet.host.ref;
    }

    /**
     * Not synchronized, as it only returns the final field.
     */
    public RfidReader getCoreCommander() {
        return coreCommander;
    }

    /**
     * Returns whatever coreCommander.restart reports; the restart call is issued on every
     * invocation rather than reading cached state.
     */
    public synchronized boolean isConnected() {
        return coreCommander.restart();
    }

    /**
     * Final, so subclasses cannot replace it; it only forwards to coreCommander.close under the
     * instance lock.
     */
    public final synchronized void resetRadio() {
        this.coreCommander.close();
    }

    /**
     * Forwards to coreCommander.resetRegisters, the same call readTransceiverRegister and
     * writeTransceiverRegister make after a RadioException.
     */
    public synchronized void initializeRadio() throws TimeoutException, IOException, InterruptedException, RadioException {
        this.coreCommander.resetRegisters();
    }

    /**
     * Returns the reader's getMacStatus result unchanged; getLastStatusFlag below reads getStatus
     * instead, and resetStatus is the method that clears the host MAC error.
     */
    public synchronized MacErrorCode getLastStatus() throws IOException, TimeoutException {
        return this.coreCommander.getMacStatus();
    }

    public synchronized MacErrorCode getLastStatusFlag() throws IOException, TimeoutException {
        return this.coreCommander.getStatus();
    }

    /**
     * Selects antennaPort, then checks whether that selection produced the selector-bounds MAC
     * error. On that error the error is cleared, the thread's result becomes
     * RFID_ERROR_INVALID_PARAMETER and null is returned; otherwise the registers of the selected
     * port are read into an AntennaConfig and the result becomes RFID_STATUS_OK.
     */
    public synchronized UhfTypes.AntennaConfig getAntennaConfig(
            int antennaPort) throws IOException, TimeoutException, InterruptedException, RadioException {
        this.commandWriter.setAntennaPort(antennaPort);

        // Read right after the selector write, so a bounds error left by that write is seen before
        // any port register is read.
        MacErrorCode errorCode = commandSender.readMacError();
        UhfTypes.AntennaConfig antennaConfig;

        if (errorCode == MacErrorCode.HOSTIF_ERR_SELECTORBNDS) {
            // Clearing here keeps the stale error from being seen by the next method that reads
            // the MAC error.
            commandSender.clearMacError();
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_INVALID_PARAMETER);
            antennaConfig = null;
        } else {
            // One register carries both physical ports; each is narrowed to a byte for
            // AntennaConfig.
            RegisterBoard.Registers.AntennaRegisters.TxRtPortsReg ant =
                    registerSet.antenna.txRtPorts.read();
            byte phyTxPort =
                    (byte) ant.txPort();
            byte phyRxPort =
                    (byte) ant.rtPort();

            int dwellTime =
                    registerSet.antenna.dwellTime.read().getValue();
            int powerLevel =
                    registerSet.antenna.txPower.read().getValue();

            int numberInventoryCycles =
                    registerSet.antenna.invCount.read().getValue();

            // The sense threshold comes from the rf group rather than the antenna group, unlike
            // the other four values.
            int antennaSenseThreshold =
                    registerSet.rf.antennaSense.read().getValue();

            // AntennaConfig.of takes power, dwell, cycles, then the rx port before the tx port.
            antennaConfig = UhfTypes.AntennaConfig.of(
                    powerLevel,
                    dwellTime,
                    numberInventoryCycles,
                    phyRxPort,
                    phyTxPort,
                    antennaSenseThreshold);
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_STATUS_OK);
        }

        return antennaConfig;
    }

    /**
     * Returns a three-state Boolean: true after all five values are written, null when the port
     * fails the selector-bounds check, never false. The precondition runs before the port is
     * selected, so a null config leaves the selector untouched.
     */
    public synchronized Boolean setAntennaConfig(
            int antennaPort,
            UhfTypes.AntennaConfig pConfig) throws IOException, TimeoutException, InterruptedException, RadioException {
        Preconditions.checkArgument(pConfig != null);

        this.commandWriter.setAntennaPort(antennaPort);
        MacErrorCode errorCode = commandSender.readMacError();

        Boolean result;

        if (errorCode == MacErrorCode.HOSTIF_ERR_SELECTORBNDS) {
            this.commandSender.clearMacError();
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_INVALID_PARAMETER);
            result = null;
        } else {
            // All five writes follow the single port selection, so each lands on antennaPort;
            // setTxRtPorts takes the transmit port first.
            this.commandWriter.setTxRtPorts(pConfig.physicalTxPort, pConfig.physicalRxPort);
            this.commandWriter.setDwellTime(pConfig.dwellTime);
            this.commandWriter.setTxPower(pConfig.powerLevel);
            this.commandWriter.setInvCount(pConfig.numberInventoryCycles);
            this.commandWriter.setAntennaSenseThreshold(pConfig.antennaSenseThreshold);
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_STATUS_OK);
            result = true;
        }

        return result;
    }

    /**
     * Same flow and return values as setAntennaConfig, but with each value as a separate boxed
     * argument and no null check; the boxed values are handed to the accessor as given.
     */
    public synchronized Boolean setAntennaParams(
            int antennaPort,
            Integer powerLevel,
            Integer dwellTime,
            Integer numberInventoryCycles,
            Byte phyRxPort,
            Byte phyTxPort,
            Integer antennaSenseThreshold) throws IOException, TimeoutException, InterruptedException, RadioException {

        this.commandWriter.setAntennaPort(antennaPort);
        MacErrorCode errorCode = commandSender.readMacError();

        Boolean result;

        if (errorCode == MacErrorCode.HOSTIF_ERR_SELECTORBNDS) {
            this.commandSender.clearMacError();
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_INVALID_PARAMETER);
            result = null;
        } else {
            // The parameters list rx before tx while setTxRtPorts takes tx first, so the two are
            // swapped here.
            this.commandWriter.setTxRtPorts(phyTxPort, phyRxPort);
            this.commandWriter.setDwellTime(dwellTime);
            this.commandWriter.setTxPower(powerLevel);
            this.commandWriter.setInvCount(numberInventoryCycles);
            this.commandWriter.setAntennaSenseThreshold(antennaSenseThreshold);
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_STATUS_OK);
            result = true;
        }

        return result;
    }

    /**
     * Enables or disables antenna sensing on one port; returns true on success and null when the
     * port fails the selector-bounds check. A null state fails the precondition before any
     * register write.
     */
    public synchronized Boolean setAntennaSense(
            int antennaPort,
            UhfTypes.AntennaSense.AntennaSenseState state) throws IOException, TimeoutException, InterruptedException, RadioException {
        Preconditions.checkArgument(state != null);

        this.commandWriter.setAntennaPort(antennaPort);
        MacErrorCode errorCode = commandSender.readMacError();

        Boolean result;

        if (errorCode == MacErrorCode.HOSTIF_ERR_SELECTORBNDS) {
            this.commandSender.clearMacError();
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_INVALID_PARAMETER);
            result = null;
        } else {
            // Only Enabled writes true; Disabled writes false.
            this.commandWriter.setAntennaEnable(state == UhfTypes.AntennaSense.AntennaSenseState.Enabled);
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_STATUS_OK);
            result = true;
        }

        return result;
    }

    /**
     * Reads the enable flag and the sense value of one port. On a bounds error it records
     * RFID_ERROR_INVALID_PARAMETER and returns null; on success it records no result code, so
     * getResultCode keeps this thread's previous entry.
     */
    public synchronized UhfTypes.AntennaSense getAntennaSense(
            int antennaPort) throws IOException, TimeoutException, InterruptedException, RadioException {

        this.commandWriter.setAntennaPort(antennaPort);
        MacErrorCode errorCode = commandSender.readMacError();

        UhfTypes.AntennaSense result;

        if (errorCode == MacErrorCode.HOSTIF_ERR_SELECTORBNDS) {
            this.commandSender.clearMacError();
            resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_INVALID_PARAMETER);
            result = null;
        } else {
            // Any non-zero enable field counts as Enabled.
            UhfTypes.AntennaSense.AntennaSenseState state =
                    this.registerSet.antenna.enable.read().enabled() != 0 ? UhfTypes.AntennaSense.AntennaSenseState.Enabled : UhfTypes.AntennaSense.AntennaSenseState.Disabled;
            int antennaSenseValue = this.registerSet.antenna.senseValue.read().getValue();

            result = UhfTypes.AntennaSense.of(state, antennaSenseValue);
        }

        return result;
    }

    /**
     * Returns the current value of the rf timerA register as an Integer; no selector is written
     * first and the thread's result code is left alone.
     */
    public synchronized Integer getTagInfo() throws IOException, TimeoutException {
        RegisterBoard.Registers.RfRegisters.TimerAReg timerValue = this.registerSet.rf.timerA.read();

        return new Integer(timerValue.getValue());
    }

    /**
     * 设置当前的Link Profile。
     */
    public synchronized void setLinkProfile(byte profile) throws IOException, TimeoutException, InterruptedException, RadioException {
        // The profile goes into its register first; CMD_UPDATELINKPROFILE is run with no argument
        // of its own, so the register must already hold the profile when it runs.
        this.commandWriter.setProfile(profile);
        this.commandSender.execute(RegisterCommand.CMD_UPDATELINKPROFILE);
    }

    /**
     * 获取当前的Q算法类型。
     */
    public synchronized UhfTypes.QAlgorithmType getQAlgorithmType() throws IOException, TimeoutException {
        RegisterBoard.Registers.InventoryRegisters.InventoryConfig cfg = this.registerSet.inventory.inventoryConfig.read();

        // The algorithm field indexes QAlgorithmType.values(): 0 gives FixedQ, 1 gives DynamicQ,
        // and any other value throws ArrayIndexOutOfBoundsException.
        return UhfTypes.QAlgorithmType.values()[cfg.algorithm()];
    }

    /**
     * 设置当前的Q算法类型。
     */
    public synchronized Boolean setQAlgorithmType(UhfTypes.QAlgorithmType algorithm) throws IOException, TimeoutException {
        Preconditions.checkArgument(algorithm != null);

        // Only the algorithm flag is given; the other three positions are null. setSelectFlags
        // fills the second and third positions and leaves this first one null, so the two calls do
        // not overwrite each other's fields.
        this.commandWriter.setInventoryConfig(algorithm == UhfTypes.QAlgorithmType.DynamicQ, (Byte) null, (Boolean) null, (Boolean) null);

        // Always true; no MAC error is read back and no result code is recorded.
        return true;
    }

    /**
     * Erases a byte range of one memory bank. Order: select and stop flags, bank range (through
     * the same setter readBlock uses), access password, then CMD_18K6CBLOCKERASE with tag
     * responses going to the caller's dispatcher.
     */
    public synchronized void blockErase(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,

            StUhf.Bank memoryBank,
            short byteAddressOffset,
            byte byteAddressCount,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {

        try {
            // Every tag operation starts with these flags; null arguments are passed through to
            // the accessor unchanged.
            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            this.coreCommander.getRegisterAccessor().setBankReadParams(memoryBank, byteAddressOffset, byteAddressCount);

            this.commandWriter.setAccessPassword(accessPassword);

            this.commandSender.execute(RegisterCommand.CMD_18K6CBLOCKERASE, processor.getDispatcher());
        } finally {
            // Runs whether execute returned or threw, so the dispatcher's operation is prepared
            // after every attempt, including one that failed while parameters were still being
            // written. A null operation is skipped.
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }
    }


    /**
     * Writes valuesbyte as 16-bit words into memoryBank starting at byteAddressOffset. Words are
     * packed two per field into the tag-access buffer, moving to the next select target whenever
     * the buffer fills, and then CMD_18K6CBLOCKWRITE runs.
     */
    public synchronized void blockWrite(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,

            StUhf.Bank memoryBank,
            short byteAddressOffset,
            ArrayList<Short> valuesbyte,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {

        try {
            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            int flash_norwm = 0;

            // refreshSelectDesc and the selection of target 0 come before the bank, pointer, count
            // and password writes; the packing loop below then selects targets again starting from
            // 0.
            this.commandWriter.refreshSelectDesc();

            this.commandWriter.setSelectTarget(flash_norwm);
            this.commandWriter.setBank(memoryBank);
            this.commandWriter.setPointer((short) byteAddressOffset);
            // Count is the number of words, narrowed to a byte.
            this.commandWriter.setCount((byte) valuesbyte.size());
            this.commandWriter.setAccessPassword(accessPassword);

            // i walks the words and j the page: each pass selects page j and fills it. The header
            // never advances i; only the inner loop and the trailing single-word write consume
            // words, and an empty list skips the loop entirely.
            for (int i = 0, j = 0; i < valuesbyte.size(); j++) {
                this.commandWriter.setSelectTarget(j);
                // A page index the device rejects leaves a MAC error; it is cleared before
                // throwing so later commands do not see it.
                if (this.commandSender.readMacError() != MacErrorCode.MACERR_SUCCESS) {
                    this.commandSender.clearMacError();
                    throw new IllegalArgumentException();
                }

                int k;
                // Packs words i and i+1 into field k with the later word first in FieldReg.of, and
                // k steps by 2 per pair. With three words w0, w1, w2: field 0 gets (w1, w0), i
                // becomes 2, and the inner loop stops because no full pair remains.
                for (k = 0; k < RfidReader.bufferSize && i + 1 < valuesbyte.size(); k += 2) {
                    this.registerSet.tagAccess.writeField(k, RegisterBoard.Registers.TagAccessRegisters.FieldReg.of(valuesbyte.get(i + 1) & 0xFFFF, valuesbyte.get(i) & 0xFFFF));
                    i += 2;
                }

                // Skips the trailing write when the page is full or no odd word is left. With the
                // page full, continue starts the next page; with all words used, the outer loop
                // ends because i equals the size. For two words i ends at 2, which is not size-1,
                // so nothing more is written.
                if (k >= RfidReader.bufferSize || i != valuesbyte.size() - 1)
                    continue;

                // One odd word remains: it is written alone with 0 in the second slot and the loop
                // ends. In the three-word example w2 goes to field 2 as (w2, 0).
                this.registerSet.tagAccess.writeField(k, RegisterBoard.Registers.TagAccessRegisters.FieldReg.of(valuesbyte.get(i) & 0xFFFF, 0));
                break;
            }

            this.commandSender.execute(RegisterCommand.CMD_18K6CBLOCKWRITE, processor.getDispatcher());
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }
    }


    /**
     * Runs CMD_18K6CINV with the select and stop flags as its only parameters here; Q algorithm,
     * inventory criteria and singulation come from whatever earlier setters left in the registers.
     */
    public synchronized void inventory(
            Byte tagStopCount,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        try {
            setSelectFlags(tagStopCount, rfid_flag_perform_select, rfid_flag_perform_post_match);

            this.commandSender.execute(RegisterCommand.CMD_18K6CINV, processor.getDispatcher());
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }

    }

    /**
     * Writes both the access and the kill password before CMD_18K6CKILL; tag responses go to
     * processor's dispatcher.
     */
    public synchronized void kill(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,
            StUhf.KillPassword killPassword,

            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        try {
            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            this.commandWriter.setAccessPassword(accessPassword);
            this.commandWriter.setKillPassword(killPassword);

            this.commandSender.execute(RegisterCommand.CMD_18K6CKILL, processor.getDispatcher());
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }

    }

    public synchronized void lock(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,
            Boolean KillPwdRWAction,
            Boolean KillPermaLockAction,
            Boolean AccsPwdRWAction,
            Boolean AccsPermaLockAction,
            Boolean EpcPwdRWAction,
            Boolean EpcPermaLockAction,
            Boolean TidPwdRWAction,
            Boolean TidPermaLockAction,
            Boolean UsrPwdRWAction,
            Boolean UsrPermaLockAction,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        try {
            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            // The ten action flags go in pairs of read/write action and permalock action, for the
            // kill password, access password, EPC, TID and user banks in that order; the access
            // password follows, then CMD_18K6CLOCK runs.
            this.commandWriter.setLockActions(KillPwdRWAction, KillPermaLockAction, AccsPwdRWAction, AccsPermaLockAction, EpcPwdRWAction, EpcPermaLockAction, TidPwdRWAction, TidPermaLockAction, UsrPwdRWAction, UsrPermaLockAction);
            this.commandWriter.setAccessPassword(accessPassword);

            this.commandSender.execute(RegisterCommand.CMD_18K6CLOCK, processor.getDispatcher());
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }

    }


    /**
     * Issues a QT command with no memory access. The four QT settings are written as their enum
     * ordinals, so for example Write, Permanent, Public and Enable each give 1.
     */
    public synchronized void setQtSettings(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,
            UhfTypes.QtSettings.ReadWriteType qtReadWrite,
            UhfTypes.QtSettings.PersistenceType qtPersistence,
            UhfTypes.QtSettings.EnableState qtShortRange,
            UhfTypes.QtSettings.MemoryMapType qtMemoryMap,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {

        try {
            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            // The switch is on a constant, so only the None case runs. The option is repeated in
            // the EnumMapper below, which turns None into 0, Read into 1 and both write types into
            // 2; here that gives 0.
            switch (UhfTypes.QtAccess.QtAccessOption.None) {
                case None:
                    this.commandWriter.setAccessPassword(accessPassword);

                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_NONE = 0;
                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_READ = 1;
                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE = 2;

                    // QtCommand.of receives the access code, then read/write, persistence, memory
                    // map and short range in that order (memory map before short range, unlike the
                    // parameter list), followed by three zeros.
                    this.registerSet.tagAccess.qtControl.write
                            (RegisterBoard.Registers.TagAccessRegisters.QtCommand.of
                                    (EnumMapper.Switch.of
                                            (UhfTypes.QtAccess.QtAccessOption.None, Integer.class)
                                            .when(UhfTypes.QtAccess.QtAccessOption.None, HST_TAGQTDAT_OPT_ACCESS_CMD_NONE)
                                            .when(UhfTypes.QtAccess.QtAccessOption.Read, HST_TAGQTDAT_OPT_ACCESS_CMD_READ)
                                            .when(UhfTypes.QtAccess.QtAccessOption.WriteTypeSequential, HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE)
                                            .when(UhfTypes.QtAccess.QtAccessOption.WriteTypeRandom, HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE)
                                            .otherwise(HST_TAGQTDAT_OPT_ACCESS_CMD_NONE)
                                            .intValue(),
                                    qtReadWrite.value(),
                                    qtPersistence.value(),
                                    qtMemoryMap.value(),
                                    qtShortRange.value(),
                                    0,
                                    0,
                                    0));

                    // The control word is written before the command runs, and the command is
                    // given no arguments besides the dispatcher.
                    this.commandSender.execute(RegisterCommand.CMD_18K6CQT, processor.getDispatcher());
                    break;

                default:
                    throw new IllegalArgumentException();
            }
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }

    }


    /**
     * Same QT command with access code 1 (Read); the bank range and access password are set up as
     * in readBlock before the control word is written.
     */
    public synchronized void setQtRead(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,

            UhfTypes.QtSettings.ReadWriteType qtReadWrite,
            UhfTypes.QtSettings.PersistenceType qtPersistence,
            UhfTypes.QtSettings.EnableState qtShortRange,
            UhfTypes.QtSettings.MemoryMapType qtMemoryMap,
            StUhf.Bank memoryBank,
            short byteAddressOffset,
            byte byteAddressCount,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        try {

            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            switch (UhfTypes.QtAccess.QtAccessOption.Read) {
                case Read:
                    // Uses the same bank, offset and count setter as blockErase and readBlock.
                    this.coreCommander.getRegisterAccessor().setBankReadParams(memoryBank, byteAddressOffset, byteAddressCount);
                    this.commandWriter.setAccessPassword(accessPassword);

                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_NONE = 0;
                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_READ = 1;
                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE = 2;

                    this.registerSet.tagAccess.qtControl.write
                            (RegisterBoard.Registers.TagAccessRegisters.QtCommand.of
                                    (
                                            EnumMapper.Switch.of
                                                    (UhfTypes.QtAccess.QtAccessOption.Read, Integer.class)
                                                    .when(UhfTypes.QtAccess.QtAccessOption.None, HST_TAGQTDAT_OPT_ACCESS_CMD_NONE)
                                                    .when(UhfTypes.QtAccess.QtAccessOption.Read, HST_TAGQTDAT_OPT_ACCESS_CMD_READ)
                                                    .when(UhfTypes.QtAccess.QtAccessOption.WriteTypeSequential, HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE)
                                                    .when(UhfTypes.QtAccess.QtAccessOption.WriteTypeRandom, HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE)
                                                    .otherwise(HST_TAGQTDAT_OPT_ACCESS_CMD_NONE)
                                                    .intValue(),
                                    qtReadWrite.value(),
                                    qtPersistence.value(),
                                    qtMemoryMap.value(),
                                    qtShortRange.value(),
                                    0,
                                    0,
                                    0));

                    this.commandSender.execute(RegisterCommand.CMD_18K6CQT, processor.getDispatcher());
                    break;

                default:
                    throw new IllegalArgumentException();
            }
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }


    }


    /**
     * QT command with access code 2 whose words go to consecutive addresses starting at pOffset.
     * The address list is built here and loaded with loadPointerData, the loader setQtWriteRandom
     * and writeBlock also use.
     */
    public synchronized void setQtWriteSequential(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,
            UhfTypes.QtSettings.ReadWriteType qtReadWrite,
            UhfTypes.QtSettings.PersistenceType qtPersistence,
            UhfTypes.QtSettings.EnableState qtShortRange,
            UhfTypes.QtSettings.MemoryMapType qtMemoryMap,
            StUhf.Bank memoryBank,
            short pOffset,
            ArrayList<Short> pData,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        try {
            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            switch (UhfTypes.QtAccess.QtAccessOption.WriteTypeSequential) {
                case WriteTypeSequential:

                    ArrayList<Pair<Short, Short>> pointer2Data = new ArrayList<Pair<Short, Short>>();
                    // j starts at pOffset read as unsigned and rises by one per word; the cast
                    // back to short wraps. With pOffset 2 and three words the pairs are (2,w0),
                    // (3,w1), (4,w2); with pOffset (short)0xFFFF the second address wraps from
                    // 65536 to 0.
                    for (int i = 0, j = pOffset & 0xFFFF; i < pData.size(); i++, j++) {
                        pointer2Data.add(new Pair<Short, Short>((short) j, pData.get(i).shortValue()));
                    }

                    // Loads addresses and data into the tag-access buffer before the password and
                    // control word are written.
                    loadPointerData(memoryBank, pointer2Data);

                    this.commandWriter.setAccessPassword(accessPassword);

                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_NONE = 0;
                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_READ = 1;
                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE = 2;

                    this.registerSet.tagAccess.qtControl.write
                            (RegisterBoard.Registers.TagAccessRegisters.QtCommand.of
                                    (EnumMapper.Switch.of
                                            (UhfTypes.QtAccess.QtAccessOption.WriteTypeSequential, Integer.class)
                                            .when(UhfTypes.QtAccess.QtAccessOption.None, HST_TAGQTDAT_OPT_ACCESS_CMD_NONE)
                                            .when(UhfTypes.QtAccess.QtAccessOption.Read, HST_TAGQTDAT_OPT_ACCESS_CMD_READ)
                                            .when(UhfTypes.QtAccess.QtAccessOption.WriteTypeSequential, HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE)
                                            .when(UhfTypes.QtAccess.QtAccessOption.WriteTypeRandom, HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE)
                                            .otherwise(HST_TAGQTDAT_OPT_ACCESS_CMD_NONE)
                                            .intValue(),
                                    qtReadWrite.value(),
                                    qtPersistence.value(),
                                    qtMemoryMap.value(),
                                    qtShortRange.value(),
                                    0,
                                    0,
                                    0));

                    this.commandSender.execute(RegisterCommand.CMD_18K6CQT, processor.getDispatcher());
                    break;

                default:
                    throw new IllegalArgumentException();
            }
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }


    }


    /**
     * Zips two parallel lists into (address, data) pairs and hands them to setQtWriteRandom. pData
     * sets the length; a shorter pOffset throws IndexOutOfBoundsException inside the try so the
     * finally block still runs, and extra pOffset entries are ignored.
     */
    public synchronized void setQtWriteRandomValues(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,
            UhfTypes.QtSettings.ReadWriteType qtReadWrite,
            UhfTypes.QtSettings.PersistenceType qtPersistence,
            UhfTypes.QtSettings.EnableState qtShortRange,
            UhfTypes.QtSettings.MemoryMapType qtMemoryMap,

            StUhf.Bank memoryBank,
            ArrayList<Short> pOffset,
            ArrayList<Short> pData,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        try {
            ArrayList<Pair<Short, Short>> addressAndData = new ArrayList<Pair<Short, Short>>();
            for (int i = 0; i < pData.size(); i++) {
                addressAndData.add(new Pair<Short, Short>(pOffset.get(i).shortValue(), pData.get(i).shortValue()));
            }

            // setQtWriteRandom has its own finally block, which runs before this one; both call
            // prepare on whatever operation the dispatcher reports.
            setQtWriteRandom(
                    accessPassword,
                    tagStopCount_0NoStop,
                    rfid_flag_perform_select,
                    rfid_flag_perform_post_match,
                    qtReadWrite,
                    qtPersistence,
                    qtShortRange,
                    qtMemoryMap,
                    memoryBank,

                    addressAndData,
                    processor);
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }


    }


    /**
     * QT command with access code 2 whose words go to the explicit address of each pair, in list
     * order.
     */
    public synchronized void setQtWriteRandom(
            StUhf.AccessPassword accessPassword,
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match,

            UhfTypes.QtSettings.ReadWriteType qtReadWrite,
            UhfTypes.QtSettings.PersistenceType qtPersistence,
            UhfTypes.QtSettings.EnableState qtShortRange,
            UhfTypes.QtSettings.MemoryMapType qtMemoryMap,
            StUhf.Bank memoryBank,

            ArrayList<Pair<Short, Short>> addressAndData,
            ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        try {
            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            switch (UhfTypes.QtAccess.QtAccessOption.WriteTypeRandom) {
                case WriteTypeRandom:
                    loadPointerData(memoryBank, addressAndData);
                    this.commandWriter.setAccessPassword(accessPassword);

                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_NONE = 0;
                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_READ = 1;
                    final int HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE = 2;

                    this.registerSet.tagAccess.qtControl.write
                            (RegisterBoard.Registers.TagAccessRegisters.QtCommand.of
                                    (EnumMapper.Switch.of
                                            (UhfTypes.QtAccess.QtAccessOption.WriteTypeRandom, Integer.class)
                                            .when(UhfTypes.QtAccess.QtAccessOption.None, HST_TAGQTDAT_OPT_ACCESS_CMD_NONE)
                                            .when(UhfTypes.QtAccess.QtAccessOption.Read, HST_TAGQTDAT_OPT_ACCESS_CMD_READ)
                                            .when(UhfTypes.QtAccess.QtAccessOption.WriteTypeSequential, HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE)
                                            .when(UhfTypes.QtAccess.QtAccessOption.WriteTypeRandom, HST_TAGQTDAT_OPT_ACCESS_CMD_WRITE)
                                            .otherwise(HST_TAGQTDAT_OPT_ACCESS_CMD_NONE)
                                            .intValue(),
                                    qtReadWrite.value(),
                                    qtPersistence.value(),
                                    qtMemoryMap.value(),
                                    qtShortRange.value(),
                                    0,
                                    0,
                                    0));

                    this.commandSender.execute(RegisterCommand.CMD_18K6CQT, processor.getDispatcher());
                    break;

                default:
                    throw new IllegalArgumentException();
            }
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }

    }


    /**
     * Reads byteAddressCount from memoryBank at byteAddressOffset with CMD_18K6CREAD; tag
     * responses go to processor's dispatcher.
     */
    public synchronized void readBlock(StUhf.AccessPassword accessPassword,
                                       Byte tagStopCount_0NoStop,
                                       Boolean rfid_flag_perform_select,
                                       Boolean rfid_flag_perform_post_match,
                                       StUhf.Bank memoryBank,
                                       short byteAddressOffset,
                                       byte byteAddressCount,
                                       ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {

        try {

            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            this.coreCommander.getRegisterAccessor().setBankReadParams(memoryBank, byteAddressOffset, byteAddressCount);
            this.commandWriter.setAccessPassword(accessPassword);

            this.commandSender.execute(RegisterCommand.CMD_18K6CREAD, processor.getDispatcher());
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }

    }


    /**
     * Writes each (address, data) pair with CMD_18K6CWRITE. Unlike blockWrite, which packs two
     * words per field at consecutive addresses, this path stores one address and one word per
     * field through loadPointerData.
     */
    public synchronized void writeBlock(StUhf.AccessPassword accessPassword,
                                        Byte tagStopCount_0NoStop,
                                        Boolean rfid_flag_perform_select,
                                        Boolean rfid_flag_perform_post_match,
                                        StUhf.Bank memoryBank,
                                        ArrayList<Pair<Short, Short>> pointer2Data,
                                        ResponseHandler processor
    ) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
        try {

            setSelectFlags(tagStopCount_0NoStop, rfid_flag_perform_select, rfid_flag_perform_post_match);

            loadPointerData(memoryBank, pointer2Data);
            this.commandWriter.setAccessPassword(accessPassword);

            this.commandSender.execute(RegisterCommand.CMD_18K6CWRITE, processor.getDispatcher());
        } finally {
            ResponseHandler2.AbortableOperation h = processor.getDispatcher().getOperation();

            if (h != null) {
                h.prepare();
            }
        }

    }


    /**
     * Returns an empty criteria set when singulation is disabled; otherwise a single criterion
     * built from the select config, with matchMode 0 read as match = true and a mask whose length
     * is the configured count.
     */
    public synchronized UhfTypes.SingulationCriteria getSingulationCriteria() throws IOException, TimeoutException {
        RegisterBoard.Registers.InventoryRegisters.SelectConfig cfg = this.registerSet.inventory.selectConfig.read();

        return
                cfg.enabled() == 0
                        ? UhfTypes.SingulationCriteria.of()
                        :
                        UhfTypes.SingulationCriteria.of(UhfTypes.SingulationCriterion.of(
                                        cfg.matchMode() == 0 ? true : false,
                                        (short) cfg.offset(),
                                        (short) cfg.count(),
                                        this.registerSet.inventory.readSingulationMask(cfg.count())
                                )
                        );
    }

    /**
     * Reports the power-enable setting through the accessor; setPowerEnabled below writes the same
     * setting.
     */
    public synchronized boolean isPortOpen() throws IOException, TimeoutException {
        return coreCommander.getRegisterAccessor().isPowerEnabled();
    }

    public synchronized void setPowerEnabled(boolean enable) throws IOException, TimeoutException {
        coreCommander.getRegisterAccessor().setPowerEnable(enable);
    }

    /**
     * 设置当前的选择EPCID，criteria中没有条件时取消选择。
     */
    public synchronized Boolean setSingulationCriteria(UhfTypes.SingulationCriteria criteria) throws IOException, TimeoutException {

        // A null criteria throws NullPointerException here. Only the first criterion is written
        // even when count is larger; an empty set disables singulation and zeroes match, offset
        // and count.
        if (criteria.count > 0) {
            UhfTypes.SingulationCriterion criterion = criteria.criteria[0];
            UhfTypes.SingulationMask mask = criterion.mask;

            this.commandWriter.setSelectConfig(true, criterion.match, mask.offset, mask.count);
            // count is a short; masking with 0xFFFF reads it as unsigned, so (short)0x8000 becomes
            // 32768 rather than a negative length.
            this.registerSet.inventory.writeSingulationMask(mask.count & 0xFFFF, mask.mask);
        } else {
            this.commandWriter.setSelectConfig(false, false, (short) 0, (short) 0);
        }

        return true;
    }

    /**
     * 获取当前的InventoryCriteria。
     */
    public synchronized UhfTypes.InventoryCriteria getInventoryCriteria() throws IOException, TimeoutException {
        RegisterBoard.Registers.InventoryRegisters.SelectParams cfg =
                this.registerSet.inventory.selectParams.read();

        // A selected field of 0 is read as id 1 (SELECT_ALL); fromId accepts only 1, 2 and 3 and
        // throws otherwise. Session and target index values(), so a session above 3 or a target
        // above 1 throws ArrayIndexOutOfBoundsException.
        UhfTypes.InventoryCriteria ret = UhfTypes.InventoryCriteria.of(
                UhfTypes.InventoryCriteria.SelectedFlag.fromId(cfg.selected() == 0 ? 1 : cfg.selected()),
                UhfTypes.InventoryCriteria.InventorySession.values()[cfg.session()],
                UhfTypes.InventoryCriteria.SessionTarget.values()[cfg.target()]
        );

        return ret;
    }

    /**
     * 设置当前的InventoryCriteria。
     */
    public synchronized Boolean setInventoryCriteria(UhfTypes.InventoryCriteria pGroup) throws IOException, TimeoutException {
        // Passes all three enums to the accessor unconverted and returns true without checking a
        // MAC error; a null pGroup throws NullPointerException.
        this.commandWriter.setSelectParams(pGroup.selected, pGroup.session, pGroup.target);

        return true;
    }


    /**
     * Clears the host MAC error, the same clear the antenna and select methods use after a bounds
     * error, and always returns true.
     */
    public synchronized Boolean resetStatus() throws IOException, TimeoutException, InterruptedException, RadioException {
        this.commandSender.clearMacError();

        return true;
    }

    /**
     * Continuous only when the cycle count reads exactly 0xFFFF; any other count, including 1, is
     * Noncontinuous.
     */
    public synchronized UhfTypes.ContinuousMode getContinuousMode() throws IOException, TimeoutException {
        return this.registerSet.antenna.cycles.read().getValue() == 0xFFFF
                ? UhfTypes.ContinuousMode.Continuous
                : UhfTypes.ContinuousMode.Noncontinuous;
    }

    /**
     * 设置是否为连续盘点方式。
     */
    public synchronized void setContinuousMode(UhfTypes.ContinuousMode mode) throws IOException {
        // Noncontinuous writes a count of 1; Continuous, and also a null mode, writes 0xFFFF (-1
        // as a short), the value getContinuousMode tests for.
        this.commandWriter.setCycles((short) (mode == UhfTypes.ContinuousMode.Noncontinuous ? 0x0001 : 0xFFFF));
    }

    public synchronized UhfTypes.PowerMode getPowerMode() throws IOException, TimeoutException {
        RegisterBoard.Registers.PowerConfigRegisters.PowerModeReg ret =
                this.registerSet.powerConfig.powerMode.read();
        // Register value 0 (normal, as setPowerMode writes Full) maps to Full; any other to Standby.
        return UhfTypes.PowerMode.fromValue(ret.getValue());
    }


    public synchronized void setPowerMode(UhfTypes.PowerMode state) throws IOException, TimeoutException, InterruptedException, RadioException {
        // Writes the mode ordinal (Full 0, Standby 1) so the register holds the new mode when
        // CMD_SETPWRMGMTCFG runs next. A null state throws NullPointerException before any write.
        this.commandWriter.setPowerMode(state.value());
        this.commandSender.execute(RegisterCommand.CMD_SETPWRMGMTCFG);
    }

    /**
     * 设置当前天线为载波模式。
     */
    public synchronized void setCarrierWave(boolean enable) throws IOException, TimeoutException, InterruptedException, RadioException {
        this.commandSender.execute(enable ? RegisterCommand.CMD_CWON : RegisterCommand.CMD_CWOFF);
    }


    /**
     * 设置当前天线为TxRandomData模式。
     */
    public synchronized void setTransmitDuration(int duration) throws IOException, TimeoutException, InterruptedException, RadioException {
        // Set the duration
        this.commandWriter.setDuration(duration);

        // Set RF to random data mode
        this.commandSender.execute(RegisterCommand.CMD_TX_RANDOM_DATA);
    }

    /**
     * 获取当前Response Mode。
     */
    public synchronized UhfTypes.ResponseMode getResponseMode() throws IOException, TimeoutException {
        // The whole diag register is matched against the three patterns setResponseMode produces;
        // each pattern has eleven positions, the last of them 0.
        RegisterBoard.Registers.PowerConfigRegisters.DiagRegisters mode = this.registerSet.powerConfig.diagFlags.read();

        UhfTypes.ResponseMode result;
        // Compact has only positions 4 and 9 set, Normal adds position 1, and Extended adds
        // position 0 as well. Any other combination, such as one with cycle or round diagnostics
        // switched on, throws IllegalStateException.
        if (mode.equals(RegisterBoard.Registers.PowerConfigRegisters.DiagRegisters.of(0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0))) {
            result = UhfTypes.ResponseMode.Compact;
        } else if (mode.equals(RegisterBoard.Registers.PowerConfigRegisters.DiagRegisters.of(0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0))) {
            result = UhfTypes.ResponseMode.Normal;
        } else if (mode.equals(RegisterBoard.Registers.PowerConfigRegisters.DiagRegisters.of(1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0))) {
            result = UhfTypes.ResponseMode.Extended;
        } else
            throw new IllegalStateException();

        return result;
    }

    /**
     * 设置当前Response Mode。
     */
    public synchronized Boolean setResponseMode(UhfTypes.ResponseMode responseMode) throws IOException {
        // Ten flags in the order setDiagFlags takes them; all start false and only the switch
        // turns some on.
        Boolean F0_en_diags = false
                , F1_en_status = false
                , F2_en_cycle = false
                , F3_en_round = false
                , F4_en_invresp = false
                , F5_en_cwdiags = false
                , F6_en_accessdiags = false
                , F7_en_randoncwdiags = false
                , F8_en_csmdiags = false
                , F9_en_commandactive = false;


        // Cases fall through: Extended sets F0 and continues into Normal's F1 and Compact's F4 and
        // F9, so Extended = {F0,F1,F4,F9}, Normal = {F1,F4,F9} and Compact = {F4,F9}. A null mode
        // makes the switch throw NullPointerException.
        switch (responseMode) {
            case Extended:
                F0_en_diags = true;
            case Normal:
                F1_en_status = true;
            case Compact:
                F4_en_invresp = true;
                F9_en_commandactive = true;
                break;

            default:
                throw new IllegalArgumentException();
        }

        this.commandWriter.setDiagFlags(
                F0_en_diags.booleanValue(),
                F1_en_status.booleanValue(),
                F2_en_cycle.booleanValue(),
                F3_en_round.booleanValue(),
                F4_en_invresp.booleanValue(),
                F5_en_cwdiags.booleanValue(),
                F6_en_accessdiags.booleanValue(),
                F7_en_randoncwdiags.booleanValue(),
                F8_en_csmdiags.booleanValue(),
                F9_en_commandactive.booleanValue());

        return true;
    }

    /**
     * 读取所有已启用的选择条件。
     */
    public synchronized UhfTypes.SelectCriteriaSet getTagsInAllBanks() throws IOException, TimeoutException {
        // The bank count is fixed at 8 here, whereas setSelectCriteria reads it from
        // selectorBounds.
        final int bankSize = 8;

        ArrayList<UhfTypes.SelectCriterion> retRaw = new ArrayList<UhfTypes.SelectCriterion>();

        for (int i = 0; i < bankSize; i++) {
            // The bank index decides which bank the truncate, mask and pointer reads below return,
            // so it is set before each bank's reads.
            this.commandWriter.setBankIndex(i);
            RegisterBoard.Registers.SelectRegisters.TruncateConfig cfg = this.registerSet.select.truncate.read();
            // Disabled banks are left out, so array positions do not match bank indexes: with
            // banks 0 and 3 enabled the result has two elements.
            if (cfg.enabled() == 0) {
                // DISABLED
                continue;
            }

            // Mask length is read first because readMask takes it as its argument.
            int tagmskLen = this.registerSet.select.maskLength.read().getValue();
            // Bank, target and action are enum indexes; a register value past the last constant
            // throws ArrayIndexOutOfBoundsException.
            UhfTypes.SelectCriterion ele = UhfTypes.SelectCriterion.of(UhfTypes.SelectMask.of(

                            StUhf.Bank.values()[this.registerSet.select.maskBank.read().getValue()],
                            this.registerSet.select.maskPointer.read().getValue(),
                            tagmskLen,
                            this.registerSet.select.readMask(tagmskLen)
                    ),

                    UhfTypes.SelectAction.of(
                            UhfTypes.SelectAction.SelectTarget.values()[cfg.target()],
                            UhfTypes.SelectAction.SelectActionType.values()[cfg.action()],
                            cfg.truncate() != 0 ? true : false)
            );

            retRaw.add(ele);
        }

        // SelectCriteriaSet copies the array and accepts at most 8 entries, which the fixed loop
        // bound keeps to.
        return UhfTypes.SelectCriteriaSet.of(
                retRaw.toArray(new UhfTypes.SelectCriterion[0])
        );
    }


    /**
     * 设置当前的bank参数，未给出的bank被禁用。
     */
    public synchronized Boolean setSelectCriteria(
            UhfTypes.SelectCriteriaSet rfid_18K6C_SELECT_CRITERIA) throws InterruptedException, IOException, TimeoutException {
        // The device's bank count is read on each call; more criteria than that throws before any
        // bank is written.
        final int bankSize = this.registerSet.select.selectorBounds.readLimits().bankSize();
        int i = 0;

        if (rfid_18K6C_SELECT_CRITERIA.criteria.length > bankSize) {
            throw new IllegalArgumentException();
        }

        // Criterion i goes to bank i and is enabled; each setSelectCriterion call reads
        // selectorBounds again.
        for (; i < rfid_18K6C_SELECT_CRITERIA.criteria.length; i++) {
            setSelectCriterion(i, rfid_18K6C_SELECT_CRITERIA.criteria[i], true);
        }

        // Banks past the given criteria are only disabled; their mask, pointer and action
        // registers keep their earlier values.
        for (; i < bankSize; i++) {
            setSelectCriterionEnabled(i, false);
        }

        resultByThread.put(Thread.currentThread(),
                UhfTypes.ResultCode.RFID_STATUS_OK);

        return true;
    }


    /**
     * 获取指定bank的参数。
     */
    public synchronized UhfTypes.SelectCriterion getSelectCriterion(int index) throws IOException, TimeoutException {
        final int bankSize = 8;

        // Unlike getTagsInAllBanks this returns the bank whether or not it is enabled, so pair it
        // with isSelectCriterionEnabled. Only index >= 8 is rejected here; a negative index goes
        // to setBankIndex as is.
        if (index >= bankSize) {
            throw new IllegalArgumentException();
        }

        this.commandWriter.setBankIndex(index);

        RegisterBoard.Registers.SelectRegisters.TruncateConfig cfg = this.registerSet.select.truncate.read();

        int tagmskLen = this.registerSet.select.maskLength.read().getValue();
        UhfTypes.SelectCriterion ele =
                UhfTypes.SelectCriterion.of(UhfTypes.SelectMask.of(

                                StUhf.Bank.values()[this.registerSet.select.maskBank.read().getValue()],
                                this.registerSet.select.maskPointer.read().getValue(),
                                tagmskLen,
                                this.registerSet.select.readMask(tagmskLen)
                        ),

                        UhfTypes.SelectAction.of(
                                UhfTypes.SelectAction.SelectTarget.values()[cfg.target()],
                                UhfTypes.SelectAction.SelectActionType.values()[cfg.action()],
                                cfg.truncate() != 0 ? true : false
                        )
                );

        return ele;
    }


    /**
     * 设置指定bank的参数。
     */
    public synchronized Boolean setSelectCriterion(
            int selectCriteriaIndex,
            UhfTypes.SelectCriterion rfid_18K6C_SELECT_CRITERION,
            Boolean enable) throws InterruptedException, IOException, TimeoutException {
        final int bankSize = this.registerSet.select.selectorBounds.readLimits().bankSize();

        if (selectCriteriaIndex >= bankSize) {
            throw new IllegalArgumentException();
        }

        UhfTypes.SelectMask mask = rfid_18K6C_SELECT_CRITERION.mask;
        UhfTypes.SelectAction action = rfid_18K6C_SELECT_CRITERION.action;

        // setBankIndex comes before the truncate and mask writes so all of them land in
        // selectCriteriaIndex.
        this.commandWriter.setBankIndex(selectCriteriaIndex);
        // enable travels with target, action and truncate flag, so this one call both configures
        // and enables or disables the bank.
        this.commandWriter.setTruncateConfig(enable, action.target, action.action, action.enableTruncate);

        this.commandWriter.setMaskBank(mask.bank);
        this.commandWriter.setMaskPointer(mask.offset);
        this.commandWriter.setMaskLength(mask.count);

        // The mask length goes to maskLength and is also passed to setMask together with the mask
        // bytes.
        this.commandWriter.setMask(mask.count, mask.mask);

        resultByThread.put(Thread.currentThread(),
                UhfTypes.ResultCode.RFID_STATUS_OK);

        return true;
    }


    /**
     * 启用或禁用指定bank。
     */
    public synchronized Boolean setSelectCriterionEnabled(
            int selectCriteriaIndex,
            boolean enable) throws InterruptedException, IOException, TimeoutException {
        final int bankSize = this.registerSet.select.selectorBounds.readLimits().bankSize();

        if (selectCriteriaIndex >= bankSize) {
            throw new IllegalArgumentException();
        }

        this.commandWriter.setBankIndex(selectCriteriaIndex);
        // Only the enable flag is given; target, action and truncate are passed as null, so this
        // call carries no new values for them.
        this.commandWriter.setTruncateConfig(enable, (UhfTypes.SelectAction.SelectTarget) null, (UhfTypes.SelectAction.SelectActionType) null, (Boolean) null);

        resultByThread.put(Thread.currentThread(),
                UhfTypes.ResultCode.RFID_STATUS_OK);

        return true;
    }


    /**
     * 查询指定bank的状态。
     */
    public synchronized boolean isSelectCriterionEnabled(int index) throws IOException, TimeoutException {
        // Reads only the enabled field of the selected bank's truncate register, with the same
        // fixed limit of 8 as getSelectCriterion.
        final int bankSize = 8;

        if (index >= bankSize) {
            throw new IllegalArgumentException();
        }

        this.commandWriter.setBankIndex(index);

        RegisterBoard.Registers.SelectRegisters.TruncateConfig cfg = this.registerSet.select.truncate.read();

        return cfg.enabled() != 0 ? true : false;
    }

    /**
     * Reads the active algorithm type, then that algorithm's parameters; the nested synchronized
     * call reuses this instance's lock, which Java allows because monitors are reentrant.
     */
    public synchronized UhfTypes.QAlgorithm getQAlgorithm(
    ) throws IOException, TimeoutException {
        return getQAlgorithmOf(getQAlgorithmType());
    }

    /**
     * 获取指定算法下的参数配置。
     */
    public synchronized UhfTypes.QAlgorithm getQAlgorithmOf(
            UhfTypes.QAlgorithmType algorithm) throws IOException, TimeoutException {
        // Reads the parameters of the given algorithm, which is not necessarily the active one.
        // setOFix1Dynamic picks which parameter set the reads see: 0 for FixedQ and 1 for
        // DynamicQ, matching the QAlgorithmType bits. The fixed result includes repeatUntilNoTags;
        // the dynamic one has min Q, max Q and threshold multiplier instead.
        Preconditions.checkArgument(algorithm != null);

        UhfTypes.QAlgorithm algorithmResult;

        switch (algorithm) {
            case FixedQ: {
                this.commandWriter.setOFix1Dynamic(0);

                RegisterBoard.Registers.InventoryRegisters.QConfig qConfig = this.registerSet.inventory.q.read();
                RegisterBoard.Registers.InventoryRegisters.RetryConfig retryConfig = this.registerSet.inventory.retry.read();
                RegisterBoard.Registers.InventoryRegisters.ToggleConfig toggleConfig = this.registerSet.inventory.toggle.read();

                // Q is startQ only, the retry count is narrowed to a byte, and the two toggle
                // fields are non-zero tests.
                algorithmResult = UhfTypes.FixedQAlgorithm.of(
                        qConfig.startQ(),
                        (byte) retryConfig.count(),
                        toggleConfig.toggleTarget() != 0 ? true : false,
                        toggleConfig.repeatUntilNoTags() == 0 ? false : true);
            }
            break;

            case DynamicQ: {
                this.commandWriter.setOFix1Dynamic(1);

                RegisterBoard.Registers.InventoryRegisters.QConfig qConfig = this.registerSet.inventory.q.read();
                RegisterBoard.Registers.InventoryRegisters.RetryConfig retryConfig = this.registerSet.inventory.retry.read();
                RegisterBoard.Registers.InventoryRegisters.ToggleConfig toggleConfig = this.registerSet.inventory.toggle.read();

                // DynamicQAlgorithm.of takes start, min, max in that order, while setQParamsInt in
                // setQAlgorithm takes start, max, min.
                algorithmResult = UhfTypes.DynamicQAlgorithm.of(
                        qConfig.startQ(),
                        qConfig.minQ(),
                        qConfig.maxQ(),
                        (byte) retryConfig.count(),
                        toggleConfig.toggleTarget() == 0 ? false : true,
                        qConfig.thresholdMultiplier());
            }
            break;

            default:
                throw new IllegalArgumentException();
        }

        return algorithmResult;
    }

    /**
     * 设置当前Q算法参数。
     */
    public synchronized Boolean setQAlgorithm(
            UhfTypes.QAlgorithm algorithm) throws IOException, TimeoutException {
        // Selects the parameter set, writes the parameters, then calls resetToggle after all
        // of them. A null algorithm fails the precondition.
        Preconditions.checkArgument(algorithm != null);

        switch (algorithm.getType()) {
            case FixedQ: {
                UhfTypes.FixedQAlgorithm fixed = algorithm.asFixed();

                this.commandWriter.setOFix1Dynamic(0);
                // The fixed Q value is converted through StUhf.Q.ValueOf and the other three Q
                // parameters are null, so only the start Q is sent.
                this.commandWriter.setQParams(StUhf.Q.ValueOf(fixed.qValue), null, null, null);
                this.commandWriter.setRetryCount(fixed.retryCount);
                this.commandWriter.setToggleConfig(fixed.toggleTarget, fixed.repeatUntilNoTags);

                this.commandWriter.resetToggle();

                return true;
            }

            case DynamicQ: {
                UhfTypes.DynamicQAlgorithm dynamic = algorithm.asDynamic();

                this.commandWriter.setOFix1Dynamic(1);
                // Argument order here is start, max, min, threshold; the DynamicQAlgorithm fields
                // are picked by name, so min and max land in their own positions.
                this.commandWriter.setQParamsInt(dynamic.startQValue, dynamic.maxQValue, dynamic.minQValue, dynamic.thresholdMultiplier);
                this.commandWriter.setRetryCount(dynamic.retryCount);
                // Dynamic Q sends null for the repeat flag, which has no field in
                // DynamicQAlgorithm.
                this.commandWriter.setToggleConfig(dynamic.toggleTarget, null);

                this.commandWriter.resetToggle();

                return true;
            }
        }

        // Reached only if getType returns a type not handled above; a null type throws from the
        // switch instead.
        return null;
    }


    /**
     * Builds a radio over the shared RfidReader.getInstance(); each call returns a new UhfRadio
     * with its own result map.
     */
    public static final UhfRadio createUhfRadio() {
        return new UhfRadio(RfidReader.getInstance());
    }

    /**
     * 获取上一条指令的ResultCode
     */
    public synchronized UhfTypes.ResultCode getResultCode() {
        // clear dead thread monitor
        for (Iterator<Thread> it = resultByThread.keySet().iterator(); it.hasNext(); ) {
            // Removes entries of threads that have ended before the lookup; otherwise the map
            // would hold one entry for every thread that ever recorded a result.
            if (!it.next().isAlive()) it.remove();
        }

        // null when the current thread has not yet called a method that records a result; methods
        // that record none leave the earlier entry in place.
        return resultByThread.get(Thread.currentThread());
    }

    /**
     * 读取收发器寄存器
     */
    public synchronized Short readTransceiverRegister(
            final byte profile,
            final byte address) throws IOException, TimeoutException, InterruptedException, RadioException {
        // Profile and address go to registers first; CMD_LPROF_RDXCVRREG is then run with only a
        // response handler.
        commandWriter.setProfileC(profile);
        commandWriter.setAddressByte(address);

        // AtomicReference gives the anonymous handler a final holder it can set; it stays null
        // unless a matching response arrives.
        final AtomicReference<Integer> readData = new AtomicReference<Integer>(
                null);

        try {
            this.commandSender.execute(RegisterCommand.CMD_LPROF_RDXCVRREG, new ResponseHandler() {
                @Override
                public void onResponse(RegisterSpecs.RegisterReadResponse resp) {
                    int rxAddress = resp.getAddress();

                    // address is a signed byte, so it is masked to 0..255 before comparing:
                    // (byte)0x9A is -102 and compares as 154. Responses for other addresses are
                    // ignored.
                    if (rxAddress == (address & 0xFF)) {
                        readData.set(resp.getData());
                    }
                }
            }.getDispatcher());

            this.resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_STATUS_OK);

            // If no response carried the requested address, readData is still null here, and
            // the method returns null.
            Integer data = readData.get();
            // Only the low 16 bits of the response data are returned.
            return data == null ? null : Short.valueOf(data.shortValue());
        } catch (RadioException e) {
            // resetRegisters, the same call initializeRadio makes, runs before the error is
            // classified.
            this.coreCommander.resetRegisters();

            // Profile-selector, bad-address and not-in-list errors become
            // RFID_ERROR_INVALID_PARAMETER; every other MAC error becomes
            // RFID_ERROR_RADIO_FAILURE. Either way null is returned instead of rethrowing.
            switch (e.getMacError()) {
                case RFTC_ERR_LPROFBADSELECTOR:
                case RFTC_ERR_BADXCVRADDR:
                case RFTC_ERR_XCVRADDRNOTINLIST:
                    resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_INVALID_PARAMETER);
                    break;

                default:
                    resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_RADIO_FAILURE);
            }

            return null;
        } catch (ReaderException e) {
            e.printStackTrace();

            // The handler passed above is expected never to abort. If it does, the ReaderException
            // surfaces as an AssertionError after its stack trace is printed.
            throw new AssertionError("MacCommandAbortException never thrown here");
        }
    }

    /**
     * 写入收发器寄存器
     */
    public synchronized Boolean writeTransceiverRegister(
            byte profile,
            byte address,
            short value) throws IOException, TimeoutException, InterruptedException, RadioException {
        // Returns true on success and false when the command raised a RadioException; other
        // exceptions propagate. The error classification matches readTransceiverRegister, with the
        // selector-bounds error added to the invalid-parameter group.
        commandWriter.setProfileC(profile);
        commandWriter.setAddressByte(address);
        commandWriter.setValue16(value);

        try {
            this.commandSender.execute(RegisterCommand.CMD_LPROF_WRXCVRREG);

            this.resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_STATUS_OK);

            return true;
        } catch (RadioException e) {
            // Registers are reset before classification, as in readTransceiverRegister.
            this.coreCommander.resetRegisters();

            switch (e.getMacError()) {
                case RFTC_ERR_LPROFBADSELECTOR:
                case RFTC_ERR_BADXCVRADDR:
                case RFTC_ERR_XCVRADDRNOTINLIST:
                case HOSTIF_ERR_SELECTORBNDS:
                    resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_INVALID_PARAMETER);
                    break;
                default:
                    resultByThread.put(Thread.currentThread(), UhfTypes.ResultCode.RFID_ERROR_RADIO_FAILURE);
            }

            return false;
        }
    }


    /**
     * 获取指定Link Profile的配置信息
     */
    public synchronized UhfTypes.TagInfo getTagInfo(byte lnkProfileIdx) throws IOException,
            TimeoutException, InterruptedException, RadioException {
        // Selects link profile lnkProfileIdx and reads the error code that selection produced. A
        // null code returns null with nothing read; a selector-bounds code is cleared and throws
        // IllegalArgumentException; any other code goes on to read the profile.
        this.commandWriter.setProfileAlt(lnkProfileIdx);
        Integer errocode = this.commandSender.readErrorCode();

        if (errocode == null) {
            return null;
        } else {
            if (MacErrorCode.HOSTIF_ERR_SELECTORBNDS == MacErrorCode.fromCode(errocode)) {
                this.commandSender.clearMacError();
                throw new IllegalArgumentException("not a valid profile");
            }
        }

        UhfTypes.TagInfo ret = new UhfTypes.TagInfo();

        // Common Configuration Data
        RegisterBoard.Registers.RfRegisters.ProfileFlags cfg1 = this.registerSet.rf.profileFlags.read();
        // A null flags read also returns null, discarding ret.
        if (cfg1 == null) return null;

        ret.enabled = cfg1.getEnabled() == 0 ? false : true;
        ret.denseReaderMode = cfg1.getDenseMode() == 0 ? false : true;

        // Joins two 32-bit halves: the high word is shifted into the upper half and the low word
        // masked so it is not sign-extended. High 1 and low 0x80000000 give 0x0000000180000000;
        // without the mask the negative low word would set every upper bit.
        ret.profileId = ((long) this.registerSet.rf.profileIdHigh.read().getValue()) << 32 | (this.registerSet.rf.profileIdLow.read().getValue() & 0xFFFFFFFFL);
        ret.profileVersion = this.registerSet.rf.profileVersion.read().getValue();
        // Protocol value 0 is ISO 18000-6C; any other value leaves protocol null.
        ret.protocol = this.registerSet.rf.profileProtocol.read().getValue() == 0 ? UhfTypes.Protocol.Iso18k6c : null;

        // Received Signal Strength settings
        RegisterBoard.Registers.RfRegisters.RssiConfig rssi = this.registerSet.rf.rssiConfig.read();

        ret.widebandRssiSamples = rssi.getWidebandSamples();
        ret.narrowbandRssiSamples = rssi.getNarrowbandSamples();
        ret.realtimeRssiEnabled = rssi.getRealtimeEnabled() == 0 ? false : true;
        ret.realtimeWidebandRssiSamples = rssi.getRealtimeWidebandSamples();
        ret.realtimeNarrowbandRssiSamples = rssi.getRealtimeNarrowbandSamples();

        // detail stays null unless the protocol is Iso18k6c.
        if (ret.protocol != null && ret.protocol == UhfTypes.Protocol.Iso18k6c) {
            ret.detail = new UhfTypes.TagInfo.TagDetail();

            ret.detail.iso18k6c = new UhfTypes.Iso18k6cConfig();
            // Divide ratio, tari length, divide-ratio mode and Miller number are enum indexes, so
            // a value past the last constant throws ArrayIndexOutOfBoundsException; the other
            // fields are copied as raw register values.
            ret.detail.iso18k6c.divideRatio = UhfTypes.Iso18k6cConfig.DivideRatio.values()[this.registerSet.rf.divideRatio.read().getValue()];
            ret.detail.iso18k6c.tari = this.registerSet.rf.tari.read().getValue();
            ret.detail.iso18k6c.tariLength = UhfTypes.Iso18k6cConfig.TariLength.values()[this.registerSet.rf.tariLength.read().getValue()];
            ret.detail.iso18k6c.pulseWidth = this.registerSet.rf.pulseWidth.read().getValue();
            ret.detail.iso18k6c.rtCalibration = this.registerSet.rf.rtCalibration.read().getValue();
            ret.detail.iso18k6c.trCalibration = this.registerSet.rf.trCalibration.read().getValue();
            ret.detail.iso18k6c.divideRatioMode = UhfTypes.Iso18k6cConfig.DivideRatioMode.values()[this.registerSet.rf.divideRatioMode.read().getValue()];
            ret.detail.iso18k6c.millerNumber = UhfTypes.Iso18k6cConfig.MillerNumber.values()[this.registerSet.rf.millerNumber.read().getValue()];
            ret.detail.iso18k6c.trLinkFrequency = this.registerSet.rf.trLinkFrequency.read().getValue();
            ret.detail.iso18k6c.varT2Delay = this.registerSet.rf.varT2Delay.read().getValue();
            ret.detail.iso18k6c.rxDelay = this.registerSet.rf.rxDelay.read().getValue();
            ret.detail.iso18k6c.minT2Delay = this.registerSet.rf.minT2Delay.read().getValue();
            ret.detail.iso18k6c.txPropagationDelay = this.registerSet.rf.txPropagationDelay.read().getValue();
        }

        return ret;
    }


    /**
     * Shared by every tag operation before its command runs. Arguments go to the accessor as
     * given. The fields this call does not set are passed as null: the algorithm flag of
     * setInventoryConfig, and the match, offset and count of setSelectConfig.
     */
    public synchronized void setSelectFlags(
            Byte tagStopCount_0NoStop,
            Boolean rfid_flag_perform_select,
            Boolean rfid_flag_perform_post_match
    ) throws IOException, TimeoutException {
        this.commandWriter.setInventoryConfig((Boolean) null, tagStopCount_0NoStop, rfid_flag_perform_select, (Boolean) null);
        // rfid_flag_perform_post_match goes into the enable position of setSelectConfig, the same
        // position setSingulationCriteria uses to switch singulation on and off.
        this.commandWriter.setSelectConfig(rfid_flag_perform_post_match, (Boolean) null, (Short) null, (Short) null);
    }

    /**
     * Loads (address, word) pairs into the tag-access buffer for the write commands: pointer 0,
     * bank and pair count first, then one field per pair, paging by select target when the buffer
     * fills. Package-private and used by writeBlock and the QT write methods. A page index the
     * device rejects clears the MAC error and throws IllegalArgumentException.
     */
    void loadPointerData(StUhf.Bank bank, ArrayList<Pair<Short, Short>> pointer2Data) throws IOException
            , TimeoutException
            , InterruptedException
            , RadioException {
        // The base pointer is 0 because each field carries its own address.
        this.commandWriter.setPointer((short) 0);

        ArrayList<Short> pOffset = new ArrayList<Short>();
        ArrayList<Short> pData = new ArrayList<Short>();

        for (int i = 0; i < pointer2Data.size(); i++) {
            pOffset.add(pointer2Data.get(i).first);
            pData.add(pointer2Data.get(i).second);
        }

        this.commandWriter.refreshSelectDesc();

        this.commandWriter.setBank(bank);
        // Count is the number of pairs narrowed to a byte; an empty list writes 0 and loads no
        // field.
        this.commandWriter.setCount((byte) pData.size());

        // Each outer pass fills up to RfidReader.bufferSize fields of page j starting at field 0;
        // with bufferSize+1 pairs, page 0 gets the first bufferSize pairs and page 1 the last one.
        for (int i = 0, j = 0; i < pData.size(); j++) {
            this.commandWriter.setSelectTarget(j);
            if (this.commandSender.readMacError() != MacErrorCode.MACERR_SUCCESS) {
                this.commandSender.clearMacError();
                throw new IllegalArgumentException();
            }

            int k = 0;
            for (; i < pData.size() && k < RfidReader.bufferSize; k++, i++) {
                this.commandWriter.writeRegisterField((short) k, pOffset.get(i).shortValue(), pData.get(i).shortValue());
            }
        }
    }

    /**
     * 获取当前频率点配置表。
     */
    public synchronized UhfTypes.PllSetting[] getFrequencyTable() throws IOException, TimeoutException {
        // Walks all 50 channel slots; each slot is selected by setMultSelector before its enable
        // and PLL registers are read.
        ArrayList<UhfTypes.PllSetting> ret = new ArrayList<UhfTypes.PllSetting>();

        for (int i = 0; i < 50; i++) {
            this.commandWriter.setMultSelector(i);
            RegisterBoard.Registers.FrequencyRegisters.ChannelEnableReg cfg = this.registerSet.frequency.channelEnable.read();

            // Disabled slots are skipped, so the array is packed: with slots 0 and 5 enabled it
            // has two elements and the slot indexes are lost.
            if (cfg.getValue() == 0)
                continue;

            RegisterBoard.Registers.FrequencyRegisters.MultDivReg divMult = this.registerSet.frequency.multDiv.read();

            UhfTypes.PllSetting fp = UhfTypes.PllSetting.of(
                    divMult.multiplier(),
                    divMult.divider()
            );

            ret.add(fp);
        }

        return ret.toArray(new UhfTypes.PllSetting[0]);
    }

    /**
     * 将频率点配置表写入OEM寄存器，每个频点占三个寄存器。
     */
    public synchronized void writeFrequencyTableOem(UhfTypes.PllSetting[] fsByMhz) throws IOException, TimeoutException, InterruptedException, RadioException {
        // A null table or more than 50 entries throws before any write. Entry i goes to slot i;
        // slots past the table are written as disabled.
        if (fsByMhz == null || fsByMhz.length > 50) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < 50; i++) {
            if (i < fsByMhz.length) {
                // Each slot takes three consecutive OEM words starting at 188, so slot i uses
                // words 188+3i through 190+3i and slot 49 ends at word 337. An enabled slot writes
                // 3 to its first word, a disabled one writes 1.
                this.commandSender.writeOem(i * 3 + 188 + 0, 3);
                // The divider goes to the upper 16 bits and the multiplier to the lower 16, as in
                // the PLL register. For example, multiplier 3660 and divider 24 give 0x00180E4C.
                int md = fsByMhz[i].getDivider() << 16 | fsByMhz[i].getMultiplier();
                this.commandSender.writeOem(i * 3 + 188 + 1, md);
                // The third word of an enabled slot is the same constant for every slot; a
                // disabled slot zeroes its second and third words.
                this.commandSender.writeOem(i * 3 + 188 + 2, 336003072);
            } else {
                this.commandSender.writeOem(i * 3 + 188 + 0, 1);
                this.commandSender.writeOem(i * 3 + 188 + 1, 0);
                this.commandSender.writeOem(i * 3 + 188 + 2, 0);
            }
        }
    }

    /**
     * 设置当前频率点配置表，未给出的频点被禁用。
     */
    public synchronized void setFrequencyTable(UhfTypes.PllSetting[] fsByMhz) throws IOException {
        // Live-register counterpart of writeFrequencyTableOem with the same 50-slot limit; it only
        // writes, so no TimeoutException is declared.
        if (fsByMhz == null || fsByMhz.length > 50) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < 50; i++) {
            // The selector comes first so the enable and multiplier/divider writes land in slot i.
            this.commandWriter.setMultSelector(i);
            if (i < fsByMhz.length) {
                this.commandWriter.setChannelEnable(true);
                // Multiplier and divider are narrowed to short; PllSetting keeps the multiplier
                // within 16 bits, so a multiplier above 0x7FFF turns negative as a short but keeps
                // its bit pattern.
                this.commandWriter.setMultDiv((short) fsByMhz[i].getMultiplier(), (short) fsByMhz[i].getDivider());
            } else {
                this.commandWriter.setChannelEnable(false);
            }
        }
    }

    /**
     * Value types and enums passed into and out of UhfRadio. Several enums are turned into
     * register values by ordinal, so reordering their constants changes what is written to the
     * device.
     */
    public static class UhfTypes {
        /**
         * A PLL setting as multiplier and divider; getFrequencyByKhz computes the frequency as 6
         * MHz times multiplier over divider.
         */
        public static final class PllSetting {
            private final int multiplier;
            private final int divider;

            private PllSetting(int mult, int div) {
                // Rejects a multiplier with any bit above the low 16 set, including every negative
                // value; the divider is not range-checked.
                if ((~0xFFFF & mult) != 0)
                    throw new IllegalArgumentException();

                multiplier = mult;
                divider = div;
            }

            int getMultiplier() {
                return multiplier;
            }

            int getDivider() {
                return divider;
            }

            public int getFrequencyByKhz() {
                final int K = 1000;
                final int M = 1000 * 1000;

                // Long arithmetic keeps 24,000,000 times multiplier from overflowing int.
                // Multiplier 3660 with divider 24: 24,000,000 x 3660 / 96 = 915,000,000 Hz,
                // returned as 915000 kHz. Both divisions truncate, and a divider of 0 throws
                // ArithmeticException.
                long frequency = ((24L * M) * multiplier / (divider * 4L));

                return (int) (frequency / K);
            }

            /**
             * Builds the divider-24 setting for a frequency in kHz, which gives a step of 250 kHz
             * per multiplier unit.
             */
            public static PllSetting ofFrequency(int frequencyByKhz) {
                long frequency = frequencyByKhz * 1000L;

                // Only 850000 to 950000 kHz inclusive are accepted.
                if (frequencyByKhz < 850 * 1000)
                    throw new IllegalArgumentException();

                if ((950 * 1000) < frequencyByKhz)
                    throw new IllegalArgumentException();

                // Multiplier is the frequency in Hz times 4 over 1,000,000, truncated. 915000 kHz
                // gives 3660 and converts back to 915000; 915100 kHz also gives 3660, so that
                // setting reads back as 915000.
                int mult = (int) ((frequency * 4) / (1000 * 1000));
                int div = 24;

                return new PllSetting(mult, div);
            }

            public static PllSetting of(int mult, int div) {
                return new PllSetting(mult, div);
            }
        }


        /**
         * Copies pData into its own list, so later changes to the caller's list do not reach it; a
         * null pData throws NullPointerException.
         */
        public static final class BlockWriteParams {
            public final MemoryBank bank;
            public final short offset;
            public final ArrayList<Short> data;

            public BlockWriteParams(MemoryBank bank, short offset, ArrayList<Short> pData) {
                this.bank = bank;
                this.offset = offset;
                data = new ArrayList<Short>(pData);
            }
        }

        /**
         * Offsets and data are separate copied lists; nothing here checks that they have the same
         * length.
         */
        public static final class MultiWriteParams {
            public final MemoryBank bank;
            public final ArrayList<Short> offsets;
            public final ArrayList<Short> data;

            public MultiWriteParams(MemoryBank bank, ArrayList<Short> pOffset, ArrayList<Short> pData) {
                this.bank = bank;
                offsets = new ArrayList<Short>(pOffset);
                data = new ArrayList<Short>(pData);
            }
        }


        /**
         * Unlike the write parameter classes, its fields stay public and mutable after of.
         */
        public static final class BlockReadParams {
            public MemoryBank bank;
            public short offset;
            public byte count;

            private BlockReadParams(MemoryBank bank, short offset, byte count) {
                this.bank = bank;
                this.offset = offset;
                this.count = count;
            }

            public static BlockReadParams of(MemoryBank bank, short offset, byte count) {
                return new BlockReadParams(bank, offset, count);
            }
        }


        /**
         * Holder for the four QT settings; each nested enum's value() is its ordinal, which is
         * what the QT methods write into QtCommand.
         */
        public static final class QtSettings {
            public ReadWriteType readWrite;
            public PersistenceType persistence;
            public EnableState shortRange;
            public MemoryMapType memoryMap;

            public static final QtSettings of(
                    ReadWriteType qtReadWrite,
                    PersistenceType qtPersistence,
                    EnableState qtShortRange,
                    MemoryMapType qtMemoryMap) {
                QtSettings ret = new QtSettings();
                ret.readWrite = qtReadWrite;
                ret.persistence = qtPersistence;
                ret.shortRange = qtShortRange;
                ret.memoryMap = qtMemoryMap;
                return ret;
            }

            public enum EnableState {
                Disable
                , Enable;

                public int value() {
                    return ordinal();
                }
            }

            public enum PersistenceType {
                Temporary
                , Permanent;

                public int value() {
                    return ordinal();
                }
            }

            public enum MemoryMapType {
                Private
                , Public;

                public int value() {
                    return ordinal();
                }
            }

            public enum ReadWriteType {
                Read
                , Write;

                public int value() {
                    return ordinal();
                }
            }
        }


        /**
         * bits equals the ordinal for both constants; getQAlgorithmType decodes the register by
         * ordinal, and getQAlgorithmOf and setQAlgorithm pass the same 0 and 1 to setOFix1Dynamic.
         */
        public enum QAlgorithmType {
            FixedQ(0),
            DynamicQ(1);

            private final int bits;

            QAlgorithmType(int bits) {
                this.bits = bits;
            }

            public int getBits() {
                return bits;
            }
        }


        /**
         * value() is the ordinal, so Full writes 0 and Standby 1; fromValue reads 0 as Full and
         * every other value as Standby.
         */
        public enum PowerMode {
            Full,
            Standby;

            static PowerMode fromValue(int i) {
                return i == 0 ? Full : Standby;
            }

            int value() {
                return ordinal();
            }
        }


        public enum TagFocus {
            RFID_TAG_FOCUS_DISABLED,
            RFID_TAG_FOCUS_ENABLED
        }


        /**
         * 结果码
         */
        public enum ResultCode {
            /**
             * Status values kept per thread; the methods of UhfRadio record only RFID_STATUS_OK,
             * RFID_ERROR_INVALID_PARAMETER and RFID_ERROR_RADIO_FAILURE.
             */
            RFID_STATUS_OK
            , RFID_ERROR_ALREADY_OPEN
            , RFID_ERROR_BUFFER_TOO_SMALL
            , RFID_ERROR_FAILURE
            , RFID_ERROR_DRIVER_LOAD
            , RFID_ERROR_DRIVER_MISMATCH
            , RFID_ERROR_RESERVED_01
            , RFID_ERROR_INVALID_ANTENNA
            , RFID_ERROR_INVALID_HANDLE
            , RFID_ERROR_INVALID_PARAMETER
            , RFID_ERROR_NO_SUCH_RADIO
            , RFID_ERROR_NOT_INITIALIZED
            , RFID_ERROR_NOT_SUPPORTED
            , RFID_ERROR_OPERATION_CANCELLED
            , RFID_ERROR_OUT_OF_MEMORY
            , RFID_ERROR_RADIO_BUSY
            , RFID_ERROR_RADIO_FAILURE
            , RFID_ERROR_RADIO_NOT_PRESENT
            , RFID_ERROR_CURRENTLY_NOT_ALLOWED
            , RFID_ERROR_RADIO_NOT_RESPONDING
            , RFID_ERROR_NONVOLATILE_INIT_FAILED
            , RFID_ERROR_NONVOLATILE_OUT_OF_BOUNDS
            , RFID_ERROR_NONVOLATILE_WRITE_FAILED
            , RFID_ERROR_RECEIVE_OVERFLOW
            , RFID_ERROR_UNEXPECTED_VALUE
            , RFID_ERROR_NONVOLATILE_CRC_FAILED
            , RFID_ERROR_NONVOLATILE_PACKET_HEADER
            , RFID_ERROR_NONVOLATILE_MAX_PACKET_LENGTH;
        }


        /**
         * Describes a QT access as option, parameters and settings together; the QT methods of
         * UhfRadio take the same pieces as separate arguments.
         */
        public static final class QtAccess {
            /**
             * The QT methods map None to access code 0, Read to 1 and both write types to 2.
             */
            public enum QtAccessOption {
                None
                , Read
                , WriteTypeSequential
                , WriteTypeRandom;
            }

            public QtAccessOption option;
            public QtAccessParams params;
            public QtSettings settings;


            public static class QtAccessParams {
                public BlockReadParams read;
                public BlockWriteParams blockWrite;
                public MultiWriteParams multiWrite;
            }
        }


        /**
         * Holds one permission for each password and memory bank; of only forwards to the private
         * constructor, with no null checks.
         */
        public static final class AccessPermissions {
            public final PasswordPermission killPassword;
            public final PasswordPermission accessPassword;
            public final MemoryPermission epcMemoryBank;
            public final MemoryPermission tidMemoryBank;
            public final MemoryPermission userMemoryBank;

            private AccessPermissions(
                    PasswordPermission killPasswordPermissions,
                    PasswordPermission accessPasswordPermissions,
                    MemoryPermission epcMemoryBankPermissions,
                    MemoryPermission tidMemoryBankPermissions,
                    MemoryPermission userMemoryBankPermissions) {
                killPassword = killPasswordPermissions;
                accessPassword = accessPasswordPermissions;
                epcMemoryBank = epcMemoryBankPermissions;
                tidMemoryBank = tidMemoryBankPermissions;
                userMemoryBank = userMemoryBankPermissions;
            }

            public static AccessPermissions of(
                    PasswordPermission killPasswordPermissions,
                    PasswordPermission accessPasswordPermissions,
                    MemoryPermission epcMemoryBankPermissions,
                    MemoryPermission tidMemoryBankPermissions,
                    MemoryPermission userMemoryBankPermissions) {
                return new AccessPermissions(
                        killPasswordPermissions,
                        accessPasswordPermissions,
                        epcMemoryBankPermissions,
                        tidMemoryBankPermissions,
                        userMemoryBankPermissions);
            }

            /**
             * bits equal the ordinals 0 to 4.
             */
            public enum PasswordPermission {
                RFID_18K6C_TAG_PWD_PERM_ACCESSIBLE(0x00)
                , RFID_18K6C_TAG_PWD_PERM_ALWAYS_ACCESSIBLE(0x01)
                , RFID_18K6C_TAG_PWD_PERM_SECURED_ACCESSIBLE(0x02)
                , RFID_18K6C_TAG_PWD_PERM_ALWAYS_NOT_ACCESSIBLE(0x03)
                , RFID_18K6C_TAG_PWD_PERM_NO_CHANGE(0x04);

                private final int bits;

                PasswordPermission(int bits) {
                    this.bits = bits;
                }

                public byte getBits() {
                    return (byte) bits;
                }

                /**
                 * True for bits 2 and 3: the explicit tests name exactly those two and the 0x02
                 * test matches the same pair, so NO_CHANGE (4) is not secured.
                 */
                boolean isSecured() {
                    return this == PasswordPermission.RFID_18K6C_TAG_PWD_PERM_SECURED_ACCESSIBLE
                            || this == PasswordPermission.RFID_18K6C_TAG_PWD_PERM_ALWAYS_NOT_ACCESSIBLE
                            || (bits & 0x02) != 0
                            ;
                }

                /**
                 * True for 1 and 3, so 3 is both secured and permanent, 2 is secured only and 1 is
                 * permanent only.
                 */
                boolean isPermanent() {
                    return this == PasswordPermission.RFID_18K6C_TAG_PWD_PERM_ALWAYS_ACCESSIBLE
                            || this == PasswordPermission.RFID_18K6C_TAG_PWD_PERM_ALWAYS_NOT_ACCESSIBLE
                            ;
                }
            }

            /**
             * Same layout as PasswordPermission, with the same isSecured and isPermanent result
             * for each bit value.
             */
            public enum MemoryPermission {
                RFID_18K6C_TAG_MEM_PERM_WRITEABLE(0x00)
                , RFID_18K6C_TAG_MEM_PERM_ALWAYS_WRITEABLE(0x01)
                , RFID_18K6C_TAG_MEM_PERM_SECURED_WRITEABLE(0x02)
                , RFID_18K6C_TAG_MEM_PERM_ALWAYS_NOT_WRITEABLE(0x03)
                , RFID_18K6C_TAG_MEM_PERM_NO_CHANGE(0x04);

                private final int bits;

                /**
                 * Equals getBits for every constant, since bits match the ordinals.
                 */
                public byte ordinalByte() {
                    return (byte) ordinal();
                }

                MemoryPermission(int bits) {
                    this.bits = bits;
                }

                public byte getBits() {
                    return (byte) bits;
                }

                boolean isSecured() {
                    return this == MemoryPermission.RFID_18K6C_TAG_MEM_PERM_SECURED_WRITEABLE
                            || this == MemoryPermission.RFID_18K6C_TAG_MEM_PERM_ALWAYS_NOT_WRITEABLE
                            || (bits & 0x02) != 0
                            ;
                }

                boolean isPermanent() {
                    return this == MemoryPermission.RFID_18K6C_TAG_MEM_PERM_ALWAYS_WRITEABLE
                            || this == MemoryPermission.RFID_18K6C_TAG_MEM_PERM_ALWAYS_NOT_WRITEABLE
                            ;
                }
            }
        }


        /**
         * Holds up to 8 select criteria as a private copy of the array; null or more than 8 throws
         * IllegalArgumentException. The copy is shallow, so the criterion objects themselves are
         * shared with the caller.
         */
        public static final class SelectCriteriaSet {
            public final SelectCriterion[] criteria;

            private SelectCriteriaSet(SelectCriterion... criterias) {
                if ((criterias == null)
                        || criterias.length > 8)
                    throw new IllegalArgumentException();

                criteria = criterias.clone();
            }

            public static final SelectCriteriaSet of(SelectCriterion... criterias) {
                return new SelectCriteriaSet(criterias);
            }
        }


        /**
         * Bank numbers 0 to 3, equal to the ordinals.
         */
        public enum MemoryBank {
            Reserved(0x00)
            , Epc(0x01)
            , Tid(0x02)
            , User(0x03);

            private final int bits;

            MemoryBank(int bits) {
                this.bits = bits;
            }

            public int getBits() {
                return bits;
            }

            /**
             * Maps by position: the StUhf.Bank constant at ordinal n becomes the MemoryBank at
             * ordinal n, and an ordinal above 3 throws ArrayIndexOutOfBoundsException.
             */
            public static final MemoryBank from(StUhf.Bank bank) {
                return values()[bank.ordinal()];
            }
        }


        /**
         * Filled by getTagInfo(byte) from the rf registers; the enum fields are decoded by ordinal
         * and the int fields are raw register values.
         */
        public static final class Iso18k6cConfig {
            public enum DivideRatio {
                DsbAsk
                , SsbAsk
                , PrAsk;
            }


            public enum DivideRatioMode {
                RFID_18K6C_DIVIDE_RATIO_8
                , RFID_18K6C_DIVIDE_RATIO_64DIV3;
            }


            public enum TariLength {
                HalfTari
                , OneTari;
            }


            public enum MillerNumber {
                RFID_18K6C_MILLER_NUMBER_FM0
                , RFID_18K6C_MILLER_NUMBER_2
                , RFID_18K6C_MILLER_NUMBER_4
                , RFID_18K6C_MILLER_NUMBER_8;
            }


            public DivideRatio divideRatio;
            public int tari;
            public TariLength tariLength;
            public int pulseWidth;
            public int rtCalibration;
            public int trCalibration;
            public DivideRatioMode divideRatioMode;
            public MillerNumber millerNumber;
            public int trLinkFrequency;
            public int varT2Delay;
            public int rxDelay;
            public int minT2Delay;
            public int txPropagationDelay;
        }


        public static final class SingulationMask {
            public final short offset;
            public final short count;
            public final byte[] mask;

            private SingulationMask(short offset, short count, byte[] mask) {
                this.offset = offset;
                this.count = count;
                // The mask array is cloned, so later changes to the caller's array are not seen; a
                // null mask throws NullPointerException.
                this.mask = mask.clone();
            }

            public static final SingulationMask of(short offset, short count, byte[] mask) {
                return new SingulationMask(offset, count, mask);
            }
        }


        public static final class SingulationCriterion {
            public final boolean match;
            public final SingulationMask mask;

            private SingulationCriterion(boolean match, SingulationMask singulationMask) {
                this.match = match;
                mask = singulationMask;
            }

            public static final SingulationCriterion of(boolean match, SingulationMask singulationMask) {
                return new SingulationCriterion(match, singulationMask);
            }

            public static final SingulationCriterion of(
                    boolean match,
                    short offset,
                    short count,
                    byte[] mask) {
                return new SingulationCriterion(match, SingulationMask.of(offset, count, mask));
            }
        }


        /**
         * count is the array length at creation; the array itself is kept, not copied. of() with
         * no arguments gives count 0, which setSingulationCriteria treats as disable.
         */
        public static final class SingulationCriteria {
            public final int count;
            public final SingulationCriterion[] criteria;

            private SingulationCriteria(int countCriteria, SingulationCriterion... pCriteria) {
                count = countCriteria;
                criteria = pCriteria;
            }

            public static SingulationCriteria of(SingulationCriterion... criterions) {
                return new SingulationCriteria(criterions.length, criterions);
            }
        }


        /**
         * Fixed-Q parameters as read by getQAlgorithmOf and written by setQAlgorithm; getType is
         * final, so asFixed only ever casts this class.
         */
        public static final class FixedQAlgorithm extends QAlgorithm {
            public final int qValue;
            public final byte retryCount;
            public final boolean toggleTarget;
            public final boolean repeatUntilNoTags;

            @Override
            public final QAlgorithmType getType() {
                return QAlgorithmType.FixedQ;
            }

            FixedQAlgorithm(
                    int qValue,
                    byte retryCount,
                    boolean toggleTarget,
                    boolean repeatUntilNoTags) {
                this.qValue = qValue;
                this.retryCount = retryCount;
                this.toggleTarget = toggleTarget;
                this.repeatUntilNoTags = repeatUntilNoTags;
            }

            public static final FixedQAlgorithm of(
                    int qValue,
                    byte retryCount,
                    boolean toggleTarget,
                    boolean repeatUntilNoTags) {
                return new FixedQAlgorithm(qValue, retryCount, toggleTarget, repeatUntilNoTags);
            }

            public static final FixedQAlgorithm of(
                    StUhf.Q qValue,
                    byte retryCount,
                    boolean toggleTarget,
                    boolean repeatUntilNoTags) {
                // Stores the ordinal of the given StUhf.Q as the Q value.
                return new FixedQAlgorithm(qValue.ordinal(), retryCount, toggleTarget, repeatUntilNoTags);
            }
        }


        /**
         * Dynamic-Q parameters; unlike FixedQAlgorithm it has min, max and a threshold multiplier
         * but no repeat flag.
         */
        public static final class DynamicQAlgorithm extends QAlgorithm {
            public final int startQValue;
            public final int minQValue;
            public final int maxQValue;
            public final byte retryCount;
            public final boolean toggleTarget;
            public final int thresholdMultiplier;

            @Override
            public final QAlgorithmType getType() {
                return QAlgorithmType.DynamicQ;
            }

            DynamicQAlgorithm(
                    int startQValue,
                    int minQValue,
                    int maxQValue,
                    byte retryCount,
                    boolean toggleTarget,
                    int thresholdMultiplier) {
                this.startQValue = startQValue;
                this.minQValue = minQValue;
                this.maxQValue = maxQValue;
                this.retryCount = retryCount;
                this.toggleTarget = toggleTarget;
                this.thresholdMultiplier = thresholdMultiplier;
            }

            public static final DynamicQAlgorithm of(
                    int startQValue,
                    int minQValue,
                    int maxQValue,
                    byte retryCount,
                    boolean toggleTarget,
                    int thresholdMultiplier) {
                return new DynamicQAlgorithm(startQValue, minQValue, maxQValue, retryCount, toggleTarget, thresholdMultiplier);
            }

            public static final DynamicQAlgorithm of(
                    StUhf.Q startQValue,
                    StUhf.Q minQValue,
                    StUhf.Q maxQValue,
                    byte retryCount,
                    boolean toggleTarget,
                    int thresholdMultiplier) {
                // Each StUhf.Q is stored by ordinal, as in the FixedQAlgorithm overload.
                return new DynamicQAlgorithm(startQValue.ordinal(), minQValue.ordinal(), maxQValue.ordinal(), retryCount, toggleTarget, thresholdMultiplier);
            }
        }


        /**
         * Base of the two Q algorithm classes; the as methods check getType before casting, so a
         * mismatch throws IllegalStateException rather than ClassCastException.
         */
        public static abstract class QAlgorithm {
            public abstract QAlgorithmType getType();

            public final FixedQAlgorithm asFixed() {
                if (this.getType() != QAlgorithmType.FixedQ)
                    throw new IllegalStateException();

                return (FixedQAlgorithm) this;
            }

            public final DynamicQAlgorithm asDynamic() {
                if (this.getType() != QAlgorithmType.DynamicQ)
                    throw new IllegalStateException();

                return (DynamicQAlgorithm) this;
            }
        }


        public static final class SelectMask {
            public final StUhf.Bank bank;
            public final int offset;
            public final int count;
            /**
             * The mask buffer is always 32 bytes (256 bits), whatever count says.
             */
            public final byte[] mask = new byte[32];

            public SelectMask(StUhf.Bank bank, int i_tagBitOffset, int i_tagBitLength, byte[] mask) {
                this.bank = bank;
                this.offset = i_tagBitOffset;
                this.count = i_tagBitLength;

                // Copies mask.length bytes: a shorter array leaves the rest zero, a longer one
                // throws ArrayIndexOutOfBoundsException at index 32, and null throws
                // NullPointerException.
                for (int i = 0; i < mask.length; i++) {
                    this.mask[i] = mask[i];
                }
            }

            public static SelectMask of(StUhf.Bank bank, int i_tagBitOffset, int i_tagBitLength, byte[] mask) {
                return new SelectMask(bank, i_tagBitOffset, i_tagBitLength, mask);
            }
        }


        public static final class SelectCriterion {
            public final SelectMask mask;
            public final SelectAction action;

            /**
             * Keeps both references without copying.
             */
            private SelectCriterion(SelectMask mask, SelectAction action) {
                this.mask = mask;
                this.action = action;
            }

            public static final SelectCriterion of(SelectMask mask, SelectAction action) {
                return new SelectCriterion(mask, action);
            }


            public static final SelectCriterion of(
                    StUhf.Bank bank,
                    int i_tagBitOffset,
                    int i_tagBitLength,
                    byte[] mask,
                    SelectAction.SelectTarget target,
                    SelectAction.SelectActionType action,
                    boolean enableTruncate
            ) {
                // Convenience overload that builds the mask and the action in one call.
                return new SelectCriterion(SelectMask.of(bank, i_tagBitOffset, i_tagBitLength, mask), SelectAction.of(target, action, enableTruncate));
            }
        }


        /**
         * Target and action are written by setSelectCriterion and decoded by ordinal in
         * getSelectCriterion and getTagsInAllBanks.
         */
        public static final class SelectAction {
            public enum SelectTarget {
                RFID_18K6C_TARGET_INVENTORY_S0
                , RFID_18K6C_TARGET_INVENTORY_S1
                , RFID_18K6C_TARGET_INVENTORY_S2
                , RFID_18K6C_TARGET_INVENTORY_S3
                , RFID_18K6C_TARGET_SELECTED
            }


            /**
             * Ordinals 0 to 7 are the action codes read back from the truncate register.
             */
            public enum SelectActionType {
                RFID_18K6C_ACTION_ASLINVA_DSLINVB // assert SL or INV A; de-assert SL or inv B
                , RFID_18K6C_ACTION_ASLINVA_NOTHING // assert SL or INV A; do nothing
                , RFID_18K6C_ACTION_NOTHING_DSLINVB // no action; de-assert SL or INV B
                , RFID_18K6C_ACTION_NSLINVS_NOTHING // negate SL or INV; do nothing
                , RFID_18K6C_ACTION_DSLINVB_ASLINVA // de-assert SL or inv B; assert SL or inv A
                , RFID_18K6C_ACTION_DSLINVB_NOTHING // de-assert SL or inv B; do nothing
                , RFID_18K6C_ACTION_NOTHING_ASLINVA // do nothing; assert SL or inv A
                , RFID_18K6C_ACTION_NOTHING_NSLINVS // do nothing; negate SL or inv
            }

            public final SelectTarget target;
            public final SelectActionType action;
            public final boolean enableTruncate;

            private SelectAction(
                    SelectTarget target,
                    SelectActionType action,
                    boolean enableTruncate
            ) {
                this.target = target;
                this.action = action;
                this.enableTruncate = enableTruncate;
            }

            public static final SelectAction of(
                    SelectTarget target,
                    SelectActionType action,
                    boolean enableTruncate) {
                return new SelectAction(target, action, enableTruncate);
            }
        }


        public static enum Protocol {
            Iso18k6c
        }

        /**
         * Each mode corresponds to one diag flag pattern in setResponseMode and getResponseMode.
         */
        public enum ResponseMode {
            Compact, Normal, Extended;
        }

        public enum SelectMode {
            Normal
            , Banked
            , Selector
            , Reserved;
        }

        public static final class TagInfoRaw {
            public SelectMode selectMode;
            public short address;
            public short bankSize;
            public short selectorAddress;
            public short defaultValue;
            public AccessMode accessMode;
        }


        public enum AccessMode {
            RW //可读可写
            , RO     //只读
            , WO;  //只写
        }


        public enum RegulatoryRegion {
            FccGeneric
            , EtsiGeneric
            , EtsiLbt;

            public int value() {
                return ordinal();
            }
        }


        /**
         * getContinuousMode reads a cycle count of 0xFFFF as Continuous.
         */
        public enum ContinuousMode {
            Continuous
            , Noncontinuous;
        }

        public static final class InventoryCriteria {
            public enum InventorySession {
                RFID_18K6C_INVENTORY_SESSION_S0
                , RFID_18K6C_INVENTORY_SESSION_S1
                , RFID_18K6C_INVENTORY_SESSION_S2
                , RFID_18K6C_INVENTORY_SESSION_S3;
            }

            public enum SessionTarget {
                RFID_18K6C_INVENTORY_SESSION_TARGET_A
                , RFID_18K6C_INVENTORY_SESSION_TARGET_B;
            }

            /**
             * ids start at 1 instead of following the ordinal; fromId searches linearly and throws
             * IllegalArgumentException for unknown ids, including 0.
             */
            public enum SelectedFlag {
                RFID_18K6C_SELECT_ALL(1)
                , RFID_18K6C_SELECT_DEASSERTED(2)
                , RFID_18K6C_SELECT_ASSERTED(3);

                int id;

                static public SelectedFlag fromId(int id) {
                    for (SelectedFlag e : SelectedFlag.values()) {
                        if (id == e.id) {
                            return e;
                        }
                    }

                    throw new IllegalArgumentException();
                }

                SelectedFlag(int id) {
                    this.id = id;
                }
            }


            /**
             * Public and mutable after of.
             */
            public SelectedFlag selected;
            public InventorySession session;
            public SessionTarget target;

            private InventoryCriteria(
                    SelectedFlag selected,
                    InventorySession session,
                    SessionTarget target) {
                this.selected = selected;
                this.session = session;
                this.target = target;
            }

            public static InventoryCriteria of(
                    SelectedFlag selected,
                    InventorySession session,
                    SessionTarget target) {
                return new InventoryCriteria(selected, session, target);
            }
        }


        /**
         * Result of getTagInfo(byte); detail is null unless protocol is Iso18k6c.
         */
        public static final class TagInfo {
            public boolean enabled;
            public long profileId;
            public int profileVersion;
            public Protocol protocol;
            public boolean denseReaderMode;
            public int widebandRssiSamples;
            public int narrowbandRssiSamples;
            public boolean realtimeRssiEnabled;
            public int realtimeWidebandRssiSamples;
            public int realtimeNarrowbandRssiSamples;
            public TagDetail detail;

            public static class TagDetail {
                public Iso18k6cConfig iso18k6c;
            }
        }


        public static final class HardwareVersion {
            public final int major;
            public final int minor;
            public final int maintenance;
            public final int release;

            /**
             * Stores the four numbers as given, with no range check.
             */
            private HardwareVersion(
                    int major,
                    int minor,
                    int maintenance,
                    int release) {
                this.major = major;
                this.minor = minor;
                this.maintenance = maintenance;
                this.release = release;
            }

            public static HardwareVersion of(int major, int minor, int maintenance, int release) {
                return new HardwareVersion(major, minor, maintenance, release);
            }
        }

        public static final class FirmwareVersion {
            public final int major;
            public final int minor;
            public final int maintenance;
            public final int release;

            private FirmwareVersion(
                    int major,
                    int minor,
                    int maintenance,
                    int release) {
                this.major = major;
                this.minor = minor;
                this.maintenance = maintenance;
                this.release = release;
            }

            public static FirmwareVersion of(int major, int minor, int maintenance, int release) {
                return new FirmwareVersion(major, minor, maintenance, release);
            }
        }

        /**
         * Returned by getAntennaSense for the port it selected.
         */
        public final static class AntennaSense {
            final public AntennaSenseState state;
            final public int antennaSenseValue;

            AntennaSense(AntennaSenseState state, int antennaSenseValue) {
                this.state = state;
                this.antennaSenseValue = antennaSenseValue;
            }

            static public AntennaSense of(AntennaSenseState state, int antennaSenseValue) {
                return new AntennaSense(state, antennaSenseValue);
            }

            public enum AntennaSenseState {
                Disabled, Enabled;
            }
        }

        /**
         * Returned by getAntennaConfig and accepted by setAntennaConfig; all fields are final.
         */
        public final static class AntennaConfig {
            final public int powerLevel;
            final public int dwellTime;
            final public int numberInventoryCycles;
            final public byte physicalRxPort;
            final public byte physicalTxPort;
            final public int antennaSenseThreshold;

            AntennaConfig(
                    int powerLevel,
                    int dwellTime,
                    int numberInventoryCycles,
                    byte phyRxPort,
                    byte phyTxPort,
                    int antennaSenseThreshold) {
                this.powerLevel = powerLevel;
                this.dwellTime = dwellTime;
                this.numberInventoryCycles = numberInventoryCycles;
                physicalRxPort = phyRxPort;
                physicalTxPort = phyTxPort;
                this.antennaSenseThreshold = antennaSenseThreshold;
            }

            static public AntennaConfig of(int powerLevel,
                                           int dwellTime,
                                           int numberInventoryCycles,
                                           byte phyRxPort,
                                           byte phyTxPort,
                                           int antennaSenseThreshold) {
                return new AntennaConfig(powerLevel,
                        dwellTime,
                        numberInventoryCycles,
                        phyRxPort,
                        phyTxPort,
                        antennaSenseThreshold);
            }
        }
    }

    /**
     * Selects antId and writes its transmit power into the live register, with no bounds check and
     * no result code; setAntennaPowerOem calls it first.
     */
    public final synchronized void setAntennaPowerRaw(
            int antId,
            int powerByDot1Dbm) throws IOException {
        this.commandWriter.setAntennaPort(antId);
        this.commandWriter.setTxPower(powerByDot1Dbm);
    }

    /**
     * Selects port antId and reads the selector back. Returns null if it does not read antId;
     * otherwise returns the power level of that port.
     */
    public final synchronized Integer getAntennaPower(int antId) throws IOException, TimeoutException {
        this.commandWriter.setAntennaPort(antId);
        int selector = this.registerSet.antenna.port.read().getValue();
        return selector != antId ? null : this.registerSet.antenna.txPower.read().getValue();
    }


    /**
     * Sets the power in the live register, then writes a control word and a data word to the OEM
     * init-control register pair and reads both back. A mismatch is only logged through DebugLog,
     * and the method returns normally either way.
     */
    public final synchronized void setAntennaPowerOem(
            int antId,
            int powerByDot1Dbm) throws IOException, TimeoutException, InterruptedException, RadioException {
        setAntennaPowerRaw(antId, powerByDot1Dbm);

        // The control word names the banked RF-power descriptor and carries antId; the data word
        // carries the power value.
        AntennaBlock.ControlWord ctrl = new AntennaBlock.ControlWord(
                AntennaBlock.Ox0706AntennaBlock_HST_ANT_DESC_RFPOWER_Banked.getAddress(),
                0,
                0,
                antId,
                0);

        AntennaBlock.DataWord data = new AntennaBlock.DataWord(powerByDot1Dbm);

        // Both words go in one writeRegisters call at the start address that is read back below.
        this.coreCommander.writeRegisters(AntennaBlock.Ox0C60_OEMCFGADDR_REG_INIT_CTRL_Repeat.getAddress(), new int[]{ctrl.encode(), data.encode()});

        int[] result;
        result = this.coreCommander.readRegisters(AntennaBlock.Ox0C60_OEMCFGADDR_REG_INIT_CTRL_Repeat.getAddress(), 2);

        // Each read-back word is compared with the encoded value it should match; both outcomes
        // are logged at info level.
        if (result[0] != ctrl.encode()) {
            DebugLog.info("", "power oem 0 error，should be " + ctrl.encode() + "  but " + result[0]);
        } else {
            DebugLog.info("", "power oem 0 ok，is" + result[0]);
        }

        if (result[1] != data.encode()) {
            DebugLog.info("", "power oem 1 error，should be " + data.encode() + "  but " + result[1]);
        } else {
            DebugLog.info("", "power oem 1 ok:，is" + result[1]);
        }
    }
}
