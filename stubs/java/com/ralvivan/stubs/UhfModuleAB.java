/*
 * A daemon listener thread parses each incoming frame and answers it under the object's own lock,
 * while each inventory runs on a thread of its own that reads the field under that lock and writes
 * frames under the out lock. A write never interleaves with another because both threads send only
 * under out. An inventory thread stops once round no longer equals the value it took at its start,
 * which StopOperation (0x12), the next inventory or close each bring about by raising round.
 */
package com.ralvivan.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the UHF modules of models A and B (drivers Rmu900PlusInterrogator and
 * UhfModelBInterrogator) on the other end of a pseudo-terminal at the UHF port path. It reads frames
 * AA LEN CMD DATA [CRC] 55 (LEN = 2 + DATA length; CMD bit 7 set: CRC-16/CCITT-FALSE over LEN..DATA
 * follows, high byte first; a frame with a wrong CRC goes unanswered) and answers each in the same
 * form, echoing CMD, from the tags it is given. Every answer but GetVersion's starts with a status
 * byte (OK etc. below); tag commands go on with the answering tag's UII. Model A refuses model B's
 * own commands. Inventory answers OK, then one frame per tag in the field with the same CMD and the
 * UII as data, until StopOperation. A selected filter (B) lets into the field only the tags its Gen2
 * select mask matches (actions 0-3) or only the others (actions 4-7).
 */
public final class UhfModuleAB implements AutoCloseable {
    public static final int OK = 0, UNKNOWN_COMMAND = 1, BAD_PARAMETER = 2, NO_TAG = 3, WRONG_PASSWORD = 4,
            MEMORY_LOCKED = 5, MEMORY_OVERRUN = 6;
    private static final byte[] HARDWARE = {1, 0, 2, 0, 1, 8};

    private final PseudoTerminal line;
    private final boolean modelB;
    private final List<UhfTag> tags;
    private final Map<Integer, byte[]> filters = new TreeMap<>();
    private final Set<Integer> selected = new HashSet<>();
    private final Object out = new Object();
    private int power = 20;
    private byte[] frequency = {0, 1, 0x73, 0x01, 20, 2, 0};
    private boolean asleep;
    private boolean damageNext;
    private byte[] lastRequest;
    /** Guarded by out: a new value ends the running inventory. */
    private int round;

    public UhfModuleAB(String devicePath, boolean modelB, List<UhfTag> tags) throws IOException {
        this.modelB = modelB;
        this.tags = tags;
        line = PseudoTerminal.open(devicePath);
        Thread listener = new Thread(this::listen, "UhfModuleAB");
        listener.setDaemon(true);
        listener.start();
    }

    /** The last request frame as it came, start and end bytes included. */
    public synchronized byte[] lastRequest() {
        return lastRequest;
    }

    public synchronized boolean isAsleep() {
        return asleep;
    }

    /** The next answer goes out with a wrong CRC, as after interference on the line. */
    public synchronized void damageNextReply() {
        damageNext = true;
    }

