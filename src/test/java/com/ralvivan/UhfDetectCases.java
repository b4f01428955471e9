package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.*;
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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * StUhf.getUhfInstance() on an ST917 with one stand-in module at the UHF port: it recognises the
 * model, and the StUhf it returns inventories the module's tag. One model per class (one JVM each),
 * as StUhf keeps the first interrogator it builds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UhfDetectCases {
    protected static final UhfTag TAG = new UhfTag(
            new byte[]{0x30, 0x08, 0x33, (byte) 0xB2, (byte) 0xDD, (byte) 0xD9, 0x01, 0x40, 0, 0, 0, 0x18},
            new byte[]{(byte) 0xE2, (byte) 0x80, 0x11, 0x05, 0x20, 0x00, 0x18, 0x18}, new byte[16], 0, 0x11223344);

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private AutoCloseable module;

    protected abstract InterrogatorModel model();

    /** Opens the stand-in module with TAG in its field at the UHF port path. */
    protected abstract AutoCloseable attach(String path) throws Exception;

    /** A single-step inventory; the UII of the tag it found. */
    protected byte[] inventoryOnce(StUhf uhf) throws Exception {
        return uhf.inventorySingleStep().getBytes();
    }

    /** Models D1 and D2 inventory in rounds: the first tag of one real-time round. */
    protected static byte[] inventoryOnce(InterrogatorModelD1 d) throws Exception {
        BlockingQueue<byte[]> found = new LinkedBlockingQueue<>();
        d.iso18k6cRealTimeInventory(1, new UmdOnIso18k6cRealTimeInventory() {
            public void onFinishedSuccessfully(Integer antennaId, int readRate, int totalRead) {
            }

            public void onFinishedWithError(UmdErrorCode errorCode) {
            }

            public void onTagInventory(UII uii, UmdFrequencyPoint point, Integer antennaId, UmdRssi rssi) {
                found.add(uii.getBytes());
            }
        });
        return found.poll(5, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
        module = attach(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath());
    }

    @After
    public void tearDown() throws Exception {
        module.close();
        System.clearProperty(DevRoot.PROPERTY);
    }

    @Test
    public void recognisesTheModuleAndInventoriesThroughIt() throws Exception {
        StUhf uhf = StUhf.getUhfInstance();
        assertEquals(model(), uhf.getInterrogatorModel());
        assertTrue(uhf.init());
        try {
            assertArrayEquals(TAG.uii(), inventoryOnce(uhf));
        } finally {
            uhf.uninit();
        }
    }
}
