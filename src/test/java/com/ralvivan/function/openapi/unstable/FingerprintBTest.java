/*
 * Exercises fingerprint module B through FingerprintB, with a module object opened on the ST917
 * fingerprint port before each test. Most tests take the ModuleMode1Api2 view, and one takes the
 * ModuleMode1 view. Each test drives the module the way a user would: it places a finger image on
 * the sensor, captures it, builds features into buffers 1 and 2, and then matches, merges, stores,
 * searches or transfers them. Results come back as error codes, and a few invalid arguments raise
 * IllegalArgumentException instead. tearDown uninits whichever view was taken before it closes the
 * module.
 */
package com.ralvivan.function.openapi.unstable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.ErrorCode;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.FingerprintCharacter;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.FingerprintImage;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.NotePage;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.Password;
import com.ralvivan.stubs.FingerprintModuleB;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

/** Module B through the public facade FingerprintB: Api2 over FingerprintModule, ModuleMode1 over the vendor library. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintBTest {
    /** ST917's fingerprint line. */
    private static final String PORT = "/dev/ttysWK1";

    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private FingerprintModuleB module;
    private ModuleMode1Api2 api;
    private ModuleMode1 mode1;

    @Before
    public void setUp() throws Exception {
        // The device root must be set before the module is opened on PORT below.
        System.setProperty(DevRoot.PROPERTY, root.newFolder("device").getPath());
        ShadowBuild.setModel("ST917");
        // Clears FingerprintB's static field by reflection before each test. The name is looked up
        // exactly as spelled, so renaming the field makes this fail with NoSuchFieldException.
        Field instance = FingerprintB.class.getDeclaredField("singlton");
        instance.setAccessible(true);
        instance.set(null, null);
        module = FingerprintModuleB.open(PORT);
    }

    @After
    public void tearDown() {
        // Only the tests that took a view set api or mode1, so each is checked for null.
        if (api != null) {
            api.uninit();
        }
        if (mode1 != null) {
            mode1.uninit();
        }
        // The module is closed only after the views are uninitialised, and the property is cleared
        // last.
        module.close();
        System.clearProperty(DevRoot.PROPERTY);
    }

    /**
     * The same seed always yields the same bytes, so finger(0) twice stands for one finger, while
     * different seeds give different images of IMAGE_BYTES length.
     */
    private static byte[] finger(int seed) {
        byte[] image = new byte[FingerprintModuleB.IMAGE_BYTES];
        new Random(seed).nextBytes(image);
        return image;
    }

    /**
     * Kept in the field so that tearDown can uninit it.
     */
    private ModuleMode1Api2 api2() {
        api = FingerprintB.getInstance().getModuleAs(ModuleMode1Api2.class);
        return api;
    }

    /** Capture and a feature into buffer. */
    private void feature(byte[] finger, int buffer) {
        // The finger stays on the module until the next putFinger, and a capture must come before
        // generating the feature into the given buffer.
        module.putFinger(finger);
        assertEquals(ErrorCode.Ok, api.tryCaptureFingerprintOnSensor());
        assertEquals(ErrorCode.Ok, api.generateCharacterByImageOnChip(buffer));
    }

    @Test
    public void initWithAndWithoutPasswordAndSetThePassword() throws Exception {
        // The view is taken while the module is closed, so both forms of init report CommErr.
        api2();
        module.close();
        assertEquals(ErrorCode.CommErr, api.init());
        assertEquals(ErrorCode.CommErr, api.init(Password.newInstanceOfDefaultPassword2()));
        module = FingerprintModuleB.open(PORT);

        assertEquals(ErrorCode.Ok, api.init());
        api.uninit();
        assertEquals(ErrorCode.Ok, api.init(Password.newInstanceOfDefaultPassword2()));
        // The new password persists across uninit: the next init with the default password gets
        // InvalidPassword, and only 1,2,3,4 is accepted.
        assertEquals(ErrorCode.Ok, api.setPassword(Password.newInstance((byte) 1, (byte) 2, (byte) 3, (byte) 4)));
        assertEquals(ErrorCode.Ok, api.verifyPassword(Password.newInstance((byte) 1, (byte) 2, (byte) 3, (byte) 4)));
        api.uninit();
        assertEquals(ErrorCode.InvalidPassword, api.init(Password.newInstanceOfDefaultPassword2()));
        assertEquals(ErrorCode.Ok, api.init(Password.newInstance((byte) 1, (byte) 2, (byte) 3, (byte) 4)));
    }

    @Test
    public void enrolTwoFingersThenMatchSearchAndLoad() {
        assertEquals(ErrorCode.Ok, api2().init(Password.newInstanceOfDefaultPassword2()));
        // With no features built yet, matching gives NotMatch and a null score.
        ModuleMode1Api2.Result.ResultOfMatchCharacterBufferAAndB empty = api.matchCharacterBufferAAndB();
        assertEquals(ErrorCode.NotMatch, empty.errorCode());
        assertNull(empty.score());
        // Removing the finger makes the capture report NoFinger.
        module.putFinger(null);
        assertEquals(ErrorCode.NoFinger, api.tryCaptureFingerprintOnSensor());

        // For f = 0 and 1, the same finger goes into both buffers and the merged template is saved
        // from buffer 1 at index 10 + f. The library then holds indexes 10 and 11.
        for (int f = 0; f < 2; f++) {
            feature(finger(f), 1);
            feature(finger(f), 2);
            assertEquals(ErrorCode.Ok, api.matchCharacterBufferAAndB().errorCode());
            assertEquals(ErrorCode.Ok, api.mergeCharacterBufferAAndB());
            assertEquals(ErrorCode.Ok, api.saveCharacter(1, 10 + f));
        }
        // Features from different fingers don't merge, and index 1000 is rejected by an exception
        // rather than an error code.
        feature(finger(0), 1);
        feature(finger(1), 2);
        assertEquals(ErrorCode.MergeErr, api.mergeCharacterBufferAAndB());
        assertThrows(IllegalArgumentException.class, () -> api.saveCharacter(1, 1000));

        feature(finger(1), 1);
        // Finger 1 in buffer 1 is found at index 11 with score 100.
        ModuleMode1Api2.Result.ResultOfSearch found = api.search(1, 0, 1000);
        assertEquals(ErrorCode.Ok, found.errorCode());
        assertEquals(Integer.valueOf(11), found.indexOfTemplateInLibrary());
        assertEquals(Integer.valueOf(100), found.score());
        // The third argument acts as a count. Start 5 with count 10 covers 5..14 and finds 11,
        // while start 0 with count 11 covers 0..10 and misses it. A count of 0 searches nothing.
        assertEquals(Integer.valueOf(11), api.searchFast(1, 5, 10).indexOfTemplateInLibrary());
        assertEquals(ErrorCode.NotSearched, api.searchFast(1, 0, 11).errorCode());
        assertEquals(ErrorCode.NotSearched, api.search(1, 1000, 0).errorCode());
        assertEquals(ErrorCode.NotSearched, api.searchFast(1, 0, 0).errorCode());

        // Loading finger 0's template from index 10 into buffer 2 doesn't match finger 1 in buffer
        // 1. Index 12 was never saved, so loading it gives ReadErr.
        assertEquals(ErrorCode.Ok, api.loadCharacter(2, 10));
        assertEquals(ErrorCode.NotMatch, api.matchCharacterBufferAAndB().errorCode());
        assertEquals(ErrorCode.ReadErr, api.loadCharacter(2, 12));
    }

    @Test
    public void featuresAndImagesGoUpAndDown() throws Exception {
        assertEquals(ErrorCode.Ok, api2().init());
        module.setPacketSize(32);
        feature(finger(0), 1);
        // The feature read out of buffer 1 is saved to a file, and the file's bytes must equal the
        // feature's bytes.
        FingerprintCharacter character = api.getCharacter(1).fingerprintCharacter();
        File featureFile = root.newFile("feature");
        assertEquals(ErrorCode.Ok, api.saveCharacter(1, featureFile));
        assertArrayEquals(character.toByteArray(), java.nio.file.Files.readAllBytes(featureFile.toPath()));
        // The uploaded image is exactly the finger placed on the sensor, and it round-trips
        // unchanged through a BMP file.
        FingerprintImage image = api.getImage().fingerprintImage();
        assertArrayEquals(finger(0), image.toByteArray());
        File bmp = root.newFile("finger.bmp");
        assertEquals(ErrorCode.Ok, api.saveImage(image, bmp));
        assertArrayEquals(finger(0), api.getImage(bmp).toByteArray());

        feature(finger(1), 1);
        // Finger 0's feature in buffer 2 doesn't match finger 1 in buffer 1. Reloading buffer 1
        // from the file puts finger 0 in both buffers, which gives score 100.
        assertEquals(ErrorCode.Ok, api.loadCharacter(2, character));
        assertEquals(ErrorCode.NotMatch, api.matchCharacterBufferAAndB().errorCode());
        assertEquals(ErrorCode.Ok, api.loadCharacter(1, featureFile));
        assertEquals(Integer.valueOf(100), api.matchCharacterBufferAAndB().score());
        // Finger 1 is captured, but the image downloaded next replaces it. The feature generated
        // into buffer 1 is therefore finger 0's and matches buffer 2.
        feature(finger(1), 1);
        assertEquals(ErrorCode.Ok, api.loadImage(FingerprintImage.newIntance(finger(0))));
        assertEquals(ErrorCode.Ok, api.generateCharacterByImageOnChip(1));
        assertEquals(ErrorCode.Ok, api.matchCharacterBufferAAndB().errorCode());
    }

    @Test
    public void libraryNotePagesSecurityLevelAndRandomNumbers() {
        assertEquals(ErrorCode.Ok, api2().init());
        feature(finger(0), 1);
        // Saves one feature at six indexes, so the count is 6.
        for (int index : new int[]{0, 1, 2, 3, 4, 300}) {
            assertEquals(ErrorCode.Ok, api.saveCharacter(1, index));
        }
        assertEquals(Integer.valueOf(6), api.getCountOfTemplatesInLibrary().countOfTemplatesInLibrary());
        // Deleting from 1 with count 2 removes 1 and 2, and count 0 removes nothing, which leaves
        // 0, 3, 4 and 300.
        assertEquals(ErrorCode.Ok, api.deleteTemplatesOnChip(1, 2));
        assertEquals(ErrorCode.Ok, api.deleteTemplatesOnChip(0, 0));
        assertArrayEquals(new int[]{0, 3, 4, 300}, api.getLibraryStorageInfo().libraryStorageInfo().indexesUsedInLibrary());
        assertEquals(ErrorCode.Ok, api.deleteAllTemplatesOnChip());
        assertEquals(Integer.valueOf(0), api.getCountOfTemplatesInLibrary().countOfTemplatesInLibrary());

        // Four bytes written to page 15 read back zero-padded to 32 bytes. Page 16 is rejected by
        // an exception.
        assertEquals(ErrorCode.Ok, api.writeNotePage(15, NotePage.newIntance("note".getBytes())));
        assertArrayEquals(Arrays.copyOf("note".getBytes(), 32), api.readNotePage(15).notePage().toByteArray());
        assertThrows(IllegalArgumentException.class, () -> api.readNotePage(16));
        assertEquals(ErrorCode.Ok, api.setSecurityLevel(5));
        // Two calls in a row must give different numbers.
        Integer first = api.generateARandomNumber().randomNumber();
        assertNotEquals(first, api.generateARandomNumber().randomNumber());
    }

    @Test
    public void mode1DoesTheJobsThroughTheVendorLibrary() throws Exception {
        // The ModuleMode1 view reports success as a boolean or an error code, and search returns
        // the template index directly.
        mode1 = FingerprintB.getInstance().getModuleAs(ModuleMode1.class);
        assertTrue(mode1.init(ModuleMode1.Password.newIntance((char) 0, (char) 0, (char) 0, (char) 0)));
        module.putFinger(null);
        assertEquals(ModuleMode1.ErrorCode.NoFinger, mode1.tryCaptureFingerprintOnSensor());
        // Generating after a capture that found no finger is checked through errorCode(), not
        // through the call's return value.
        mode1.generateCharacterByImageOnChip(1);
        assertEquals(ModuleMode1.ErrorCode.InvalidImage, mode1.errorCode());

        // One finger stays on the sensor and is captured into buffers 1 and 2, merged, and saved
        // at index 7, so both searches return 7 and the count is 1.
        module.putFinger(finger(0));
        for (int buffer = 1; buffer <= 2; buffer++) {
            assertEquals(ModuleMode1.ErrorCode.Ok, mode1.tryCaptureFingerprintOnSensor());
            assertEquals(ModuleMode1.ErrorCode.Ok, mode1.generateCharacterByImageOnChip(buffer));
        }
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.mergeCharacterBufferAAndBToModelBuffer());
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.saveCharacter(1, 7));
        assertEquals(Integer.valueOf(7), mode1.search(1, 0, 1000));
        assertEquals(Integer.valueOf(7), mode1.searchFast(1, 0, 1000));
        assertEquals(Integer.valueOf(1), mode1.getCountOfTemplatesInLibrary());

        ModuleMode1.FingerprintImage image = mode1.getImage();
        File bmp = root.newFile("mode1.bmp");
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.saveImage(image, bmp));
        // The image round-trips through a BMP file as chars.
        assertArrayEquals(image.toCharArray(), mode1.getImage(bmp).toCharArray());
        // Finger 1 is captured, but loading the saved finger-0 image makes buffer 2 finger 0
        // again, so it scores 100 against buffer 1.
        module.putFinger(finger(1));
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.tryCaptureFingerprintOnSensor());
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.loadImage(image));
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.generateCharacterByImageOnChip(2));
        assertEquals(100, mode1.matchCharacterBufferAAndB().score());
        ModuleMode1.FingerprintCharacter character = mode1.getCharacter(2);
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.loadCharacter(1, character));
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.matchCharacterBufferAAndB().errorCode());

        // The 11 chars written to page 2 read back padded to 16 chars.
        char[] note = "vendor path".toCharArray();
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.writeNotePage(2, ModuleMode1.NotePage.newIntance(note)));
        assertArrayEquals(Arrays.copyOf(note, 16), mode1.readNotePage(2).toCharArray());
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.setSecurityLevel(4));
        assertTrue(mode1.generateARandomNumber() != null);
        // Deleting one template from index 7 leaves the library empty.
        assertEquals(ModuleMode1.ErrorCode.Ok, mode1.deleteTemplatesOnChip(7, 1));
        assertEquals(Integer.valueOf(0), mode1.getCountOfTemplatesInLibrary());
    }
}
