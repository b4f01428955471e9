package com.ralvivan.stubs;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import com.ralvivan.support.util.DevRoot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.ConnectException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stands in for android.net.LocalServerSocket under Robolectric, which has no local sockets. A name
 * of Android's abstract socket namespace becomes a UNIX-domain socket file in one folder (under the
 * device root when it is set, else under the temp folder), bound with the JVM's UNIX-domain
 * channels: binding a name that is bound already fails, as on Android, so ProcessLock excludes
 * across threads, instances and processes. Closing removes the file before it closes the channel, so
 * the name is free at once, as on Android, and never looks left over; a file that nobody listens on
 * any more (its process died) is taken over.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private ServerSocketChannel channel;
    private Path path;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        path = socketPath(name);
        Files.createDirectories(path.getParent());
        channel = bind(path);
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        SocketChannel accepted = channel.accept();
        LocalSocket socket = new LocalSocket();
        ((ShadowLocalSocket) Shadow.extract(socket)).attach(accepted);
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        if (channel.isOpen()) {
            Files.deleteIfExists(path);
            channel.close();
        }
    }

    /** Long names are shortened with a hash: a socket path may not exceed 107 bytes. */
    static Path socketPath(String name) {
        String root = System.getProperty(DevRoot.PROPERTY, "");
        Path dir = root.isEmpty() ? Paths.get(System.getProperty("java.io.tmpdir"), "android-abstract-sockets")
                : Paths.get(root, ".abstract-sockets");
        String file = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (file.length() > 40) {
            file = file.substring(0, 24) + "-" + Integer.toHexString(name.hashCode());
        }
        return dir.resolve(file);
    }

    private static ServerSocketChannel bind(Path path) throws IOException {
        for (int attempt = 0; ; attempt++) {
            ServerSocketChannel candidate = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            try {
                candidate.bind(UnixDomainSocketAddress.of(path));
                return candidate;
            } catch (IOException e) {
                candidate.close();
                if (attempt > 0 || !isStale(path)) {
                    throw e;
                }
                Files.deleteIfExists(path);
            }
        }
    }

    /** Connection refused means the file is left over; a full backlog or a connect means in use. */
    private static boolean isStale(Path path) {
        try (SocketChannel probe = SocketChannel.open(StandardProtocolFamily.UNIX)) {
            probe.configureBlocking(false);
            probe.connect(UnixDomainSocketAddress.of(path));
            return false;
        } catch (ConnectException e) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
