/*
 * Detection on a UHF port whose line is a PseudoTerminal with nothing answering: getUhfInstance
 * must return null, release the UHF handle and leave the sysfs file read below holding "0". The
 * class has no @After, so the finally block clears DevRoot.PROPERTY even when an assertion fails.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralvivan.AppContext.HandleProvider.UhfHandle;
import com.ralvivan.stubs.PseudoTerminal;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.DevRoot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

/** StUhf.getUhfInstance() on an ST917 whose UHF line has no module on it. */
@RunWith(RobolectricTestRunner.class)
public class UhfDetectNoneTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void noModuleGivesNullAndLeavesThePortReleasedAndUnpowered() throws Exception {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
        UhfHandle handle = AppContext.getInstance().getHandleProvider().getUhfHandle();
        // The terminal gives detection something to open at the device path; try-with-resources
        // closes it after the checks.
        try (PseudoTerminal line = PseudoTerminal.open(handle.getDevicePath())) {
            assertNull(StUhf.getUhfInstance());
            assertFalse(handle.isObtainedHere());
            // The file is read from inside the temporary DevRoot folder, and its content must be
            // exactly "0", with no trailing newline.
            assertEquals("0", new String(Files.readAllBytes(new File(DevRoot.path("/sys/devices/soc.0/xt_dev.68/xt_dc_in_en")).toPath())));
        } finally {
            System.clearProperty(DevRoot.PROPERTY);
        }
    }
}
