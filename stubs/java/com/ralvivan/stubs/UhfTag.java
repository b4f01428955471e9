package com.ralvivan.stubs;

import java.util.Arrays;

/**
 * Stands in for one Gen2 UHF tag in the field of a UHF module stand-in: its four memory banks
 * (reserved with the kill password at words 0-1 and the access password at words 2-3; EPC with
 * StoredCRC, PC and EPC; TID; user), the lock state of its five areas, its inventoried flags and
 * whether it has been killed. Module stand-ins read and change it as their commands reach it;
 * the Gen2 rules for passwords, the secured state and the locks are applied here.
 */
public final class UhfTag {
    public static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;
    /** Lock areas, in the order of the Gen2 lock payload. */
    public static final int KILL_PASSWORD = 0, ACCESS_PASSWORD = 1, EPC_BANK = 2, TID_BANK = 3, USER_BANK = 4;
    /** Lock states of an area. */
    public static final int OPEN = 0, LOCKED = 1, PERMA_OPEN = 2, PERMA_LOCKED = 3;

    public enum Fault {
        PASSWORD, LOCKED, OVERRUN
    }

    /** What the tag answers instead of the data: a wrong password, a locked area, or past the bank. */
    public static final class TagException extends Exception {
        public final Fault fault;

        TagException(Fault fault) {
            super(fault.name());
            this.fault = fault;
        }
    }

    private final byte[][] banks = new byte[4][];
    private final int[] locks = new int[5];
    private final boolean[] inventoriedB = new boolean[4];
    private boolean killed;

    public UhfTag(byte[] epc, byte[] tid, byte[] user, int accessPassword, int killPassword) {
        banks[RESERVED] = new byte[8];
        putInt(banks[RESERVED], 0, killPassword);
        putInt(banks[RESERVED], 4, accessPassword);
        banks[EPC] = new byte[4 + epc.length];
        banks[EPC][2] = (byte) (epc.length / 2 << 3);
        System.arraycopy(epc, 0, banks[EPC], 4, epc.length);
        storeCrc();
        banks[TID] = tid.clone();
        banks[USER] = user.clone();
    }

    private static void putInt(byte[] to, int at, int value) {
        for (int i = 0; i < 4; i++) {
            to[at + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    private static int getInt(byte[] from, int at) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = v << 8 | from[at + i] & 0xFF;
        }
        return v;
    }

    /** StoredCRC over PC and EPC: CRC-16, preset FFFF, polynomial 1021, complemented. */
    private void storeCrc() {
        int crc = 0xFFFF;
        for (int i = 2; i < 4 + epcLength(); i++) {
            crc ^= (banks[EPC][i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
            }
        }
        banks[EPC][0] = (byte) (~crc >> 8);
        banks[EPC][1] = (byte) ~crc;
    }

    private int epcLength() {
        return Math.min((banks[EPC][2] >> 3 & 0x1F) * 2, banks[EPC].length - 4);
    }

    /** PC and EPC, as an inventory reports them. */
    public byte[] uii() {
        return Arrays.copyOfRange(banks[EPC], 2, 4 + epcLength());
    }

    public byte[] crc() {
        return Arrays.copyOf(banks[EPC], 2);
    }

    public boolean isKilled() {
        return killed;
    }

    /**
     * Whether the tag takes part in a round of session with the target (0 A, 1 B); one that does
     * flips its inventoried flag in that session.
     */
    public boolean answers(int session, int target) {
        if (killed || inventoriedB[session] != (target == 1)) {
            return false;
        }
        inventoriedB[session] = !inventoriedB[session];
        return true;
    }

    /** A non-zero access password must match; the tag is secured when its own is 0 or matched. */
    private boolean secured(int accessPassword) throws TagException {
        int own = getInt(banks[RESERVED], 4);
        if (accessPassword != 0 && accessPassword != own) {
            throw new TagException(Fault.PASSWORD);
        }
        return own == 0 || accessPassword == own;
    }

    private void check(int bank, int wordPtr, int wordCount, boolean write, int accessPassword) throws TagException {
        boolean secured = secured(accessPassword);
        if (bank < 0 || bank > 3 || wordPtr < 0 || wordCount < 0 || (wordPtr + wordCount) * 2 > banks[bank].length) {
            throw new TagException(Fault.OVERRUN);
        }
        for (int w = wordPtr; w < wordPtr + wordCount; w++) {
            int area = bank == RESERVED ? (w < 2 ? KILL_PASSWORD : ACCESS_PASSWORD) : bank + 1;
            boolean guarded = bank == RESERVED || write;
            if (guarded && (locks[area] == PERMA_LOCKED || locks[area] == LOCKED && !secured)) {
                throw new TagException(Fault.LOCKED);
            }
        }
    }

    public byte[] read(int accessPassword, int bank, int wordPtr, int wordCount) throws TagException {
        check(bank, wordPtr, wordCount, false, accessPassword);
        return Arrays.copyOfRange(banks[bank], wordPtr * 2, (wordPtr + wordCount) * 2);
    }

    /** The StoredCRC (EPC word 0) is the tag's own and can't be written. */
    public void write(int accessPassword, int bank, int wordPtr, byte[] data) throws TagException {
        check(bank, wordPtr, data.length / 2, true, accessPassword);
        if (bank == EPC && wordPtr == 0) {
            throw new TagException(Fault.LOCKED);
        }
        System.arraycopy(data, 0, banks[bank], wordPtr * 2, data.length / 2 * 2);
        storeCrc();
    }

    /** Needs the secured state; a permanent state can't change. */
    public void lock(int accessPassword, int area, int state) throws TagException {
        int[] states = {-1, -1, -1, -1, -1};
        states[area] = state;
        lock(accessPassword, states);
    }

    /**
     * One lock command over the five areas, a state each (below 0: the area stays): as a Gen2 tag,
     * it executes all of it or, when one area refuses, none of it.
     */
    public void lock(int accessPassword, int[] states) throws TagException {
        if (!secured(accessPassword)) {
            throw new TagException(Fault.PASSWORD);
        }
        for (int area = 0; area < locks.length; area++) {
            if (states[area] >= 0 && locks[area] >= PERMA_OPEN && locks[area] != states[area]) {
                throw new TagException(Fault.LOCKED);
            }
        }
        for (int area = 0; area < locks.length; area++) {
            if (states[area] >= 0) {
                locks[area] = states[area];
            }
        }
    }

    /** A zero kill password never kills. */
    public void kill(int killPassword) throws TagException {
        int own = getInt(banks[RESERVED], 0);
        if (own == 0 || killPassword != own) {
            throw new TagException(Fault.PASSWORD);
        }
        killed = true;
    }

    /** The bank's length in words. */
    public int wordCount(int bank) {
        return banks[bank].length / 2;
    }

    /** The area's lock state. */
    public int lockState(int area) {
        return locks[area];
    }
}
