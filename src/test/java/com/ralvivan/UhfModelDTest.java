/*
 * Drives the D1 and D2 interrogators through StUhf and their own interfaces, against a UhfModuleD
 * holding two placed 6C tags. open() resets the StUhf singleton, builds the module for the chosen
 * model and firmware major, places the tags and initialises. Every test that talks to a module
 * calls open() first. Asynchronous operations report through listeners that turn each callback
 * into a short string on the events queue, and next(n) collects those strings in order for
 * comparison. One test feeds response bytes straight to the frame picker, without a module.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.stubs.UhfModuleD;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.*;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.UID;
import com.ralvivan.support.openapi.StUhf.UII;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * UHF models D1 and D2 as a caller runs them on an ST917 (UHF built out): StUhf.getUhfInstance,
 * init and the model's interface, against the D module stand-in with two 6C tags (and two 6B tags
 * on D2) in its field.
 */
@RunWith(RobolectricTestRunner.class)
public class UhfModelDTest {
    /**
     * EPC1 and EPC2 differ only in their last two bytes. open() gives tag 2 TID2 and gives tag 1
     * eight zero TID bytes.
     */
    private static final byte[] EPC1 = {0x30, 0x08, 0x33, (byte) 0xB2, 0x11, 0x11};
    private static final byte[] EPC2 = {0x30, 0x08, 0x33, (byte) 0xB2, 0x22, 0x22};
    private static final byte[] TID2 = {(byte) 0xE2, (byte) 0x80, 0x11, 0x05, 0x20, 0x00, 0x22, 0x22};
    /**
     * Hex strings as Bytes.toHexString writes them, spaced like "01 02 03 04", so events compare
     * as plain strings.
     */
    private static final String E1 = Bytes.toHexString(EPC1), E2 = Bytes.toHexString(EPC2);
    private static final AccessPassword NONE = AccessPassword.getNewInstance(new byte[4]);
    /**
     * Equals tag 2's access password 0x0A0B0C0D from open(); tag 1's is 0.
     */
    private static final AccessPassword PWD2 = AccessPassword.getNewInstance(new byte[]{0x0A, 0x0B, 0x0C, 0x0D});

    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    /**
     * Listener callbacks add strings here, possibly off the test thread, and next() takes them off
     * in arrival order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private UhfModuleD module;
    private StUhf uhf;

    @Before
    public void setUp() {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
    }

    @After
    public void tearDown() {
        // These guards cover tests that never call open(), which leave uhf and module null.
        if (uhf != null) {
            uhf.uninit();
        }
        if (module != null) {
            module.close();
        }
        System.clearProperty(DevRoot.PROPERTY);
    }

    /**
     * A handheld holds one UHF module for the life of its process, so StUhf keeps the first model
     * asked for; each test here starts as a fresh process would.
     */
    private <T> T open(InterrogatorModel model, Class<T> api, int major) throws Exception {
        // Clearing the static field makes getUhfInstance build an instance for the model asked for
        // here.
        Field singleton = StUhf.class.getDeclaredField("mSingltonUhf");
        singleton.setAccessible(true);
        singleton.set(null, null);
        String path = AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath();
        // The module takes the D2 flag, the firmware major and a minor of 7, which
        // d1VersionResetAndPower reads back.
        module = new UhfModuleD(path, model == InterrogatorModel.InterrogatorModelD2, major, 7);
        // Tag 1 answers at -45 dBm with access password 0 and kill password 0x11223344. Tag 2
        // answers at -60 dBm with TID2, access password 0x0A0B0C0D and kill password 0x55667788.
        module.place(new UhfTag(EPC1, new byte[8], new byte[16], 0, 0x11223344), -45);
        module.place(new UhfTag(EPC2, TID2, new byte[16], 0x0A0B0C0D, 0x55667788), -60);
        uhf = StUhf.getUhfInstance(model);
        assertTrue(uhf.init());
        return uhf.getInterrogatorAs(api);
    }

