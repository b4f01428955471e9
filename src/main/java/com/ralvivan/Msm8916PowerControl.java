/*
 * Controls power to a set of peripherals by writing sysfs pin nodes, and lets only compatible
 * peripherals be held at once through named locks. A caller goes through a handle.
 * obtainOrCollision maps the request to a PowerFunction constant, whose obtain checks the
 * CONFLICTS table while holding the shared powerFlag lock. It then either takes that function's
 * own lock or returns the power types already held elsewhere that conflict with it. powerOn and
 * powerOff write pins, either from a function's pin table or directly in the handle, and several
 * of them set the place of the single port /dev/ttyHSL1 through xt_uart_a and xt_uart_b. Build
 * modes and the barcode model sit in BuildModeRegistry and are read again on every call, so they
 * pick both the lock and the pins.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.AppContext.BarcodeFunction;
import com.ralvivan.AppContext.HandleProvider;
import com.ralvivan.AppContext.PowerType;
import com.ralvivan.PinControlSet.PinControl;
import com.ralvivan.PinControlSet.PinControl.PinState;
import com.ralvivan.config.ConfigValue;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPort.CharSize;
import com.ralvivan.support.util.SerialPort.Parity;
import com.ralvivan.support.util.SerialPort.StopBits;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The handles and the adapter are instance fields, but the locks, the conflict table and the
 * build-mode values are static, so every instance of this class shares them.
 */
public class Msm8916PowerControl extends PowerControlBase {
    private static final String LOG_TAG = "SystemCtlMsm8916St908";
    /**
     * Taken around every collision check, obtain, release and pin-table power change. This keeps
     * the collision check and the taking of a function's lock in obtain from being split by
     * another powerFlag holder. obtain and powerOn call collisionsOf and the isLocked checks while
     * already holding it, and those take it again on the same thread.
     */
    private static final ProcessLock powerFlag = ProcessLock.createThreadAndProcessLock("FunctionPowerStatementFlag");

    Msm8916PowerControl() {
    }

    @Override
    public BarcodeFunction getBarcodeFunction() {
        return barcodeFunction;
    }

    /**
     * Holds the stored choices read by fromPowerType, the barcode adapter and the build-mode
     * holders. Each value is created with a distinct integer from 0 to 5, a default and an array
     * of modes.
     */
    private static final class BuildModeRegistry {
        private static ConfigValue<HandleProvider.UhfHandle.UhfBuildMode> uhfBuildMode = ConfigValue.create(0, HandleProvider.UhfHandle.UhfBuildMode.DefaultAsBuildOut, new HandleProvider.UhfHandle.UhfBuildMode[]{HandleProvider.UhfHandle.UhfBuildMode.DefaultAsBuildOut, HandleProvider.UhfHandle.UhfBuildMode.BuildIn});

        /**
         * The default St908NoSelected is not among the listed models. Any model other than
         * ZebraSE4710, that default included, maps to PowerFunction.Barcode in fromPowerType and
         * in the barcode handle's switches.
         */
        private static ConfigValue<BarcodeFunction.BarcodeModel> barcodeBuildMode = ConfigValue.create(1, BarcodeFunction.BarcodeModel.St908NoSelected, new BarcodeFunction.BarcodeModel[]{BarcodeFunction.BarcodeModel.MotorolaSE955, BarcodeFunction.BarcodeModel.HoneywellN4313, BarcodeFunction.BarcodeModel.HoneywellN3680, BarcodeFunction.BarcodeModel.ZebraEm1350, BarcodeFunction.BarcodeModel.ZebraSE4710, BarcodeFunction.BarcodeModel.NewLandEm3096});

        private static ConfigValue<HandleProvider.FarIrHandle.FarIrBuildMode> farIrBuildMode = ConfigValue.create(2, HandleProvider.FarIrHandle.FarIrBuildMode.DefaultAsBuildIn, new HandleProvider.FarIrHandle.FarIrBuildMode[]{HandleProvider.FarIrHandle.FarIrBuildMode.DefaultAsBuildIn, HandleProvider.FarIrHandle.FarIrBuildMode.JacketAsFarIrWithRs485});

        private static ConfigValue<HandleProvider.Rs485Handle.Rs485BuildMode> rs485BuildMode = ConfigValue.create(3, HandleProvider.Rs485Handle.Rs485BuildMode.DefaultAsNon, new HandleProvider.Rs485Handle.Rs485BuildMode[]{HandleProvider.Rs485Handle.Rs485BuildMode.DefaultAsNon, HandleProvider.Rs485Handle.Rs485BuildMode.JacketAsFarIrWithRs485});

        /**
         * Only one thermometer mode is listed, and it is both the default and the only case the
         * thermometer handle's power methods accept.
         */
        private static ConfigValue<HandleProvider.InfraredThermometerHandle.InfraredThermometerBuildMode> infraredThermometerBuildMode = ConfigValue.create(4, HandleProvider.InfraredThermometerHandle.InfraredThermometerBuildMode.DefaultAsJacketAsInfraredThermometerInRs485Place, new HandleProvider.InfraredThermometerHandle.InfraredThermometerBuildMode[]{HandleProvider.InfraredThermometerHandle.InfraredThermometerBuildMode.DefaultAsJacketAsInfraredThermometerInRs485Place});

        private static ConfigValue<HandleProvider.LfHandle.LfBuildMode> lfBuildMode = ConfigValue.create(5, HandleProvider.LfHandle.LfBuildMode.DefaultAsBuildIn, new HandleProvider.LfHandle.LfBuildMode[]{HandleProvider.LfHandle.LfBuildMode.DefaultAsBuildIn, HandleProvider.LfHandle.LfBuildMode.BuildOut});
    }

