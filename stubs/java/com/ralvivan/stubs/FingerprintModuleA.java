package com.ralvivan.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

/**
 * Stands in for fingerprint module A (driven by com.ralvivan.FingerprintManager) behind a
 * pseudo-terminal at the fingerprint port path. Requests are STX LEN(2) TYPE CMD 00 00 DATA BCC
 * ETX; replies STX LEN(2) STATUS 00 PAYLOAD BCC ETX, LEN counting what follows it up to BCC and
 * BCC the XOR of the bytes between STX and BCC. It keeps the image buffer, feature buffers 1 and
 * 2, a 200-slot library of templates with 64 bytes of user info each, and 16 records of 32 bytes.
 * A run puts a finger on the sensor as a 160x160 image of 8-bit pixels; a template is 256 bytes
 * sampled from the image, and two templates score the share (0..100) of bytes lying within 16 of
 * each other, 60 or more matching.
 */
public final class FingerprintModuleA implements AutoCloseable {
    public static final int IMAGE_BYTES = 160 * 160;
    public static final int SLOTS = 200;
    private static final int TEMPLATE_BYTES = 256;
    private static final int USER_INFO_BYTES = 64;
    private static final int RECORD_BYTES = 32;
    private static final int THRESHOLD = 60;
    /** Statuses of this module: 0 is Ok. */
    private static final int OK = 0, NO_FINGER = 1, NO_IMAGE = 2, NOT_MATCHED = 3, BAD_ID = 4, EMPTY_SLOT = 5,
            BAD_LENGTH = 6, FULL = 7, UNKNOWN_COMMAND = 8;

    private final PseudoTerminal line;
    private final OutputStream out;
    private final Random random = new Random();
    private final byte[][] buffers = new byte[3][];
    private final byte[][] templates = new byte[SLOTS][];
    private final byte[][] userInfos = new byte[SLOTS][];
    private final byte[][] records = new byte[16][RECORD_BYTES];
    private byte[] image;
    private volatile byte[] finger;

    private FingerprintModuleA(PseudoTerminal line) {
        this.line = line;
        this.out = line.getOutputStream();
        Thread thread = new Thread(this::serve, "fingerprint module A");
        thread.setDaemon(true);
        thread.start();
    }

    public static FingerprintModuleA open(String devicePath) throws IOException {
        return new FingerprintModuleA(PseudoTerminal.open(devicePath));
    }

    /** Puts a finger on the sensor; null lifts it. */
    public void putFinger(byte[] image) {
        if (image != null && image.length != IMAGE_BYTES) {
            throw new IllegalArgumentException("image of " + image.length + " bytes");
        }
        finger = image;
    }

    @Override
    public void close() {
        line.close();
    }

