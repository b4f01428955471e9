/*
 * Describes named bit fields inside one 64-bit value. LayoutBuilder collects each field's
 * inclusive bit range, and build() copies them into a Layout. The Layout writes fields into its
 * value with set and prints every field, in the order added, with toString. Frame is a separate
 * abstract byte source.
 */
package com.ralvivan.support.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 位域：把一个 64 位值按字段划分，各字段占 [lowBit, highBit] 的闭区间（第 0 位为最低位）。
 */
public final class BitUtils {
    private BitUtils() {
    }

    /** 以字节形式发出的帧 */
    public abstract static class Frame {
        public abstract byte[] getBytes();
    }

    /**
     * 如 LayoutBuilder.create().add(A, 0, 0).add(B, 16, 27).build()；首个 add 定下字段的类型。
     */
    public static final class LayoutBuilder<E> {
        /**
         * Insertion order is kept so toString lists fields in the order they were added.
         */
        private final Map<E, int[]> fields = new LinkedHashMap<E, int[]>();

        private LayoutBuilder() {
        }

        public static LayoutBuilder<Object> create() {
            return new LayoutBuilder<Object>();
        }

        @SuppressWarnings("unchecked")
        public <F extends E> LayoutBuilder<F> add(F field, int lowBit, int highBit) {
            // Rejects a negative low bit, a reversed range, a bit above 63, or a field already
            // added.
            if (lowBit < 0 || highBit < lowBit || highBit > 63 || fields.containsKey(field)) {
                throw new IllegalArgumentException(field + ":" + lowBit + ".." + highBit);
            }
            fields.put(field, new int[]{lowBit, highBit});
            return (LayoutBuilder<F>) this;
        }

        public Layout<E> build() {
            // The copy means later add calls on this builder do not change an already built
            // Layout.
            return new Layout<E>(new LinkedHashMap<E, int[]>(fields));
        }

        /** 可改写的 64 位值；set 只保留值中装得下字段宽度的低位 */
        public static final class Layout<E> {
            private final Map<E, int[]> fields;
            private long value;

            private Layout(Map<E, int[]> fields) {
                this.fields = fields;
            }

            public void setValue(long value) {
                this.value = value;
            }

            public long getValue() {
                return value;
            }

            public void set(E field, long fieldValue) {
                int[] bits = fields.get(field);
                if (bits == null) {
                    throw new IllegalArgumentException("no field " + field);
                }
                int width = bits[1] - bits[0] + 1;
                // A 64-bit field would need 1L << 64, which Java reduces to 1L << 0, so that case
                // takes all ones instead; for example bits 16..27 give width 12 and mask 0xFFF <<
                // 16 = 0xFFF0000.
                long mask = (width == 64 ? -1L : (1L << width) - 1) << bits[0];
                // Clears the field's bits, then ORs in the shifted value cut to the mask; for
                // example setting 0x1234 into bits 16..27 keeps only 0x234 there.
                value = (value & ~mask) | ((fieldValue << bits[0]) & mask);
            }

            private long get(E field) {
                int[] bits = fields.get(field);
                int width = bits[1] - bits[0] + 1;
                return (value >>> bits[0]) & (width == 64 ? -1L : (1L << width) - 1);
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder("{");
                for (E field : fields.keySet()) {
                    if (sb.length() > 1) {
                        sb.append(", ");
                    }
                    sb.append(field).append("=0x").append(Long.toHexString(get(field)));
                }
                return sb.append('}').toString();
            }
        }
    }
}
