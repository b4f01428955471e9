/*
 * Drives a model D transceiver over a 9600-baud serial port with two stop bits, through one
 * eagerly created shared instance. It only reports tags: there is no transmit or presence check.
 * start powers the handle on and opens the port, and stop undoes both. The data listener skips
 * bytes until a 0x02 starts a 30-byte frame. onFrame then checks the end marker, the XOR checksum
 * and its complement, and splits the payload into six hex-text fields whose first character is the
 * lowest digit. It hands a ModelDTagInfo built from them to the current listener.
 */
package com.ralvivan;

import com.ralvivan.function.openapi.unstable.StLf;
import com.ralvivan.support.util.BitUtils;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>LfModelD是9600,386,8,2模式</p>
 * <p>接收30Byte，0x02开头，0x03或0x07结尾</p>
 *
 * @see StLf.TransceiverModelD.TagInfo
 */
public class LfModelD {
    private static final String LOG_TAG = "LfModelDSmcHrm20Impl" ;

    private LfModelD() {
    }

    private static final LfModelD instance = new LfModelD();

    public static final LfModelD getInstance() {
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
        // A non-empty result from obtainOrCollision makes start return false before powering on.
        if (AppContext.getInstance().getHandleProvider().getLfHandle().obtainOrCollision().size() != 0) {
            return false;
        }
        AppContext.getInstance().getHandleProvider().getLfHandle().powerOn(AppContext.HandleProvider.LfHandle.TransceiverModel.TransceiverModelD);
        readerThread = null;
        // 9600, 8个数据位, 无校验, 2个停止位
        port = SerialPort.create(AppContext.getInstance().getHandleProvider().getLfHandle().getDevicePath(), 9600, 386
                , SerialPort.CharSize.CSize8, SerialPort.Parity.Non, SerialPort.StopBits.StopBits2);

        port.setDataListener(new SerialPort.DataListener() {
            private final byte[] frame = new byte[30];
            private int frameLen = 0;

            @Override
            public void onData(byte[] chunk) {
                // Chunks are gathered into 30-byte frames that start with 0x02.
                for (byte b : chunk) {
                    // Bytes before a start marker are skipped, so the stream resynchronises on the
                    // next 0x02. A 0x02 inside a frame is stored as data.
                    if (frameLen == 0 && b != 0x02)
                        continue;
                    frame[frameLen++] = b;
                    if (frameLen == frame.length) {
                        frameLen = 0;
                        // Long.valueOf throws NumberFormatException, a subclass of
                        // IllegalArgumentException. A frame with non-hex characters is therefore
                        // also printed and dropped here, and collection restarts at the next 0x02.
                        try {
                            onFrame(frame.clone());
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            private void onFrame(byte[] tagInfo) {
                // Set here, on the callback thread, so the first frame to reach onFrame records
                // the thread that setListener checks against.
                if (readerThread == null)
                    readerThread = Thread.currentThread();

                Logger.e("LfModelDSmcHrm20Impl", Bytes.toHexString(tagInfo));

                //构造Tag结构
                {
                    //CheckRX
                    {
                        if (tagInfo == null) {
                            throw new IllegalArgumentException();
                        }
                        // A frame that fails these checks throws and is dropped.
                        if (tagInfo.length != 30) {
                            throw new IllegalArgumentException();
                        }
                        {
                            byte ox02b = tagInfo[0];
                            byte ox03bOr07b = tagInfo[29];
                            // Byte 0 must be 0x02, and byte 29 must be either 0x03 or 0x07.
                            if (ox02b != 0x02 || (ox03bOr07b != 0x03 && ox03bOr07b != 0x07)) {
                                throw new IllegalArgumentException();
                            }
                        }
                        byte chueckSum;
                        {// check sum xor
                            chueckSum = 0;
                            // For example, if bytes 1 to 26 XOR to 0x5A, byte 27 must be 0x5A and
                            // byte 28 must be 0xA5.
                            for (int i = 1; i < 27; i++) {
                                chueckSum ^= tagInfo[i];
                            }
                            if (tagInfo[27] != chueckSum) {
                                throw new IllegalArgumentException();
                            }
                            if (tagInfo[28] != (byte)~chueckSum) {
                                throw new IllegalArgumentException();
                            }
                        }
                    }
                    //构造tag结构
                    {
                        final byte[] 序号b;
                        final byte[] 国码b;
                        final byte[] DataBlockb;
                        final byte[] animalb;
                        final byte[] 保留码b;
                        final byte[] 扩充码b;
                        {
                            // The 26 bytes between the start marker and the checksum are split at
                            // offsets 1, 11, 15, 16, 17, 21 and 27 into six text fields.
                            序号b = Bytes.subArray(tagInfo, 1, 11);
                            国码b = Bytes.subArray(tagInfo, 11, 15);
                            DataBlockb = Bytes.subArray(tagInfo, 15, 16);
                            animalb = Bytes.subArray(tagInfo,16,17) ;
                            保留码b = Bytes.subArray(tagInfo,17,21) ;
                            扩充码b = Bytes.subArray(tagInfo,21,27) ;

                            if (DebugLog.isEnabled()) {
                                DebugLog.logLazy("LfModelDSmcHrm20Impl", " infoOrg:", new Object() {
                                    @Override
                                    public String toString() {
                                        return "  序号:" + new String(序号b) + "  国码:" + new String(国码b) + "  DataBlock:" + new String(DataBlockb)
                                                +"  animal:"+new String(animalb)+"  保留码:"+new String(保留码b)+"  扩充码:"+new String(扩充码b);
                                    }

                                });
                            }

                            DebugLog.logLazy("LfModelDSmcHrm20Impl", " infoRead:", new Object() {
                                @Override
                                public String toString() {
                                    return "  序号:" + reverseString(new String(序号b)) + "  国码:" + reverseString(new String(国码b)) + "  DataBlock:" + reverseString(new String(DataBlockb))
                                            +"  animal:"+reverseString(new String(animalb))+"  保留码:"+reverseString(new String(保留码b))+"  扩充码:"+reverseString(new String(扩充码b));
                                }

                            });

                            DebugLog.logLazy("LfModelDSmcHrm20Impl", " infoInt:", new Object() {
                                @Override
                                public String toString() {
                                    return "  序号:" + Long.valueOf(reverseString(new String(序号b)), 16) + "  国码:" + Integer.valueOf(reverseString(new String(国码b)), 16) + "  DataBlock:" + Integer.valueOf(reverseString(new String(DataBlockb)), 16) 
                                            +"  animal:"+Integer.valueOf(reverseString(new String(animalb)), 16)+"  保留码:"+Integer.valueOf(reverseString(new String(保留码b)), 16)+"  扩充码:"+Integer.valueOf(reverseString(new String(扩充码b)), 16);
                                }

                            });

                        }
                        // Fields are parsed only when a listener is set. Each string is reversed
                        // before hex parsing. For example, country bytes "4A30" reverse to "03A4",
                        // which is 932.
                        StLf.TransceiverModelD.TagInfoListener l = listener;
                        if (l != null) {
                            final long animal = Long.valueOf(reverseString(new String(animalb)),16) ;
                            final long 保留码 = Long.valueOf(reverseString(new String(保留码b)),16) ;
                            final long DataBlock =  Long.valueOf(reverseString(new String(DataBlockb)),16) ;
                            final long 国码 = Long.valueOf(reverseString(new String(国码b)),16) ;
                            final long 序号 = Long.valueOf(reverseString(new String(序号b)),16) ;
                            final long 扩充码 = Long.valueOf(reverseString(new String(扩充码b)),16) ;
                            // The constructor's rejection of animal or DataBlock values also
                            // throws IllegalArgumentException, so those frames are dropped by
                            // onData's catch.
                            l.onNewTag(new ModelDTagInfo(animal,保留码,DataBlock,国码,序号,扩充码));
                        }
                    }
                }
            }
        });
        try {
            port.open();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            stop();
            return false;
        }
    }

    /**
     * Returns at once when not started. Otherwise it closes the port, powers off and relinquishes
     * the handle, so start can run again.
     */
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
     * Volatile and read once per frame in onFrame. While it is null, field parsing is skipped.
     */
    private volatile StLf.TransceiverModelD.TagInfoListener listener;

    /**
     * Throws when called from the callback thread. That thread is known only after the first frame
     * reaches onFrame.
     */
    public void setListener(StLf.TransceiverModelD.TagInfoListener lisener) {
        if (Thread.currentThread() == readerThread) {
            throw new IllegalStateException("Do not call this method in call back thread");
        }
        this.listener = lisener;
    }

    /**
     * Builds the reversed copy character by character. For example, "A3" becomes "3A".
     */
    private static String reverseString(String toReverse) {
        char[] temp = new char[toReverse.length()];

        for (int i = 0; i < temp.length; i++) {
            temp[i] = toReverse.charAt(toReverse.length() - 1 - i);
        }

        return new String(temp);
    }



    /**
     * Holds the parsed fields plus a 64-bit packing of five of them. countryCode() narrows the
     * country value to int.
     */
    static public class ModelDTagInfo extends StLf.TransceiverModelD.TagInfo {

        @Override
        public int countryCode() {
            return (int) countryCodeValue;
        }

        @Override
        public long uid() {
            return serialValue;
        }


        @Override
        public long getFirst64BitsAsLong() {
            return packedValue;
        }

        @Override
        public boolean animalFlag() {
            // The flags are true only for the value 1. The constructor admits only 0 or 1.
            return animal == (long)1 ? true : false;
        }

        @Override
        public boolean dataBlockFlag() {
            return dataBlock == (long)1 ? true : false;
        }
        private final long animal ;
        private final long reserved ;
        private final long dataBlock ;
        private final long countryCodeValue ;
        private final long serialValue ;
        private final long extendedValue ;
        private final long packedValue;

        private ModelDTagInfo(long animal, long reserved, long DataBlock, long countryCodeValue, long serialValue, long extendedValue)
        {
            // animal >> 1 is zero only for 0 or 1. For example, 2 >> 1 is 1, so 2 throws.
            if (animal >> 1 != 0) {
                throw new IllegalArgumentException();
            }
            if (DataBlock >> 1 != 0) {
                throw new IllegalArgumentException();
            }
            this.animal = animal ;
            this.reserved= reserved  ;
            this.dataBlock= DataBlock  ;
            this.countryCodeValue = countryCodeValue ;
            this.serialValue= serialValue  ;
            this.extendedValue= extendedValue  ;

            /*
            pack data
             */
            {
               // FIELD_LAYOUT is one static object shared by every instance. The reset, the five
               // sets and the read are locked together so that concurrent constructors cannot mix
               // their values.
               synchronized (FIELD_LAYOUT) {
                    FIELD_LAYOUT.setValue(0L);
                    FIELD_LAYOUT.set(ModelDField.animal, animal);
                    FIELD_LAYOUT.set(ModelDField.保留码, reserved);
                    FIELD_LAYOUT.set(ModelDField.DataBlock, DataBlock);
                    FIELD_LAYOUT.set(ModelDField.国码, countryCodeValue);
                    FIELD_LAYOUT.set(ModelDField.序号, serialValue);

                    // 扩充码 is not one of the fields set. packedValue carries only animal, 保留码,
                    // DataBlock, 国码 and 序号.
                    packedValue = FIELD_LAYOUT.getValue();
                }
            }
        }

        private enum ModelDField { animal,保留码,DataBlock,国码,序号,扩充码};
        /**
         * Each add gives a field two bounds within the packed value: animal at 63, 保留码 from 49 to
         * 62, DataBlock at 48, 国码 from 38 to 47 and 序号 from 0 to 37. Together they cover all 64
         * positions without overlap.
         */
        private static final BitUtils.LayoutBuilder.Layout<ModelDField> FIELD_LAYOUT = BitUtils.LayoutBuilder.create()
                .add(ModelDField.animal, 63, 63)
                .add(ModelDField.保留码, 49, 62)
                .add(ModelDField.DataBlock, 48, 48)
                .add(ModelDField.国码, 38, 47)
                .add(ModelDField.序号, 0, 37)
                .build();
    }

}
