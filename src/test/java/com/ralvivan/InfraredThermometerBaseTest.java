/*
 * Checks InfraredThermometerBase as an ST908, reading from an InfraredThermometerDevice opened on
 * /dev/ttyHSL1 with a set black-body temperature. The listener puts each reading on the readings
 * queue and the test polls it for up to 5 s; NAME_ASCENDING order runs a_ before b_, since b_ sets
 * an emissivity that would keep a_'s refusal from ever happening.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.function.openapi.unstable.InfraredThermometer.ObjectTemperature;
import com.ralvivan.stubs.InfraredThermometerDevice;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The IR thermometer on the ST908's jacket, through InfraredThermometerBase to its stand-in. The
 * driver is a process-wide singleton whose emissivity, once set, stays: the refusal runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InfraredThermometerBaseTest {
    private static final String PATH = "/dev/ttyHSL1";

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private final BlockingQueue<ObjectTemperature> readings = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST908");
    }

    @After
    public void tearDown() {
        System.clearProperty(DevRoot.PROPERTY);
    }

    @Test
    public void a_emissivityFirstThenCorrectedReadings() throws Exception {
        InfraredThermometerBase thermometer = InfraredThermometerBase.getInstance();
        try {
            thermometer.start(readings::add);
            fail("started without emissivity");
        } catch (IllegalStateException expected) {
            // setEmissivity has not been called
        }
        float[][] inputs = {{20f, 0.95f}, {36.6f, 0.5f}}; // black-body °C, emissivity
        for (float[] in : inputs) {
            try (InfraredThermometerDevice device = InfraredThermometerDevice.open(PATH, in[0])) {
                thermometer.setEmissivity(in[1]);
                assertTrue(thermometer.start(readings::add));
                ObjectTemperature reading = readings.poll(5, TimeUnit.SECONDS);
                // Stopping before the clear keeps readings from this device out of the next pass's
                // poll.
                thermometer.stop();
                readings.clear();
                assertNotNull(reading);
                // The reading carries the emissivity it was corrected with.
                assertEquals(in[1], reading.getObjectEmissivity(), 0f);
                // Expects (T + 273.15) * e^-0.25 - 273.15: 20 °C at 0.95 gives about 23.78 °C,
                // 36.6 °C at 0.5 about 95.21 °C.
                assertEquals((in[0] + 273.15) * Math.pow(in[1], -0.25) - 273.15,
                        reading.getAsObjectTemperatureByCentigrade(), 0.01);
            }
        }
    }

    @Test
    public void b_strayHeaderIsSkippedAndReadingsGoOn() throws Exception {
        InfraredThermometerBase thermometer = InfraredThermometerBase.getInstance();
        // An emissivity of 1 leaves readings uncorrected, so 30 °C set on the device should arrive
        // as 30.
        thermometer.setEmissivity(1f);
        try (InfraredThermometerDevice device = InfraredThermometerDevice.open(PATH, 25f)) {
            assertTrue(thermometer.start(readings::add));
            assertNotNull(readings.poll(5, TimeUnit.SECONDS));
            device.interfere((byte) 0xAA, (byte) 0x07); // a header with a version the driver doesn't know
            device.setTemperature(30f);
            ObjectTemperature reading;
            // Readings still at 25 °C are skipped; the loop ends on one within 0.01 of 30, or on
            // null when none comes in 5 s, which means the stray header stopped the stream.
            do {
                reading = readings.poll(5, TimeUnit.SECONDS);
            } while (reading != null && Math.abs(reading.getAsObjectTemperatureByCentigrade() - 30f) > 0.01f);
            thermometer.stop();
            assertNotNull("no reading after the stray header", reading);
        }
    }
}
