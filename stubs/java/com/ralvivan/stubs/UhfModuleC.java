package com.ralvivan.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the model C UHF module on the handheld's UHF serial line (a PseudoTerminal at the
 * UHF device path). It speaks Frames2's frames, C5 5C | LEN (2) | CODE | PAYLOAD | XOR check of
 * LEN..PAYLOAD, drops commands with a bad check, and answers each command from its own state: the
 * tags in its field (UhfTag), antenna parameters, SWR around the power its antenna is matched at,
 * session, singulation algorithm, EPC mask, registers and OEM words. A tag operation streams
 * CommandBegin, per tag an Inventory ack (and TagAccess acks), then CommandEnd; a continuous one
 * repeats rounds until Cancel or Abort. Writing 2 to register 0xF000 runs the OEM write staged in
 * 0x0500/0x0501. Word data in a write comes with each byte pair swapped, as the driver sends it.
 */
public final class UhfModuleC implements AutoCloseable {
    private static final int BEGIN = 0xC0, ACTIVE = 0xC1, END = 0xC2, INVENTORY = 0xC3, ACCESS = 0xC4;
    /** Gen2 tag error codes in TagAccess acks. */
    private static final int OVERRUN = 0x03, LOCKED = 0x04, NON_SPECIFIC = 0x0F;
    /** The TID as FastID and the TID+user read carry it: 96 bits. */
    private static final int TID_WORDS = 6;

    private final PseudoTerminal line;
    private final List<UhfTag> field = new CopyOnWriteArrayList<>();
    private final Map<Integer, Long> registers = new HashMap<>();
    private final Map<Integer, Long> oem = new HashMap<>();
    private final long start = System.nanoTime();
    private long power = 300, dwell = 2000, cycles = 1;
    private volatile float matchedDbm = 30;
    private byte session;
    private byte[] algorithm = {1, 4, 0, 1, 1, 0, 15, 0};
    private volatile byte[] mask;
    private int resets;
    private int damageNext = -1;
    private long holdNextEnd;
    private volatile boolean stop;
    private Thread running;

    public UhfModuleC(String devicePath, UhfTag... tags) throws IOException {
        line = PseudoTerminal.open(devicePath);
        field.addAll(Arrays.asList(tags));
        Thread listener = new Thread(this::listen, "UhfModuleC");
        listener.setDaemon(true);
        listener.start();
    }

    /** The power in dBm at which the antenna's SWR is 1; it grows by 0.05 per dBm away. */
    public synchronized void setMatchedPower(float dbm) {
        matchedDbm = dbm;
    }

    public synchronized Long oem(int address) {
        return oem.get(address);
    }

    public synchronized int resets() {
        return resets;
    }

    public synchronized boolean isRunning() {
        return running != null && running.isAlive();
    }

    /** The next ack of this code goes out with a wrong check byte, as after a glitch on the line. */
    public synchronized void damageNextAck(int code) {
        damageNext = code;
    }

    /** The next CommandEnd goes out ms late; the module answers nothing else meanwhile, as when it is busy. */
    public synchronized void holdNextEnd(long ms) {
        holdNextEnd = ms;
    }

