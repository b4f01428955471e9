/*
 * Frames requests and replies over local sockets. Both sides feed incoming byte chunks through a
 * FrameReader for each stream, which cuts complete frames, and build outgoing frames with frame().
 * The server answers each decoded request on the thread that delivered the data: it calls
 * Callback.onRequest and sends back a frame that repeats the method and request ids. The client
 * gives each request a fresh id and parks a CompletableFuture in waiting until the reply with that
 * id completes it. A server is prepare()d and then start()ed; a client is open()ed and then
 * connect()ed before request() can send.
 */
package com.ralvivan;

import android.os.RemoteException;

import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests and replies over LocalSocketHelper's local sockets. Each message is one frame: method
 * id, request id and body length, each a 4-byte int (high byte first), then the body. A reply
 * repeats its request's method and request ids. Length -1 stands for a null body, -2 for a
 * request that the server failed to answer.
 */
public final class LocalChannel {
    private static final String TAG = "LocalChannel";
    /**
     * Three 4-byte ints: method id at offset 0, request id at 4 and body length at 8, so the body
     * starts at offset 12.
     */
    private static final int HEADER_SIZE = 12;
    /**
     * Length field of a null body; FrameReader treats any negative length as a header with no body
     * bytes after it.
     */
    private static final int NULL_BODY = -1;
    /**
     * Length field the server sends when its callback threw; the client turns it into a
     * RemoteException for the waiting request.
     */
    private static final int FAILED = -2;

    private LocalChannel() {
    }

    /**
     * Writes length as given, whatever the body is, so frame(m, r, FAILED, null) is a bare 12-byte
     * header whose length field reads -2.
     */
    private static byte[] frame(int methodId, int requestId, int length, byte[] body) {
        return Bytes.concat(Bytes.toBytes(methodId, 4), Bytes.toBytes(requestId, 4), Bytes.toBytes(length, 4),
                body == null ? new byte[0] : body);
    }

    /**
     * Derives the length from the body: null gives -1 and an empty array gives 0, so the receiver
     * can tell a null reply from an empty one. A 5-byte body gives a 17-byte frame.
     */
    private static byte[] frame(int methodId, int requestId, byte[] body) {
        return frame(methodId, requestId, body == null ? NULL_BODY : body.length, body);
    }

    /**
     * One decoded message; body is null whenever length is negative, and length keeps -1 and -2
     * apart.
     */
    private static final class Frame {
        final int methodId;
        final int requestId;
        final int length;
        final byte[] body;

        Frame(int methodId, int requestId, int length, byte[] body) {
            this.methodId = methodId;
            this.requestId = requestId;
            this.length = length;
            this.body = body;
        }
    }

    /** Joins the chunks of one stream and cuts whole frames from them. */
    private static final class FrameReader {
        /**
         * Bytes received but not yet forming a whole frame, kept between calls, so a reader serves
         * one stream only.
         */
        private byte[] pending = new byte[0];

        /**
         * Appends the chunk and cuts frames while a full header and its whole body are present.
         * Example: 20 pending bytes whose length field says 10 need 22, so nothing is cut and the
         * bytes wait for the next chunk. One chunk may yield several frames or none.
         */
        List<Frame> read(byte[] chunk) {
            pending = Bytes.concat(pending, chunk);
            List<Frame> frames = new ArrayList<Frame>();
            while (pending.length >= HEADER_SIZE) {
                int length = Bytes.toInt(Bytes.subArray(pending, 8, 12));
                // Negative lengths are clamped to 0 so that a -1 or -2 frame consumes only its
                // 12-byte header.
                int end = HEADER_SIZE + Math.max(length, 0);
                if (pending.length < end) {
                    break;
                }
                frames.add(new Frame(Bytes.toInt(Bytes.subArray(pending, 0, 4)), Bytes.toInt(Bytes.subArray(pending, 4, 8)),
                        length, length < 0 ? null : Bytes.subArray(pending, HEADER_SIZE, end)));
                // Keeps the bytes after this frame, which may be the start of the next one.
                pending = Bytes.subArray(pending, end, pending.length);
            }
            return frames;
        }
    }

    /**
     * Serves one socket name; each connected client gets its own FrameReader, keyed by the client
     * id the socket reports.
     */
    public static final class Server {
        public interface Callback {
            void onClientAccepted(int clientId);

