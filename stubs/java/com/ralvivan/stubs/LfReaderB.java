package com.ralvivan.stubs;

import java.io.IOException;

/**
 * Stands in for the LF reader of models B and B2 (driver LfModelB, 19200 baud): answers the
 * presence check 0xBB with a lone 0xB1 and the read trigger 0xAA with an 8-byte frame of the tag in
 * its field: country code (2 bytes) and id (5 bytes), low byte first, then a check byte that makes
 * the XOR of the whole frame 0x00 (model B) or 0x3B (model B2).
 */
public final class LfReaderB extends LfReader {
    private final int frameXor;
    private boolean tagInField;
    private int countryCode;
    private long uid;

    public LfReaderB(String devicePath, boolean modelB2) throws IOException {
        super(devicePath);
        frameXor = modelB2 ? 0x3B : 0x00;
    }

    public synchronized void placeTag(int countryCode, long uid) {
        this.countryCode = countryCode;
        this.uid = uid;
        tagInField = true;
    }

    @Override
    protected synchronized void onReceived(byte b) throws IOException {
        if (b == (byte) 0xBB) {
            send(new byte[]{(byte) 0xB1});
        } else if (b == (byte) 0xAA && tagInField) {
            byte[] frame = new byte[8];
            int xor = frameXor ^ checkDamage();
            for (int i = 0; i < 7; i++) {
                frame[i] = (byte) (i < 2 ? countryCode >> 8 * i : uid >> 8 * (i - 2));
                xor ^= frame[i] & 0xFF;
            }
            frame[7] = (byte) xor;
            send(frame);
        }
    }
}
