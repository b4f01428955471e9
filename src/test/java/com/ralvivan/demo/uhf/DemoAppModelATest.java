/*
 * Drives the demo app's model A screens through DemoDriver against UhfModuleAB, and checks both
 * what the screens show and the state of the tags. The module is built once over the static FIELD
 * list with false, the flag DemoApp passes for every model but B. Each setUp puts fresh tags in
 * FIELD and opens model A from the launcher, and tearDown backs out to the launcher. The UII
 * constants and the hex, shows and toast helpers come from DemoAppModelFTest.
 */
package com.ralvivan.demo.uhf;

import static com.ralvivan.demo.uhf.DemoAppModelFTest.UII1;
import static com.ralvivan.demo.uhf.DemoAppModelFTest.UII2;
import static com.ralvivan.demo.uhf.DemoAppModelFTest.hex;
import static com.ralvivan.demo.uhf.DemoAppModelFTest.shows;
import static com.ralvivan.demo.uhf.DemoAppModelFTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.AppContext;
import com.ralvivan.stubs.UhfModuleAB;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.util.DevRoot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The demo app's model A screens, each reached from the launcher and the function menu, with the model A module
 * stand-in and two tags: tag 1 answers first, tag 2 has an access password; a tag is picked by its UII.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppModelATest {
    /**
     * Class-level so the device root stays the same for the one module built in the first setUp.
     */
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    /**
     * Static, and cleared and refilled in each setUp, so the one module built over it sees fresh
     * tags in every test.
     */
    private static final List<UhfTag> FIELD = new CopyOnWriteArrayList<>();
    private static UhfModuleAB module;
    private UhfTag tag1;
    private UhfTag tag2;
    private DemoDriver app;

    @Before
    public void setUp() throws Exception {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST908");
        if (module == null) {
            module = new UhfModuleAB(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath(), false, FIELD);
        }
        // UII strings have 4 hex characters in front of the EPC; substring(4) drops them to build
        // the tag's EPC.
        tag1 = new UhfTag(hex(UII1.substring(4)), hex("E280110520001111"), new byte[16], 0, 0);
        // tag2's password 0x12345678 is the one the tests type as "12345678".
        tag2 = new UhfTag(hex(UII2.substring(4)), hex("E280110520002222"), new byte[16], 0x12345678, 0);
        FIELD.clear();
        FIELD.add(tag1);
        FIELD.add(tag2);
        // Each test starts on model A's function menu.
        app = new DemoDriver().click("idActivity0ModelSelection_btnModuleA");
    }

    @After
    public void tearDown() {
        while (!(app.screen() instanceof Activity0ModelSelection)) {
            app.back();
        }
    }

    /**
     * Fills the screen's common target UII and access password fields; passing "" empties them.
     */
    private DemoDriver target(String uii, String apwd) {
        return app.type("idE2CommenDestOpTypes_llAdditional_llSpecifiedTag_etFoundTag", uii)
                .type("idE2CommenDestOpTypes_llApwd_etApwd", apwd);
    }

    @Test
    public void read() {
        // Find-a-tag puts the first answering tag, tag1, in the UII field.
        app.click("idMain2Activity_glApps_inRead").click("idE2CommenDestOpTypes_llAdditional_llSpecifiedTag_btnFindATag");
        shows(app, "etFoundTag: " + UII1);
        app.type("idE21ReadActivity_etPointer", "0").type("idE21ReadActivity_etOrdedCount", "4")
                .choose("idE21ReadActivity_spinnerBanks", 2).click("idE21ReadActivity_btnRead");
        shows(app, "lvShow[0]: " + UII1 + " E280110520001111");
        // An empty UII is refused before any tag is reached; tag2's TID is then read with no
        // password.
        target("", "").click("idE21ReadActivity_btnRead");
        toast(app, "Enter a valid tag UII");
        target(UII2, "").click("idE21ReadActivity_btnRead");
        shows(app, "lvShow[1]: " + UII2 + " E280110520002222", "tvTagsCount: 2");
    }

    @Test
    public void write() throws Exception {
        app.click("idMain2Activity_glApps_inWrite");
        // "12345678" is two words, which model A refuses, and the button stays enabled so the user
        // can retry.
        target(UII1, "").type("idE22WriteActivity_etPointer", "1").choose("idE22WriteActivity_spinnerBanks", 3)
                .type("idE22WriteActivity_etDataForWrite", "12345678").click("idE22WriteActivity_btnWrite");
        toast(app, "This module writes one word at a time");
        assertTrue(app.view("idE22WriteActivity_btnWrite").isEnabled());
        // One word at pointer 1 lands in the second word, so 2 words read from 0 give 0000 1234.
        app.type("idE22WriteActivity_etDataForWrite", "1234").click("idE22WriteActivity_btnWrite");
        shows(app, "lvShow[0]: " + UII1 + " 1");
        assertArrayEquals(hex("00001234"), tag1.read(0, UhfTag.USER, 0, 2));
        target(UII2, "12345678").type("idE22WriteActivity_etDataForWrite", "ABCD").click("idE22WriteActivity_btnWrite");
        shows(app, "lvShow[1]: " + UII2 + " 1");
        assertArrayEquals(hex("0000ABCD"), tag2.read(0, UhfTag.USER, 0, 2));
    }

    @Test
    public void lock() {
        app.click("idMain2Activity_glApps_inLock").click("idE24LockActivity_btnLock");
        toast(app, "Enter a valid tag UII");
        // Lock opens the lock dialog; user position 1 is chosen and confirmed with OK.
        target(UII1, "").click("idE24LockActivity_btnLock").choose("idMainActivityLockDlg_User_spinnerPwdRW", 1).ok();
        shows(app, "lvShow[0]: " + UII1 + " Locked");
        assertEquals(UhfTag.LOCKED, tag1.lockState(UhfTag.USER_BANK));
        target(UII2, "12345678").click("idE24LockActivity_btnLock").choose("idMainActivityLockDlg_Epc_spinnerPwdRW", 1).ok();
        shows(app, "lvShow[1]: " + UII2 + " Locked");
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.EPC_BANK));
        // Only the chosen area changes: tag1's EPC bank stays open.
        assertEquals(UhfTag.OPEN, tag1.lockState(UhfTag.EPC_BANK));
    }

    @Test
    public void unlock() throws Exception {
        // The locks are set on the tags directly so the screen starts from locked areas.
        tag1.lock(0, UhfTag.USER_BANK, UhfTag.LOCKED);
        tag2.lock(0x12345678, UhfTag.EPC_BANK, UhfTag.LOCKED);
        app.click("idMain2Activity_glApps_inUnlock");
        target(UII1, "").click("idE25UnlockActivity_btnUnlock");
        toast(app, "Unlocking " + UII1 + " succeeded");
        assertEquals(UhfTag.OPEN, tag1.lockState(UhfTag.USER_BANK));
        // Without its password tag2 stays locked.
        target(UII2, "").click("idE25UnlockActivity_btnUnlock");
        toast(app, "Unlock failed");
        target(UII2, "12345678").click("idE25UnlockActivity_btnUnlock");
        toast(app, "Unlocking " + UII2 + " succeeded");
        assertEquals(UhfTag.OPEN, tag2.lockState(UhfTag.EPC_BANK));
    }

    @Test
    public void frequencySettings() {
        // Mode position 2 is set; moving the spinner to 0 before Get proves the ETSI shown comes
        // back from the module.
        app.click("idMain2Activity_glApps_inSettings").choose("idE27SettingsActivity_Frequency_spnrMode", 2)
                .click("idE27SettingsActivity_Frequency_btnFrequencySet");
        toast(app, "Frequency set");
        app.choose("idE27SettingsActivity_Frequency_spnrMode", 0).click("idE27SettingsActivity_Frequency_btnFrequencyGet");
        shows(app, "spnrMode: ETSI");
        // Position 4 needs a channel count; 0 is refused and 6 is set and read back.
        app.choose("idE27SettingsActivity_Frequency_spnrMode", 4).type("idE27SettingsActivity_Frequency_etChannelNum", "0")
                .click("idE27SettingsActivity_Frequency_btnFrequencySet");
        toast(app, "Channels cannot be 0");
        app.type("idE27SettingsActivity_Frequency_etChannelNum", "6").click("idE27SettingsActivity_Frequency_btnFrequencySet");
        toast(app, "Frequency set");
        app.choose("idE27SettingsActivity_Frequency_spnrMode", 0).click("idE27SettingsActivity_Frequency_btnFrequencyGet");
        shows(app, "spnrMode: Custom", "etChannelNum: 6");
    }
}