            void onClientLeaving(int clientId);

            /** Returns the reply body, or null for none. */
            byte[] onRequest(int clientId, int methodId, byte[] payload);
        }

        private final String name;
        private final Callback callback;
        /**
         * A concurrent map, because the socket callbacks add, remove and look up readers while
         * prepare() may clear it.
         */
        private final Map<Integer, FrameReader> readers = new ConcurrentHashMap<Integer, FrameReader>();
        /**
         * Volatile because reply() reads it outside the lock that prepare(), start() and stop()
         * hold.
         */
        private volatile LocalSocketHelper.LocalSocketServer socket;

        private Server(String name, Callback callback) {
            this.name = name;
            this.callback = callback;
        }

        public static Server create(String name, Callback callback) {
            return new Server(name, callback);
        }

        public synchronized boolean isRunning() {
            return socket != null && socket.isRunning();
        }

        /** Readies a new socket server; false while one is running. */
        public synchronized boolean prepare() {
            if (isRunning()) {
                return false;
            }
            readers.clear();
            socket = new LocalSocketHelper.LocalSocketServer(name, 10, new LocalSocketHelper.LocalSocketServer.ServerCallback() {
                @Override
                public void onError(Exception e) {
                    DebugLog.error(TAG, name, " ", e);
                }

                @Override
                public void onClientConnected(int clientId) {
                    // The reader is registered before the callback hears of the client, so data
                    // that follows finds it.
                    readers.put(clientId, new FrameReader());
                    callback.onClientAccepted(clientId);
                }

                @Override
                public void onClientDisconnected(int clientId) {
                    // Dropping the reader discards any half-received frame from that client.
                    readers.remove(clientId);
                    callback.onClientLeaving(clientId);
                }

                @Override
                public void onData(int clientId, byte[] data) {
                    FrameReader reader = readers.get(clientId);
                    // Data from a client that has no reader, such as one already removed, is
                    // dropped.
                    if (reader == null) {
                        return;
                    }
                    // Requests are answered one after another on the thread that delivered the
                    // data, so a slow onRequest delays the later requests of that client.
                    for (Frame request : reader.read(data)) {
                        reply(clientId, request);
                    }
                }
            });
            return true;
        }

        /**
         * A RuntimeException from onRequest becomes a FAILED frame, so the client fails at once
         * instead of waiting for its time-out; other Throwables are not caught here. A failed send
         * is only logged, and the client then waits until its time-out.
         */
        private void reply(int clientId, Frame request) {
            byte[] reply;
            try {
                reply = frame(request.methodId, request.requestId, callback.onRequest(clientId, request.methodId, request.body));
            } catch (RuntimeException e) {
                DebugLog.error(TAG, name, " request ", request.methodId, " failed: ", e);
                reply = frame(request.methodId, request.requestId, FAILED, null);
            }
            try {
                socket.send3(clientId, reply);
            } catch (IOException | IllegalStateException e) {
                DebugLog.error(TAG, name, " reply to ", clientId, " lost: ", e);
            }
        }

        /**
         * Throws IllegalStateException if prepare() has never made a socket; an IOException from
         * the socket passes through.
         */
        public synchronized void start() throws IOException {
            if (socket == null) {
                throw new IllegalStateException("not prepared");
            }
            socket.start();
        }

        /**
         * Leaves socket and readers in place; prepare() replaces both before the next run.
         */
        public synchronized void stop() {
            if (socket != null) {
                socket.stop();
            }
        }
    }

    /**
     * Keeps one socket at a time: open() makes it, connect() starts it and disconnect() drops it.
     * Replies are matched to requests by request id.
     */
    public static final class Client {
        public interface Callback {
            /** A request from the server; the server side has no call that sends one. */
            byte[] onRequest(int id, byte[] payload);

            void onDisconnected();
        }

        private final String name;
        private final Callback callback;
        /**
         * Starts at 0 and goes up by one for each request, across reconnections too; after
         * Integer.MAX_VALUE it wraps to negative values.
         */
        private final AtomicInteger nextRequestId = new AtomicInteger();
        /**
         * Holds only requests in flight: request() adds its future before sending and removes it
         * in finally.
         */
        private final Map<Integer, CompletableFuture<byte[]>> waiting = new ConcurrentHashMap<Integer, CompletableFuture<byte[]>>();
        /**
         * Guarded by this; request() copies it under the lock and then works on the copy.
         */
        private LocalSocketHelper.LocalSocketClient socket;

