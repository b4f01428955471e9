/*
 * Exercises UhfModelCInterrogator end to end through StUhf and the InterrogatorModelC view c.
 * setUp points DevRoot at a temporary folder and poses as an ST917. It then creates a UhfModuleC
 * holding two UhfTag objects on the device path the handle provider reports, and only after that
 * obtains and initialises the StUhf instance. Each test checks both the returned results and the
 * tags' own state, such as lock state or killed. The last two tests build and parse Frames2 frames
 * directly, without the module.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.stubs.UhfModuleC;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcLockParamter;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcMask;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.Result;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Model C as a caller runs it on an ST917 through StUhf.getUhfInstance(InterrogatorModelC), init()
 * and getInterrogatorAs(InterrogatorModelC.class), against the stand-in module with two tags in
 * its field: tag A (access password 11111111, kill password 1A1A1A1A) and tag B (22222222,
 * 2B2B2B2B).
 */
@RunWith(RobolectricTestRunner.class)
public class UhfModelCInterrogatorTest {
    private static final AccessPassword NONE = AccessPassword.getNewInstance(new byte[4]);
    /**
     * Tag A's access password, as set in setUp.
     */
    private static final AccessPassword APWD_A = AccessPassword.getNewInstance(Bytes.toBytes(0x11111111, 4));
    /**
     * Tag A's kill password.
     */
    private static final KillPassword KPWD_A = KillPassword.getNewInstance(Bytes.toBytes(0x1A1A1A1A, 4));

    /**
     * Its folder becomes DevRoot.PROPERTY in setUp and is cleared in tearDown.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private UhfTag a;
    private UhfTag b;
    private UhfModuleC module;
    private StUhf uhf;
    private InterrogatorModelC c;

    /**
     * Reads two hex digits per byte. An odd trailing digit is dropped because the length is halved
     * with floor, and a non-hex digit makes parseInt throw NumberFormatException.
     */
    private static byte[] hex(String hex) {
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ret;
    }

    /**
     * n is written into the hex strings as one digit, so it must be 0..9 to keep the UII and TID
     * at 12 bytes each. For n = 1 the UII ends 01 00 and all 16 user bytes are 0x41.
     */
    private static UhfTag tag(int n, int accessPassword, int killPassword) {
        byte[] user = new byte[16];
        Arrays.fill(user, (byte) (0x40 + n));
        return new UhfTag(hex("300833B2DDD9014000000" + n + "00"),
                hex("E280110520000" + n + "1A1000000" + n), user, accessPassword, killPassword);
    }

    @Before
    public void setUp() throws Exception {
        // The property is set and the model faked before the module and StUhf are created. The
        // module sits on the handle provider's device path and exists before init() runs.
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
        a = tag(1, 0x11111111, 0x1A1A1A1A);
        b = tag(2, 0x22222222, 0x2B2B2B2B);
        module = new UhfModuleC(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath(), a, b);
        uhf = StUhf.getUhfInstance(StUhf.InterrogatorModel.InterrogatorModelC);
        assertTrue(uhf instanceof UhfModelCInterrogator);
        assertTrue(uhf.init());
        c = uhf.getInterrogatorAs(InterrogatorModelC.class);
    }

    @After
    public void tearDown() {
        // The interrogator is uninitialised before its module is closed. The property is cleared
        // so no later test sees this test's folder.
        uhf.uninit();
        module.close();
        System.clearProperty(DevRoot.PROPERTY);
    }

    private static void assertUii(UhfTag expected, StUhf.UII actual) {
        assertNotNull(actual);
        // Compares raw UII bytes, after a null check that fails with a clearer message than a
        // NullPointerException would.
        assertArrayEquals(expected.uii(), actual.getBytes());
    }

