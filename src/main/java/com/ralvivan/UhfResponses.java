package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.AppContext.HandleProvider.UhfHandle;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialTransceiver;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The model A/B protocol. A frame is AA LEN CMD DATA [CRC] 55: LEN = 2 + DATA length (it counts
 * LEN, CMD and DATA); with a CRC, CMD has bit 7 set and CRC-16/CCITT-FALSE (poly 0x1021, init
 * 0xFFFF) over LEN..DATA follows DATA, high byte first. A reply echoes the request's CMD.
 */
public final class UhfResponses {
    private static final String TAG = "UhfResponses";
    private static final int START = 0xAA, END = 0x55, CRC_FLAG = 0x80;
    private static final long TIMEOUT_MS = 1000;

    private UhfResponses() {
    }

    static byte[] frame(int opCode, boolean crc, byte[] data) {
        final byte[] body = Bytes.concat(new byte[]{(byte) (data.length + 2), (byte) (opCode | (crc ? CRC_FLAG : 0))}, data);
        return Bytes.concat(new byte[]{(byte) START}, body, crc ? Bytes.toBytes(crc16(body), 2) : new byte[0], new byte[]{(byte) END});
    }

    static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** A reply; its key is the command without the CRC flag. */
    public static final class AckFrame extends SerialTransceiver.Frame {
        private final int command;
        private final byte[] data;
        private final boolean crcOk, complete;

        AckFrame(int command, byte[] data, boolean crcOk, boolean complete) {
            this.command = command;
            this.data = data;
            this.crcOk = crcOk;
            this.complete = complete;
        }

        @Override
        public Object getKey() {
            return command;
        }

        /** True when the frame carries no CRC or a matching one. */
        public boolean isCrcOk() {
            return crcOk;
        }

        /** False for a frame cut off by the end of the bytes, which only a flushing picker gives. */
        public boolean isComplete() {
            return complete;
        }

        public byte[] getData() {
            return data.clone();
        }
    }

    /**
     * Takes whole frames off the front of the bytes, skipping bytes that start none. An unfinished
     * frame stays for the next call, or, with flush, is given as incomplete and the bytes emptied.
     */
    public static final class RoundRobinPicker extends SerialTransceiver.Picker<AckFrame> {
        private final boolean flush;

        public RoundRobinPicker(boolean flush) {
            this.flush = flush;
        }

        @Override
        public void pick(List<Byte> from, List<AckFrame> out) {
            while (!from.isEmpty()) {
                if ((from.get(0) & 0xFF) != START || (from.size() > 1 && (from.get(1) & 0xFF) < 2)) {
                    from.remove(0);
                    continue;
                }
                final int total = from.size() < 3 ? Integer.MAX_VALUE
                        : (from.get(1) & 0xFF) + ((from.get(2) & CRC_FLAG) != 0 ? 4 : 2);
                if (from.size() < total) {
                    if (flush) {
                        final byte[] f = Bytes.toArray(from);
                        from.clear();
                        out.add(new AckFrame(f.length > 2 ? f[2] & 0x7F : -1,
                                Bytes.subArray(f, Math.min(3, f.length), f.length), false, false));
                    }
                    return;
                }
                if ((from.get(total - 1) & 0xFF) != END) {
                    from.remove(0);
                    continue;
                }
                final byte[] f = Bytes.subArray(from, 0, total);
                from.subList(0, total).clear();
                final int len = f[1] & 0xFF;
                final boolean crcOk = total == len + 2
                        || crc16(Bytes.subArray(f, 1, len + 1)) == Bytes.toInt(f[len + 1], f[len + 2]);
                out.add(new AckFrame(f[2] & 0x7F, Bytes.subArray(f, 3, len + 1), crcOk, true));
            }
        }
    }

