/*
 * Drives PrinterAImpl against a PrinterADevice opened at the device path, then checks what the
 * device recorded. Each of two input rows sets spacing, size and style, and prints text. It then
 * feeds, prints a barcode and an 8x8 bitmap, and queries status and version. After close,
 * device.page() must hold exactly one text, feed, barcode and image entry built from that row, in
 * that order, so the calls must run in this sequence. SystemClock.sleep is replaced by
 * ShadowRealSleep so the device can answer while readVersion waits.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import com.ralvivan.function.openapi.unstable.PrinterA.BarcodeTitlePosition;
import com.ralvivan.function.openapi.unstable.PrinterA.BitImagePrintMode;
import com.ralvivan.stubs.PrinterADevice;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Printer A on the ST908, through PrinterAImpl to the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterAImplTest.ShadowRealSleep.class)
public class PrinterAImplTest {
    /**
     * Expected image as eight rows of eight dots separated by '/', with '#' for a printed dot: a
     * 2x2 block in the top-left corner and nothing else.
     */
    private static final String SQUARE = "##....../##....../......../......../......../......../......../........";

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * Each test gets its own temporary folder as DevRoot.PROPERTY, and the model reported through
     * ShadowBuild is set before PrinterAImpl is first reached.
     */
    @Before
    public void setUp() {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST908");
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared to keep later tests from seeing this test's
        // folder, which TemporaryFolder deletes.
        System.clearProperty(DevRoot.PROPERTY);
    }

    @Test
    public void printsTextBarcodeAndImageAndAnswersQueries() throws IOException {
        // text, line and char spacing, size, underline/reverse/upside-down, barcode, title, image
        // background (the second one transparent), print mode, version, paper
        Object[][] inputs = {
                {"Hello", 30, 3, 2, false, "AB-12", BarcodeTitlePosition.AboveTheBarcode, Color.WHITE,
                        BitImagePrintMode.Normal, "V1.02", true},
                {"温度 23.5", 24, 0, 1, true, "X9", BarcodeTitlePosition.UnderTheBarcode, Color.TRANSPARENT,
                        BitImagePrintMode.DoubleHeight, "V2.10", false},
        };
        for (Object[] in : inputs) {
            // Style 0 (row one) expects underline only; style 1 (row two) expects reverse and
            // upside-down without underline, which the expected text entry encodes as
            // reverse=style and underline=1-style.
            int style = (Boolean) in[4] ? 1 : 0;
            // The version string and paper flag given to the device are what readVersion and
            // readStatus must return; try-with-resources closes the device after every row.
            try (PrinterADevice device = PrinterADevice.open("/dev/ttyHSL1", (String) in[9], (Boolean) in[10])) {
                PrinterAImpl printer = PrinterAImpl.getInstance();
                assertTrue(printer.init2());
                printer.setLineSpacing((Integer) in[1]);
                printer.setCharSpacing((Integer) in[2]);
                printer.setCharSize((Integer) in[3]);
                printer.setUnderline(style == 0);
                printer.setReverse(style == 1);
                printer.setUpsideDown(style == 1);
                printer.printText((String) in[0]);
                printer.flush();
                printer.feed(10);
                printer.setBarcodeTitlePosition((BarcodeTitlePosition) in[6]);
                printer.setBarcodeHeight(60);
                printer.setBarcodeWidth(2);
                printer.printBarcode((String) in[5]);
                Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                // Row two erases to transparent, yet its expected image is still SQUARE, so
                // transparent pixels must print the same as white ones.
                bitmap.eraseColor((Integer) in[7]);
                for (int i = 0; i < 4; i++) {
                    // i = 0..3 gives (x, y) = (0,0), (0,1), (1,0), (1,1), a black 2x2 square
                    // matching "##......" in SQUARE's first two rows.
                    bitmap.setPixel(i / 2, i % 2, Color.BLACK);
                }
                printer.printImages(PrinterAImpl.BitImageImpl.fromBitmap(bitmap));
                printer.printBitImage(0, (BitImagePrintMode) in[8]);

                // The version bytes read as ASCII must be the row's version between a leading '_'
                // and a trailing NUL, e.g. "_V1.02\0".
                assertEquals(in[10], printer.readStatus());
                assertEquals("_" + in[9] + "\0", new String(printer.readVersion(), StandardCharsets.US_ASCII));
                printer.close();

                String mode = ((BitImagePrintMode) in[8]) == BitImagePrintMode.Normal ? "normal" : "double-height";
                // Row one expects "text Hello {char-spacing=3, line-spacing=30, reverse=0, size=2,
                // underline=1, upside-down=0}" and "barcode CODE39 AB-12 title=above height=60
                // width=2"; keying the title on style works only because row one pairs style 0
                // with AboveTheBarcode and row two style 1 with UnderTheBarcode.
                assertEquals(Arrays.asList(
                        "text " + in[0] + " {char-spacing=" + in[2] + ", line-spacing=" + in[1] + ", reverse=" + style
                                + ", size=" + in[3] + ", underline=" + (1 - style) + ", upside-down=" + style + "}",
                        "feed 10",
                        "barcode CODE39 " + in[5] + " title=" + (style == 0 ? "above" : "under") + " height=60 width=2",
                        "image 1 " + mode + " " + SQUARE), device.page());
            }
        }
    }

    /**
     * SystemClock.sleep that also lets up to 200 ms of real time pass, so a stand-in on its own
     * thread answers meanwhile (readVersion sleeps, then takes what came); the clock still
     * advances by the whole time.
     */
    @Implements(SystemClock.class)
    public static class ShadowRealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // The paused clock moves by the full time first, so code timing itself with
            // SystemClock sees the whole sleep.
            ShadowPausedSystemClock.sleep(millis);
            try {
                // Real waiting is capped at 200 ms: a 1000 ms sleep still moves the clock 1000 ms
                // but costs only 200 ms of wall time.
                Thread.sleep(Math.min(millis, 200));
            } catch (InterruptedException e) {
                // A void sleep cannot rethrow the interrupt, so the flag is set again for the
                // caller to find.
                Thread.currentThread().interrupt();
            }
        }
    }
}
