/*
 * Drives a serial-attached printer through a lazily created singleton. init2 takes the printer
 * handle, powers the printer on and opens a CommandSender, and close undoes those steps in reverse
 * order. Most command methods check that transport is non-null and pass their argument to the
 * matching CommandSender method, which range-checks it and writes a short byte command to the
 * serial port. Replies arrive on a listener that queues them, and the two query methods clear that
 * queue, send a request and read the first reply. BitImageImpl turns bitmaps into column-ordered
 * one-bit frames, which printImages joins into a single message. All public instance methods
 * synchronize on the one instance, so commands from different threads are serialized.
 */
package com.ralvivan;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.function.openapi.unstable.PrinterA;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 打印机A的实现类.
 */
public class PrinterAImpl {
    private static final String TAG = "PrinterAImpl";


    /**
     * Lazy singleton; the class lock makes the null check and the creation atomic, so concurrent
     * first calls still get one instance.
     */
    static public final synchronized PrinterAImpl getInstance() {
        if (instance == null)
            instance = new PrinterAImpl();

        return instance;
    }

    private static PrinterAImpl instance;

    /**
     * Non-null exactly while the printer counts as initialized; isInitialized reads only this
     * field.
     */
    private CommandSender transport;

    /**
     * init
     *
     * @return 初始化是否成功
     */
    public synchronized Boolean init2() {
        // Calling init2 a second time without close throws IllegalStateException from this check
        // rather than returning false.
        Preconditions.checkState(!isInitialized(), "PrinterA had been inited,no init() need any more");

        Set<AppContext.PowerType> powerTypeSet =
                AppContext.getInstance().getHandleProvider().getPrinterHandle().obtainOrCollision();

        // A non-empty set from obtainOrCollision means the handle could not be taken; init2 then
        // returns false without powering on or touching transport.
        if (powerTypeSet.size() > 0)
            return false;

        AppContext.getInstance().getHandleProvider().getPrinterHandle().powerOn();

        // transport is assigned before open so that, if open fails, close sees the printer as
        // initialized and can power it off and relinquish the handle.
        transport = new CommandSender();

        boolean ret = false;

        try {
            transport.open();
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
            // If isObtainedHere holds, close releases the printer and nulls transport, so init2
            // can run again.
            close();
        }
        return ret;
    }

    synchronized public void close() {
        // Cleanup runs only when both conditions hold; otherwise nothing is closed or released and
        // transport stays non-null.
        if (isInitialized() && AppContext.getInstance().getHandleProvider().getPrinterHandle().isObtainedHere()) {
            transport.close();
            transport = null;
            AppContext.getInstance().getHandleProvider().getPrinterHandle().powerOff();
            AppContext.getInstance().getHandleProvider().getPrinterHandle().relinquish();
        }
    }

