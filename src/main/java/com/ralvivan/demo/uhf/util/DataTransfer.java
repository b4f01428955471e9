package com.ralvivan.demo.uhf.util;

import com.ralvivan.support.util.Bytes;

/**
 * Hex text of the bytes the screens show and take.
 */
public final class DataTransfer {
    private DataTransfer() {
    }

    /** Bytes as hex digits without separators, e.g. "3000E2". */
    public static String xGetString(byte[] bytes) {
        return Bytes.toHexString(bytes).replace(" ", "");
    }

    /** Hex digits (spaces ignored) as bytes; null when the text is not an even count of hex digits. */
    public static byte[] xGetBytes(String hex) {
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) {
            return null;
        }
        byte[] ret = new byte[s.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return ret;
    }
}
