/*
 * Drives the shared ZebraBarcodeScanner against the platform ScannerManager. Parameter writes are
 * refused until the scanner is locked, and once it is locked they reach the platform. Labels the
 * platform presents reach the status listener as STATUS_DECODED with their bytes. After release
 * the scanner is unlocked and refuses to scan.
 */
package com.ralvivan.system.barcode.scanner.zebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.hardware.scanner.ScannerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZebraBarcodeScannerTest {
    @Test
    public void lockedScannerReportsTheLabelsItScans() {
        ZebraBarcodeScanner scanner = ZebraBarcodeScanner.getInstance();
        ScannerManager platform = ScannerManager.getInstance();
        List<String> heard = new ArrayList<String>();
        scanner.setStatusChangeListener(new ZebraBarcodeScanner.ScanStatusListener() {
            @Override
            protected void onStatusChanged(int code, byte[] barcodeData) {
                heard.add(code + ":" + new String(barcodeData, StandardCharsets.US_ASCII));
            }
        });
        // Before lock() this write returns false, so the platform value read below can only come
        // from the locked write.
        assertFalse(scanner.setParam(8, 1));
        assertTrue(scanner.lock());
        assertTrue(scanner.setParam(8, 1));
        assertTrue(scanner.setParam(22, 3));
        assertEquals(Integer.valueOf(1), platform.getParam(8));
        assertEquals(Integer.valueOf(3), platform.getParam(22));

        assertTrue(scanner.startScan(0));
        platform.present("6901234567892".getBytes(StandardCharsets.US_ASCII));
        platform.present("ST908-0042".getBytes(StandardCharsets.US_ASCII));
        assertTrue(scanner.startScan(0));
        assertEquals(Arrays.asList(ScannerManager.STATUS_DECODED + ":6901234567892",
                ScannerManager.STATUS_DECODED + ":ST908-0042"), heard);

        assertTrue(scanner.startScan(0));
        assertTrue(scanner.stopScan());
        // With no scan running, a second stopScan returns false.
        assertFalse(scanner.stopScan());
        assertTrue(scanner.release());
        assertFalse(scanner.isLocked());
        assertFalse(scanner.startScan(0));
    }

    @Test
    public void scanModesOtherThanZeroAreRefused() {
        // Only mode 0 is accepted, and both a positive and a negative mode throw
        // IllegalArgumentException.
        for (int mode : new int[]{1, -1}) {
            assertThrows(IllegalArgumentException.class, () -> ZebraBarcodeScanner.getInstance().startScan(mode));
        }
    }
}
