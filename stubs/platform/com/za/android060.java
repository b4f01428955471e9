/*
 * Commands go out through call, which drops any packets still queued, writes one command frame to
 * the serial port and waits in next for up to a second for the reply. Replies arrive on the port's
 * data listener in receive, which gathers the raw bytes, cuts them into frames and queues the
 * packets under the lock of the packets queue, then wakes the waiting caller. Transfers that need
 * more than one packet (features and images) go through receiveData and sendData, 128 bytes of
 * payload per packet. The port field is set by ZAZOpenDeviceEx and cleared by ZAZCloseDeviceEx;
 * while it is null, every write fails, and the calls return 1.
 */
package com.za;

import com.ralvivan.AppContext;
import com.ralvivan.support.util.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Stands in for com.za.android060, the fingerprint module vendor's native (JNI) library, which
 * can't be had. It offers the ZAZ... calls FingerprintB.ModuleMode1 makes and does each over
 * module B's EF 01 protocol on the fingerprint handle's serial line: a command frame, the reply
 * whose first data byte is the code it returns (0 is Ok; 1 when no reply came), and Data/End
 * packets for features and images. Images are one char per pixel on this side and 4 bits per
 * pixel on the line. The open call returns 1 on success, as the native library does.
 */
public class android060 {
    private static final int OK = 0;
    private static final int COMM_ERR = 1;
    private static final int CMD = 1;
    private static final int DATA = 2;
    private static final int END = 8;
    private static final int IMAGE_WIDTH = 256;
    private static final int MODULE_IMAGE_BYTES = IMAGE_WIDTH * 360 / 2;
    private static final int PACKET = 128;

    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final ArrayDeque<byte[]> packets = new ArrayDeque<>();
    private SerialPort port;
    private int imageRows = 360;

    /** The arguments pick a line and speed inside the native library; here the handle's line is used. */
    public int ZAZOpenDeviceEx(int deviceType, int com, int param, int baudMultiple, int packetSize, int flags) {
        SerialPort p = SerialPort.create(50L,
                AppContext.getInstance().getHandleProvider().getFingerPrintHandle().getSerialPortConfig());
        p.setDataListener(this::receive);
        try {
            p.open();
        } catch (IOException e) {
            return 0;
        }
        port = p;
        return 1;
    }

    public int ZAZCloseDeviceEx() {
        if (port != null) {
            port.close();
            port = null;
        }
        return 1;
    }

    /** 0: 256x288, 1: 256x360; the rows ZAZUpImage hands out. */
    public int ZAZSetImageSize(int imageSize) {
        imageRows = imageSize == 0 ? 288 : 360;
        return OK;
    }

    public int ZAZGetImage(int addr) {
        return code(call(0x01));
    }

    public int ZAZGenChar(int addr, int buffer) {
        return code(call(0x02, buffer));
    }

    public int ZAZMatch(int addr, int[] score) {
        byte[] r = call(0x03);
        if (r != null && r.length >= 4) {
            score[0] = u16(r, 2);
        }
        return code(r);
    }

    public int ZAZSearch(int addr, int buffer, int start, int count, int[] indexAndScore) {
        return search(0x04, buffer, start, count, indexAndScore);
    }

    public int ZAZHighSpeedSearch(int addr, int buffer, int start, int count, int[] indexAndScore) {
        return search(0x1B, buffer, start, count, indexAndScore);
    }

    public int ZAZRegModule(int addr) {
        return code(call(0x05));
    }

    public int ZAZStoreChar(int addr, int buffer, int index) {
        return code(call(0x06, buffer, index >> 8, index));
    }

    public int ZAZLoadChar(int addr, int buffer, int index) {
        return code(call(0x07, buffer, index >> 8, index));
    }

    public int ZAZDelChar(int addr, int start, int count) {
        return code(call(0x0C, start >> 8, start, count >> 8, count));
    }

    public int ZAZEmpty(int addr) {
        return code(call(0x0D));
    }

    public int ZAZTemplateNum(int addr, int[] count) {
        byte[] r = call(0x1D);
        if (code(r) == OK) {
            count[0] = u16(r, 2);
        }
        return code(r);
    }

    public int ZAZUpChar(int addr, int buffer, byte[] feature, int[] length) {
        byte[] r = call(0x08, buffer);
        if (code(r) != OK) {
            return code(r);
        }
        byte[] data = receiveData();
        if (data == null) {
            return COMM_ERR;
        }
        System.arraycopy(data, 0, feature, 0, Math.min(data.length, feature.length));
        length[0] = data.length;
        return OK;
    }

    public int ZAZDownChar(int addr, int buffer, byte[] feature, int length) {
        byte[] r = call(0x09, buffer);
        if (code(r) == OK && !sendData(Arrays.copyOf(feature, length), false)) {
            return COMM_ERR;
        }
        return code(r);
    }

