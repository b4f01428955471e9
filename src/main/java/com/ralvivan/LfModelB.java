/*
 * Drives a transceiver of model B or B2 over a 19200-baud serial port and turns its byte stream
 * into tag callbacks. getInstance creates one shared instance and fixes it to the first model
 * requested. start must succeed before transmit or checkPresence, and stop releases the port and
 * the handle. The port's data listener runs on the callback thread. It routes a lone 0xB1 byte to
 * the ackReceived flag that checkPresence waits on. All other bytes go into 8-byte frames, which
 * ModelBTagFrame checks and decodes before they reach the listener set for the current model.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.function.openapi.unstable.StLf;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class LfModelB {


    private static LfModelB instance ;

    /**
     * The model this instance was built for. getInstance compares later requests against it, and
     * both the frame decoder and the dispatch switch on it.
     */
    private final StLf.TransceiverModel model ;

    /**
     * The same model expressed in the handle's own enum, passed to powerOn in start.
     */
    private final AppContext.HandleProvider.LfHandle.TransceiverModel modelType ;
    private LfModelB(StLf.TransceiverModel model) {
        if (model == null) {
            throw new IllegalArgumentException() ;
        }
        this.model = model ;
        // Only the two B variants map here. getInstance already rejects every other model before
        // reaching this constructor.
        switch (model) {
            case TransceiverModelB:
                modelType = AppContext.HandleProvider.LfHandle.TransceiverModel.TransceiverModelB ;
                break;
            case TransceiverModelB2:
                modelType = AppContext.HandleProvider.LfHandle.TransceiverModel.TransceiverModelB2 ;
                break;
            default:
                throw new IllegalArgumentException("unsupported lf model on this class ,there must be some bug in sdk") ;
        }

    }

    /**
     * Static and synchronized, so two threads cannot both see instance as null and build two
     * objects. The first model requested sticks: after getInstance(TransceiverModelB), a call with
     * TransceiverModelB2 throws instead of returning the shared instance.
     */
    public static final synchronized LfModelB getInstance(StLf.TransceiverModel model) {
        if (model == null) {
            throw new IllegalArgumentException("null is not allowed") ;
        }
        switch (model) {
            case TransceiverModelB:
            case TransceiverModelB2:
                if (instance == null) {
                    instance = new LfModelB(model) ;
                }
                if (instance.model != model) {
                    throw new IllegalArgumentException("a different model is not allowed, pre model is "+instance.model+" current model is "+model) ;
                }
                return instance ;
            default:


                throw new IllegalArgumentException("unsupported model " + model) ;
        }
    }

    /**
     * Non-null only between a successful start and stop. Every public method checks it as the
     * started marker.
     */
    SerialPort port ;
    /**
     * The thread that delivers port callbacks, recorded on the first callback. Methods that would
     * block waiting on that thread refuse to run on it.
     */
    Thread readerThread ;
    final AtomicBoolean ackReceived = new AtomicBoolean(false) ;
    /**
     * Returns false without powering on when obtainOrCollision reports a non-empty result. Throws
     * if the instance is already started.
     */
    public synchronized boolean start() {
        if (port != null)
            throw new IllegalStateException("this instance had been inited") ;
        if (Thread.currentThread() == readerThread) {
            throw new IllegalStateException("Do not call this method in call back thread") ;
        }
        if (AppContext.getInstance().getHandleProvider().getLfHandle().obtainOrCollision().size() != 0) {
            return false ;
        }
        AppContext.getInstance().getHandleProvider().getLfHandle().powerOn(modelType);
        // Reset so that the new port's first callback records its own thread.
        readerThread = null ;
        port = SerialPort.create(AppContext.getInstance().getHandleProvider().getLfHandle().getDevicePath(),19200) ;
        port.setDataListener(new SerialPort.DataListener() {
            // Bytes are kept across calls, because one onData chunk may hold part of a frame or
            // several frames.
            private final byte[] frame = new byte[8] ;
            private int frameLen = 0 ;

            @Override
            public void onData(byte[] readBuffer) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("LfModelB134K6830Impl","收到原始信息："+Bytes.toHexString(readBuffer));
                }
                if (readerThread == null)
                    readerThread = Thread.currentThread() ;
                // A lone 0xB1 byte is the acknowledgement checkPresence waits for, and every other
                // chunk is gathered into 8-byte tag frames. The flag is set while holding the monitor, so a
                // waiter in checkPresence cannot miss the notify.
                if (readBuffer.length == 1 && readBuffer[0] == (byte) 0xB1) {
                    synchronized (ackReceived) {
                        ackReceived.set(true);
                        ackReceived.notifyAll();
                    }
                } else {
                    for (byte b : readBuffer) {
                        // frameLen counts filled slots. Decoding is tried only once it reaches 8.
                        frame[frameLen++] = b ;
                        if (frameLen < frame.length)
                            continue ;
                        ModelBTagFrame tag ;
                        try {
                            tag = ModelBTagFrame.decode(model, frame) ;
                        } catch (IllegalArgumentException e) {
                            // Drop the oldest byte and look for the start of a frame again.
                            System.arraycopy(frame, 1, frame, 0, frame.length - 1) ;
                            // For example, if bytes x0..x7 fail, x1..x7 move to slots 0..6 and the
                            // next byte lands in slot 7. Decoding is therefore retried one byte
                            // later each time until a frame checks.
                            frameLen = frame.length - 1 ;
                            continue ;
                        }
                        // A good frame is consumed whole, so the next one starts at slot 0.
                        frameLen = 0 ;
                        switch (model) {
                            case TransceiverModelB:
                                // The listener is read into a local once, so a concurrent
                                // setListenerB(null) cannot clear it between the null check and
                                // the call.
                                StLf.TransceiverModelB.TagInfoListener l = listenerB;
                                if (l != null)
                                    l.onNewTag(tag.asTagInfo());
                                break;
                            case TransceiverModelB2:
                                StLf.TransceiverModelB2.TagInfoListener l2 = listenerB2;
                                if (l2 != null)
                                    l2.onNewTag(tag.asTagInfoB2());
                                break;
                            default:
                                throw new IllegalStateException("unknown model :" + model);
                        }
                    }
                }
            }
        });
        // If opening fails, stop closes the port, powers off and relinquishes the handle. It
        // leaves port null, so start may be tried again.
        try {
            port.open() ;
            return true ;
        } catch (IOException e) {
            e.printStackTrace();
            stop() ;
            return false ;
        }
    }

    /**
     * Returns at once when not started, so a second call, or the call from start's failure path,
     * is harmless.
     */
    public synchronized void stop() {
        if (port == null)
            return;
        port.close() ;
        AppContext.getInstance().getHandleProvider().getLfHandle().powerOff();
        AppContext.getInstance().getHandleProvider().getLfHandle().relinquish();
        port = null ;
        readerThread = null ;
    }

    /**
     * Writes the single byte 0xAA. A write failure is printed and otherwise ignored.
     */
    public synchronized void transmit() {
        if (port == null)
            throw new IllegalStateException("this instance has not been inited");
        if (Thread.currentThread() == readerThread) {
            throw new IllegalStateException("Do not call this method in call back thread") ;
        }
        try {
            if (DebugLog.isEnabled()) {
                DebugLog.log("LfModelB134K6830Impl","transmite");
            }
            port.write(new byte[] {(byte) 0xAA});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the 0xB1 acknowledgement arrives within about 1000 ms of writing 0xBB.
     * Returns null on write failure or timeout, and never false. It must not run on the callback
     * thread, because that thread sets ackReceived, so waiting there could only time out.
     */
    public synchronized Boolean checkPresence() {
        if (port == null)
            throw new IllegalStateException("this instance has not been inited");
        if (Thread.currentThread() == readerThread) {
            throw new IllegalStateException("Do not call this method in call back thread") ;
        }
        // The monitor is held from clearing the flag through the wait. An acknowledgement arriving
        // right after the write therefore blocks until wait releases the monitor, and is not lost.
        synchronized (ackReceived) {
            ackReceived.set(false);
            try {
                port.write( new byte[] {(byte) 0xBB}) ;
            } catch (IOException e) {
                e.printStackTrace();
                return null ;
            }
            // Clears a pending interrupt so that wait does not throw at once. The interrupt is
            // restored after the loop.
            boolean interrupted = Thread.interrupted();
            long begain = SystemClock.elapsedRealtime() ;
            do{
                // This is the rest of the 1000 ms budget. For example, if begain is 5000 and now
                // is 5300, gap is 700. An interrupt or a wake without the flag loops back with the
                // shorter gap, while a wake with the flag set or a timeout ends the loop.
                long gap = 1000 + begain - SystemClock.elapsedRealtime();
                if (gap <= 0) {
                    break ;
                }
                try {
                    ackReceived.wait(gap);
                    if (ackReceived.get())
                        break ;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true ;
                }
            } while (true);
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return ackReceived.get() ? true : null ;
        }
    }

    /**
     * Volatile so the callback thread sees a listener set from another thread. While it is null,
     * decoded B tags are dropped.
     */
    private volatile StLf.TransceiverModelB.TagInfoListener listenerB;

    public void setListenerB(StLf.TransceiverModelB.TagInfoListener lisener) {
        this.listenerB = lisener;
    }

    private volatile StLf.TransceiverModelB2.TagInfoListener listenerB2;

    public void setListenerB2(StLf.TransceiverModelB2.TagInfoListener lisener) {
        this.listenerB2 = lisener;
    }

    /**
     * An immutable decoded tag: a country code from the first two bytes and a uid from the next
     * five, which can be exposed as either model's TagInfo.
     */
    public static class ModelBTagFrame {

        /**
         * 解码8字节帧：[0..1]国码，[2..6]UID，整帧异或校验
         */
        public static ModelBTagFrame decode(StLf.TransceiverModel model, byte[] data) {

            if (data == null) {
                throw new IllegalArgumentException();
            }

            if (data.length != 8) {
                throw new IllegalArgumentException();
            }

            // The XOR of all eight bytes must be 0 for B and 0x3B for B2. For example, for B the
            // bytes 01 02 03 00 00 00 00 00 XOR to 0 and pass.
            byte crc8 = 0;
            for (int i = 0; i < 8; i++) {
                crc8 ^= data[i];
            }

            switch (model) {
                case TransceiverModelB:
                    if (crc8 != 0)
                        throw new IllegalArgumentException();
                    break;
                case TransceiverModelB2:
                    if (crc8 != 0x3B)
                        throw new IllegalArgumentException();
                    break;
                default:
                    throw new IllegalStateException("unknown TransceiverModel:" + model) ;
            }

            // Bytes go to Bytes.toLong in reverse order: 1 then 0 for the country code, and 6 down
            // to 2 for the uid. Byte 7 takes part only in the XOR check.
            return new ModelBTagFrame((int) Bytes.toLong(data[1], data[0]),
                    Bytes.toLong(data[6], data[5], data[4], data[3], data[2]));
        }

        private ModelBTagFrame(int countryCode, long uid) {
            this.countryCode = countryCode;
            this.uid = uid;
        }

        private final int countryCode;
        private final long uid;


        public int getCountryCode() {
            return countryCode;
        }

        public long getUid() {
            return uid;
        }

        /**
         * Each view reads through to this frame's fields on every call.
         */
        public StLf.TransceiverModelB.TagInfo asTagInfo() {
            return new StLf.TransceiverModelB.TagInfo() {
                @Override
                public int countryCode() {
                    return ModelBTagFrame.this.getCountryCode();
                }

                @Override
                public long uid() {
                    return ModelBTagFrame.this.getUid();
                }
            };
        }

        public StLf.TransceiverModelB2.TagInfo asTagInfoB2() {
            return new StLf.TransceiverModelB2.TagInfo() {
                @Override
                public int countryCode() {
                    return ModelBTagFrame.this.getCountryCode();
                }

                @Override
                public long uid() {
                    return ModelBTagFrame.this.getUid();
                }
            };
        }

    }

}
