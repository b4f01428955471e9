/*
 * Switches power and UART wake lines for a barcode scanner, UHF and LF readers, a far IR sensor
 * and a fingerprint module, and decides which of them may be claimed at once. Each device handle
 * writes sysfs pins through XtPin and sets a two-bit wake state on ttyHSL1, the one port every
 * handle and build mode uses. A function is claimed through PowerFunction: obtain checks the
 * conflict matrix against functions held elsewhere and then takes that function's own ProcessLock,
 * with each lock query or change wrapped in the shared functionFlag store under /data2.
 * XT_VBAT_OUT_EN, which several devices raise, is switched through a per-pin count instead of a
 * plain write. Build modes and the barcode model live in ConfigValue options read on each call, so
 * power methods follow the current setting.
 */
package com.ralvivan;

import com.ralvivan.AppContext.BarcodeFunction;
import com.ralvivan.AppContext.HandleProvider;
import com.ralvivan.AppContext.HandleProvider.FarIrHandle;
import com.ralvivan.AppContext.HandleProvider.FingerPrintHandle;
import com.ralvivan.AppContext.HandleProvider.LfHandle;
import com.ralvivan.AppContext.HandleProvider.UhfHandle;
import com.ralvivan.AppContext.PowerType;
import com.ralvivan.PinControlSet.PinControl;
import com.ralvivan.config.ConfigValue;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPort.CharSize;
import com.ralvivan.support.util.SerialPort.Parity;
import com.ralvivan.support.util.SerialPort.StopBits;
import com.ralvivan.support.util.TimedRetry;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Exposes the devices through getBarcodeFunction, getHandleProvider and getCollisions; the handles
 * are instance fields, while pin, port and lock state sit in static enums shared by every
 * instance.
 */
public class SystemControl extends PowerControlBase {

    private static final String logTag = "SystemCtlMsm8916St917Edition2";

    /**
     * Directory for the FlagStore files: functionFlag plus one pin_<node> count per XtPin
     * constant.
     */
    private static final File dataDir = new File("/data2");
    /**
     * One guard shared by all PowerFunction constants, not one per function, so a query on one
     * function waits while a change on any other is in progress.
     */
    private static final FlagStore functionFlag = FlagStore.create(
            dataDir, "FunctionPowerStatementFlag");

    /**
     * Package-private, so only code in com.ralvivan can construct it.
     */
    SystemControl() {}

    /**
     * Ties each PowerType to its own process lock. functionFlag orders every query and change,
     * across threads and processes.
     */
    private enum PowerFunction {
        Barcode(PowerType.Barcode, "Barcode"),
        FingerPrint(PowerType.FingerPrint, "FingerPrint"),
        Lf(PowerType.Lf, "Lf"),
        Uhf(PowerType.Uhf, "Uhf"),
        FarIr(PowerType.FarIr, "FarIr"),
        ;

        /**
         * Maps the PowerType to its constant first, so a PowerType with no matching constant
         * throws IllegalArgumentException from fromPowerType.
         */
        public static Set<PowerFunction> collidingFunctionsOf(PowerType newFunction) {

            return collidingFunctions(PowerFunction
                    .fromPowerType(newFunction));
        }

        /**
         * Returns the functions that are marked false against the argument in the conflict matrix
         * and that isHeld reports as locked by another holder. If the calling thread already holds
         * the argument's own lock, the check is skipped and the result is empty.
         */
        public static Set<PowerFunction> collidingFunctions(
                final PowerFunction newFunctionPowerStatement) {
            // 当前冲突的功能集合,表示参数newFunctionPowerStatement与本机当前已经开启的功能冲突集合

            if (newFunctionPowerStatement.isLocked()) {
                // Holding the function already means there is nothing to report, so an empty
                // unmodifiable set is returned without taking functionFlag.
                return Collections.unmodifiableSet(new HashSet<PowerFunction>());
            } else {
                HashSet<PowerFunction> 当前冲突的功能集合 = new HashSet<PowerFunction>();
                try {
                    TimedRetry.awaitResult(new TimedRetry.Callable2<Integer>() {
                        @Override
                        public Integer call() throws InterruptedException {
                            return lockFunctionFlag();
                        }

                        public Integer lockFunctionFlag() throws InterruptedException {
                            return functionFlag.lock();
                        }
                    });
                    // Copies the argument's row; the rows in the matrix are unmodifiable maps.
                    HashMap<PowerFunction, Boolean> parallellMapForParameterFunctionStatement = new HashMap<>();
                    parallellMapForParameterFunctionStatement
                            .putAll(ConflictPolicy
                                    .conflictMatrix()
                                    .get(newFunctionPowerStatement));

                    // Example with the constants as declared: no ConflictPolicy lists a compatible
                    // function, so every entry in the Uhf row is false, and if Barcode and Uhf are
                    // both held elsewhere the result is {Barcode, Uhf}. A function that no other
                    // holder has is left out.
                    for (PowerFunction statement : parallellMapForParameterFunctionStatement
                            .keySet()) {
                        // The null test covers a missing key; the matrix built below has an entry
                        // for every pair, so it passes for each constant.
                        if (parallellMapForParameterFunctionStatement.get(statement) != null
                                && (!parallellMapForParameterFunctionStatement
                                .get(statement).booleanValue())) {
                            if (statement.isHeld()) {
                                当前冲突的功能集合.add(statement);
                            }

                        }
                    }
                } finally {
                    // Runs in finally so an exception from the matrix lookup or from isHeld does
                    // not leave functionFlag taken.
                    functionFlag.unlock();
                }

                return Collections.unmodifiableSet(当前冲突的功能集合);
            }
        }

