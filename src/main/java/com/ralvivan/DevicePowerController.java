/*
 * Powers a handheld's barcode, UHF, LF, far-IR and fingerprint modules on and off by writing sysfs
 * pin nodes. It also keeps functions that must not run together apart by giving each function its
 * own process lock. Each handle picks pins and serial nodes from the build mode stored in the
 * static BuildModeRegistry; the Uhf and Lf handles read that mode back through AppContext's handle
 * provider on every call. obtainOrCollision goes to PowerFunction.obtain, which, under the shared
 * FLAG_LOCK, checks ConflictPolicy's symmetric table against the other functions' locks and takes
 * its own lock only when it returns an empty set. The power and relinquish calls do not check that
 * claim, and several pins and the ttysWK2 node are shared between modules, so one module's
 * powerOff can change what another module sees.
 */
package com.ralvivan;

import com.ralvivan.AppContext.BarcodeFunction;
import com.ralvivan.AppContext.BarcodeFunction.BarcodeAdapter;
import com.ralvivan.AppContext.BarcodeFunction.BarcodeModel;
import com.ralvivan.AppContext.HandleProvider;
import com.ralvivan.AppContext.HandleProvider.FarIrHandle;
import com.ralvivan.AppContext.HandleProvider.FarIrHandle.FarIrBuildMode;
import com.ralvivan.AppContext.HandleProvider.FarIrHandle.FarIrBuildModeHolder;
import com.ralvivan.AppContext.HandleProvider.FingerPrintHandle;
import com.ralvivan.AppContext.HandleProvider.LfHandle;
import com.ralvivan.AppContext.HandleProvider.LfHandle.LfBuildMode;
import com.ralvivan.AppContext.HandleProvider.LfHandle.LfBuildModeHolder;
import com.ralvivan.AppContext.HandleProvider.LfHandle.TransceiverModel;
import com.ralvivan.AppContext.HandleProvider.UhfHandle;
import com.ralvivan.AppContext.HandleProvider.UhfHandle.UhfBuildMode;
import com.ralvivan.AppContext.HandleProvider.UhfHandle.UhfBuildModeHolder;
import com.ralvivan.AppContext.PowerType;
import com.ralvivan.PinControlSet.PinControl;
import com.ralvivan.config.ConfigValue;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DevicePowerController extends PowerControlBase {

    /**
     * Tag for every DebugLog call in this controller, including those in the nested enums and
     * handles.
     */
    private static final String LOG_TAG = "SystemCtlMsm8916St917";

    /**
     * Package-private, so instances are made only from within com.ralvivan; every field is set by
     * its own initializer, which leaves the constructor nothing to do.
     */
    DevicePowerController() {
    }

    /**
     * Sysfs control nodes, all in the same device directory. Each constant owns one SysFileNode,
     * built from the directory and node name when the enum is first loaded. Writes are
     * synchronized per constant, so two threads toggling one pin do not interleave, but nothing
     * orders writes to different pins.
     */
    public enum SysControlPin implements PinControl {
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
        ;

        private final SysFileNode sysFile;

        private SysControlPin(String path, String shortName) {
            sysFile = SysFileNode.create(path, shortName);
        }

        /**
         * Logs the full node path, then writes the boolean. Every power routine below goes through
         * here, so the XT_VBAT_OUT_EN guard applies to all of them, and a disable request for that
         * pin returns before anything is logged.
         */
        @Override
        public synchronized void setEnabled(boolean enable) {

            // XT_VBAT_OUT_EN is never switched off
            if (this == XT_VBAT_OUT_EN && !enable) return;

            DebugLog.info(LOG_TAG, getNodePath() + " enabled:" + enable);
            sysFile.write(enable);
        }

        @Override
        public Boolean isEnabled() {
            return null;
        }

        @Override
        public synchronized String getNodePath() {
            return sysFile.getPath();
        }

    }

    /**
     * Serial device nodes; the constant names record which modules use each node. ttysWK2 serves
     * Uhf in DefaultAsBuildOut, Lf in BuildOut and FarIr, and ttysWK1 serves the fingerprint
     * reader and Uhf in BuildIn.
     */
    private enum DeviceNode {
        ttysWK0_BarcodeOnly("/dev/ttysWK0"),
        ttysWK1_FingerPrintOnly("/dev/ttysWK1"),
        ttysWK2_Uhf_FarIr("/dev/ttysWK2"),
        ttysWK3_LfOnly("/dev/ttysWK3"),
        ;
        private final String path;

        private DeviceNode(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * One lock for all functions. It guards every function lock query and change, plus FarIr's decision
     * on the shared scan pin.
     */
    private static final ProcessLock FLAG_LOCK = ProcessLock.createThreadAndProcessLock("FunctionPowerStatementFlag");

    // region 条形码Barcode
    private AppContext.BarcodeFunction barcodeModule = new AppContext.BarcodeFunction() {
        // Keeps the barcode model in the static BuildModeRegistry entry, so every controller
        // instance and every caller of getAdapter sees the same model.
        BarcodeAdapter barcodeAdapter = new BarcodeAdapter() {
            @Override
            public BarcodeModel getModel() {
                return BuildModeRegistry.barcodeBuildModes.get();
            }

            @Override
            public void setModel(BarcodeModel barcodeModel) throws IOException {
                BuildModeRegistry.barcodeBuildModes.set(barcodeModel);
            }

            @Override
            public boolean isModelSet() {
                return BuildModeRegistry.barcodeBuildModes.isSet();
            }

            @Override
            public void clearModel() {
                BuildModeRegistry.barcodeBuildModes.clear();
            }
        };

        @Override
        public String getDevicePath() {
            return DeviceNode.ttysWK0_BarcodeOnly.getPath();
        }

        @Override
        public int getBaudRate() {
            // Fixed rate; it does not depend on the selected barcode model.
            return 9600;
        }

        @Override
        public void powerOn() {
            // Only raises XT_SCAN_EN. farIrHandle.powerOn raises the same pin, which is why both
            // powerOff methods check the other function before lowering it.
            SysControlPin.XT_SCAN_EN.setEnabled(true);
        }

        @Override
        public void powerOff() {
            // PowerFunction.tryLock only reports whether FarIr's lock is held by anyone and takes
            // nothing. While FarIr is claimed, XT_SCAN_EN stays high for it; otherwise the pin is
            // lowered.
            if (!PowerFunction.FarIr.tryLock()) {
                SysControlPin.XT_SCAN_EN.setEnabled(false);
            }
        }

        @Override
        public void stopUart() {
            // XT_UART1_START is switched apart from power, so callers can stop or resume the UART
            // while XT_SCAN_EN keeps its state.
            SysControlPin.XT_UART1_START.setEnabled(false);
        }

        @Override
        public void startUart() {
            SysControlPin.XT_UART1_START.setEnabled(true);
        }

        @Override
        public Set<PowerType> obtainOrCollision() {
            // An empty set means the claim succeeded or this thread already held it; otherwise the
            // set lists what blocked it. Barcode is parallel with every other function in
            // ConflictPolicy, so only its own lock held elsewhere, or a failed lock attempt,
            // yields a non-empty set.
            return PowerFunction.Barcode.obtain();
        }

        @Override
        public boolean isObtainedHere() {
            return PowerFunction.Barcode.isHeldHere();
        }

        @Override
        public void relinquish() {
            // Releases only when the current thread holds the claim, so calling twice, or without
            // obtaining first, does nothing.
            if (PowerFunction.Barcode.isHeldHere()) {
                PowerFunction.Barcode.release();
            }
        }

        @Override
        public BarcodeAdapter getAdapter() {
            return barcodeAdapter;
        }
    };

    // endregion

    // region 功能设备标识HandleProvider
    private final HandleProvider devices = new HandleProvider() {

        @Override
        public UhfHandle getUhfHandle() {
            // The provider returns the handle fields as they are at call time. They are declared
            // after this provider, but all are assigned once construction finishes.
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
    // endregion

    // region 超高频Uhf
    private final UhfHandle uhfHandle = new UhfHandle() {

        @Override
        public String getDevicePath() {
            String path;
            // Resolves the build mode through AppContext's singleton handle provider rather than
            // this handle's own holder. A UhfBuildMode value not handled here throws
            // IllegalStateException, as it does in powerOn and powerOff.
            switch (AppContext.getInstance().getHandleProvider().getUhfHandle().getBuildModeHolder().getBuildMode()) {
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");

                case DefaultAsBuildOut:
                    path = DeviceNode.ttysWK2_Uhf_FarIr.getPath();
                    break;

                case BuildIn:
                    path = DeviceNode.ttysWK1_FingerPrintOnly.getPath();
                    break;

            }
            return path;
        }

        @Override
        public synchronized void powerOn() {

            switch (AppContext.getInstance().getHandleProvider().getUhfHandle().getBuildModeHolder().getBuildMode()) {
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");

                // Built-out: raises XT_DC_IN_EN and XT_VBAT_OUT_EN and lowers XT_GPIO_112, which
                // farIrHandle.powerOn raises; the later of the two power-on calls decides that
                // pin's state.
                case DefaultAsBuildOut:
                    SysControlPin.XT_DC_IN_EN.setEnabled(true);
                    SysControlPin.XT_VBAT_OUT_EN.setEnabled(true);
                    SysControlPin.XT_GPIO_112.setEnabled(false);
                    DebugLog.debug(LOG_TAG, "uhfHandle:powerOn");
                    break;

                // Built-in: only XT_VCC_3V3_EN, the same pin fingerPrintHandle switches.
                case BuildIn:
                    SysControlPin.XT_VCC_3V3_EN.setEnabled(true);
                    break;

            }
        }

        @Override
        public synchronized void powerOff() {

            // The mode is looked up again here, so if it changes between powerOn and powerOff, the
            // pins of the new mode are lowered, not the ones that were raised.
            switch (AppContext.getInstance().getHandleProvider().getUhfHandle().getBuildModeHolder().getBuildMode()) {
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");

                case DefaultAsBuildOut:
                    // Lowers XT_DC_IN_EN, which lfHandle also raises for TransceiverModelD in
                    // BuildOut. The following XT_VBAT_OUT_EN request is dropped by the guard in
                    // SysControlPin.setEnabled, so that pin stays high, and XT_GPIO_112 keeps its
                    // state.
                    SysControlPin.XT_DC_IN_EN.setEnabled(false);
                    SysControlPin.XT_VBAT_OUT_EN.setEnabled(false);
                    DebugLog.debug(LOG_TAG, "uhfHandle:powerOff");
                    break;

                case BuildIn:
                    // ConflictPolicy lets Uhf and FingerPrint be claimed together, and both switch
                    // XT_VCC_3V3_EN, so powering either one off lowers the pin for both.
                    SysControlPin.XT_VCC_3V3_EN.setEnabled(false);
                    break;

            }
        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {

            // Synchronizes on this handle and logs the result. The claim itself is
            // PowerFunction.Uhf.obtain, which returns an empty set on success.
            Set<PowerType> sf = PowerFunction.Uhf.obtain();
            DebugLog.debug(LOG_TAG, "uhfHandle:obtainOrCollision:", sf);
            return sf;
        }

        @Override
        public synchronized void relinquish() {
            DebugLog.debug(LOG_TAG, "uhfHandle:relinquish");

            if (PowerFunction.Uhf.isHeldHere()) {
                PowerFunction.Uhf.release();
                DebugLog.debug(LOG_TAG, "uhfHandle:relinquish:isObtainedHere==true,relinquish");
            } else {
                DebugLog.debug(LOG_TAG, "uhfHandle:relinquish:isObtainedHere==false,do nothing");
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {

            boolean isObtainedHere = PowerFunction.Uhf.isHeldHere();
            DebugLog.debug(LOG_TAG, "uhfHandle:isObtainedHere==", isObtainedHere);
            return isObtainedHere;
        }

        // Delegates to the static BuildModeRegistry.uhfBuildModes entry, so the mode outlives this
        // handle and is shared by all controller instances.
        private final UhfBuildModeHolder buildModeHolder = new UhfBuildModeHolder() {
            @Override
            public UhfBuildMode getBuildMode() {
                return BuildModeRegistry.uhfBuildModes.get();
            }

            @Override
            public void setBuildMode(UhfBuildMode uhfConfiguration) throws IOException {
                BuildModeRegistry.uhfBuildModes.set(uhfConfiguration);
            }

            @Override
            public boolean isBuildModeSet() {
                return BuildModeRegistry.uhfBuildModes.isSet();
            }
        };

        @Override
        public UhfBuildModeHolder getBuildModeHolder() {
            return buildModeHolder;
        }
    };

    // endregion

    // region 低频Lf
    private final LfHandle lfHandle = new LfHandle() {

        @Override
        public String getDevicePath() {

            DebugLog.debug(LOG_TAG, "当前低频配置为：",
                    AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());
            String path = null;
            // DefaultAsBuildIn uses the LF-only ttysWK3 node, and BuildOut uses the ttysWK2 node
            // shared with Uhf and FarIr. Any other mode throws UnsupportedOperationException. The
            // mode is looked up twice, once for the log and once here.
            switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
                default:
                    throw new UnsupportedOperationException();

                case DefaultAsBuildIn:
                    path = DeviceNode.ttysWK3_LfOnly.getPath();
                    break;

                case BuildOut:
                    path = DeviceNode.ttysWK2_Uhf_FarIr.getPath();
                    break;

            }

            return path;
        }

        // Model last passed to powerOn, or null when nothing is powered. powerOff needs it to pick
        // the pins to lower and then clears it, so it is the only record of what is on. It is read
        // and written only inside this handle's synchronized methods.
        private TransceiverModel currentModel = null;

        @Override
        public synchronized void powerOn(TransceiverModel transceiverModel) {

            // A null model is rejected before any state changes, since powerOff would later need a
            // model to choose pins.
            if (transceiverModel == null) {
                throw new IllegalArgumentException();

            }

            // Powering on while a model is already on first runs powerOff for the old model,
            // re-entering this handle's monitor. currentModel is replaced only afterwards, because
            // powerOff reads and then clears it. Example: on with TransceiverModelD in BuildOut,
            // then on with TransceiverModelA, lowers XT_DC_IN_EN before raising XT_VBAT_OUT_EN.
            if (currentModel != null) {
                powerOff();

            }
            // Set before the build-mode switch, so if the switch throws, currentModel still names
            // this model and a later powerOff acts for it.
            currentModel = transceiverModel;

            DebugLog.debug(LOG_TAG, "当前低频配置为：",
                    AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());

            switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
                default:
                    throw new UnsupportedOperationException("unknown lf configuration");

                case DefaultAsBuildIn:
                    // Built-in: one enable pin covers every model.
                    SysControlPin.XT_LF_EN.setEnabled(true);
                    break;

                case BuildOut:

                    // Built-out: TransceiverModelA, B, B2 and C are fed from XT_VBAT_OUT_EN and
                    // TransceiverModelD from XT_DC_IN_EN. uhfHandle also raises both pins in
                    // DefaultAsBuildOut.
                    switch (transceiverModel) {
                        default:
                            throw new IllegalStateException("unknown lf model");

                        case TransceiverModelA:
                        case TransceiverModelB:
                        case TransceiverModelB2:
                        case TransceiverModelC:
                            SysControlPin.XT_VBAT_OUT_EN.setEnabled(true);
                            break;

                        case TransceiverModelD:
                            SysControlPin.XT_DC_IN_EN.setEnabled(true);
                            break;

                    }

                    break;

            }
        }

        @Override
        public synchronized void powerOff() {

            // Returns early when nothing is powered, so repeated calls do nothing and skip the
            // mode lookup.
            if (currentModel == null)
                return;

            DebugLog.debug(LOG_TAG, "当前低频配置为：",
                    AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());

            switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
                default:
                    throw new UnsupportedOperationException("unknown lf configuration");

                case DefaultAsBuildIn:
                    // In built-in mode every model is switched off the same way, by lowering
                    // XT_LF_EN.
                    switch (currentModel) {
                        default:
                            throw new IllegalStateException("unknown lf model");

                        case TransceiverModelD:
                        case TransceiverModelA:
                        case TransceiverModelB:
                        case TransceiverModelB2:
                            SysControlPin.XT_LF_EN.setEnabled(false);
                            break;

                        case TransceiverModelC:
                            SysControlPin.XT_LF_EN.setEnabled(false);
                            break;

                    }
                    break;

                case BuildOut:
                    switch (currentModel) {
                        default:
                            throw new IllegalStateException("unknown lf model");

                        case TransceiverModelA:
                        case TransceiverModelB:
                        case TransceiverModelB2:
                        case TransceiverModelC:
                            // These models were powered from XT_VBAT_OUT_EN, which setEnabled
                            // never lowers, so no pin is switched here.
                            break;

                        case TransceiverModelD:
                            // Lowers the pin uhfHandle also raises in DefaultAsBuildOut;
                            // ConflictPolicy lets Lf and Uhf be claimed together.
                            SysControlPin.XT_DC_IN_EN.setEnabled(false);
                            break;

                    }
                    break;

            }

            // Cleared only after the switch, so if the switch throws, currentModel stays set and a
            // later call tries again.
            currentModel = null;
        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {

            // Lf is parallel with every other function in ConflictPolicy, so only its own lock
            // held elsewhere, or a failed lock attempt, yields a non-empty set.
            Set<PowerType> sf = PowerFunction.Lf.obtain();
            DebugLog.debug(LOG_TAG, "lfHandle:obtainOrCollision:", sf);
            return sf;
        }

        @Override
        public synchronized void relinquish() {
            DebugLog.debug(LOG_TAG, "lfHandle:relinquish");

            if (PowerFunction.Lf.isHeldHere()) {
                PowerFunction.Lf.release();
                DebugLog.debug(LOG_TAG, "lfHandle:relinquish:isObtainedHere==true,relinquish");
            } else {
                DebugLog.debug(LOG_TAG, "lfHandle:relinquish:isObtainedHere==false,do nothing");
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {

            boolean isObtainedHere = PowerFunction.Lf.isHeldHere();
            DebugLog.debug(LOG_TAG, "lfHandle:isObtainedHere==", isObtainedHere);
            return isObtainedHere;
        }

        // Delegates to the static BuildModeRegistry.lfBuildModes entry, whose accepted values are
        // DefaultAsBuildIn and BuildOut.
        private final LfBuildModeHolder buildModeHolder = new LfBuildModeHolder() {
            @Override
            public LfBuildMode getBuildMode() {
                return BuildModeRegistry.lfBuildModes.get();
            }

            @Override
            public void setBuildMode(LfBuildMode lfBuildMode) throws IOException {
                BuildModeRegistry.lfBuildModes.set(lfBuildMode);
            }

            @Override
            public boolean isBuildModeSet() {
                return BuildModeRegistry.lfBuildModes.isSet();
            }
        };

        @Override
        public LfBuildModeHolder getBuildModeHolder() {
            return buildModeHolder;
        }
    };

    // endregion

    // region 远距离红外FarIr
    private final FarIrHandle farIrHandle = new FarIrHandle() {

        @Override
        public SerialPort.Config getSerialPortConfig() {

            // Fixed settings for the ttysWK2 node shared with Uhf and Lf: 1200 baud, 8 data bits,
            // Parity.Event and one stop bit. The third argument is passed to SerialPort.Config as
            // is.
            return SerialPort.Config.create(DeviceNode.ttysWK2_Uhf_FarIr.getPath(), 1200, 386,
                    SerialPort.CharSize.CSize8, SerialPort.Parity.Event,
                    SerialPort.StopBits.StopBits1);
        }

        @Override
        public synchronized void powerOn() {

            // Raises the scan pin that the barcode module also uses, then XT_VBAT_OUT_EN, then
            // XT_GPIO_112, which uhfHandle lowers in DefaultAsBuildOut. ConflictPolicy keeps FarIr
            // and Uhf from being claimed together.
            SysControlPin.XT_SCAN_EN.setEnabled(true);
            SysControlPin.XT_VBAT_OUT_EN.setEnabled(true);
            SysControlPin.XT_GPIO_112.setEnabled(true);
        }

        @Override
        public synchronized void powerOff() {

            // Holding FLAG_LOCK keeps every PowerFunction query and change that also takes it from
            // running between the barcode check and the pin write.
            FLAG_LOCK.lock();
            try {

                // tryLock only asks whether Barcode's lock is held by anyone. A claimed barcode
                // keeps XT_SCAN_EN high; XT_GPIO_112 is lowered regardless, and XT_VBAT_OUT_EN is
                // left alone.
                if (!PowerFunction.Barcode.tryLock()) {
                    SysControlPin.XT_SCAN_EN.setEnabled(false);
                }
                SysControlPin.XT_GPIO_112.setEnabled(false);
            } finally {
                FLAG_LOCK.unlock();
            }
        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {

            // FarIr's only exclusive partner is Uhf, so the result is {Uhf} when Uhf's lock
            // reports isLockedByOthers, and {FarIr} when FarIr's own lock is held elsewhere.
            return PowerFunction.FarIr.obtain();
        }

        @Override
        public synchronized void relinquish() {
            if (PowerFunction.FarIr.isHeldHere()) {
                PowerFunction.FarIr.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.FarIr.isHeldHere();
        }

        private final FarIrBuildModeHolder buildModeHolder = new FarIrBuildModeHolder() {
            @Override
            public FarIrBuildMode getBuildMode() {
                return BuildModeRegistry.farIrBuildModes.get();
            }

            @Override
            public void setBuildMode(FarIrBuildMode farIrBuildMode) throws IOException {
                BuildModeRegistry.farIrBuildModes.set(farIrBuildMode);
            }

            @Override
            public boolean isBuildModeSet() {
                return BuildModeRegistry.farIrBuildModes.isSet();
            }
        };

        @Override
        public FarIrBuildModeHolder getBuildModeHolder() {
            return buildModeHolder;
        }
    };

    // endregion

    // region 指纹模块FingerPrint
    private final FingerPrintHandle fingerPrintHandle = new FingerPrintHandle() {

        @Override
        public SerialPort.Config getSerialPortConfig() {

            // 115200 baud on the fingerprint node, which Uhf also uses in BuildIn. The third
            // argument is passed as is, and the overload without framing arguments is used.
            return SerialPort.Config.create(DeviceNode.ttysWK1_FingerPrintOnly.getPath(), 115200, 386);

        }

        @Override
        public synchronized void powerOn() {
            // XT_VCC_3V3_EN is shared with uhfHandle in BuildIn, so this also feeds that module,
            // and powerOff lowers the pin for both.
            SysControlPin.XT_VCC_3V3_EN.setEnabled(true);
        }

        @Override
        public synchronized void powerOff() {
            SysControlPin.XT_VCC_3V3_EN.setEnabled(false);
        }

        @Override
        public synchronized Set<PowerType> obtainOrCollision() {
            return PowerFunction.FingerPrint.obtain();
        }

        @Override
        public synchronized void relinquish() {
            if (PowerFunction.FingerPrint.isHeldHere()) {
                PowerFunction.FingerPrint.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.FingerPrint.isHeldHere();
        }
    };

    // endregion
    private enum PowerFunction {
        /**
         * Each constant ties a PowerType to its own named ProcessLock. A function counts as
         * claimed by this thread when that lock isLockedByCurrentThread, and as occupied when it
         * isLockedByOthers. Every query and change runs under FLAG_LOCK.
         */
        Barcode(PowerType.Barcode, "Barcode"),

        FingerPrint(PowerType.FingerPrint, "Pon"),

        Lf(PowerType.Lf, "CableTester"),

        Uhf(PowerType.Uhf, "RedLight"),

        FarIr(PowerType.FarIr, "Lookfor"),
        ;

        private final PowerType powerType;
        private final ProcessLock identifierFlag;

        private PowerFunction(PowerType powerType, String identifierId) {
            this.powerType = powerType;
            // The lock name is FLAG_LOCK's name plus a dot and the per-constant identifier, used
            // as given.
            this.identifierFlag = ProcessLock.createProcessLock("FunctionPowerStatementFlag." + identifierId);
        }

        public static Set<PowerFunction> conflictsOfType(PowerType newFunction) {
            // Maps the public PowerType, then reports conflicts without claiming anything. A type
            // fromPowerType does not handle throws IllegalArgumentException.
            return conflictsOf(PowerFunction.fromPowerType(newFunction));
        }

        public static Set<PowerFunction> conflictsOf(PowerFunction newFunctionPowerStatement) {

            // A function already claimed by this thread reports no conflicts at all, even if its
            // exclusive partners are occupied.
            if (newFunctionPowerStatement.isHeldHere()) {
                // 如果当前功能已经被本人占用则返回空集合

                return Collections.unmodifiableSet(new HashSet<PowerFunction>());
            }

            // 当前冲突的功能集合
            HashSet<PowerFunction> 当前冲突的功能集合 = new HashSet<PowerFunction>();
            try {
                FLAG_LOCK.lock();
                // 若当前本人并未占用电源,则根据,电源互斥原则,生成当前冲突的功能集合

                HashMap<PowerFunction, Boolean> parallellMapForParameterFunctionStatement = new HashMap<>();
                // Copies this function's row of the table: every function, itself included, maps
                // to true when the two may run together and false otherwise. No row marks a
                // function parallel with itself, so a function whose own lock is held elsewhere
                // shows up as its own conflict.
                parallellMapForParameterFunctionStatement.putAll(ConflictPolicy.conflictTable()
                                                                        .get(newFunctionPowerStatement));

                for (PowerFunction statement : parallellMapForParameterFunctionStatement.keySet()) {

                    // 如果并行控制表中的statement排除为可并行功能,并且已经被占用,则已占用
                    if (parallellMapForParameterFunctionStatement.get(statement) != null
                            && !parallellMapForParameterFunctionStatement.get(statement)
                                                                         .booleanValue()
                            && statement
                            .isOccupied()) {
                        // A function conflicts only if the row marks it false and its lock
                        // isLockedByOthers. Example: Uhf's row has only FarIr and Uhf false, so
                        // with FarIr claimed by another holder, Uhf's result is {FarIr}.
                        当前冲突的功能集合.add(statement);
                    }
                }

            } finally {
                FLAG_LOCK.unlock();
            }

            return Collections.unmodifiableSet(当前冲突的功能集合);
        }

        /**
         * 尝试汇报某个子功能占用电源--并且该函数仅在返回空集合时意味着成功占用
         *
         * @return 返回和当前统计的占用功能有冲突的功能集合
         */
        public Set<PowerType> obtain() {
            // The conflict check and acquire run under FLAG_LOCK, so no other operation guarded by
            // FLAG_LOCK can change a flag between them. conflictsOf and isOccupied lock FLAG_LOCK
            // again on this same thread, so this relies on FLAG_LOCK allowing the same thread to
            // lock it more than once.
            try {
                FLAG_LOCK.lock();

                // A repeat call from the thread that holds the claim succeeds with an empty set
                // and leaves the lock as it is.
                if (identifierFlag.isLockedByCurrentThread()) {// 如果自己已经占用,则直接返回成功
                    DebugLog.error(LOG_TAG, "obtain:", powerType.name(), " is locked here");
                    return new HashSet<PowerType>();
                }

                // 获取所有冲突的Function
                Set<PowerFunction> fpss = conflictsOf(this);

                // Any conflict ends the attempt without touching the lock; the conflicting
                // functions are logged and returned as their PowerTypes in an unmodifiable set.
                if (fpss.size() > 0) { // 如果存在冲突,则拼接冲突的函数返回

                    StringBuilder sb = new StringBuilder();
                    for (PowerFunction fps : fpss) {
                        sb.append(" " + fps.name());
                    }
                    DebugLog.error(LOG_TAG, "obtain:" + powerType.name() + " failed with collision :"
                            + sb.toString());

                    HashSet<PowerType> retRaw = new HashSet<PowerType>();
                    for (PowerFunction fs : fpss) {
                        retRaw.add(fs.powerType);
                    }
                    return Collections.unmodifiableSet(retRaw);
                }

                // 到这说明本进程尚未占用该功能,且无冲突,则进行一次锁定
                DebugLog.info(LOG_TAG, "obtain:", powerType.name(), " is not locked here");
                // Reached only when no exclusive partner is occupied and this thread does not hold
                // the lock. The wait bound is Long.MAX_VALUE, in whatever unit ProcessLock.tryLock
                // uses.
                boolean obtained = identifierFlag.tryLock(Long.MAX_VALUE);
                DebugLog.error(LOG_TAG, "obtain:" + powerType.name() + " relock success? " + obtained);
                // If the lock still can't be taken, the function reports itself as the collision.
                if (!obtained) {
                    DebugLog.error(LOG_TAG, "obtain:" + powerType.name() + " relock success? " + obtained);
                    return Collections.singleton(powerType);
                }

                // Success returns a new mutable set, while the failure paths return unmodifiable
                // ones, so callers should treat the result as read-only and test only whether it
                // is empty.
                return new HashSet<PowerType>();
            } finally {
                FLAG_LOCK.unlock();
            }
        }

        public boolean isOccupied() {
            try {
                FLAG_LOCK.lock();
                // True when some other holder has this function's lock; a claim held by the
                // current thread does not count.
                return identifierFlag.isLockedByOthers();
            } finally {
                FLAG_LOCK.unlock();
            }
        }

        public boolean tryLock() {

            try {
                FLAG_LOCK.lock();
                // Despite the name, this only reports whether the lock is held by anyone, this
                // thread included, and never acquires it. The two powerOff methods use it to
                // decide whether to keep the shared scan pin high.
                return identifierFlag.isLocked();
            } finally {
                FLAG_LOCK.unlock();
            }
        }

        /**
         * 返回本人是否占用本项功能
         */
        public boolean isHeldHere() {
            try {
                FLAG_LOCK.lock();
                return identifierFlag.isLockedByCurrentThread();
            } finally {
                FLAG_LOCK.unlock();
            }
        }

        /**
         * 释放本功能占用
         */
        public void release() {
            try {
                FLAG_LOCK.lock();
                // Unlocks only when the current thread holds the lock, so a release from another
                // thread, or a second release, changes nothing.
                if (identifierFlag.isLockedByCurrentThread()) {
                    identifierFlag.unlock();
                }
            } finally {
                FLAG_LOCK.unlock();
            }
        }

        public static PowerFunction fromPowerType(PowerType function) {

            PowerFunction result;

            // Every PowerType handled here has a matching constant. Any other value throws
            // IllegalArgumentException, and a null value fails in the switch itself.
            switch (function) {
                case Barcode:
                    result = Barcode;
                    break;
                case FarIr:
                    result = FarIr;
                    break;
                case FingerPrint:
                    result = FingerPrint;
                    break;
                case Lf:
                    result = Lf;
                    break;
                case Uhf:
                    result = Uhf;
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            return result;
        }

        // region 功能互斥原则
        private enum ConflictPolicy {
            // 每个功能,对应数组内的功能均可兼容并行
            P1(Barcode, FarIr, FingerPrint, Lf, Uhf), //
            /**
             * The table is made symmetric when it is built, so a pair is parallel if either row
             * lists it. FarIr's row omits Uhf and Uhf's row omits FarIr, which makes FarIr and Uhf
             * the only exclusive pair of different functions; to make a pair exclusive, remove it
             * from both rows.
             */
            P2(FarIr, Barcode, FingerPrint, Lf), //
            P3(FingerPrint, Barcode, FarIr, Lf, Uhf), //
            P4(Lf, Barcode, FarIr, FingerPrint, Uhf), //
            P5(Uhf, Barcode, FingerPrint, Lf), ;

            private final PowerFunction function;
            private final PowerFunction[] parallelFunctions;

            private ConflictPolicy(PowerFunction functionPowerStatement,
                                   PowerFunction... parallelFunctionPowerStatements) {
                this.function = functionPowerStatement;
                this.parallelFunctions = parallelFunctionPowerStatements;
            }

            /**
             * Built once in the static block and read-only after that; both the rows and the outer
             * map are wrapped as unmodifiable.
             */
            public final static Map<PowerFunction, Map<PowerFunction, Boolean>> CONFLICT_TABLE;

            // 首先把每个功能的所有项,初始化成false(独占表),再遍历并行表,置为true,最终确定了,每个功能和其它功能的并行情况
            static {

                // region 配置并行表
                HashMap<PowerFunction, Map<PowerFunction, Boolean>> 冲突配置 = new HashMap<>();

                // Step one: every pair, including each function with itself, starts as exclusive
                // (false).
                for (PowerFunction f1 : PowerFunction.values()) {
                    HashMap<PowerFunction, Boolean> map = new HashMap<>();
                    for (PowerFunction e : PowerFunction.values()) {
                        map.put(e, false);
                    }

                    冲突配置.put(f1, map);
                }

                for (ConflictPolicy 并行项 : ConflictPolicy.values()) {
                    PowerFunction 功能配置 = 并行项.function;
                    PowerFunction[] 可并行配置数组 = 并行项.parallelFunctions;
                    for (int i = 0; i < 可并行配置数组.length; i++) {
                        // Step two: each listed partner is marked true in both directions. For
                        // example, P2 sets FarIr to Barcode and Barcode to FarIr.
                        冲突配置.get(功能配置).put(可并行配置数组[i], true);
                        冲突配置.get(可并行配置数组[i]).put(功能配置, true);
                    }
                }
                // endregion

                for (PowerFunction function : PowerFunction.values()) {

                    // Step three: each row is wrapped so callers cannot change the policy.
                    冲突配置.put(function, Collections.unmodifiableMap(冲突配置.get(function)));
                }

                CONFLICT_TABLE = Collections.unmodifiableMap(冲突配置);
            }

            /**
             * Returns the same map on every call.
             */
            public final static synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> conflictTable() {
                return CONFLICT_TABLE;
            }

        }
        // endregion
    }

    /**
     * Static holders for each module's selected build mode or model, shared by every controller
     * instance. Each ConfigValue gets a first argument, a default and the list of values it
     * accepts.
     */
    private static final class BuildModeRegistry {
        private static ConfigValue<LfBuildMode> lfBuildModes =
                ConfigValue.create(
                        0,
                        LfBuildMode.DefaultAsBuildIn,
                        new LfBuildMode[]{
                                LfBuildMode.DefaultAsBuildIn, LfBuildMode.BuildOut
                        });

        private static ConfigValue<BarcodeModel> barcodeBuildModes =
                ConfigValue.create(
                        1,
                        BarcodeModel.TriggedByPin,
                        new BarcodeModel[]{
                                BarcodeModel.MotorolaSE655,
                                BarcodeModel.MotorolaSE955,
                                BarcodeModel.HoneywellN4313,
                                BarcodeModel.NewLandEm3070,
                                BarcodeModel.NewLandEm3096,
                                BarcodeModel.MindeouE966,
                                BarcodeModel.ZebraEm1350,
                                BarcodeModel.TriggedByPin,
                        });

        private static ConfigValue<UhfBuildMode> uhfBuildModes =
                ConfigValue.create(
                        2,
                        UhfBuildMode.DefaultAsBuildOut,
                        new UhfBuildMode[]{
                                UhfBuildMode.DefaultAsBuildOut, UhfBuildMode.BuildIn
                        });


        /**
         * FarIr passes null as the first argument and an empty list of accepted values, with
         * DefaultAsBuildOut as its default.
         */
        private static ConfigValue<FarIrBuildMode> farIrBuildModes =
                ConfigValue.create(
                        null,
                        FarIrBuildMode.DefaultAsBuildOut,
                        new FarIrBuildMode[]{
                        });
    }

    @Override
    public Set<PowerType> getCollisions(PowerType powerType) {
        HashSet<PowerType> ret = new HashSet<PowerType>();
        // Reports what would block powerType right now without claiming it. The result is empty
        // when the current thread already holds that function, and it can be out of date by the
        // time obtain runs.
        Set<PowerFunction> fss = PowerFunction.conflictsOfType(powerType);
        for (PowerFunction f : fss)
            ret.add(f.powerType);
        return Collections.unmodifiableSet(ret);
    }

    @Override
    public BarcodeFunction getBarcodeFunction() {
        // The same barcode module object for the whole life of the controller.
        return barcodeModule;
    }

    @Override
    public HandleProvider getHandleProvider() {
        return devices;
    }
}
