/*
 * Runs a single low-frequency tag reader on a serial port at 9600 baud and forwards parsed tags to
 * a listener. open takes the reader handle, powers it on as TransceiverModelA and opens the port
 * with a data listener. That listener splits incoming text into '#'-terminated frames, drops the
 * first, parses the rest as TagInfoImpl and passes them through tagListener to whatever listener
 * is currently set. startScan and stopScan write fixed command frames; close releases the port and
 * handle and resets the per-session state so open can be called again. open, startScan and
 * stopScan refuse to run on the thread that last delivered a tag.
 */
package com.ralvivan;

import com.ralvivan.function.openapi.unstable.StLf;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;

/**
 * 该类只能有一个实例在工作.
 */
public class TagReader {
    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    static private final TagReader INSTANCE = new TagReader();
    //收到的第一帧被丢弃,此标志记录是否已丢弃
    private boolean firstFrameSkipped = false;


    static public final TagReader getInstance() {
        return INSTANCE;
    }

    private TagReader() {
    }

    /**
     * Non-null between a successful open and close, and it also serves as the opened flag.
     */
    SerialPort serial;

    /**
     * Set to the delivering thread each time a tag is passed on, so the guarded methods can detect
     * calls made from inside the listener.
     */
    Thread callbackThread;

    synchronized public boolean open() {
        if (serial != null)
            throw new IllegalStateException("this instance had been inited");

        if (Thread.currentThread() == callbackThread)
            throw new IllegalStateException("Do not call this method in call back thread");

        // A non-empty collision set means the handle is unavailable, and open returns false before
        // powering anything on.
        if (AppContext.getInstance().getHandleProvider().getLfHandle().obtainOrCollision().size() >0)
            return false;

        AppContext.getInstance().getHandleProvider().getLfHandle().powerOn(
                AppContext.HandleProvider.LfHandle.TransceiverModel.TransceiverModelA
        );

        callbackThread = null;

        serial = SerialPort.create(
                AppContext.getInstance().getHandleProvider().getLfHandle().getDevicePath(), 9600);

        // Each open installs a new listener with a new empty line buffer, so partial text from an
        // earlier session is not carried over.
        serial.setDataListener(
                new SerialPort.DataListener() {
                    // Chunks are gathered into lines ending in '#'.
                    private final StringBuilder line = new StringBuilder();

                    @Override
                    public void onData(byte[] data) {
                        line.append(new String(data));
                        // All complete frames in the buffer are handled in one call, and text
                        // after the last '#' waits for more data; "$A#$B" yields "$A#" and keeps
                        // "$B".
                        for (int end = line.indexOf("#"); end >= 0; end = line.indexOf("#")) {
                            String frame = line.substring(0, end + 1);
                            line.delete(0, end + 1);
                            // The first frame after open is discarded; close resets the flag for
                            // the next session.
                            if (!firstFrameSkipped) {
                                firstFrameSkipped = true;
                            } else {
                                callbackThread = Thread.currentThread();
                                // A bad frame is printed and dropped; the lines after it still go out.
                                try {
                                    tagListener.onNewTag(new TagInfoImpl(frame));
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );

        boolean ret = false;

        try {
            serial.open();
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed open is rolled back by close, which powers off, relinquishes the handle and
            // clears serial.
            close();
        }
        return ret;
    }

    /**
     * Does nothing if the port is not open; otherwise undoes open and resets callbackThread and
     * firstFrameSkipped.
     */
    synchronized public void close() {
        if (serial != null) {
            serial.close();
            AppContext.getInstance().getHandleProvider().getLfHandle().powerOff();
            AppContext.getInstance().getHandleProvider().getLfHandle().relinquish();
            serial = null;
            callbackThread = null;
            firstFrameSkipped = false;
        }
    }

    synchronized public void startScan() {
        // Throws IllegalStateException when the port is not open.
        if (serial == null)
            throw new IllegalStateException("this instance had been inited");

        if (Thread.currentThread() == callbackThread)
            throw new IllegalStateException("Do not call this method in call back thread");

        try {
            // Commands are framed as the tag frames are: '$', body, XOR of the body in two hex
            // digits, '#'.
            serial.write(
                    "$SCAN1F#".getBytes()
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void stopScan() {
        if (serial == null)
            throw new IllegalStateException("this instance had been inited");

        if (Thread.currentThread() == callbackThread)
            throw new IllegalStateException("Do not call this method in call back thread");

        try {
            serial.write(
                    "$STOP18#".getBytes()
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the volatile listener once into a local, so a concurrent setTagListener cannot make
     * the null check and the call see different values; with no listener set, tags are dropped.
     */
    final private StLf.TransceiverModelA.TagInfoListener tagListener =
            new StLf.TransceiverModelA.TagInfoListener() {
                @Override
                public void onNewTag(StLf.TransceiverModelA.TagInfo tagInfo) {
                    StLf.TransceiverModelA.TagInfoListener temp = listener;
                    if (temp != null)
                        temp.onNewTag(tagInfo);
                }
            };

    private volatile StLf.TransceiverModelA.TagInfoListener listener;



    /**
     * Not synchronized; the volatile field makes the new listener visible to the delivering
     * thread, and null stops forwarding.
     */
    public void setTagListener(StLf.TransceiverModelA.TagInfoListener lisener) {
        this.listener = lisener;
    }


    public static class TagInfoImpl extends StLf.TransceiverModelA.TagInfo {
        private final StLf.TransceiverModelA.TagInfo.TagType type;
        private final int countryCode;
        private final long uid;

        /**
         * A frame is 20 characters: '$', 16 body characters, two hex check digits at positions 17
         * and 18, and '#'. The check is the XOR of the body characters compared with the hex
         * value; for example, "1F" parses to 31.
         */
        private TagInfoImpl(String firstLine) {
            if (firstLine == null)
                throw new IllegalArgumentException();
            if (firstLine.length() != 20)
                throw new IllegalArgumentException();
            if (!firstLine.startsWith("$"))
                throw new IllegalArgumentException();
            if (!firstLine.endsWith("#"))
                throw new IllegalArgumentException();

            byte verifyTarget=0;
            for (int i = 1; i < 17; i++) {
                verifyTarget ^= firstLine.charAt(i);
            }
            byte verifyActual=(byte)(Short.valueOf(firstLine.substring(17,19),16).byteValue());

            if(verifyTarget!=verifyActual)
                throw new IllegalArgumentException();


            // The body holds one type letter, three country digits and twelve UID digits.
            String typeFild = firstLine.substring(1, 2);
            String country = firstLine.substring(2, 5);
            String uid = firstLine.substring(5, 17);

            // Letters other than E and F leave type null instead of failing.
            if (typeFild.equals("E"))
                this.type = StLf.TransceiverModelA.TagInfo.TagType.EMID;
            else if (typeFild.equals("F"))
                this.type = StLf.TransceiverModelA.TagInfo.TagType.FDX_B;
            else
                this.type = null;

            // Both fields are parsed as decimal; non-digits throw NumberFormatException, a
            // subclass of IllegalArgumentException, so the listener's catch drops such frames too.
            this.countryCode = (Integer) Integer.valueOf(country);
            this.uid =(Long) Long.valueOf(uid);
        }

        @Override
        public int countryCode() {
            return countryCode;
        }

        @Override
        public long uid() {
            return uid;
        }

        @Override
        public StLf.TransceiverModelA.TagInfo.TagType type() {
            return type;
        }
     }
}
