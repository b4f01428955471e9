/*
 * Drives the model C interface that model F's stack hands out, with the same two-tag field as the
 * other faces. It covers antenna parameters and power, continuous inventory with an end callback,
 * per-area locks, combined TID and user reads, session, Q algorithm and the inventory mask. Module
 * and instance are static and shared by every test in the class, so a test that changes settings
 * that others depend on restores them before it ends. Single-tag calls reach tag1 unless tag1 is
 * removed or the mask excludes it.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcAntennaParam;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcLockParamter;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcMask;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcSession;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcSingluationAlgorithm;
import com.ralvivan.support.openapi.StUhf.Q;

import org.junit.Before;
import org.junit.Test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The model C face of model F's stack (UhfInterrogatorImpl). Its read, write, password and kill
 * jobs are the ones StUhf's generic calls reach, run in UhfModelFTest.
 */
public class UhfModelFFaceCTest extends UhfModelFFaceCases {
    private InterrogatorModelC c;

    @Before
    public void face() {
        c = uhf.getInterrogatorAs(InterrogatorModelC.class);
    }

    @Test
    public void t1AntennaParamAndPower() {
        UmcAntennaParam p = c.getAntennaParam().getAntennaParam();
        // The starting parameters are power 30, dwell 2000 ms and 0 inventory cycles.
        assertEquals(30.0f, p.getPower(), 0.01f);
        assertEquals(2000, p.getDwellTimeByMs());
        assertEquals(0, p.getNumberInventoryCycles());
        assertEquals(Boolean.TRUE, c.setAntennaParam(UmcAntennaParam.getInstance(26.0f, 500, 3)));
        p = c.getAntennaParam().getAntennaParam();
        assertEquals(26.0f, p.getPower(), 0.01f);
        assertEquals(500, p.getDwellTimeByMs());
        assertEquals(3, p.getNumberInventoryCycles());
        // setPower changes only the power. The read-back reflects it through the same
        // antenna-parameter getter.
        assertEquals(Boolean.TRUE, c.setPower(25.5f));
        assertEquals(25.5f, c.getAntennaParam().getAntennaParam().getPower(), 0.01f);
        // The starting parameters are restored because the instance carries them into the
        // following tests.
        assertEquals(Boolean.TRUE, c.setAntennaParam(UmcAntennaParam.getInstance(30.0f, 2000, 0)));
        try {
            // Once the model C face has been fetched, asking the same instance for any other face
            // throws UnsupportedOperationException.
            uhf.getInterrogatorAs(StUhf.InterrogatorModelF.class);
            fail("the first face fetched is the only one served");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void t2InventorySingleStepAndContinuous() throws Exception {
        assertArrayEquals(tag1.uii(), c.inventorySingleStep().getBytes());
        Set<String> seen = ConcurrentHashMap.newKeySet();
        // 99 is a sentinel that no end status is expected to take, so a later 0 proves that onEnd
        // actually ran.
        AtomicInteger end = new AtomicInteger(99);
        assertTrue(c.startInventorySingleTag(new InterrogatorModelC.UmcOnNewUiiInventoried() {
            @Override
            public void onNewTagInventoried(StUhf.UII uii) {
                seen.add(key(uii));
            }

            @Override
            public void onEnd(int status) {
                end.set(status);
            }
        }));
        // Polls at most 100 × 50 ms, about 5 s, until both UIIs have been reported.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, seen.size());
        // The assertion right after cancel expects onEnd to have already delivered status 0 by the
        // time cancel returns.
        c.cancel();
        assertEquals(0, end.get());
        module.field().remove(tag1);
        assertArrayEquals(tag2.uii(), c.inventorySingleStep().getBytes());
    }

    @Test
    public void t3LockAndUnlock() throws Exception {
        module.field().remove(tag1);
        AccessPassword right = apwd(APWD2);
        // With tag1 removed the lock reaches tag2. NoChange is passed for every area this test
        // leaves alone.
        UmcLockParamter same = UmcLockParamter.NoChange;
        assertNull("wrong access password", c.lockMemFromSingleTag(apwd(0x0BADBEEF), same, same, same, same,
                UmcLockParamter.SecuredAccessible));
        assertEquals(UhfTag.OPEN, tag2.lockState(UhfTag.USER_BANK));
        // The second argument locks the access password area and the fifth locks the user bank, as
        // the two checks below show.
        assertTrue(c.lockMemFromSingleTag(right, same, UmcLockParamter.SecuredAccessible, same, same,
                UmcLockParamter.SecuredAccessible).isSucceeded());
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.USER_BANK));
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.ACCESS_PASSWORD));
        // Once the user bank is locked, a write without the password yields null, while the same
        // write with APWD2 succeeds.
        assertNull("locked without the password", c.writeDataToSingleTag(NONE, Bank.User, 0, new byte[2]));
        assertTrue(c.writeDataToSingleTag(right, Bank.User, 0, new byte[2]).isSucceeded());
        // Accessible in the fifth argument reopens the user bank and leaves the other areas
        // untouched.
        assertTrue(c.lockMemFromSingleTag(right, same, same, same, same, UmcLockParamter.Accessible).isSucceeded());
        assertEquals(UhfTag.OPEN, tag2.lockState(UhfTag.USER_BANK));
    }

    @Test
    public void t4ReadTidWithUserMemory() throws Exception {
        // CAFE is written straight into tag1's user word 1, so reading 1 word from word 1 through
        // the face returns it beside the UII and TID.
        tag1.write(0, UhfTag.USER, 1, hex("CAFE"));
        InterrogatorModelC.UmcTidUserReadResult read = c.readUserDataAndTidFromSingleTag(NONE, 1, 1);
        assertArrayEquals(tag1.uii(), read.getUii().getBytes());
        // This is the TID that the base setUp gave tag1.
        assertArrayEquals(hex("E28011052000111111111111"), read.getTid());
        assertArrayEquals(hex("CAFE"), read.getData());
    }

    @Test
    public void t5SessionQAlgorithmMask() {
        assertEquals(Boolean.TRUE, c.setGroupSession(UmcSession.S2));
        assertEquals(UmcSession.S2, c.getGroupSession());

        // The arguments are a static algorithm, start Q 6, 3 retries and repeat-until-no-tags,
        // with minimum Q 2 and maximum Q 10 for the dynamic case. The getters read back the ones
        // asserted below.
        assertEquals(Boolean.TRUE, c.setSingulationAlgorithm(UmcSingluationAlgorithm.getInstance(
                UmcSingluationAlgorithm.AlgorithmType.Static, Q.ValueOf(6), 3, false, true, Q.ValueOf(2), Q.ValueOf(10), 5)));
        UmcSingluationAlgorithm q = c.getSingulationAlgorithm();
        assertEquals(UmcSingluationAlgorithm.AlgorithmType.Static, q.getAlgorithm());
        assertEquals(Q.ValueOf(6), q.getStartQ());
        assertEquals(Integer.valueOf(3), q.getRetryTimes());
        assertEquals(Boolean.TRUE, q.repeatUntilNoTagsInStatic());
        assertEquals(Q.ValueOf(10), q.maxQValueInDynamic());

        // 88 is 11 bytes × 8, so the 8-bit mask covers the last byte of the 12-byte UIIs. That
        // byte is 01 on tag1 and 02 on tag2, so only tag2 matches.
        assertEquals(Boolean.TRUE, c.setMaskEnable(UmcMask.getInstanceToMatchEpcInEpcBank(UmcMask.MaskMode.Match, 88, 8, hex("02"))));
        InterrogatorModelC.UmcMaskResult mask = c.getMaskSetting();
        assertTrue(mask.isEnabled());
        assertEquals(Long.valueOf(88), mask.getMask().getIndex());
        assertArrayEquals(hex("02"), mask.getMask().getMaskValue());
        // With the mask on, single step skips tag1 and returns tag2.
        assertArrayEquals(tag2.uii(), c.inventorySingleStep().getBytes());
        // Disabling the mask makes tag1 the single-step answer again, and it leaves the shared
        // instance unmasked for any later test.
        assertEquals(Boolean.TRUE, c.setMaskDisable());
        assertFalse(c.getMaskSetting().isEnabled());
        assertArrayEquals(tag1.uii(), c.inventorySingleStep().getBytes());
    }
}
