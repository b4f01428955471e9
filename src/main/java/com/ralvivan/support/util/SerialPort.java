package com.ralvivan.support.util;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A serial line of the handheld. The static methods are the native library (termios open, close,
 * select); an instance is one line, opened and closed by its owner, whose incoming bytes a reader
 * thread hands to the DataListener as they are read. Device paths are resolved under DevRoot.
 */
public final class SerialPort {
    static {
        System.loadLibrary("serialport");
    }

    /** open(2) flags the drivers pass: O_RDWR | O_EXCL | O_NOCTTY. */
    private static final int DEFAULT_FLAGS = 386;
    private static final long DEFAULT_POLL_MILLIS = 50L;

    public enum CharSize {
        CSize5, CSize6, CSize7, CSize8
    }

    /** Event is even parity. */
    public enum Parity {
        Non, Odd, Event, Mark, Space
    }

    public enum StopBits {
        StopBits1, StopBits2
    }

    /**
     * Path, baud rate, open(2) flags and line format of a line. A null char size, parity or stop
     * bits leaves that part at 8N1.
     */
    public static final class Config {
        private final String path;
        private final int baudRate;
        private final int flags;
        private final CharSize charSize;
        private final Parity parity;
        private final StopBits stopBits;

        private Config(String path, int baudRate, int flags, CharSize charSize, Parity parity, StopBits stopBits) {
            this.path = path;
            this.baudRate = baudRate;
            this.flags = flags;
            this.charSize = charSize;
            this.parity = parity;
            this.stopBits = stopBits;
        }

        public static Config create(String path, int baudRate, int flags) {
            return new Config(path, baudRate, flags, null, null, null);
        }

        public static Config create(String path, int baudRate, int flags, CharSize charSize, Parity parity,
                                    StopBits stopBits) {
            return new Config(path, baudRate, flags, charSize, parity, stopBits);
        }
    }

    /**
     * Called on the port's reader thread with each chunk read. An exception thrown here is printed
     * and the reading goes on.
     */
    public interface DataListener {
        void onData(byte[] data);
    }

    public static final class NativeFunctions {
        static {
            System.loadLibrary("serialport");
        }

        private NativeFunctions() {
        }

        /** errno of the calling thread's last failed open or select. */
        public static native int getErrno();
    }

    /**
     * Opens the line at path (under DevRoot) in raw mode with the given format.
     *
     * @throws IllegalStateException if the line can't be opened or set up
     */
    public static FileDescriptor open(String path, int baudRate, int flags, CharSize charSize, Parity parity,
                                      StopBits stopBits) {
        // the native side takes data bits 5..8, parity as the ordinal of Parity, stop bits 1..2
        return nativeOpen(DevRoot.path(path), baudRate, flags,
                charSize == null ? 8 : 5 + charSize.ordinal(),
                parity == null ? 0 : parity.ordinal(),
                stopBits == null ? 1 : 1 + stopBits.ordinal());
    }

    private static native FileDescriptor nativeOpen(String path, int baudRate, int flags, int dataBits, int parity,
                                                    int stopBits);

    /** Closes the descriptor unless it is closed already. */
    public static native void close(FileDescriptor fd);

    /**
     * Waits up to timeoutMillis (forever if negative) until some of fds can be read. Returns those,
     * an empty array on timeout, or null on failure (see NativeFunctions.getErrno()).
     */
    public static native FileDescriptor[] select(long timeoutMillis, FileDescriptor... fds);

    private final Config config;
    private final long pollMillis;
    private volatile DataListener dataListener;
    private volatile FileDescriptor descriptor;
    private FileOutputStream output;
    private Thread reader;

    private SerialPort(long pollMillis, Config config) {
        this.pollMillis = pollMillis;
        this.config = config;
    }

    public static SerialPort create(String path, int baudRate) {
        return create(DEFAULT_POLL_MILLIS, Config.create(path, baudRate, DEFAULT_FLAGS));
    }

    public static SerialPort create(String path, int baudRate, int flags, CharSize charSize, Parity parity,
                                    StopBits stopBits) {
        return create(DEFAULT_POLL_MILLIS, Config.create(path, baudRate, flags, charSize, parity, stopBits));
    }

    /**
     * @param pollMillis how long the reader thread waits for input before it looks whether the port
     *                   was closed
     */
    public static SerialPort create(long pollMillis, Config config) {
        return new SerialPort(pollMillis, config);
    }

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    public boolean isOpen() {
        return descriptor != null;
    }

    /** Opens the line and starts reading; does nothing if it is open. */
    public synchronized void open() throws IOException {
        if (descriptor != null) {
            return;
        }
        final FileDescriptor fd;
        try {
            fd = open(config.path, config.baudRate, config.flags, config.charSize, config.parity, config.stopBits);
        } catch (IllegalStateException e) {
            throw new IOException(e.getMessage(), e);
        }
        descriptor = fd;
        output = new FileOutputStream(fd);
        reader = new Thread(() -> read(fd), "SerialPort " + config.path);
        reader.setDaemon(true);
        reader.start();
    }

    private void read(FileDescriptor fd) {
        final FileInputStream in = new FileInputStream(fd);
        final byte[] buffer = new byte[4096];
        while (descriptor == fd) {
            FileDescriptor[] ready = select(pollMillis, fd);
            if (ready == null) {
                return;
            }
            if (ready.length == 0 || descriptor != fd) {
                continue;
            }
            int n;
            try {
                n = in.read(buffer);
            } catch (IOException e) {
                lost(fd);
                return;
            }
            if (n < 0) {
                lost(fd);
                return;
            }
            DataListener listener = dataListener;
            if (n > 0 && listener != null) {
                try {
                    listener.onData(Arrays.copyOf(buffer, n));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Closes the line from the reader thread once reading it failed, unless it was closed meanwhile. */
    private void lost(FileDescriptor fd) {
        synchronized (this) {
            if (descriptor != fd) {
                return;
            }
            descriptor = null;
            reader = null;
            output = null;
        }
        close(fd);
    }

    /**
     * Stops reading and closes the line; does nothing if it is closed. From another thread it
     * waits for the reader thread to end first, so no chunk is delivered after it returns.
     */
    public void close() {
        final FileDescriptor fd;
        final Thread thread;
        synchronized (this) {
            fd = descriptor;
            thread = reader;
            descriptor = null;
            reader = null;
            output = null;
        }
        if (fd == null) {
            return;
        }
        boolean interrupted = false;
        while (thread != Thread.currentThread() && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        close(fd);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void write(byte[] data) throws IOException {
        final FileOutputStream out;
        synchronized (this) {
            out = output;
        }
        if (out == null) {
            throw new IOException("serial port " + config.path + " is not open");
        }
        out.write(data);
    }
}
