/*
 * Initializes GpsController once from a LocationManager built by the LocationService stub. It then
 * checks that bytes go both ways through an installed GpsMessageFilter. handleToReceiver rewrites
 * what sendRawData sends to the receiver, and handleFromReceiver rewrites what the receiver sends
 * to the platform. After clearFilter, later bytes pass unchanged and are appended to what each
 * side already holds.
 */
package com.ralvivan.system.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import com.ralvivan.stubs.LocationService;
import com.ralvivan.support.util.Bytes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GpsControllerTest {
    /** A filter sees and rewrites every message both ways until it is cleared. */
    @Test
    public void rawDataReachesTheReceiverThroughTheFilterUntilItIsCleared() throws Exception {
        LocationService service = new LocationService();
        LocationManager locationManager = service.newLocationManager(RuntimeEnvironment.getApplication());
        GpsController.initialize(locationManager);
        assertTrue(GpsController.isInitialized());
        // A second initialize with the controller already set up throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> GpsController.initialize(locationManager));

        GpsController gps = GpsController.getInstance();
        byte[] ubx = {(byte) 0xB5, 0x62, 0x06, 0x04, 0x04, 0x00, 0x00, 0x00, 0x02, 0x00, 0x10, 0x68};
        byte[] nmea = "$PMTK101*32\r\n".getBytes(StandardCharsets.US_ASCII);
        byte[] fix = "$GPGGA,1*00\r\n".getBytes(StandardCharsets.US_ASCII);
        GpsController.GpsMessageFilter filter = new GpsController.GpsMessageFilter() {
            @Override
            public byte[] handleToReceiver(byte[] msg) {
                return rewriteFirstByte(msg, '!');
            }

            @Override
            public byte[] handleFromReceiver(byte[] msg) {
                return rewriteFirstByte(msg, '#');
            }
        };
        assertTrue(gps.setFilter(filter));
        assertSame(filter, gps.getFilter());
        gps.sendRawData(nmea);
        service.receiverSends(fix);
        assertArrayEquals(rewriteFirstByte(nmea, '!'), service.receiverInput());
        assertArrayEquals(rewriteFirstByte(fix, '#'), service.platformInput());
        // Setting a filter while one is installed throws, so a filter must be cleared before
        // another is set.
        assertThrows(IllegalStateException.class, () -> gps.setFilter(filter));

        gps.clearFilter();
        assertNull(gps.getFilter());
        gps.sendRawData(ubx);
        service.receiverSends(fix);
        // receiverInput and platformInput accumulate. Each now holds the rewritten first message
        // followed by the unchanged second one, for example the '!'-led NMEA command and then the
        // UBX bytes as sent.
        assertArrayEquals(Bytes.concat(rewriteFirstByte(nmea, '!'), ubx), service.receiverInput());
        assertArrayEquals(Bytes.concat(rewriteFirstByte(fix, '#'), fix), service.platformInput());
        assertEquals("no filter has been set", assertThrows(IllegalStateException.class, gps::clearFilter).getMessage());
    }

    /**
     * Works on a clone so that the original nmea and fix arrays, which later assertions reuse,
     * stay unchanged. For example, "$PMTK101*32\r\n" with '!' gives "!PMTK101*32\r\n".
     */
    private static byte[] rewriteFirstByte(byte[] msg, char first) {
        byte[] rewritten = msg.clone();
        rewritten[0] = (byte) first;
        return rewritten;
    }
}