    /**
     * Waits up to 5 s for each event. If one does not come, it fails and lists the events received
     * so far.
     */
    private List<String> next(int n) throws InterruptedException {
        List<String> got = new ArrayList<>();
        while (got.size() < n) {
            String e = events.poll(5, TimeUnit.SECONDS);
            if (e == null) {
                fail("only " + got);
            }
            got.add(e);
        }
        return got;
    }

    /**
     * Only the EPC part of the UII is used, as hex.
     */
    private static String epc(UII uii) {
        return Bytes.toHexString(uii.getEpc().getBytes());
    }

    /**
     * Records each tag as "epc rssi antenna hasPoint" and the end as "end antenna readRate
     * totalRead".
     */
    private UmdOnIso18k6cRealTimeInventory realTime() {
        return new UmdOnIso18k6cRealTimeInventory() {
            public void onFinishedSuccessfully(Integer antennaId, int readRate, int totalRead) {
                events.add("end " + antennaId + " " + readRate + " " + totalRead);
            }

            // Error codes appear as their enum names, such as access_or_password_error.
            public void onFinishedWithError(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }

            public void onTagInventory(UII uii, UmdFrequencyPoint point, Integer antennaId, UmdRssi rssi) {
                events.add(epc(uii) + " " + rssi.getRssiByDbm() + " " + antennaId + " " + (point != null));
            }
        };
    }

    /**
     * Records only the EPC per tag and totalRead at the end, so session and target effects show in
     * which tags appear.
     */
    private UmdOnIso18k6cCustomizedSessionTargetInventory sessionTarget() {
        return new UmdOnIso18k6cCustomizedSessionTargetInventory() {
            public void onFinishedSuccessfully(Integer antennaId, int readRate, int totalRead) {
                events.add("end " + totalRead);
            }

            public void onFinishedWithError(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }

            public void onTagInventory(UII uii, UmdFrequencyPoint point, Integer antennaId, UmdRssi rssi) {
                events.add(epc(uii));
            }
        };
    }

    /**
     * Records "tagCount epc rssi hasPoint readCount" for each buffered tag, or the error name on
     * failure.
     */
    private UmdOnGetInventoryBuffer buffer() {
        return new UmdOnGetInventoryBuffer() {
            public void onFailed(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }

            public void onTagReceived(int tagCount, UII uii, UmdRssi rssi, UmdFrequencyPoint point, Integer antennaId,
                                      int readCount) {
                events.add(tagCount + " " + epc(uii) + " " + rssi.getRssiByDbm() + " " + (point != null) + " " + readCount);
            }
        };
    }

    /**
     * Records "epc data" for each tag read.
     */
    private UmdOnIso18k6cRead read() {
        return new UmdOnIso18k6cRead() {
            public void onFailed(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }

            public void onTagRead(int tagCount, UII uii, byte[] data, UmdFrequencyPoint point, Integer antennaId,
                                  int readCount) {
                events.add(epc(uii) + " " + Bytes.toHexString(data));
            }
        };
    }

    /**
     * Records each tag's own error code next to its EPC, so one call can show success on one tag
     * and failure on the other.
     */
    private UmdOnIso18k6cWrite write() {
        return new UmdOnIso18k6cWrite() {
            public void onFailed(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }

            public void onTagWrite(int tagCount, UII uii, UmdErrorCode errorCode, UmdFrequencyPoint point,
                                   Integer antennaId, int readCount) {
                events.add(epc(uii) + " " + errorCode.name());
            }
        };
    }