    public int ZAZUpImage(int addr, char[] image, int[] length) {
        byte[] r = call(0x0A);
        if (code(r) != OK) {
            return code(r);
        }
        byte[] data = receiveData();
        if (data == null) {
            return COMM_ERR;
        }
        int pixels = Math.min(Math.min(data.length * 2, imageRows * IMAGE_WIDTH), image.length);
        for (int i = 0; i < pixels; i++) {
            int b = data[i / 2] & 0xFF;
            image[i] = (char) (i % 2 == 0 ? b & 0xF0 : (b & 0x0F) << 4);
        }
        length[0] = pixels;
        return OK;
    }

    public int ZAZDownImage(int addr, char[] image, int length) {
        byte[] packed = new byte[MODULE_IMAGE_BYTES];
        for (int i = 0; i < Math.min(length, packed.length * 2); i++) {
            packed[i / 2] |= (byte) (i % 2 == 0 ? image[i] & 0xF0 : (image[i] >> 4) & 0x0F);
        }
        byte[] r = call(0x0B);
        if (code(r) == OK && !sendData(packed, true)) {
            return COMM_ERR;
        }
        return code(r);
    }

    /** Writes an 8-bit grey BMP, rows bottom-up. */
    public int ZAZImgData2BMP(char[] image, String path) {
        int rows = image.length / IMAGE_WIDTH;
        ByteBuffer bmp = ByteBuffer.allocate(1078 + rows * IMAGE_WIDTH).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(1078);
        bmp.putInt(40).putInt(IMAGE_WIDTH).putInt(rows).putShort((short) 1).putShort((short) 8);
        bmp.putInt(0).putInt(rows * IMAGE_WIDTH).putInt(0).putInt(0).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++) {
            bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        for (int row = rows - 1; row >= 0; row--) {
            for (int col = 0; col < IMAGE_WIDTH; col++) {
                bmp.put((byte) image[row * IMAGE_WIDTH + col]);
            }
        }
        try {
            Files.write(new File(path).toPath(), bmp.array());
            return OK;
        } catch (IOException e) {
            return COMM_ERR;
        }
    }

    /** Reads an 8-bit BMP as ZAZImgData2BMP writes it; another kind is an invalid image (0x15). */
    public int ZAZGetImgDataFromBMP(String path, char[] image, int[] length) {
        ByteBuffer bmp;
        try {
            bmp = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException e) {
            return COMM_ERR;
        }
        if (bmp.capacity() < 54 || bmp.get(0) != 'B' || bmp.get(1) != 'M' || bmp.getShort(28) != 8) {
            return 0x15;
        }
        int offset = bmp.getInt(10);
        int width = bmp.getInt(18);
        int rows = Math.abs(bmp.getInt(22));
        int stride = (width + 3) & ~3;
        int pixels = Math.min(Math.min(width, IMAGE_WIDTH) * rows, image.length);
        for (int i = 0; i < pixels; i++) {
            int row = i / IMAGE_WIDTH;
            int col = i % IMAGE_WIDTH;
            image[i] = (char) (bmp.get(offset + (rows - 1 - row) * stride + col) & 0xFF);
        }
        length[0] = pixels;
        return OK;
    }

    public int ZAZUpChar2File(int addr, int buffer, char[] path) {
        byte[] feature = new byte[512];
        int ec = ZAZUpChar(addr, buffer, feature, new int[2]);
        if (ec != OK) {
            return ec;
        }
        try (RandomAccessFile file = new RandomAccessFile(pathOf(path), "rw")) {
            file.setLength(0);
            file.write(feature);
            return OK;
        } catch (IOException e) {
            return COMM_ERR;
        }
    }

    public int ZAZDownCharFromFile(int addr, int buffer, char[] path) {
        byte[] feature;
        try {
            feature = Files.readAllBytes(new File(pathOf(path)).toPath());
        } catch (IOException e) {
            return COMM_ERR;
        }
        return ZAZDownChar(addr, buffer, feature, feature.length);
    }

    /** One char per byte of the 16-byte parameter table. */
    public int ZAZReadParTable(int addr, char[] table) {
        byte[] r = call(0x0F);
        if (code(r) == OK) {
            for (int i = 2; i < r.length && i <= table.length + 1; i++) {
                table[i - 2] = (char) (r[i] & 0xFF);
            }
        }
        return code(r);
    }

    public int ZAZSetPwd(int addr, char[] password) {
        return code(call(0x12, password[0], password[1], password[2], password[3]));
    }

    public int ZAZVfyPwd(int addr, char[] password) {
        return code(call(0x13, password[0], password[1], password[2], password[3]));
    }

    /** A note page is 32 bytes on the line, 16 chars here, low byte first. */
    public int ZAZReadInfo(int addr, int page, char[] info) {
        byte[] r = call(0x19, page);
        if (code(r) == OK) {
            for (int i = 0; i < info.length && 2 * i + 3 < r.length; i++) {
                info[i] = (char) ((r[2 + 2 * i] & 0xFF) | (r[3 + 2 * i] & 0xFF) << 8);
            }
        }
        return code(r);
    }