    static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private void listen() {
        DataInputStream in = new DataInputStream(line.getInputStream());
        try {
            while (true) {
                if (in.readUnsignedByte() != 0xAA) {
                    continue;
                }
                int len = in.readUnsignedByte();
                if (len < 2) {
                    continue;
                }
                byte[] body = new byte[len];
                body[0] = (byte) len;
                in.readFully(body, 1, len - 1);
                boolean crc = (body[1] & 0x80) != 0;
                byte[] check = new byte[crc ? 2 : 0];
                in.readFully(check);
                int end = in.readUnsignedByte();
                if (end == 0x55 && (!crc || crc16(body) == ((check[0] & 0xFF) << 8 | check[1] & 0xFF))) {
                    ByteArrayOutputStream frame = new ByteArrayOutputStream();
                    frame.write(0xAA);
                    frame.write(body);
                    frame.write(check);
                    frame.write(end);
                    onFrame(frame.toByteArray(), body[1] & 0x7F, Arrays.copyOfRange(body, 2, len), crc);
                }
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    private synchronized void onFrame(byte[] request, int op, byte[] data, boolean crc) throws IOException {
        lastRequest = request;
        asleep = false;
        byte[] answer;
        try {
            answer = answer(op, data);
        } catch (RuntimeException e) {
            answer = new byte[]{BAD_PARAMETER};
        }
        boolean damage = damageNext;
        damageNext = false;
        synchronized (out) {
            write(op, crc, answer, damage);
        }
        if ((op == 0x10 || op == 0x11) && answer[0] == OK) {
            startInventory(op, crc);
        }
    }

    private void write(int op, boolean crc, byte[] data, boolean damage) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(data.length + 2);
        body.write(op | (crc ? 0x80 : 0));
        body.write(data);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xAA);
        frame.write(body.toByteArray());
        if (crc) {
            int check = crc16(body.toByteArray()) ^ (damage ? 0xFF : 0);
            frame.write(check >> 8);
            frame.write(check);
        }
        frame.write(0x55);
        OutputStream o = line.getOutputStream();
        o.write(frame.toByteArray());
        o.flush();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }

    private static byte[] status(int status) {
        return new byte[]{(byte) status};
    }

    private static int u8(byte[] d, int at) {
        return d[at] & 0xFF;
    }

    private static int int32(byte[] d, int at) {
        return u8(d, at) << 24 | u8(d, at + 1) << 16 | u8(d, at + 2) << 8 | u8(d, at + 3);
    }

    private byte[] answer(int op, byte[] d) {
        if (!modelB && (op == 0x0a || op == 0x19 || op >= 0x22 && op <= 0x25 || op >= 0x38 && op <= 0x3b || op == 0x50)) {
            return status(UNKNOWN_COMMAND);
        }
        switch (op) {
            case 0x00:
            case 0x10:
            case 0x11:
                return status(OK);
            case 0x01:
                return new byte[]{OK, (byte) power};
            case 0x02:
                if (d.length != 1 || u8(d, 0) > 32) {
                    return status(BAD_PARAMETER);
                }
                power = d[0];
                return status(OK);
            case 0x05:
                return concat(status(OK), frequency);
            case 0x06:
                if (d.length != 7 || (d[0] & 0x0F) > 4 || u8(d, 1) > 1 || u8(d, 6) > 2) {
                    return status(BAD_PARAMETER);
                }
                frequency = d;
                return status(OK);
            case 0x07:
                return concat(HARDWARE, modelB ? new byte[]{1, 0, 7} : new byte[]{3, 1});
            case 0x0a:
                return concat(status(OK), Arrays.copyOf(HARDWARE, 8));
            case 0x12:
                synchronized (out) {
                    round++;
                }
                return status(OK);
            case 0x18: {
                List<UhfTag> field = field();
                return field.isEmpty() ? status(NO_TAG) : concat(status(OK), field.get(0).uii());
            }
            case 0x38:
                return addFilter(d);
            case 0x39:
                selected.remove(u8(d, 0));
                return status(filters.remove(u8(d, 0)) == null ? BAD_PARAMETER : OK);
            case 0x3a:
                return filterRecords(u8(d, 0), u8(d, 1));
            case 0x3b:
                selected.clear();
                for (int i = u8(d, 0); i < u8(d, 0) + u8(d, 1); i++) {
                    if (filters.containsKey(i)) {
                        selected.add(i);
                    }
                }
                return status(OK);
            case 0x50:
                asleep = true;
                return status(OK);
            default:
                return tagCommand(op, d);
        }
    }

    /** Read, write, erase, lock, kill: by UII (0x13-0x19) or on the first tag in the field (0x20-0x25). */
    private byte[] tagCommand(int op, byte[] d) {
        boolean write = op == 0x14 || op == 0x19 || op == 0x21 || op == 0x25;
        boolean lock = op == 0x16 || op == 0x23;
        boolean kill = op == 0x17 || op == 0x24;
        if (!write && !lock && !kill && op != 0x13 && op != 0x15 && op != 0x20 && op != 0x22) {
            return status(UNKNOWN_COMMAND);
        }
        int count = kill || lock ? 0 : u8(d, 7);
        if (!modelB && write && count != 1) {
            return status(BAD_PARAMETER);
        }
        int uiiAt = kill ? 4 : lock ? 7 : write ? 8 + 2 * count : 8;
        UhfTag tag = null;
        for (UhfTag t : field()) {
            if (op >= 0x20 || Arrays.equals(t.uii(), Arrays.copyOfRange(d, uiiAt, d.length))) {
                tag = t;
                break;
            }
        }
        if (tag == null) {
            return status(NO_TAG);
        }
        byte[] uii = tag.uii();
        int password = int32(d, 0);
        try {
            if (kill) {
                tag.kill(password);
                return concat(status(OK), uii);
            }
            if (lock) {
                lock(tag, password, u8(d, 4) << 16 | u8(d, 5) << 8 | u8(d, 6));
                return concat(status(OK), uii);
            }
            int bank = u8(d, 4);
            int word = u8(d, 5) << 8 | u8(d, 6);
            if (write) {
                tag.write(password, bank, word, Arrays.copyOfRange(d, 8, 8 + 2 * count));
                return concat(status(OK), uii, new byte[]{(byte) count});
            }
            if (op == 0x15 || op == 0x22) {
                tag.write(password, bank, word, new byte[2 * count]);
                return concat(status(OK), uii);
            }
            return concat(status(OK), uii, tag.read(password, bank, word, count == 0 ? tag.wordCount(bank) - word : count));
        } catch (UhfTag.TagException e) {
            int fault = e.fault == UhfTag.Fault.PASSWORD ? WRONG_PASSWORD
                    : e.fault == UhfTag.Fault.LOCKED ? MEMORY_LOCKED : MEMORY_OVERRUN;
            return concat(status(fault), uii);
        }
    }

    /** Gen2 lock payload: mask bits 19..10 and action bits 9..0, two per field (password or write lock, perma lock). */
    private static void lock(UhfTag tag, int password, int payload) throws UhfTag.TagException {
        int[] actions = new int[5];
        for (int f = 0; f < 5; f++) {
            int now = tag.lockState(f);
            int lockBit = payload >> 19 - 2 * f & 1, permaBit = payload >> 18 - 2 * f & 1;
            int pwd = lockBit != 0 ? payload >> 9 - 2 * f & 1 : now & 1;
            int perma = permaBit != 0 ? payload >> 8 - 2 * f & 1 : now >> 1;
            actions[f] = lockBit == 0 && permaBit == 0 ? -1 : pwd | perma << 1;
        }
        tag.lock(password, actions);
    }

    /** [index] then a select command: target, action, bank, EBV pointer, mask length in bits, mask, truncate. */
    private byte[] addFilter(byte[] d) {
        byte[] command = Arrays.copyOfRange(d, 1, d.length);
        int at = 3;
        while ((command[at] & 0x80) != 0) {
            at++;
        }
        int maskBytes = (u8(command, at + 1) + 7) / 8;
        if (u8(command, 0) > 7 || u8(command, 1) > 7 || u8(command, 2) > 3 || command.length != at + 3 + maskBytes) {
            return status(BAD_PARAMETER);
        }
        filters.put(u8(d, 0), command);
        selected.remove(u8(d, 0));
        return status(OK);
    }

    /** OK, then per stored filter from start on: its length, index, selected flag and command. */
    private byte[] filterRecords(int start, int count) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(OK);
        for (int i = start; i < start + count; i++) {
            byte[] command = filters.get(i);
            if (command != null) {
                o.write(command.length + 2);
                o.write(i);
                o.write(selected.contains(i) ? 1 : 0);
                o.write(command, 0, command.length);
            }
        }
        return o.toByteArray();
    }