    @Test
    public void d1VersionResetAndPower() throws Exception {
        InterrogatorModelD1 d1 = open(InterrogatorModel.InterrogatorModelD1, InterrogatorModelD1.class, 3);
        assertEquals(3, d1.getFirmwareVersion().major());
        assertEquals(7, d1.getFirmwareVersion().minor());
        // A power set through StUhf is the one D1's getOutputPower reports.
        assertTrue(uhf.setPower(20));
        assertEquals(20, (int) uhf.getPower());
        // 27 is outside D1's range, so setOutputPower throws and the power stays 20. reset() keeps
        // it at 20 too.
        try {
            d1.setOutputPower(27);
            fail("D1 takes 0..26 dBm");
        } catch (IllegalArgumentException expected) {
            // nothing was sent
        }
        assertEquals(20, (int) d1.getOutputPower());
        assertEquals(Boolean.TRUE, d1.reset());
        assertEquals(20, (int) d1.getOutputPower());
    }

    @Test
    public void d1RealTimeAndSessionTargetInventory() throws Exception {
        InterrogatorModelD1 d1 = open(InterrogatorModel.InterrogatorModelD1, InterrogatorModelD1.class, 3);
        // With 2 passed, each tag is reported twice, alternating, and the end gives antenna 0,
        // read rate 66 and 4 reads.
        d1.iso18k6cRealTimeInventory(2, realTime());
        List<String> got = next(5);
        assertEquals(List.of(E1 + " -45 0 true", E2 + " -60 0 true", E1 + " -45 0 true", E2 + " -60 0 true",
                "end 0 66 4"), got);

        // Target A in session S1 first finds both tags and counts 2.
        d1.iso18k6cCustomizedSessionTargetInventory(UmdSession.S1, UmdTarget.A, sessionTarget());
        assertEquals(List.of(E1, E2, "end 2"), next(3));
        // Both tags flipped their S1 flag to B, so target A finds none until B is asked for.
        d1.iso18k6cCustomizedSessionTargetInventory(UmdSession.S1, UmdTarget.A, sessionTarget());
        assertEquals(List.of("end 0"), next(1));
        d1.iso18k6cCustomizedSessionTargetInventory(UmdSession.S1, UmdTarget.B, sessionTarget());
        assertEquals(List.of(E1, E2, "end 2"), next(3));
    }

    @Test
    public void d1InventoryBuffer() throws Exception {
        InterrogatorModelD1 d1 = open(InterrogatorModel.InterrogatorModelD1, InterrogatorModelD1.class, 3);
        UmdOnIso18k6cInventory filled = new UmdOnIso18k6cInventory() {
            public void onFailed(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }

            public void onSuccessed(Integer antennaId, int readRate, int totalRead, long duration) {
                events.add(antennaId + " " + readRate + " " + totalRead + " " + duration);
            }
        };
        // The first inventory reports antenna 0, rate 66, 2 tags and duration 30. After a second
        // one the buffer still holds 2 entries, each with read count 2.
        d1.iso18k6cInventory(filled);
        assertEquals(List.of("0 66 2 30"), next(1));
        d1.iso18k6cInventory(filled);
        next(1);
        assertEquals(2, (int) d1.inventoryBufferGetCount());
        d1.inventoryBufferGet(buffer());
        assertEquals(List.of("2 " + E1 + " -45 true 2", "2 " + E2 + " -60 true 2"), next(2));
        // Getting with reset empties the buffer. A plain get then fails with
        // buffer_is_empty_error, while a reset of the empty buffer still answers TRUE.
        d1.inventoryBufferGetAndReset(buffer());
        assertEquals(2, next(2).size());
        assertEquals(0, (int) d1.inventoryBufferGetCount());
        d1.inventoryBufferGet(buffer());
        assertEquals(List.of("buffer_is_empty_error"), next(1));
        assertEquals(Boolean.TRUE, d1.inventoryBufferReset());
    }

