package com.ralvivan;

import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Framing of the model C module, on the UHF port at 115200 baud. Every frame, either way:
 * <pre>
 *   C5 5C | LEN (2) | CODE (1) | PAYLOAD (LEN bytes) | CHECK (1)
 * </pre>
 * LEN is the payload length, high byte first. CODE is the CommandId's code in a command (host
 * to module, 0x01..0x3A) and the AckType's code in an ack (module to host, 0x82..0xC5). CHECK is the
 * XOR of every byte from LEN through the payload. Multi-byte payload fields are high byte first.
 * Cancel, Pause, Resume, ResetBl and RegisterWrite get no ack; CommandBegin, CommandActive,
 * L8k6cInventory, L8k6cTagAccess, ErrorReport and CommandEnd are the stream of an inventory or tag
 * operation; writing 2 to register 0xF000 makes the module run the OEM write staged in
 * 0x0500/0x0501 and send CommandBegin and CommandEnd.
 */
public final class Frames2 {
    private static final byte HEADER0 = (byte) 0xC5;
    private static final byte HEADER1 = (byte) 0x5C;
    /** header, length, code and check */
    private static final int OVERHEAD = 6;

    private Frames2() {
    }

    private static byte check(byte[] frame, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= frame[i];
        }
        return x;
    }

    public static class Frame {
        private final int code;

        private Frame(int code) {
            this.code = code;
        }

        public static final class FrameFactory {
            private FrameFactory() {
            }

            public static Frame create(int code) {
                return new Frame(code);
            }
        }

        /** Bytes of a payload or of a whole frame. */
        public static final class FrameHelper {
            private final byte[] bytes;

            private FrameHelper(byte[] bytes) {
                this.bytes = bytes == null ? new byte[0] : bytes.clone();
            }

            public static FrameHelper wrap(byte[] bytes) {
                return new FrameHelper(bytes);
            }

            public byte[] toBytes() {
                return bytes.clone();
            }

            public String toHexString() {
                return Bytes.toHexString(bytes);
            }
        }
    }

    public static final class CommandCatalog {
        private CommandCatalog() {
        }

        public enum CommandId {
            Cancel(0x01), Reset(0x02), Abort(0x03), Pause(0x04), Resume(0x05), GetSn(0x06), ResetBl(0x07),
            L8k6cInventory(0x10), L8k6cTagRead(0x11), L8k6cTagWrite(0x12), L8k6cTagKill(0x13), L8k6cTagLock(0x14),
            L8k6cTagGetPassword(0x15), L8k6cTagSetPassword(0x16), L18k6cTagTiduserRead(0x17),
            SetAntennaParam(0x20), GetAntennaParam(0x21), SetAntennaStatus(0x22), GetAntennaStatus(0x23),
            GetSwr(0x24), GetLinkProfile(0x25), SetLinkProfile(0x26), SetGroupSession(0x27), GetGroupSession(0x28),
            SetSingulationAlgorithm(0x29), GetSingulationAlgorithm(0x2A),
            RegisterWrite(0x30), RegisterRead(0x31),
            SetMaskEnable(0x38), SetMaskDisable(0x39), GetMaskSetting(0x3A);

            private final int code;

            CommandId(int code) {
                this.code = code;
            }

            public int code() {
                return code;
            }
        }

        /** Builds one whole frame: the frame's code and the payload parts added in order. */
        public static final class FrameBuilderImpl {
            private final Frame frame;
            private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

            public FrameBuilderImpl(Frame frame) {
                this.frame = frame;
            }

            public FrameBuilderImpl add(Frame.FrameHelper part) {
                byte[] bs = part.toBytes();
                payload.write(bs, 0, bs.length);
                return this;
            }

            public Frame.FrameHelper build() {
                byte[] pl = payload.toByteArray();
                if (pl.length > 0xFFFF) {
                    throw new IllegalArgumentException("payload too long:" + pl.length);
                }
                byte[] f = new byte[OVERHEAD + pl.length];
                f[0] = HEADER0;
                f[1] = HEADER1;
                f[2] = (byte) (pl.length >> 8);
                f[3] = (byte) pl.length;
                f[4] = (byte) frame.code;
                System.arraycopy(pl, 0, f, 5, pl.length);
                f[f.length - 1] = check(f, 2, f.length - 1);
                return Frame.FrameHelper.wrap(f);
            }
        }
    }

    /** One ack taken off the byte stream. */
    public static final class AckParser {
        public enum AckType {
            Reset(0x82), Abort(0x83), GetSn(0x86),
            SetAntennaParam(0xA0), GetAntennaParam(0xA1), SetAntennaStatus(0xA2), GetAntennaStatus(0xA3), Swr(0xA4),
            GetLinkProfile(0xA5), SetLinkProfile(0xA6), SetGroupSession(0xA7), GetGroupSession(0xA8),
            SetSingulationAlgorithm(0xA9), GetSingulationAlgorithm(0xAA), RegisterRead(0xB1),
            SetMask(0xB8), GetMaskSetting(0xBA),
            CommandBegin(0xC0), CommandActive(0xC1), CommandEnd(0xC2), L8k6cInventory(0xC3), L8k6cTagAccess(0xC4),
            ErrorReport(0xC5);

            private final int code;

            AckType(int code) {
                this.code = code;
            }

            static AckType of(int code) {
                for (AckType t : values()) {
                    if (t.code == code) {
                        return t;
                    }
                }
                return null;
            }
        }

        private final AckType type;
        private final Frame.FrameHelper payload;

        private AckParser(AckType type, byte[] payload) {
            this.type = type;
            this.payload = Frame.FrameHelper.wrap(payload);
        }

        public AckType getType() {
            return type;
        }

        public Frame.FrameHelper getPayload() {
            return payload;
        }

        /**
         * Takes the first whole ack off the front of src and returns it. Bytes before it, frames
         * with a bad check and frames of no ack type are dropped. Returns null, leaving a partial
         * frame in src, when no whole ack is there yet.
         */
        public static AckParser parse(List<Byte> src) {
            while (true) {
                while (!src.isEmpty() && src.get(0) != HEADER0) {
                    src.remove(0);
                }
                if (src.size() < 2) {
                    return null;
                }
                if (src.get(1) != HEADER1) {
                    src.remove(0);
                    continue;
                }
                if (src.size() < OVERHEAD) {
                    return null;
                }
                int len = ((src.get(2) & 0xFF) << 8) | (src.get(3) & 0xFF);
                if (src.size() < OVERHEAD + len) {
                    return null;
                }
                byte[] f = Bytes.toArray(src.subList(0, OVERHEAD + len));
                if (check(f, 2, f.length - 1) != f[f.length - 1]) {
                    src.remove(0);
                    continue;
                }
                src.subList(0, f.length).clear();
                AckType type = AckType.of(f[4] & 0xFF);
                if (type != null) {
                    return new AckParser(type, Arrays.copyOfRange(f, 5, f.length - 1));
                }
            }
        }

        @Override
        public String toString() {
            return type + ":" + payload.toHexString();
        }
    }

    /**
     * The link to the module. Each ack goes to the executor sent last among those waiting for its
     * type, so a Cancel or Abort sent during an inventory leaves the inventory's CommandEnd to it.
     * The module runs one tag operation at a time and streams its acks in order, so from a
     * CommandBegin until its CommandEnd the stream's acks go to the executor that took that
     * CommandBegin, when it waits for their type: a command sent before the last one's CommandEnd
     * arrived doesn't take that CommandEnd as its own.
     */
    public static final class Connector {
        private static final String LOG_TAG = "Frames2.Connector";
        private static final int BAUD_RATE = 115200;
        private static Connector instance;

        private static final EnumSet<AckParser.AckType> STREAM = EnumSet.of(AckParser.AckType.CommandActive,
                AckParser.AckType.L8k6cInventory, AckParser.AckType.L8k6cTagAccess, AckParser.AckType.ErrorReport,
                AckParser.AckType.CommandEnd);

        private final LinkedList<AbstractExecutor> armed = new LinkedList<AbstractExecutor>();
        /** The executor that took the last CommandBegin, until its CommandEnd; guarded by armed. */
        private AbstractExecutor streamOwner;
        private final List<Byte> received = new ArrayList<Byte>();
        private SerialPort port;

        private Connector() {
        }

        public static synchronized Connector getInstance() {
            if (instance == null) {
                instance = new Connector();
            }
            return instance;
        }

        /** Opens the UHF port; false when it can't be opened. */
        public synchronized boolean open() {
            if (port != null) {
                return true;
            }
            final SerialPort p = SerialPort.create(
                    AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath(), BAUD_RATE);
            p.setDataListener(new SerialPort.DataListener() {
                @Override
                public void onData(byte[] data) {
                    onReceive(data);
                }
            });
            try {
                p.open();
            } catch (IOException e) {
                Logger.logException(e);
                return false;
            }
            synchronized (received) {
                received.clear();
            }
            port = p;
            return true;
        }

        public void close() {
            final SerialPort p;
            synchronized (this) {
                p = port;
                port = null;
            }
            if (p != null) {
                p.close();
            }
        }

        private void write(byte[] frame) throws IOException {
            final SerialPort p;
            synchronized (this) {
                p = port;
            }
            if (p == null) {
                throw new IOException("model C link is not open");
            }
            if (Logger.enabled) {
                Logger.d(LOG_TAG, "send:" + Bytes.toHexString(frame));
            }
            p.write(frame);
        }

        private void arm(AbstractExecutor executor) {
            synchronized (armed) {
                armed.remove(executor);
                armed.addFirst(executor);
            }
        }

        private void onReceive(byte[] data) {
            final List<AckParser> acks = new ArrayList<AckParser>();
            synchronized (received) {
                received.addAll(Bytes.toList(data));
                AckParser ack;
                while ((ack = AckParser.parse(received)) != null) {
                    acks.add(ack);
                }
            }
            for (AckParser ack : acks) {
                AbstractExecutor target = null;
                synchronized (armed) {
                    for (AbstractExecutor e : armed) {
                        if (e.ackTypes.contains(ack.getType())) {
                            target = e;
                            break;
                        }
                    }
                    if (streamOwner != null && STREAM.contains(ack.getType())
                            && streamOwner.ackTypes.contains(ack.getType())) {
                        target = streamOwner;
                    }
                    if (ack.getType() == AckParser.AckType.CommandBegin) {
                        streamOwner = target;
                    } else if (ack.getType() == AckParser.AckType.CommandEnd) {
                        streamOwner = null;
                    }
                }
                if (target == null) {
                    if (Logger.enabled) {
                        Logger.d(LOG_TAG, "ack nobody waits for:" + ack);
                    }
                } else {
                    target.deliver(ack);
                }
            }
        }
    }

    /**
     * Sends its command (none when the id is null) and takes the acks of its types: to the ack
     * callback if one is set, else into a queue that waitAck reads.
     */
    public abstract static class AbstractExecutor {
        private final Connector connector;
        private final CommandCatalog.CommandId commandId;
        private final EnumSet<AckParser.AckType> ackTypes = EnumSet.noneOf(AckParser.AckType.class);
        final LinkedBlockingQueue<AckParser> acks = new LinkedBlockingQueue<AckParser>();
        private volatile AckCallback ackCallback;
        byte[] payload = new byte[0];

        protected AbstractExecutor(Connector connector, CommandCatalog.CommandId commandId,
                                   AckParser.AckType... ackTypes) {
            this.connector = connector;
            this.commandId = commandId;
            this.ackTypes.addAll(Arrays.asList(ackTypes));
        }

        protected abstract void prepare();

        /** Starts taking acks, then writes the command frame. */
        protected void send() throws IOException {
            if (!ackTypes.isEmpty()) {
                connector.arm(this);
            }
            if (commandId != null) {
                connector.write(new CommandCatalog.FrameBuilderImpl(Frame.FrameFactory.create(commandId.code()))
                        .add(Frame.FrameHelper.wrap(payload)).build().toBytes());
            }
        }

        /** The next ack of this executor's types, or null when none comes within ms. */
        public AckParser waitAck(long ms) {
            try {
                return acks.poll(ms, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        public void setAckCallback(AckCallback ackCallback) {
            this.ackCallback = ackCallback;
        }

        private void deliver(AckParser ack) {
            final AckCallback callback = ackCallback;
            if (callback != null) {
                callback.onAck(ack);
            } else {
                acks.offer(ack);
            }
        }

        public abstract static class AckCallback {
            protected abstract void onAck(AckParser ack);
        }
    }

    /** A command of the catalog; execute drops acks left from an earlier run, then sends. */
    public static class CommandExecutor extends AbstractExecutor {
        public CommandExecutor(Connector connector, CommandCatalog.CommandId commandId, AckParser.AckType... ackTypes) {
            super(connector, commandId, ackTypes);
        }

        public void setPayload(byte[] payload) {
            this.payload = payload == null ? new byte[0] : payload.clone();
        }

        public void execute() throws IOException {
            prepare();
            send();
        }

        @Override
        protected void prepare() {
            acks.clear();
        }
    }
}
