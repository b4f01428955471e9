/*
 * Starts SystemBarcodeService before the test with the dev root on a temporary folder, then drives
 * it through PowerDownDelayClientFacade.getInstance(): power flags, the power-down delay and its
 * cancelling, timed with 600 ms sleeps against a 200 ms delay.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.BarcodePowerDownDelay.PowerDownDelayClientFacade;
import com.ralvivan.stubs.SystemBarcodeService;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client facade against the system barcode service's stand-in, over the local channel. */
@RunWith(RobolectricTestRunner.class)
public class BarcodePowerDownDelayTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private SystemBarcodeService service;

    @Before
    public void setUp() throws Exception {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        service = new SystemBarcodeService();
        service.start();
    }

    @After
    public void tearDown() {
        service.stop();
        System.clearProperty(DevRoot.PROPERTY);
    }

    @Test
    public void clientPowersAndDelaysThePowerDownOfTheService() throws Exception {
        PowerDownDelayClientFacade facade = PowerDownDelayClientFacade.getInstance();
        Integer version = null;
        // The service may not answer at once; getVersion returns null until it does, so this polls
        // every 20 ms for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; version == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            version = facade.getVersion();
        }
        assertEquals(Integer.valueOf(1), version);

        assertEquals(false, facade.isPowerOn4());
        assertTrue(facade.notifyPoweredOn4());
        assertEquals(true, facade.isPowerOn4());
        assertTrue(facade.notifyPoweredDown4());
        assertEquals(false, facade.isPowerOn4());

        // Each set returns the previous delay: the default 3000, then the 500 just set; the 200 ms
        // stays in force below.
        assertEquals(Integer.valueOf(3000), facade.setPowerDownDelayTimeByMs4(500));
        assertEquals(Integer.valueOf(500), facade.setPowerDownDelayTimeByMs4(200));

        facade.notifyPoweredOn4();
        // A delayed power-down keeps power on until the 200 ms pass, so it reads on now and off
        // after 600 ms.
        assertTrue(facade.notifyPowerDownDelay4());
        assertEquals(true, facade.isPowerOn4());
        Thread.sleep(600);
        assertEquals(false, facade.isPowerOn4());

        facade.notifyPoweredOn4();
        facade.notifyPowerDownDelay4();
        // Cancelling the pending delay keeps power on past the 600 ms.
        assertTrue(facade.notifyPowerDownDelayCancel4());
        Thread.sleep(600);
        assertEquals(true, facade.isPowerOn4());

        facade.notifyPowerDownDelay4();
        // cancelDelayAndQueryPower cancels the pending delay and answers the power flag, on here.
        assertEquals(true, facade.cancelDelayAndQueryPower());
        facade.notifyPoweredDown4();
        assertEquals(false, facade.cancelDelayAndQueryPower());
        Thread.sleep(600);
        assertEquals(true, facade.isPowerOn4());
    }
}
