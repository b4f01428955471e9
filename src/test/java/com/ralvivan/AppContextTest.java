/*
 * Checks, under Robolectric, how each model in MODELS gets its power and serial settings through
 * AppContext.getInstance(), with ShadowBuild.setModel choosing the model. Every test goes through
 * uhfOn, which points DevRoot.PROPERTY at a fresh folder per model, so the pin files the drivers
 * write land under <model>/sys/devices/soc.0/xt_dev.68/ where assertPins reads them back. Handles
 * are driven as obtainOrCollision, powerOn, powerOff, relinquish; obtainOrCollision answers with
 * the power types whose FunctionPowerStatementFlag lock is already held, empty when free.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.AppContext.HandleProvider.UhfHandle;
import com.ralvivan.AppContext.HandleProvider.UhfHandle.UhfBuildMode;
import com.ralvivan.AppContext.PowerType;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/** The power jobs, as drivers run them through AppContext.getInstance(), on each model with a controller. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    /** Model, the lock its Uhf is held under, pins after Uhf powerOn, pins after powerOff. */
    private static final String[][] MODELS = {
            {"ST917", "RedLight", "xt_dc_in_en=1 xt_vbat_out_en=1 xt_gpio_112=0", "xt_dc_in_en=0 xt_vbat_out_en=1"},
            {"ST917Edition2", "Uhf", "xt_dc_in_en=1 xt_vbat_out_en=1 xt_gpio_112=0 xt_uart_a=1 xt_uart_b=0",
                    "xt_dc_in_en=0 xt_vbat_out_en=0 xt_uart_a=0 xt_uart_b=0"},
            {"ST908", "UhfOuter", "xt_uhf_en=1 xt_uart_a=0 xt_uart_b=1", "xt_uhf_en=0"},
    };

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty(DevRoot.PROPERTY);
    }

    /**
     * Within one test each call needs its own model name, since newFolder throws if the folder
     * already exists.
     */
    private UhfHandle uhfOn(String[] model) throws IOException {
        System.setProperty(DevRoot.PROPERTY, root.newFolder(model[0]).getPath());
        ShadowBuild.setModel(model[0]);
        return AppContext.getInstance().getHandleProvider().getUhfHandle();
    }

    /**
     * Takes space-separated name=value pairs; each named file must hold exactly the value with no
     * newline, e.g. xt_uhf_en=1 expects the file xt_uhf_en to read 1.
     */
    private void assertPins(String[] model, String pins) throws IOException {
        for (String pin : pins.split(" ")) {
            File node = new File(root.getRoot(), model[0] + "/sys/devices/soc.0/xt_dev.68/" + pin.split("=")[0]);
            assertEquals(model[0] + " " + pin, pin.split("=")[1], new String(Files.readAllBytes(node.toPath())));
        }
    }

    @Test
    public void obtainAndPowerOnWritesThePins() throws IOException {
        for (String[] model : MODELS) {
            UhfHandle uhf = uhfOn(model);
            // Nothing else holds a function yet, so the collision set is empty and the handle is
            // obtained.
            assertEquals(Collections.emptySet(), uhf.obtainOrCollision());
            uhf.powerOn();
            assertPins(model, model[2]);
            uhf.powerOff();
            uhf.relinquish();
        }
    }

    @Test
    public void functionHeldElsewhereCollides() throws IOException {
        for (String[] model : MODELS) {
            UhfHandle uhf = uhfOn(model);
            // On the ST917 far IR is held under the Lookfor lock, on the others under FarIr;
            // either way the collision is reported as PowerType.FarIr.
            ProcessLock farIr = ProcessLock.createProcessLock(
                    "FunctionPowerStatementFlag." + (model[0].equals("ST917") ? "Lookfor" : "FarIr"));
            assertTrue(farIr.tryLock(0));
            assertEquals(model[0], Collections.singleton(PowerType.FarIr), uhf.obtainOrCollision());
            // A collision leaves the handle unobtained, and the unlock below frees far IR for the
            // next model.
            assertFalse(uhf.isObtainedHere());
            farIr.unlock();
        }
    }

    @Test
    public void powerOffAndRelinquishFreeTheFunction() throws IOException {
        for (String[] model : MODELS) {
            UhfHandle uhf = uhfOn(model);
            for (int cycle = 0; cycle < 2; cycle++) {
                uhf.obtainOrCollision();
                uhf.powerOn();
                uhf.powerOff();
                assertPins(model, model[3]);
                uhf.relinquish();
            }
            assertFalse(uhf.isObtainedHere());
            // model[1] names the lock the Uhf is held under; taking it at once proves relinquish
            // released it.
            ProcessLock other = ProcessLock.createProcessLock("FunctionPowerStatementFlag." + model[1]);
            assertTrue(model[0], other.tryLock(0));
            other.unlock();
        }
    }

    /** LF model C built in, and far IR, leave their supply pins low after powerOff. */
    @Test
    public void lfModelCAndFarIrPowerOffLowerTheirPins() throws IOException {
        // Runs on the two ST917 models; uhfOn here only selects the model and root, and its handle
        // goes unused.
        for (String[] model : new String[][]{MODELS[0], MODELS[1]}) {
            uhfOn(model);
            AppContext.HandleProvider.LfHandle lf = AppContext.getInstance().getHandleProvider().getLfHandle();
            assertEquals(Collections.emptySet(), lf.obtainOrCollision());
            lf.powerOn(AppContext.HandleProvider.LfHandle.TransceiverModel.TransceiverModelC);
            assertPins(model, "xt_lf_en=1");
            lf.powerOff();
            assertPins(model, "xt_lf_en=0");
            lf.relinquish();
        }
        // Far IR runs on the model left by the loop's last pass, ST917Edition2, hence MODELS[1] in
        // the pin checks.
        AppContext.HandleProvider.FarIrHandle farIr = AppContext.getInstance().getHandleProvider().getFarIrHandle();
        assertEquals(Collections.emptySet(), farIr.obtainOrCollision());
        farIr.powerOn();
        assertPins(MODELS[1], "xt_vbat_out_en=1");
        farIr.powerOff();
        assertPins(MODELS[1], "xt_vbat_out_en=0");
        farIr.relinquish();
    }

    @Test
    public void builtInUhfIsRoutedInward() throws IOException {
        UhfHandle uhf = uhfOn(MODELS[2]);
        // Built in on the ST908 sets xt_uart_a to 1, where the default outer routing in MODELS
        // leaves it at 0.
        uhf.getBuildModeHolder().setBuildMode(UhfBuildMode.BuildIn);
        assertEquals(Collections.emptySet(), uhf.obtainOrCollision());
        uhf.powerOn();
        assertPins(MODELS[2], "xt_uart_a=1 xt_uart_b=1");
        uhf.powerOff();
        uhf.relinquish();
    }

    @Test
    public void serialDevicePathAndSettings() throws IOException {
        // Paths by MODELS index: only the ST917 puts Uhf and barcode on two different ttysWK
        // ports; every model's barcode runs at 9600.
        String[] uhfPaths = {"/dev/ttysWK2", "/dev/ttyHSL1", "/dev/ttyHSL1"};
        String[] barcodePaths = {"/dev/ttysWK0", "/dev/ttyHSL1", "/dev/ttyHSL1"};
        for (int i = 0; i < MODELS.length; i++) {
            assertEquals(uhfPaths[i], uhfOn(MODELS[i]).getDevicePath());
            assertEquals(barcodePaths[i], AppContext.getInstance().getBarcodeFunction().getDevicePath());
            assertEquals(9600, AppContext.getInstance().getBarcodeFunction().getBaudRate());
        }
    }

    @Test
    public void buildModeIsReadAndSet() throws IOException {
        String[] builtInPaths = {"/dev/ttysWK1", "/dev/ttyHSL1", "/dev/ttyHSL1"};
        for (int i = 0; i < MODELS.length; i++) {
            UhfHandle uhf = uhfOn(MODELS[i]);
            // Each pass starts unset on DefaultAsBuildOut even after the previous model's pass set
            // BuildIn.
            assertEquals(UhfBuildMode.DefaultAsBuildOut, uhf.getBuildModeHolder().getBuildMode());
            assertFalse(uhf.getBuildModeHolder().isBuildModeSet());
            uhf.getBuildModeHolder().setBuildMode(UhfBuildMode.BuildIn);
            // A newly fetched handle sees the mode set through the old one, so the setting is
            // shared, not kept per handle object.
            assertEquals(UhfBuildMode.BuildIn, AppContext.getInstance().getHandleProvider().getUhfHandle()
                    .getBuildModeHolder().getBuildMode());
            assertTrue(uhf.getBuildModeHolder().isBuildModeSet());
            // BuildIn moves the ST917 Uhf from ttysWK2 to ttysWK1; the ttyHSL1 models keep their
            // path.
            assertEquals(builtInPaths[i], uhf.getDevicePath());
        }
    }
}