        private Client(String name, Callback callback) {
            this.name = name;
            this.callback = callback;
        }

        public static Client create(String name, Callback callback) {
            return new Client(name, callback);
        }

        /** True when a server serves the name. */
        public synchronized boolean open() {
            if (socket == null || !socket.isRunning()) {
                socket = newSocket();
            }
            return socket.isGuardPresent();
        }

        /** Ready to connect: opened and not connected yet. */
        public synchronized boolean prepare() {
            // Also false after disconnect() or a failed connect(), since both set socket to null,
            // so open() has to run again.
            return socket != null && !socket.isRunning();
        }

        /**
         * Needs a socket from open(); on IOException the socket is dropped, so the next attempt
         * has to call open() first.
         */
        public synchronized boolean connect() {
            try {
                socket.start();
                return true;
            } catch (IOException e) {
                DebugLog.error(TAG, name, " connect: ", e);
                socket = null;
                return false;
            }
        }

        public synchronized boolean isConnected() {
            return socket != null && socket.isRunning();
        }

        public synchronized void disconnect() {
            if (socket != null) {
                socket.stop();
                socket = null;
            }
            // Fails the futures of all waiting requests, so request() calls that are blocked throw
            // an IOException now rather than at their time-out.
            failWaiting(new IOException("disconnected"));
        }

        /**
         * Sends a request and waits up to timeoutMs for its reply body (null when the server sent
         * none).
         */
        public byte[] request(int methodId, byte[] payload, int timeoutMs)
                throws RemoteException, IOException, InterruptedException, TimeoutException {
            // The lock is held only to copy the field, so a long wait for a reply does not block
            // disconnect() or open().
            LocalSocketHelper.LocalSocketClient connected;
            synchronized (this) {
                connected = socket;
            }
            if (connected == null || !connected.isRunning()) {
                throw new IOException("not connected");
            }
            int requestId = nextRequestId.getAndIncrement();
            CompletableFuture<byte[]> reply = new CompletableFuture<byte[]>();
            // The future is registered before sending, so a reply that arrives before get() still
            // finds it.
            waiting.put(requestId, reply);
            try {
                connected.send2(frame(methodId, requestId, payload));
                // A TimeoutException leaves this method unchanged; finally removes the future, so
                // a reply that comes later is only logged.
                return reply.get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                // A RemoteException comes from a FAILED reply, an IOException from failWaiting()
                // after a disconnect or a socket error.
                if (e.getCause() instanceof RemoteException) {
                    throw (RemoteException) e.getCause();
                }
                throw (IOException) e.getCause();
            } finally {
                waiting.remove(requestId);
            }
        }

        /**
         * Completes the futures but does not remove them; each request() removes its own in
         * finally.
         */
        private void failWaiting(Exception cause) {
            for (CompletableFuture<byte[]> reply : waiting.values()) {
                reply.completeExceptionally(cause);
            }
        }

        /**
         * Each socket gets its own FrameReader, so leftover bytes from an earlier connection never
         * join the new stream.
         */
        private LocalSocketHelper.LocalSocketClient newSocket() {
            final FrameReader reader = new FrameReader();
            return LocalSocketHelper.LocalSocketClient.create(name, new LocalSocketHelper.LocalSocketClient.ClientListener() {
                @Override
                public void onError(Exception error) {
                    // Fails every waiting request before telling the callback, so callers waiting
                    // for replies get an IOException.
                    failWaiting(new IOException(error));
                    callback.onDisconnected();
                }

                @Override
                public void onData(byte[] data) {
                    for (Frame reply : reader.read(data)) {
                        // Replies are matched by request id alone; the method id is used only in
                        // the failure message.
                        CompletableFuture<byte[]> waiter = waiting.get(reply.requestId);
                        if (waiter == null) {
                            DebugLog.log(TAG, name, " reply after its time-out: ", reply.requestId);
                        } else if (reply.length == FAILED) {
                            waiter.completeExceptionally(new RemoteException(name + " failed request " + reply.methodId));
                        } else {
                            waiter.complete(reply.body);
                        }
                    }
                }
            });
        }
    }
}