    @Test
    public void d1ReadWriteLockKill() throws Exception {
        InterrogatorModelD1 d1 = open(InterrogatorModel.InterrogatorModelD1, InterrogatorModelD1.class, 3);
        // Both tags take the 2-word write at word 2 and return the same data when read.
        d1.iso18k6cWrite(NONE, Bank.User, 2, new byte[]{1, 2, 3, 4}, write());
        assertEquals(List.of(E1 + " command_success", E2 + " command_success"), next(2));
        d1.iso18k6cRead(NONE, Bank.User, 2, 2, read());
        assertEquals(List.of(E1 + " 01 02 03 04", E2 + " 01 02 03 04"), next(2));

        // Tag 1's access password is zero, so the access with tag 2's password fails on it.
        d1.iso18k6cLock(PWD2, UmdLockField.UserBank, UmdLockType.Lock, new UmdOnIso18k6cLock() {
            public void onFailed(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }

            public void onTagLock(int tagCount, UII uii, UmdErrorCode errorCode, UmdFrequencyPoint point,
                                  Integer antennaId, int readCount) {
                events.add(tagCount + " " + epc(uii) + " " + errorCode.name() + " " + readCount);
            }
        });
        // Each lock reply carries tag count 2 and read count 1 besides its own tag's code.
        assertEquals(List.of("2 " + E1 + " access_or_password_error 1", "2 " + E2 + " command_success 1"), next(2));
        // Tag 2's user bank is now locked, so the same write fails there with tag_write_error
        // while tag 1 still takes it.
        d1.iso18k6cWrite(NONE, Bank.User, 2, new byte[]{5, 6, 7, 8}, write());
        assertEquals(List.of(E1 + " command_success", E2 + " tag_write_error"), next(2));
        // A password neither tag has fails the write on both.
        d1.iso18k6cWrite(AccessPassword.getNewInstance(new byte[]{9, 9, 9, 9}), Bank.User, 2, new byte[4], write());
        assertEquals(List.of(E1 + " access_or_password_error", E2 + " access_or_password_error"), next(2));
        // Only tag 2 lets its access password (reserved words 2..3) be read with it.
        d1.iso18k6cRead(PWD2, Bank.Reserved, 2, 2, read());
        assertEquals(List.of(E2 + " 0A 0B 0C 0D"), next(1));

        // Tag 2's kill password kills tag 2 and fails on tag 1. The one-round inventory after it
        // finds only tag 1: 1 read at rate 40.
        d1.iso18k6cKill(KillPassword.getNewInstance(new byte[]{0x55, 0x66, 0x77, (byte) 0x88}), new UmdOnIso18k6cKill() {
            public void onFailed(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }

            public void onTagKill(int tagCount, UII uii, UmdErrorCode errorCode, UmdFrequencyPoint point,
                                  Integer antennaId, int readCount) {
                events.add(epc(uii) + " " + errorCode.name());
            }
        });
        assertEquals(List.of(E1 + " access_or_password_error", E2 + " command_success"), next(2));
        d1.iso18k6cRealTimeInventory(1, realTime());
        assertEquals(List.of(E1 + " -45 0 true", "end 0 40 1"), next(2));
    }

    @Test
    public void d2LinkProfilePowersTemperatureAndSwr() throws Exception {
        InterrogatorModelD2 d2 = open(InterrogatorModel.InterrogatorModelD2, InterrogatorModelD2.class, 5);
        assertEquals(5, d2.getFirmwareVersion().major());
        // The link profile must read back as set.
        assertEquals(Boolean.TRUE, d2.setLinkProfile(UmdLinkProfile.LinkProfile3));
        assertEquals(UmdLinkProfile.LinkProfile3, d2.getLinkProfile());

        // The saved power of 30 survives reset, while the temporary 18 does not.
        assertEquals(Boolean.TRUE, d2.setOutputPower(30));
        assertEquals(Boolean.TRUE, d2.setOutputPowerTemporarily(18));
        assertEquals(18, (int) d2.getOutputPower());
        assertEquals(Boolean.TRUE, d2.reset());
        assertEquals(30, (int) d2.getOutputPower());
        try {
            d2.setOutputPowerTemporarily(40);
            fail("temporary power is 0..32 dBm");
        } catch (IllegalArgumentException expected) {
            // nothing was sent
        }
        // D2 forwards any saved power: the module answers with its error byte.
        assertEquals(Boolean.FALSE, d2.setOutputPower(40));
        assertEquals(30, (int) d2.getOutputPower());

        // A negative temperature must read back as -12, sign included.
        module.setTemperature(-12);
        assertEquals(-12, (int) d2.getReadersTemperature());
        module.setReturnLoss(14);
        // getSwr is protected in InterrogatorModelD2; D2's adapter makes it public.
        SingleModelInterrogatorD2.ModelD2Adapter adapter = (SingleModelInterrogatorD2.ModelD2Adapter) d2;
        assertEquals(14, (int) adapter.getSwr(UmdFrequencyPoint.UmdFrequencyPoint915_00MHz));
        // A loss equal to an error code (0x11 command_fail) can't be told from one.
        module.setReturnLoss(0x11);
        assertNull(adapter.getSwr(UmdFrequencyPoint.UmdFrequencyPoint915_00MHz));
    }