    private List<UhfTag> field() {
        List<UhfTag> field = new ArrayList<>();
        for (UhfTag tag : tags) {
            boolean in = !tag.isKilled();
            for (int i : selected) {
                byte[] command = filters.get(i);
                in &= matches(tag, command) == u8(command, 1) < 4;
            }
            if (in) {
                field.add(tag);
            }
        }
        return field;
    }

    private static boolean matches(UhfTag tag, byte[] command) {
        int at = 3;
        long pointer = 0;
        do {
            pointer = pointer << 7 | command[at] & 0x7F;
        } while ((command[at++] & 0x80) != 0);
        int bits = u8(command, at);
        try {
            byte[] memory = tag.read(0, u8(command, 2), 0, tag.wordCount(u8(command, 2)));
            if (pointer + bits > memory.length * 8L) {
                return false;
            }
            for (int i = 0; i < bits; i++) {
                long bit = pointer + i;
                int have = memory[(int) (bit / 8)] >> 7 - bit % 8 & 1;
                int want = command[at + 1 + i / 8] >> 7 - i % 8 & 1;
                if (have != want) {
                    return false;
                }
            }
            return true;
        } catch (UhfTag.TagException e) {
            return false;
        }
    }

    private void startInventory(int op, boolean crc) {
        final int mine;
        synchronized (out) {
            mine = ++round;
        }
        Thread inventory = new Thread(() -> {
            try {
                while (true) {
                    List<UhfTag> field;
                    synchronized (this) {
                        field = field();
                    }
                    if (op == 0x10 && field.size() > 1) {
                        field = field.subList(0, 1);
                    }
                    for (UhfTag tag : field) {
                        synchronized (out) {
                            if (round != mine) {
                                return;
                            }
                            write(op, crc, tag.uii(), false);
                        }
                        Thread.sleep(20);
                    }
                    synchronized (out) {
                        if (round != mine) {
                            return;
                        }
                    }
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the line was closed
            }
        }, "UhfModuleAB inventory");
        inventory.setDaemon(true);
        inventory.start();
    }

    @Override
    public void close() {
        synchronized (out) {
            round++;
        }
        line.close();
    }
}
