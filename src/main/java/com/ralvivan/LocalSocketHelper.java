/*
 * Provides a client and a server over Android local sockets, each with a reader thread that polls
 * descriptors through SerialPort.select with a one-second timeout. The reader passes the bytes it
 * receives to a listener or callback. A ProcessLock named from the server name ties the two sides
 * together. The server takes this lock on start and releases it on stop, and the client refuses to
 * connect unless another holder owns it. The server's accept thread registers each connection
 * under a small integer id in a ClientRegistry. Its read thread snapshots the registry's
 * descriptors, selects on them, and reports data or disconnects by id. Neither class resets its
 * threads on stop, so each instance supports a single start.
 */
package com.ralvivan;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public final class LocalSocketHelper {

    private static final String placeholderTag = null;

    /**
     * Returns the descriptors ready within timeoutms; the readers treat null as a select error and
     * an empty array as a timeout.
     */
    protected static final FileDescriptor[] selectFds(final int timeoutms,
            final FileDescriptor... fds) {
        return SerialPort.select(timeoutms, fds);
    }

    /**
     * Both sides derive the same lock name from the server name, e.g. "svc" gives "svc___.guard",
     * which is how a client finds the server's lock.
     */
    private static final String guardFileName(final String serverName) {
        return serverName + "___.guard";
    }

    public final static class LocalSocketClient extends PackageStub {

        /**
         * Milliseconds to sleep when select reports readiness but no bytes are available yet.
         */
        private final int readIntervalMs = 10;
        private final static String TAG = "LcClientBase";
        private final String name;
        private final ProcessLock guard;
        private ClientListener listener;

        LocalSocketClient(String serverName, ClientListener listener) {
            if (serverName == null) {
                throw new IllegalArgumentException();

            }
            if (listener == null) {
                throw new IllegalArgumentException();
            }

            name = serverName;
            this.listener = listener;
            guard = ProcessLock.createProcessLock(guardFileName(name));
        }

        public final static LocalSocketClient create(final String name,
                final ClientListener listener) {
            return new LocalSocketClient(name, listener);
        }

        private LocalSocket socket;
        private Thread readThread;

        /**
         * Connects and launches a daemon reader; a second call throws IllegalStateException
         * because readThread stays set even after stop. The connection is refused with IOException
         * unless the guard lock is held by another holder, as a started server does.
         */
        public final synchronized void start() throws IOException {
            DebugLog.info(TAG, "local client to" + name + " init invoking");
            if (readThread != null) {
                throw new IllegalStateException();
            }
            if (!isGuardPresent()) {
                throw new IOException();
            }

            socket = new LocalSocket();
            try {
                socket.connect(new LocalSocketAddress(name));
            } catch (final IOException e) {
                // Closes the unconnected socket on failure before rethrowing, so the failed
                // attempt leaves no open socket behind.
                socket.close();
                throw e;
            }
            DebugLog.info(TAG, "local client to" + name + " connected");

            final LocalSocket connectedSocket;
            {
                connectedSocket = socket;
            }

            readThread = new Thread() {
                @Override
                public final void run() {

                    DebugLog.verbose(TAG, name, "readingThread:", " launched");
                    final Thread thizThread = Thread.currentThread();
                    InputStream in = null;
                    final FileDescriptor selectfileDescriptor;
                    try {
                        selectfileDescriptor = connectedSocket.getFileDescriptor();
                        in = connectedSocket.getInputStream();
                        while (true) {
                            // The one-second timeout lets the interrupt check below run at least
                            // once a second even when no data arrives.
                            final FileDescriptor[] selectResult = selectFds(
                                    1000, selectfileDescriptor);
                            if (selectResult == null) {
                                final int errno = SerialPort.NativeFunctions.getErrno();
                                DebugLog.verbose(TAG, "select errno:" + errno);
                                DebugLog.error(TAG, name + "readingThread:select 错误 "
                                        + errno);
                                return;
                            }
                            if (thizThread.isInterrupted()) {
                                DebugLog.info(TAG, name + "readingThread:isInterrupted");
                                return;
                            }
                            if (selectResult.length == 0) {
                                continue;
                            }
                            // A negative available ends the thread; zero leads to a short sleep
                            // and another select round.
                            final int available = in.available();
                            if (available < 0) {
                                DebugLog.info(TAG, name + "readingThread: over");
                                return;
                            }
                            if (available == 0) {
                                sleep(readIntervalMs);
                                continue;
                            }
                            // The buffer is sized to what was available at this moment, so each
                            // onData call carries the bytes that had arrived by then.
                            final byte[] buffer = new byte[available];
                            in.read(buffer);

                            DebugLog.log(TAG, "收到消息", buffer);

                            // The listener is read into a local so that the null check and the
                            // call see the same reference.
                            final ClientListener fetchedListener = listener;
                            if (fetchedListener != null) {
                                fetchedListener.onData(buffer);
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException caused by stop closing the socket is not reported,
                        // because stop interrupts this thread before closing.
                        if (!isInterrupted()) {
                            final ClientListener fetchedListener = listener;
                            if (fetchedListener != null) {
                                fetchedListener.onError(e);
                            }
                        }
                    } catch (InterruptedException e) {
                        if (DebugLog.isEnabled()) {
                            e.printStackTrace();
                        }
                    } finally {
                        // The socket is closed on every exit from the reader, including select
                        // errors and interruption.
                        try {
                            connectedSocket.close();
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            readThread.setDaemon(true);
            readThread.start();
        }

        public boolean isGuardPresent() {

            return guard.isLockedByOthers();
        }

        public synchronized boolean isStopped() {
            return !isRunning();
        }

        /**
         * Requires the reader to exist, be alive and not be interrupted, so right after stop's
         * interrupt this already returns false even if the thread has not finished.
         */
        public final synchronized boolean isRunning() {
            final Thread thread = readThread;
            return thread != null && thread.isAlive() && !thread.isInterrupted();
        }

        /**
         * Interrupts the reader, closes the socket to unblock it, then joins. If the caller is
         * interrupted while joining, the join is retried, and the caller's interrupt flag is
         * restored afterwards so it is not lost.
         */
        public final synchronized void stop() {
            DebugLog.verbose(TAG, "uninit()");
            final LocalSocket fetchedSocket;
            try {

                {
                    fetchedSocket = socket;
                }
                if (readThread != null) {
                    readThread.interrupt();
                }
                if (fetchedSocket != null) {
                    fetchedSocket.close();
                }

                boolean iscurrentThreadInterrupted = false;
                while (true) {

                    try {
                        if (readThread != null) {
                            readThread.interrupt();
                            readThread.join();
                        }
                    } catch (final InterruptedException e) {
                        if (DebugLog.isEnabled()) {
                            e.printStackTrace();
                        }
                        iscurrentThreadInterrupted = true;
                        continue;
                    }
                    break;
                }

                if (iscurrentThreadInterrupted) {
                    Thread.currentThread().interrupt();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes on the caller's thread while holding the instance monitor, so it cannot overlap
         * start or stop; before start it fails with IOException.
         */
        public final synchronized void send2(byte[] data) throws IOException {

            final LocalSocket fetchedSocket;
            {
                fetchedSocket = socket;
            }
            if (fetchedSocket == null) {
                throw new IOException("not inited");
            }

            DebugLog.log(TAG, "send()", data);
            fetchedSocket.getOutputStream().write(data);
        }

        public interface ClientListener {

            public void onError(Exception error);

            public void onData(byte[] data);
        }

    }

    public final static class LocalSocketServer {
        /**
         * Shared by the accept thread, which adds entries, and the read thread, which removes them
         * on disconnect; every registry method locks the registry itself.
         */
        protected final ClientRegistry clients = new ClientRegistry();

        public final synchronized boolean isStopped() {
            return !isRunning();
        }

        /**
         * Pause in milliseconds whenever the read thread has nothing to read; zero is allowed.
         */
        private final int readIntervalMs;

        private final static String TAG = "LcServerBase";
        private final String name;
        private final ProcessLock guard;
        private ServerCallback callback;

        /**
         * A null name or a negative interval gives IllegalArgumentException, while a null callback
         * gives NullPointerException.
         */
        LocalSocketServer(final String serverName, final int readIntervalMs,
                final ServerCallback callback) {
            if (serverName == null) {
                throw new IllegalArgumentException();
            }
            if (readIntervalMs < 0) {
                throw new IllegalArgumentException();
            }
            if (callback == null) {
                throw new NullPointerException();
            }

            this.name = serverName;
            this.readIntervalMs = readIntervalMs;
            this.callback = callback;
            this.guard = ProcessLock.createProcessLock(guardFileName(this.name));
        }

        public interface ServerCallback {
            void onError(Exception e);

            void onClientConnected(int clientId);

            void onClientDisconnected(int clientId);

            void onData(int clientId, byte[] data);

        }

        private LocalServerSocket serverSocket;

        /**
         * Takes the guard lock before binding and releases it again if binding fails. A second
         * start throws IllegalStateException because serverSocket is never cleared, and the thread
         * fields could not be started twice anyway.
         */
        public final synchronized void start() throws IOException {
            if (serverSocket != null) {
                throw new IllegalStateException();
            }

            if (callback == null) {
                throw new IllegalStateException();
            }

            if (guard.isLockedByOthers()) {
                throw new IOException();
            }

            guard.lock();

            try {
                serverSocket = new LocalServerSocket(name);
            } catch (final IOException e) {
                guard.unlock();
                throw e;
            }
            acceptThread.start();
            readThread.start();
        }

        /**
         * Copies the ids while holding the registry's monitor, the same one its synchronized
         * methods use, then unboxes them outside the lock.
         */
        public int[] getConnectedIds() {

            final Integer[] ks;
            synchronized (clients) {
                HashMap<Integer, ClientRegistry.ClientEntry> ss = clients.idToEntry;

                Set<Integer> kk = ss.keySet();
                kk.remove(null);
                ks = kk.toArray(new Integer[]{});
            }
            int[] iii = new int[ks.length];
            for (int i = 0; i < iii.length; i++) {
                iii[i] = ks[i];
            }
            return iii;
        }

        /**
         * If exactly one of the two threads has died or been interrupted, the whole server is
         * stopped so both halves end together; running requires both to be alive.
         */
        public final synchronized boolean isRunning() {

            if (serverSocket != null) {
                if (isAcceptThreadAlive() != isReadThreadAlive()) {
                    stop();
                }
                return isAcceptThreadAlive() && isReadThreadAlive();
            }
            return false;
        }

        /**
         * Closing the server socket unblocks accept with an IOException, which the accept thread
         * does not report because it was interrupted first. The read thread closes every client
         * socket through clear as it exits.
         */
        public final synchronized void stop() {
            acceptThread.interrupt();

            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }

            }

            /*
             * 终止读线程
             */
            readThread.interrupt();

            if (guard.isLockedByCurrentThread()) {
                guard.unlock();
            }
        }

        /**
         * Throws IllegalStateException for an id that is not registered, including one already
         * removed after its client disconnected.
         */
        public final synchronized void send3(final int id, final byte[] data)
                throws IOException {
            final OutputStream out = clients.outputOf(id);
            if (out == null) {
                throw new IllegalStateException();
            }
            out.write(data);
        }

        /**
         * Gives each accepted socket the next id counting up from 0. onClientConnected runs on
         * this thread after registration, so the id already works with send3 inside the callback.
         */
        private final Thread acceptThread = new Thread() {
            @Override
            public final void run() {
                int lastClientId = 0;
                DebugLog.info(TAG, "acceptingThread in");

                final LocalServerSocket serverSocket;
                {
                    // start assigns the field before starting this thread, so the local copy is
                    // set when accept begins.
                    serverSocket = LocalSocketServer.this.serverSocket;
                }
                try {
                    while (true) {
                        final LocalSocket localSocket = serverSocket.accept();

                        // skip ids that are still in use before registering the new client
                        while (clients.idToEntry.containsKey(lastClientId)) {
                            lastClientId++;
                        }

                        clients.register(localSocket, lastClientId);

                        DebugLog.info(TAG, "new client connected:" + lastClientId);

                        callback.onClientConnected(lastClientId);
                        lastClientId++;
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    if (!isInterrupted()) {
                        callback.onError(e);
                    }
                    try {
                        serverSocket.close();
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };

        public final synchronized boolean isAcceptThreadAlive() {
            return acceptThread.isAlive() && !acceptThread.isInterrupted();
        }

        /**
         * Loops until interrupted, selecting for up to one second on a snapshot of registered
         * descriptors. For each ready descriptor it either reads the available bytes and reports
         * them with the client's id, or treats zero available as a closed peer and unregisters it.
         * Idle and select-error rounds sleep readIntervalMs, so an empty registry is polled at
         * that rate.
         */
        private final Thread readThread = new Thread() {
            @Override
            public final void run() {

                try {
                    DebugLog.info(TAG, "readingThread in");
                    while (!isInterrupted()) {

                        // The snapshot is a copy, so the accept thread can register clients while
                        // select runs; new clients join on the next round.
                        final FileDescriptor[] selectedFiles = clients.snapshotFds();

                        if (selectedFiles == null) {
                            sleep(readIntervalMs);
                            continue;
                        }

                        if (selectedFiles.length == 0) {
                            sleep(readIntervalMs);
                            continue;
                        }

                        final FileDescriptor[] sFiles = selectFds(1000,
                                selectedFiles);
                        if (sFiles == null) {
							/* select 错误 */
                            sleep(readIntervalMs);
                            continue;
                        }

                        if (sFiles.length == 0) {
                            sleep(readIntervalMs);
                            continue;
                        }

                        for (int i = 0; i < sFiles.length; i++) {
                            final FileDescriptor fd = sFiles[i];
                            InputStream in = null;
                            try {
                                in = clients.streamOf(fd);
                                if (in == null) {
                                    continue;
                                }

                                // The descriptor was reported readable but nothing is available,
                                // which is taken as end of stream.
                                if (in.available() <= 0) {

									/* 目标已断开 */
                                    callback.onClientDisconnected(clients
                                            .idOf(in));
                                    // Unregistering after the callback lets idOf still resolve the
                                    // id for it; afterwards the socket is closed and all four maps
                                    // drop the entry.
                                    clients.unregister(in);
                                    continue;
                                } else {
                                    final byte[] readData;
                                    {
                                        readData = new byte[in.available()];
                                        in.read(readData);
                                        DebugLog.log(TAG, "读到一些数：", readData);
                                    }

                                    callback.onData(clients.idOf(in),
                                            readData);
                                }
                            } catch (final IOException e) {
                                // A read failure is handled like a disconnect, while any other
                                // exception, including one thrown from a callback, skips just this
                                // descriptor.
                                e.printStackTrace();
                                if (in != null) {
                                    callback.onClientDisconnected(clients
                                            .idOf(in));
                                    clients.unregister(in);
                                }
                                continue;
                            } catch (final Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                    }
                    // Whether the loop ends at the interrupt check or through an interrupted
                    // sleep, all client sockets are closed and the registry is emptied.
                    clients.clear();
                } catch (final InterruptedException e) {
                    if (DebugLog.isEnabled()) {
                        e.printStackTrace();
                    }
                    clients.clear();
                }
            }
        };

        public final synchronized boolean isReadThreadAlive() {
            return readThread.isAlive() && !readThread.isInterrupted();
        }

        /**
         * Indexes each client four ways, by socket, id, descriptor and input stream. The read
         * thread starts from a selected descriptor and then works from its stream, while send3
         * starts from an id. register and unregister keep all four maps in step.
         */
        static final class ClientRegistry {

            HashMap<LocalSocket, ClientEntry> socketToEntry
                    = new HashMap<LocalSocket, ClientEntry>();
            HashMap<Integer, ClientEntry> idToEntry = new HashMap<Integer, ClientEntry>();
            HashMap<FileDescriptor, ClientEntry> fdToEntry = new HashMap<FileDescriptor, ClientEntry>();
            HashMap<InputStream, ClientEntry> streamToEntry =
                    new HashMap<InputStream, ClientEntry>();

            /**
             * The streams are fetched once here; streamOf later hands back this same stream
             * object, which is how idOf and unregister find the entry again.
             */
            final public synchronized void register(final LocalSocket client,
                    final int id) throws IOException {

                final ClientEntry ce = new ClientEntry(client, id, client
                        .getFileDescriptor(), client.getInputStream(), client
                        .getOutputStream());
                {
                    socketToEntry.put(client, ce);
                    idToEntry.put(ce.id, ce);
                    fdToEntry.put(ce.fileDescriptor, ce);
                    streamToEntry.put(ce.inputStream, ce);
                }

            }
            final public synchronized Integer idOf(final InputStream in) {
                return streamToEntry.containsKey(in) ? streamToEntry.get(in).id
                        : null;
            }


            /**
             * Copies the descriptor keys into a fresh array that callers can select on without the
             * registry lock; the result is never null and is empty when no client is registered.
             */
            public synchronized final FileDescriptor[] snapshotFds() {
                Set<FileDescriptor> fds = fdToEntry.keySet();
                FileDescriptor[] ret = new FileDescriptor[fds.size()];


                int i = 0;
                for (FileDescriptor fd : fds) {
                    ret[i++] = fd;
                }


                return ret;
            }

            final public synchronized InputStream streamOf(final FileDescriptor fd) {
                return fdToEntry.containsKey(fd) ? fdToEntry.get(fd).inputStream
                        : null;
            }

            final public synchronized OutputStream outputOf(final int id) {

                return idToEntry.containsKey(id) ? idToEntry.get(id).outputStream
                        : null;
            }

            /**
             * Closes the socket and removes the entry from every map using the keys stored in it;
             * an unknown stream is ignored, so a repeated call for the same client does nothing.
             */
            final public synchronized void unregister(final InputStream is) {
                final ClientEntry ce = streamToEntry.get(is);
                if (ce != null) {

                    if (ce != null && ce.socket != null) {
                        try {
                            ce.socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    socketToEntry.remove(ce.socket);
                    idToEntry.remove(ce.id);
                    fdToEntry.remove(ce.fileDescriptor);
                    streamToEntry.remove(ce.inputStream);
                }
            }

            public final synchronized void clear() {
                // The sockets are copied into an array first, then closed, and only then are all
                // four maps emptied.
                LocalSocket[] kk = socketToEntry.keySet().toArray(
                        new LocalSocket[0]);
                for (int i = 0; i < kk.length; i++) {
                    try {
                        kk[i].close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                socketToEntry.clear();
                idToEntry.clear();
                fdToEntry.clear();
                streamToEntry.clear();
            }

            /**
             * Record of one connection; two entries are equal only with the same id and the very
             * same descriptor, streams and socket objects.
             */
            private final static class ClientEntry {
                private final int id;
                private final FileDescriptor fileDescriptor;
                private final InputStream inputStream;
                private final OutputStream outputStream;
                private final LocalSocket socket;
                private Integer cachedHash;

                public ClientEntry(LocalSocket socket,int id, FileDescriptor fileDescriptor,
                        InputStream inputStream, OutputStream outputStream) {
                    this.socket=socket;
                    this.id = id;
                    this.fileDescriptor = fileDescriptor;
                    this.inputStream = inputStream;
                    this.outputStream = outputStream;
                }

                // for use of collections.
                @Override
                public int hashCode() {
                    // The hash is computed on first use from the four objects' hashes and cached;
                    // all contributing fields are final, so the cached value stays valid.
                    if (cachedHash == null) {
                        cachedHash = fileDescriptor.hashCode();
                        cachedHash = cachedHash + inputStream.hashCode();
                        cachedHash = cachedHash + socket.hashCode();
                        cachedHash = cachedHash + outputStream.hashCode();
                    }
                    return cachedHash;
                }

                @Override
                public boolean equals(Object o) {
                    // Comparing hashes first rejects most mismatches before the per-field identity
                    // checks.
                    if (o != null && hashCode() == o.hashCode()
                            && o instanceof ClientEntry) {
                        ClientEntry that = ClientEntry.class.cast(o);
                        return (this.fileDescriptor == that.fileDescriptor
                                && this.id == that.id
                                && this.inputStream == that.inputStream
                                && this.socket == that.socket
                                && this.outputStream == that.outputStream);
                    }
                    return false;
                }
            }
        }

    }

}