    /**
     * Each constant pairs a PowerType with a required state for eleven pins and with its own
     * process lock. In the pin tables, l means switch the pin on at power-on, o means switch it
     * off, and x means leave it. The last two columns are xt_uart_a and xt_uart_b and match the
     * TtyPort.PortPlace bits: Barcode has o,o, which is Top, and UhfInner has l,l, which is Inner.
     */
    private enum PowerFunction {
        Barcode(PowerType.Barcode, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.o, PinState.o, "Barcode"),
        /**
         * Every pin is x, so powerOn or powerOff on this constant writes no pin. It differs from
         * Barcode only in the conflict table and in having a lock of its own.
         */
        BarcodeOfSe4710(PowerType.Barcode, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "BarcodeOfZebraSe4710"),
        /**
         * FingerPrint and Printer set only the uart pins, to l,o, which is Bottom. Their handles
         * write their power pins directly.
         */
        FingerPrint(PowerType.FingerPrint, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.o, "FingerPrint"),
        Printer(PowerType.Printer, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.o, "Printer"),
        /**
         * UhfOuter switches on xt_uhf_en with uart pins o,l (Out). UhfInner switches on no power
         * pin and sets l,l (Inner).
         */
        UhfOuter(PowerType.Uhf, PinState.x, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.o, PinState.l, "UhfOuter"),
        UhfInner(PowerType.Uhf, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.l, "UhfInner"),
        /**
         * Lf and FarIr set only l,l (Inner) here. Their handles choose the power pins by build
         * mode.
         */
        Lf(PowerType.Lf, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.l, "Lf"),
        FarIr(PowerType.FarIr, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.l, "FarIr"),
        /**
         * Rs485 and InfraredThermometer leave every pin as x. Their handles drive the jacket pins
         * themselves with timed sequences.
         */
        Rs485(PowerType.Rs485, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "Rs485"),
        InfraredThermometer(PowerType.InfraredThermometer, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, "InfraredThermometer"),
        ;


        private final PowerType powerType;
        private final Map<PowerPin, PinState> pinStates;
        /**
         * Marks which holder owns this function. obtain takes it and release frees it, and other
         * functions' collision checks query it through isLockedByOthers.
         */
        private final ProcessLock processLock;

        // 可并行工作的功能组合，未列出的组合互斥
        private static enum Conflict {
            /**
             * P1 lists no partner, so Barcode stays false against every function and collides with
             * any function held elsewhere, BarcodeOfSe4710 included.
             */
            P1(Barcode),
            P2(FarIr, BarcodeOfSe4710),
            P3(FingerPrint, BarcodeOfSe4710),
            P4(Lf, BarcodeOfSe4710),
            P5(Printer, BarcodeOfSe4710),

            P6(UhfInner, BarcodeOfSe4710),
            P7(UhfOuter, BarcodeOfSe4710),

            P8(Rs485, BarcodeOfSe4710),
            P9(InfraredThermometer, BarcodeOfSe4710),
            /**
             * P10 repeats the pairs of P2 to P9 from the other side. The static block marks both
             * directions anyway, so the table comes out the same.
             */
            P10(BarcodeOfSe4710, FarIr, FingerPrint, Lf, Printer, UhfInner, UhfOuter, Rs485, InfraredThermometer);

            private final PowerFunction function;
            private final PowerFunction[] parallelFunctions;

            /**
             * The first argument is the function and the rest are the partners it may run beside.
             * An entry with no partners, like P1, marks nothing true.
             */
            Conflict(PowerFunction functionPowerStatement, PowerFunction... fs) {
                function = functionPowerStatement;
                parallelFunctions = fs;
            }

            public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> conflictMap() {
                return CONFLICTS;
            }

            /**
             * The outer key is the function being requested, the inner key is any function, and
             * true means both may be held at once. Every function has a row covering every
             * function, so a lookup by any PowerFunction finds a value.
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> CONFLICTS;

            static {
                // Every pair starts as false, meaning they conflict, and that includes each
                // function paired with itself.
                final HashMap<PowerFunction, Map<PowerFunction, Boolean>> 冲突配置 = new HashMap<>();
                for (final PowerFunction f : PowerFunction.values()) {
                    Map<PowerFunction, Boolean> map = new HashMap<>();
                    for (PowerFunction other : PowerFunction.values()) {
                        map.put(other, false);
                    }
                    冲突配置.put(f, map);
                }
                // Each entry sets true in both rows, which keeps the table symmetric. P2, for
                // example, makes both FarIr→BarcodeOfSe4710 and BarcodeOfSe4710→FarIr true.
                for (final Conflict 并行项 : Conflict.values()) {
                    final PowerFunction 功能配置 = 并行项.function;
                    final PowerFunction[] 可并行配置数组 = 并行项.parallelFunctions;
                    for (int i = 0; i < 可并行配置数组.length; i++) {
                        冲突配置.get(功能配置).put(可并行配置数组[i], true);
                        冲突配置.get(可并行配置数组[i]).put(功能配置, true);
                    }
                }

                // Rows and the outer map are wrapped unmodifiable, so callers of conflictMap
                // cannot change which pairs are allowed.
                for (final PowerFunction function : PowerFunction.values()) {
                    冲突配置.put(function, Collections.unmodifiableMap(冲突配置.get(function)));
                }
                CONFLICTS = Collections.unmodifiableMap(冲突配置);
            }
        }

        /**
         * The parameters come in a fixed order: scan, dc-in, uhf, lf, rfid 5V, io 3V3, print io,
         * rfid io1, rfid io2, uart a, uart b. The table columns above follow this order.
         * xt_uart1_start and xt_gps_3v3_en are not in the map, so powerOn and powerOff here never
         * write them.
         */
        PowerFunction(PowerType powerType, PinState scanEn, PinState DcInEn, PinState UhfEn, PinState lf,
                      PinState rfid5v, PinState io3v3En, PinState printer, PinState rfid1, PinState rfid2, PinState uartA, PinState uartB, String identifierId) {
            this.powerType = powerType;
            Map<PowerPin, PinState> pinsStates = new HashMap<>();
            pinsStates.put(PowerPin.xt_scan_en, scanEn);
            pinsStates.put(PowerPin.xt_dc_in_en, DcInEn);
            pinsStates.put(PowerPin.xt_uhf_en, UhfEn);
            pinsStates.put(PowerPin.xt_lf_en, lf);
            pinsStates.put(PowerPin.xt_rfid_5v_en, rfid5v);
            pinsStates.put(PowerPin.xt_reserved_io_3v3_en, io3v3En);
            pinsStates.put(PowerPin.xt_reserved_print_io, printer);
            pinsStates.put(PowerPin.xt_reserved_rfid_io1, rfid1);
            pinsStates.put(PowerPin.xt_reserved_rfid_io2, rfid2);
            pinsStates.put(PowerPin.xt_uart_a, uartA);
            pinsStates.put(PowerPin.xt_uart_b, uartB);
            pinStates = Collections.unmodifiableMap(pinsStates);
            // Each lock is named with the shared prefix plus identifierId. BarcodeOfSe4710
            // therefore uses "BarcodeOfZebraSe4710", and its lock is separate from Barcode's.
            processLock = ProcessLock.createProcessLock("FunctionPowerStatementFlag." + identifierId);
        }

        /**
         * Resolves the type through fromPowerType, so for Barcode and Uhf the answer depends on
         * the barcode model or UHF build mode at the moment of the call.
         */
        public static Set<PowerFunction> collisionsOf(PowerType newFunction) {
            return collisionsOf(fromPowerType(newFunction));
        }

