package com.ralvivan.stubs;

import java.io.IOException;

/**
 * Stands in for the ISO 11784/85 FDX-B reader of model D (driver LfModelD, 9600 baud 8N2): it takes
 * no commands and sends a 30-byte frame whenever a tag enters its field: 0x02; ASCII hex digits, low
 * digit first, of the national id (10), country code (4), data-block flag (1), animal flag (1),
 * reserved (4) and extension (6); the XOR of those 26 digits, its complement, and 0x03.
 */
public final class LfReaderD extends LfReader {
    public LfReaderD(String devicePath) throws IOException {
        super(devicePath);
    }

    public void placeTag(long nationalId, int countryCode, boolean animal, boolean dataBlock) throws IOException {
        StringBuilder digits = new StringBuilder();
        appendLowDigitFirst(digits, nationalId, 10);
        appendLowDigitFirst(digits, countryCode, 4);
        appendLowDigitFirst(digits, dataBlock ? 1 : 0, 1);
        appendLowDigitFirst(digits, animal ? 1 : 0, 1);
        appendLowDigitFirst(digits, 0, 4 + 6);
        byte[] frame = new byte[30];
        frame[0] = 0x02;
        int xor = 0;
        for (int i = 0; i < 26; i++) {
            frame[1 + i] = (byte) digits.charAt(i);
            xor ^= frame[1 + i];
        }
        frame[27] = (byte) (xor ^ checkDamage());
        frame[28] = (byte) ~frame[27];
        frame[29] = 0x03;
        send(frame);
    }

    private static void appendLowDigitFirst(StringBuilder digits, long value, int count) {
        for (int i = 0; i < count; i++) {
            digits.append(Character.toUpperCase(Character.forDigit((int) (value >> 4 * i) & 0xF, 16)));
        }
    }
}
