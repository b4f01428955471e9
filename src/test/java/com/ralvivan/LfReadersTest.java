/*
 * Runs each LF driver, TagReader for model A and LfModelB, LfModelC and LfModelD, as an ST917
 * against a reader opened on the LF device path that AppContext reports. The reader's placeTag
 * queues a tag for the driver, and damageNextFrame, splitNextFrame and prefixNextFrame alter how
 * the next frame goes out; each driver's listener adds decoded tags to a queue that next drains. A
 * and D report tags without being asked, while B and C are prompted with transmit.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.function.openapi.unstable.StLf;
import com.ralvivan.function.openapi.unstable.StLf.TransceiverModelA.TagInfo.TagType;
import com.ralvivan.stubs.LfReaderA;
import com.ralvivan.stubs.LfReaderB;
import com.ralvivan.stubs.LfReaderC;
import com.ralvivan.stubs.LfReaderD;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each LF reader model as a caller runs it on an ST917 (LF built in), against its stand-in reader:
 * two tags in turn, with a damaged frame between them that the driver drops.
 */
@RunWith(RobolectricTestRunner.class)
public class LfReadersTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
    }

    @After
    public void tearDown() {
        System.clearProperty(DevRoot.PROPERTY);
    }

    /**
     * Must run after setUp, since the path depends on the model and root it sets.
     */
    private static String lfPath() {
        return AppContext.getInstance().getHandleProvider().getLfHandle().getDevicePath();
    }

    private static <T> T next(BlockingQueue<T> tags) throws InterruptedException {
        // Failing here instead of returning null stops the test after 2 s when a tag is dropped,
        // not at a later null dereference.
        T tag = tags.poll(2, TimeUnit.SECONDS);
        if (tag == null) {
            fail("no tag reported");
        }
        return tag;
    }

    @Test
    public void modelA() throws Exception {
        BlockingQueue<StLf.TransceiverModelA.TagInfo> tags = new LinkedBlockingQueue<>();
        try (LfReaderA reader = new LfReaderA(lfPath())) {
            // Model A runs from setTagListener, open and startScan; no transmit is needed for tags
            // to come.
            TagReader lf = TagReader.getInstance();
            lf.setTagListener(tags::add);
            assertTrue(lf.open());
            lf.startScan();
            reader.placeTag(TagType.FDX_B, 900, 250000123456L);
            StLf.TransceiverModelA.TagInfo tag = next(tags);
            assertEquals(TagType.FDX_B, tag.type());
            assertEquals(900, tag.countryCode());
            assertEquals(250000123456L, tag.uid());
            // The damaged frame is dropped, so the next tag reported is the EMID placed after it,
            // not the FDX_B.
            reader.damageNextFrame();
            reader.placeTag(TagType.FDX_B, 900, 250000123456L);
            reader.placeTag(TagType.EMID, 12, 3456789012L);
            tag = next(tags);
            assertEquals(TagType.EMID, tag.type());
            assertEquals(12, tag.countryCode());
            assertEquals(3456789012L, tag.uid());
            reader.splitNextFrame();
            reader.placeTag(TagType.FDX_B, 900, 250000123456L);
            // After splitNextFrame the tag still arrives with its full uid.
            assertEquals(250000123456L, next(tags).uid());
            // Stray text ahead of a frame is skipped and the following tag still decodes.
            reader.prefixNextFrame("12#");
            reader.placeTag(TagType.EMID, 12, 3456789012L);
            assertEquals(3456789012L, next(tags).uid());
            lf.stopScan();
            lf.close();
        }
    }

    @Test
    public void modelB() throws Exception {
        BlockingQueue<StLf.TransceiverModelB.TagInfo> tags = new LinkedBlockingQueue<>();
        try (LfReaderB reader = new LfReaderB(lfPath(), false)) {
            LfModelB lf = LfModelB.getInstance(StLf.TransceiverModel.TransceiverModelB);
            lf.setListenerB(tags::add);
            assertTrue(lf.start());
            // checkPresence answers Boolean.TRUE once the reader is there.
            assertEquals(Boolean.TRUE, lf.checkPresence());
            reader.placeTag(900, 0x0102030405L);
            lf.transmit();
            StLf.TransceiverModelB.TagInfo tag = next(tags);
            assertEquals(900, tag.countryCode());
            assertEquals(0x0102030405L, tag.uid());
            reader.damageNextFrame();
            // This transmit meets the damaged frame and reports nothing, so the next tag in the
            // queue is the one placed after it.
            lf.transmit();
            reader.placeTag(4, 0xFFEEDDCCBBL);
            lf.transmit();
            tag = next(tags);
            assertEquals(4, tag.countryCode());
            assertEquals(0xFFEEDDCCBBL, tag.uid());
            reader.splitNextFrame();
            reader.placeTag(900, 0x0102030405L);
            lf.transmit();
            assertEquals(0x0102030405L, next(tags).uid());
            lf.stop();
        }
    }

    /** One module serves B or B2 per process, so B2's rule is checked on its frame. */
    @Test
    public void modelBFrameXorDiffersFromModelB2() {
        // One frame that B2's rule accepts, giving country 900 and uid 0x0102030405, and B's rule
        // refuses with IllegalArgumentException.
        byte[] frame = {(byte) 0x84, 0x03, 0x05, 0x04, 0x03, 0x02, 0x01, (byte) 0xBD};
        LfModelB.ModelBTagFrame tag = LfModelB.ModelBTagFrame.decode(StLf.TransceiverModel.TransceiverModelB2, frame);
        assertEquals(900, tag.getCountryCode());
        assertEquals(0x0102030405L, tag.getUid());
        try {
            LfModelB.ModelBTagFrame.decode(StLf.TransceiverModel.TransceiverModelB, frame);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void modelC() throws Exception {
        BlockingQueue<StLf.TransceiverModelC.TagInfo> tags = new LinkedBlockingQueue<>();
        try (LfReaderC reader = new LfReaderC(lfPath())) {
            LfModelC lf = LfModelC.getInstance();
            lf.setListener(tags::add);
            assertTrue(lf.start());
            assertEquals(Boolean.TRUE, lf.checkPresence());
            reader.placeTag(0x0102030405L);
            lf.transmit();
            assertEquals(0x0102030405L, next(tags).uid());
            reader.placeTag(0xFFEEDDCCBBL);
            lf.transmit();
            assertEquals(0xFFEEDDCCBBL, next(tags).uid());
            // No new tag is placed, yet this transmit reports the last one again: the reader still
            // holds it.
            reader.splitNextFrame();
            lf.transmit();
            assertEquals(0xFFEEDDCCBBL, next(tags).uid());
            lf.stop();
        }
    }

    @Test
    public void modelD() throws Exception {
        BlockingQueue<StLf.TransceiverModelD.TagInfo> tags = new LinkedBlockingQueue<>();
        try (LfReaderD reader = new LfReaderD(lfPath())) {
            LfModelD lf = LfModelD.getInstance();
            lf.setListener(tags::add);
            assertTrue(lf.start());
            reader.placeTag(123456789L, 908, true, false);
            StLf.TransceiverModelD.TagInfo tag = next(tags);
            assertEquals(123456789L, tag.uid());
            assertEquals(908, tag.countryCode());
            assertTrue(tag.animalFlag());
            assertFalse(tag.dataBlockFlag());
            // The packed value keeps the uid in the low 38 bits, the country from bit 38, the data
            // block flag at bit 48 and the animal flag at bit 63: here 1L << 63 for the animal
            // flag set.
            assertEquals(1L << 63 | 908L << 38 | 123456789L, tag.getFirst64BitsAsLong());
            reader.damageNextFrame();
            reader.placeTag(123456789L, 908, true, false);
            // 274877906943 is 2^38 - 1, the largest uid the 38-bit field holds, so it fills that
            // field without reaching the country bits.
            reader.placeTag(274877906943L, 250, false, true);
            tag = next(tags);
            assertEquals(274877906943L, tag.uid());
            assertEquals(250, tag.countryCode());
            assertFalse(tag.animalFlag());
            assertTrue(tag.dataBlockFlag());
            // With the animal flag clear and the data block flag set, bit 48 takes the place of
            // bit 63.
            assertEquals(1L << 48 | 250L << 38 | 274877906943L, tag.getFirst64BitsAsLong());
            reader.splitNextFrame();
            reader.placeTag(123456789L, 908, true, false);
            assertEquals(123456789L, next(tags).uid());
            lf.stop();
        }
    }
}
