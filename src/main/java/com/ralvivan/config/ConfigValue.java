package com.ralvivan.config;

import com.ralvivan.FileEnsurer;
import com.ralvivan.support.util.DevRoot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A setting kept across processes and restarts in /data2/ConfigValue.&lt;slot&gt;, holding the
 * name of one of its allowed values. Without a stored value, or without a slot, it reads as its
 * default.
 */
public final class ConfigValue<T extends Enum<T>> {
    private final Integer slot;
    private final T defaultValue;
    private final T[] allowed;

    private ConfigValue(Integer slot, T defaultValue, T[] allowed) {
        this.slot = slot;
        this.defaultValue = defaultValue;
        this.allowed = allowed.clone();
    }

    public static <T extends Enum<T>> ConfigValue<T> create(Integer slot, T defaultValue, T[] allowed) {
        return new ConfigValue<T>(slot, defaultValue, allowed);
    }

    public synchronized T get() {
        T stored = stored();
        return stored != null ? stored : defaultValue;
    }

    /**
     * @throws IllegalArgumentException when the value is not one of the allowed ones
     */
    public synchronized void set(T value) throws IOException {
        if (slot == null || find(value == null ? null : value.name()) == null) {
            throw new IllegalArgumentException(value + " is not allowed");
        }
        FileEnsurer.ensureFile(file());
        Files.write(file().toPath(), value.name().getBytes(StandardCharsets.UTF_8));
    }

    public synchronized boolean isSet() {
        return stored() != null;
    }

    public synchronized void clear() {
        if (slot != null) {
            file().delete();
        }
    }

    private File file() {
        return new File(DevRoot.path("/data2/ConfigValue." + slot));
    }

    private T stored() {
        if (slot == null || !file().isFile()) {
            return null;
        }
        try {
            return find(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            return null;
        }
    }

    private T find(String name) {
        for (T value : allowed) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
