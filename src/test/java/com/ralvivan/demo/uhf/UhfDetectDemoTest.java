/*
 * Starts the demo on its model-selection screen with a model F module answering on the UHF
 * handle's device path, presses auto-detect, and waits for the app to reach Main2Activity. The
 * test then checks that the app's UHF object reports model F and that the inventory entry is
 * visible. The device-root property is cleared in the finally block, so later tests in the same
 * JVM don't inherit it.
 */
package com.ralvivan.demo.uhf;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralvivan.AppContext;
import com.ralvivan.stubs.UhfModuleF;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.DevRoot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The demo's auto-detect button on an ST917 with the model F stand-in module attached. */
@RunWith(RobolectricTestRunner.class)
public class UhfDetectDemoTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void autoDetectOpensTheMenuOfTheModuleFound() throws Exception {
        // Set before the handle provider's device path is read below, so the module is opened
        // under the temporary root.
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
        UhfTag tag = new UhfTag(new byte[]{0x30, 0x08, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01}, new byte[8], new byte[8], 0, 0);
        try (UhfModuleF module = new UhfModuleF(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath(), tag)) {
            // The constructor starts the launcher, and click settles for up to 10 s or until a new
            // screen opens.
            DemoDriver app = new DemoDriver().click("idActivity0ModelSelection_btnModuleAutoDetect");
            // One settle can return early when a screen opens or the app goes quiet, so it is
            // repeated for up to 20 s in all; the assertion below reports the case where detection
            // never got there.
            for (long end = System.currentTimeMillis() + 20_000; !(app.screen() instanceof Main2Activity)
                    && System.currentTimeMillis() < end; ) {
                app.settle();
            }
            assertEquals(Main2Activity.class, app.screen().getClass());
            assertEquals(StUhf.InterrogatorModel.InterrogatorModelF, App.uhf().getInterrogatorModel());
            // Model A's menu has no inventory item; model F's has.
            assertEquals(View.VISIBLE, app.view("idMain2Activity_glApps_inInventory").getVisibility());
            // Uninit runs before try-with-resources closes the module it talks to.
            App.uhf().uninit();
        } finally {
            System.clearProperty(DevRoot.PROPERTY);
        }
    }
}
