package com.ralvivan.support.util;

/**
 * Resolves the device's fixed paths (/dev/..., /sys/..., /data2/...) under the folder named by the
 * system property com.ralvivan.devroot. The property is empty on a handheld, so the paths stay as
 * they are; runs and tests point it at a folder that stands in for the device's file system.
 */
public final class DevRoot {
    public static final String PROPERTY = "com.ralvivan.devroot";

    private DevRoot() {
    }

    public static String path(String path) {
        return System.getProperty(PROPERTY, "") + path;
    }
}
