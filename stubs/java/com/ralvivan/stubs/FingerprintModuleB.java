package com.ralvivan.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * Stands in for fingerprint module B (driven by com.ralvivan.FingerprintModule and by the vendor
 * library com.za.android060) behind a pseudo-terminal at the fingerprint port path. It answers the
 * EF 01 frames (command, reply whose first data byte is the confirmation code, Data/End packets)
 * and keeps the image buffer, character buffers 1 and 2, a 1000-slot template library, 16 note
 * pages of 32 bytes, the password and the system parameters. A run puts a finger on the sensor as
 * a 256x360 image of 4-bit pixels (46080 bytes); a feature is 512 bytes sampled from the image,
 * and two features score the share (0..100) of bytes lying within 16 of each other.
 */
public final class FingerprintModuleB implements AutoCloseable {
    public static final int IMAGE_BYTES = 46080;
    private static final int FEATURE_BYTES = 512;
    private static final int SLOTS = 1000;
    private static final int OK = 0x00, PACKAGE_ERROR = 0x01, NO_FINGER = 0x02, NOT_MATCH = 0x08,
            NOT_SEARCHED = 0x09, MERGE_ERR = 0x0A, ADDRESS_OVER = 0x0B, READ_ERR = 0x0C, UP_TEMP_ERR = 0x0D,
            UP_IMG_ERR = 0x0F, INVALID_PASSWORD = 0x13, INVALID_IMAGE = 0x15, INVALID_REGISTER = 0x1A,
            INVALID_REGISTER_CONTENT = 0x1B, INVALID_NOTE_INDEX = 0x1C;

    private final PseudoTerminal line;
    private final OutputStream out;
    private final Random random = new Random();
    private final byte[][] buffers = new byte[3][];
    private final byte[][] library = new byte[SLOTS][];
    private final byte[][] notes = new byte[16][32];
    private final byte[] password = new byte[4];
    private int securityLevel = 3;
    private int baudMultiple = 12;
    private int packetSizeCode = 2;
    private byte[] image;
    private volatile byte[] finger;
    /** Where Data packets go after a download command: 1 or 2 for a buffer, 0 for the image. */
    private Integer downloadTarget;
    private final ByteArrayOutputStream download = new ByteArrayOutputStream();
    private int downloadPackets;
    private byte[] lastPacket;

    private FingerprintModuleB(PseudoTerminal line) {
        this.line = line;
        this.out = line.getOutputStream();
        Thread thread = new Thread(this::serve, "fingerprint module B");
        thread.setDaemon(true);
        thread.start();
    }

    public static FingerprintModuleB open(String devicePath) throws IOException {
        return new FingerprintModuleB(PseudoTerminal.open(devicePath));
    }

    /** Puts a finger on the sensor; null lifts it. */
    public void putFinger(byte[] image) {
        if (image != null && image.length != IMAGE_BYTES) {
            throw new IllegalArgumentException("image of " + image.length + " bytes");
        }
        finger = image;
    }

    /** The packet size the module sends data in (32, 64, 128 or 256 bytes), as system register 6 sets it. */
    public synchronized void setPacketSize(int bytes) {
        packetSizeCode = Integer.numberOfTrailingZeros(bytes / 32);
    }

    @Override
    public void close() {
        line.close();
    }

