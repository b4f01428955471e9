/*
 * Drives a model C transceiver over a 19200-baud serial port through one eagerly created shared
 * instance. start powers the handle on and opens the port, and stop undoes both. transmit and
 * checkPresence each write a single byte and need a started instance. The port's data listener
 * sends a lone 0xB2 byte to the ackReceived flag that checkPresence waits on. It packs all other
 * bytes into 6-byte frames that become ModelCTagInfo objects, passed through internalListener to
 * whatever listener is set.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.function.openapi.unstable.StLf;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class LfModelC {

    private LfModelC() {
    }

    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static final LfModelC instance = new LfModelC();

    public static final LfModelC getInstance() {
        return instance;
    }

    SerialPort port;
    Thread readerThread;
    final AtomicBoolean ackReceived = new AtomicBoolean(false);

    public synchronized boolean start() {
        if (port != null)
            throw new IllegalStateException("this instance had been inited");
        if (Thread.currentThread() == readerThread) {
            throw new IllegalStateException("Do not call this method in call back thread");
        }
        // A non-empty result from obtainOrCollision makes start return false before anything is
        // powered on.
        if (AppContext.getInstance().getHandleProvider().getLfHandle().obtainOrCollision().size() != 0) {
            return false;
        }
        AppContext.getInstance().getHandleProvider().getLfHandle().powerOn(AppContext.HandleProvider.LfHandle.TransceiverModel.TransceiverModelC);
        readerThread = null;
        port = SerialPort.create(AppContext.getInstance().getHandleProvider().getLfHandle().getDevicePath(), 19200);
        port.setDataListener(new SerialPort.DataListener() {
            // There is no checksum or resynchronisation step here. Each run of six consecutive
            // bytes becomes one tag.
            private final byte[] frame = new byte[6];
            private int frameLen = 0;

            @Override
            public void onData(byte[] readBuffer) {
                if (readerThread == null)
                    readerThread = Thread.currentThread();
                // A lone 0xB2 byte wakes checkPresence. Any other chunk is gathered into 6-byte
                // tag frames.
                if (readBuffer.length == 1 && readBuffer[0] == (byte) 0xB2) {
                    synchronized (ackReceived) {
                        ackReceived.set(true);
                        ackReceived.notifyAll();
                    }
                } else {
                    for (byte b : readBuffer) {
                        frame[frameLen++] = b;
                        if (frameLen == frame.length) {
                            frameLen = 0;
                            // Cloned because the next bytes overwrite frame while the listener may
                            // still hold the tag.
                            internalListener.onNewTag(new ModelCTagInfo(frame.clone()));
                        }
                    }
                }
            }
        });
        // On failure, stop closes the port and releases the power and the handle, leaving port
        // null so start can be retried.
        try {
            port.open();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            stop();
            return false;
        }
    }

    public synchronized void stop() {
        if (port == null)
            return;
        port.close();
        AppContext.getInstance().getHandleProvider().getLfHandle().powerOff();
        AppContext.getInstance().getHandleProvider().getLfHandle().relinquish();
        port = null;
        readerThread = null;
    }

    /**
     * Writes the single byte 0xAA. A write failure is only printed.
     */
    public synchronized void transmit() {
        if (port == null)
            throw new IllegalStateException("this instance has not been inited");
        if (Thread.currentThread() == readerThread) {
            throw new IllegalStateException("Do not call this method in call back thread");
        }
        try {
            port.write(new byte[]{(byte) 0xAA});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handshake as model B, but the acknowledgement is 0xB2. Returns true if it arrives
     * within about 1000 ms, and null on write failure or timeout, never false.
     */
    public synchronized Boolean checkPresence() {
        if (port == null)
            throw new IllegalStateException("this instance has not been inited");
        if (Thread.currentThread() == readerThread) {
            throw new IllegalStateException("Do not call this method in call back thread");
        }
        synchronized (ackReceived) {
            ackReceived.set(false);
            try {
                port.write(new byte[]{(byte) 0xBB});
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            boolean interrupted = Thread.interrupted();
            long begain = SystemClock.elapsedRealtime();
            do {
                // Remaining wait budget. For example, begain 2000 and now 3000 give gap 0, which
                // ends the loop as a timeout.
                long gap = 1000 + begain - SystemClock.elapsedRealtime();
                if (gap <= 0) {
                    break;
                }
                try {
                    ackReceived.wait(gap);
                    if (ackReceived.get()) break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                }
            } while (true);
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return ackReceived.get() ? true : null;
        }
    }

    /**
     * The uid is built by Bytes.toLong from bytes 0 to 4, passed in that order.
     */
    static public class ModelCTagInfo extends StLf.TransceiverModelC.TagInfo {

        private final long uid;

        private ModelCTagInfo(byte[] readBuffer) {
            if (readBuffer == null) {
                throw new IllegalArgumentException();
            }
            if (readBuffer.length != 6) {
                throw new IllegalArgumentException();
            }
            this.uid = Bytes.toLong(readBuffer[0], readBuffer[1], readBuffer[2], readBuffer[3], readBuffer[4]);
        }

        @Override
        public long uid() {
            return uid;
        }
    }

    private volatile StLf.TransceiverModelC.TagInfoListener listener;

    public void setListener(StLf.TransceiverModelC.TagInfoListener lisener) {
        this.listener = lisener;
    }

    /**
     * Reads listener once per tag, so a listener cleared concurrently is not called after the null
     * check. With no listener set, tags are dropped.
     */
    private final StLf.TransceiverModelC.TagInfoListener internalListener = new StLf.TransceiverModelC.TagInfoListener() {
        @Override
        public void onNewTag(StLf.TransceiverModelC.TagInfo tagInfo) {
            StLf.TransceiverModelC.TagInfoListener l = listener;
            if (l != null)
                l.onNewTag(tagInfo);
        }
    };
}
