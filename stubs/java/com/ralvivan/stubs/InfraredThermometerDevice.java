package com.ralvivan.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Stands in for the jacket's infrared thermometer on its serial line (a PseudoTerminal at the
 * device path). Once it gets the start command AA 00 00 CRC FF it streams, every 50 ms, the frame
 * AA 00 00 T CRC FF of the black-body temperature the run gives it: T a big-endian float (°C), CRC
 * the CRC-16/MODBUS of the first seven bytes, high byte first.
 */
public final class InfraredThermometerDevice implements AutoCloseable {
    private final PseudoTerminal line;
    private volatile float temperature;
    private volatile boolean streaming;

    private InfraredThermometerDevice(PseudoTerminal line, float temperature) {
        this.line = line;
        this.temperature = temperature;
    }

    public static InfraredThermometerDevice open(String devicePath, float temperature) throws IOException {
        InfraredThermometerDevice device = new InfraredThermometerDevice(PseudoTerminal.open(devicePath), temperature);
        Thread thread = new Thread(device::run, "IR thermometer at " + devicePath);
        thread.setDaemon(true);
        thread.start();
        return device;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    /** Puts bytes on the line between two frames, as line noise would. */
    public synchronized void interfere(byte... noise) throws IOException {
        write(noise);
    }

    private void run() {
        InputStream in = line.getInputStream();
        byte[] command = new byte[6];
        try {
            for (int b = in.read(); b >= 0; b = in.read()) {
                System.arraycopy(command, 1, command, 0, 5);
                command[5] = (byte) b;
                if (command[0] == (byte) 0xAA && command[5] == (byte) 0xFF && command[2] == 0
                        && crc16(command, 3) == ((command[3] & 0xFF) << 8 | command[4] & 0xFF) && !streaming) {
                    streaming = true;
                    Thread stream = new Thread(this::stream, "IR thermometer readings");
                    stream.setDaemon(true);
                    stream.start();
                }
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    private void stream() {
        try {
            while (true) {
                byte[] frame = ByteBuffer.allocate(10).put((byte) 0xAA).put((byte) 0).put((byte) 0)
                        .putFloat(temperature).array();
                int crc = crc16(frame, 7);
                frame[7] = (byte) (crc >> 8);
                frame[8] = (byte) crc;
                frame[9] = (byte) 0xFF;
                synchronized (this) {
                    write(frame);
                }
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            // the line was closed
        }
    }

    private void write(byte[] bytes) throws IOException {
        OutputStream out = line.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /** CRC-16/MODBUS: initial 0xFFFF, reflected polynomial 0xA001. */
    private static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    @Override
    public void close() {
        line.close();
    }
}