        /**
         * Switching on a null PowerType throws NullPointerException; a PowerType not listed here
         * falls through to IllegalArgumentException.
         */
        public static PowerFunction fromPowerType(PowerType function) {
            switch (function) {
                case Barcode:
                    return Barcode;
                case FarIr:
                    return FarIr;
                case FingerPrint:
                    return FingerPrint;
                case Lf:
                    return Lf;
                case Uhf:
                    return Uhf;
            }
            throw new IllegalArgumentException();
        }

        /**
         * Tries to claim this function for the calling thread. The result is empty on success or
         * when this thread already holds it, the colliding PowerTypes when collidingFunctions
         * finds any, or this function's own type alone when tryLock fails. A non-empty result
         * always means this call took no lock.
         */
        public Set<PowerType> obtain() {
            try {
                TimedRetry.awaitResult(new TimedRetry.Callable2<Integer>() {
                    @Override
                    public Integer call() throws InterruptedException {
                        return lockFunctionFlag();
                    }

                    public Integer lockFunctionFlag() throws InterruptedException {
                        return functionFlag.lock();
                    }
                });

                // Already held by this thread: logged and reported as empty, the same result a
                // fresh claim gives, so calling obtain twice does not fail.
                if (lock.isLockedByCurrentThread()) {
                    DebugLog.error(logTag, "obtain:", powerType.name(), " is locked here");

                    return new HashSet<>();
                }

                // Checks the conflict matrix against functions held elsewhere before any attempt
                // on this function's own lock.
                final Set<PowerFunction> fpss = PowerFunction
                        .collidingFunctions(PowerFunction.this);
                if (fpss.size() > 0) {

                    StringBuilder sb = new StringBuilder();
                    for (PowerFunction fps : fpss) {
                        sb.append(" " + fps.name());
                    }
                    DebugLog.error(logTag, "obtain:" + powerType.name()
                            + " failed with collision :" + sb.toString());
                    // Converts the colliding constants back to their PowerTypes for the caller.
                    final HashSet<PowerType> retRaw = new HashSet<>();
                    for (PowerFunction fs : fpss) {
                        retRaw.add(fs.powerType);
                    }
                    return Collections.unmodifiableSet(retRaw);
                } else {
                    DebugLog.info(logTag, "obtain:", powerType.name(),
                            " is not locked here");
                    // Passes Long.MAX_VALUE as the wait for this function's own ProcessLock; a
                    // false return is reported as a collision with this function itself.
                    boolean obtained = lock.tryLock(Long.MAX_VALUE);
                    DebugLog.error(logTag,
                            "obtain:" + powerType.name()
                                    + " relock success? " + obtained);
                    if (!obtained) {
                        DebugLog.error(logTag,
                                "obtain:" + powerType.name()
                                        + " relock success? " + obtained);
                        return Collections.singleton(powerType);
                    }
                }
                // Reached only after tryLock returned true.
                return new HashSet<>();
            } finally {
                functionFlag.unlock();
            }
        }

        /**
         * Reports whether a holder other than the calling thread has this function's lock, per
         * ProcessLock.isLockedByOthers; collidingFunctions uses it to decide which matrix
         * conflicts are live.
         */
        public boolean isHeld() {
            try {
                TimedRetry.awaitResult(new TimedRetry.Callable2<Integer>() {
                    @Override
                    public Integer call() throws InterruptedException {
                        return lockFunctionFlag();
                    }

                    public Integer lockFunctionFlag() throws InterruptedException {
                        return functionFlag.lock();
                    }
                });
                return lock.isLockedByOthers();
            } finally {
                functionFlag.unlock();
            }
        }

        /**
         * Returns lock.isLocked() rather than the current-thread check that isLocked uses; barcode
         * powerOff relies on it for FarIr.
         */
        public boolean isLockedHere() {


            try {

                TimedRetry.awaitResult(new TimedRetry.Callable2<Integer>() {
                    @Override
                    public Integer call() throws InterruptedException {
                        return lockFunctionFlag();
                    }

                    public Integer lockFunctionFlag() throws InterruptedException {
                        return functionFlag.lock();
                    }
                });
                return lock.isLocked();
            } finally {
                functionFlag.unlock();
            }
        }

        /**
         * Returns whether the calling thread holds this function's lock; the handles use it for
         * isObtainedHere and before release.
         */
        public boolean isLocked() {


            try {

                TimedRetry.awaitResult(new TimedRetry.Callable2<Integer>() {
                    @Override
                    public Integer call() throws InterruptedException {
                        return lockFunctionFlag();
                    }

                    public Integer lockFunctionFlag() throws InterruptedException {
                        return functionFlag.lock();
                    }
                });
                return lock.isLockedByCurrentThread();
            } finally {
                functionFlag.unlock();
            }
        }

        /**
         * Unlocks only when the calling thread holds the lock, so release from a thread that never
         * obtained it does nothing.
         */
        public void release() {

            try {
                TimedRetry.awaitResult(new TimedRetry.Callable2<Integer>() {
                    @Override
                    public Integer call() throws InterruptedException {
                        return lockFunctionFlag();
                    }

                    public Integer lockFunctionFlag() throws InterruptedException {
                        return functionFlag.lock();
                    }
                });
                if (lock.isLockedByCurrentThread()) {
                    lock.unlock();

                }
            } finally {
                functionFlag.unlock();

            }
        }

