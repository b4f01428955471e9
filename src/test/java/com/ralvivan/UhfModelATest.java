/*
 * Runs the cases shared through UhfModelABCases against model A, which model() selects, and adds
 * two checks of its own. One shows model A refusing a two-word write by UII and the model B
 * operations, while its one-word single-tag write works. The other builds and splits response
 * frames with UhfResponses, byte by byte.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.stubs.UhfModuleAB;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;
import com.ralvivan.support.util.Bytes;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Model A (RMU900+ module) end to end, and the frame rules both models rest on. */
public class UhfModelATest extends UhfModelABCases {
    @Override
    protected InterrogatorModel model() {
        return InterrogatorModel.InterrogatorModelA;
    }

    @Test
    public void modelAWritesOneWordAndLacksModelBJobs() {
        StUhf.InterrogatorModelA a = uhf.getInterrogatorAs(StUhf.InterrogatorModelA.class);
        // Two words in one write by UII fail with BAD_PARAMETER. The read after it still returns
        // A1A1B2B2, so nothing of 11112222 reached the tag.
        StUhf.Result.WriteResult written = a.writeWordDataByUii(OPEN, Bank.User, 0, hex("11112222"), uii2);
        assertFalse(written.isSucceeded());
        assertEquals(Integer.valueOf(UhfModuleAB.BAD_PARAMETER), written.getErrorCode());
        assertArrayEquals(hex("A1A1B2B2"), a.readDataByUii(OPEN, Bank.User, 0, (byte) 2, uii2).getData());
        assertTrue(a.writeWordDataToSingleTag(AP1, Bank.User, 3, hex("0404")).isSucceeded());

        // Model B operations are refused three ways: the function is reported unsupported,
        // enterSleepMode throws IllegalStateException, and asking for the model B view throws
        // IllegalArgumentException.
        assertFalse(uhf.isFunctionSupported(StUhf.Function.WriteBlockDataByUii));
        try {
            uhf.enterSleepMode();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            uhf.getInterrogatorAs(StUhf.InterrogatorModelB.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** AA LEN CMD DATA [CRC] 55 with LEN = 2 + DATA length; CRC-16/CCITT-FALSE over LEN..DATA when CMD has bit 7. */
    @Test
    public void framesCountTheirLengthAndCheckTheirCrc() {
        assertEquals(0x29B1, UhfResponses.crc16("123456789".getBytes()));
        // CMD 0x02 lacks bit 7, so there is no CRC. LEN = 2 + 1 data byte = 3, which gives AA 03
        // 02 11 55.
        assertArrayEquals(hex("AA03021155"), UhfResponses.frame(0x02, false, hex("11")));
        // The true flag sets bit 7, so CMD goes out as 0x81 with LEN 4. The CRC fills bytes 5 and
        // 6, ahead of the closing 55.
        byte[] withCrc = UhfResponses.frame(0x01, true, hex("0019"));
        assertArrayEquals(hex("AA04810019"), Bytes.subArray(withCrc, 0, 5));
        assertEquals(UhfResponses.crc16(hex("04810019")), Bytes.toInt(withCrc[5], withCrc[6]));

        // Leading junk 01 55, the CRC frame, a plain frame, then an unfinished AA 04 00. pick must
        // skip the junk, take two frames out of the list and leave the 3 unfinished bytes in it.
        List<Byte> line = new ArrayList<>(Bytes.toList(Bytes.concat(hex("0155"), withCrc, hex("AA03021155AA0400"))));
        List<UhfResponses.AckFrame> frames = new ArrayList<>();
        new UhfResponses.RoundRobinPicker(false).pick(line, frames);
        assertEquals(2, frames.size());
        // getKey gives 0x01 although the frame carried 0x81.
        assertEquals(0x01, frames.get(0).getKey());
        assertArrayEquals(hex("0019"), frames.get(0).getData());
        assertTrue(frames.get(0).isCrcOk());
        assertEquals(0x02, frames.get(1).getKey());
        assertEquals(3, line.size());

        // A single flipped CRC bit still yields a frame, but that frame is flagged as failing its
        // check.
        withCrc[6] ^= 1;
        frames.clear();
        new UhfResponses.RoundRobinPicker(false).pick(new ArrayList<>(Bytes.toList(withCrc)), frames);
        assertFalse(frames.get(0).isCrcOk());
    }
}
