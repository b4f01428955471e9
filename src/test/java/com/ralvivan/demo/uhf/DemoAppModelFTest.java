/*
 * Drives the demo app's model F screens through DemoDriver against UhfModuleF, and checks screen
 * text and toasts as well as the state of the tags and registers. The module is created in the
 * first setUp and kept for the whole class; every setUp puts fresh tags in its field and opens
 * model F from the launcher. Tests run in name order. The UII constants and the hex, shows and
 * toast helpers are package-visible and are shared with DemoAppModelATest. Screens reach tag 2
 * through the match set up by matchTag2.
 */
package com.ralvivan.demo.uhf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.AppContext;
import com.ralvivan.stubs.UhfModuleF;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.DevRoot;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The demo app's model F screens, each reached from the launcher and the function menu, on an ST908 (which has
 * the Scan key) with the model F module stand-in and two tags in its field: tag 1 answers first, tag 2 is
 * reached by a match on its last EPC byte and has an access password.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoAppModelFTest {
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    /**
     * The full UII as the screens show it; setUp drops the first 4 hex characters to get the EPC
     * bytes.
     */
    static final String UII1 = "3000300833B2DDD9014000000001";
    static final String UII2 = "3000300833B2DDD9014000000002";
    /**
     * Static so one module, attached at the handle's device path, serves every test.
     */
    private static UhfModuleF module;
    private UhfTag tag1;
    private UhfTag tag2;
    private DemoDriver app;

    @Before
    public void setUp() throws Exception {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST908");
        if (module == null) {
            module = new UhfModuleF(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath());
        }
        tag1 = new UhfTag(hex(UII1.substring(4)), hex("E280110520001111"), new byte[16], 0, 0);
        tag2 = new UhfTag(hex(UII2.substring(4)), hex("E280110520002222"), new byte[16], 0x12345678, 0);
        module.field().clear();
        module.field().add(tag1);
        module.field().add(tag2);
        // Each test starts on model F's function menu.
        app = new DemoDriver().click("idActivity0ModelSelection_btnModuleF");
    }

    /** Leaves every screen but the launcher, which keeps the interrogator open for the next test. */
    @After
    public void tearDown() {
        while (!(app.screen() instanceof Activity0ModelSelection)) {
            app.back();
        }
    }

    /**
     * Turns hex text into bytes, both for building tags and for expected memory contents.
     */
    static byte[] hex(String s) {
        return com.ralvivan.demo.uhf.util.DataTransfer.xGetBytes(s);
    }

    /**
     * Each text must appear somewhere in the screen description; a failure prints the whole
     * screen.
     */
    static void shows(DemoDriver app, String... texts) {
        String screen = app.describe();
        for (String text : texts) {
            assertTrue(text + " not on\n" + screen, screen.contains(text));
        }
    }

    /**
     * newToasts must give exactly this one text; an extra or missing toast fails.
     */
    static void toast(DemoDriver app, String text) {
        assertEquals(Collections.singletonList(text), app.newToasts());
    }

    /** Picks the matching-tag target and sets the match on the last EPC byte of tag 2. */
    private void matchTag2() {
        // Spinner position 1 picks the matching-tag target; pointer 88 is 11 × 8, the start of EPC
        // byte 11, and mask 02 is tag2's value there.
        app.choose("idE2CommenDestOpTypes_spnrTypes", 1)
                .click("idE2CommenDestOpTypes_llAdditional_llMatchedTag_btnSetMatch")
                .type("idMainActivityAddSelectionDlg_etPointer", "88").type("idMainActivityAddSelectionDlg_etMask", "02").ok();
        toast(app, "Set");
    }

    @Test
    public void t1InventorySingleStepByButtonAndScanKey() {
        // Start without anti-collision adds one row per tag; once tag1 is gone, the Scan key adds
        // tag2 and the button reads Start again.
        app.click("idMain2Activity_glApps_inInventory").click("idE20InventoryMain_llInvestory_btnStart");
        shows(app, "lvShow[0]: " + UII1 + " 1", "tvTagsCount: 1");
        module.field().remove(tag1);
        app.scan().settle();
        shows(app, "lvShow[1]: " + UII2 + " 1", "tvTagsCount: 2", "btnStart: Start");
    }

    @Test
    public void t2InventoryAntiCollisionByButtonAndScanKey() {
        // Anti-collision makes Start run continuously until pressed again; until waits for the
        // second row.
        app.click("idMain2Activity_glApps_inInventory").click("idE20InventoryMain_llInvestory_rbAntiCollision")
                .press("idE20InventoryMain_llInvestory_btnStart").until("lvShow[1]");
        shows(app, "tvTagsCount: 2", "btnStart: Stop", UII1, UII2);
        app.press("idE20InventoryMain_llInvestory_btnStart").until("btnStart: Start");
        // settle lets the finish toast arrive before it is checked.
        app.settle();
        toast(app, "Inventory finished: Success");
        module.field().remove(tag1);
        // The Scan key starts and stops the continuous inventory just as the button does.
        app.scan().until("btnStart: Stop").scan().until("btnStart: Start");
        app.settle();
        toast(app, "Inventory finished: Success");
    }

    @Test
    public void t3Read() {
        // Pointer 0, 4 words, bank position 2 shows tag1's TID.
        app.click("idMain2Activity_glApps_inRead").type("idE21ReadActivity_etPointer", "0")
                .type("idE21ReadActivity_etOrdedCount", "4").choose("idE21ReadActivity_spinnerBanks", 2)
                .click("idE21ReadActivity_btnRead");
        shows(app, "lvShow[0]: " + UII1 + " E280110520001111");
        // Choosing the matching target with no match set is refused with a toast.
        app.choose("idE2CommenDestOpTypes_spnrTypes", 1).click("idE21ReadActivity_btnRead");
        toast(app, "Invalid: Set match");
        matchTag2();
        app.click("idE21ReadActivity_btnRead");
        shows(app, "lvShow[1]: " + UII2 + " E280110520002222", "tvTagsCount: 2");
    }

    @Test
    public void t4Write() throws Exception {
        // With no data the write is refused.
        app.click("idMain2Activity_glApps_inWrite").type("idE22WriteActivity_etPointer", "1")
                .choose("idE22WriteActivity_spinnerBanks", 3).click("idE22WriteActivity_btnWrite");
        toast(app, "Enter the data");
        // Words may be separated by a space: two words land at word 1, so 3 words read from 0 give
        // 0000 1234 5678.
        app.type("idE22WriteActivity_etDataForWrite", "1234 5678").click("idE22WriteActivity_btnWrite");
        shows(app, "lvShow[0]: " + UII1 + " 2");
        assertArrayEquals(hex("000012345678"), tag1.read(0, UhfTag.USER, 0, 3));
        matchTag2();
        // tag2 needs its access password for the write.
        app.type("idE2CommenDestOpTypes_llApwd_etApwd", "12345678").type("idE22WriteActivity_etDataForWrite", "ABCD")
                .click("idE22WriteActivity_btnWrite");
        shows(app, "lvShow[1]: " + UII2 + " 1");
        assertArrayEquals(hex("0000ABCD"), tag2.read(0, UhfTag.USER, 0, 2));
    }

    @Test
    public void t4WriteRefusesAStartPastTheWordRange() {
        // The start 70000 is refused; the screen stays open with the button enabled so the value
        // can be corrected.
        app.click("idMain2Activity_glApps_inWrite").type("idE22WriteActivity_etPointer", "70000")
                .choose("idE22WriteActivity_spinnerBanks", 3).type("idE22WriteActivity_etDataForWrite", "1234")
                .click("idE22WriteActivity_btnWrite");
        toast(app, "Enter a valid start address");
        assertTrue(app.screen() instanceof com.ralvivan.demo.uhf.modelF.Activity2Write);
        assertTrue(app.view("idE22WriteActivity_btnWrite").isEnabled());
    }

    @Test
    public void t5Lock() {
        // "1234" is shorter than the eight hex digits of tag2's password and is refused.
        app.click("idMain2Activity_glApps_inLock").type("idE2CommenDestOpTypes_llApwd_etApwd", "1234")
                .click("idE24LockActivity_btnLock");
        toast(app, "Invalid: Access password");
        // An empty password is accepted for tag1.
        app.type("idE2CommenDestOpTypes_llApwd_etApwd", "").click("idE24LockActivity_btnLock")
                .choose("idMainActivityLockDlg_User_spinnerPwdRW", 1).ok();
        shows(app, "lvShow[0]: " + UII1 + " Locked");
        assertEquals(UhfTag.LOCKED, tag1.lockState(UhfTag.USER_BANK));
        matchTag2();
        app.type("idE2CommenDestOpTypes_llApwd_etApwd", "12345678").click("idE24LockActivity_btnLock")
                .choose("idMainActivityLockDlg_Epc_spinnerPwdRW", 1).ok();
        shows(app, "lvShow[1]: " + UII2 + " Locked");
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.EPC_BANK));
        // Only the EPC area changes on tag2; its user bank stays open.
        assertEquals(UhfTag.OPEN, tag2.lockState(UhfTag.USER_BANK));
    }

    @Test
    public void t6Unlock() throws Exception {
        // The locks are set on the tags directly so unlock has locked areas to open.
        tag1.lock(0, UhfTag.USER_BANK, UhfTag.LOCKED);
        tag2.lock(0x12345678, UhfTag.EPC_BANK, UhfTag.LOCKED);
        app.click("idMain2Activity_glApps_inUnlock").click("idE25UnlockActivity_btnUnlock");
        toast(app, "Tag " + UII1 + " unlocked");
        assertEquals(UhfTag.OPEN, tag1.lockState(UhfTag.USER_BANK));
        matchTag2();
        // Without its password tag2 stays locked, as the assert below confirms.
        app.click("idE25UnlockActivity_btnUnlock");
        toast(app, "Unlock failed");
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.EPC_BANK));
        app.type("idE2CommenDestOpTypes_llApwd_etApwd", "12345678").click("idE25UnlockActivity_btnUnlock");
        toast(app, "Tag " + UII2 + " unlocked");
        assertEquals(UhfTag.OPEN, tag2.lockState(UhfTag.EPC_BANK));
    }

    @Test
    public void t7SetQFromTheInventoryMenu() {
        // Algorithm position 0 shows as "Fixed Q"; start Q 6 and 3 retries are set.
        app.click("idMain2Activity_glApps_inInventory").menu("Set Q").choose("idE27SettingsActivityC_Algrithm_sprAlgrithm", 0)
                .choose("idE27SettingsActivityC_Algrithm_sprStartQ", 6).type("idE27SettingsActivityC_Algrithm_etRetryTimes", "3")
                .click("idE27SettingsActivityC_Algrithm_btnSet");
        toast(app, "Algorithm set");
        // Resetting start Q to 0 before Get proves the 6 shown comes from the module.
        app.choose("idE27SettingsActivityC_Algrithm_sprStartQ", 0).click("idE27SettingsActivityC_Algrithm_btnGet");
        shows(app, "sprAlgrithm: Fixed Q", "sprStartQ: 6", "etRetryTimes: 3");
        // 40 is out of range; 25.5 is accepted and held in register 0x0706 as 255, ten times the
        // value.
        app.type("idE27SettingsActivityC_Power_etShow", "40").click("idE27SettingsActivityC_Power_btnSet");
        toast(app, "Enter a power from 3 to 32");
        app.type("idE27SettingsActivityC_Power_etShow", "25.5").click("idE27SettingsActivityC_Power_btnSet");
        toast(app, "Power set");
        assertEquals(255, module.register(0x0706));
    }

    /** After a process restart the menu or a screen comes back with no interrogator open: it closes. */
    @Test
    public void t8RestoredWithoutAnInterrogatorTheMenuAndScreensClose() {
        // Keeps the open StUhf and puts it back in finally, so the app is left as the launcher set
        // it up.
        StUhf opened = App.uhf();
        App.setUhf(null);
        try {
            assertTrue(Robolectric.buildActivity(Main2Activity.class).setup().get().isFinishing());
            assertTrue(Robolectric.buildActivity(com.ralvivan.demo.uhf.modelF.Activity1Read.class).setup().get().isFinishing());
        } finally {
            App.setUhf(opened);
        }
    }
}