        /**
         * Returns the functions that may not run beside the given one and are held elsewhere; an
         * empty set means no conflict. Each row is false against itself, so another holder of the
         * same function is also reported. A thread asking for Printer while Printer is held
         * elsewhere gets {Printer}.
         */
        public static Set<PowerFunction> collisionsOf(PowerFunction newFunctionPowerStatement) {
            if (newFunctionPowerStatement.isLockedByCurrentThread()) {
                // 对当前已经授权的函数，不存在冲突
                return Collections.unmodifiableSet(new HashSet<PowerFunction>());
            } else {
                final HashSet<PowerFunction> 当前冲突的功能集合 = new HashSet<>();
                try {
                    powerFlag.lock();
                    final HashMap<PowerFunction, Boolean> parallellMapForParameterFunctionStatement = new HashMap<>();
                    // The row is copied into a private map before the loop, so iteration runs over
                    // a map of its own.
                    parallellMapForParameterFunctionStatement.putAll(Conflict.conflictMap().get(newFunctionPowerStatement));
                    for (final PowerFunction statement : parallellMapForParameterFunctionStatement.keySet()) {
                        if (parallellMapForParameterFunctionStatement.get(statement) != null) {
                            // Worked case: FarIr is requested while Printer and BarcodeOfSe4710
                            // are both held elsewhere. FarIr→Printer is false, so Printer is
                            // added. FarIr→BarcodeOfSe4710 is true, so it is skipped, and the
                            // result is {Printer}.
                            if (!parallellMapForParameterFunctionStatement.get(statement)) {
                                if (statement.isLockedByOthers()) {
                                    DebugLog.warn(LOG_TAG, "发现一个冲突功能：" + statement.powerType);
                                    // 既是互斥功能，也被锁定了，说明出现冲突
                                    当前冲突的功能集合.add(statement);
                                }
                            }
                        }
                    }
                } finally {
                    powerFlag.unlock();
                }
                return Collections.unmodifiableSet(当前冲突的功能集合);
            }
        }

        /**
         * Resolved on every call from the current barcode model or UHF build mode, so obtain,
         * power and release must see the same setting to act on the same constant.
         */
        public static PowerFunction fromPowerType(PowerType function) {
            // Barcode and Uhf ask AppContext each time. Every other listed type maps one to one,
            // and a type not listed reaches default and throws IllegalArgumentException.
            switch (function) {
                case Barcode:
                    switch (AppContext.getInstance().getBarcodeFunction().getAdapter().getModel()) {
                        case ZebraSE4710:
                            return BarcodeOfSe4710;
                        default:
                            return Barcode;
                    }
                case Uhf:
                    // Any UHF build mode other than DefaultAsBuildOut, BuildIn included, selects
                    // UhfInner.
                    return AppContext.getInstance().getHandleProvider().getUhfHandle().getBuildModeHolder().getBuildMode() == HandleProvider.UhfHandle.UhfBuildMode.DefaultAsBuildOut ? UhfOuter
                            : UhfInner;
                case FingerPrint:
                    return FingerPrint;
                case FarIr:
                    return FarIr;
                case Lf:
                    return Lf;
                case Printer:
                    return Printer;
                case Rs485:
                    return Rs485;
                case InfraredThermometer:
                    return InfraredThermometer;
                default:
                    throw new IllegalArgumentException();
            }
        }


        /**
         * Returns an empty set on success, or when this thread already holds the lock. Otherwise
         * it returns the power types of the conflicting holders and leaves the lock untaken. A
         * repeat call returns before processLock.lock, so the lock is taken once per hold and one
         * release frees it.
         */
        public Set<PowerType> obtain() {
            powerFlag.lock();
            try {
                if (processLock.isLockedByCurrentThread()) {
                    DebugLog.trace(LOG_TAG, "obtain:", powerType.name(),
                            " is locked here");
                    return new HashSet<>();
                }
                final Set<PowerFunction> fpss = collisionsOf(this);
                // UhfOuter and UhfInner both map to PowerType.Uhf, so the returned set can be
                // smaller than the set of conflicting functions.
                if (fpss.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (PowerFunction fps : fpss) {
                        sb.append(" " + fps.name());
                    }
                    DebugLog.trace(LOG_TAG, "obtain:", powerType.name(),
                            " failed with collision :", sb);
                    HashSet<PowerType> retRaw = new HashSet<>();
                    for (PowerFunction fs : fpss) {
                        retRaw.add(fs.powerType);
                    }
                    return Collections.unmodifiableSet(retRaw);
                } else {
                    DebugLog.debug(LOG_TAG, "obtain:", powerType.name(),
                            " is not locked here");
                    // Taken while powerFlag is still held, so no other powerFlag holder can lock a
                    // conflicting function between the check above and this lock.
                    processLock.lock();
                    DebugLog.trace(LOG_TAG, "obtain:" + powerType.name() + " relock success? true");
                    return new HashSet<>();
                }
            } finally {
                powerFlag.unlock();
            }
        }

        /**
         * Reports whether the lock is held by anyone other than the current thread. collisionsOf
         * uses this to decide which functions conflict.
         */
        public boolean isLockedByOthers() {
            powerFlag.lock();
            try {
                return processLock.isLockedByOthers();
            } finally {
                powerFlag.unlock();
            }
        }

        public boolean isLockedByCurrentThread() {
            powerFlag.lock();
            try {
                return processLock.isLockedByCurrentThread();
            } finally {
                powerFlag.unlock();
            }
        }


        /**
         * Unlocks without checking who owns the lock. Every handle's relinquish here checks
         * isLockedByCurrentThread before calling it.
         */
        public void release() {
            powerFlag.lock();
            try {
                processLock.unlock();
            } finally {
                powerFlag.unlock();
            }
        }