        /**
         * Lets obtain and getCollisions report their results as PowerTypes.
         */
        private final PowerType powerType;
        private final ProcessLock lock;

        /**
         * identifierId becomes part of the lock name, so it must be unique per constant or two
         * functions would share one lock.
         */
        PowerFunction(PowerType powerType, String identifierId) {
            this.powerType = powerType;
            // Each lock name is the prefix plus identifierId; for example Uhf gets
            // FunctionPowerStatementFlag.Uhf.
            this.lock = ProcessLock.createProcessLock("FunctionPowerStatementFlag."
                    + identifierId);
        }

        /**
         * 功能间的冲突策略（约定：如果没有明确指出不冲突，则一律定为冲突）
         */

        private enum ConflictPolicy {

            /**
             * Each constant names one function and the functions it may run alongside. As declared
             * none passes a compatible list, so every pair, including a function with itself,
             * stays marked as conflicting.
             */
            P1(PowerFunction.Barcode),

            P2(PowerFunction.FarIr),

            P3(PowerFunction.FingerPrint),

            P4(PowerFunction.Lf),

            P5(PowerFunction.Uhf),

            ;

            private final PowerFunction function;
            /**
             * Filled from the constructor's varargs; empty for every constant as declared.
             */
            private final PowerFunction[] compatibleFunctions;
            /**
             * Outer key is the function asking; the inner map holds true for a compatible function
             * and false for a conflicting one.
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> conflictMatrix;

            static {

                // Every function starts with a row that marks all functions, itself included,
                // false. The block runs when ConflictPolicy is first used, which comes from
                // PowerFunction code, so PowerFunction's constants already exist by then.
                HashMap<PowerFunction, Map<PowerFunction, Boolean>> 冲突配置 = new HashMap<>();
                for (PowerFunction key : PowerFunction.values()) {
                    HashMap<PowerFunction, Boolean> map = new HashMap<PowerFunction, Boolean>();
                    for (PowerFunction e : PowerFunction.values()) {
                        map.put(e, false);
                    }
                    冲突配置.put(key, map);
                }

                // Compatibility is made symmetric: a policy built as (Barcode, Uhf) would set both
                // [Barcode][Uhf] and [Uhf][Barcode] to true.
                for (ConflictPolicy 并行项 : ConflictPolicy.values()) {
                    PowerFunction 功能配置 = 并行项.function;
                    PowerFunction[] 可并行配置数组 = 并行项.compatibleFunctions;
                    for (int i = 0; i < 可并行配置数组.length; i++) {
                        冲突配置.get(功能配置).put(可并行配置数组[i], true);
                        冲突配置.get(可并行配置数组[i]).put(功能配置, true);
                    }
                }
                // The rows and then the outer map are wrapped unmodifiable, so the table cannot
                // change after class initialisation.
                for (PowerFunction function : PowerFunction.values()) {
                    冲突配置.put(function, Collections.unmodifiableMap(冲突配置
                            .get(function)));
                }
                conflictMatrix = Collections.unmodifiableMap(冲突配置);
            }

            ConflictPolicy(
                    PowerFunction functionPowerStatement,
                    PowerFunction... fs) {
                this.function = functionPowerStatement;
                this.compatibleFunctions = fs;
            }

            /**
             * Returns the same table as the public field; synchronized on the ConflictPolicy
             * class.
             */
            public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> conflictMatrix() {
                return conflictMatrix;
            }

        }

    }

    /**
     * Serial device nodes; ttyHSL1 is the only constant and every handle in this class uses it.
     */
    private enum TtyPort {
        ttyHSL1("/dev/ttyHSL1"),
        ;

        private final String path;

        public final String getPath() {
            return path;
        }

        TtyPort(String path) {
            this.path = path;
        }

        /**
         * Rejects null, then writes the first bit to xt_uart_a and the second to xt_uart_b, in
         * that order. Example: ttysWk2 drives xt_uart_a high and xt_uart_b low.
         */
        public void applyWakeState(TtyWakeState place) {
            if (place == null) {
                throw new IllegalArgumentException();
            }
            XtPin.xt_uart_a.setEnabled(place.firstBit());
            XtPin.xt_uart_b.setEnabled(place.secondBit());
        }

        /**
         * 两个位分别写入 xt_uart_a 与 xt_uart_b，取值只能为 0 或 1
         */
        public enum TtyWakeState {
            /**
             * The suffix is 2·a + b for the (xt_uart_a, xt_uart_b) pair: ttysWk2 is (1,0) and
             * ttysWk1 is (0,1). Each powerOff that touches the port returns it to
             * ttysWk0.
             */
            ttysWk0(0, 0),
            ttysWk2(1, 0),
            ttysWk1(0, 1),
            ttysWk3(1, 1),
            ;
            private final int wakeBit0;
            private final int wakeBit1;

            /**
             * Rejects any bit other than 0 or 1 when the constant is created, so firstBit and
             * secondBit only ever see those two values.
             */
            TtyWakeState(int bit0, int bit1) {
                if (bit0 != 0 && bit0 != 1) {
                    throw new IllegalArgumentException();
                }
                if (bit1 != 0 && bit1 != 1) {
                    throw new IllegalArgumentException();
                }
                wakeBit0 = bit0;
                wakeBit1 = bit1;
            }

            public boolean firstBit() {
                return wakeBit0 == 1;
            }

            public boolean secondBit() {
                return wakeBit1 == 1;
            }
        }
    }

