/*
 * Checks each DeviceInfo reading against the platform values Robolectric is set to return and
 * against files written under a temporary device root. The device id and Wi-Fi MAC come from
 * shadowed platform managers. The netcard MAC comes from files for eth0. The IMEI and MEID come
 * from a property file read through external commands, and that test is skipped when the
 * environment doesn't provide them. tearDown clears the device-root property after every test.
 */
package com.ralvivan.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Each identity reading, from the platform as Robolectric reports it and from the device files. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty(DevRoot.PROPERTY);
    }

    @Test
    public void deviceIdAndWifiMacComeFromThePlatform() {
        Application app = RuntimeEnvironment.getApplication();
        // The device id and Wi-Fi readings go through platform calls guarded by these permissions,
        // so both are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Each case is a device id, a MAC as the platform gives it, and the expected MAC, with
        // colons dropped and letters upper-cased: "ab:cd:ef:01:23:45" becomes "ABCDEF012345". A
        // 14-character id passes through unchanged.
        String[][] cases = {{"356938035643809", "ab:cd:ef:01:23:45", "ABCDEF012345"},
                {"A0000012345678", "00:1a:2b:3c:4d:5e", "001A2B3C4D5E"}};
        for (String[] c : cases) {
            shadowOf(telephony).setDeviceId(c[0]);
            // A fresh WifiInfo is used for each case, so no MAC is carried over from the previous
            // case.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setMacAddress(c[1]);
            shadowOf(wifi).setConnectionInfo(info);
            assertEquals(c[0], DeviceInfo.getTelephonyDeviceId(app));
            assertEquals(c[2], DeviceInfo.getWifiMacAddress(app));
        }
    }

    /** The netcard's MAC has its third byte replaced by 06; without a netcard one is made up. */
    @Test
    public void netcardMacComesFromEth0() throws IOException {
        // Points the device root at the temporary folder, so the sys/class/net/eth0 files are read
        // from it.
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        File eth0 = new File(root.getRoot(), "sys/class/net/eth0");
        assertTrue(eth0.mkdirs());
        Files.write(new File(eth0, "operstate").toPath(), "up\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(eth0, "address").toPath(), "00:1a:2b:3c:4d:5e\n".getBytes(StandardCharsets.US_ASCII));
        // Worked case: 00:1a:2b:3c:4d:5e becomes 00:1A:06:3C:4D:5E, upper-cased with the third
        // byte 2b replaced.
        assertEquals("00:1A:06:3C:4D:5E", DeviceInfo.getNetcardMac());
        // With operstate down, the address file is not used. Only the made-up MAC's form is
        // checked, because its last three bytes aren't fixed.
        Files.write(new File(eth0, "operstate").toPath(), "down\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(DeviceInfo.getNetcardMac().matches("BC:5F:06(:[0-9A-F]{2}){3}"));
    }

    /** getprop and busybox are the stand-ins of stubs/bin, the properties the file ANDROID_PROPERTY_FILE. */
    @Test
    public void imeiAndMeidComeFromTheProperties() throws IOException {
        String store = System.getenv("ANDROID_PROPERTY_FILE");
        // Skips rather than fails when the environment variable isn't set.
        assumeTrue("stubs/bin on PATH and ANDROID_PROPERTY_FILE set (surefire sets them)", store != null);
        // The file holds key=value lines, and an unrelated model line sits among them.
        Files.write(new File(store).toPath(), ("gsm.phone.imei=861234567890123\nro.product.model=ST908\n"
                + "gsm.phone.meid=A1000049ABCDEF\n").getBytes(StandardCharsets.US_ASCII));
        assertEquals("861234567890123", DeviceInfo.readImei());
        assertEquals("A1000049ABCDEF", DeviceInfo.readMeid());
        // With both keys gone, readImei gives an empty string while readMeid gives "0".
        Files.write(new File(store).toPath(), "ro.product.model=ST908\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals("", DeviceInfo.readImei());
        assertEquals("0", DeviceInfo.readMeid());
    }
}
