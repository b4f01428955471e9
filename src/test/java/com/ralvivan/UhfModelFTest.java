/*
 * Runs the model F interrogator through both StUhf's generic calls and its InterrogatorModelF
 * view, and checks each answer against the tags and registers of UhfModuleF. The first setUp
 * creates the module, the StUhf instance and its model F view and keeps them in static fields.
 * Every setUp then puts fresh tag1 and tag2 into the field and reconnects the antenna. Tests run
 * in name order because settings persist between them: t01 expects factory antenna defaults and
 * t07 expects an empty query group and no criteria. t13 uninits and closes the module, so t14 must
 * run last.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.ralvivan.stubs.UhfModuleF;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfAntennaConfig;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfErrorCode;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfPostMatchCriteria;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfPostMatchCriteria.PostMatchCriterion;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfQueryTagGroup;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfSingluationAlgorithm;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTagMemPerm;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTagPwdPerm;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTidUserReadResult;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.Q;
import com.ralvivan.support.util.DevRoot;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Model F as a caller runs it on an ST917: StUhf.getUhfInstance(InterrogatorModelF), init(), StUhf's own
 * calls and the model F face, against the register-level module stand-in with two tags in its field.
 * One instance and one module serve the whole class; the last test uninits.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UhfModelFTest {
    /**
     * Class-level so the device root outlives single tests; setUp points DevRoot at it, and t13
     * reads a file under it after uninit.
     */
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    /**
     * EPC1 and EPC2 differ only in byte 11; t07's match at bit 88 (11 × 8) and t10's printed byte
     * depend on that.
     */
    private static final byte[] EPC1 = {0x30, 0x08, 0x33, (byte) 0xB2, (byte) 0xDD, (byte) 0xD9, 0x01, 0x40, 0, 0, 0, 0x01};
    private static final byte[] EPC2 = {0x30, 0x08, 0x33, (byte) 0xB2, (byte) 0xDD, (byte) 0xD9, 0x01, 0x40, 0, 0, 0, 0x02};
    private static final byte[] TID1 = {(byte) 0xE2, (byte) 0x80, 0x11, 0x05, 0x20, 0x00, 0x11, 0x11};
    /**
     * tag2's access password; tests that target tag2 alone pass apwd(APWD2), and t05 and t06
     * expect calls without it to fail.
     */
    private static final int APWD2 = 0x12345678;
    private static final AccessPassword NONE = apwd(0);

    /**
     * Static so init runs once per class; the tag fields below are rebuilt each test so that
     * writes, locks and kills do not leak into later tests.
     */
    private static UhfModuleF module;
    private static StUhf uhf;
    private static InterrogatorModelF f;
    private UhfTag tag1;
    private UhfTag tag2;

    /**
     * Packs the int big-endian, most significant byte first: 0x12345678 gives {0x12, 0x34, 0x56,
     * 0x78}; each cast keeps the low 8 bits of its shift.
     */
    private static AccessPassword apwd(int p) {
        return AccessPassword.getNewInstance(new byte[]{(byte) (p >> 24), (byte) (p >> 16), (byte) (p >> 8), (byte) p});
    }

    /**
     * Same packing as apwd; kpwd(0x0A0B0C0D) gives {0x0A, 0x0B, 0x0C, 0x0D}, the bytes t06 reads
     * back from tag1.
     */
    private static KillPassword kpwd(int p) {
        return KillPassword.getNewInstance(new byte[]{(byte) (p >> 24), (byte) (p >> 16), (byte) (p >> 8), (byte) p});
    }

    @Before
    public void setUp() throws Exception {
        // Must be set before the handle's device path is taken below, so that the path resolves
        // under the temporary root.
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
        // A handheld has been up for a while; the command loop paces its cancel frames by this clock.
        SystemClock.sleep(1000);
        // tag1's 16 user bytes are 8 words, so t04's word offset 8 is the first past the bank;
        // 0x0A0B0C0D is the kill password t06 and t09 use.
        tag1 = new UhfTag(EPC1, TID1, new byte[16], 0, 0x0A0B0C0D);
        // tag2's user word 0 is 0x5555, which t04 reads with APWD2; 0x11223344 is the kill
        // password t09 uses.
        tag2 = new UhfTag(EPC2, new byte[]{(byte) 0xE2, (byte) 0x80, 0x11, 0x05, 0x20, 0x00, 0x22, 0x22},
                new byte[]{0x55, 0x55, 0, 0, 0, 0, 0, 0}, APWD2, 0x11223344);
        // Only the first test gets here; the module is attached at the handle's path before init
        // so that init finds it.
        if (module == null) {
            module = new UhfModuleF(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath());
            uhf = StUhf.getUhfInstance(StUhf.InterrogatorModel.InterrogatorModelF);
            assertTrue(uhf.init());
            f = uhf.getInterrogatorAs(InterrogatorModelF.class);
        }
        // Tests remove tag1 so that tag2 is the one answered, because tag1 answers first while
        // both are present; refilling undoes that.
        module.field().clear();
        module.field().add(tag1);
        module.field().add(tag2);
        // t12 disconnects the antenna; reconnecting here keeps a failure there from spilling into
        // later tests.
        module.setAntennaConnected(true);
    }

    @Test
    public void t01AntennaConfigAndPower() {
        // These defaults hold only because this test runs first; the setters below change the
        // shared config for later tests.
        UmfAntennaConfig config = f.getAntennaConfig();
        assertEquals(30.0f, config.getPower(), 0.01f);
        assertEquals(2000, config.getDwellTimeByMs());
        assertEquals(0, config.getNumberInventoryCycles());
        assertEquals(Boolean.TRUE, f.setAntennaConfig(UmfAntennaConfig.newInstance(26.0f, 500, 3)));
        config = f.getAntennaConfig();
        assertEquals(26.0f, config.getPower(), 0.01f);
        assertEquals(500, config.getDwellTimeByMs());
        assertEquals(3, config.getNumberInventoryCycles());
        // The generic setter takes whole numbers and the model F one takes a float; both write the
        // same antenna power.
        assertTrue(uhf.setPower(20));
        assertEquals(Integer.valueOf(20), uhf.getPower());
        assertEquals(Boolean.TRUE, f.setPower(25.5f));
        assertEquals(25.5f, f.getAntennaConfig().getPower(), 0.01f);
        // 25.5f is held as 255, ten times the value given.
        assertEquals(255, module.register(0x0706));
    }

    @Test
    public void t02InventorySingleStep() {
        // With both tags present the single-tag call returns tag1; once tag1 is removed the
        // generic call returns tag2.
        assertArrayEquals(tag1.uii(), f.inventorySingleTag().getUii().getBytes());
        module.field().remove(tag1);
        assertArrayEquals(tag2.uii(), uhf.inventorySingleStep().getBytes());
    }

    @Test
    public void t03ContinuousInventoryThenStop() throws Exception {
        // The listener adds from the inventory thread while this thread reads the size, hence the
        // concurrent set; ISO-8859-1 maps each EPC byte to one char, so repeats of a tag count
        // once.
        Set<String> seen = ConcurrentHashMap.newKeySet();
        AtomicReference<UmfErrorCode> result = new AtomicReference<>();
        // inventory() blocks until stopped, so it runs on its own thread and leaves its error code
        // in result.
        Thread inventory = new Thread(() -> result.set(f.inventory(new InterrogatorModelF.UmfOnNewUiiInventoried() {
            @Override
            public void onNewTagInventoried(InterrogatorModelF.UmfInventoriedTagInfo info) {
                seen.add(new String(info.getUii().getEpc().getBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
            }
        }).errorCode()));
        inventory.start();
        // Waits at most 100 × 50 ms = 5 s for both tags to show up.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, seen.size());
        // The stop from this thread ends the blocking inventory, which must then report Success;
        // the join timeout keeps a stuck thread from hanging the run.
        assertTrue(uhf.stopOperation());
        inventory.join(5000);
        assertFalse(inventory.isAlive());
        assertEquals(UmfErrorCode.Success, result.get());
    }

    @Test
    public void t04ReadWriteEraseBank() throws Exception {
        // 4 bytes are 2 words written at word 1, so reading 4 words from 0 gives 8 bytes with the
        // data at bytes 2 to 5.
        assertEquals(Integer.valueOf(2), f.writeDataToSingleTag(NONE, Bank.User, 1, new byte[]{(byte) 0xCA, (byte) 0xFE, (byte) 0xBE, (byte) 0xEF}).getWrittenWordsNum());
        InterrogatorModelF.UmfResults.ResultOfReading read = f.readDataFromSingleTag(NONE, Bank.User, 0, 4);
        assertArrayEquals(tag1.uii(), read.getUii().getBytes());
        assertArrayEquals(new byte[]{0, 0, (byte) 0xCA, (byte) 0xFE, (byte) 0xBE, (byte) 0xEF, 0, 0}, read.getData());
        // The cast reaches eraseTag on the adaptor; erasing 2 words from word 1 leaves words 0 to
        // 2, 6 bytes, all zero.
        assertTrue(((ModelFAdaptor) f).eraseTag(NONE, Bank.User, 1, (byte) 2, ResponseHandler.ProcessStopHandle.create()).isSucceeded());
        assertArrayEquals(new byte[6], tag1.read(0, UhfTag.USER, 0, 3));
        // Word 8 lies past tag1's 8-word user bank.
        assertFalse("offset past the bank", f.readDataFromSingleTag(NONE, Bank.User, 8, 1).isSuccessful());
        assertTrue(uhf.writeWordDataToSingleTag(NONE, Bank.User, 0, new byte[]{0x12, 0x34}).isSucceeded());
        assertArrayEquals(new byte[]{0x12, 0x34}, uhf.readDataFromSingleTag(NONE, Bank.User, 0, 1).getData());

        // With tag1 gone, tag2 is the target: a wrong password fails and APWD2 reads its 0x5555.
        module.field().remove(tag1);
        assertFalse("wrong access password", f.readDataFromSingleTag(apwd(0x0BADBEEF), Bank.User, 0, 1).isSuccessful());
        assertArrayEquals(new byte[]{0x55, 0x55}, f.readDataFromSingleTag(apwd(APWD2), Bank.User, 0, 1).getData());
    }

    @Test
    public void t05LockAndUnlock() throws Exception {
        module.field().remove(tag1);
        AccessPassword right = apwd(APWD2);
        // As the asserts show, the second password permission locks the access password and the
        // last memory permission locks the user bank.
        assertTrue(f.lockMemSingleTag(right, UmfTagPwdPerm.NoChange, UmfTagPwdPerm.SecuredAccessible, UmfTagMemPerm.NoChange,
                UmfTagMemPerm.NoChange, UmfTagMemPerm.SecuredWriteable).isSuccessful());
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.USER_BANK));
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.ACCESS_PASSWORD));
        // Once the user bank is locked, a write needs the right access password.
        assertFalse("locked without the password", f.writeDataToSingleTag(NONE, Bank.User, 0, new byte[2]).isSuccessful());
        assertTrue(f.writeDataToSingleTag(right, Bank.User, 0, new byte[2]).isSuccessful());
        // Writeable in the last place reopens the user bank.
        assertTrue(f.lockMemSingleTag(right, UmfTagPwdPerm.NoChange, UmfTagPwdPerm.NoChange, UmfTagMemPerm.NoChange,
                UmfTagMemPerm.NoChange, UmfTagMemPerm.Writeable).isSuccessful());
        assertEquals(UhfTag.OPEN, tag2.lockState(UhfTag.USER_BANK));
        assertFalse("wrong access password", f.lockMemSingleTag(NONE, UmfTagPwdPerm.NoChange, UmfTagPwdPerm.NoChange,
                UmfTagMemPerm.NoChange, UmfTagMemPerm.NoChange, UmfTagMemPerm.SecuredWriteable).isSuccessful());
        // Only the fifth LockParameter argument is true, and it locks the EPC bank.
        assertTrue(uhf.lockMemFromSingleTag(right, StUhf.LockParameter.getNewInstance(null, null, null, null, true, false, null, null, null, null)).isSucceeded());
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.EPC_BANK));
    }

    /** A tag executes none of a lock that it refuses: the user area is perma-locked, so the EPC area stays locked. */
    @Test
    public void t05RefusedLockLeavesEveryAreaAsItWas() throws Exception {
        module.field().remove(tag1);
        // The locks are set on the tag directly so that the screen-free lock call meets that
        // state.
        tag2.lock(APWD2, UhfTag.EPC_BANK, UhfTag.LOCKED);
        tag2.lock(APWD2, UhfTag.USER_BANK, UhfTag.PERMA_LOCKED);
        // The third argument is the one aimed at the EPC area.
        assertFalse(f.lockMemSingleTag(apwd(APWD2), UmfTagPwdPerm.NoChange, UmfTagPwdPerm.NoChange, UmfTagMemPerm.Writeable,
                UmfTagMemPerm.NoChange, UmfTagMemPerm.Writeable).isSuccessful());
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.EPC_BANK));
        assertEquals(UhfTag.PERMA_LOCKED, tag2.lockState(UhfTag.USER_BANK));
    }

    @Test
    public void t06Passwords() throws Exception {
        assertArrayEquals(new byte[4], f.getAccessPasswordFromSingleTag(NONE).getAccessPassword().getBytes());
        AccessPassword next = apwd(0x55667788);
        // From here on tag1's access password is next, so every later call on tag1 must pass next.
        assertTrue(f.setAccessPasswordToSingleTag(NONE, next).isSuccessful());
        assertArrayEquals(new byte[]{0x0A, 0x0B, 0x0C, 0x0D}, f.getKillPasswordFromSingleTag(next).getKillPassword().getBytes());
        assertTrue(f.setKillPasswordToSingleTag(next, kpwd(0x01020304)).isSuccessful());
        // Four reserved words read back as the kill password bytes then the access password:
        // {1,2,3,4} then 0x55,0x66,0x77,0x88.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 0x55, 0x66, 0x77, (byte) 0x88}, tag1.read(0x55667788, UhfTag.RESERVED, 0, 4));
        assertArrayEquals(next.getBytes(), uhf.getAccessPasswordFromSingleTag(next).getAccessPassword().getBytes());
        // Puts back the kill password through the generic calls, which return isSucceeded rather
        // than isSuccessful.
        assertTrue(uhf.setKillPasswordToSingleTag(next, kpwd(0x0A0B0C0D)).isSucceeded());
        assertArrayEquals(new byte[]{0x0A, 0x0B, 0x0C, 0x0D}, uhf.getKillPasswordFromSingleTag(next).getKillPassword().getBytes());
        assertTrue(uhf.setAccessPasswordToSingleTag(next, NONE).isSucceeded());
        // tag2 is now the target; the generic getter answers null, not a failed result, on a wrong
        // password.
        module.field().remove(tag1);
        assertNull("wrong access password", uhf.getAccessPasswordFromSingleTag(apwd(0x0BADBEEF)));
    }

    @Test
    public void t07QueryGroupQAlgorithmPostMatch() {
        // The group still has its default here, as no earlier test sets it.
        UmfQueryTagGroup group = f.getQueryTagGroup();
        assertEquals(UmfQueryTagGroup.QuerySelected.All, group.selected());
        assertEquals(Boolean.TRUE, f.setQueryTagGroup(UmfQueryTagGroup.newInstanceOf(UmfQueryTagGroup.QuerySelected.Asserted,
                UmfQueryTagGroup.QuerySession.S2, UmfQueryTagGroup.QuerySessionTarget.B)));
        group = f.getQueryTagGroup();
        assertEquals(UmfQueryTagGroup.QuerySelected.Asserted, group.selected());
        assertEquals(UmfQueryTagGroup.QuerySession.S2, group.session());
        assertEquals(UmfQueryTagGroup.QuerySessionTarget.B, group.sessionTarget());

        // Fixed algorithm, start Q 6, 3 retries, then two flags; the getters below read the true
        // flag back as repeatUntilNoTagsInStatic.
        assertEquals(Boolean.TRUE, f.setSingulationAlgorithm(UmfSingluationAlgorithm.getInstance(
                UmfSingluationAlgorithm.AlgorithmType.Fixed, Q.ValueOf(6), 3, false, true, Q.ValueOf(2), Q.ValueOf(10), 5)));
        UmfSingluationAlgorithm q = f.getSingulationAlgorithm();
        assertEquals(UmfSingluationAlgorithm.AlgorithmType.Fixed, q.getAlgorithm());
        assertEquals(Q.ValueOf(6), q.getStartQ());
        assertEquals(Integer.valueOf(3), q.getRetryTimes());
        assertEquals(Boolean.TRUE, q.repeatUntilNoTagsInStatic());
        assertEquals(Q.ValueOf(2), q.minQValueInDynamic());
        assertEquals(Q.ValueOf(10), q.maxQValueInDynamic());
        assertEquals(Integer.valueOf(5), q.thresholdMultipliterInDynamic());

        assertEquals(0, f.getPostMatchCriteriaAvailable().postMatchCriteria().length);
        // Matches 8 bits at 88 against 0x02; that is EPC byte 11, where tag2 has 0x02 and tag1
        // does not, so tag2 answers even though tag1 is present.
        assertEquals(Boolean.TRUE, f.setPostMatchCriteriaAvailable(UmfPostMatchCriteria.newInstance(
                PostMatchCriterion.getInstanceToMatchEpcInEpcBank(PostMatchCriterion.MaskMode.Match, 88, 8, new byte[]{0x02}))));
        PostMatchCriterion criterion = f.getPostMatchCriteriaAvailable().postMatchCriteria()[0];
        assertEquals(88, criterion.getIndex());
        assertArrayEquals(new byte[]{0x02}, criterion.getMaskValue());
        assertArrayEquals(tag2.uii(), f.inventorySingleTag().getUii().getBytes());
        // Clearing the criteria lets tag1 answer first again.
        assertEquals(Boolean.TRUE, uhf.disableMaskSettings());
        assertArrayEquals(tag1.uii(), f.inventorySingleTag().getUii().getBytes());
    }

    @Test
    public void t08ReadTidWithUserMemory() throws Exception {
        // Puts a known word in tag1's user word 0 so the read has data to check.
        tag1.write(0, UhfTag.USER, 0, new byte[]{0x0B, 0x0C});
        UmfTidUserReadResult once = f.readUserDataAndTidFromSingleTag(NONE, 0, 1);
        assertTrue(once.isSuccessful());
        assertArrayEquals(tag1.uii(), once.getUii().getBytes());
        assertArrayEquals(TID1, once.getTid());
        assertArrayEquals(new byte[]{0x0B, 0x0C}, once.getData());

        // A plain list guarded by its own lock, because the listener adds while the loop below
        // checks the size.
        List<byte[]> tids = new ArrayList<>();
        // The continuous read blocks until stopOperation, so it runs on its own thread; the loop
        // waits up to 5 s for two results.
        Thread reading = new Thread(() -> f.readUserDataAndTid(NONE, 0, 1, new InterrogatorModelF.UmfTidUserReadResultLisener() {
            @Override
            public void onNewUmfTidUserReadResult(UmfTidUserReadResult r) {
                synchronized (tids) {
                    tids.add(r.getTid());
                }
            }
        }));
        reading.start();
        for (int i = 0; i < 100; i++) {
            synchronized (tids) {
                if (tids.size() >= 2) {
                    break;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(uhf.stopOperation());
        reading.join(5000);
        assertFalse(reading.isAlive());
        // Results arrive in field order: tag1's TID first, then tag2's 4 words (8 bytes) read
        // straight from the tag.
        assertArrayEquals(TID1, tids.get(0));
        assertArrayEquals(tag2.read(0, UhfTag.TID, 0, 4), tids.get(1));
        // Polls bit 0 of register 0x0203 for at most 50 × 20 ms = 1 s before asserting it is
        // clear.
        for (int i = 0; i < 50 && (module.register(0x0203) & 1) != 0; i++) {
            Thread.sleep(20); // the module takes the last register write after the reader has returned
        }
        assertEquals(0, module.register(0x0203) & 1);
    }

    @Test
    public void t09Kill() {
        // A wrong kill password leaves tag1 alive; 0x0A0B0C0D, set in setUp, kills it.
        assertFalse("wrong kill password", f.killSingleTag(NONE, kpwd(0x0BADBEEF)).isSuccessful());
        assertFalse(tag1.isKilled());
        assertTrue(f.killSingleTag(NONE, kpwd(0x0A0B0C0D)).isSuccessful());
        assertTrue(tag1.isKilled());
        // With tag1 killed, the generic kill reaches tag2 using APWD2 and its own kill password.
        assertTrue(uhf.killSingleTagWithAccessPasswordAndKillPassword(apwd(APWD2), kpwd(0x11223344)).isSucceeded());
        assertTrue(tag2.isKilled());
    }

    /** A command's packets come to the handler in order and end with CommandEnd. */
    @Test
    public void t10CommandStreamEndsInCommandEnd() throws Exception {
        // Records callbacks in arrival order, so the assert checks order as well as content.
        List<String> stream = new ArrayList<>();
        // Drives UhfRadio below StUhf; each inventory response adds EPC byte 11, which is 1 for
        // tag1 and 2 for tag2.
        UhfRadio.createUhfRadio().inventory((byte) 2, null, null, new ResponseHandler() {
            @Override
            public void onResponse(RegisterSpecs.CommandBeginResponse r) {
                stream.add("begin");
            }

            @Override
            public void onResponse(RegisterSpecs.InventoryResponse r) {
                stream.add(r.getUii().getEpc().getBytes()[11] + "");
            }

            @Override
            public void onResponse(RegisterSpecs.CommandEndResponse r) {
                stream.add("end " + r.getMacError());
            }
        });
        assertEquals(List.of("begin", "1", "2", "end MACERR_SUCCESS"), stream);
    }

    /** The adapter's flag call applies the link profile it is given and answers true once the MAC has. */
    @Test
    public void t11AdapterAppliesTheLinkProfile() throws Exception {
        // The flag call must leave register 0x0B60 at 2, the profile value passed.
        assertTrue(UhfReaderAdapter.create(UhfRadio.createUhfRadio()).isFlagSet(UhfReader2.Values.IntValue.of(2)));
        assertEquals(2, module.register(0x0B60));
    }

    /** Register writes read back; a banked one in its selector's bank; a selector past its banks sets MAC_ERROR. */
    @Test
    public void t11RegisterReadBack() throws Exception {
        RfidReader reader = UhfRadio.createUhfRadio().getCoreCommander();
        // A write to bank 3 of banked register 0x0705 must read back from bank 3.
        reader.writeBankedRegister((short) 0x0705, (short) 3, 750);
        assertEquals(750, reader.readBankedRegister((short) 0x0705, (short) 3));
        assertEquals(UhfRadio.UhfTypes.SelectMode.Banked, reader.getRegisterInfo((short) 0x0705).selectMode);
        assertEquals(16, reader.getRegisterInfo((short) 0x0705).bankSize);
        // bankSize is 16, so banks run 0 to 15 and selector 16 is out of bounds.
        reader.writeRegister((short) 0x0701, 16);
        assertEquals(MacErrorCode.HOSTIF_ERR_SELECTORBNDS, reader.getStatus());
        // resetRegisters clears the error status; selector 0 is written back afterwards so later
        // register use starts from bank 0.
        reader.resetRegisters();
        assertEquals(MacErrorCode.MACERR_SUCCESS, reader.getStatus());
        reader.writeRegister((short) 0x0701, 0);
    }

    /** A command the MAC ends with an error gives its result code; the MAC error is then cleared. */
    @Test
    public void t12MacErrorBecomesResultCode() {
        // With no antenna the inventory ends at once with the MAC's code, so no thread or stop is
        // needed.
        module.setAntennaConnected(false);
        assertEquals(UmfErrorCode.RftcErrAntennaDisconnected, f.inventory(new InterrogatorModelF.UmfOnNewUiiInventoried() {
            @Override
            public void onNewTagInventoried(InterrogatorModelF.UmfInventoriedTagInfo info) {
            }
        }).errorCode());
        assertEquals(0, module.register(0x0005));
        // The generic single step answers null for the same fault; once the antenna is back it
        // returns tag1, so the error did not stick.
        assertNull(uhf.inventorySingleStep());
        module.setAntennaConnected(true);
        assertArrayEquals(tag1.uii(), uhf.inventorySingleStep().getBytes());
    }

    @Test
    public void t13Uninit() throws Exception {
        // The handle was obtained by init in the first setUp; uninit must release it.
        AppContext.HandleProvider.UhfHandle handle = AppContext.getInstance().getHandleProvider().getUhfHandle();
        assertTrue(handle.isObtainedHere());
        uhf.uninit();
        assertFalse(handle.isObtainedHere());
        assertEquals("0", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(root.getRoot(), "sys/devices/soc.0/xt_dev.68/xt_dc_in_en").toPath())));
        // Closing the module leaves nothing at the device path, so t14's init has no module to
        // find.
        module.close();
    }

    @Test
    public void t14InitWithoutTheModuleFailsAndCanBeTriedAgain() {
        AppContext.HandleProvider.UhfHandle handle = AppContext.getInstance().getHandleProvider().getUhfHandle();
        // A failed init must not keep the handle, so that a second try starts clean and fails the
        // same way.
        assertFalse(uhf.init());
        assertFalse(handle.isObtainedHere());
        assertFalse(uhf.init());
    }
}
