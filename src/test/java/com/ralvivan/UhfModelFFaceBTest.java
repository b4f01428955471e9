package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB.UmbSelectionRecord;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand;
import com.ralvivan.support.openapi.StUhf.LockParameter;
import com.ralvivan.support.openapi.StUhf.UII;

import org.junit.Before;
import org.junit.Test;

/**
 * The model B face of model F's stack (ModelBImpl over UhfCommander, as model A's face): the jobs
 * model A lacks. Its inventory and reads are model A's, run in UhfModelFFaceATest.
 */
public class UhfModelFFaceBTest extends UhfModelFFaceCases {
    private static final int TAGMSK_DESC_CFG = 0x0801;
    private InterrogatorModelB b;

    @Before
    public void face() {
        b = uhf.getInterrogatorAs(InterrogatorModelB.class);
    }

    /** A slot's enable bit; the register read through the face comes after the module has taken the writes before it. */
    private int enabled(int slot) {
        // The result is discarded. The round trip is made only so that the module has processed
        // the earlier writes before its register is read.
        b.getFilterByIndex(slot, 1);
        return module.register(TAGMSK_DESC_CFG, slot) & 1;
    }

    /** A filter is a select criterion slot: added disabled, enabled by selecting its range, disabled by deleting. */
    @Test
    public void t1Filters() {
        // The filter looks at the EPC bank at pointer 0x20 with a 16-bit mask of 3008. Both tags'
        // UIIs begin with 3008.
        assertTrue(b.addFilter(1, SelectionCommand.getNewInstance(Bank.Epc, 0x20, 16, hex("3008"))));
        UmbSelectionRecord record = b.getFilterByIndex(1, 1)[0];
        assertEquals(1, record.getIndex());
        assertEquals(Bank.Epc, record.getCommand().getBank());
        assertEquals(0x20, record.getCommand().getPointer());
        assertEquals(16, record.getCommand().getMaskLength());
        assertArrayEquals(hex("3008"), record.getCommand().getMask());
        // addFilter was given no action, so Action4 is what the stack stores by default.
        assertEquals(SelectionCommand.Action.Action4, record.getCommand().getAction());
        assertEquals(0, enabled(1));
        // The range starts at slot 1 with a count of 1, so only slot 1 is enabled, and slot 0
        // stays at 0 in the next checks.
        assertEquals(Boolean.TRUE, b.selectFilterByIndex(1, 1));
        assertEquals(1, enabled(1));
        assertEquals(0, enabled(0));
        // Deleting a filter clears its enable bit as well as removing the criterion.
        assertEquals(Boolean.TRUE, b.deleteFilterByIndex(1));
        assertEquals(0, enabled(1));
    }

    @Test
    public void t2BlockWriteErase() throws Exception {
        // 8 bytes give 4 written words. The erase then zeroes words 1–2, which leaves 0102 0000
        // 0000 0708 on tag1.
        assertEquals(4, (int) b.writeBlockDataToSingleTag(NONE, Bank.User, 0, hex("0102030405060708")).getWrittenWordsNum());
        assertTrue(b.eraseDataFromSingleTag(NONE, Bank.User, 1, (byte) 2).isSucceeded());
        assertArrayEquals(hex("0102000000000708"), tag1.read(0, UhfTag.USER, 0, 4));
        UII uii2 = UII.getNewInstanceByBytes(tag2.uii(), 0);
        // Writing at word 2 of tag2 needs APWD2, and it leaves tag2's starting 5555 and the zero
        // word 1 in place.
        assertTrue(b.writeBlockDataByUii(apwd(APWD2), Bank.User, 2, hex("ABCDEF01"), uii2).isSucceeded());
        assertArrayEquals(hex("55550000ABCDEF01"), tag2.read(APWD2, UhfTag.USER, 0, 4));
    }

    @Test
    public void t3LockAndUnlock() throws Exception {
        // Tag1 is removed so that the single-tag lock reaches the guarded tag2.
        module.field().remove(tag1);
        AccessPassword right = apwd(APWD2);
        // The wrong password yields null and leaves the user bank open, as the next assertion
        // checks.
        assertNull("wrong access password", b.lockMemFromSingleTag(apwd(0x0BADBEEF),
                LockParameter.getNewInstance(null, null, null, null, null, null, null, null, true, false)));
        assertEquals(UhfTag.OPEN, tag2.lockState(UhfTag.USER_BANK));
        assertTrue(b.lockMemFromSingleTag(right, LockParameter.getNewInstance(null, null, null, null, null, null, null, null, true, false)).isSucceeded());
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.USER_BANK));
        // The same parameters with the ninth argument false unlock the user bank again.
        assertTrue(b.lockMemFromSingleTag(right, LockParameter.getNewInstance(null, null, null, null, null, null, null, null, false, false)).isSucceeded());
        assertEquals(UhfTag.OPEN, tag2.lockState(UhfTag.USER_BANK));
    }

    @Test
    public void t4SetPasswords() throws Exception {
        // These calls act on tag1, whose access password starts at 0. The kill password is then
        // set under the new access password.
        AccessPassword next = apwd(0x55667788);
        assertTrue(b.setAccessPasswordToSingleTag(NONE, next).isSucceeded());
        assertTrue(b.setKillPasswordToSingleTag(next, kpwd(0x01020304)).isSucceeded());
        // The reserved bank reads back as the kill password in words 0–1 followed by the access
        // password in words 2–3. Reading it needs the new access password.
        assertArrayEquals(hex("0102030455667788"), tag1.read(0x55667788, UhfTag.RESERVED, 0, 4));
    }

    @Test
    public void t5KillWithoutUii() {
        // With both tags present the single-tag kill reaches tag1, so tag1's kill password KPWD1
        // is required.
        assertTrue(b.killSingleTagWithKillPassword(kpwd(KPWD1)).isSucceeded());
        assertTrue(tag1.isKilled());
        assertFalse(tag2.isKilled());
    }
}
