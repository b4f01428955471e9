package com.ralvivan;

import java.io.ByteArrayOutputStream;

/**
 * Gen2 可扩展位向量（EBV）：值按 7 位一组、高组在前，除最后一个字节外每个字节的最高位置 1。
 * 如 127 为 7F，128 为 81 00。
 */
public final class ExtensibleBitVector {
    private final long value;

    private ExtensibleBitVector(long value) {
        this.value = value;
    }

    /** value 按无符号 32 位看待 */
    public static ExtensibleBitVector valueOf(int value) {
        return new ExtensibleBitVector(value & 0xFFFFFFFFL);
    }

    public long getValue() {
        return value;
    }

    public byte[] toBytes() {
        int groups = 1;
        while ((value >>> (7 * groups)) != 0) {
            groups++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int g = groups - 1; g >= 0; g--) {
            int b = (int) ((value >>> (7 * g)) & 0x7F);
            out.write(g == 0 ? b : (b | 0x80));
        }
        return out.toByteArray();
    }
}
