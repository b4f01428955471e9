package com.ralvivan.system.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
    /** The carer hooks are the vendor's LocationManager's: here setFilter stops at them. */
    @Test
    public void rawDataReachesTheReceiverAndFiltersStopAtTheVendorHooks() throws Exception {
        LocationService service = new LocationService();
        LocationManager locationManager = service.newLocationManager(RuntimeEnvironment.getApplication());
        GpsController.initialize(locationManager);
        assertTrue(GpsController.isInitialized());
        assertThrows(IllegalStateException.class, () -> GpsController.initialize(locationManager));

        GpsController gps = GpsController.getInstance();
        byte[] ubx = {(byte) 0xB5, 0x62, 0x06, 0x04, 0x04, 0x00, 0x00, 0x00, 0x02, 0x00, 0x10, 0x68};
        byte[] nmea = "$PMTK101*32\r\n".getBytes(StandardCharsets.US_ASCII);
        gps.sendRawData(ubx);
        gps.sendRawData(nmea);
        assertArrayEquals(Bytes.concat(ubx, nmea), service.receiverInput());

        GpsController.GpsMessageFilter filter = new GpsController.GpsMessageFilter() {
            @Override
            public byte[] handleToReceiver(byte[] msg) {
                return msg;
            }

            @Override
            public byte[] handleFromReceiver(byte[] msg) {
                return msg;
            }
        };
        assertThrows(UnsupportedOperationException.class, () -> gps.setFilter(filter));
        assertNull(gps.getFilter());
        assertEquals("no filter has been set", assertThrows(IllegalStateException.class, gps::clearFilter).getMessage());
    }
}