    /**
     * ConfigValue options read fresh on each get by the build mode holders and the barcode
     * adapter.
     */
    private static final class ModeOptions {
        /**
         * Created with 0 and the two LfBuildMode values; lfHandle switches on get() for its path
         * and pins.
         */
        private static ConfigValue<HandleProvider.LfHandle.LfBuildMode> lfBuildModeOption =
                ConfigValue.create(0, HandleProvider.LfHandle.LfBuildMode.DefaultAsBuildIn, new HandleProvider.LfHandle.LfBuildMode[]{HandleProvider.LfHandle.LfBuildMode.DefaultAsBuildIn, HandleProvider.LfHandle.LfBuildMode.BuildOut});

        /**
         * Created with 1 and the listed models; read and written only through barcodeAdapter.
         */
        private static ConfigValue<BarcodeFunction.BarcodeModel> barcodeModelOption = ConfigValue.create(1, BarcodeFunction.BarcodeModel.TriggedByPin, new BarcodeFunction.BarcodeModel[]{BarcodeFunction.BarcodeModel.MotorolaSE655,
                BarcodeFunction.BarcodeModel.MotorolaSE955, BarcodeFunction.BarcodeModel.HoneywellN4313,
                BarcodeFunction.BarcodeModel.NewLandEm3070, BarcodeFunction.BarcodeModel.NewLandEm3096,
                BarcodeFunction.BarcodeModel.MindeouE966, BarcodeFunction.BarcodeModel.ZebraEm1350,
                BarcodeFunction.BarcodeModel.TriggedByPin});

        /**
         * Created with 2; uhfHandle switches on its value in getDevicePath, powerOn and powerOff,
         * and an unlisted value throws IllegalStateException there.
         */
        private static ConfigValue<HandleProvider.UhfHandle.UhfBuildMode> uhfBuildModeOption =
                ConfigValue.create(2, HandleProvider.UhfHandle.UhfBuildMode.DefaultAsBuildOut,
                        new HandleProvider.UhfHandle.UhfBuildMode[]{HandleProvider.UhfHandle.UhfBuildMode.DefaultAsBuildOut,
                                HandleProvider.UhfHandle.UhfBuildMode.BuildIn});

        /**
         * Created with null and an empty value array, unlike the other three options; read and
         * written through farIrHolder.
         */
        private static ConfigValue<HandleProvider.FarIrHandle.FarIrBuildMode> farIrBuildModeOption =
                ConfigValue.create(null, HandleProvider.FarIrHandle.FarIrBuildMode.DefaultAsBuildOut,
                        new HandleProvider.FarIrHandle.FarIrBuildMode[]{});

    }

    /**
     * Sysfs pin nodes under one device directory; each constant pairs its node file with a
     * FlagStore count named pin_ plus the node name.
     */
    public enum XtPin implements PinControl {
        XT_DC_IN_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dc_in_en"),
        XT_GPIO_112("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_112"),
        XT_GPIO_114("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_114"),
        XT_GPIO_118("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_118"),
        XT_GPIO_119("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_119"),
        XT_GPIO_49("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_49"),
        XT_LF_EN("/sys/devices/soc.0/xt_dev.68/", "xt_lf_en"),
        XT_UART1_START("/sys/devices/soc.0/xt_dev.68/", "xt_uart1_start"),
        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
        XT_VCC_3V3_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vcc_3v3_en"),
        XT_SCAN_EN("/sys/devices/soc.0/xt_dev.68/", "xt_scan_en"),
        xt_uart_a("/sys/devices/soc.0/xt_dev.68/", "xt_uart_a"),
        xt_uart_b("/sys/devices/soc.0/xt_dev.68/", "xt_uart_b"),
        ;

        @Override
        public synchronized String getNodePath() {
            return sysfsFile.getPath();
        }

        @Override
        public synchronized void setEnabled(final boolean enable) {
            if (this != XT_VBAT_OUT_EN) {
                DebugLog.info(logTag, getNodePath() + " enabled:" + enable);
                this.sysfsFile.write(enable);
            } else {
                // XT_VBAT_OUT_EN 由多个功能共用，用计数决定何时真正断电
                int acquiredCount = -1;
                // Read before pinLock is taken; the precondition allows only 0 or 1, so this
                // process is counted at most once.
                int localCount = pinLock.currentCount();
                Preconditions.check((localCount == 0 || localCount == 1),
                        "localCount!=0&&localCount!=1 current value:"
                                + localCount);
                try {
                    acquiredCount = TimedRetry
                            .awaitResult(new TimedRetry.Callable2<Integer>() {
                                @Override
                                public Integer call() throws InterruptedException {
                                    return lockPin();
                                }

                                public Integer lockPin() throws InterruptedException {
                                    return pinLock.lock();
                                }
                            });
                    // Worked case: with the count at 0, enable raises it to 1 and writes true. A
                    // later disable finds no other process counted, writes false and drops the count
                    // to 0. An enable while the count is already 1 does not raise it past 1.
                    if (enable) {
                        // Increments only from 0, so a second enable in this process keeps the
                        // count at 1; the pin is written true either way.
                        if (localCount == 0) {
                            TimedRetry.runBlocking(new TimedRetry.Runnable() {
                                @Override
                                public void execute() throws InterruptedException {
                                    pinLock.increment();
                                }
                            });
                        }

                        this.sysfsFile.write(enable);
                    } else {
                        // The pin is driven low only when no other process is counted. The check
                        // runs before this process's own count is dropped below.
                        if (TimedRetry
                                .awaitResult(new TimedRetry.Callable2<Integer>() {
                                    @Override
                                    public Integer call() throws InterruptedException {
                                        return countOthersPin();
                                    }

                                    public Integer countOthersPin() throws InterruptedException {
                                        return pinLock.countOthers();
                                    }
                                }) == 0) {
                            this.sysfsFile.write(enable);
                        }

                        // Decrements only if this process had been counted, so a disable with no
                        // earlier enable leaves the count at 0.
                        if (localCount > 0)
                            TimedRetry.runBlocking(new TimedRetry.Runnable() {
                                @Override
                                public void execute() throws InterruptedException {
                                    pinLock.decrement();
                                }
                            });
                    }
                } finally {
                    // acquiredCount stays -1 until pinLock.lock() returns through awaitResult, and
                    // only a positive return leads to unlock, so a failed or zero return leaves
                    // the store as it was found.
                    if (acquiredCount > 0) {
                        pinLock.unlock();
                    }
                }
            }
        }

