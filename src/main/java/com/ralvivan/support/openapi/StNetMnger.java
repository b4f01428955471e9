/*
 * Reads single-line sysfs attributes of the wired card. readLine resolves the path through
 * DevRoot, trims the first line, and returns null on a missing file, an empty file or a read
 * error.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.support.util.DevRoot;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * 有线网卡（eth0）的状态与 MAC 地址，读自 Linux 的 /sys/class/net/eth0/ 。
 */
public final class StNetMnger {
    private static final String NET_CARD = "/sys/class/net/eth0/";

    private StNetMnger() {
    }

    /** 网卡已启用（operstate 为 up）时为 true；没有网卡或读不到时为 false */
    public static boolean getNCardState() {
        // Comparing from the literal side means a null read gives false.
        return "up".equals(readLine("operstate"));
    }

    /** 如 "00:1A:2B:3C:4D:5E"（大写）；读不到时为 null */
    public static String getNetcardMAC() {
        String mac = readLine("address");
        // Locale.ENGLISH keeps the upper-casing of the hex letters independent of the device's
        // default locale.
        return mac == null ? null : mac.toUpperCase(Locale.ENGLISH);
    }

    private static String readLine(String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader(DevRoot.path(NET_CARD + name)))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
