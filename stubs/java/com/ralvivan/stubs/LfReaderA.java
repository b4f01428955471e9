package com.ralvivan.stubs;

import com.ralvivan.function.openapi.unstable.StLf.TransceiverModelA.TagInfo.TagType;

import java.io.IOException;

/**
 * Stands in for the 125 kHz LF reader of model A (driver TagReader, 9600 baud). Every frame, both
 * ways, is ASCII: '$', body, XOR of the body as two hex digits, '#'. It takes the commands $SCAN1F#
 * (echoed as acknowledgement) and $STOP18#; while scanning it reports the tag in its field as
 * '$', type ('E' for EM-ID, 'F' for FDX-B), country code (3 digits), id (12 digits), XOR, '#'.
 */
public final class LfReaderA extends LfReader {
    private final StringBuilder command = new StringBuilder();
    private boolean scanning;
    private String tagBody;
    private String noise = "";

    public LfReaderA(String devicePath) throws IOException {
        super(devicePath);
    }

    public synchronized void placeTag(TagType type, int countryCode, long uid) throws IOException {
        tagBody = String.format("%s%03d%012d", type == TagType.EMID ? "E" : "F", countryCode, uid);
        if (scanning) {
            sendFrame(tagBody, checkDamage());
        }
    }

    /** The next frame goes out in the same write as these characters before it, as after noise on the line. */
    public synchronized void prefixNextFrame(String noise) {
        this.noise = noise;
    }

    @Override
    protected synchronized void onReceived(byte b) throws IOException {
        if (b == '$') {
            command.setLength(0);
        }
        command.append((char) b);
        if (b != '#' || command.length() < 4 || command.charAt(0) != '$') {
            return;
        }
        String body = command.substring(1, command.length() - 3);
        if (!String.format("%02X", xor(body)).equals(command.substring(command.length() - 3, command.length() - 1))) {
            return;
        }
        if (body.equals("SCAN")) {
            scanning = true;
            sendFrame(body, 0);
            if (tagBody != null) {
                sendFrame(tagBody, checkDamage());
            }
        } else if (body.equals("STOP")) {
            scanning = false;
        }
    }

    private void sendFrame(String body, int damage) throws IOException {
        send((noise + String.format("$%s%02X#", body, xor(body) ^ damage)).getBytes());
        noise = "";
    }

    private static int xor(String body) {
        int xor = 0;
        for (int i = 0; i < body.length(); i++) {
            xor ^= body.charAt(i);
        }
        return xor & 0xFF;
    }
}