    /**
     * Like the setters below, this rejects calls made before init2 with IllegalStateException and
     * lets IllegalArgumentException from the range checks in CommandSender propagate. An
     * IOException is only printed, so the caller is not told that the write failed.
     */
    synchronized public void feed(int points) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.feed(points);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setLineSpacing(int points) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setLineSpacing(points);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setPrintDensity(int points) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setPrintDensity(points);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setCharSpacing(int points) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setCharSpacing(points);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setLeftMargin(int points) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setLeftMargin(points);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setCharSize(int v) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setCharSize(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setCharWidth(int v) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setCharWidth(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setCharHeight(int v) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setCharHeight(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setUnderline(boolean v) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setUnderline(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setReverse(boolean v) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setReverse(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setUpsideDown(boolean v) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setUpsideDown(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks for about seven seconds inside CommandSender while holding this object's lock;
     * returns null if the write throws.
     */
    synchronized public byte[] readVersion() {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            return transport.readVersion();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true or false from the reply, or null when the write fails or the wait is
     * interrupted.
     */
    synchronized public Boolean readStatus() {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            return transport.readStatus();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    synchronized public void flush() {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");

        try {
            transport.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setBarcodeTitlePosition(PrinterA.BarcodeTitlePosition barcodeTitlePosition) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setBarcodeTitlePosition(barcodeTitlePosition);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setBarcodeHeight(int points) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setBarcodeHeight(points);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void setBarcodeWidth(int points) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.setBarcodeWidth(points);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void printBarcode(String bc) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.printBarcode(bc);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void write(byte[] bytes) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");
        try {
            transport.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized public void printBitImage(int imageIndex, PrinterA.BitImagePrintMode imagePrintMode) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");

        //发送给打印机的图片索引为 imageIndex + 1
        try {
            transport.printBitImage(imageIndex + 1, imagePrintMode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text is encoded as GBK; an unsupported encoding throws UnsupportedEncodingException, an
     * IOException, and is only printed. An empty string encodes to zero bytes, which
     * CommandSender.write rejects with IllegalArgumentException.
     */
    synchronized public void printText(String str) {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");

        try {
            transport.write(str.getBytes("GBK"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other commands, an IOException from the write propagates to the caller here.
     */
    synchronized public void printImages(PrinterA.BitImage... bitImages) throws IOException {
        Preconditions.checkState(isInitialized(), "PrinterA has not been initialized,initialize it please");

        Preconditions.checkArgument(bitImages != null);
        Preconditions.checkArgument(bitImages.length > 0);
        for (int i = 0; i < bitImages.length; i++) {
            Preconditions.checkArgument(bitImages[i] != null);
            // Only BitImageImpl instances are accepted, because the frame bytes and their length
            // come from its toBytes and payloadLength.
            Preconditions.checkArgument(bitImages[i] instanceof BitImageImpl);
        }

        BitImageImpl[] imagesImpl = new BitImageImpl[bitImages.length];
        for (int i = 0; i < bitImages.length; i++) {
            imagesImpl[i] = BitImageImpl.class.cast(bitImages[i]);
        }

        // Each payloadLength equals that image's toBytes length, so the sum sizes the buffer
        // exactly; for two images of 32 data bytes each, it is 36 + 36 = 72.
        int payloadsLength = 0;
        for (int i = 0; i < imagesImpl.length; i++) {
            payloadsLength += imagesImpl[i].payloadLength();
        }

        // The total payload plus one must not exceed 8096; otherwise IllegalArgumentException is
        // thrown before anything is sent.
        if (payloadsLength+1 > 8096)
            throw new IllegalArgumentException("total length >8096");

        int offset;
        int pos;

        offset = 0;

        // Two command bytes and one count byte precede the image frames, so the 72-byte example
        // gives a 75-byte buffer.
        final int fixedBytesLength = 1 + 2;

        final byte[] aim = new byte[fixedBytesLength + payloadsLength];
        pos = offset;

        aim[pos++] = (byte) (0x1c);
        aim[pos++] = (byte) (0x71);

        // The image count is cast to a byte, so only its low 8 bits are sent.
        aim[pos++] = (byte) imagesImpl.length;

        // Frames are concatenated in argument order, each holding the width, height and data
        // produced by toBytes.
        for (int i = 0; i < imagesImpl.length; i++) {
            byte[] ele = imagesImpl[i].toBytes();
            System.arraycopy(ele, 0, aim, pos, ele.length);
            pos += ele.length;
        }

        transport.write(aim);
    }

    private synchronized boolean isInitialized() {
        return transport != null;
    }


    /**
     * Owns the serial port and the reply queue; each command validates its argument, builds a
     * short byte array and writes it in one call. None of its methods is synchronized, and it is
     * used only under the outer instance's lock.
     */
    private static final class CommandSender {
        /**
         * The port is created when the sender is constructed, using the printer handle's serial
         * configuration; it is not opened until open is called.
         */
        SerialPort port = SerialPort.create(50L,
                AppContext.getInstance().getHandleProvider().getPrinterHandle().getSerialPortConfig());

        /**
         * Each element is one chunk delivered by the data listener, not necessarily a whole reply;
         * add throws IllegalStateException once 4096 chunks are waiting.
         */
        final ArrayBlockingQueue<byte[]> responses = new ArrayBlockingQueue<byte[]>(4096);

        /**
         * Closes a port left open, drops stale replies and installs the listener before opening,
         * so data arriving right after open is not missed.
         */
        void open() throws IOException {
            if (port.isOpen())
                port.close();

            responses.clear();

            port.setDataListener(
                    new SerialPort.DataListener() {
                        @Override
                        public void onData(byte[] data) {
                            DebugLog.log(TAG, "" + new String(data) + " bytes:" + Bytes.toHexString(data));
                            responses.add(data);
                        }
                    });

            port.open();
        }

        void close() {
            port.close();
        }

        /**
         * The range is 1 to 255; 0 is rejected here, although flush sends the same two lead bytes
         * with a 0 argument.
         */
        public void feed(int points) throws IOException {
            Preconditions.checkArgument(1 <= points && points <= 255);

            port.write(
                    new byte[]{27, 74, (byte) points}
            );
        }

        public void setLineSpacing(int points) throws IOException {
            Preconditions.checkArgument(points >= 0 && points <= 255);
            port.write(
                    new byte[]{27, 49, (byte) points}
            );
        }

        public void setPrintDensity(int points) throws IOException {
            Preconditions.checkArgument(points >= 0 && points <= 255);
            port.write(
                    new byte[]{27, 112, (byte) points}
            );
        }

        /**
         * Only negative values are rejected; the byte cast keeps the low 8 bits, so 300 is sent as
         * 44.
         */
        public void setCharSpacing(int v) throws IOException {
            Preconditions.checkArgument(v >= 0);
            port.write(
                    new byte[]{27, 81, (byte) v}
            );
        }

        /**
         * Same rule as setCharSpacing: only negative values are rejected, and values above 255
         * wrap.
         */
        public void setLeftMargin(int points) throws IOException {
            Preconditions.checkArgument(points >= 0);
            port.write(new byte[]{27, 108, (byte) points});
        }

        /**
         * Accepts 1 to 4, while setCharWidth and setCharHeight below accept 1 to 8.
         */
        public void setCharSize(int v) throws IOException {
            Preconditions.checkArgument(1 <= v && v <= 4);
            port.write(
                    new byte[]{27, 85, (byte) v}
            );
        }

        public void setCharWidth(int v) throws IOException {
            Preconditions.checkArgument(1 <= v && v <= 8);
            port.write(
                    new byte[]{27, 86, (byte) v}
            );
        }

        public void setCharHeight(int v) throws IOException {
            Preconditions.checkArgument(1 <= v && v <= 8);
            port.write(
                    new byte[]{27, 87, (byte) v}
            );
        }

        /**
         * true is sent as 1 and false as 0; setReverse and setUpsideDown use the same mapping.
         */
        public void setUnderline(boolean v) throws IOException {
            port.write(
                    new byte[]{27, 45, (byte) (!v ? 0 : 1)}
            );
        }

        public void setReverse(boolean v) throws IOException {
            port.write(
                    new byte[]{27, 43, (byte) (!v ? 0 : 1)}
            );
        }

        public void setUpsideDown(boolean v) throws IOException {
            port.write(
                    new byte[]{27, 105, (byte) (!v ? 0 : 1)}
            );
        }

        /**
         * Clears old chunks, sends the query and sleeps a fixed 7000 ms before a non-blocking
         * poll. Only the first chunk received is returned, or null if none came; later chunks stay
         * queued until the next clear.
         */
        public byte[] readVersion() throws IOException {
            responses.clear();
            port.write(new byte[]{29, 73, 65});

            SystemClock.sleep(7000);

            byte[] data = responses.poll();
            DebugLog.log(TAG, "M12软件版本查询:" + Bytes.toHexString(data));
            return data;
        }

        /**
         * Waits up to 7000 ms for the first chunk; a timeout gives false, and only a first byte of
         * 0x01 gives true.
         */
        public Boolean readStatus() throws IOException {
            responses.clear();

            port.write(new byte[]{27, 118});

            try {
                byte[] data = responses.poll(7000, TimeUnit.MILLISECONDS);
                DebugLog.log(TAG, "" + Bytes.toHexString(data));
                if (data == null)
                    return false;

                if (data[0] == 0x01)
                    return true;
                else
                    return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that the wait cleared, then falls through to return
                // null.
                Thread.currentThread().interrupt();
            }

            return null;
        }

        public void flush() throws IOException {
            port.write(new byte[]{27, 74, 0});
        }

        public void setBarcodeTitlePosition(PrinterA.BarcodeTitlePosition barcodeTitlePosition) throws IOException {
            // Maps the three positions to argument bytes 0, 1 and 2; a null position throws
            // NullPointerException from the switch.
            switch (barcodeTitlePosition) {
                case Non:
                    port.write(new byte[]{29, 72, 0});
                    break;
                case AboveTheBarcode:
                    port.write(new byte[]{29, 72, 1});
                    break;
                case UnderTheBarcode:
                    port.write(new byte[]{29, 72, 2});
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * No range check is made here or in setBarcodeWidth; the argument is truncated to its low
         * 8 bits.
         */
        public void setBarcodeHeight(int points) throws IOException {
            port.write(new byte[]{29, 104, (byte) points});
        }

        public void setBarcodeWidth(int points) throws IOException {
            port.write(
                    new byte[]{29, 119, (byte) points}
            );
        }

        /**
         * Writes two lead bytes, a type byte of 4, one byte per character and a trailing 0, so
         * "12" becomes 1D 6B 04 31 32 00. Each char is cast to byte, so characters above 0xFF lose
         * their high bits.
         */
        public void printBarcode(String bc) throws IOException {
            Preconditions.checkArgument(bc != null);

            Bytes.Builder bb = Bytes.builder();
            bb.append((byte) (0x1D), (byte) (0x6B));
            bb.append((byte) (0x04));

            for (int i = 0; i < bc.length(); i++) {
                bb.append((byte) bc.charAt(i));
            }

            bb.append((byte) (0x00));

            port.write(bb.build());
        }

        /**
         * Null or empty arrays are rejected with IllegalArgumentException before any write.
         */
        public void write(byte[] bs) throws IOException {
            Preconditions.checkArgument(bs != null);
            Preconditions.checkArgument(1 <= bs.length);
            port.write(bs);

        }

        /**
         * Sends the index as given, which the outer method has already increased by one, and sends
         * the mode as its enum ordinal, so reordering BitImagePrintMode changes the bytes sent.
         */
        public void printBitImage(int imageIndex, PrinterA.BitImagePrintMode imagePrintMode) throws IOException {
            port.write(
                    Bytes.builder()
                            .append((byte) 0x1c).append((byte) 0x70)
                            .append((byte) imageIndex)
                            .append((byte) imagePrintMode.ordinal())
                            .build()
            );

        }
    }

    /**
     * 位图的实现类.
     */
    public static final class BitImageImpl extends PrinterA.BitImage {
        /**
         * Width and height are counted in bytes of eight pixels, not in pixels.
         */
        private final int width;
        private final int height;
        private final byte[] data;

        /**
         * Stores the array reference without any checks; create is the validating path.
         */
        public BitImageImpl(int widthBytes, int hightBytes, byte[] data) {
            this.width = widthBytes;
            this.height = hightBytes;
            this.data = data;
        }


        /**
         * w must be 1 to 1023, and w*h*8 may exceed neither the data length nor 4088; for w = 2
         * and h = 2, the frame needs 32 data bytes.
         */
        public static PrinterA.BitImage create(int w, int h, byte[] data) {
            Preconditions.checkArgument(1 <= w && w <= 1023);
            Preconditions.checkArgument(data != null);
            Preconditions.checkArgument(w * h * 8 <= data.length);
            Preconditions.checkArgument(w * h * 8 <= 4088);

            return new BitImageImpl(w, h, data);
        }

        /**
         * 转换成位图数据帧: 宽度(2字节,低位在前)-高度(2字节,低位在前)-Data
         *
         * @return
         */
        public byte[] toBytes() {
            // Four header bytes precede the data, matching payloadLength; a width of 300 would be
            // written low byte first as 44, 1.
            byte[] ret = new byte[data.length + 4];

            ret[0] = (byte) width;
            ret[1] = (byte) (width >> 8);
            ret[2] = (byte) (height);
            ret[3] = (byte) (height >> 8);

            System.arraycopy(data, 0, ret, 4, data.length);

            Log.v(TAG, "图像的负载部分："+ Bytes.toHexString(ret));

            return ret;
        }

        public int payloadLength() {
            return data.length + 4;
        }

        /**
         * 把位图转换成位图数据,宽高以Byte为单位(按8像素向上取整).<br/>
         * 本位图以 1 为 黑点,按列扫描,列优先的方式生成.
         *
         * @param bitmap
         * @return
         */
        public static PrinterA.BitImage fromBitmap(Bitmap bitmap) {
            Preconditions.checkArgument(bitmap != null);


            final int imageWPixels = bitmap.getWidth();
            final int imageHPixels = bitmap.getHeight();

            // Both dimensions are rounded up to a multiple of eight, so a 10 by 12 bitmap becomes
            // a 16 by 16 frame of 2 by 2 bytes, needing 32 data bytes.
            final int frameWPixels = ((imageWPixels + 7) / 8) * 8;
            final int frameHPixels = ((imageHPixels + 7) / 8) * 8;

            final int frameWBytes = frameWPixels / 8;
            final int frameHBytes = frameHPixels / 8;

            final int bytesLength = frameWBytes * frameHBytes * 8;
            // The same 4088-byte limit as in create is checked here first, with its own message.
            if (bytesLength > 4088)
                throw new IllegalArgumentException("image too many pixes");

            // Padding pixels beyond the bitmap edges are never set, so they stay 0 and print
            // blank.
            byte[] bytesRaw = new byte[bytesLength];
            Log.i(TAG, "图像的像素值：");
            for (int indexOfImageW = 0; indexOfImageW < imageWPixels; ++indexOfImageW) {
                StringBuilder sb=new StringBuilder();

                    for (int indexOfImageH = 0; indexOfImageH < imageHPixels; ++indexOfImageH) {

                    int pixel = bitmap.getPixel(indexOfImageW, indexOfImageH);


                    int r = (pixel >> 0) & 0xFF;
                    int g = (pixel >> 8) & 0xFF;
                    int b = (pixel >> 16) & 0xFF;
                    int a = (pixel >>> 24);

                    // blended over the white paper, so transparent pixels stay blank
                    int gray=((r+g+b)/3 * a + 255 * (255 - a)) / 255;

                    // A fully transparent pixel gives gray 255. A black pixel with alpha 128 gives
                    // (0 + 255*127)/255 = 127, which is not below 127, so it stays blank.
                    boolean dark = gray<127;

                    sb.append("["+indexOfImageW+","+indexOfImageH+"]"+dark+",");

                    // Each column takes frameHBytes consecutive bytes, and within a byte the bit
                    // index counts down from bit 7 at the top. In the 16 by 16 frame, pixel (3,
                    // 10) lands in byte 3*2 + 10/8 = 7, bit 7 - 2 = 5, mask 0x20.
                    int ByteIndex = indexOfImageW * frameHBytes + indexOfImageH / 8;
                    int bitIndexFromH = (indexOfImageH % 8);

                    int bitIndexFromL = (7 - bitIndexFromH);

                    if (dark) {

                        // Masking with 0xFF removes the sign extension of the byte before the bit
                        // is ORed in.
                        int v = (0xFF & (int) (bytesRaw[ByteIndex]));
                        v |= (1 << bitIndexFromL);
                        bytesRaw[ByteIndex] = (byte) v;
                    }
                }
                    Log.v(TAG,"图像的像素值第"+indexOfImageW+""+sb.toString());
            }

            Log.v(TAG, "图像的像素值，处理后汇总："+ Bytes.toHexString(bytesRaw));

            // Dimensions are passed in bytes, so create's checks apply to the frame just built.
            return BitImageImpl.create(frameWBytes, frameHBytes, bytesRaw);
        }
    }
}