        /**
         * Requires that this thread obtained the function first; otherwise it throws
         * IllegalStateException before writing any pin. The pins are written in the iteration
         * order of a HashMap, which is not specified, so no order between pins holds within one
         * call.
         */
        public void powerOn() {
            powerFlag.lock();
            try {
                if (!isLockedByCurrentThread()) {
                    throw new IllegalStateException("Obtain the function first please");
                }
                for (final PowerPin pin : pinStates.keySet()) {
                    PinState state = pinStates.get(pin);
                    if (state == null) {
                        throw new IllegalStateException("This function has not been implemented");
                    }
                    // For UhfOuter this switches on xt_uhf_en, clears xt_uart_a and sets
                    // xt_uart_b. Pins marked x keep whatever another function left there.
                    switch (state) {
                        case l:
                            pin.setEnabled(true);
                            break;
                        case o:
                            pin.setEnabled(false);
                            break;
                        case x:
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
            } finally {
                powerFlag.unlock();
            }
        }

        /**
         * Only pins marked l are switched off. For UhfOuter this clears xt_uhf_en and xt_uart_b,
         * which leaves the port at Top because xt_uart_a was already off. It needs the lock to
         * still be held, so it must come before release.
         */
        public void powerOff() {
            powerFlag.lock();
            try {
                if (!isLockedByCurrentThread()) {
                    throw new IllegalStateException("Obtain the function first please");
                }
                for (final PowerPin pin : pinStates.keySet()) {
                    PinState state = pinStates.get(pin);
                    if (state == null) {
                        throw new IllegalStateException("This function has not been implemented");
                    }
                    switch (state) {
                        case l:
                            pin.setEnabled(false);
                            break;
                        case o:
                        case x:
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
            } finally {
                powerFlag.unlock();
            }
        }
    }

    /**
     * Barcode power skips the pin table. powerOn and powerOff write xt_scan_en directly and do not
     * require obtain, while obtainOrCollision, isObtainedHere and relinquish pick the Barcode or
     * BarcodeOfSe4710 lock from the current model.
     */
    private BarcodeFunction barcodeFunction = new BarcodeFunction() {

        BarcodeAdapter barcodeAdapter = new BarcodeAdapter() {
            @Override
            public BarcodeModel getModel() {
                // Reads the registry on every call, so after setModel the next lock choice in the
                // barcode handle follows the new model.
                final BarcodeModel model = BuildModeRegistry.barcodeBuildMode.get();
                return model;

            }

            @Override
            public void setModel(BarcodeModel barcodeModel) throws IOException {
                BuildModeRegistry.barcodeBuildMode.set(barcodeModel);

            }

            @Override
            public boolean isModelSet() {
                return BuildModeRegistry.barcodeBuildMode.isSet();

            }

            @Override
            public void clearModel() {
                BuildModeRegistry.barcodeBuildMode.clear();
            }
        };

        @Override
        public String getDevicePath() {

            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public int getBaudRate() {

            return 9600;
        }

        @Override
        public void powerOn() {
            // The place is set before the scan enable, giving uart pins 0,0 (Top).
            TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);

            PowerPin.xt_scan_en.setEnabled(true);
        }

        @Override
        public void powerOff() {
            // Only xt_scan_en is cleared, so the port place stays at Top until another handle
            // changes it.
            PowerPin.xt_scan_en.setEnabled(false);
        }

        @Override
        public void stopUart() {
            // xt_uart1_start is in no pin table, so these two methods are the only ones here that
            // change it.
            PowerPin.xt_uart1_start.setEnabled(false);
        }

        @Override
        public void startUart() {
            PowerPin.xt_uart1_start.setEnabled(true);
        }

        @Override
        public Set<PowerType> obtainOrCollision() {
            final Set<PowerType> set;
            // ZebraSE4710 takes a lock that conflicts only with Barcode. Every other model takes
            // Barcode's lock, which conflicts with every function.
            switch (AppContext.getInstance().getBarcodeFunction().getAdapter().getModel()) {

                case ZebraSE4710:
                    set = PowerFunction.BarcodeOfSe4710.obtain();
                    break;
                default:
                    set = PowerFunction.Barcode.obtain();
                    break;
            }

            return set;
        }

        @Override
        public boolean isObtainedHere() {
            final boolean isLocked;
            switch (AppContext.getInstance().getBarcodeFunction().getAdapter().getModel()) {

                case ZebraSE4710:
                    isLocked = PowerFunction.BarcodeOfSe4710.isLockedByCurrentThread();
                    break;
                default:
                    isLocked = PowerFunction.Barcode.isLockedByCurrentThread();
                    break;
            }
            return isLocked;
        }

        @Override
        public void relinquish() {
            // Releases only a lock this thread holds, so calling it without a prior obtain does
            // nothing.
            switch (AppContext.getInstance().getBarcodeFunction().getAdapter().getModel()) {

                case ZebraSE4710:
                    if (PowerFunction.BarcodeOfSe4710.isLockedByCurrentThread()) {
                        PowerFunction.BarcodeOfSe4710.release();
                    }
                    break;
                default:
                    if (PowerFunction.Barcode.isLockedByCurrentThread()) {
                        PowerFunction.Barcode.release();
                    }
                    break;
            }
        }


        @Override
        public BarcodeAdapter getAdapter() {
            return barcodeAdapter;
        }
    };

    @Override
    public com.ralvivan.AppContext.HandleProvider getHandleProvider() {
        return handleProvider;
    }

    /**
     * Returns the same handle instances on every call. Several handles read their own build mode
     * back through AppContext.getInstance().getHandleProvider() rather than through these fields.
     */
    private final HandleProvider handleProvider = new HandleProvider() {
        @Override
        public UhfHandle getUhfHandle() {
            return uhfHandle;
        }

        @Override
        public LfHandle getLfHandle() {
            return lfHandle;
        }

        @Override
        public FarIrHandle getFarIrHandle() {
            return farIrHandle;
        }

        @Override
        public FingerPrintHandle getFingerPrintHandle() {
            return fingerPrintHandle;
        }

        @Override
        public PrinterHandle getPrinterHandle() {
            return printerHandle;
        }

        @Override
        public Rs485Handle getRs485Handle() {
            return rs485Handle;
        }

        @Override
        public InfraredThermometerHandle getInfraredThermometerHandle() {
            return infraredThermometerHandle;
        }
    };

    /**
     * This is the only handle whose powerOn goes through PowerFunction.powerOn. It therefore
     * throws IllegalStateException unless obtainOrCollision succeeded on the same thread first.
     */
    private final HandleProvider.UhfHandle uhfHandle = new HandleProvider.UhfHandle() {

        private final UhfBuildModeHolder buildModeHolder = new UhfBuildModeHolder() {
            @Override
            public UhfBuildMode getBuildMode() {
                final UhfBuildMode configuration = BuildModeRegistry.uhfBuildMode.get();
                return configuration;
            }

            @Override
            public void setBuildMode(UhfBuildMode uhfConfiguration) throws IOException {
                BuildModeRegistry.uhfBuildMode.set(uhfConfiguration);
            }

            @Override
            public boolean isBuildModeSet() {
                return BuildModeRegistry.uhfBuildMode.isSet();
            }

        };

        @Override
        public String getDevicePath() {

            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public synchronized void powerOn() {
            DebugLog.trace(LOG_TAG, "uhfHandle:powerOn");
            // Resolved on each call. If the UHF build mode changes between obtain and powerOn, the
            // other constant is checked, its lock is not held, and powerOn throws.
            final PowerFunction uhfFunctionStatement = PowerFunction.fromPowerType(PowerType.Uhf);
            uhfFunctionStatement.powerOn();
            // The place repeats what the pin table already wrote: Inner is 1,1 as in UhfInner, and
            // Out is 0,1 as in UhfOuter.
            TtyPort.ttyHSL1.setPlace(uhfFunctionStatement == PowerFunction.UhfInner
                    ? TtyPort.PortPlace.Inner : TtyPort.PortPlace.Out);
        }

        @Override
        public synchronized void powerOff() {
            DebugLog.trace(LOG_TAG, "uhfHandle:powerOff");
            final PowerFunction uhfFunctionStatement = PowerFunction.fromPowerType(PowerType.Uhf);
            // Switching off the uart pins marked l leaves the port at Top for both UHF constants.
            uhfFunctionStatement.powerOff();
        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {
            DebugLog.trace(LOG_TAG, "uhfHandle:obtainOrCollision");
            final PowerFunction uhfFunctionStatement = PowerFunction.fromPowerType(PowerType.Uhf);
            return uhfFunctionStatement.obtain();
        }

        @Override
        public synchronized void relinquish() {
            DebugLog.trace(LOG_TAG, "uhfHandle:relinquish");
            final PowerFunction uhfFunctionStatement = PowerFunction.fromPowerType(PowerType.Uhf);
            if (uhfFunctionStatement.isLockedByCurrentThread()) {
                uhfFunctionStatement.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            DebugLog.trace(LOG_TAG, "uhfHandle:isObtainedHere");
            return PowerFunction.fromPowerType(PowerType.Uhf)
                    .isLockedByCurrentThread();
        }

        @Override
        public UhfBuildModeHolder getBuildModeHolder() {
            return buildModeHolder;
        }

    };

    /**
     * Powers the LF transceiver by writing pins directly rather than through the Lf pin table, and
     * without checking obtain. currentModel records which model is powered, so powerOff knows
     * which pin to clear.
     */
    private final HandleProvider.LfHandle lfHandle = new HandleProvider.LfHandle() {

        // Null means nothing is powered. It is set only after the pin writes of a branch of
        // powerOn that succeeds, and cleared at the end of powerOff.
        private TransceiverModel currentModel;

        private final LfBuildModeHolder buildModeHolder = new LfBuildModeHolder() {

            @Override
            public LfBuildMode getBuildMode() {
                final LfBuildMode configuration = BuildModeRegistry.lfBuildMode.get();
                return configuration;
            }

            @Override
            public void setBuildMode(LfBuildMode lfBuildMode) throws IOException {
                BuildModeRegistry.lfBuildMode.set(lfBuildMode);
            }

            @Override
            public boolean isBuildModeSet() {
                return BuildModeRegistry.lfBuildMode.isSet();
            }

        };

        @Override
        public String getDevicePath() {

            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public synchronized void powerOn(TransceiverModel transceiverModel) {
            if (transceiverModel == null) {
                throw new IllegalArgumentException();
            }

            // 先关闭当前模式
            if (currentModel != null) {
                powerOff();
            }

            DebugLog.trace(LOG_TAG, "lfHandle:powerOn");
            // Model A uses xt_rfid_5v_en when built in and xt_uhf_en when built out. B, B2 and C
            // work only built in, with xt_lf_en, and D only built out, with xt_uhf_en. An
            // unsupported pair calls reportUnsupported and throws IllegalArgumentException, and
            // currentModel stays null because the powerOff above already cleared it.
            switch (transceiverModel) {
                case TransceiverModelA:
                    // The build mode is read through AppContext here and read again in powerOff.
                    // Both calls must see the same mode for powerOff to clear the pin that was
                    // set.
                    switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
                        case DefaultAsBuildIn:
                            TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Inner);
                            PowerPin.xt_rfid_5v_en.setEnabled(true);
                            currentModel = transceiverModel;
                            break;
                        case BuildOut:
                            TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Out);
                            PowerPin.xt_uhf_en.setEnabled(true);
                            currentModel = transceiverModel;
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                    break;
                case TransceiverModelB:
                case TransceiverModelB2:
                case TransceiverModelC:
                    switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
                        case DefaultAsBuildIn:
                            TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Inner);
                            PowerPin.xt_lf_en.setEnabled(true);
                            currentModel = transceiverModel;
                            break;
                        case BuildOut:
                            AppContext.getInstance().reportUnsupported();
                            throw new IllegalArgumentException();
                        default:
                            throw new IllegalStateException();
                    }
                    break;
                case TransceiverModelD:
                    switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
                        case DefaultAsBuildIn:
                            AppContext.getInstance().reportUnsupported();
                            throw new IllegalArgumentException();
                        case BuildOut:
                            TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Out);
                            PowerPin.xt_uhf_en.setEnabled(true);
                            currentModel = transceiverModel;
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                    break;
                default:
                    throw new IllegalArgumentException();

            }
        }

        @Override
        public synchronized void powerOff() {
            DebugLog.trace(LOG_TAG, "lfHandle:powerOff");
            // Does nothing when no model is powered, so a second call in a row has no effect.
            if (currentModel != null) {
                // Each branch returns the place to Top and clears the pin its powerOn branch set;
                // for model A built in, that pin is xt_rfid_5v_en.
                switch (currentModel) {
                    case TransceiverModelA:
                        switch (AppContext.getInstance().getHandleProvider().getLfHandle()
                                .getBuildModeHolder().getBuildMode()) {
                            case DefaultAsBuildIn:
                                TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);
                                PowerPin.xt_rfid_5v_en.setEnabled(false);
                                break;
                            case BuildOut:
                                TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);
                                PowerPin.xt_uhf_en.setEnabled(false);
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        break;
                    case TransceiverModelB:
                    case TransceiverModelB2:
                    case TransceiverModelC:
                        switch (AppContext.getInstance().getHandleProvider().getLfHandle()
                                .getBuildModeHolder().getBuildMode()) {
                            case DefaultAsBuildIn:
                                TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);
                                PowerPin.xt_lf_en.setEnabled(false);
                                break;
                            case BuildOut:
                                AppContext.getInstance().reportUnsupported();
                                throw new IllegalArgumentException();
                            default:
                                throw new IllegalStateException();
                        }
                        break;
                    case TransceiverModelD:
                        switch (AppContext.getInstance().getHandleProvider().getLfHandle()
                                .getBuildModeHolder().getBuildMode()) {
                            case DefaultAsBuildIn:
                                AppContext.getInstance().reportUnsupported();
                                throw new IllegalArgumentException();
                            case BuildOut:
                                TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);
                                PowerPin.xt_uhf_en.setEnabled(false);
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        break;
                    default:
                        throw new IllegalStateException();
                }
                // Reached only when no branch threw. If a branch throws, currentModel keeps its
                // value.
                currentModel = null;
            }
        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {
            DebugLog.trace(LOG_TAG, "lfHandle:obtainOrCollision");
            // PowerType.Lf always maps to PowerFunction.Lf, whose conflict row allows only
            // BarcodeOfSe4710 alongside it.
            final PowerFunction uhfFunctionStatement = PowerFunction.fromPowerType(PowerType.Lf);
            final Set<PowerType> ret = uhfFunctionStatement.obtain();
            DebugLog.trace(LOG_TAG, "lfHandle:obtainOrCollision:" + ret);
            return ret;

        }

        @Override
        public synchronized void relinquish() {
            DebugLog.trace(LOG_TAG, "lfHandle:relinquish");
            final PowerFunction uhfFunctionStatement = PowerFunction.fromPowerType(PowerType.Lf);
            if (uhfFunctionStatement.isLockedByCurrentThread()) {
                uhfFunctionStatement.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.fromPowerType(PowerType.Lf).isLockedByCurrentThread();
        }

        @Override
        public LfBuildModeHolder getBuildModeHolder() {
            return buildModeHolder;
        }

    };

    /**
     * Uses the FarIr lock directly rather than through fromPowerType. It writes pins under
     * powerFlag and does not check obtain.
     */
    private final HandleProvider.FarIrHandle farIrHandle = new HandleProvider.FarIrHandle() {

        private final FarIrBuildModeHolder buildModeHolder = new FarIrBuildModeHolder() {
            @Override
            public FarIrBuildMode getBuildMode() {
                final FarIrBuildMode configuration = BuildModeRegistry.farIrBuildMode.get();
                return configuration;
            }

            @Override
            public void setBuildMode(FarIrBuildMode farIrBuildMode) throws IOException {
                BuildModeRegistry.farIrBuildMode.set(farIrBuildMode);
            }

            @Override
            public boolean isBuildModeSet() {
                return BuildModeRegistry.farIrBuildMode.isSet();
            }

        };


        @Override
        public SerialPort.Config getSerialPortConfig() {
            // The serial settings are fixed: ttyHSL1, 1200 baud, CSize8, Parity.Event and one stop
            // bit. This handle returns a whole Config rather than a path and a baud rate.
            return SerialPort.Config.create(
                    TtyPort.ttyHSL1.getPath(), 1200, 386,
                    CharSize.CSize8, Parity.Event, StopBits.StopBits1);
        }

        @Override
        public synchronized void powerOn() {
            // Holding powerFlag keeps these writes from interleaving with pin-table power changes,
            // obtain and release, which all take it too.
            powerFlag.lock();
            try {
                switch (AppContext.getInstance().getHandleProvider().getFarIrHandle()
                        .getBuildModeHolder().getBuildMode()) {
                    // Built in, it uses place Inner and xt_lf_en. In jacket mode it uses place Out
                    // plus xt_uhf_en, xt_reserved_rfid_io1 and xt_reserved_io_3v3_en, the same
                    // pins the RS485 and thermometer handles drive.
                    case DefaultAsBuildIn:
                        TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Inner);
                        PowerPin.xt_lf_en.setEnabled(true);
                        break;
                    case JacketAsFarIrWithRs485:
                        TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Out);
                        PowerPin.xt_uhf_en.setEnabled(true);
                        PowerPin.xt_reserved_rfid_io1.setEnabled(true);
                        PowerPin.xt_reserved_io_3v3_en.setEnabled(true);
                        break;
                    default:
                        throw new IllegalStateException();
                }
            } finally {
                powerFlag.unlock();
            }
        }

        @Override
        public synchronized void powerOff() {
            powerFlag.lock();
            try {
                // The build mode is read again, and each branch clears exactly the pins its
                // powerOn branch set and returns the place to Top.
                switch (AppContext.getInstance().getHandleProvider().getFarIrHandle()
                        .getBuildModeHolder().getBuildMode()) {
                    case DefaultAsBuildIn:
                        TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);
                        PowerPin.xt_lf_en.setEnabled(false);
                        break;
                    case JacketAsFarIrWithRs485:
                        TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);
                        PowerPin.xt_uhf_en.setEnabled(false);
                        PowerPin.xt_reserved_rfid_io1.setEnabled(false);
                        PowerPin.xt_reserved_io_3v3_en.setEnabled(false);
                        break;
                    default:
                        throw new IllegalStateException();
                }
            } finally {
                powerFlag.unlock();

            }
        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {
            return PowerFunction.FarIr.obtain();
        }

