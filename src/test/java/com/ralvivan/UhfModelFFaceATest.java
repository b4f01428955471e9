/*
 * Drives the model A interface that model F's stack hands out against the simulated module with
 * two tags. It covers single-step and anti-collision inventory, UII-addressed read, write, erase
 * and lock, password reads, and kill. Before each test the base setUp refills the field with fresh
 * tag1 and tag2, and the tests run in name order before the base's zUninit. While both tags are in
 * the field, the single-tag calls here answer from tag1, so tests remove tag1 to reach tag2.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelA;
import com.ralvivan.support.openapi.StUhf.LockParameter;
import com.ralvivan.support.openapi.StUhf.Q;
import com.ralvivan.support.openapi.StUhf.UII;

import org.junit.Before;
import org.junit.Test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The model A face of model F's stack (ModelAImpl over UhfCommander). Its power calls are the ones
 * StUhf's generic calls reach (through model B), run in UhfModelFTest.
 */
public class UhfModelFFaceATest extends UhfModelFFaceCases {
    private InterrogatorModelA a;
    private UII uii1;
    private UII uii2;

    @Before
    public void face() {
        a = uhf.getInterrogatorAs(InterrogatorModelA.class);
        // The UIIs are built from the tags' raw bytes at offset 0, so calls addressed by UII pick
        // exactly one of the two stubs.
        uii1 = UII.getNewInstanceByBytes(tag1.uii(), 0);
        uii2 = UII.getNewInstanceByBytes(tag2.uii(), 0);
    }

    @Test
    public void t1InventorySingleStepAndContinuous() throws Exception {
        assertArrayEquals(tag1.uii(), a.inventorySingleStep().getBytes());
        // The set is concurrent because the callback can fire on the inventory thread. Entries are
        // hex strings because byte arrays would compare by identity.
        Set<String> seen = ConcurrentHashMap.newKeySet();
        assertTrue(a.startInventoryWithAntiCollision(Q.Q3, new StUhf.OnNewUiiInventoried() {
            @Override
            public void onNewUiiReceived(UII uii) {
                seen.add(key(uii));
            }
        }));
        // Polls at most 100 × 50 ms, about 5 s, and stops early once both UIIs have been reported.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, seen.size());
        assertTrue(a.stopOperation());
        // After stopOperation the face accepts single-step calls again, and with tag1 gone the
        // next one returns tag2.
        module.field().remove(tag1);
        assertArrayEquals(tag2.uii(), a.inventorySingleStep().getBytes());
    }

    @Test
    public void t2ReadWriteEraseByUii() throws Exception {
        // Tag1 is open, so no password is needed. Tag1's user memory starts as 16 zero bytes, so
        // reading 3 words from word 0 gives 0000 from word 0 plus CAFEBEEF from words 1–2.
        assertTrue(a.writeWordDataToSingleTag(NONE, Bank.User, 1, hex("CAFEBEEF")).isSucceeded());
        assertArrayEquals(hex("0000CAFEBEEF"), a.readDataFromSingleTag(NONE, Bank.User, 0, 3).getData());
        // Tag2's user memory starts as 5555 0000…, so writing 1234 at word 1 and reading 2 words
        // gives 55551234.
        assertTrue(a.writeWordDataByUii(apwd(APWD2), Bank.User, 1, hex("1234"), uii2).isSucceeded());
        assertArrayEquals(hex("55551234"), a.readDataByUii(apwd(APWD2), Bank.User, 0, (byte) 2, uii2).getData());
        // A wrong access password yields null rather than a failed result or an exception.
        assertNull("wrong access password", a.readDataByUii(apwd(0x0BADBEEF), Bank.User, 0, (byte) 1, uii2));
        // Erasing words 1–2 undoes the CAFEBEEF write. Reading the stub directly from word 0 then
        // gives 3 zero words, 6 bytes.
        assertTrue(a.eraseDataByUii(NONE, Bank.User, 1, (byte) 2, uii1).isSucceeded());
        assertArrayEquals(new byte[6], tag1.read(0, UhfTag.USER, 0, 3));
    }

    @Test
    public void t3LockByUii() throws Exception {
        // Only the last two arguments are non-null, and the assertions below show that this locks
        // only the user bank of the addressed tag.
        LockParameter lockUser = LockParameter.getNewInstance(null, null, null, null, null, null, null, null, true, false);
        assertTrue(a.lockMemByUii(apwd(APWD2), lockUser, uii2).isSucceeded());
        assertEquals(UhfTag.LOCKED, tag2.lockState(UhfTag.USER_BANK));
        assertEquals(UhfTag.OPEN, tag1.lockState(UhfTag.USER_BANK));
        assertNull("locked without the password", a.writeWordDataByUii(NONE, Bank.User, 0, hex("0000"), uii2));
    }

    @Test
    public void t4Passwords() {
        // Tag1's access password is 0, so it reads back as four zero bytes. Its kill password is
        // KPWD1.
        assertArrayEquals(new byte[4], a.getAccessPasswordFromSingleTag(NONE).getAccessPassword().getBytes());
        assertArrayEquals(hex("0A0B0C0D"), a.getKillPasswordFromSingleTag(NONE).getKillPassword().getBytes());
        module.field().remove(tag1);
        // With tag1 gone, tag2 answers, and its access password can only be read with APWD2
        // itself.
        assertArrayEquals(hex("12345678"), a.getAccessPasswordFromSingleTag(apwd(APWD2)).getAccessPassword().getBytes());
    }

    @Test
    public void t5KillByUii() {
        // Killing by UII reaches tag2 only, even though tag1 is still in the field.
        assertTrue(a.killTagByUiiWithKillPassword(kpwd(KPWD2), uii2).isSucceeded());
        assertTrue(tag2.isKilled());
        assertFalse(tag1.isKilled());
    }
}
