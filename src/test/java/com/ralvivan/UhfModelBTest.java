/*
 * Runs the cases shared through UhfModelABCases against model B. It adds tests of operations only
 * model B offers, all through the StUhf.InterrogatorModelB view that modelB() fetches from the
 * shared uhf instance. They cover block and word writes by UII, single-tag erase, lock and kill,
 * the filter table and sleep mode. Results are checked against the UIIs from the shared base and
 * the error constants of UhfModuleAB.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stubs.UhfModuleAB;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB.UmbSelectionRecord;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand;
import com.ralvivan.support.openapi.StUhf.LockParameter;

import org.junit.Test;

/** Model B (RLM300 module) end to end: its own jobs beyond model A's. */
public class UhfModelBTest extends UhfModelABCases {
    @Override
    protected InterrogatorModel model() {
        return InterrogatorModel.InterrogatorModelB;
    }

    private StUhf.InterrogatorModelB modelB() {
        return uhf.getInterrogatorAs(StUhf.InterrogatorModelB.class);
    }

    @Test
    public void blockWritesAndSingleTagEraseLockKill() {
        StUhf.InterrogatorModelB b = modelB();
        // Eight bytes are four words, so the block write reports 4 written. Reading from word
        // index 2 on returns only the last two, 0003 0004.
        StUhf.Result.WriteResult written = b.writeBlockDataByUii(OPEN, Bank.User, 0, hex("0001000200030004"), uii2);
        assertTrue(written.isSucceeded());
        assertEquals(4, written.getWrittenWordsNum());
        assertArrayEquals(hex("00030004"), b.readDataByUiiAfterIndex(OPEN, Bank.User, 2, uii2).getData());
        // The two-word write by UII that model A refuses works here and counts 2 words for 4
        // bytes.
        assertEquals(2, b.writeWordDataByUii(OPEN, Bank.User, 0, hex("AAAABBBB"), uii2).getWrittenWordsNum());

        assertTrue(b.writeBlockDataToSingleTag(AP1, Bank.User, 0, hex("11112222")).isSucceeded());
        // Erasing one word at index 1 zeroes it, so the read from index 0 shows 0000 where 2222
        // was written.
        assertTrue(b.eraseDataFromSingleTag(AP1, Bank.User, 1, (byte) 1).isSucceeded());
        assertArrayEquals(hex("1111000003030404"), b.readDataFromSingleTagAfterIndex(AP1, Bank.User, 0).getData());

        // Only the seventh and eighth arguments are set. The later TID write failing with
        // MEMORY_LOCKED is what shows the TID bank locked.
        LockParameter tidLocked = LockParameter.getNewInstance(null, null, null, null, null, null, true, true, null, null);
        assertTrue(b.lockMemFromSingleTag(AP1, tidLocked).isSucceeded());
        assertEquals(Integer.valueOf(UhfModuleAB.MEMORY_LOCKED), b.writeWordDataToSingleTag(AP1, Bank.TID, 0, hex("0000")).getErrorCode());

        // A wrong kill password returns WRONG_PASSWORD. The right one kills uii1, after which
        // single-step inventory finds uii2.
        StUhf.Result.KillResult kill = b.killSingleTagWithKillPassword(StUhf.KillPassword.getNewInstance(hex("0BADCAFE")));
        assertEquals(Integer.valueOf(UhfModuleAB.WRONG_PASSWORD), kill.getErrorCode());
        kill = b.killSingleTagWithKillPassword(StUhf.KillPassword.getNewInstance(hex("55667788")));
        assertTrue(kill.isSucceeded());
        assertEquals(uii1, kill.getUii());
        assertEquals(uii2, b.inventorySingleStep());
    }

    @Test
    public void filtersAddReadSelectDelete() {
        StUhf.InterrogatorModelB b = modelB();
        byte[] epc1 = uii1.getEpc().getBytes();
        // Slot 0 masks 96 bits of the UII bank from bit 32 with epc1. Slot 1 masks 12 bits of TID
        // from bit 0.
        assertTrue(b.addFilter(0, SelectionCommand.getNewInstance(Bank.UII, 32, 96, epc1)));
        assertTrue(b.addFilter(1, SelectionCommand.getNewInstance(Bank.TID, 0, 12, hex("E280"))));
        // Asking for four slots from index 0 returns only the two filled ones.
        UmbSelectionRecord[] records = b.getFilterByIndex(0, 4);
        assertEquals(2, records.length);
        assertEquals(0, records[0].getIndex());
        assertEquals(Bank.UII, records[0].getCommand().getBank());
        assertEquals(32, records[0].getCommand().getPointer());
        assertEquals(96, records[0].getCommand().getMaskLength());
        assertArrayEquals(epc1, records[0].getCommand().getMask());
        assertEquals(12, records[1].getCommand().getMaskLength());

        assertEquals(Boolean.TRUE, b.selectFilterByIndex(0, 1));
        assertEquals(uii2, b.inventorySingleStep());
        assertEquals(Boolean.TRUE, b.deleteFilterByIndex(0));
        // Deleting an emptied slot again answers FALSE. The remaining record keeps its index 1
        // rather than moving down.
        assertEquals(Boolean.FALSE, b.deleteFilterByIndex(0));
        records = b.getFilterByIndex(0, 4);
        assertEquals(1, records.length);
        assertEquals(1, records[0].getIndex());
        assertEquals(uii1, b.inventorySingleStep());
    }

    @Test
    public void sleepUntilTheNextCommand() {
        // Any later command, here isReady, wakes the module again.
        assertTrue(modelB().enterSleepMode());
        assertTrue(module.isAsleep());
        assertTrue(uhf.isReady());
        assertFalse(module.isAsleep());
    }
}