        @Override
        public synchronized void relinquish() {
            if (PowerFunction.FarIr.isLockedByCurrentThread()) {
                PowerFunction.FarIr.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.FarIr.isLockedByCurrentThread();
        }

        @Override
        public FarIrBuildModeHolder getBuildModeHolder() {
            return buildModeHolder;
        }

    };

    /**
     * Fingerprint power is only xt_lf_en, written directly with no place change and no obtain
     * check. The lock comes from fromPowerType, which always yields FingerPrint.
     */
    private final HandleProvider.FingerPrintHandle fingerPrintHandle = new HandleProvider.FingerPrintHandle() {

        @Override
        public SerialPort.Config getSerialPortConfig() {
            // This handle returns no serial configuration, so a caller receives null.
            return null;
        }

        @Override
        public synchronized void powerOn() {
            PowerPin.xt_lf_en.setEnabled(true);
        }

        @Override
        public synchronized void powerOff() {
            PowerPin.xt_lf_en.setEnabled(false);

        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {
            DebugLog.trace(LOG_TAG, "fingerPrintHandle:obtainOrCollision");
            final PowerFunction uhfFunctionStatement = PowerFunction
                    .fromPowerType(PowerType.FingerPrint);
            final Set<PowerType> 冲突信息 = uhfFunctionStatement.obtain();
            return 冲突信息;
        }

        @Override
        public synchronized void relinquish() {
            DebugLog.trace(LOG_TAG, "fingerPrintHandle:relinquish");
            final PowerFunction uhfFunctionStatement = PowerFunction.fromPowerType(PowerType.FingerPrint);
            if (uhfFunctionStatement.isLockedByCurrentThread()) {
                uhfFunctionStatement.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            DebugLog.trace(LOG_TAG, "fingerPrintHandle:isObtainedHere");
            return PowerFunction.fromPowerType(PowerType.FingerPrint).isLockedByCurrentThread();

        }

    };

    /**
     * Its methods are not synchronized on the handle. powerOn switches on xt_dc_in_en and then
     * selects place Bottom (uart pins 1,0), and nothing checks obtain.
     */
    private final HandleProvider.PrinterHandle printerHandle = new HandleProvider.PrinterHandle() {
        @Override
        public SerialPort.Config getSerialPortConfig() {
            // ttyHSL1 at 9600 baud, CSize8, Parity.Non and one stop bit.
            return SerialPort.Config.create(TtyPort.ttyHSL1.getPath(), 9600,
                    386, CharSize.CSize8, Parity.Non,
                    StopBits.StopBits1);
        }

        @Override
        public void powerOn() {
            PowerPin.xt_dc_in_en.setEnabled(true);
            TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Bottom);
        }

        @Override
        public void powerOff() {
            // Only xt_dc_in_en is cleared, so the place stays Bottom.
            PowerPin.xt_dc_in_en.setEnabled(false);
        }

        @Override
        public Set<PowerType> obtainOrCollision() {
            return PowerFunction.Printer.obtain();
        }

        @Override
        public void relinquish() {
            if (PowerFunction.Printer.isLockedByCurrentThread()) {
                PowerFunction.Printer.release();
            }
        }

        @Override
        public boolean isObtainedHere() {
            return PowerFunction.Printer.isLockedByCurrentThread();
        }

    };

    /**
     * RS485 works only in the jacket build mode. With the default DefaultAsNon, both power methods
     * throw IllegalStateException, so setBuildMode(JacketAsFarIrWithRs485) has to come first.
     */
    private HandleProvider.Rs485Handle rs485Handle = new HandleProvider.Rs485Handle() {

        private final Rs485BuildModeHolder buildModeHolder = new Rs485BuildModeHolder() {
            @Override
            public Rs485BuildMode getBuildMode() {
                final Rs485BuildMode configuration = BuildModeRegistry.rs485BuildMode.get();
                return configuration;
            }

            @Override
            public void setBuildMode(Rs485BuildMode rs485BuildMode) throws IOException {
                BuildModeRegistry.rs485BuildMode.set(rs485BuildMode);
            }

            @Override
            public boolean isBuildModeSet() {
                return BuildModeRegistry.rs485BuildMode.isSet();
            }

        };

        @Override
        public void relinquish() {
            if (PowerFunction.Rs485.isLockedByCurrentThread()) {
                PowerFunction.Rs485.release();
            }
        }

        @Override
        public Set<PowerType> obtainOrCollision() {
            return PowerFunction.Rs485.obtain();
        }

        @Override
        public boolean isObtainedHere() {
            return PowerFunction.Rs485.isLockedByCurrentThread();
        }

        @Override
        public String getDevicePath() {
            return TtyPort.ttyHSL1.getPath();
        }

        // Nothing here checks obtain, so the caller is expected to hold the Rs485 lock before
        // powering.
        @Override
        public void powerOn() {
            switch (AppContext.getInstance().getHandleProvider().getRs485Handle()
                    .getBuildModeHolder().getBuildMode()) {
                case DefaultAsNon:
                    throw new IllegalStateException();

                case JacketAsFarIrWithRs485:
                    TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Out);
                    // 上电时序：先设置控制脚，延时后再使能电源
                    PowerPin.xt_reserved_rfid_io1.setEnabled(false);
                    PowerPin.xt_reserved_rfid_io2.setEnabled(true);
                    PowerPin.xt_reserved_io_3v3_en.setEnabled(true);

                    // The waits separate the control pins, the power enable and the release of
                    // io2. The caller is blocked for 100 + 100 + 10 = 210 ms, and
                    // SystemClock.sleep does not return early on interrupt.
                    SystemClock.sleep(100);
                    PowerPin.xt_uhf_en.setEnabled(true);
                    SystemClock.sleep(100);
                    PowerPin.xt_reserved_rfid_io2.setEnabled(false);
                    SystemClock.sleep(10);
                    break;

                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public void powerOff() {
            switch (AppContext.getInstance().getHandleProvider().getRs485Handle()
                    .getBuildModeHolder().getBuildMode()) {
                case DefaultAsNon:
                    throw new IllegalStateException();

                case JacketAsFarIrWithRs485:
                    // The place goes back to Top before the power-down sequence starts.
                    TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);
                    // 断电时序
                    PowerPin.xt_reserved_rfid_io2.setEnabled(true);
                    // Power-off mirrors power-on: io2 rises before uhf_en drops, io_3v3 drops 100
                    // ms later, and both rfid io pins end low. The waits total 20 + 100 + 10 = 130
                    // ms.
                    SystemClock.sleep(20);
                    PowerPin.xt_uhf_en.setEnabled(false);
                    SystemClock.sleep(100);
                    PowerPin.xt_reserved_io_3v3_en.setEnabled(false);
                    SystemClock.sleep(10);
                    PowerPin.xt_reserved_rfid_io1.setEnabled(false);
                    PowerPin.xt_reserved_rfid_io2.setEnabled(false);

                    break;

                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public Rs485BuildModeHolder getBuildModeHolder() {
            return buildModeHolder;
        }

    };

    /**
     * In jacket mode it drives the same pins as RS485 and far infrared. Its conflict row is false
     * against both, so obtainOrCollision lets only one of them be held at a time.
     */
    private HandleProvider.InfraredThermometerHandle infraredThermometerHandle = new HandleProvider.InfraredThermometerHandle() {

        private final InfraredThermometerBuildModeHolder buildModeHolder = new InfraredThermometerBuildModeHolder() {
            @Override
            public InfraredThermometerBuildMode getBuildMode() {
                final InfraredThermometerBuildMode configuration = BuildModeRegistry.infraredThermometerBuildMode.get();
                return configuration;
            }

            @Override
            public void setBuildMode(InfraredThermometerBuildMode infraredThermometerBuildMode) throws IOException {
                BuildModeRegistry.infraredThermometerBuildMode.set(infraredThermometerBuildMode);
            }

            @Override
            public boolean isBuildModeSet() {
                return BuildModeRegistry.infraredThermometerBuildMode.isSet();
            }

        };

        @Override
        public void relinquish() {
            if (PowerFunction.InfraredThermometer.isLockedByCurrentThread()) {
                PowerFunction.InfraredThermometer.release();
            }
        }

        @Override
        public Set<PowerType> obtainOrCollision() {
            return PowerFunction.InfraredThermometer.obtain();
        }

        @Override
        public boolean isObtainedHere() {
            return PowerFunction.InfraredThermometer.isLockedByCurrentThread();
        }

        @Override
        public String getDevicePath() {
            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public void powerOn() {
            switch (AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle()
                    .getBuildModeHolder().getBuildMode()) {

                // Uses the same pins as the RS485 start, but uhf_en comes on together with the
                // others, and a single 100 ms wait comes before io2 is released.
                case DefaultAsJacketAsInfraredThermometerInRs485Place:
                    TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Out);
                    PowerPin.xt_reserved_rfid_io1.setEnabled(false);
                    PowerPin.xt_reserved_rfid_io2.setEnabled(true);
                    PowerPin.xt_reserved_io_3v3_en.setEnabled(true);
                    PowerPin.xt_uhf_en.setEnabled(true);
                    SystemClock.sleep(100);
                    PowerPin.xt_reserved_rfid_io2.setEnabled(false);
                    break;

                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public void powerOff() {
            switch (AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle()
                    .getBuildModeHolder().getBuildMode()) {
                case DefaultAsJacketAsInfraredThermometerInRs485Place:
                    TtyPort.ttyHSL1.setPlace(TtyPort.PortPlace.Top);

                    // There are no waits here, unlike RS485 power-off. io2 is raised, the power
                    // pins drop, and then both io pins return low.
                    PowerPin.xt_reserved_rfid_io2.setEnabled(true);
                    PowerPin.xt_uhf_en.setEnabled(false);
                    PowerPin.xt_reserved_io_3v3_en.setEnabled(false);
                    PowerPin.xt_reserved_rfid_io1.setEnabled(false);
                    PowerPin.xt_reserved_rfid_io2.setEnabled(false);

                    break;

                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public InfraredThermometerBuildModeHolder getBuildModeHolder() {
            return buildModeHolder;
        }

    };

    /**
     * Reports conflicts without taking any function lock, and returns an empty set when this
     * thread already holds the function. Holders can change before the caller acts, so only
     * obtainOrCollision actually takes the lock.
     */
    @Override
    public Set<PowerType> getCollisions(PowerType f) {

        final HashSet<PowerType> ret = new HashSet<PowerType>();
        final Set<PowerFunction> fss = PowerFunction.collisionsOf(f);
        for (final PowerFunction function : fss) {
            ret.add(function.powerType);
        }
        return Collections.unmodifiableSet(ret);
    }

    /**
     * A single serial device serves every handle here. setPlace writes a place's two bits to
     * xt_uart_a and xt_uart_b.
     */
    private enum TtyPort {
        ttyHSL1("/dev/ttyHSL1");

        private final String path;

        public final String getPath() {
            return path;
        }

        TtyPort(String path) {
            this.path = path;
        }

        /**
         * Null throws IllegalArgumentException before any write. Bottom, for example, switches on
         * xt_uart_a and switches off xt_uart_b.
         */
        public void setPlace(PortPlace place) {
            if (place == null) {
                throw new IllegalArgumentException();
            }
            PowerPin.xt_uart_a.setEnabled(place.isASet());

            PowerPin.xt_uart_b.setEnabled(place.isBSet());
        }

        public enum PortPlace {
            /**
             * Barcode uses Top, the printer Bottom, built-out UHF and the jacket peripherals Out,
             * and built-in UHF, LF or far infrared Inner.
             */
            Top(0, 0), Bottom(1, 0), Out(0, 1), Inner(1, 1);

            private final int aValue;
            private final int bValue;

            /**
             * Values other than 0 or 1 throw, which would fail PortPlace initialization. The four
             * constants cover every combination of the two bits.
             */
            private PortPlace(int aValue, int bValue) {
                if (aValue != 0 && aValue != 1) {
                    throw new IllegalArgumentException();
                }
                if (bValue != 0 && bValue != 1) {
                    throw new IllegalArgumentException();
                }
                this.aValue = aValue;
                this.bValue = bValue;
            }

            public boolean isASet() {
                return aValue == 1;
            }

            public boolean isBSet() {
                return bValue == 1;
            }
        }
    }

    /**
     * Each pin is a sysfs node given by the directory and the short name passed in. All constants
     * here use the same xt_dev.68 directory, and writes go through SysFileNode.
     */
    private enum PowerPin implements PinControl {
        @Deprecated xt_gps_3v3_en("/sys/devices/soc.0/xt_dev.68/", "xt_gps_3v3_en"), xt_dc_in_en("/sys/devices/soc.0/xt_dev.68/", "xt_dc_in_en"), xt_lf_en("/sys/devices/soc.0/xt_dev.68/", "xt_lf_en"), xt_rfid_5v_en("/sys/devices/soc.0/xt_dev.68/", "xt_rfid_5v_en"), xt_uhf_en("/sys/devices/soc.0/xt_dev.68/", "xt_uhf_en"), xt_reserved_io_3v3_en("/sys/devices/soc.0/xt_dev.68/", "xt_io_3v3_en"), xt_reserved_print_io("/sys/devices/soc.0/xt_dev.68/", "xt_print_io"), xt_reserved_rfid_io1("/sys/devices/soc.0/xt_dev.68/", "xt_rfid_io1"), xt_reserved_rfid_io2("/sys/devices/soc.0/xt_dev.68/", "xt_rfid_io2"), xt_scan_en("/sys/devices/soc.0/xt_dev.68/", "xt_scan_en"), xt_uart1_start("/sys/devices/soc.0/xt_dev.68/", "xt_uart1_start"), xt_uart_a("/sys/devices/soc.0/xt_dev.68/", "xt_uart_a"), xt_uart_b("/sys/devices/soc.0/xt_dev.68/", "xt_uart_b");

        private static final String SYS_DIR = "/sys/devices/soc.0/xt_dev.68/";
        private final SysFileNode sysFile;

        private PowerPin(String path, String shortName) {
            sysFile = SysFileNode.create(path, shortName);
        }

        @Override
        public synchronized String getNodePath() {

            return sysFile.getPath();
        }

        /**
         * Synchronized on the pin constant, so two writes to one node never overlap, while writes
         * to different pins do not wait on each other.
         */
        @Override
        public synchronized void setEnabled(boolean enable) {
            sysFile.write(enable);
        }

        /**
         * Pins cannot be read back here because this always throws UnsupportedOperationException.
         * A pin's state is known only from what callers last wrote.
         */
        @Override
        public Boolean isEnabled() {
            throw new UnsupportedOperationException();
        }

    }
}