    public int ZAZWriteInfo(int addr, int page, char[] info) {
        int[] params = new int[33];
        params[0] = page;
        for (int i = 0; i < 16 && i < info.length; i++) {
            params[1 + 2 * i] = info[i];
            params[2 + 2 * i] = info[i] >> 8;
        }
        return code(call(0x18, params));
    }

    /** Baud rate as a multiple of 9600: system register 4. */
    public int ZAZSetBaud(int addr, int baudMultiple) {
        return code(call(0x0E, 4, baudMultiple));
    }

    public int ZAZSetSecurLevel(int addr, int level) {
        return code(call(0x0E, 5, level));
    }

    /** Packet size code n (32 * 2^n bytes): system register 6. */
    public int ZAZSetPacketSize(int addr, int sizeCode) {
        return code(call(0x0E, 6, sizeCode));
    }

    /** The 4 random bytes as two 16-bit halves, high half first. */
    public int ZAZGetRandomData(int addr, char[] random) {
        byte[] r = call(0x14);
        if (code(r) == OK) {
            random[0] = (char) u16(r, 2);
            random[1] = (char) u16(r, 4);
        }
        return code(r);
    }

    private int search(int cmd, int buffer, int start, int count, int[] indexAndScore) {
        byte[] r = call(cmd, buffer, start >> 8, start, count >> 8, count);
        if (code(r) == OK) {
            indexAndScore[0] = u16(r, 2);
            indexAndScore[1] = u16(r, 4);
        }
        return code(r);
    }

    private static String pathOf(char[] zeroTerminated) {
        int n = 0;
        while (n < zeroTerminated.length && zeroTerminated[n] != 0) {
            n++;
        }
        return new String(zeroTerminated, 0, n);
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    private static int code(byte[] reply) {
        return reply == null ? COMM_ERR : reply[1] & 0xFF;
    }

    /** Sends a command and returns the reply packet (package id, then data), or null. */
    private byte[] call(int cmd, int... params) {
        byte[] data = new byte[1 + params.length];
        data[0] = (byte) cmd;
        for (int i = 0; i < params.length; i++) {
            data[1 + i] = (byte) params[i];
        }
        synchronized (packets) {
            packets.clear();
        }
        return write(CMD, data) ? next() : null;
    }

    /** The payloads of Data packets up to and including End, or null when one does not come. */
    private byte[] receiveData() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] packet;
        do {
            packet = next();
            if (packet == null) {
                return null;
            }
            data.write(packet, 1, packet.length - 1);
        } while (packet[0] != END);
        return data.toByteArray();
    }

    /** Data packets, the last one End; an image repeats every 8th Data packet, as module B expects. */
    private boolean sendData(byte[] data, boolean repeatEighth) {
        for (int at = 0, n = 1; at < data.length; at += PACKET, n++) {
            boolean last = at + PACKET >= data.length;
            byte[] part = Arrays.copyOfRange(data, at, Math.min(at + PACKET, data.length));
            if (!write(last ? END : DATA, part) || (!last && repeatEighth && n % 8 == 0 && !write(DATA, part))) {
                return false;
            }
        }
        return true;
    }

    private boolean write(int pid, byte[] data) {
        int length = data.length + 2;
        int sum = pid + (length >> 8) + (length & 0xFF);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.writeBytes(new byte[]{(byte) 0xEF, 0x01, -1, -1, -1, -1, (byte) pid, (byte) (length >> 8), (byte) length});
        for (byte b : data) {
            sum += b & 0xFF;
        }
        frame.writeBytes(data);
        frame.write(sum >> 8);
        frame.write(sum);
        try {
            if (port == null) {
                return false;
            }
            port.write(frame.toByteArray());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The next packet within a second. */
    private byte[] next() {
        long end = System.currentTimeMillis() + 1000;
        synchronized (packets) {
            while (packets.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    packets.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return packets.poll();
        }
    }

    /** Cuts EF 01 frames out of what the line delivers; a frame whose sum is wrong is dropped. */
    private void receive(byte[] chunk) {
        synchronized (packets) {
            incoming.writeBytes(chunk);
            byte[] b = incoming.toByteArray();
            int at = 0;
            while (b.length - at >= 11) {
                if ((b[at] & 0xFF) != 0xEF || b[at + 1] != 0x01) {
                    at++;
                    continue;
                }
                int length = u16(b, at + 7);
                if (b.length - at < 9 + length) {
                    break;
                }
                int sum = 0;
                for (int i = at + 6; i < at + 7 + length; i++) {
                    sum += b[i] & 0xFF;
                }
                if ((sum & 0xFFFF) == u16(b, at + 7 + length)) {
                    byte[] packet = new byte[length - 1];
                    packet[0] = b[at + 6];
                    System.arraycopy(b, at + 9, packet, 1, length - 2);
                    packets.add(packet);
                }
                at += 9 + length;
            }
            incoming.reset();
            incoming.write(b, at, b.length - at);
            packets.notifyAll();
        }
    }
}
