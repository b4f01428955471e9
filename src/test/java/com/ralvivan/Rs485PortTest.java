/*
 * Opens Rs485Port against an Rs485Peer at PATH and checks its settings, a request and reply, and
 * release of the RS-485 handle. Creating a port throws IllegalStateException until the handle's
 * build mode is JacketAsFarIrWithRs485, so useJacket must run first. After each close, and after a
 * failed open, the handle must report isObtainedHere false. Replies are gathered by read, which
 * polls the port until enough bytes come or two seconds pass.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.AppContext.HandleProvider.Rs485Handle.Rs485BuildMode;
import com.ralvivan.function.openapi.unstable.Rs485.Rs485BitRate;
import com.ralvivan.function.openapi.unstable.Rs485.Rs485CharSize;
import com.ralvivan.function.openapi.unstable.Rs485.Rs485Parity;
import com.ralvivan.function.openapi.unstable.Rs485.Rs485StopBits;
import com.ralvivan.stubs.Rs485Peer;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DevRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The RS-485 port on the ST908's jacket, through Rs485Port to the peer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Rs485PortTest {
    private static final String PATH = "/dev/ttyHSL1";

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST908");
    }

    @After
    public void tearDown() {
        System.clearProperty(DevRoot.PROPERTY);
    }

    /**
     * Casts follow Rs485Port.create's order, bit rate, char size, parity, stop bits; passing them
     * in another order fails with ClassCastException.
     */
    private static Rs485Port create(Object... settings) {
        return Rs485Port.create((Rs485BitRate) settings[0], (Rs485CharSize) settings[1], (Rs485Parity) settings[2],
                (Rs485StopBits) settings[3]);
    }

    private static void useJacket() throws IOException {
        AppContext.getInstance().getHandleProvider().getRs485Handle().getBuildModeHolder()
                .setBuildMode(Rs485BuildMode.JacketAsFarIrWithRs485);
    }

    /** What the port reads within 2 s, up to length bytes. */
    private static byte[] read(Rs485Port port, int length) throws IOException, InterruptedException {
        // port.read is polled every 10 ms and appended until length bytes arrive or the 2 s
        // deadline passes; a short result is returned, not thrown, so assertArrayEquals shows what
        // did arrive.
        byte[] got = new byte[0];
        long end = System.currentTimeMillis() + 2000;
        while (got.length < length && System.currentTimeMillis() < end) {
            got = Bytes.concat(got, port.read());
            Thread.sleep(10);
        }
        return got;
    }

    @Test
    public void opensWithItsSettingsExchangesAndCloses() throws Exception {
        Object[] settings = {Rs485BitRate.B9600, Rs485CharSize.CSize8, Rs485Parity.Non, Rs485StopBits.StopBits1};
        try {
            create(settings);
            fail("created without the RS-485 jacket");
        } catch (IllegalStateException expected) {
            // the build mode is still DefaultAsNon
        }
        useJacket();
        // echoed at 9600 8N1; answered with its length at 19200 7E2
        Object[][] inputs = {settings,
                {Rs485BitRate.B19200, Rs485CharSize.CSize7, Rs485Parity.Event, Rs485StopBits.StopBits2}};
        for (int i = 0; i < inputs.length; i++) {
            byte[] request = ("request " + i).getBytes(StandardCharsets.US_ASCII);
            // Row one's peer echoes, so the reply is the request; row two's peer answers with one
            // byte, the request's length: "request 1" is 9 bytes, giving {9}.
            byte[] reply = i == 0 ? request : new byte[]{(byte) request.length};
            // The peer closes at the end of each row, so row two's settings open against a new
            // peer.
            try (Rs485Peer peer = i == 0 ? Rs485Peer.echo(PATH)
                    : Rs485Peer.answering(PATH, r -> new byte[]{(byte) r.length})) {
                Rs485Port port = create(inputs[i]);
                assertTrue(port.open());
                port.write(request);
                assertArrayEquals(reply, read(port, reply.length));
                port.close();
                assertFalse(AppContext.getInstance().getHandleProvider().getRs485Handle().isObtainedHere());
            }
        }
    }

    @Test
    public void failedOpenGivesBackTheHandle() throws Exception {
        useJacket();
        Rs485Port port = create(Rs485BitRate.B9600, Rs485CharSize.CSize8, Rs485Parity.Non, Rs485StopBits.StopBits1);
        // With no peer at PATH the open fails.
        assertFalse(port.open()); // nothing at the device path
        assertFalse(AppContext.getInstance().getHandleProvider().getRs485Handle().isObtainedHere());
        // Closing a port whose open failed must not throw.
        port.close();
        try (Rs485Peer peer = Rs485Peer.echo(PATH)) {
            // The same port object opens once a peer exists, so a failed attempt leaves it
            // reusable.
            assertTrue(port.open());
            port.close();
        }
    }
}