    private void serve() {
        DataInputStream in = new DataInputStream(line.getInputStream());
        try {
            while (true) {
                if (in.readUnsignedByte() != 0x02) {
                    continue;
                }
                int length = in.readUnsignedShort();
                byte[] rest = new byte[length + 2];
                in.readFully(rest);
                byte bcc = (byte) ((length >> 8) ^ length);
                for (int i = 0; i < length; i++) {
                    bcc ^= rest[i];
                }
                if (length >= 4 && rest[length] == bcc && rest[length + 1] == 0x03) {
                    synchronized (this) {
                        command(rest[0] & 0xFF, rest[1], Arrays.copyOfRange(rest, 4, length));
                    }
                }
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    private void command(int type, byte cmd, byte[] d) throws IOException {
        switch (type) {
            case 0x26:
                ByteBuffer info = ByteBuffer.allocate(74);
                info.putShort((short) 1).putShort((short) 160).putShort((short) 12).putShort((short) THRESHOLD);
                info.put(Arrays.copyOf("A-0001".getBytes(StandardCharsets.US_ASCII), 16));
                info.put(Arrays.copyOf("1.0".getBytes(StandardCharsets.US_ASCII), 16));
                info.put(Arrays.copyOf("stand-in module A".getBytes(StandardCharsets.US_ASCII), 32));
                byte bcc = 0;
                for (int i = 0; i < 72; i++) {
                    bcc ^= info.get(i);
                }
                info.putShort(bcc);
                reply(OK, info.array());
                break;
            case 0x25:
                reply(OK, ByteBuffer.allocate(4).putInt(random.nextInt()).array());
                break;
            case 0x11:
                reply(capture(), new byte[0]);
                break;
            case 0x0C:
            case 0x0B:
                if (capture() != OK) {
                    reply(NO_FINGER, new byte[0]);
                } else {
                    byte[] feature = template(image);
                    // 0x0B lays the new feature over the one in buffer 1
                    buffers[1] = type == 0x0B && buffers[1] != null ? average(buffers[1], feature) : feature;
                    reply(OK, buffers[1]);
                }
                break;
            case 0xA2:
            case 0x22:
                if (image == null) {
                    reply(NO_IMAGE, new byte[0]);
                } else if (type == 0x22) {
                    reply(OK, image);
                } else {
                    byte[] small = new byte[IMAGE_BYTES / 4];
                    for (int i = 0; i < small.length; i++) {
                        small[i] = image[(i / 80) * 320 + (i % 80) * 2];
                    }
                    reply(OK, small);
                }
                break;
            case 0x21:
                reply(buffers[1] == null ? NO_IMAGE : OK, buffers[1] == null ? new byte[0] : buffers[1]);
                break;
            case 0x23:
                if (image == null) {
                    reply(NO_IMAGE, new byte[0]);
                } else if (cmd != 1 && cmd != 2) {
                    reply(BAD_ID, new byte[0]);
                } else {
                    buffers[cmd] = template(image);
                    reply(OK, new byte[0]);
                }
                break;
            case 0x31:
                if (capture() != OK) {
                    reply(NO_FINGER, new byte[0]);
                } else {
                    store(template(image), d);
                }
                break;
            case 0x38:
                if (buffers[1] == null || buffers[2] == null || score(buffers[1], buffers[2]) < THRESHOLD) {
                    reply(NOT_MATCHED, new byte[0]);
                } else {
                    store(average(buffers[1], buffers[2]), d);
                }
                break;
            case 0x32:
                if (capture() != OK) {
                    reply(NO_FINGER, new byte[0]);
                } else {
                    int id = search(template(image));
                    reply(id < 0 ? NOT_MATCHED : OK, id < 0 ? new byte[0] : concat(id(id), userInfos[id]));
                }
                break;
            case 0x24:
                int id = d.length == TEMPLATE_BYTES ? search(d) : -1;
                reply(id < 0 ? NOT_MATCHED : OK, id < 0 ? new byte[0] : id(id));
                break;
            case 0x33:
                if (d.length != 2 + USER_INFO_BYTES + TEMPLATE_BYTES) {
                    reply(BAD_LENGTH, new byte[0]);
                } else if (u16(d) >= SLOTS) {
                    reply(BAD_ID, new byte[0]);
                } else {
                    userInfos[u16(d)] = Arrays.copyOfRange(d, 2, 2 + USER_INFO_BYTES);
                    templates[u16(d)] = Arrays.copyOfRange(d, 2 + USER_INFO_BYTES, d.length);
                    reply(OK, new byte[0]);
                }
                break;
            case 0x37:
            case 0x34:
                if (d.length != 2 || u16(d) >= SLOTS) {
                    reply(BAD_ID, new byte[0]);
                } else if (templates[u16(d)] == null) {
                    reply(EMPTY_SLOT, new byte[0]);
                } else if (type == 0x37) {
                    reply(OK, concat(userInfos[u16(d)], templates[u16(d)]));
                } else {
                    templates[u16(d)] = null;
                    userInfos[u16(d)] = null;
                    reply(OK, new byte[0]);
                }
                break;
            case 0x35:
                int count = 0;
                for (byte[] template : templates) {
                    count += template == null ? 0 : 1;
                }
                reply(OK, id(count));
                break;
            case 0x36:
                Arrays.fill(templates, null);
                Arrays.fill(userInfos, null);
                reply(OK, new byte[0]);
                break;
            case 0x29:
            case 0x28:
                if (d.length < 1 || d[0] < 0 || d[0] > 15) {
                    reply(BAD_ID, new byte[0]);
                } else if (type == 0x28) {
                    reply(OK, records[d[0]]);
                } else if (d.length - 1 > RECORD_BYTES) {
                    reply(BAD_LENGTH, new byte[0]);
                } else {
                    records[d[0]] = Arrays.copyOf(Arrays.copyOfRange(d, 1, d.length), RECORD_BYTES);
                    reply(OK, new byte[0]);
                }
                break;
            default:
                reply(UNKNOWN_COMMAND, new byte[0]);
        }
    }

    private int capture() {
        image = finger;
        return image == null ? NO_FINGER : OK;
    }

    /** Stores a template with the given user info in the first free slot and answers its id. */
    private void store(byte[] template, byte[] userInfo) throws IOException {
        for (int slot = 0; slot < SLOTS; slot++) {
            if (templates[slot] == null) {
                templates[slot] = template;
                userInfos[slot] = Arrays.copyOf(userInfo, USER_INFO_BYTES);
                reply(OK, id(slot));
                return;
            }
        }
        reply(FULL, new byte[0]);
    }

    /** The best matching slot, or -1. */
    private int search(byte[] sample) {
        int best = -1;
        int bestScore = THRESHOLD - 1;
        for (int slot = 0; slot < SLOTS; slot++) {
            int score = templates[slot] == null ? -1 : score(sample, templates[slot]);
            if (score > bestScore) {
                best = slot;
                bestScore = score;
            }
        }
        return best;
    }

    private static byte[] template(byte[] image) {
        byte[] template = new byte[TEMPLATE_BYTES];
        for (int i = 0; i < TEMPLATE_BYTES; i++) {
            template[i] = image[i * (image.length / TEMPLATE_BYTES)];
        }
        return template;
    }

    private static byte[] average(byte[] a, byte[] b) {
        byte[] mean = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            mean[i] = (byte) (((a[i] & 0xFF) + (b[i] & 0xFF)) / 2);
        }
        return mean;
    }

    private static int score(byte[] a, byte[] b) {
        int close = 0;
        for (int i = 0; i < a.length; i++) {
            close += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF)) <= 16 ? 1 : 0;
        }
        return close * 100 / a.length;
    }

    private static int u16(byte[] b) {
        return (b[0] & 0xFF) << 8 | (b[1] & 0xFF);
    }

    private static byte[] id(int id) {
        return new byte[]{(byte) (id >> 8), (byte) id};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private void reply(int status, byte[] payload) throws IOException {
        int length = payload.length + 2;
        byte[] frame = new byte[length + 5];
        frame[0] = 0x02;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) status;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        for (int i = 1; i < frame.length - 2; i++) {
            frame[frame.length - 2] ^= frame[i];
        }
        frame[frame.length - 1] = 0x03;
        out.write(frame);
        out.flush();
    }
}
