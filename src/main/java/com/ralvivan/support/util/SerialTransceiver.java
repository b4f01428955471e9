package com.ralvivan.support.util;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A framed command link over a serial line. Incoming bytes collect in a buffer that the picker
 * cuts into frames, on the port's reader thread; each frame goes to every registered executor
 * whose keys hold the frame's key. An executor sends its request and waits, up to a timeout, for
 * its frames, or has them pushed to a listener.
 *
 * @param <C> what the executors are registered under
 * @param <K> the frame keys the executors wait for
 * @param <F> the frames
 */
public final class SerialTransceiver<C, K, F extends SerialTransceiver.Frame> {

    /** Only Unabort: an aborted exchange is not undone on the device. */
    public enum AbortMode {
        Unabort
    }

    public enum Abortability {
        Abortable, Unabortable
    }

    public abstract static class Frame {
        /** The key the executors wait for. */
        public abstract Object getKey();
    }

    public abstract static class Request {
        public abstract byte[] toBytes();
    }

    public abstract static class Picker<F> {
        /**
         * Takes the whole frames off the front of from into out; an incomplete frame stays in from
         * for the next call.
         */
        public abstract void pick(List<Byte> from, List<F> out);
    }

    public abstract static class Listener<F> {
        protected abstract void onResponse(F response);
    }

    private final SerialPort port;
    private final ArrayList<Byte> buffer = new ArrayList<>();
    private final Map<C, Executor<K, F, ?, ?>> executors = new ConcurrentHashMap<>();
    private volatile Picker<F> picker;

    private SerialTransceiver(SerialPort port) {
        this.port = port;
        port.setDataListener(this::receive);
    }

    public static <C, K, F extends Frame> SerialTransceiver<C, K, F> create(String path, int baudRate) {
        return new SerialTransceiver<>(SerialPort.create(path, baudRate));
    }

    public static <C, K, F extends Frame> SerialTransceiver<C, K, F> create(SerialPort.Config config) {
        return new SerialTransceiver<>(SerialPort.create(50L, config));
    }

    public static <C, K, F extends Frame> SerialTransceiver<C, K, F> create(long pollMillis, SerialPort.Config config) {
        return new SerialTransceiver<>(SerialPort.create(pollMillis, config));
    }

    public void open() throws IOException {
        discardPartialFrame();
        port.open();
    }

    public void close() {
        port.close();
    }

    /** Replaces what was registered under command. */
    public void register(C command, Executor<K, F, ?, ?> executor) {
        executor.transceiver = this;
        executors.put(command, executor);
    }

    public Executor<K, F, ?, ?> lookup(C command) {
        return executors.get(command);
    }

    /** Without a picker incoming bytes are dropped. */
    public void setResponsePicker(Picker<F> picker) {
        this.picker = picker;
    }

    private void discardPartialFrame() {
        synchronized (buffer) {
            buffer.clear();
        }
    }

    private void receive(byte[] data) {
        final List<F> frames = new ArrayList<>();
        synchronized (buffer) {
            for (byte b : data) {
                buffer.add(b);
            }
            final Picker<F> p = picker;
            if (p == null) {
                buffer.clear();
                return;
            }
            p.pick(buffer, frames);
            // Delivered under the lock, so an executor's prepareSend waits until a frame has
            // reached every executor, and a clearReceived after it drops that frame.
            for (F frame : frames) {
                final Object key = frame.getKey();
                for (Executor<K, F, ?, ?> executor : executors.values()) {
                    if (executor.keys.contains(key)) {
                        executor.onFrame(frame);
                    }
                }
            }
        }
    }

    /**
     * One command's exchange: it sends bytes and receives the frames whose keys it was built with.
     * Frames are queued for poll/take (the oldest dropped past CAPACITY), or go to the listener
     * once one is set.
     *
     * @param <P> what execute takes
     * @param <R> what execute returns
     */
    public abstract static class Executor<K, F extends Frame, P, R> {
        private static final int CAPACITY = 4096;

        private final List<Object> keys;
        /** Whether the caller may abort a running exchange; true unless built Unabortable. */
        protected final boolean cancelable;
        private final ArrayDeque<F> received = new ArrayDeque<>();
        private volatile Listener<F> listener;
        private volatile SerialTransceiver<?, ?, ?> transceiver;

        @SafeVarargs
        protected Executor(K... keys) {
            this.keys = Arrays.asList((Object[]) keys);
            this.cancelable = true;
        }

        @SafeVarargs
        protected Executor(AbortMode abortMode, Abortability abortability, K... keys) {
            this.keys = Arrays.asList((Object[]) keys);
            this.cancelable = abortability == Abortability.Abortable;
        }

        public abstract R execute(P parameter) throws Exception;

        public void setListener(Listener<F> listener) {
            this.listener = listener;
        }

        /** Called on the port's reader thread with each frame of this executor's keys. */
        protected void onFrame(F frame) {
            final Listener<F> l = listener;
            if (l != null) {
                l.onResponse(frame);
                return;
            }
            synchronized (received) {
                if (received.size() == CAPACITY) {
                    received.poll();
                }
                received.add(frame);
                received.notifyAll();
            }
        }

        protected void send(byte[] bytes) throws IOException {
            final SerialTransceiver<?, ?, ?> t = transceiver;
            if (t == null) {
                throw new IOException("executor is not registered");
            }
            t.port.write(bytes);
        }

        /** Drops an incomplete frame left in the link's buffer by an earlier exchange. */
        protected void prepareSend() {
            final SerialTransceiver<?, ?, ?> t = transceiver;
            if (t != null) {
                t.discardPartialFrame();
            }
        }

        /** Drops the frames queued so far. */
        protected void clearReceived() {
            synchronized (received) {
                received.clear();
            }
        }

        /** The next frame, or null after timeoutMillis; null also on interrupt, which stays set. */
        protected F poll(long timeoutMillis) {
            try {
                return take(timeoutMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        /** The next frame, or null after timeoutMillis. */
        protected F take(long timeoutMillis) throws InterruptedException {
            final long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
            synchronized (received) {
                while (received.isEmpty()) {
                    final long left = end - System.nanoTime();
                    if (left <= 0) {
                        return null;
                    }
                    TimeUnit.NANOSECONDS.timedWait(received, left);
                }
                return received.poll();
            }
        }
    }

    /**
     * An executor that sends toBytes(parameter) and returns toResponse of the first frame that
     * comes within its timeout, or null.
     */
    public abstract static class Timed<K, F extends Frame> extends Executor<K, F, Object, Object> {
        private final long timeout;

        @SafeVarargs
        protected Timed(long timeout, AbortMode abortMode, Abortability abortability, K... keys) {
            super(abortMode, abortability, keys);
            this.timeout = timeout;
        }

        public long getTimeout() {
            return timeout;
        }

        protected abstract Object toResponse(F frame);

        protected abstract byte[] toBytes(Object parameter);

        @Override
        public Object execute(Object parameter) throws IOException {
            prepareSend();
            clearReceived();
            send(toBytes(parameter));
            final F frame = poll(timeout);
            return frame == null ? null : toResponse(frame);
        }
    }
}
