/*
 * Answers the D module's serial frames only from its settings and the tags the run places, so
 * readings a real module measures on air come here from values the run sets. RSSI is the number
 * given with each 6C tag, and temperature and return loss are the numbers last set, 35 °C and 12
 * dB until then.
 */
package com.ralvivan.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the UHF module of model D1 or D2 (driver UhfReaderBase, 115200 baud) behind a
 * pseudo-terminal at the UHF port. It reads frames A0 LEN ADDR CMD DATA CS (LEN = DATA + 3, all
 * bytes summing to 0) and answers each with frames of the same CMD, computed from its settings and
 * the tags the run places in its field: 6C tags (UhfTag) on both, 6B tags on D2. A one-byte DATA
 * is an error code (0x10 success). Its firmware version is the model's (major below 5 on D1).
 */
public final class UhfModuleD implements AutoCloseable {
    static final int OK = 0x10, FAIL = 0x11, READ_ERROR = 0x32, WRITE_ERROR = 0x33, LOCK_ERROR = 0x34,
            KILL_ERROR = 0x35, NO_TAG = 0x36, BUFFER_EMPTY = 0x38, PASSWORD = 0x40, INVALID = 0x41,
            POWER_RANGE = 0x48, EPC_MATCH_LEN = 0x4D, FREQUENCY_RANGE = 0x4F;
    /** Simulated air time of an inventory round, and of each tag read in it. */
    private static final int ROUND_MS = 20, TAG_MS = 5;

    /** An ISO 18000-6B tag: 8-byte UID at bytes 0..7 (factory locked), byte memory, one lock per byte. */
    public static final class Iso6bTag {
        final byte[] memory;
        final boolean[] locked;

        public Iso6bTag(byte[] uid, int size) {
            memory = Arrays.copyOf(uid, size);
            locked = new boolean[size];
            Arrays.fill(locked, 0, 8, true);
        }
    }

    private final PseudoTerminal line;
    private final boolean d2;
    private final byte[] version;
    private final int maxPower;
    private final Map<UhfTag, Integer> tags = new LinkedHashMap<>();
    private final List<Iso6bTag> tags6b = new ArrayList<>();
    /** Inventory buffer: uii (as a list key) to rssi byte, freqAnt byte and read count. */
    private final Map<List<Byte>, int[]> buffer = new LinkedHashMap<>();
    private int savedPower, power, linkProfile = 0xD1, temperature = 35, returnLoss = 12, hop;
    private byte[] epcMatch;
    private boolean damageNext;

    public UhfModuleD(String devicePath, boolean d2, int major, int minor) throws IOException {
        this.d2 = d2;
        this.version = new byte[]{(byte) major, (byte) minor};
        this.maxPower = d2 ? 33 : 26;
        this.savedPower = this.power = maxPower;
        line = PseudoTerminal.open(devicePath);
        Thread listener = new Thread(this::listen, "UhfModuleD");
        listener.setDaemon(true);
        listener.start();
    }

    public synchronized void place(UhfTag tag, int rssiDbm) {
        tags.put(tag, rssiDbm);
    }

    public synchronized void place(Iso6bTag tag) {
        tags6b.add(tag);
    }

    public synchronized void setTemperature(int celsius) {
        temperature = celsius;
    }

    public synchronized void setReturnLoss(int dB) {
        returnLoss = dB;
    }

    /** The next frame goes out with a wrong checksum, as after noise on the line. */
    public synchronized void damageNextFrame() {
        damageNext = true;
    }

