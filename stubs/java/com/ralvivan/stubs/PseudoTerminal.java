package com.ralvivan.stubs;

import com.ralvivan.support.util.DevRoot;
import com.ralvivan.support.util.SerialPort;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the cable between a module and the handheld's serial line: a pseudo-terminal
 * whose slave end is linked at the module's device path (under DevRoot), so the driver opens it
 * through SerialPort as it would open the tty on the handheld. A device stand-in reads what the
 * driver sends and writes its answers through the master end. Native part: stubs/native/serial_port.c.
 */
public final class PseudoTerminal implements AutoCloseable {
    static {
        System.loadLibrary("serialport");
    }

    private final File link;
    private final FileDescriptor master;
    private final FileDescriptor slave;
    private final InputStream input;
    private final OutputStream output;

    private PseudoTerminal(File link, FileDescriptor[] ends) {
        this.link = link;
        this.master = ends[0];
        this.slave = ends[1];
        this.input = new FileInputStream(master);
        this.output = new FileOutputStream(master);
    }

    /** Opens a pseudo-terminal linked at devicePath, e.g. "/dev/ttyMSM2", under DevRoot. */
    public static PseudoTerminal open(String devicePath) throws IOException {
        File link = new File(DevRoot.path(devicePath));
        File parent = link.getAbsoluteFile().getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        return new PseudoTerminal(link, openLinked(link.getPath()));
    }

    private static native FileDescriptor[] openLinked(String linkPath) throws IOException;

    /** What the driver writes. */
    public InputStream getInputStream() {
        return input;
    }

    /** What the driver reads. */
    public OutputStream getOutputStream() {
        return output;
    }

    /** Removes the link and closes both ends; the driver's line then reads end of input. */
    @Override
    public void close() {
        link.delete();
        SerialPort.close(slave);
        SerialPort.close(master);
    }
}
