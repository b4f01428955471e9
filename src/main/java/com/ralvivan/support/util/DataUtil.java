/*
 * Range check for values that must fit an unsigned 16-bit field: isValidIndex rejects negatives
 * and anything above 65535.
 */
package com.ralvivan.support.util;

/**
 * 数据取值的检查
 */
public final class DataUtil {
    private DataUtil() {
    }

    public static final class Checks {
        private Checks() {
        }

        /** 字地址、字数等下标须在无符号 16 位之内：0..0xFFFF */
        public static boolean isValidIndex(int index) {
            return index >= 0 && index <= 0xFFFF;
        }
    }
}
