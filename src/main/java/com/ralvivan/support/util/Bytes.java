/*
 * Static helpers that convert between bytes, numbers, hex text and boxed lists, plus slicing,
 * joining and reversing byte arrays. Every method builds a new array or list and leaves its input
 * untouched, except swap, which changes its argument in place. Builder and concat both gather
 * bytes in a ByteArrayOutputStream.
 */
package com.ralvivan.support.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 字节、十六进制与数值之间的转换。多字节数值默认高字节在前（大端），
 * 只有名字带 LittleEndian 的方法低字节在前。
 */
public final class Bytes {
    private Bytes() {
    }

    /** 按大端拼成无符号数，如 {0x01, 0x02} 得 0x0102；最多 8 个字节 */
    public static long toLong(byte... bytes) {
        long ret = 0;
        for (byte b : bytes) {
            // Each step shifts the earlier bytes up by one byte. Masking with 0xFF stops a
            // negative byte from sign-extending, so {0xFF} gives 255, not -1. With more than 8
            // bytes the first ones are shifted out.
            ret = (ret << 8) | (b & 0xFF);
        }
        return ret;
    }

    /** 按大端拼成 int：1、2 个字节得无符号值，4 个字节得有符号的 32 位值 */
    public static int toInt(byte... bytes) {
        // The cast keeps the low 32 bits, so {0xFF, 0xFF, 0xFF, 0xFF} gives -1 while {0xFF, 0xFF}
        // gives 65535.
        return (int) toLong(bytes);
    }

    public static int toIntLittleEndian(byte... bytes) {
        int ret = 0;
        // Walks from the last byte, so that byte ends up highest: {0x01, 0x02} gives 0x0201.
        for (int i = bytes.length - 1; i >= 0; i--) {
            ret = (ret << 8) | (bytes[i] & 0xFF);
        }
        return ret;
    }

    /** value 的低 n 个字节，高字节在前 */
    public static byte[] toBytes(long value, int n) {
        byte[] ret = new byte[n];
        // Fills from the end while shifting value right, so toBytes(0x0102, 3) gives {0x00, 0x01,
        // 0x02}. With n above 8, the extra leading bytes are 0 because >>> shifts in zeros.
        for (int i = n - 1; i >= 0; i--, value >>>= 8) {
            ret[i] = (byte) value;
        }
        return ret;
    }

    /** value 的低 n 个字节，低字节在前 */
    public static byte[] toBytesLittleEndian(long value, int n) {
        byte[] ret = new byte[n];
        for (int i = 0; i < n; i++, value >>>= 8) {
            ret[i] = (byte) value;
        }
        return ret;
    }

    /** 每两个字节一个字，高字节在前；长度须为偶数 */
    public static short[] toShorts(byte[] bytes) {
        if (bytes.length % 2 != 0) {
            throw new IllegalArgumentException("odd length:" + bytes.length);
        }
        short[] ret = new short[bytes.length / 2];
        for (int i = 0; i < ret.length; i++) {
            // Goes through toInt so each pair is assembled unsigned, and the short cast then
            // restores the sign: {0xFF, 0xFE} gives -2.
            ret[i] = (short) toInt(bytes[2 * i], bytes[2 * i + 1]);
        }
        return ret;
    }

    /** 如 "A0 03 FF"；null 得 "null" */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toHexString(List<Byte> bytes) {
        // Null is checked here because toArray would fail on a null list.
        return bytes == null ? "null" : toHexString(toArray(bytes));
    }

    /** 每个 char 四位十六进制 */
    public static String toHexString(char[] chars) {
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%04X", (int) c));
        }
        return sb.toString();
    }

    public static byte[] toArray(List<Byte> list) {
        byte[] ret = new byte[list.size()];
        for (int i = 0; i < ret.length; i++) {
            // Unboxing throws NullPointerException if the list holds a null element.
            ret[i] = list.get(i);
        }
        return ret;
    }

    public static List<Byte> toList(byte[] bytes) {
        List<Byte> ret = new ArrayList<Byte>(bytes.length);
        for (byte b : bytes) {
            ret.add(b);
        }
        return ret;
    }

    /** [from, to) 的副本 */
    public static byte[] subArray(byte[] bytes, int from, int to) {
        // A from equal to to is allowed and yields an empty array.
        if (from < 0 || to < from || to > bytes.length) {
            throw new IndexOutOfBoundsException("from:" + from + " to:" + to + " length:" + bytes.length);
        }
        byte[] ret = new byte[to - from];
        System.arraycopy(bytes, from, ret, 0, ret.length);
        return ret;
    }

    /** [from, to) 的副本，列表不变 */
    public static byte[] subArray(List<Byte> list, int from, int to) {
        // subList throws IndexOutOfBoundsException for a bad range, and toArray copies, so the
        // result shares no storage with the list.
        return toArray(list.subList(from, to));
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            // A null part throws NullPointerException; an empty part adds nothing.
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** 倒序的副本 */
    public static byte[] reverse(byte[] bytes) {
        byte[] ret = new byte[bytes.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = bytes[bytes.length - 1 - i];
        }
        return ret;
    }

    /** 就地交换两个位置的字节 */
    public static void swap(byte[] bytes, int i, int j) {
        byte b = bytes[i];
        bytes[i] = bytes[j];
        bytes[j] = b;
    }

    /** null 的长度记为 0 */
    public static int lengthOf(byte[] bytes) {
        return bytes == null ? 0 : bytes.length;
    }

    /** 各数组依次连成一个；元素不可为 null */
    public static boolean[] unboxBooleans(Boolean[]... parts) {
        int n = 0;
        for (Boolean[] part : parts) {
            // The first pass sizes the result so the second pass can fill one array without
            // resizing.
            n += part.length;
        }
        boolean[] ret = new boolean[n];
        int i = 0;
        for (Boolean[] part : parts) {
            for (Boolean b : part) {
                ret[i++] = b;
            }
        }
        return ret;
    }

    /** 各数组依次连成一个；元素不可为 null */
    public static int[] unboxInts(Integer[]... parts) {
        int n = 0;
        for (Integer[] part : parts) {
            n += part.length;
        }
        int[] ret = new int[n];
        int i = 0;
        for (Integer[] part : parts) {
            for (Integer v : part) {
                ret[i++] = v;
            }
        }
        return ret;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** 依次追加字节，build() 得到全部字节 */
    public static final class Builder {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        private Builder() {
        }

        public Builder append(byte... bytes) {
            // ByteArrayOutputStream grows as needed and this write declares no IOException, so
            // append can be chained.
            out.write(bytes, 0, bytes.length);
            return this;
        }

        public byte[] build() {
            return out.toByteArray();
        }
    }
}
