/*
 * Drives FingerprintManager on an ST917 against FingerprintModuleA opened on /dev/ttysWK1: each
 * test opens the module before init, which must succeed, and releases the manager before closing
 * the module. module.putFinger chooses the image the sensor will present, null for no finger, and
 * finger builds that image from a seed, so one seed always gives the same finger and different
 * seeds give fingers that do not match.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.function.openapi.unstable.FingerprintA;
import com.ralvivan.stubs.FingerprintModuleA;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Random;

/** Module A through FingerprintManager. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintManagerTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private FingerprintModuleA module;
    private final FingerprintManager manager = FingerprintManager.getInstance();

    @Before
    public void setUp() throws Exception {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
        module = FingerprintModuleA.open("/dev/ttysWK1");
        assertTrue(manager.init());
    }

    @After
    public void tearDown() {
        manager.release();
        module.close();
        System.clearProperty(DevRoot.PROPERTY);
    }

    private static byte[] finger(int seed) {
        byte[] image = new byte[FingerprintModuleA.IMAGE_BYTES];
        new Random(seed).nextBytes(image);
        return image;
    }

    /**
     * User info is the name's bytes in the platform charset.
     */
    private static FingerprintA.UserInfo user(String name) {
        return FingerprintA.UserInfo.newInstanceOf(name.getBytes());
    }

    @Test
    public void deviceInfoCapturesAndImages() {
        // Device info holds baud field 12 and serial A-0001 zero-padded to 16 bytes.
        assertEquals(12, manager.getDeviceInfo().getBaudRate());
        assertArrayEquals(Arrays.copyOf("A-0001".getBytes(), 16), manager.getDeviceInfo().getProductSN());
        assertNotNull(manager.getRandomNumber());
        // With no finger placed, feature capture and image capture both fail.
        assertNull(manager.captureFeature());
        assertFalse(manager.captureImageToChip());

        module.putFinger(finger(0));
        assertTrue(manager.captureImageToChip());
        assertArrayEquals(finger(0), manager.uploadImageLarge().getAsBytes());
        // The small upload is a quarter of the full image's size.
        assertEquals(FingerprintModuleA.IMAGE_BYTES / 4, manager.uploadImageSmall().getAsBytes().length);
        byte[] feature = manager.captureFeature().getAsBytes();
        // Upload and captureTemplateData both give the feature just captured.
        assertArrayEquals(feature, manager.uploadFeatureData().getAsBytes());
        assertArrayEquals(feature, manager.captureTemplateData().getAsBytes());
    }

    @Test
    public void enrolRegisterAndMatchOnChip() {
        module.putFinger(finger(0));
        // Enrolling into an empty library takes template id 0.
        assertEquals(Integer.valueOf(0), manager.enrollOnChip(user("first")));
        module.putFinger(finger(1));
        // Registration by hand: capture, image into feature buffers 1 and 2, then register, which
        // takes id 1.
        assertTrue(manager.captureImageToChip());
        assertTrue(manager.imageToFeatureBuffer1());
        assertTrue(manager.imageToFeatureBuffer2());
        assertEquals(Integer.valueOf(1), manager.registerTemplateOnChip(user("second")));
        assertEquals(Integer.valueOf(2), manager.getTemplateCount());

        // finger(1) is still placed, so the match is id 1 with its user info; an unenrolled finger
        // or none gives null.
        FingerprintA.UserInfoAndFingerprintTemplateId second = manager.matchOnChip();
        assertEquals(1, second.templateId());
        assertArrayEquals(user("second").getBytes(), second.userInfo().getBytes());
        module.putFinger(finger(0));
        assertEquals(0, manager.matchOnChip().templateId());
        module.putFinger(finger(2));
        assertNull(manager.matchOnChip());
        module.putFinger(null);
        assertNull(manager.matchOnChip());
    }

    @Test
    public void templatesWithUserInfoAndRecords() {
        module.putFinger(finger(0));
        FingerprintA.FingerprintTemplate template = manager.captureFeature();
        // Stores at an explicit slot 5, which matchTemplateOnChip then reports for the same
        // template.
        assertTrue(manager.storeTemplateOnChip(FingerprintA.FingerprintTemplateAndUserInfo.newInstanceOf(user("kept"), template), 5));
        assertEquals(Integer.valueOf(5), manager.matchTemplateOnChip(template));
        FingerprintA.FingerprintTemplateAndUserInfo down = manager.downloadTemplate(5);
        assertArrayEquals(template.getAsBytes(), down.template().getAsBytes());
        assertArrayEquals(user("kept").getBytes(), down.userInfo().getBytes());
        // Slot index SLOTS yields null rather than a template.
        assertNull(manager.downloadTemplate(FingerprintModuleA.SLOTS));
        assertTrue(manager.deleteTemplate(5));
        // Deleting an empty slot fails, and with the library empty again enrolling takes id 0.
        assertFalse(manager.deleteTemplate(5));
        assertEquals(Integer.valueOf(0), manager.getTemplateCount());
        assertEquals(Integer.valueOf(0), manager.enrollOnChip(user("again")));
        assertTrue(manager.clearLibrary());
        assertEquals(Integer.valueOf(0), manager.getTemplateCount());

        assertTrue(manager.writeRecord(FingerprintA.Record.newInstanceOf("record".getBytes()), 3));
        // A record reads back zero-padded to 32 bytes.
        assertArrayEquals(Arrays.copyOf("record".getBytes(), 32), manager.readRecord(3).getAsBytes());
    }
}