    @Test
    public void d2EpcMatchLimitsAccess() throws Exception {
        InterrogatorModelD2 d2 = open(InterrogatorModel.InterrogatorModelD2, InterrogatorModelD2.class, 5);
        assertFalse(d2.iso18k6cGetAccessEpcMatch().isEpcMatchEnabled());
        // With EPC matching on EPC2, the TID read reaches only tag 2 and returns its 8 TID bytes
        // for 4 words.
        assertEquals(Boolean.TRUE, d2.iso18k6cSetAccessEpcMatch(UmdEpcMatchSetting.newInstanceOfMatchingEpcFieldInUii(EPC2)));
        assertArrayEquals(EPC2, d2.iso18k6cGetAccessEpcMatch().getEpc().getBytes());
        d2.iso18k6cRead(NONE, Bank.TID, 0, 4, read());
        assertEquals(List.of(E2 + " " + Bytes.toHexString(TID2)), next(1));

        // disableMaskSettings also turns EPC matching off, so both tags answer the TID read, tag 1
        // with its zero TID.
        assertEquals(Boolean.TRUE, uhf.disableMaskSettings());
        assertFalse(d2.iso18k6cGetAccessEpcMatch().isEpcMatchEnabled());
        d2.iso18k6cRead(NONE, Bank.TID, 0, 4, read());
        assertEquals(List.of(E1 + " 00 00 00 00 00 00 00 00", E2 + " " + Bytes.toHexString(TID2)), next(2));
    }

    @Test
    public void d2Iso18k6b() throws Exception {
        InterrogatorModelD2 d2 = open(InterrogatorModel.InterrogatorModelD2, InterrogatorModelD2.class, 5);
        // The two 6B UIDs differ only in their last byte.
        byte[] uid1 = {(byte) 0xE0, 4, 1, 0, 0, 0, 0, 1};
        byte[] uid2 = {(byte) 0xE0, 4, 1, 0, 0, 0, 0, 2};
        module.place(new UhfModuleD.Iso6bTag(uid1, 32));
        module.place(new UhfModuleD.Iso6bTag(uid2, 32));
        d2.iso18k6bInventory(new UmdOnIso18k6bInventory() {
            public void onTagInventory(Iso18k6bInventoryResult result, int allTagCount) {
                events.add(Bytes.toHexString(result.getUid().getBytes()));
            }

            public void onFinishedSuccessfully(int antennaId, int tagCount) {
                events.add("end " + tagCount);
            }

            public void onFinishedWithError(UmdErrorCode errorCode) {
                events.add(errorCode.name());
            }
        });
        // 6B inventory reports both UIDs in the order placed, then the tag count.
        assertEquals(List.of(Bytes.toHexString(uid1), Bytes.toHexString(uid2), "end 2"), next(3));

        UID tag1 = UID.newUidInstance(uid1);
        // Three bytes written at address 10 count 3 and read back unchanged, and address 11 starts
        // open.
        assertEquals(3, (int) d2.iso18k6bWrite(tag1, 10, new byte[]{9, 8, 7}).getWrittenCount());
        assertArrayEquals(new byte[]{9, 8, 7}, d2.iso18k6bRead(tag1, 10, 3).getReadData());
        assertEquals(UmdIso18k6bQueryLockResult.AddressLockStatus.Open, d2.iso18k6bQueryLock(tag1, 11).getLockStatus());
        assertEquals(UmdIso18k6bLockResult.LockResultStatus.Successed, d2.iso18k6bLock(tag1, 11).getLockStatus());
        // Locking the same address again reports AlreadyLocked.
        assertEquals(UmdIso18k6bLockResult.LockResultStatus.AlreadyLocked, d2.iso18k6bLock(tag1, 11).getLockStatus());
        assertEquals(UmdIso18k6bQueryLockResult.AddressLockStatus.Locked, d2.iso18k6bQueryLock(tag1, 11).getLockStatus());
        // The write stops at the locked byte.
        assertEquals(1, (int) d2.iso18k6bWrite(tag1, 10, new byte[]{1, 2, 3}).getWrittenCount());
        assertArrayEquals(new byte[]{1, 8, 7}, d2.iso18k6bRead(tag1, 10, 3).getReadData());
        // Reading 8 bytes from address 0 of the second tag returns its UID. Locking address 200
        // there reports the address not locked.
        assertArrayEquals(uid2, d2.iso18k6bRead(UID.newUidInstance(uid2), 0, 8).getReadData());
        assertEquals(Boolean.FALSE, d2.iso18k6bLock(UID.newUidInstance(uid2), 200).isTheAddressLockedNow());
    }

