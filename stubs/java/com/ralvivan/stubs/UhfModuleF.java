/*
 * Acts as the model F module from a register file and the tags in its field, with nothing measured
 * on air. An antenna counts as disconnected only when the run says so, and each round waits a
 * fixed time instead of taking the air time its tags would need.
 */
package com.ralvivan.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the model F UHF module, the one with the register-level host interface, on the
 * other end of a pseudo-terminal at the UHF port path. The host sends 8-byte frames: register
 * reads (00 00, no data; with the register-info flag), register writes (01), a command written to
 * HST_CMD (01 00 00 F0 + code) and the cancel and abort frames (40 01 / 40 03); a 00 frame with
 * data in it (a piece of another model's probe) goes unanswered. The module keeps a register
 * file with banked registers behind their selectors, MAC_ERROR and the OEM configuration, and runs
 * each command over the tags the run places in its field (UhfTag): CommandBegin, per round one
 * Inventory packet per answering tag (with its TID while the tag session is on), after it a
 * TagAccess packet for a read, write, lock, kill or block erase, and CommandEnd with the MAC error.
 * Rounds repeat per antenna until its dwell time or round count is spent (neither set: until
 * cancelled), for HST_ANT_CYCLES cycles (0xFFFF, as the module starts: until cancelled), or until
 * the tag stop count of tags has been singulated, whether their access succeeded or not.
 * Post-match (HST_INV_EPC_MATCH_CFG) filters the tags; the select criteria and the query group
 * are kept but do not filter.
 */
public final class UhfModuleF implements AutoCloseable {
    private static final int MAC_ERROR = 0x0005, ANT_CYCLES = 0x0700, ANT_SEL = 0x0701, ANT_CFG = 0x0702,
            ANT_DWELL = 0x0705, ANT_POWER = 0x0706, ANT_INV_CNT = 0x0707, TAG_SESSION = 0x0203,
            OEM_ADDR = 0x0500, OEM_DATA = 0x0501, MBP_ADDR = 0x0400, MBP_DATA = 0x0401, INV_CFG = 0x0901,
            MATCH_CFG = 0x0911, MATCH_DATA = 0x0912, TAG_BANK = 0x0A02, TAG_PTR = 0x0A03, TAG_CNT = 0x0A04,
            TAG_LOCK = 0x0A05, TAG_APWD = 0x0A06, TAG_KPWD = 0x0A07, TAG_WRDAT = 0x0A09, TAGWRDAT_SEL = 0x0A08;
    private static final int ERR_UNKNOWN_CMD = 0x0001, ERR_NO_DESC = 0x0014, ERR_REGADDR = 0x010B,
            ERR_SELECTORBNDS = 0x010E, ERR_READONLY = 0x011A, ERR_ANTENNA_DISCONNECTED = 0x031A;
    private static final byte[] ABORTED = {0x40, 0x03, (byte) 0xBF, (byte) 0xFC, (byte) 0xBF, (byte) 0xFC, (byte) 0xBF, (byte) 0xFC};
    /** Selector address, its number of banks, first and last banked register. */
    private static final int[][] SELECTORS = {
            {ANT_SEL, 16, 0x0702, 0x0707}, {0x0800, 8, 0x0801, 0x080C}, {0x0902, 2, 0x0903, 0x0906},
            {TAGWRDAT_SEL, 2, 0x0A09, 0x0A18}, {0x0B61, 4, 0x0B62, 0x0B74}, {0x0C01, 50, 0x0C02, 0x0C03}};
    private static final int[] READ_ONLY = {0x0000, 0x0001, 0x0005, 0x0008, 0x0009, 0x0703, 0x0B01, 0x0B02, 0x0B03};
    private static final int[][] PLAIN = {{0x0100, 0x0100}, {0x0200, 0x0201}, {0x0203, 0x0203}, {0x0400, 0x0404},
            {0x0500, 0x0501}, {0x0700, 0x0700}, {0x0900, 0x0901}, {0x0911, 0x0921}, {0x0A01, 0x0A07},
            {0x0A20, 0x0A20}, {0x0B00, 0x0B00}, {0x0B60, 0x0B60}, {0x0F00, 0x0F00}};

    private final PseudoTerminal line;
    private final List<UhfTag> field = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> registers = new HashMap<>();
    private final Map<Integer, Integer> oem = new HashMap<>();
    private final Map<Integer, Integer> bypass = new HashMap<>();
    private final long start = System.nanoTime();
    private volatile boolean antennaConnected = true;
    private volatile boolean cancelled;
    private volatile boolean aborted;
    private Thread command;

    public UhfModuleF(String devicePath, UhfTag... tags) throws IOException {
        field.addAll(Arrays.asList(tags));
        set(0x0000, 0x02040001);
        set(0x0001, 2);
        set(0x0008, 0x01000000);
        set(ANT_CYCLES, 0xFFFF);
        for (int port = 0; port < 16; port++) {
            setBanked(ANT_CFG, port, port == 0 ? 1 : 0);
            setBanked(ANT_DWELL, port, 2000);
            setBanked(ANT_POWER, port, 300);
        }
        set(INV_CFG, 1);
        setBanked(0x0903, 0, 4);
        setBanked(0x0903, 1, 4 | 15 << 4 | 4 << 12);
        setBanked(0x0905, 0, 1);
        setBanked(0x0905, 1, 1);
        set(0x0B00, 0xFFFFF);
        set(0x0B60, 1);
        line = PseudoTerminal.open(devicePath);
        Thread reader = new Thread(this::listen, "UhfModuleF");
        reader.setDaemon(true);
        reader.start();
    }

    /** The tags in the field; add or remove to change the population. */
    public List<UhfTag> field() {
        return field;
    }

    /** With the antenna off its socket every RF command ends in RFTC_ERR_ANTENNADISCONNECTED. */
    public void setAntennaConnected(boolean connected) {
        antennaConnected = connected;
    }

    /** A register as the MAC holds it; a banked one in the bank its selector points at. */
    public synchronized int register(int address) {
        return get(address);
    }

    @Override
    public void close() {
        line.close();
    }

    private void listen() {
        try {
            DataInputStream in = new DataInputStream(line.getInputStream());
            byte[] frame = new byte[8];
            while (true) {
                in.readFully(frame);
                onFrame(frame.clone());
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    private void onFrame(byte[] f) throws IOException {
        int address = f[2] & 0xFF | (f[3] & 0x0F) << 8;
        int value = f[4] & 0xFF | (f[5] & 0xFF) << 8 | (f[6] & 0xFF) << 16 | (f[7] & 0xFF) << 24;
        if (f[0] == 0x40) {
            if (f[1] == 0x03) {
                aborted = true;
                send(ABORTED);
            } else if (f[1] == 0x01) {
                cancelled = true;
            }
        } else if (f[0] == 0x00 && f[1] == 0 && value == 0) {
            boolean info = (f[3] & 0x10) != 0;
            int data;
            synchronized (this) {
                data = info ? describe(address) : read(address);
            }
            send(new byte[]{0, 0, f[2], (byte) (f[3] & 0x1F), (byte) data, (byte) (data >> 8), (byte) (data >> 16), (byte) (data >> 24)});
        } else if (f[0] == 0x01 && (f[3] & 0xFF) == 0xF0 && f[2] == 0) {
            startCommand(value);
        } else if (f[0] == 0x01) {
            synchronized (this) {
                write(address, value);
            }
        }
    }

    // ---- register file

    private static int key(int address, int bank) {
        return bank << 16 | address;
    }

    private int[] selectorOf(int address) {
        for (int[] s : SELECTORS) {
            if (address >= s[2] && address <= s[3]) {
                return s;
            }
        }
        return null;
    }

    private boolean isSelector(int address) {
        for (int[] s : SELECTORS) {
            if (s[0] == address) {
                return true;
            }
        }
        return false;
    }

    private boolean exists(int address) {
        if (selectorOf(address) != null || isSelector(address)) {
            return true;
        }
        for (int a : READ_ONLY) {
            if (a == address) {
                return true;
            }
        }
        for (int[] range : PLAIN) {
            if (address >= range[0] && address <= range[1]) {
                return true;
            }
        }
        return false;
    }

    private boolean readOnly(int address) {
        for (int a : READ_ONLY) {
            if (a == address) {
                return true;
            }
        }
        return address >= 0x0B62 && address <= 0x0B74;
    }

    private void set(int address, int value) {
        registers.put(key(address, 0), value);
    }

    private void setBanked(int address, int bank, int value) {
        registers.put(key(address, bank), value);
    }

    private int get(int address) {
        int[] s = selectorOf(address);
        return getBanked(address, s == null ? 0 : get(s[0]));
    }

    private int getBanked(int address, int bank) {
        Integer v = registers.get(key(address, bank));
        return v == null ? 0 : v;
    }

    private int read(int address) {
        if (!exists(address)) {
            set(MAC_ERROR, ERR_REGADDR);
            return 0;
        }
        return get(address);
    }

    private void write(int address, int value) {
        if (!exists(address)) {
            set(MAC_ERROR, ERR_REGADDR);
        } else if (readOnly(address)) {
            set(MAC_ERROR, ERR_READONLY);
        } else if (isSelector(address)) {
            for (int[] s : SELECTORS) {
                if (s[0] == address && (value < 0 || value >= s[1])) {
                    set(MAC_ERROR, ERR_SELECTORBNDS);
                    return;
                }
            }
            set(address, value);
        } else {
            int[] s = selectorOf(address);
            setBanked(address, s == null ? 0 : get(s[0]), value);
        }
    }

    /** Kind (0 normal, 1 banked, 2 selector) | access (0 RW, 1 RO) << 4, bank count, selector's low byte. */
    private int describe(int address) {
        if (!exists(address)) {
            set(MAC_ERROR, ERR_REGADDR);
            return 3;
        }
        int access = readOnly(address) ? 1 << 4 : 0;
        int[] s = selectorOf(address);
        if (s != null) {
            return 1 | access | s[1] << 8 | (s[0] & 0xFF) << 16;
        }
        for (int[] sel : SELECTORS) {
            if (sel[0] == address) {
                return 2 | access | sel[1] << 8;
            }
        }
        return access;
    }

    // ---- packets

    private synchronized void send(byte[] frame) throws IOException {
        OutputStream out = line.getOutputStream();
        out.write(frame);
        out.flush();
    }

    private void packet(int type, int flags, byte[] payload) throws IOException {
        int padding = (4 - payload.length % 4) % 4;
        byte[] p = Arrays.copyOf(payload, payload.length + padding);
        byte[] frame = new byte[8 + p.length];
        frame[0] = 0x01;
        frame[1] = (byte) (flags | padding << 6);
        frame[2] = (byte) type;
        frame[3] = (byte) (type >> 8);
        frame[4] = (byte) (p.length / 4);
        frame[5] = (byte) (p.length / 4 >> 8);
        System.arraycopy(p, 0, frame, 8, p.length);
        send(frame);
    }

    private static byte[] le(int value, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (value >> 8 * i);
        }
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }

    private byte[] now() {
        return le((int) ((System.nanoTime() - start) / 1000000L), 4);
    }

    // ---- commands

    private synchronized void startCommand(int code) {
        final Thread previous = command;
        command = new Thread(() -> {
            try {
                if (previous != null) {
                    previous.join();
                }
                // A cancel or abort that came in meanwhile ended the previous command, not this one.
                cancelled = false;
                aborted = false;
                run(code);
            } catch (IOException | InterruptedException e) {
                // the line was closed
            }
        }, "UhfModuleF command " + code);
        command.setDaemon(true);
        command.start();
    }

    private void run(int code) throws IOException, InterruptedException {
        packet(0x0000, 0, concat(le(code, 4), now()));
        int error = 0;
        synchronized (this) {
            switch (code) {
                case 0x02:
                    oem.put(get(OEM_ADDR) & 0xFFFF, get(OEM_DATA));
                    break;
                case 0x03:
                    int address = get(OEM_ADDR) & 0xFFFF;
                    packet(0x3005, 0, concat(le(address, 4), le(oem.getOrDefault(address, 0), 4)));
                    break;
                case 0x05:
                    packet(0x3003, 0, concat(le(get(MBP_ADDR) & 0xFFFF, 4), le(bypass.getOrDefault(get(MBP_ADDR) & 0xFFFF, 0), 2), new byte[2]));
                    break;
                case 0x06:
                    bypass.put(get(MBP_ADDR) & 0xFFFF, get(MBP_DATA) & 0xFFFF);
                    break;
                case 0x15:
                    set(MAC_ERROR, 0);
                    break;
                case 0x0F: case 0x10: case 0x11: case 0x12: case 0x13: case 0x1E: case 0x14: case 0x17: case 0x18: case 0x19:
                    break;
                default:
                    error = ERR_UNKNOWN_CMD;
            }
        }
        if (code >= 0x0F && code <= 0x13 || code == 0x1E) {
            error = rounds(code);
        }
        if (aborted) {
            return;
        }
        if (error != 0) {
            synchronized (this) {
                set(MAC_ERROR, error);
            }
        }
        packet(0x0001, 0, concat(now(), le(error, 4)));
    }

    private int rounds(int code) throws IOException, InterruptedException {
        int cycles;
        int stopCount;
        synchronized (this) {
            if (!antennaConnected) {
                return ERR_ANTENNA_DISCONNECTED;
            }
            cycles = get(ANT_CYCLES) & 0xFFFF;
            stopCount = get(INV_CFG) >> 6 & 0xFF;
        }
        boolean anyPort = false;
        int handled = 0;
        for (int cycle = 0; cycles == 0xFFFF || cycle < Math.max(1, cycles); cycle++) {
            for (int port = 0; port < 16; port++) {
                int dwell;
                int roundsPerPort;
                synchronized (this) {
                    if ((getBanked(ANT_CFG, port) & 1) == 0) {
                        continue;
                    }
                    dwell = getBanked(ANT_DWELL, port);
                    roundsPerPort = getBanked(ANT_INV_CNT, port);
                }
                anyPort = true;
                long portStart = System.nanoTime();
                for (int round = 0; (dwell == 0 || System.nanoTime() - portStart < dwell * 1000000L)
                        && (roundsPerPort == 0 || Integer.compareUnsigned(round, roundsPerPort) < 0); round++) {
                    for (UhfTag tag : field) {
                        if (cancelled || aborted) {
                            return 0;
                        }
                        if (tag.isKilled() || !postMatch(tag)) {
                            continue;
                        }
                        singulate(code, port, tag);
                        if (stopCount != 0 && ++handled >= stopCount) {
                            return 0;
                        }
                    }
                    // Every round takes this same fixed 20 ms, however many tags answered in it. A
                    // real round's length depends on the tags and the link settings.
                    Thread.sleep(20);
                }
            }
            if (!anyPort) {
                return ERR_NO_DESC;
            }
        }
        return 0;
    }

    private synchronized boolean postMatch(UhfTag tag) {
        int cfg = get(MATCH_CFG);
        if ((cfg & 1) == 0) {
            return true;
        }
        int count = cfg >> 2 & 0x1FF;
        int offset = cfg >> 11 & 0x7FF;
        byte[] epc = Arrays.copyOfRange(tag.uii(), 2, tag.uii().length);
        boolean match = offset + count <= epc.length * 8;
        for (int i = 0; match && i < count; i++) {
            int maskByte = get(MATCH_DATA + i / 32) >> (i % 32 / 8 * 8);
            int maskBit = maskByte >> (7 - i % 8) & 1;
            int epcBit = epc[(offset + i) / 8] >> (7 - (offset + i) % 8) & 1;
            match = maskBit == epcBit;
        }
        return match == ((cfg >> 1 & 1) == 0);
    }

    /** One tag singulated: its Inventory packet, then the access, if any. */
    private synchronized void singulate(int code, int port, UhfTag tag) throws IOException {
        byte[] uii = tag.uii();
        if ((get(TAG_SESSION) & 1) != 0) {
            try {
                uii = concat(uii, tag.read(0, UhfTag.TID, 0, tag.wordCount(UhfTag.TID)));
            } catch (UhfTag.TagException e) {
                // a TID the tag won't give is left out
            }
        }
        // RSSI comes from the tag's position in the field list, not from a measured signal. The
        // first tag gets 0x50 and each later tag one less, so removing a tag changes the value
        // reported for every tag after it.
        int rssi = 0x50 - field.indexOf(tag);
        packet(0x0005, 0, concat(now(), new byte[]{(byte) rssi, (byte) rssi, (byte) port, 0}, uii));
        if (code == 0x0F) {
            return;
        }
        int bank = get(TAG_BANK) & 3;
        int ptr = get(TAG_PTR);
        int count = get(TAG_CNT) & 0xFF;
        int apwd = get(TAG_APWD);
        byte[] readData = new byte[0];
        int written = 0;
        int tagError = -1;
        int macError = 0;
        try {
            switch (code) {
                case 0x10:
                    readData = tag.read(apwd, bank, ptr, count == 0 ? Math.max(0, tag.wordCount(bank) - ptr) : count);
                    break;
                case 0x11:
                    // One access over consecutive words: the password is checked once, even when the words replace it.
                    int first = getBanked(TAG_WRDAT, 0) >>> 16;
                    byte[] words = new byte[count * 2];
                    for (int i = 0; i < count; i++) {
                        int field = getBanked(TAG_WRDAT + i % 16, i / 16);
                        if ((field >>> 16) != first + i) {
                            throw new UhfTag.TagException(UhfTag.Fault.OVERRUN);
                        }
                        words[2 * i] = (byte) (field >> 8);
                        words[2 * i + 1] = (byte) field;
                    }
                    tag.write(apwd, bank, ptr + first, words);
                    written = count;
                    break;
                case 0x12:
                    int lock = get(TAG_LOCK);
                    int[] states = {-1, -1, -1, -1, -1};
                    for (int area = 0; area < 5; area++) {
                        int shift = 8 - 2 * area;
                        int mask = lock >> (10 + shift) & 3;
                        if (mask != 0) {
                            int old = tag.lockState(area);
                            int pwd = (mask & 2) != 0 ? lock >> (shift + 1) & 1 : old & 1;
                            int perma = (mask & 1) != 0 ? lock >> shift & 1 : old >> 1;
                            states[area] = pwd | perma << 1;
                        }
                    }
                    tag.lock(apwd, states);
                    break;
                case 0x13:
                    if (get(TAG_KPWD) == 0) {
                        macError = 0x0005;
                    } else {
                        tag.kill(get(TAG_KPWD));
                    }
                    break;
                default:
                    tag.write(apwd, bank, ptr, new byte[count * 2]);
                    written = count;
            }
        } catch (UhfTag.TagException e) {
            if (e.fault == UhfTag.Fault.PASSWORD) {
                macError = 0x0004;
            } else {
                tagError = e.fault == UhfTag.Fault.OVERRUN ? 0x03 : 0x04;
            }
        }
        int type = code == 0x10 ? 0xC2 : code == 0x11 ? 0xC3 : code == 0x12 ? 0xC5 : code == 0x13 ? 0xC4 : 0xC8;
        int flags = (tagError >= 0 ? 0x02 : 0) | (macError != 0 ? 0x04 : 0);
        packet(0x0006, flags, concat(now(), new byte[]{(byte) type, (byte) Math.max(0, tagError)}, le(macError, 2),
                le(written, 2), new byte[2], readData));
    }

    /** A banked register in the given bank, wherever its selector points. */
    public synchronized int register(int address, int bank) {
        return getBanked(address, bank);
    }
}