    private void listen() {
        try {
            InputStream in = line.getInputStream();
            while (true) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                if (b != 0xA0) {
                    continue;
                }
                int len = in.read();
                byte[] frame = new byte[len + 2];
                frame[0] = (byte) 0xA0;
                frame[1] = (byte) len;
                for (int i = 2; i < frame.length; i++) {
                    frame[i] = (byte) in.read();
                }
                int sum = 0;
                for (byte f : frame) {
                    sum += f;
                }
                if ((sum & 0xFF) == 0 && len >= 3) {
                    answer(frame[2], frame[3], Arrays.copyOfRange(frame, 4, frame.length - 1));
                }
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    private synchronized void answer(byte address, byte command, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] reply : replies(command & 0xFF, data)) {
            out.write(0xA0);
            out.write(reply.length + 3);
            out.write(address);
            out.write(command);
            out.write(reply);
            int sum = 0xA0 + reply.length + 3 + address + command;
            for (byte r : reply) {
                sum += r;
            }
            out.write(-sum ^ (damageNext ? 0xFF : 0));
            damageNext = false;
        }
        OutputStream o = line.getOutputStream();
        o.write(out.toByteArray());
        o.flush();
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static List<Byte> key(byte[] b) {
        List<Byte> k = new ArrayList<>();
        for (byte x : b) {
            k.add(x);
        }
        return k;
    }

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    /** Frequency points 7..59 (902-928 MHz) in turn, antenna 0. */
    private int freqAnt() {
        return (7 + hop++ % 53) << 2;
    }

    /** The module's RSSI byte: 98 for -31 dBm down to 31 for -99 dBm, with no -40 dBm step. */
    private static int rssiByte(int dBm) {
        return dBm >= -39 ? dBm + 129 : dBm + 130;
    }

    /** Live 6C tags that access commands reach: all, or the one the EPC match names. */
    private List<UhfTag> accessed() {
        List<UhfTag> list = new ArrayList<>();
        for (UhfTag t : tags.keySet()) {
            if (!t.isKilled() && (epcMatch == null
                    || Arrays.equals(epcMatch, Arrays.copyOfRange(t.uii(), 2, t.uii().length)))) {
                list.add(t);
            }
        }
        return list;
    }

    private Iso6bTag find6b(byte[] data) {
        for (Iso6bTag t : tags6b) {
            if (Arrays.equals(Arrays.copyOf(t.memory, 8), Arrays.copyOf(data, 8))) {
                return t;
            }
        }
        return null;
    }

    private static int code(UhfTag.TagException e, int otherwise) {
        return e.fault == UhfTag.Fault.PASSWORD ? PASSWORD : otherwise;
    }

    /** Inventory rounds: per read, a tag frame [freqAnt][PC EPC][rssi], then [ant][rate][total]. */
    private List<byte[]> inventory(int rounds, int session, int target) {
        List<byte[]> out = new ArrayList<>();
        int duration = 0;
        for (int r = 0; r < rounds; r++) {
            duration += ROUND_MS;
            for (Map.Entry<UhfTag, Integer> e : tags.entrySet()) {
                if (session < 0 ? !e.getKey().isKilled() : e.getKey().answers(session, target)) {
                    out.add(concat(bytes(freqAnt()), e.getKey().uii(), bytes(rssiByte(e.getValue()))));
                    duration += TAG_MS;
                }
            }
        }
        int total = out.size(), rate = total * 1000 / duration;
        out.add(bytes(0, rate >> 8, rate, total >> 24, total >> 16, total >> 8, total));
        return out;
    }

    private List<byte[]> replies(int command, byte[] d) {
        List<byte[]> out = new ArrayList<>();
        boolean d2Only = command == 0x66 || command == 0x7B || command >= 0x69 && command <= 0x6A
                || command == 0x7E || command == 0x85 || command == 0x86 || command >= 0xB0 && command <= 0xB4;
        if (d2Only && !d2) {
            out.add(bytes(FAIL));
            return out;
        }
        switch (command) {
            case 0x70: // reset: reboots silently, losing what was not saved
                power = savedPower;
                buffer.clear();
                epcMatch = null;
                return out;
            case 0x72:
                out.add(version.clone());
                return out;
            case 0x76:
            case 0x66:
                if ((d[0] & 0xFF) > maxPower) {
                    out.add(bytes(POWER_RANGE));
                } else {
                    power = d[0];
                    savedPower = command == 0x76 ? power : savedPower;
                    out.add(bytes(OK));
                }
                return out;
            case 0x77:
                out.add(bytes(power));
                return out;
            case 0x7B:
                out.add(bytes(temperature < 0 ? 0 : 1, Math.abs(temperature)));
                return out;
            case 0x69:
                boolean valid = (d[0] & 0xFF) >= 0xD0 && (d[0] & 0xFF) <= 0xD3;
                linkProfile = valid ? d[0] & 0xFF : linkProfile;
                out.add(bytes(valid ? OK : INVALID));
                return out;
            case 0x6A:
                out.add(bytes(linkProfile));
                return out;
            case 0x7E:
                // Any point 0..59 reports the same return loss, the value set by the run. A real
                // antenna's return loss is measured and varies with frequency.
                out.add(bytes(d[0] >= 0 && d[0] <= 59 ? returnLoss : FREQUENCY_RANGE));
                return out;
            case 0x89:
                return inventory(Math.max(1, d[0] & 0xFF), -1, 0);
            case 0x8B:
                return d[0] >= 0 && d[0] <= 3 && d[1] >= 0 && d[1] <= 1 ? inventory(1, d[0], d[1])
                        : List.of(bytes(INVALID));
            case 0x80: {
                List<byte[]> reads = inventory(Math.max(1, d[0] & 0xFF), -1, 0);
                for (byte[] r : reads.subList(0, reads.size() - 1)) {
                    int[] entry = buffer.computeIfAbsent(key(Arrays.copyOfRange(r, 1, r.length - 1)),
                            k -> new int[3]);
                    entry[0] = r[r.length - 1];
                    entry[1] = r[0];
                    entry[2]++;
                }
                int total = reads.size() - 1, duration = total * TAG_MS + Math.max(1, d[0] & 0xFF) * ROUND_MS;
                int rate = total * 1000 / duration;
                out.add(total == 0 ? bytes(NO_TAG) : bytes(0, rate >> 8, rate, total >> 8, total,
                        duration >> 24, duration >> 16, duration >> 8, duration));
                return out;
            }
            case 0x90:
            case 0x91:
                for (Map.Entry<List<Byte>, int[]> e : buffer.entrySet()) {
                    byte[] uii = new byte[e.getKey().size()];
                    for (int i = 0; i < uii.length; i++) {
                        uii[i] = e.getKey().get(i);
                    }
                    int[] v = e.getValue();
                    out.add(concat(bytes(buffer.size() >> 8, buffer.size(), uii.length + 2), uii,
                            crcOf(uii), bytes(v[0], v[1], v[2])));
                }
                if (out.isEmpty()) {
                    out.add(bytes(BUFFER_EMPTY));
                }
                if (command == 0x91) {
                    buffer.clear();
                }
                return out;
            case 0x92:
                out.add(bytes(buffer.size() >> 8, buffer.size()));
                return out;
            case 0x93:
                buffer.clear();
                out.add(bytes(OK));
                return out;
            case 0x85:
                if (d[0] == 1) {
                    epcMatch = null;
                } else if (d.length != 2 + (d[1] & 0xFF) || d[1] == 0) {
                    out.add(bytes(EPC_MATCH_LEN));
                    return out;
                } else {
                    epcMatch = Arrays.copyOfRange(d, 2, d.length);
                }
                out.add(bytes(OK));
                return out;
            case 0x86:
                out.add(epcMatch == null ? bytes(1) : concat(bytes(0, epcMatch.length), epcMatch));
                return out;
            case 0x81:
            case 0x82:
            case 0x83:
            case 0x84:
                return access(command, d);
            default:
                return iso6b(command, d);
        }
    }

    private byte[] crcOf(byte[] uii) {
        for (UhfTag t : tags.keySet()) {
            if (Arrays.equals(t.uii(), uii)) {
                return t.crc();
            }
        }
        return new byte[2];
    }

    /**
     * Read, write, lock and kill on each tag reached: one frame per answering tag,
     * [tagCount][dataLen = UII + 2][PC EPC][CRC] then, for read, [data][data length][freqAnt][1],
     * otherwise [error code][freqAnt][1]. Without an answer, one error byte.
     */
    private List<byte[]> access(int command, byte[] d) {
        List<byte[]> frames = new ArrayList<>();
        int error = NO_TAG;
        for (UhfTag t : accessed()) {
            try {
                byte[] trailer;
                if (command == 0x81) {
                    byte[] data = t.read(int32(d, 3), d[0], d[1] & 0xFF, d[2] & 0xFF);
                    trailer = concat(data, bytes(data.length));
                } else {
                    int status = OK;
                    try {
                        if (command == 0x82) {
                            if (d.length != 7 + 2 * (d[6] & 0xFF)) {
                                return List.of(bytes(INVALID));
                            }
                            t.write(int32(d, 0), d[4], d[5] & 0xFF, Arrays.copyOfRange(d, 7, d.length));
                        } else if (command == 0x83) {
                            if (d[4] < 1 || d[4] > 5 || d[5] < 0 || d[5] > 3) {
                                return List.of(bytes(d[4] < 1 || d[4] > 5 ? 0x44 : 0x45));
                            }
                            t.lock(int32(d, 0), 5 - d[4], d[5]);
                        } else {
                            t.kill(int32(d, 0));
                        }
                    } catch (UhfTag.TagException e) {
                        status = code(e, command == 0x82 ? WRITE_ERROR : command == 0x83 ? LOCK_ERROR : KILL_ERROR);
                    }
                    trailer = bytes(status);
                }
                frames.add(concat(bytes(t.uii().length + 2), t.uii(), t.crc(), trailer, bytes(freqAnt(), 1)));
            } catch (UhfTag.TagException e) {
                error = code(e, READ_ERROR);
            }
        }
        List<byte[]> out = new ArrayList<>();
        for (byte[] f : frames) {
            out.add(concat(bytes(frames.size() >> 8, frames.size()), f));
        }
        if (out.isEmpty()) {
            out.add(bytes(error));
        }
        return out;
    }

    /** ISO 18000-6B: inventory, byte read and write, lock and lock query, addressed by UID. */
    private List<byte[]> iso6b(int command, byte[] d) {
        List<byte[]> out = new ArrayList<>();
        if (command == 0xB0) {
            for (Iso6bTag t : tags6b) {
                out.add(concat(bytes(0), Arrays.copyOf(t.memory, 8)));
            }
            out.add(bytes(0, tags6b.size()));
            return out;
        }
        Iso6bTag t = find6b(d);
        int address = d.length > 8 ? d[8] & 0xFF : -1;
        if (t == null || address < 0 || address >= t.memory.length) {
            out.add(t == null ? bytes(NO_TAG) : command == 0xB3 ? bytes(0, 0xFF) : bytes(INVALID));
        } else if (command == 0xB1) {
            int end = address + (d[9] & 0xFF);
            out.add(end > t.memory.length ? bytes(INVALID)
                    : concat(bytes(0), Arrays.copyOfRange(t.memory, address, end)));
        } else if (command == 0xB2) {
            int written = 0;
            while (written < (d[9] & 0xFF) && address + written < t.memory.length && !t.locked[address + written]) {
                t.memory[address + written] = d[10 + written];
                written++;
            }
            out.add(written == 0 ? bytes(WRITE_ERROR) : bytes(0, written));
        } else if (command == 0xB3) {
            out.add(bytes(0, t.locked[address] ? 0xFE : 0));
            t.locked[address] = true;
        } else if (command == 0xB4) {
            out.add(bytes(0, t.locked[address] ? 0xFE : 0));
        } else {
            out.add(bytes(FAIL));
        }
        return out;
    }

    @Override
    public void close() {
        line.close();
    }
}
