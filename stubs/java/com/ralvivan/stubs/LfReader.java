package com.ralvivan.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared part of the LF reader stand-ins (LfReaderA, LfReaderB, LfReaderC, LfReaderD): the reader
 * module on the other end of a pseudo-terminal linked at the LF device path. It hands each byte the
 * driver sends to the model and writes the model's frames one at a time.
 */
public abstract class LfReader implements AutoCloseable {
    private final PseudoTerminal line;
    private boolean damageNext;
    private boolean splitNext;

    protected LfReader(String devicePath) throws IOException {
        line = PseudoTerminal.open(devicePath);
        Thread listener = new Thread(this::listen, getClass().getSimpleName());
        listener.setDaemon(true);
        listener.start();
    }

    private void listen() {
        try {
            InputStream in = line.getInputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                onReceived((byte) b);
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    /** A byte the driver sent; a reader that only talks ignores it. */
    protected void onReceived(byte b) throws IOException {
    }

    /** The next frame goes out with a wrong check byte, as after interference on the air. */
    public synchronized void damageNextFrame() {
        damageNext = true;
    }

    /** What to XOR into the check byte of the frame being built: 0xFF once after damageNextFrame. */
    protected synchronized int checkDamage() {
        int damage = damageNext ? 0xFF : 0;
        damageNext = false;
        return damage;
    }

    /** The next frame goes out in two halves with a quiet gap between, so the driver reads it in two chunks. */
    public synchronized void splitNextFrame() {
        splitNext = true;
    }

    /** Writes one frame, then leaves the line quiet long enough for the driver to read it alone. */
    protected synchronized void send(byte[] frame) throws IOException {
        OutputStream out = line.getOutputStream();
        int first = splitNext ? frame.length / 2 : frame.length;
        splitNext = false;
        out.write(frame, 0, first);
        out.flush();
        quiet();
        if (first < frame.length) {
            out.write(frame, first, frame.length - first);
            out.flush();
            quiet();
        }
    }

    private static void quiet() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        line.close();
    }
}