        @Override
        public Boolean isEnabled() {
            return null;
        }

        private static final String sysfsBase = "/sys/devices/soc.0/xt_dev.68/";

        /**
         * Node file that setEnabled writes the pin state to.
         */
        private final SysFileNode sysfsFile;
        /**
         * Per-pin count store in dataDir; only the XT_VBAT_OUT_EN path uses it.
         */
        private final FlagStore pinLock;

        /**
         * The sysfsBase parameter is what builds the node path; each constant passes the same
         * directory.
         */
        XtPin(String sysfsBase, String shortName) {
            sysfsFile = SysFileNode.create(sysfsBase, shortName);
            pinLock = FlagStore.create(dataDir,
                    "pin_" + shortName);
        }
    }


    /**
     * Returns the single barcode handler this SystemControl holds.
     */
    @Override
    public BarcodeFunction getBarcodeFunction() {
        return barcodeFunction;
    }

    /**
     * Barcode scanner on ttyHSL1 at 9600 baud. The power, UART and claim methods are independent
     * of each other: powerOn switches pins without checking obtainOrCollision.
     */
    private BarcodeFunction barcodeFunction = new BarcodeFunction() {

        /** 条码设备文件 */
        @Override
        public String getDevicePath() {
            return TtyPort.ttyHSL1.getPath();
        }

        /** 波特率 */
        @Override
        public int getBaudRate() {
            return 9600;
        }

        /** 条码设备上电 */
        @Override
        public void powerOn() {
            // Raises XT_SCAN_EN, the same pin far IR raises, then clears both wake bits.
            XtPin.XT_SCAN_EN.setEnabled(true);
            TtyPort.ttyHSL1.applyWakeState(TtyPort.TtyWakeState.ttysWk0);
        }

        /** 条码设备下电 */
        @Override
        public void powerOff() {
            //条码屏蔽后距离传感仍然使用XT_SCAN_EN
            boolean being = PowerFunction.FarIr.isLockedHere();
            // isLockedHere reports FarIr's lock as held by any holder, not just this thread, so
            // XT_SCAN_EN stays high while far IR is claimed anywhere.
            if (!being) {
                XtPin.XT_SCAN_EN.setEnabled(false);
            }
        }

        /** 条码设备禁用串口 */
        @Override
        public void stopUart() {
            // XT_UART1_START gates the scanner's UART; stopUart and startUart only write this pin.
            XtPin.XT_UART1_START.setEnabled(false);
        }

        /** 条码设备使能串口 */
        @Override
        public void startUart() {
            XtPin.XT_UART1_START.setEnabled(true);
        }

        // Empty set means the Barcode lock was taken now or was already held by this thread.
        @Override
        public Set<PowerType> obtainOrCollision() {
            return PowerFunction.Barcode.obtain();
        }

        @Override
        public boolean isObtainedHere() {
            return PowerFunction.Barcode.isLocked();
        }

        // Releases only when this thread holds the Barcode lock; otherwise nothing happens.
        @Override
        public void relinquish() {
            if (PowerFunction.Barcode.isLocked()) {
                PowerFunction.Barcode.release();
            }
        }

        // Keeps the barcode model in ModeOptions.barcodeModelOption; setModel passes on the
        // IOException that ConfigValue.set declares.
        BarcodeAdapter barcodeAdapter = new BarcodeAdapter() {
            @Override
            public BarcodeModel getModel() {
                return ModeOptions.barcodeModelOption.get();
            }

            @Override
            public void setModel(BarcodeModel barcodeModel) throws IOException {
                ModeOptions.barcodeModelOption.set(barcodeModel);
            }

            @Override
            public boolean isModelSet() {
                return ModeOptions.barcodeModelOption.isSet();
            }

            @Override
            public void clearModel() {
                ModeOptions.barcodeModelOption.clear();
            }

        };

        @Override
        public BarcodeAdapter getAdapter() {
            return this.barcodeAdapter;
        }

    };

    @Override
    public HandleProvider getHandleProvider() {
        return handleProvider;
    }