    /**
     * The link to the module on the UHF port at 115200. Handlers register here by function; a
     * disabled commander sends nothing.
     */
    public static final class Commander {
        private final BooleanSupplier crcEnabled;
        private final Map<StUhf.Function, CommandSet.CommandSetItems.CommandSetItem.CommandHandler> handlers = new ConcurrentHashMap<>();
        private SerialTransceiver<StUhf.Function, Integer, AckFrame> link;
        private volatile boolean enabled;

        public Commander(BooleanSupplier crcEnabled) {
            this.crcEnabled = crcEnabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /** Obtains and powers the module, then opens its port (once); false if it is held elsewhere or won't open. */
        public synchronized boolean open() {
            if (link != null) {
                return true;
            }
            final UhfHandle uhf = AppContext.getInstance().getHandleProvider().getUhfHandle();
            if (!uhf.obtainOrCollision().isEmpty()) {
                return false;
            }
            uhf.powerOn();
            SystemClock.sleep(500);
            final SerialTransceiver<StUhf.Function, Integer, AckFrame> l = SerialTransceiver.create(uhf.getDevicePath(), 115200);
            l.setResponsePicker(new RoundRobinPicker(false));
            handlers.forEach(l::register);
            try {
                l.open();
            } catch (IOException e) {
                Logger.logException(e);
                close();
                return false;
            }
            link = l;
            return true;
        }

        public synchronized void close() {
            if (link != null) {
                link.close();
                link = null;
            }
            final UhfHandle uhf = AppContext.getInstance().getHandleProvider().getUhfHandle();
            if (uhf.isObtainedHere()) {
                uhf.powerOff();
                uhf.relinquish();
            }
        }
    }

    public static final class CommandSet {
        private CommandSet() {
        }

        public static final class CommandSetItems {
            private CommandSetItems() {
            }

            public static final class CommandSetItem {
                private CommandSetItem() {
                }

                /** Runs one function: its request goes out under the adapter's opcode. */
                public static class CommandHandler extends SerialTransceiver.Executor<Integer, AckFrame, byte[], AckFrame> {
                    private final Commander commander;
                    private final int opCode;
                    private volatile StUhf.OnNewUiiInventoried uiiListener;

                    public CommandHandler(Commander commander, UhfModelBAdapters.BaseAdapter.FunctionAdapter adapter) {
                        super(adapter.opCode());
                        this.commander = commander;
                        this.opCode = adapter.opCode();
                        commander.handlers.put(adapter.function, this);
                    }

                    /** The first good reply within the timeout, or null. */
                    @Override
                    public AckFrame execute(byte[] data) {
                        if (!commander.enabled) {
                            return null;
                        }
                        prepareSend();
                        clearReceived();
                        final byte[] request = frame(opCode, commander.crcEnabled.getAsBoolean(), data);
                        DebugLog.d(TAG, "send:", request);
                        try {
                            send(request);
                        } catch (IOException e) {
                            Logger.logException(e);
                            return null;
                        }
                        final AckFrame reply = poll(TIMEOUT_MS);
                        return reply != null && reply.isCrcOk() ? reply : null;
                    }

                    /** From now on frames of this command carrying a UII go to listener; null ends that. */
                    public void listen(StUhf.OnNewUiiInventoried listener) {
                        uiiListener = listener;
                    }

                    @Override
                    protected void onFrame(AckFrame frame) {
                        final StUhf.OnNewUiiInventoried l = uiiListener;
                        if (l != null && frame.isCrcOk() && frame.data.length > 1) {
                            l.onNewUiiReceived(StUhf.UII.getNewInstanceByBytes(frame.data, 0));
                        } else {
                            super.onFrame(frame);
                        }
                    }
                }
            }
        }
    }

    public static final class UhfModelBAdapters {
        private UhfModelBAdapters() {
        }

        public static final class BaseAdapter {
            private BaseAdapter() {
            }

            /** A function and the opcode a model gives it. */
            public abstract static class FunctionAdapter {
                protected final StUhf.Function function;

                protected FunctionAdapter(StUhf.Function function) {
                    this.function = function;
                }

                public abstract int opCode();
            }
        }
    }
}
