/*
 * Shared tests for UHF models A and B. setUp builds two UhfTag objects, attaches a UhfModuleAB
 * holding both at the UHF port, and gets and initialises the StUhf for the subclass's model. The
 * tests cover instance keeping, power, frequency, version, inventory, word read, write and erase,
 * lock, kill, passwords and CRC framing. Single-tag calls here return tag1, first in the module's
 * list, so they need AP1; calls by UII pick either tag. Error codes are compared with
 * UhfModuleAB's constants, and a kill is read straight from the shared UhfTag object.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.UhfProtocolHelpers.PasswordHelper;
import com.ralvivan.stubs.UhfModuleAB;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.Frequency;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;
import com.ralvivan.support.openapi.StUhf.LockParameter;
import com.ralvivan.support.openapi.StUhf.Result;
import com.ralvivan.support.openapi.StUhf.UII;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The jobs models A and B share, run through StUhf.getUhfInstance(model) on an ST917 against the
 * stand-in module of that model with two tags: tag 1 guarded by an access password, tag 2 open.
 * Each model's own class adds its own jobs (one JVM per class, as StUhf keeps one interrogator).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UhfModelABCases {
    /**
     * Zero access password, accepted by tag2, whose access password is 0.
     */
    protected static final AccessPassword OPEN = PasswordHelper.accessPasswordOf(0);
    /**
     * tag1's access password: the fourth UhfTag argument below is the access password and the
     * fifth the kill password, as readAndSetPasswords reads back.
     */
    protected static final AccessPassword AP1 = PasswordHelper.accessPasswordOf(0x11223344);

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * Rebuilt in every setUp, so writes, locks and kills in one test do not reach the next.
     */
    protected UhfTag tag1, tag2;
    protected UII uii1, uii2;
    protected UhfModuleAB module;
    protected StUhf uhf;

    protected abstract InterrogatorModel model();

    /**
     * The "01" prefix keeps leading zero bytes and a high first byte from being lost to
     * BigInteger's sign handling and is dropped afterwards: "0001" gives {01,00,01}, then {00,01};
     * "80" gives {01,80}, then {80}; "" gives an empty array.
     */
    protected static byte[] hex(String hex) {
        byte[] b = new BigInteger("01" + hex, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    @Before
    public void setUp() throws IOException {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
        // Arguments are UII, TID, user memory, access password and kill password; the user memory
        // holds the words 0101, 0202, 0303, 0404.
        tag1 = new UhfTag(hex("300833B2DDD9014000000001"), hex("E28011302000000000000001"), hex("0101020203030404"), 0x11223344, 0x55667788);
        tag2 = new UhfTag(hex("3400ABCD00000002"), hex("E28011302000000000000002"), hex("A1A1B2B2C3C3D4D4"), 0, 0x0BADCAFE);
        uii1 = UII.getNewInstanceByBytes(tag1.uii(), 0);
        uii2 = UII.getNewInstanceByBytes(tag2.uii(), 0);
        String path = AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath();
        // The flag is true only for model B; listing tag1 first makes it the tag single-tag calls
        // return.
        module = new UhfModuleAB(path, model() == InterrogatorModel.InterrogatorModelB, Arrays.asList(tag1, tag2));
        uhf = StUhf.getUhfInstance(model());
        assertTrue(uhf.init());
    }

    @After
    public void tearDown() {
        // The StUhf instance is kept across the class's tests, so CRC is switched off before
        // uninit to keep a failed crcOnAndOff from leaving it on for the next test.
        uhf.setCrcEnabled(false);
        uhf.uninit();
        module.close();
        System.clearProperty(DevRoot.PROPERTY);
    }

    @Test
    public void instanceIsKeptPerModel() {
        assertSame(uhf, StUhf.getUhfInstance(model()));
        assertEquals(model(), uhf.getInterrogatorModel());
        // Whichever of A and B this class is not.
        InterrogatorModel other = model() == InterrogatorModel.InterrogatorModelA
                ? InterrogatorModel.InterrogatorModelB : InterrogatorModel.InterrogatorModelA;
        try {
            // Asking for another model once one has been built throws IllegalStateException.
            StUhf.getUhfInstance(other);
            fail();
        } catch (IllegalStateException expected) {
        }
        uhf.uninit();
        // After uninit, detect() hands back the kept instance, not a new one.
        assertSame(uhf, UhfInterrogator.detect());
        // Initialised again so tearDown's setCrcEnabled and uninit meet the same state as in every
        // other test.
        assertTrue(uhf.init());
    }

    @Test
    public void readyPowerFrequencyAndVersion() {
        assertTrue(uhf.isReady());
        assertTrue(uhf.setPower(27));
        assertEquals(Integer.valueOf(27), uhf.getPower());
        Frequency[] plans = {Frequency.getNewInstanceOfChineseStandard840To845(), Frequency.getNewInstanceOfETSIStandard(),
                Frequency.getNewInstanceOfFixedFrequnce(), Frequency.getNewInstanceOfChineseStandard920To925(),
                Frequency.getNewInstanceOfCustom(Frequency.Base.FB50Khz, 902, 15, 50, 10, Frequency.Hop.Ascending)};
        for (Frequency plan : plans) {
            assertTrue(uhf.setFrequency(plan));
            assertTrue(plan.asSameAs(uhf.getFrequency()));
        }
        StUhf.Version version = uhf.getVersion();
        // Version array lengths depend on the model: 6 hardware entries for both, 3 software
        // entries for B and 2 for A.
        assertEquals(6, version.getHardwareVersion().length);
        assertEquals(model() == InterrogatorModel.InterrogatorModelB ? 3 : 2, version.getSoftwareVersion().length);
    }

    /**
     * Polls for two seconds and fails with a message instead of returning null, which also bounds
     * the while loop below.
     */
    private static UII next(BlockingQueue<UII> uiis) throws InterruptedException {
        UII uii = uiis.poll(2, TimeUnit.SECONDS);
        assertNotNull("no tag reported", uii);
        return uii;
    }

    @Test
    public void inventoryUntilStopped() throws InterruptedException {
        BlockingQueue<UII> uiis = new LinkedBlockingQueue<>();
        StUhf.OnNewUiiInventoried listener = new StUhf.OnNewUiiInventoried() {
            @Override
            public void onNewUiiReceived(UII uii) {
                uiis.add(uii);
            }
        };
        assertTrue(uhf.startInventorySingleTag(listener));
        for (int i = 0; i < 3; i++) {
            // Single-tag inventory keeps reporting tag1, so all three reports carry uii1.
            assertEquals(uii1, next(uiis));
        }
        assertTrue(uhf.stopOperation());
        uiis.clear();
        assertTrue(uhf.startInventoryWithAntiCollision(StUhf.Q.Q4, listener));
        Set<UII> seen = new HashSet<>();
        // Loops until both UIIs are seen, the set absorbing repeats; a tag that never shows fails
        // in next after 2 s.
        while (seen.size() < 2) {
            seen.add(next(uiis));
        }
        assertEquals(new HashSet<>(Arrays.asList(uii1, uii2)), seen);
        assertTrue(uhf.stopOperation());
        uiis.clear();
        // No report for 200 ms after stop and clear shows that reporting has ended.
        assertNull(uiis.poll(200, TimeUnit.MILLISECONDS));
        // A one-shot inventory, with no listener, returns tag1.
        assertEquals(uii1, uhf.inventorySingleStep());
    }

    @Test
    public void readAndWriteWords() {
        // Six words from word 0 of tag2's TID is its whole 12-byte TID, read with the zero
        // password.
        Result.ReadResult read = uhf.readDataByUii(OPEN, Bank.TID, 0, (byte) 6, uii2);
        assertTrue(read.isSucceeded());
        assertEquals(uii2, read.getUii());
        assertArrayEquals(hex("E28011302000000000000002"), read.getData());
        // Starting at word 1, two words of 0101 0202 0303 0404 give 0202 0303, from tag1, which
        // needs AP1.
        read = uhf.readDataFromSingleTag(AP1, Bank.User, 1, 2);
        assertEquals(uii1, read.getUii());
        assertArrayEquals(hex("02020303"), read.getData());

        Result.WriteResult written = uhf.writeWordDataByUii(OPEN, Bank.User, 3, hex("BEEF"), uii2);
        assertTrue(written.isSucceeded());
        // A 16-bit word is two bytes, so BEEF counts as one written word.
        assertEquals(1, written.getWrittenWordsNum());
        assertArrayEquals(hex("BEEF"), uhf.readDataByUii(OPEN, Bank.User, 3, (byte) 1, uii2).getData());
        assertTrue(uhf.writeWordDataToSingleTag(AP1, Bank.User, 0, hex("CAFE")).isSucceeded());
        // CAFE replaced word 0, so words 0 and 1 now read CAFE 0202.
        assertArrayEquals(hex("CAFE0202"), uhf.readDataFromSingleTag(AP1, Bank.User, 0, 2).getData());

        // A wrong access password makes the read fail with WRONG_PASSWORD as its error code.
        read = uhf.readDataFromSingleTag(PasswordHelper.accessPasswordOf(0x01020304), Bank.User, 0, 2);
        assertFalse(read.isSucceeded());
        assertEquals(Integer.valueOf(UhfModuleAB.WRONG_PASSWORD), read.getErrorCode());
    }

    @Test
    public void eraseLockAndKillByUii() {
        assertTrue(uhf.eraseDataByUii(OPEN, Bank.User, 0, (byte) 2, uii2).isSucceeded());
        // Erasing words 0 and 1 zeroes A1A1 B2B2 and leaves 0000 0000 C3C3 D4D4.
        assertArrayEquals(hex("00000000C3C3D4D4"), uhf.readDataByUii(OPEN, Bank.User, 0, (byte) 4, uii2).getData());

        // The first eight of the ten arguments are null; the effect checked below is that writes
        // to tag1's User bank need the access password afterwards.
        LockParameter userLocked = LockParameter.getNewInstance(null, null, null, null, null, null, null, null, true, false);
        Result.LockResult lock = uhf.lockMemByUii(OPEN, userLocked, uii1);
        // tag1 has a nonzero access password, so locking it with OPEN fails with WRONG_PASSWORD.
        assertFalse(lock.isSucceeded());
        assertEquals(Integer.valueOf(UhfModuleAB.WRONG_PASSWORD), lock.getErrorCode());
        lock = uhf.lockMemByUii(AP1, userLocked, uii1);
        assertTrue(lock.isSucceeded());
        assertEquals(uii1, lock.getUii());
        Result.WriteResult written = uhf.writeWordDataByUii(OPEN, Bank.User, 0, hex("0001"), uii1);
        // With the lock in place, a write under OPEN fails with MEMORY_LOCKED, while the same
        // write under AP1 still succeeds.
        assertEquals(Integer.valueOf(UhfModuleAB.MEMORY_LOCKED), written.getErrorCode());
        assertTrue(uhf.writeWordDataByUii(AP1, Bank.User, 0, hex("0001"), uii1).isSucceeded());

        // tag1's kill password does not kill tag2; only tag2's own 0x0BADCAFE does.
        Result.KillResult kill = uhf.killTagByUiiWithKillPassword(PasswordHelper.killPasswordOf(0x55667788), uii2);
        assertEquals(Integer.valueOf(UhfModuleAB.WRONG_PASSWORD), kill.getErrorCode());
        assertTrue(uhf.killTagByUiiWithKillPassword(PasswordHelper.killPasswordOf(0x0BADCAFE), uii2).isSucceeded());
        // The module holds this same tag2 object, so the kill shows on it directly, and a later
        // read by its UII gives NO_TAG.
        assertTrue(tag2.isKilled());
        assertEquals(Integer.valueOf(UhfModuleAB.NO_TAG), uhf.readDataByUii(OPEN, Bank.TID, 0, (byte) 1, uii2).getErrorCode());
    }

    @Test
    public void readAndSetPasswords() {
        // Single-tag password reads reach tag1 and return its access password 11223344 and kill
        // password 55667788.
        assertArrayEquals(hex("11223344"), uhf.getAccessPasswordFromSingleTag(AP1).getAccessPassword().getBytes());
        Result.GetKillPasswordResult kill = uhf.getKillPasswordFromSingleTag(AP1);
        assertEquals(uii1, kill.getUii());
        assertArrayEquals(hex("55667788"), kill.getKillPassword().getBytes());

        AccessPassword newAp = PasswordHelper.accessPasswordOf(0x99AABBCC);
        // Setting a new password under a wrong current one (1) fails with WRONG_PASSWORD.
        Result.SetAccessPasswordResult set = uhf.setAccessPasswordToSingleTag(PasswordHelper.accessPasswordOf(1), newAp);
        assertEquals(Integer.valueOf(UhfModuleAB.WRONG_PASSWORD), set.getErrorCode());
        assertTrue(uhf.setAccessPasswordToSingleTag(AP1, newAp).isSucceeded());
        // After the change AP1 no longer opens tag1; only newAp does.
        assertEquals(Integer.valueOf(UhfModuleAB.WRONG_PASSWORD), uhf.getKillPasswordFromSingleTag(AP1).getErrorCode());
        assertArrayEquals(hex("99AABBCC"), uhf.getAccessPasswordFromSingleTag(newAp).getAccessPassword().getBytes());
        Result.SetKillPasswordResult setKill = uhf.setKillPasswordToSingleTag(newAp, PasswordHelper.killPasswordOf(0x12345678));
        assertTrue(setKill.isSucceeded());
        // A 32-bit kill password is written as two 16-bit words.
        assertEquals(Integer.valueOf(2), setKill.getWrittenWordsNum());
        assertArrayEquals(hex("12345678"), uhf.getKillPasswordFromSingleTag(newAp).getKillPassword().getBytes());
    }

    /** With CRC, CMD carries bit 7 and a CRC follows DATA; a reply whose CRC is wrong is dropped. */
    @Test
    public void crcOnAndOff() {
        assertTrue(uhf.isCrcSupportable());
        uhf.setCrcEnabled(true);
        // isReady is the first request sent with CRC on: 6 bytes, 0x02 second, and 0x80 third, its
        // CMD with bit 7 set.
        assertTrue(uhf.isReady());
        byte[] request = module.lastRequest();
        assertEquals(6, request.length);
        assertEquals(0x02, request[1]);
        assertEquals((byte) 0x80, request[2]);
        assertTrue(uhf.setPower(17));
        request = module.lastRequest();
        // The set-power request begins AA 03 82 11, where 0x11 is the 17 just set and 0x82 its CMD
        // with bit 7, and is 7 bytes long with the CRC.
        assertArrayEquals(hex("AA038211"), Arrays.copyOf(request, 4));
        assertEquals(7, request.length);
        module.damageNextReply();
        // damageNextReply spoils only one reply: that getPower gives null, and the next call reads
        // 17 again.
        assertNull(uhf.getPower());
        assertEquals(Integer.valueOf(17), uhf.getPower());
        uhf.setCrcEnabled(false);
        assertEquals(Integer.valueOf(17), uhf.getPower());
        // With CRC off, the get-power request is back to 4 bytes, and its CMD, 01, lacks bit 7.
        assertArrayEquals(hex("AA020155"), module.lastRequest());
    }
}