    private void serve() {
        DataInputStream in = new DataInputStream(line.getInputStream());
        try {
            while (true) {
                if (in.readUnsignedByte() != 0xEF || in.readUnsignedByte() != 0x01) {
                    continue;
                }
                // The four address bytes are read and dropped, so this stub answers frames sent to
                // any module address and always replies with address bytes FF FF FF FF, while a
                // real module of this protocol answers only frames that carry its own address.
                in.readFully(new byte[4]);
                int pid = in.readUnsignedByte();
                int length = in.readUnsignedShort();
                byte[] data = new byte[length - 2];
                in.readFully(data);
                int sum = pid + (length >> 8) + (length & 0xFF);
                for (byte b : data) {
                    sum += b & 0xFF;
                }
                if ((sum & 0xFFFF) != in.readUnsignedShort()) {
                    continue;
                }
                // Commands run here whether or not the password was verified with command 0x13,
                // while a real module whose password is not the default refuses other commands
                // until the password is verified.
                synchronized (this) {
                    if (downloadTarget != null && (pid == 2 || pid == 8)) {
                        receivePacket(pid, data);
                    } else if (pid == 1 && data.length > 0) {
                        command(data);
                    }
                }
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    /** Image packets follow the driver's rule: the packet after every 8th Data packet repeats it. */
    private void receivePacket(int pid, byte[] data) {
        if (downloadTarget == 0 && downloadPackets > 0 && downloadPackets % 8 == 0 && Arrays.equals(data, lastPacket)) {
            downloadPackets = -downloadPackets;
            return;
        }
        downloadPackets = Math.abs(downloadPackets) + 1;
        lastPacket = data;
        download.writeBytes(data);
        if (pid == 8) {
            byte[] received = download.toByteArray();
            if (downloadTarget == 0 && received.length == IMAGE_BYTES) {
                image = received;
            } else if (downloadTarget > 0 && received.length == FEATURE_BYTES) {
                buffers[downloadTarget] = received;
            }
            downloadTarget = null;
        }
    }

    private void command(byte[] d) throws IOException {
        switch (d[0]) {
            case 0x01:
                image = finger;
                reply(image == null ? NO_FINGER : OK);
                break;
            case 0x02:
                if (image == null) {
                    reply(INVALID_IMAGE);
                } else {
                    buffers[buffer(d[1])] = feature(image);
                    reply(OK);
                }
                break;
            case 0x03:
                if (buffers[1] == null || buffers[2] == null) {
                    reply(NOT_MATCH);
                } else {
                    int score = score(buffers[1], buffers[2]);
                    reply(score >= threshold() ? OK : NOT_MATCH, 0, score);
                }
                break;
            case 0x04:
            case 0x1B:
                search(buffers[buffer(d[1])], u16(d, 2), u16(d, 4));
                break;
            case 0x05:
                if (buffers[1] == null || buffers[2] == null || score(buffers[1], buffers[2]) < threshold()) {
                    reply(MERGE_ERR);
                } else {
                    byte[] template = new byte[FEATURE_BYTES];
                    for (int i = 0; i < FEATURE_BYTES; i++) {
                        template[i] = (byte) (((buffers[1][i] & 0xFF) + (buffers[2][i] & 0xFF)) / 2);
                    }
                    buffers[1] = template;
                    buffers[2] = template.clone();
                    reply(OK);
                }
                break;
            case 0x06:
                if (u16(d, 2) >= SLOTS) {
                    reply(ADDRESS_OVER);
                } else if (buffers[buffer(d[1])] == null) {
                    reply(READ_ERR);
                } else {
                    library[u16(d, 2)] = buffers[buffer(d[1])].clone();
                    reply(OK);
                }
                break;
            case 0x07:
                if (u16(d, 2) >= SLOTS) {
                    reply(ADDRESS_OVER);
                } else if (library[u16(d, 2)] == null) {
                    reply(READ_ERR);
                } else {
                    buffers[buffer(d[1])] = library[u16(d, 2)].clone();
                    reply(OK);
                }
                break;
            case 0x08:
                upload(buffers[buffer(d[1])], UP_TEMP_ERR);
                break;
            case 0x09:
            case 0x0B:
                downloadTarget = d[0] == 0x09 ? buffer(d[1]) : 0;
                download.reset();
                downloadPackets = 0;
                reply(OK);
                break;
            case 0x0A:
                upload(image, UP_IMG_ERR);
                break;
            case 0x0C:
                if (u16(d, 1) + u16(d, 3) > SLOTS) {
                    reply(ADDRESS_OVER);
                } else {
                    Arrays.fill(library, u16(d, 1), u16(d, 1) + u16(d, 3), null);
                    reply(OK);
                }
                break;
            case 0x0D:
                Arrays.fill(library, null);
                reply(OK);
                break;
            case 0x0E:
                reply(setParameter(d[1], d[2] & 0xFF));
                break;
            case 0x0F:
                reply(OK, 0, 0, 0, 0, SLOTS >> 8, SLOTS, 0, securityLevel, -1, -1, -1, -1, 0, packetSizeCode, 0,
                        baudMultiple);
                break;
            case 0x12:
                System.arraycopy(d, 1, password, 0, 4);
                reply(OK);
                break;
            case 0x13:
                reply(Arrays.equals(Arrays.copyOfRange(d, 1, 5), password) ? OK : INVALID_PASSWORD);
                break;
            case 0x14:
                int n = random.nextInt();
                reply(OK, n >> 24, n >> 16, n >> 8, n);
                break;
            case 0x18:
                if (d[1] < 0 || d[1] > 15) {
                    reply(INVALID_NOTE_INDEX);
                } else {
                    notes[d[1]] = Arrays.copyOfRange(d, 2, 34);
                    reply(OK);
                }
                break;
            case 0x19:
                if (d[1] < 0 || d[1] > 15) {
                    reply(INVALID_NOTE_INDEX);
                } else {
                    send(7, concat(new byte[]{OK}, notes[d[1]]));
                }
                break;
            case 0x1D:
                int count = 0;
                for (byte[] slot : library) {
                    count += slot == null ? 0 : 1;
                }
                reply(OK, count >> 8, count);
                break;
            case 0x1F:
                if (d[1] < 0 || d[1] > 3) {
                    reply(ADDRESS_OVER);
                } else {
                    byte[] bitmap = new byte[33];
                    for (int slot = d[1] * 256; slot < Math.min(SLOTS, d[1] * 256 + 256); slot++) {
                        if (library[slot] != null) {
                            bitmap[1 + (slot % 256) / 8] |= (byte) (1 << (slot % 8));
                        }
                    }
                    send(7, bitmap);
                }
                break;
            default:
                reply(PACKAGE_ERROR);
        }
    }

    private void search(byte[] sample, int start, int count) throws IOException {
        if (start + count > SLOTS) {
            reply(ADDRESS_OVER);
            return;
        }
        int best = -1;
        int bestScore = -1;
        for (int slot = start; sample != null && slot < start + count; slot++) {
            int score = library[slot] == null ? -1 : score(sample, library[slot]);
            if (score > bestScore) {
                best = slot;
                bestScore = score;
            }
        }
        if (bestScore < threshold()) {
            reply(NOT_SEARCHED);
        } else {
            reply(OK, best >> 8, best, bestScore >> 8, bestScore);
        }
    }

    private int setParameter(int register, int value) {
        switch (register) {
            case 4:
                if (value < 1 || value > 12) {
                    return INVALID_REGISTER_CONTENT;
                }
                baudMultiple = value;
                return OK;
            case 5:
                if (value < 1 || value > 5) {
                    return INVALID_REGISTER_CONTENT;
                }
                securityLevel = value;
                return OK;
            case 6:
                if (value > 3) {
                    return INVALID_REGISTER_CONTENT;
                }
                packetSizeCode = value;
                return OK;
            default:
                return INVALID_REGISTER;
        }
    }

    private void upload(byte[] data, int missing) throws IOException {
        if (data == null) {
            reply(missing);
            return;
        }
        reply(OK);
        int size = 32 << packetSizeCode;
        for (int at = 0; at < data.length; at += size) {
            send(at + size >= data.length ? 8 : 2, Arrays.copyOfRange(data, at, Math.min(at + size, data.length)));
        }
    }

    /** Security level 1..5 asks a score of 40..80. */
    private int threshold() {
        return 30 + 10 * securityLevel;
    }

    private static int buffer(byte number) {
        return number == 2 ? 2 : 1;
    }

    private static byte[] feature(byte[] image) {
        byte[] feature = new byte[FEATURE_BYTES];
        for (int i = 0; i < FEATURE_BYTES; i++) {
            feature[i] = image[i * (image.length / FEATURE_BYTES)];
        }
        return feature;
    }

    private static int score(byte[] a, byte[] b) {
        int close = 0;
        for (int i = 0; i < a.length; i++) {
            close += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF)) <= 16 ? 1 : 0;
        }
        return close * 100 / a.length;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private void reply(int... data) throws IOException {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        send(7, bytes);
    }

    private void send(int pid, byte[] data) throws IOException {
        int length = data.length + 2;
        int sum = pid + (length >> 8) + (length & 0xFF);
        for (byte b : data) {
            sum += b & 0xFF;
        }
        byte[] head = {(byte) 0xEF, 0x01, -1, -1, -1, -1, (byte) pid, (byte) (length >> 8), (byte) length};
        out.write(concat(concat(head, data), new byte[]{(byte) (sum >> 8), (byte) sum}));
        out.flush();
    }
}