    /**
     * Hands out the four handle fields. It is initialised before them in field order, but its
     * getters read those fields only when called, after construction has finished.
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

    };

    /**
     * UHF module; the UhfBuildMode is re-read through AppContext on every call, so changing the
     * option changes which pins the next power call switches.
     */
    private final UhfHandle uhfHandle = new UhfHandle() {

        @Override
        public String getDevicePath() {
            String s;
            // Both build modes resolve to ttyHSL1; any other mode throws IllegalStateException.
            switch (AppContext.getInstance().getHandleProvider().getUhfHandle()
                    .getBuildModeHolder().getBuildMode()) {
                case DefaultAsBuildOut:
                    s = TtyPort.ttyHSL1.getPath();
                    break;
                case BuildIn:
                    s = TtyPort.ttyHSL1.getPath();
                    break;
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }
            return s;
        }

        @Override
        public synchronized void powerOn() {
            // Build-out example: raises XT_DC_IN_EN, counts and raises XT_VBAT_OUT_EN, drives
            // XT_GPIO_112 low, then sets wake state (1,0). Build-in raises only XT_VCC_3V3_EN and
            // sets (0,1).
            switch (AppContext.getInstance().getHandleProvider().getUhfHandle()
                    .getBuildModeHolder().getBuildMode()) {
                case DefaultAsBuildOut:
                    XtPin.XT_DC_IN_EN.setEnabled(true);
                    XtPin.XT_VBAT_OUT_EN.setEnabled(true);
                    XtPin.XT_GPIO_112.setEnabled(false);
                    TtyPort.ttyHSL1
                            .applyWakeState(TtyPort.TtyWakeState.ttysWk2);
                    DebugLog.debug(logTag, "uhfHandle:powerOn");
                    break;
                case BuildIn:

                    XtPin.XT_VCC_3V3_EN.setEnabled(true);
                    TtyPort.ttyHSL1
                            .applyWakeState(TtyPort.TtyWakeState.ttysWk1);
                    break;
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }
        }

        @Override
        public synchronized void powerOff() {
            // Drops the supply pins powerOn raises for the mode read now and returns ttyHSL1 to
            // (0,0); XT_GPIO_112 is not written here.
            switch (AppContext.getInstance().getHandleProvider().getUhfHandle()
                    .getBuildModeHolder().getBuildMode()) {
                case DefaultAsBuildOut:
                    XtPin.XT_DC_IN_EN.setEnabled(false);
                    // Goes through the count path, so the pin stays high while another process is
                    // still counted.
                    XtPin.XT_VBAT_OUT_EN.setEnabled(false);
                    TtyPort.ttyHSL1
                            .applyWakeState(TtyPort.TtyWakeState.ttysWk0);
                    DebugLog.debug(logTag, "uhfHandle:powerOff");
                    break;
                case BuildIn:

                    XtPin.XT_VCC_3V3_EN.setEnabled(false);
                    TtyPort.ttyHSL1
                            .applyWakeState(TtyPort.TtyWakeState.ttysWk0);
                    break;
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }
        }

        // Synchronized on the handle, so two threads of one process calling obtainOrCollision,
        // relinquish or isObtainedHere on it run one after the other.
        @Override
        public synchronized Set<PowerType> obtainOrCollision() {

            Set<PowerType> sf;
            sf = PowerFunction.Uhf.obtain();

            DebugLog.debug(logTag, "uhfHandle:obtainOrCollision:", sf);
            return sf;
        }

        // Releases only when this thread holds the Uhf lock; each branch logs which case ran.
        @Override
        public synchronized void relinquish() {
            DebugLog.debug(logTag, "uhfHandle:relinquish");
            if (PowerFunction.Uhf.isLocked()) {
                PowerFunction.Uhf.release();
                DebugLog.debug(
                        logTag,
                        "uhfHandle:relinquish:isObtainedHere==true,relinquish");
            } else {
                DebugLog.debug(logTag,
                        "uhfHandle:relinquish:isObtainedHere==false,do nothing");
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            boolean isObtainedHere = PowerFunction.Uhf.isLocked();
            DebugLog.debug(logTag, "uhfHandle:isObtainedHere==", isObtainedHere);
            return isObtainedHere;
        }

        @Override
        public UhfBuildModeHolder getBuildModeHolder() {
            return uhfHolder;
        }

        // Keeps the UHF mode in ModeOptions.uhfBuildModeOption; setBuildMode passes on the
        // IOException that ConfigValue.set declares.
        private final UhfBuildModeHolder uhfHolder = new UhfBuildModeHolder() {
            @Override
            public UhfBuildMode getBuildMode() {
                return ModeOptions.uhfBuildModeOption.get();
            }

            @Override
            public void setBuildMode(UhfBuildMode uhfConfiguration) throws IOException {

                ModeOptions.uhfBuildModeOption.set(uhfConfiguration);
            }

            @Override
            public boolean isBuildModeSet() {
                return ModeOptions.uhfBuildModeOption.isSet();
            }

        };

    };


    /**
     * LF reader; which pins switch depends on both the LfBuildMode read at call time and the
     * TransceiverModel given to powerOn.
     */
    private final LfHandle lfHandle = new LfHandle() {
        // Holds the model passed to powerOn so powerOff() knows which pins to drop. Null means
        // nothing is configured.
        private TransceiverModel currentTransceiver;//当前低频使用的模块

        @Override
        public String getDevicePath() {
            DebugLog.debug(logTag, "当前低频配置为：", AppContext.getInstance()
                    .getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());
            String s;
            // Both modes resolve to ttyHSL1; an unknown mode throws UnsupportedOperationException.
            switch (AppContext.getInstance().getHandleProvider().getLfHandle()
                    .getBuildModeHolder().getBuildMode()) {
                case DefaultAsBuildIn:
                    s = TtyPort.ttyHSL1.getPath();
                    break;
                case BuildOut:
                    s = TtyPort.ttyHSL1.getPath();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return s;
        }

        @Override
        public synchronized void powerOn(TransceiverModel transceiverModel) {

            // A null model is refused before any state changes.
            if (transceiverModel == null) {
                throw new IllegalArgumentException();
            }
            // A second powerOn first powers the previous model down, so this handle never leaves
            // two models' pins raised together.
            if (currentTransceiver != null) {
                powerOff();
            }

            // Set before the pins are switched, so if the switch below throws, powerOff() still
            // treats this model as configured.
            currentTransceiver = transceiverModel;
            DebugLog.debug(logTag, "当前低频配置为：", AppContext.getInstance()
                    .getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());
            // Example: in DefaultAsBuildIn any model raises XT_LF_EN with wake state (1,1). In
            // BuildOut, models A, B, B2 and C raise the counted XT_VBAT_OUT_EN and D raises
            // XT_DC_IN_EN, both with (1,0).
            switch (AppContext.getInstance().getHandleProvider().getLfHandle()
                    .getBuildModeHolder().getBuildMode()) {
                case DefaultAsBuildIn:
                    XtPin.XT_LF_EN.setEnabled(true);
                    TtyPort.ttyHSL1
                            .applyWakeState(TtyPort.TtyWakeState.ttysWk3);
                    break;
                case BuildOut:
                    switch (transceiverModel) {
                        case TransceiverModelA:
                        case TransceiverModelB:
                        case TransceiverModelB2:
                        case TransceiverModelC:
                            XtPin.XT_VBAT_OUT_EN.setEnabled(true);
                            TtyPort.ttyHSL1
                                    .applyWakeState(TtyPort.TtyWakeState.ttysWk2);
                            break;
                        case TransceiverModelD:
                            XtPin.XT_DC_IN_EN.setEnabled(true);
                            TtyPort.ttyHSL1
                                    .applyWakeState(TtyPort.TtyWakeState.ttysWk2);
                            break;
                        default:
                            throw new IllegalStateException(
                                    "unknown lf model");
                    }
                    break;
                default:
                    throw new UnsupportedOperationException(
                            "unknown lf configuration");
            }
        }

        @Override
        public synchronized void powerOff() {
            // Does nothing when powerOn has not run since the last powerOff.
            if (currentTransceiver != null) {
                DebugLog.debug(logTag, "当前低频配置为：", AppContext.getInstance()
                        .getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());

                // Uses the build mode as it is now. If the mode changed since powerOn, the pins
                // dropped differ from those raised.
                switch (AppContext.getInstance().getHandleProvider().getLfHandle()
                        .getBuildModeHolder().getBuildMode()) {
                    case DefaultAsBuildIn:
                        // In DefaultAsBuildIn every model drops XT_LF_EN and clears the wake bits;
                        // the cases differ only in grouping.
                        switch (currentTransceiver) {
                            case TransceiverModelA:
                            case TransceiverModelB:
                            case TransceiverModelB2:
                                XtPin.XT_LF_EN.setEnabled(false);
                                TtyPort.ttyHSL1
                                        .applyWakeState(TtyPort.TtyWakeState.ttysWk0);
                                break;
                            case TransceiverModelC:
                                XtPin.XT_LF_EN.setEnabled(false);
                                TtyPort.ttyHSL1
                                        .applyWakeState(TtyPort.TtyWakeState.ttysWk0);
                                break;
                            case TransceiverModelD:
                                XtPin.XT_LF_EN.setEnabled(false);
                                TtyPort.ttyHSL1
                                        .applyWakeState(TtyPort.TtyWakeState.ttysWk0);
                                break;
                            default:
                                throw new IllegalStateException(
                                        "unknown lf model");
                        }
                        break;
                    case BuildOut:
                        switch (currentTransceiver) {
                            case TransceiverModelA:
                            case TransceiverModelB:
                            case TransceiverModelB2:
                            case TransceiverModelC:
                                // Counted pin: the write to low is skipped while another process
                                // is still counted.
                                XtPin.XT_VBAT_OUT_EN.setEnabled(false);
                                TtyPort.ttyHSL1
                                        .applyWakeState(TtyPort.TtyWakeState.ttysWk0);
                                break;
                            case TransceiverModelD:
                                XtPin.XT_DC_IN_EN.setEnabled(false);
                                TtyPort.ttyHSL1
                                        .applyWakeState(TtyPort.TtyWakeState.ttysWk0);
                                break;
                            default:
                                throw new IllegalStateException(
                                        "unknown lf model");
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException(
                                "unknown lf configuration");
                }
                // Cleared only after the pins are set, so a throw above leaves the model in place
                // for another powerOff.
                currentTransceiver = null;
            }
        }

        // Empty result means the Lf lock was taken now or was already held by this thread.
        @Override
        public synchronized Set<PowerType> obtainOrCollision() {

            Set<PowerType> sf;
            sf = PowerFunction.Lf.obtain();

            DebugLog.debug(logTag, "lfHandle:obtainOrCollision:", sf);
            return sf;
        }

        @Override
        public synchronized void relinquish() {
            DebugLog.debug(logTag, "lfHandle:relinquish");
            // Releases only when this thread holds the Lf lock; each branch logs which case ran.
            if (PowerFunction.Lf.isLocked()) {
                PowerFunction.Lf.release();
                DebugLog.debug(logTag,
                        "lfHandle:relinquish:isObtainedHere==true,relinquish");
            } else {
                DebugLog.debug(logTag,
                        "lfHandle:relinquish:isObtainedHere==false,do nothing");
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            boolean isObtainedHere = PowerFunction.Lf.isLocked();
            DebugLog.debug(logTag, "lfHandle:isObtainedHere==", isObtainedHere);
            return isObtainedHere;
        }

        @Override
        public LfBuildModeHolder getBuildModeHolder() {
            return lfHolder;
        }

        // Keeps the LF mode in ModeOptions.lfBuildModeOption, which getDevicePath, powerOn and
        // powerOff read.
        private final LfBuildModeHolder lfHolder = new LfBuildModeHolder() {
            @Override
            public LfBuildMode getBuildMode() {
                return ModeOptions.lfBuildModeOption.get();
            }

            @Override
            public void setBuildMode(LfBuildMode lfBuildMode) throws IOException {

                ModeOptions.lfBuildModeOption.set(lfBuildMode);
            }

            @Override
            public boolean isBuildModeSet() {
                return ModeOptions.lfBuildModeOption.isSet();
            }

        };

    };

    /**
     * Far IR sensor; shares XT_SCAN_EN with the barcode scanner and the counted XT_VBAT_OUT_EN
     * with the UHF and LF build-out paths.
     */
    private final FarIrHandle farIrHandle = new FarIrHandle() {

        @Override
        public SerialPort.Config getSerialPortConfig() {
            // 1200 baud, 8 data bits, Parity.Event and one stop bit on ttyHSL1; the 386 argument
            // is passed to SerialPort.Config.create as it stands.
            return SerialPort.Config.create(TtyPort.ttyHSL1.getPath(), 1200,
                    386, CharSize.CSize8,
                    Parity.Event, StopBits.StopBits1);
        }

        @Override
        public synchronized void powerOn() {
            // Raises XT_SCAN_EN, the counted XT_VBAT_OUT_EN and XT_GPIO_112 in that order, then
            // sets wake state (1,0).
            XtPin.XT_SCAN_EN.setEnabled(true);
            XtPin.XT_VBAT_OUT_EN.setEnabled(true);
            XtPin.XT_GPIO_112.setEnabled(true);
            TtyPort.ttyHSL1.applyWakeState(TtyPort.TtyWakeState.ttysWk2);
        }

        @Override
        public synchronized void powerOff() {
            // Unlike barcode powerOff, drops XT_SCAN_EN without checking the other function, then
            // the counted supply and XT_GPIO_112, and clears the wake bits.
            XtPin.XT_SCAN_EN.setEnabled(false);
            XtPin.XT_VBAT_OUT_EN.setEnabled(false);
            XtPin.XT_GPIO_112.setEnabled(false);
            TtyPort.ttyHSL1.applyWakeState(TtyPort.TtyWakeState.ttysWk0);
        }

        // Empty result means the FarIr lock was taken now or was already held by this thread.
        @Override
        public synchronized Set<PowerType> obtainOrCollision() {
            return PowerFunction.FarIr.obtain();
        }

        @Override
        public synchronized void relinquish() {
            // Releases only when this thread holds the FarIr lock.
            if (PowerFunction.FarIr.isLocked()) {
                PowerFunction.FarIr.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.FarIr.isLocked();
        }

        @Override
        public FarIrBuildModeHolder getBuildModeHolder() {
            return farIrHolder;
        }

        // Keeps the far IR mode in ModeOptions.farIrBuildModeOption; none of the power methods in
        // this handle read it.
        private final FarIrBuildModeHolder farIrHolder = new FarIrBuildModeHolder() {
            @Override
            public FarIrBuildMode getBuildMode() {
                return ModeOptions.farIrBuildModeOption.get();
            }

            @Override
            public void setBuildMode(FarIrBuildMode farIrBuildMode) throws IOException {

                ModeOptions.farIrBuildModeOption.set(farIrBuildMode);
            }

            @Override
            public boolean isBuildModeSet() {
                return ModeOptions.farIrBuildModeOption.isSet();
            }

        };

    };

    /**
     * Fingerprint module powered from XT_VCC_3V3_EN, the same pin the UHF build-in path raises,
     * with wake state (0,1).
     */
    private final FingerPrintHandle fingerPrintHandle = new FingerPrintHandle() {

        @Override
        public SerialPort.Config getSerialPortConfig() {
            // 115200 baud on ttyHSL1, with 386 passed to SerialPort.Config.create as it stands.
            return SerialPort.Config.create(TtyPort.ttyHSL1.getPath(), 115200,
                    386);
        }

        @Override
        public synchronized void powerOn() {
            XtPin.XT_VCC_3V3_EN.setEnabled(true);
            TtyPort.ttyHSL1.applyWakeState(TtyPort.TtyWakeState.ttysWk1);
        }

        @Override
        public synchronized void powerOff() {
            // Drops XT_VCC_3V3_EN with a plain write, not a counted one, then clears both wake
            // bits.
            XtPin.XT_VCC_3V3_EN.setEnabled(false);
            TtyPort.ttyHSL1.applyWakeState(TtyPort.TtyWakeState.ttysWk0);
        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {
            return PowerFunction.FingerPrint.obtain();
        }

        @Override
        public synchronized void relinquish() {
           // Releases only when this thread holds the FingerPrint lock.
           if (PowerFunction.FingerPrint.isLocked()) {
                PowerFunction.FingerPrint.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.FingerPrint.isLocked();
        }

    };
    /**
     * Reports, without claiming anything, which functions would block powerType now; the result is
     * empty when the calling thread already holds it. The colliding constants are converted to
     * their PowerTypes and returned as an unmodifiable set.
     */
    @Override
    public Set<PowerType> getCollisions(PowerType powerType){
        HashSet<PowerType> ret;
        ret = new HashSet<>();
        Set<PowerFunction> fss = PowerFunction.collidingFunctionsOf(powerType);
        for (PowerFunction function : fss) {
            ret.add(function.powerType);
        }
        return Collections.unmodifiableSet(ret);
    }

}
