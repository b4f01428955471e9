package com.ralvivan.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for thermal printer A on its serial line (a PseudoTerminal at the device path). It
 * keeps what it is sent as a page: text lines (GBK, ended by LF or ESC J) with the ESC settings in
 * force, CODE39 barcodes (GS k 4) with GS H/h/w, and the images downloaded by FS q and printed by
 * FS p. It answers GS I 65 with 0x5F, its version and NUL, and ESC v with 0x01 when it has paper,
 * 0x00 when not.
 */
public final class PrinterADevice implements AutoCloseable {
    private static final String[] TITLES = {"none", "above", "under"};
    private static final String[] MODES = {"normal", "double-width", "double-height", "quadruple"};
    /** ESC x n commands that set one value, by x. */
    private static final Map<Integer, String> SETTINGS = new HashMap<>();

    static {
        String names = "1line-spacing pdensity Qchar-spacing lleft-margin Usize Vwidth Wheight -underline +reverse "
                + "iupside-down";
        for (String name : names.split(" ")) {
            SETTINGS.put((int) name.charAt(0), name.substring(1));
        }
    }

    private final PseudoTerminal line;
    private final String version;
    private final boolean paper;
    private final List<String> page = new ArrayList<>();
    private final Map<String, Integer> settings = new TreeMap<>();
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final List<int[]> imageSizes = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();
    private int title;
    private int barHeight;
    private int barWidth;

    private PrinterADevice(PseudoTerminal line, String version, boolean paper) {
        this.line = line;
        this.version = version;
        this.paper = paper;
    }

    public static PrinterADevice open(String devicePath, String version, boolean paper) throws IOException {
        PrinterADevice printer = new PrinterADevice(PseudoTerminal.open(devicePath), version, paper);
        Thread thread = new Thread(printer::run, "printer A at " + devicePath);
        thread.setDaemon(true);
        thread.start();
        return printer;
    }

    /** What has been printed so far, one entry per text line, feed, barcode or image. */
    public synchronized List<String> page() {
        return new ArrayList<>(page);
    }

    private void run() {
        DataInputStream in = new DataInputStream(new BufferedInputStream(line.getInputStream()));
        try {
            while (true) {
                int b = in.readUnsignedByte();
                synchronized (this) {
                    if (b == 0x1B) {
                        escape(in.readUnsignedByte(), in);
                    } else if (b == 0x1D) {
                        group(in.readUnsignedByte(), in);
                    } else if (b == 0x1C) {
                        image(in.readUnsignedByte(), in);
                    } else if (b == 0x0A) {
                        printLine();
                    } else {
                        text.write(b);
                    }
                }
            }
        } catch (IOException e) {
            // the line was closed
        }
    }

    private void escape(int command, DataInputStream in) throws IOException {
        if (command == 'v') {
            answer(new byte[]{(byte) (paper ? 0x01 : 0x00)});
            return;
        }
        int n = in.readUnsignedByte();
        if (command == 'J') {
            if (text.size() > 0) {
                printLine();
            }
            if (n > 0) {
                page.add("feed " + n);
            }
        } else if (SETTINGS.containsKey(command)) {
            settings.put(SETTINGS.get(command), n);
        }
    }

    private void group(int command, DataInputStream in) throws IOException {
        int n = in.readUnsignedByte();
        if (command == 'I' && n == 65) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(0x5F);
            reply.write(version.getBytes(Charset.forName("US-ASCII")));
            reply.write(0);
            answer(reply.toByteArray());
        } else if (command == 'H') {
            title = n;
        } else if (command == 'h') {
            barHeight = n;
        } else if (command == 'w') {
            barWidth = n;
        } else if (command == 'k' && n == 4) {
            StringBuilder data = new StringBuilder();
            for (int c = in.readUnsignedByte(); c != 0; c = in.readUnsignedByte()) {
                data.append((char) c);
            }
            page.add("barcode CODE39 " + data + " title=" + TITLES[title] + " height=" + barHeight + " width="
                    + barWidth);
        }
    }

    /** FS q n (width bytes, height bytes, column-major data)... stores; FS p n m prints image n. */
    private void image(int command, DataInputStream in) throws IOException {
        int n = in.readUnsignedByte();
        if (command == 'q') {
            imageSizes.clear();
            images.clear();
            for (int i = 0; i < n; i++) {
                int w = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                int h = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                byte[] data = new byte[w * h * 8];
                in.readFully(data);
                imageSizes.add(new int[]{w, h});
                images.add(data);
            }
        } else if (command == 'p') {
            int mode = in.readUnsignedByte();
            byte[] image = images.get(n - 1);
            int w = imageSizes.get(n - 1)[0];
            int h = imageSizes.get(n - 1)[1];
            StringBuilder rows = new StringBuilder();
            for (int y = 0; y < h * 8; y++) {
                rows.append(y == 0 ? "" : "/");
                for (int x = 0; x < w * 8; x++) {
                    boolean black = (image[x * h + y / 8] & 0x80 >> y % 8) != 0;
                    rows.append(black ? '#' : '.');
                }
            }
            page.add("image " + n + " " + MODES[mode] + " " + rows);
        }
    }

    private void printLine() {
        page.add("text " + new String(text.toByteArray(), Charset.forName("GBK")) + " " + settings);
        text.reset();
    }

    private void answer(byte[] reply) throws IOException {
        OutputStream out = line.getOutputStream();
        out.write(reply);
        out.flush();
    }

    @Override
    public void close() {
        line.close();
    }
}