    @Test
    public void framesNeedTheirChecksumAndKnownCommand() {
        // A frame is A0, a length counting the bytes after it, then address, command, data and a
        // check byte. The check is the two's complement of the sum of all bytes before it: A0 + 04
        // + 01 + 77 + 1E = 0x13A, low byte 3A, complement C6.
        List<Byte> in = Bytes.toList(new byte[]{
                0x55, (byte) 0xA0, 0x04, 0x01, 0x77, 0x1E, (byte) 0xC6, // garbage, then power 30
                (byte) 0xA0, 0x04, 0x01, 0x77, 0x1E, (byte) 0xC7, // wrong checksum
                (byte) 0xA0, 0x04, 0x01, 0x5F, 0x10, (byte) 0xEC, // no such command
                (byte) 0xA0, 0x04, 0x01}); // not complete yet
        List<UhfReaderBase.CommonCommander.ResponseFrame> out = new ArrayList<>();
        // Only the first good frame comes out. The second has check C7. The third checks out
        // (0x114 gives EC), but 0x5F is no known command. The last three bytes are left in the
        // list.
        new UhfReaderBase.CommonCommander.ResponseFramePicker().pick(in, out);
        assertEquals(1, out.size());
        assertEquals("cmd_get_output_power", out.get(0).getKey().toString());
        // The payload is the data alone: 0x1E, which is 30.
        assertArrayEquals(new byte[]{0x1E}, out.get(0).getPayload());
        assertEquals(3, in.size());
    }

    @Test
    public void repliesGoToTheCommandTheyEchoAndDamagedOnesAreDropped() throws Exception {
        InterrogatorModelD1 d1 = open(InterrogatorModel.InterrogatorModelD1, InterrogatorModelD1.class, 3);
        // The power query is sent while the 50-round inventory is still replying.
        d1.iso18k6cRealTimeInventory(50, realTime());
        // The power reply comes among 101 inventory frames and reaches only the power command.
        assertEquals(26, (int) d1.getOutputPower());
        List<String> got = next(101);
        assertEquals("end 0 66 100", got.get(100));

        // With one frame damaged, only tag 2 is reported, yet the end still counts 2 reads.
        module.damageNextFrame();
        d1.iso18k6cRealTimeInventory(1, realTime());
        assertEquals(List.of(E2 + " -60 0 true", "end 0 66 2"), next(2));
    }
}
