package com.ralvivan.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

/**
 * Stands in for android.net.LocalSocket under Robolectric: a JVM UNIX-domain channel connected to
 * the socket file ShadowLocalServerSocket binds for the name. The descriptor (for select) and the
 * count of readable bytes come from the channel itself, which needs the JVM option
 * --add-opens java.base/sun.nio.ch=ALL-UNNAMED.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel channel;
    private InputStream input;
    private OutputStream output;

    @Implementation
    protected void __constructor__() {
    }

    /**
     * The socket type is ignored here, so every socket is a stream channel; Android's
     * LocalSocket(int) accepts only its datagram, stream and seqpacket types and throws
     * IllegalArgumentException for others.
     */
    @Implementation
    protected void __constructor__(int sockType) {
    }

    void attach(SocketChannel accepted) {
        channel = accepted;
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        if (channel != null) {
            throw new IOException("already connected");
        }
        // Only the address name is used, as a socket file path, and its namespace is ignored,
        // unlike Android, which tells abstract, reserved and filesystem names apart.
        channel = SocketChannel.open(UnixDomainSocketAddress.of(ShadowLocalServerSocket.socketPath(endpoint.getName())));
    }

    @Implementation
    protected synchronized InputStream getInputStream() throws IOException {
        if (input == null) {
            input = new FilterInputStream(Channels.newInputStream(connected())) {
                @Override
                public int available() throws IOException {
                    return (Integer) call("available");
                }
            };
        }
        return input;
    }

    @Implementation
    protected synchronized OutputStream getOutputStream() throws IOException {
        if (output == null) {
            output = Channels.newOutputStream(connected());
        }
        return output;
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        try {
            return channel == null ? null : (FileDescriptor) call("getFD");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }

    private SocketChannel connected() throws IOException {
        if (channel == null) {
            throw new IOException("not connected");
        }
        return channel;
    }

    private Object call(String method) throws IOException {
        try {
            Method m = channel.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(channel);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("needs --add-opens java.base/sun.nio.ch=ALL-UNNAMED", e);
        }
    }
}
