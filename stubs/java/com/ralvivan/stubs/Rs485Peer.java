package com.ralvivan.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.UnaryOperator;

/**
 * Stands in for a device on the RS-485 bus behind the jacket, on its serial line (a PseudoTerminal
 * at the device path): each chunk it receives is answered with what the run's answer function
 * makes of it, or echoed.
 */
public final class Rs485Peer implements AutoCloseable {
    private final PseudoTerminal line;
    private final UnaryOperator<byte[]> answer;

    private Rs485Peer(PseudoTerminal line, UnaryOperator<byte[]> answer) {
        this.line = line;
        this.answer = answer;
    }

    public static Rs485Peer echo(String devicePath) throws IOException {
        return answering(devicePath, UnaryOperator.identity());
    }

    public static Rs485Peer answering(String devicePath, UnaryOperator<byte[]> answer) throws IOException {
        Rs485Peer peer = new Rs485Peer(PseudoTerminal.open(devicePath), answer);
        Thread thread = new Thread(peer::run, "RS-485 peer at " + devicePath);
        thread.setDaemon(true);
        thread.start();
        return peer;
    }

    private void run() {
        InputStream in = line.getInputStream();
        OutputStream out = line.getOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(answer.apply(Arrays.copyOf(buffer, n)));
                out.flush();
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    @Override
    public void close() {
        line.close();
    }
}