    private void listen() {
        List<Byte> in = new ArrayList<>();
        try {
            InputStream input = line.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                for (int i = 0; i < n; i++) {
                    in.add(buffer[i]);
                }
                for (byte[] frame = takeFrame(in); frame != null; frame = takeFrame(in)) {
                    onCommand(frame[4] & 0xFF, Arrays.copyOfRange(frame, 5, frame.length - 1));
                }
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    /** The first whole frame with a good check off the front of in; bytes before it are dropped. */
    private static byte[] takeFrame(List<Byte> in) {
        while (true) {
            while (!in.isEmpty() && in.get(0) != (byte) 0xC5) {
                in.remove(0);
            }
            if (in.size() < 6) {
                return null;
            }
            if (in.get(1) != (byte) 0x5C) {
                in.remove(0);
                continue;
            }
            int length = 6 + ((in.get(2) & 0xFF) << 8 | in.get(3) & 0xFF);
            if (in.size() < length) {
                return null;
            }
            byte[] frame = new byte[length];
            for (int i = 0; i < length; i++) {
                frame[i] = in.get(i);
            }
            if (check(frame) != frame[length - 1]) {
                in.remove(0);
                continue;
            }
            in.subList(0, length).clear();
            return frame;
        }
    }

    private static byte check(byte[] frame) {
        byte x = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            x ^= frame[i];
        }
        return x;
    }

    private synchronized void send(int code, byte[] payload) throws IOException {
        byte[] frame = new byte[6 + payload.length];
        frame[0] = (byte) 0xC5;
        frame[1] = 0x5C;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        frame[4] = (byte) code;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[frame.length - 1] = (byte) (check(frame) ^ (damageNext == code ? 0xFF : 0));
        damageNext = damageNext == code ? -1 : damageNext;
        if (code == END && holdNextEnd > 0) {
            try {
                Thread.sleep(holdNextEnd);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            holdNextEnd = 0;
        }
        OutputStream out = line.getOutputStream();
        out.write(frame);
        out.flush();
    }

    private static byte[] join(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof byte[]) {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    private static byte[] bytes(long value, int n) {
        byte[] ret = new byte[n];
        for (int i = n - 1; i >= 0; i--, value >>>= 8) {
            ret[i] = (byte) value;
        }
        return ret;
    }

    private static int number(byte[] from, int at, int n) {
        int value = 0;
        for (int i = at; i < at + n; i++) {
            value = value << 8 | from[i] & 0xFF;
        }
        return value;
    }

    private byte[] time() {
        return bytes((System.nanoTime() - start) / 1000000L, 4);
    }

    private void onCommand(int code, byte[] p) throws IOException {
        switch (code) {
            case 0x01: // Cancel
                stopRunning();
                break;
            case 0x02: // Reset
                stopRunning();
                synchronized (this) {
                    resets++;
                }
                send(0x82, new byte[]{1});
                break;
            case 0x03: // Abort
                stopRunning();
                send(0x83, new byte[]{1});
                break;
            case 0x10: // L8k6cInventory: fastId, continuous
                run(code, p[1] == 1, tag -> inventory(tag, p[0] == 1));
                break;
            case 0x11: // L8k6cTagRead: bank, index(2), words(2), apwd(4), antenna switch, continuous
                run(code, p[10] == 1, tag -> access(code, tag, () -> tag.read(number(p, 5, 4), p[0], number(p, 1, 2), number(p, 3, 2))));
                break;
            case 0x12: // L8k6cTagWrite: bank, index(2), words(2), apwd(4), data (byte pairs swapped)
                byte[] data = Arrays.copyOfRange(p, 9, p.length);
                for (int i = 0; i + 1 < data.length; i += 2) {
                    byte b = data[i];
                    data[i] = data[i + 1];
                    data[i + 1] = b;
                }
                run(code, false, tag -> written(code, tag, number(p, 3, 2),
                        () -> tag.write(number(p, 5, 4), p[0], number(p, 1, 2), data)));
                break;
            case 0x13: // L8k6cTagKill: apwd(4), kpwd(4)
                run(code, false, tag -> access(code, tag, () -> {
                    tag.kill(number(p, 4, 4));
                    return new byte[0];
                }));
                break;
            case 0x14: // L8k6cTagLock: kill, access, EPC, TID, user actions (4 = no change), apwd(4)
                run(code, false, tag -> access(code, tag, () -> {
                    int[] states = new int[5];
                    for (int f = UhfTag.KILL_PASSWORD; f <= UhfTag.USER_BANK; f++) {
                        states[f] = p[f] == 4 ? -1 : new int[]{UhfTag.OPEN, UhfTag.PERMA_OPEN, UhfTag.LOCKED, UhfTag.PERMA_LOCKED}[p[f]];
                    }
                    tag.lock(number(p, 5, 4), states);
                    return new byte[0];
                }));
                break;
            case 0x15: // L8k6cTagGetPassword: type (0 access, 1 kill), apwd(4)
                run(code, false, tag -> access(code, tag, () -> tag.read(number(p, 1, 4), UhfTag.RESERVED, p[0] == 0 ? 2 : 0, 2)));
                break;
            case 0x16: // L8k6cTagSetPassword: type, apwd(4), new password(4)
                run(code, false, tag -> written(code, tag, 2,
                        () -> tag.write(number(p, 1, 4), UhfTag.RESERVED, p[0] == 0 ? 2 : 0, Arrays.copyOfRange(p, 5, 9))));
                break;
            case 0x17: // L18k6cTagTiduserRead: user index(2), user words(2), apwd(4), antenna switch, continuous
                run(code, p[9] == 1, tag -> {
                    access(code, tag, () -> tag.read(number(p, 4, 4), UhfTag.TID, 0, TID_WORDS));
                    access(code, null, () -> tag.read(number(p, 4, 4), UhfTag.USER, number(p, 0, 2), number(p, 2, 2)));
                });
                break;
            case 0x20: // SetAntennaParam: antenna, power x10(4), dwell ms(4), cycles(4)
                synchronized (this) {
                    if (p[0] == 0) {
                        power = number(p, 1, 4);
                        dwell = number(p, 5, 4);
                        cycles = number(p, 9, 4);
                    }
                }
                send(0xA0, new byte[]{(byte) (p[0] == 0 ? 1 : 0)});
                break;
            case 0x21: // GetAntennaParam: antenna
                send(0xA1, p[0] == 0 ? join(1, bytes(power, 4), bytes(dwell, 4), bytes(cycles, 4)) : new byte[]{0});
                break;
            case 0x24: // GetSwr: antenna, power x10(4)
                send(0xA4, join(1, bytes(Math.round(100 + 5 * Math.abs(number(p, 1, 4) / 10f - matchedDbm)), 4)));
                break;
            case 0x27: // SetGroupSession
                boolean valid = p[0] >= 0 && p[0] <= 3;
                if (valid) {
                    session = p[0];
                }
                send(0xA7, new byte[]{(byte) (valid ? 1 : 0)});
                break;
            case 0x28: // GetGroupSession
                send(0xA8, new byte[]{1, session});
                break;
            case 0x29: // SetSingulationAlgorithm: 8 bytes
                algorithm = p.clone();
                send(0xA9, new byte[]{1});
                break;
            case 0x2A: // GetSingulationAlgorithm
                send(0xAA, join(1, algorithm));
                break;
            case 0x30: // RegisterWrite: address(2), value(4); no ack
                writeRegister(number(p, 0, 2), number(p, 2, 4) & 0xFFFFFFFFL);
                break;
            case 0x31: // RegisterRead: address(2)
                Long value;
                synchronized (this) {
                    value = registers.get(number(p, 0, 2));
                }
                send(0xB1, join(Arrays.copyOf(p, 2), bytes(value == null ? 0 : value, 4)));
                break;
            case 0x38: // SetMaskEnable: mode, bit index(4), bit length(4), mask
                mask = p.clone();
                send(0xB8, new byte[]{1});
                break;
            case 0x39: // SetMaskDisable
                mask = null;
                send(0xB8, new byte[]{1});
                break;
            case 0x3A: // GetMaskSetting: the mask padded to 62 bytes
                send(0xBA, mask == null ? new byte[]{1, 0} : join(1, 1, Arrays.copyOf(mask, 71)));
                break;
            default:
                break;
        }
    }

    private void writeRegister(int address, long value) throws IOException {
        Long target;
        Long word;
        synchronized (this) {
            registers.put(address, value);
            if (address != 0xF000 || value != 2) {
                return;
            }
            target = registers.get(0x0500);
            word = registers.get(0x0501);
            oem.put(target == null ? 0 : target.intValue(), word == null ? 0 : word);
        }
        send(BEGIN, join(1, bytes(value, 4), time()));
        send(END, join(1, bytes(0, 4), time()));
    }

    private interface PerTag {
        void on(UhfTag tag) throws IOException;
    }

    private interface TagAccess {
        byte[] run() throws UhfTag.TagException;
    }

    /**
     * One round over the tags in the field that the mask lets answer, between CommandBegin and
     * CommandEnd; a continuous run repeats rounds, with CommandActive between them, in its own
     * thread until Cancel or Abort.
     */
    private void run(int code, boolean continuous, PerTag perTag) throws IOException {
        stopRunning();
        send(BEGIN, join(1, bytes(code, 4), time()));
        if (!continuous) {
            round(perTag);
            send(END, join(1, bytes(0, 4), time()));
            return;
        }
        stop = false;
        Thread thread = new Thread(() -> {
            try {
                while (!stop) {
                    round(perTag);
                    send(ACTIVE, time());
                    Thread.sleep(20);
                }
                send(END, join(1, bytes(0, 4), time()));
            } catch (IOException | InterruptedException e) {
                // the line was closed
            }
        }, "UhfModuleC run");
        synchronized (this) {
            running = thread;
        }
        thread.start();
    }

    private void stopRunning() {
        Thread thread;
        synchronized (this) {
            thread = running;
            running = null;
        }
        if (thread != null) {
            stop = true;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void round(PerTag perTag) throws IOException {
        for (UhfTag tag : field) {
            if (!tag.isKilled() && passesMask(tag)) {
                perTag.on(tag);
            }
        }
    }

    private synchronized boolean passesMask(UhfTag tag) {
        if (mask == null) {
            return true;
        }
        byte[] epc = Arrays.copyOfRange(tag.uii(), 2, tag.uii().length);
        int index = number(mask, 1, 4);
        int length = number(mask, 5, 4);
        boolean matches = (index + length) <= epc.length * 8;
        for (int bit = 0; matches && bit < length; bit++) {
            int at = index + bit;
            matches = (epc[at / 8] >> 7 - at % 8 & 1) == (mask[9 + bit / 8] >> 7 - bit % 8 & 1);
        }
        return matches == (mask[0] == 1);
    }

    /** flags (bit 1: TID follows the EPC; bit 0: no CRC), antenna, time, RSSI, EPC length, EPC, [TID], PC */
    private void inventory(UhfTag tag, boolean fastId) throws IOException {
        byte[] uii = tag.uii();
        byte[] tid = new byte[0];
        if (fastId) {
            try {
                tid = tag.read(0, UhfTag.TID, 0, TID_WORDS);
            } catch (UhfTag.TagException e) {
                tid = new byte[TID_WORDS * 2];
            }
        }
        send(INVENTORY, join(fastId ? 3 : 1, 0, time(), bytes(-48, 2), bytes(uii.length - 2, 2),
                Arrays.copyOfRange(uii, 2, uii.length), tid, Arrays.copyOf(uii, 2)));
    }

    /**
     * The tag is inventoried (unless tag is null), then accessed: a TagAccess ack with status 0
     * and the data, or status 1 and the Gen2 error code. Returns whether the access succeeded.
     */
    private boolean access(int code, UhfTag tag, TagAccess operation) throws IOException {
        return tagAccess(code, tag, operation, -1);
    }

    private interface Write {
        void run() throws UhfTag.TagException;
    }

    /** As access, reporting writtenWords as written on success. */
    private void written(int code, UhfTag tag, int writtenWords, Write operation) throws IOException {
        tagAccess(code, tag, () -> {
            operation.run();
            return new byte[0];
        }, writtenWords);
    }

    private boolean tagAccess(int code, UhfTag tag, TagAccess operation, int writtenWords) throws IOException {
        if (tag != null) {
            inventory(tag, false);
        }
        try {
            byte[] data = operation.run();
            send(ACCESS, join(0, time(), code, 0, bytes(0, 2), bytes(Math.max(writtenWords, 0), 2), data));
            return true;
        } catch (UhfTag.TagException e) {
            int error = e.fault == UhfTag.Fault.OVERRUN ? OVERRUN : e.fault == UhfTag.Fault.LOCKED ? LOCKED : NON_SPECIFIC;
            send(ACCESS, join(1, time(), code, error, bytes(0, 2), bytes(0, 2)));
            return false;
        }
    }

    @Override
    public void close() {
        stopRunning();
        line.close();
    }
}