    @Test
    public void uninitClosesTheLinkAndInitOpensItAgain() {
        assertEquals(InterrogatorModelC.UmcSession.S0, c.getGroupSession());
        // After uninit, calls through the same view c throw IllegalStateException. Once init()
        // runs again, c answers as before.
        uhf.uninit();
        try {
            c.getGroupSession();
            fail("answered after uninit");
        } catch (IllegalStateException expected) {
            // the link is closed
        }
        assertTrue(uhf.init());
        assertEquals(InterrogatorModelC.UmcSession.S0, c.getGroupSession());
    }

    @Test
    public void inventorySingleStepAndContinuousUntilCancel() throws Exception {
        assertUii(a, uhf.inventorySingleStep());
        // After module.damageNextAck(0xC3), the next step must still report tag B.
        module.damageNextAck(0xC3);
        assertUii(b, uhf.inventorySingleStep());

        // A concurrent set is used because the callbacks may run on another thread. Bytes are kept
        // as List<Byte> because byte[] compares by identity and would never match in contains.
        Set<List<Byte>> seen = ConcurrentHashMap.newKeySet();
        BlockingQueue<Integer> ends = new ArrayBlockingQueue<>(2);
        assertTrue(c.startInventorySingleTag(new InterrogatorModelC.UmcOnNewUiiInventoried() {
            @Override
            public void onNewTagInventoried(StUhf.UII uii) {
                seen.add(Bytes.toList(uii.getBytes()));
            }

            @Override
            public void onEnd(int status) {
                ends.add(status);
            }
        }));
        // Waits at most 100 × 20 ms = 2 s for both tags, and stops waiting as soon as both are
        // seen.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            Thread.sleep(20);
        }
        // stopOperation must end the run with status 0 through onEnd and leave the module no
        // longer running.
        assertTrue(uhf.stopOperation());
        assertEquals(Integer.valueOf(0), ends.poll(2, TimeUnit.SECONDS));
        assertFalse(module.isRunning());
        assertTrue(seen.contains(Bytes.toList(a.uii())));
        assertTrue(seen.contains(Bytes.toList(b.uii())));
    }

    @Test
    public void readWriteLockAndKill() throws Exception {
        // Eight bytes are four words, written from word 2 and read back from there with a count of
        // 4.
        byte[] data = hex("0102030405060708");
        Result.WriteResult write = uhf.writeWordDataToSingleTag(APWD_A, Bank.User, 2, data);
        assertTrue(write.isSucceeded());
        assertEquals(4, write.getWrittenWordsNum());
        assertUii(a, write.getUii());
        Result.ReadResult read = uhf.readDataFromSingleTag(APWD_A, Bank.User, 2, 4);
        assertTrue(read.isSucceeded());
        assertUii(a, read.getUii());
        assertArrayEquals(data, read.getData());
        // A password that matches neither tag fails the read.
        assertFalse(uhf.readDataFromSingleTag(AccessPassword.getNewInstance(Bytes.toBytes(0x33333333, 4)),
                Bank.User, 0, 2).isSucceeded());

        // Only the last argument changes, and tag A's state afterwards shows that it applies to
        // the user bank.
        Result.LockResult lock = c.lockMemFromSingleTag(APWD_A, UmcLockParamter.NoChange, UmcLockParamter.NoChange,
                UmcLockParamter.NoChange, UmcLockParamter.NoChange, UmcLockParamter.SecuredAccessible);
        assertTrue(lock.isSucceeded());
        assertUii(a, lock.getUii());
        assertEquals(UhfTag.LOCKED, a.lockState(UhfTag.USER_BANK));

        // Once tag A is killed only tag B answers: inventory finds it, and the block write lands
        // on it.
        Result.KillResult kill = uhf.killSingleTagWithAccessPasswordAndKillPassword(APWD_A, KPWD_A);
        assertTrue(kill.isSucceeded());
        assertUii(a, kill.getUii());
        assertTrue(a.isKilled());
        assertUii(b, uhf.inventorySingleStep());
        write = uhf.writeBlockDataToSingleTag(NONE, Bank.User, 0, data);
        assertTrue(write.isSucceeded());
        assertUii(b, write.getUii());
    }

    @Test
    public void aLockSentBeforeTheWritesCommandEndTakesItsOwnAcks() {
        // module.holdNextEnd(300) holds back the write's closing reply, so the lock is sent while
        // that reply is still due. The lock must still succeed on its own replies and lock tag A's
        // user bank.
        module.holdNextEnd(300);
        assertTrue(uhf.writeWordDataToSingleTag(APWD_A, Bank.User, 0, hex("01020304")).isSucceeded());
        Result.LockResult lock = c.lockMemFromSingleTag(APWD_A, UmcLockParamter.NoChange, UmcLockParamter.NoChange,
                UmcLockParamter.NoChange, UmcLockParamter.NoChange, UmcLockParamter.SecuredAccessible);
        assertTrue(lock.isSucceeded());
        assertEquals(UhfTag.LOCKED, a.lockState(UhfTag.USER_BANK));
    }

    @Test
    public void aWriteOf256WordsCountsThemAll() throws Exception {
        // The two-tag module is replaced by one whose single tag has 512 user bytes, so 256 words
        // fit. 256 is one more than an unsigned byte holds, and the count must still come back as
        // 256.
        uhf.uninit();
        module.close();
        UhfTag big = new UhfTag(hex("300833B2DDD9014000000300"), hex("E28011052000031A10000003"), new byte[512], 0, 0);
        module = new UhfModuleC(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath(), big);
        assertTrue(uhf.init());
        byte[] data = new byte[512];
        Arrays.fill(data, (byte) 0x5A);
        Result.WriteResult write = uhf.writeWordDataToSingleTag(NONE, Bank.User, 0, data);
        assertTrue(write.isSucceeded());
        assertEquals(256, write.getWrittenWordsNum());
    }

    @Test
    public void accessAndKillPasswords() {
        // The access password read back with itself equals it. After a new one is set, 4 bytes
        // report as 2 words and the new password reaches tag A. The kill password is then read and
        // replaced under the new access password.
        Result.GetAccessPasswordResult access = uhf.getAccessPasswordFromSingleTag(APWD_A);
        assertTrue(access.isSucceeded());
        assertUii(a, access.getUii());
        assertArrayEquals(APWD_A.getBytes(), access.getAccessPassword().getBytes());
        AccessPassword newApwd = AccessPassword.getNewInstance(Bytes.toBytes(0x12345678, 4));
        Result.SetAccessPasswordResult setAccess = uhf.setAccessPasswordToSingleTag(APWD_A, newApwd);
        assertTrue(setAccess.isSucceeded());
        assertEquals(Integer.valueOf(2), setAccess.getWrittenWordsNum());
        assertUii(a, uhf.getAccessPasswordFromSingleTag(newApwd).getUii());

        Result.GetKillPasswordResult kill = uhf.getKillPasswordFromSingleTag(newApwd);
        assertTrue(kill.isSucceeded());
        assertArrayEquals(KPWD_A.getBytes(), kill.getKillPassword().getBytes());
        KillPassword newKpwd = KillPassword.getNewInstance(Bytes.toBytes(0x0BADCAFE, 4));
        assertTrue(uhf.setKillPasswordToSingleTag(newApwd, newKpwd).isSucceeded());
        assertArrayEquals(newKpwd.getBytes(), uhf.getKillPasswordFromSingleTag(newApwd).getKillPassword().getBytes());
    }

    @Test
    public void tidWithUserMemoryOnceAndContinuously() throws Exception {
        // One call must match UhfTag.read over TID with (0, 6) and over user memory with the (1,
        // 2) passed here.
        InterrogatorModelC.UmcTidUserReadResult once = c.readUserDataAndTidFromSingleTag(NONE, 1, 2);
        assertTrue(once.isSucceeded());
        assertUii(a, once.getUii());
        assertArrayEquals(a.read(0, UhfTag.TID, 0, 6), once.getTid());
        assertArrayEquals(a.read(0, UhfTag.USER, 1, 2), once.getData());

        // The continuous read hands results to the queue from its own thread. The first two must
        // come from tag A and then tag B, and cancel() must end the run with status 0.
        BlockingQueue<InterrogatorModelC.UmcTidUserReadResult> results = new ArrayBlockingQueue<>(1000);
        BlockingQueue<Integer> ends = new ArrayBlockingQueue<>(2);
        assertTrue(c.startReadUserDataAndTid(NONE, 0, 1, new InterrogatorModelC.UmcTidUserReadResultLisener() {
            @Override
            public void onNewUmcTidUserReadResult(InterrogatorModelC.UmcTidUserReadResult result) {
                results.add(result);
            }

            @Override
            public void onEnd(int status) {
                ends.add(status);
            }
        }));
        List<InterrogatorModelC.UmcTidUserReadResult> two = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            two.add(results.poll(2, TimeUnit.SECONDS));
        }
        c.cancel();
        assertEquals(Integer.valueOf(0), ends.poll(2, TimeUnit.SECONDS));
        assertUii(a, two.get(0).getUii());
        assertUii(b, two.get(1).getUii());
        assertArrayEquals(b.read(0, UhfTag.TID, 0, 6), two.get(1).getTid());
        assertArrayEquals(b.read(0, UhfTag.USER, 0, 1), two.get(1).getData());
    }

    @Test
    public void antennaParametersAndAutoPower() {
        // Power, dwell time and cycle count set here must read back unchanged.
        assertTrue(c.setAntennaParam(InterrogatorModelC.UmcAntennaParam.getInstance(25.5f, 200, 3)));
        InterrogatorModelC.UmcAntennaParam param = c.getAntennaParam().getAntennaParam();
        assertEquals(25.5f, param.getPower(), 0f);
        assertEquals(200, param.getDwellTimeByMs());
        assertEquals(3, param.getNumberInventoryCycles());

        // With the module matching at 27, autoSetPower(20) returns 27, writes 270 (27 × 10) to OEM
        // register 0x0C61 and resets the module once.
        module.setMatchedPower(27);
        assertEquals(Float.valueOf(27), c.autoSetPower(20));
        assertEquals(Long.valueOf(0x706), module.oem(0x0C60));
        assertEquals(Long.valueOf(270), module.oem(0x0C61));
        assertEquals(1, module.resets());
    }

    @Test
    public void maskSelectsTheTagsThatAnswer() {
        // tag() puts n into byte 10 of the UII, bits 80 to 87, so only tag A holds 01 there. In
        // Dismatch mode tag A drops out and the step finds tag B.
        assertTrue(c.setMaskEnable(UmcMask.getInstanceToMatchEpcInEpcBank(UmcMask.MaskMode.Dismatch, 80, 8, new byte[]{0x01})));
        InterrogatorModelC.UmcMaskResult setting = c.getMaskSetting();
        assertTrue(setting.isEnabled());
        assertEquals(UmcMask.MaskMode.Dismatch, setting.getMask().getMaskMode());
        assertEquals(Long.valueOf(80), setting.getMask().getIndex());
        assertEquals(Long.valueOf(8), setting.getMask().getMaskLength());
        assertEquals(0x01, setting.getMask().getMaskValue()[0]);
        assertUii(b, uhf.inventorySingleStep());

        // disableMaskSettings clears the mask, so tag A answers first again.
        assertTrue(uhf.disableMaskSettings());
        assertFalse(c.getMaskSetting().isEnabled());
        assertUii(a, uhf.inventorySingleStep());
    }

    @Test
    public void sessionAndQAlgorithm() {
        // The session and every field of the singulation algorithm must read back as set.
        assertTrue(c.setGroupSession(InterrogatorModelC.UmcSession.S2));
        assertEquals(InterrogatorModelC.UmcSession.S2, c.getGroupSession());

        InterrogatorModelC.UmcSingluationAlgorithm.AlgorithmType dynamic =
                InterrogatorModelC.UmcSingluationAlgorithm.AlgorithmType.Dynamic;
        assertTrue(c.setSingulationAlgorithm(InterrogatorModelC.UmcSingluationAlgorithm.getInstance(
                dynamic, StUhf.Q.Q5, 3, true, false, StUhf.Q.Q2, StUhf.Q.Q9, 4)));
        InterrogatorModelC.UmcSingluationAlgorithm algorithm = c.getSingulationAlgorithm();
        assertEquals(dynamic, algorithm.getAlgorithm());
        assertEquals(StUhf.Q.Q5, algorithm.getStartQ());
        assertEquals(Integer.valueOf(3), algorithm.getRetryTimes());
        assertTrue(algorithm.toggleTarget());
        assertFalse(algorithm.repeatUntilNoTagsInStatic());
        assertEquals(StUhf.Q.Q2, algorithm.minQValueInDynamic());
        assertEquals(StUhf.Q.Q9, algorithm.maxQValueInDynamic());
        assertEquals(Integer.valueOf(4), algorithm.thresholdMultipliterInDynamic());
    }

    @Test
    public void rawRegisterAndOemWrites() throws Exception {
        UhfModelCInterrogator.UmcImpl umc = (UhfModelCInterrogator.UmcImpl) c;
        // 0xFEDCBA98 is a negative int, yet it must read back as the positive Long 0xFEDCBA98L, so
        // the 32 bits are taken as unsigned.
        umc.writeRegister(0x0A01, 0xFEDCBA98);
        assertEquals(Long.valueOf(0xFEDCBA98L), umc.readRegister(0x0A01));
        // writeRegisterAndExecute stores 300 in OEM register 0x0C61 and leaves the address 0x0C61
        // itself in register 0x0500.
        assertTrue(umc.writeRegisterAndExecute(0x0C61, 300));
        assertEquals(Long.valueOf(300), module.oem(0x0C61));
        assertEquals(Long.valueOf(0x0C61), umc.readRegister(0x0500));
    }

    @Test
    public void framesCarryTheirLengthAndXorCheck() {
        // The frame is C5 5C, a two-byte payload length 0003, command 0x21, the payload 07 08 09,
        // then the XOR of length, command and payload: 00 ^ 03 ^ 21 ^ 07 ^ 08 ^ 09 = 0x24.
        byte[] frame = new Frames2.CommandCatalog.FrameBuilderImpl(Frames2.Frame.FrameFactory.create(
                Frames2.CommandCatalog.CommandId.GetAntennaParam.code()))
                .add(Frames2.Frame.FrameHelper.wrap(new byte[]{7, 8, 9})).build().toBytes();
        assertArrayEquals(hex("C55C000321070809" + "24"), frame);
    }

    @Test
    public void ackParserDropsJunkAndABadCheck() {
        // Junk 00 C5 is skipped. The first frame's check A6 is wrong, since 00 ^ 01 ^ A7 ^ 01 =
        // A7, so it is dropped and the second frame is returned. The unfinished C5 5C 00 makes the
        // next parse return null and is left in the list.
        List<Byte> in = Bytes.toList(hex("00C5" + "C55C0001A701A6" + "C55C0001A701A7" + "C55C00"));
        Frames2.AckParser ack = Frames2.AckParser.parse(in);
        assertEquals(Frames2.AckParser.AckType.SetGroupSession, ack.getType());
        assertArrayEquals(new byte[]{1}, ack.getPayload().toBytes());
        assertNull(Frames2.AckParser.parse(in));
        assertEquals(Bytes.toList(hex("C55C00")), in);
    }
}
