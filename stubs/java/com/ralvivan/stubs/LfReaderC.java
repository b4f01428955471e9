package com.ralvivan.stubs;

import java.io.IOException;

/**
 * Stands in for the LF reader of model C (driver LfModelC, 19200 baud): answers the presence check
 * 0xBB with a lone 0xB2 and the read trigger 0xAA with a 6-byte frame of the tag in its field: the
 * id in 5 bytes, high byte first, then the XOR of those 5 bytes (which the driver does not check).
 */
public final class LfReaderC extends LfReader {
    private boolean tagInField;
    private long uid;

    public LfReaderC(String devicePath) throws IOException {
        super(devicePath);
    }

    public synchronized void placeTag(long uid) {
        this.uid = uid;
        tagInField = true;
    }

    @Override
    protected synchronized void onReceived(byte b) throws IOException {
        if (b == (byte) 0xBB) {
            send(new byte[]{(byte) 0xB2});
        } else if (b == (byte) 0xAA && tagInField) {
            byte[] frame = new byte[6];
            int xor = checkDamage();
            for (int i = 0; i < 5; i++) {
                frame[i] = (byte) (uid >> 8 * (4 - i));
                xor ^= frame[i] & 0xFF;
            }
            frame[5] = (byte) xor;
            send(frame);
        }
    }
}
