/*
 * Collects static helpers for the UHF interrogator layer: password and lock-mask encoding, lock
 * and permission flag tables, and conversion between the radio-level inventory and singulation
 * types and the model F types. It also holds the serial probing that decides which interrogator
 * model is attached. The lock helpers turn each tri-state Boolean or enum into a mask bit and an
 * action bit, and null means the field is left out. ModelRecognizer powers the UHF handle, writes
 * probe frames over a serial port and collects reply chunks from a queue. It then runs the
 * accumulated bytes through three detectors in a fixed order.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcLockParamter;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcMask.MaskMode;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfErrorCode;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfInventoriedTagInfo;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfPostMatchCriteria;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfQueryTagGroup;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfGettingAccessPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfGettingKillPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfInventory;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfKilling;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfLocking;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfReading;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfSettingAccessPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfSettingKillPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfResults.ResultOfWriting;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTagMemPerm;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfTagPwdPerm;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class UhfProtocolHelpers extends StUhf {

    public static class PasswordHelper extends StUhf.StUhfHeritages {
        private PasswordHelper() {
        }

        static public boolean isTruncated(InterrogatorModelB.UmbSelectionRecord.SelectionCommand param$SelectionCommand) {
            return StUhfHeritages.isTruncate(param$SelectionCommand);
        }

        /**
         * Encodes the int as a 4-byte array with Bytes.toBytes before wrapping it. Kill passwords
         * below use the same width.
         */
        static public AccessPassword accessPasswordOf(int password) {
            return AccessPassword.getNewInstance(Bytes.toBytes(password, 4));
        }


        static public KillPassword killPasswordOf(int password) {
            return KillPassword.getNewInstance(Bytes.toBytes(password, 4));
        }


        /**
         * Packs a LockParameter into a 3-byte lock payload. For each of five fields, one mask bit
         * (indices 10 to 19) marks the field as changed and one action bit (indices 0 to 9)
         * carries its new value. Bits 20 to 23 are never set.
         */
        static public final class LockParameterMask extends LockParameterProxy {
            /**
             * Holds a 24-bit value with the most significant byte first: mask[0] holds bits 16 to
             * 23 and mask[2] holds bits 0 to 7 (see setBit).
             */
            private byte[] mask = new byte[3];


            static public LockParameterMask of(LockParameter proxy) {
                return new LockParameterMask(proxy);
            }

            /**
             * super(proxy) has to run first because the getters read through the proxy. The apply
             * calls then write disjoint bit pairs, so their order does not change the bytes.
             */
            private LockParameterMask(LockParameter proxy) {
                super(proxy);

                applyKillLock(getKillPwdRW(), getKillPermaLock());
                applyAccessLock(getAccessPwdRw(), getAccessPermaLock());

                applyUiiLock(getUiiPwdW(), getUiiPermaLock());
                applyTidLock(getTidPwdW(), getTidPermaLock());
                applyUserLock(getUserPwdW(), getUserPermaLock());
            }

            /**
             * These overrides only delegate to LockParameterProxy.
             */
            @Override
            public Boolean getKillPwdRW() {
                return super.getKillPwdRW();
            }

            @Override
            public Boolean getKillPermaLock() {
                return super.getKillPermaLock();
            }

            @Override
            public Boolean getAccessPwdRw() {
                return super.getAccessPwdRw();
            }

            @Override
            public Boolean getAccessPermaLock() {
                return super.getAccessPermaLock();
            }

            @Override
            public Boolean getUiiPwdW() {
                return super.getUiiPwdW();
            }

            @Override
            public Boolean getUiiPermaLock() {
                return super.getUiiPermaLock();
            }

            @Override
            public Boolean getTidPwdW() {
                return super.getTidPwdW();
            }

            @Override
            public Boolean getTidPermaLock() {
                return super.getTidPermaLock();
            }

            @Override
            public Boolean getUserPwdW() {
                return super.getUserPwdW();
            }

            @Override
            public Boolean getUserPermaLock() {
                return super.getUserPermaLock();
            }

            /**
             * The kill pair uses mask bit 19 and action bit 9. Example: getKillPwdRW true sets
             * mask[0] bit 3 (0x08) and mask[1] bit 1 (0x02).
             */
            private void applyKillLock(Boolean pwdRW, Boolean permaLock) {
                applyMaskedBit(pwdRW, 19, 9);
                applyMaskedBit(permaLock, 18, 8);
            }

            private void applyAccessLock(Boolean pwdRW, Boolean permaLock) {
                applyMaskedBit(pwdRW, 17, 7);
                applyMaskedBit(permaLock, 16, 6);
            }

            private void applyUiiLock(Boolean pwdR, Boolean permaLock) {
                applyMaskedBit(pwdR, 15, 5);
                applyMaskedBit(permaLock, 14, 4);
            }

            private void applyTidLock(Boolean pwdR, Boolean permaLock) {
                applyMaskedBit(pwdR, 13, 3);
                applyMaskedBit(permaLock, 12, 2);
            }

            private void applyUserLock(Boolean pwdR, Boolean permaLock) {
                applyMaskedBit(pwdR, 11, 1);
                applyMaskedBit(permaLock, 10, 0);
            }


            /**
             * A non-null value sets the mask bit and copies itself into the action bit. Null
             * clears both, so a field with no requested change stays out of the mask.
             */
            private void applyMaskedBit(Boolean param, int maskBitIndex, int actionBitIndex) {
                if (param != null) {
                    setBit(true, maskBitIndex);
                    setBit(param, actionBitIndex);
                } else {
                    setBit(false, maskBitIndex);
                    setBit(false, actionBitIndex);
                }

            }

            /**
             * Index runs from 0 to 23, counted from the least significant bit of the 24-bit value,
             * and maskIndex = 2 - index / 8 reverses the byte order. Example: index 12 gives
             * maskIndex 1 and bitIndex 4, so mask[1] gets 0x10.
             */
            private void setBit(final boolean isTrue, final int index) {
                if (index < 0 || index >= 24) {
                    throw new IllegalArgumentException();
                }
                final int maskIndex = 2 - index / 8,
                        bitIndex = index % 8;
                byte maskVal = (byte) (1 << bitIndex);
                if (isTrue) {
                    mask[maskIndex] |= maskVal;
                } else {
                    // ~maskVal is promoted to int, but the compound &= narrows it back to byte, so
                    // only the chosen bit is cleared.
                    mask[maskIndex] &= ~maskVal;
                }
            }

            /**
             * Returns a copy, so callers cannot change the mask held by this instance.
             */
            public final byte[] getBytes() {
                return mask.clone();
            }
        }
    }

    abstract public static class ModelABase extends StUhfHeritages.InterrogatorModelAHeritage {
    }

    abstract public static class ModelBBase extends StUhfHeritages.InterrogatorModelBHeritage {
    }


    abstract public static class ModelCHeler extends StUhfHeritages.InterrogatorModelCHeritage {

        /**
         * Maps a UmcLockParamter to its lock mask and action bits. Accessible gives (false,
         * false), AlwaysAccessible (false, true), SecuredAccessible (true, false) and
         * AlwaysNotAccessible (true, true). NoChange gives null for both, meaning the field is not
         * changed.
         */
        public static class ModelCLockParam {
            private final UmcLockParamter lockParameter;

            private ModelCLockParam(UmcLockParamter param) {
                lockParameter = param;
                Preconditions.checkArgument(param != null);
            }

            static public ModelCLockParam of(UmcLockParamter param) {
                return new ModelCLockParam(param);
            }

            public Boolean getMaskBit() {
                switch (lockParameter) {
                    case Accessible:
                        return false;
                    case AlwaysAccessible:
                        return false;
                    case SecuredAccessible:
                        return true;
                    case AlwaysNotAccessible:
                        return true;
                    case NoChange:
                        return null;
                    // Reached only by a constant not listed above.
                    default:
                        throw new IllegalStateException();
                }

            }

            public Boolean getActionBit() {
                switch (lockParameter) {
                    case Accessible:
                        return false;
                    case AlwaysAccessible:
                        return true;
                    case SecuredAccessible:
                        return false;
                    case AlwaysNotAccessible:
                        return true;
                    case NoChange:
                        return null;
                    default:
                        throw new IllegalStateException();
                }

            }


            /**
             * Static form of getMaskBit with the same table, for callers that hold only the enum.
             * The null check comes first because a switch on a null enum would throw
             * NullPointerException.
             */
            static public final Boolean maskBitOf(UmcLockParamter param$LockParameter) {
                Preconditions.checkArgument(param$LockParameter != null);
                switch (param$LockParameter) {
                    case Accessible:
                        return false;
                    case AlwaysAccessible:
                        return false;
                    case SecuredAccessible:
                        return true;
                    case AlwaysNotAccessible:
                        return true;
                    case NoChange:
                        return null;
                    default:
                        throw new IllegalStateException();
                }
            }

            /**
             * Static form of getActionBit with the same table and the same null check.
             */
            static public final Boolean actionBitOf(UmcLockParamter param$LockParameter) {
                Preconditions.checkArgument(param$LockParameter != null);
                switch (param$LockParameter) {
                    case Accessible:
                        return false;
                    case AlwaysAccessible:
                        return true;
                    case SecuredAccessible:
                        return false;
                    case AlwaysNotAccessible:
                        return true;
                    case NoChange:
                        return null;
                    default:
                        throw new IllegalStateException();
                }
            }

        }
    }


    abstract public static class ModelD1Base extends StUhfHeritages.InterrogatorModelD1Heritage {
    }

    abstract public static class ModelD2Base extends StUhfHeritages.InterrogatorModelD2Heritage {
    }


    /**
     * Identifies the interrogator model on the UHF handle's serial device. It returns null when
     * the handle reports a collision or when no probe gets a reply that a detector accepts.
     */
    static public final class ModelRecognizer {
        final private static String logTag = "ModelRecognizer";

        /**
         * First checks that the handle is free. It then opens the port at 115200 baud with a
         * listener that pushes each chunk into the queue, power-cycles the device, sends the model
         * C mask frame, waits and parses. If that yields nothing, the port is closed,
         * UhfInterrogator.detect is tried, the handle is checked again, and a second power-cycle
         * sends probeFrameB. Both attempts share receivedData, so bytes from the first reply are
         * still present when the second is parsed.
         */
        public final InterrogatorModel recognize() throws IOException {
            // This return happens before the try block, so the relinquish in the finally block
            // does not run on this path.
            if (AppContext.getInstance().getHandleProvider().getUhfHandle().obtainOrCollision().size() != 0) {
                return null;
            }


            SerialPort transceiver = null;
            try {
                final ArrayList<Byte> receivedData = new ArrayList<>();

                // Holds up to 1024 chunks. ArrayBlockingQueue.add throws IllegalStateException if
                // the listener adds to a full queue.
                final ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(1024);
                transceiver = SerialPort.create(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath(), 115200);
                transceiver.setDataListener(new SerialPort.DataListener() {
                    @Override
                    public void onData(byte[] data) {
                        queue.add(data);
                    }
                });
                transceiver.open();


                {
                    // power-cycle the port, then probe with a model C mask frame
                    AppContext.getInstance().getHandleProvider().getUhfHandle().powerOff();
                    android.os.SystemClock.sleep(50);
                    AppContext.getInstance().getHandleProvider().getUhfHandle().powerOn();
                    android.os.SystemClock.sleep(500);

                    final byte[] data = buildMaskedQuery();
                    DebugLog.log(logTag, "test send a frame:", data);
                    transceiver.write(data);
                }


                // Gives the device 500 ms to answer, after which readModel waits up to another 200
                // ms for the first chunk.
                android.os.SystemClock.sleep(500);

                InterrogatorModel result = readModel(queue, receivedData);

                // On success the device is powered off and the port closed here. The finally block
                // still closes the port again and relinquishes the handle.
                if (result != null) {
                    AppContext.getInstance().getHandleProvider().getUhfHandle().powerOff();
                    transceiver.close();
                    Logger.info(logTag, ("tested:" + result.name()));
                    return result;
                }


                {
                    {
                        // Closes the port and powers off before handing over to
                        // UhfInterrogator.detect.
                        transceiver.close();
                        AppContext.getInstance().getHandleProvider().getUhfHandle().powerOff();
                        android.os.SystemClock.sleep(50);
                    }


                    {
                        // A non-null StUhf from detect ends recognition with the model it reports.
                        StUhf uhf = UhfInterrogator.detect();
                        if (uhf != null) {
                            return uhf.getInterrogatorModel();
                        }
                    }

                    // Rechecked before the second power-cycle. A collision here returns null, and
                    // the finally block still closes the port and relinquishes the handle.
                    if (AppContext.getInstance().getHandleProvider().getUhfHandle().obtainOrCollision().size() != 0) {
                        return null;
                    }


                    {
                        // power-cycle again and probe with a second frame
                        AppContext.getInstance().getHandleProvider().getUhfHandle().powerOff();
                        android.os.SystemClock.sleep(50);
                        AppContext.getInstance().getHandleProvider().getUhfHandle().powerOn();
                        // The port is reopened after power-on because it was closed above.
                        transceiver.open();
                        android.os.SystemClock.sleep(500);

                        final byte[] data = probeFrameB();
                        DebugLog.log(logTag, "test send a frame:", data);
                        transceiver.write(data);
                    }
                    android.os.SystemClock.sleep(500);
                    // Parses the whole accumulated buffer, so leftovers from the first probe are
                    // included.
                    result = readModel(queue, receivedData);
                    AppContext.getInstance().getHandleProvider().getUhfHandle().powerOff();
                    transceiver.close();
                }
                Logger.info(logTag, ("tested:" + (result != null ? result.name() : "null")));
                return result;


            } finally {
                // Runs on every exit from the try block, including exceptions, and calls close
                // again even if a path above already closed the port. The nested finally makes
                // sure relinquish runs even if close throws.
                try {
                    if (transceiver != null) {
                        transceiver.close();
                    }
                } finally {
                    AppContext.getInstance().getHandleProvider().getUhfHandle().relinquish();
                }
            }
        }

        /**
         * Builds a model C SetMaskEnable frame. Its mask content is probeFrameB's bytes, in
         * Dismatch mode at offset 0 with length 1. If wrapping the payload throws IOException, the
         * trace is printed and the frame is built without that payload.
         */
        private byte[] buildMaskedQuery() {
            final byte[] dontCareByte = probeFrameB();


            final InterrogatorModelC.UmcMask param = InterrogatorModelC.UmcMask.getInstanceToMatchEpcInEpcBank(MaskMode.Dismatch, 0, 1, dontCareByte);
            Frames2.CommandCatalog.FrameBuilderImpl builder = new Frames2.CommandCatalog.FrameBuilderImpl(Frames2.Frame.FrameFactory.create(Frames2.CommandCatalog.CommandId.SetMaskEnable.code()));
            try {
                builder.add(Frames2.Frame.FrameHelper.wrap(UhfModelCInterrogator.getMaskPayload(param)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            final byte[] data = builder.build().toBytes();
            return data;
        }

        private byte[] probeFrameA() {
            return new byte[]{(byte) 0xAA, 0x02, 0x07, 0x55};
        }

        private byte[] probeFrameB() {
            return new byte[]{(byte) 0xA0, 0x03, (byte) 0xFF, 0x72, (byte) 0xEC};
        }

        private byte[] probeFrameC() {
            return new byte[]{(byte) 0xA5, 0x5A, 0x00, 0x08, 0x00, 0x08, (byte) 0x0D, (byte) 0x0A};
        }


        /**
         * Blocks up to 200 ms for the first chunk and returns null if none arrives. Any chunks
         * already queued are then drained without waiting and appended to receivedData, which
         * keeps growing across calls. Detection always runs on the whole accumulated buffer.
         */
        private InterrogatorModel readModel(ArrayBlockingQueue<byte[]> queue, ArrayList<Byte> receivedData) {
            byte[] nextChunk = null;

            InterrogatorModel detectedModel = null;
            {
                // read data chunks from the queue

                try {
                    nextChunk = queue.poll(200, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // When interrupted, it waits 200 ms and restores the interrupt flag. With no
                    // chunk taken, it then returns null below.
                    e.printStackTrace();
                    android.os.SystemClock.sleep(200);
                    Thread.currentThread().interrupt();
                }
                if (nextChunk == null) {
                    return null;
                }
                receivedData.addAll(Bytes.toList(nextChunk));
                while (!queue.isEmpty()) {
                    nextChunk = queue.poll();
                    receivedData.addAll(Bytes.toList(nextChunk));
                }
                detectedModel = detectModel(receivedData);
            }
            return detectedModel;
        }

        /**
         * Tries the detectors in a fixed order, and the first non-null result wins: version reply
         * (A or B), then ack parse (C), then response payload (D1 or D2). Each detector gets its
         * own copy, so whatever one parser does to its list never reaches the next.
         */
        private InterrogatorModel detectModel(final ArrayList<Byte> src) {
            final ArrayList<Byte> src1 = new ArrayList<>();
            src1.addAll(src);
            InterrogatorModel ret = detectModelByVersion(src1);
            if (ret == null) {
                ret = detectModelByAck(src1);
                if (ret == null) {
                    ret = detectModelByPayload(src1);
                }
            }
            return ret;
        }


        /**
         * Uses only the first picked ack frame, and that frame must have a good CRC and be
         * complete. Its data splits into 6 hardware-version bytes, with the rest as software
         * version. Example: 9 data bytes leave 3 software bytes and give model B, 10 give model A,
         * and fewer than 7 return null.
         */
        private InterrogatorModel detectModelByVersion(final ArrayList<Byte> src) {
            InterrogatorModel model = null;
            final ArrayList<Byte> clone = new ArrayList<>();
            clone.addAll(src);
            final UhfResponses.RoundRobinPicker picker = new UhfResponses.RoundRobinPicker(true);

            final ArrayList<UhfResponses.AckFrame> ackFrameList = new ArrayList<>();
            picker.pick(clone, ackFrameList);
            if (ackFrameList.size() > 0) {
                final UhfResponses.AckFrame ackFrame = ackFrameList.get(0);
                if (ackFrame.isCrcOk() && ackFrame.isComplete()) {
                    byte[] data = ackFrame.getData();
                    int readingIndex = 0;
                    if (data.length < 7) {
                        return model;
                    }
                    byte[] versionHw = new byte[6];
                    byte[] versionSw = new byte[data.length - 6];
                    int j = 0;

                    // Copies data[0] to data[5], leaving readingIndex at 6 for the software part.
                    for (int i = 0; j < versionHw.length; ++i) {
                        versionHw[j] = data[readingIndex++];
                        ++j;
                    }

                    for (j = 0; j < versionSw.length; ++j) {
                        versionSw[j] = data[readingIndex++];
                    }


                    if (versionSw.length == 3) {
                        model = InterrogatorModel.InterrogatorModelB;
                    } else {
                        model = InterrogatorModel.InterrogatorModelA;
                    }
                }

            }
            return model;
        }

        /**
         * Any input that Frames2.AckParser.parse accepts counts as model C; the reply content is
         * not inspected further.
         */
        private InterrogatorModel detectModelByAck(final ArrayList<Byte> src) {

            final ArrayList<Byte> src1 = new ArrayList<>();
            src1.addAll(src);
            Frames2.AckParser parser = Frames2.AckParser.parse(src1);
            if (parser != null) {
                return InterrogatorModel.InterrogatorModelC;
            }
            return null;
        }


        /**
         * Only the first picked response frame counts, and only a 2-byte payload is recognised: a
         * first byte below 5 gives D1, anything else D2. Example: {3, x} gives D1 and {7, x} gives
         * D2. Bytes are signed, so 0x80 and above are negative and also give D1.
         */
        private InterrogatorModel detectModelByPayload(final ArrayList<Byte> src) {
            final ArrayList<Byte> src1 = new ArrayList<>();
            src1.addAll(src);
            final UhfReaderBase.CommonCommander.ResponseFramePicker picker = new UhfReaderBase.CommonCommander.ResponseFramePicker();
            final ArrayList<UhfReaderBase.CommonCommander.ResponseFrame> responseFrameList = new ArrayList<>();
            picker.pick(src1, responseFrameList);
            if (responseFrameList.size() == 0) {
                return null;
            }

            final UhfReaderBase.CommonCommander.ResponseFrame frame = responseFrameList.get(0);

            final byte[] payload = frame.getPayload();
            if (payload.length == 2) {
                return payload[0] < 5 ? InterrogatorModel.InterrogatorModelD1 : InterrogatorModel.InterrogatorModelD2;
            } else {
                return null;
            }
        }
    }


    /**
     * Converts between the radio-level UhfTypes and the model F types, and builds model F result
     * objects. The result factories delegate to InterrogatorModelFHeritage.
     */
    public abstract static class UmfConverter extends StUhfHeritages.InterrogatorModelFHeritage {


        /**
         * Inventory result that carries only an error code. It is created through the
         * inventoryErrorOf overloads.
         */
        private static final class InventoryErrorResult extends ResultOfInventory {
            final private UmfErrorCode errorCode;

            protected InventoryErrorResult(UmfErrorCode code) {
                errorCode = code;
            }

            @Override
            public UmfErrorCode errorCode() {
                return errorCode;
            }
        }


        /**
         * Model F inventoried-tag record built from a UII alone, created through
         * inventoriedTagInfoOf.
         */
        static public final class InventoriedTagInfo extends UmfInventoryTagInfoConcreteAbstract {

            private final UII uii;

            private InventoriedTagInfo(UII uii) {
                super();
                this.uii = uii;
            }

            @Override
            public UII getUii() {
                return uii;
            }

        }


        /**
         * Uses the same mask and action table as ModelCLockParam, for both password permissions
         * and memory permissions. The plain constant gives (false, false), Always gives (false,
         * true), Secured gives (true, false) and AlwaysNot gives (true, true). NoChange gives null
         * for both.
         */
        static public class TagPermConverter {
            static final public Boolean pwdPermMaskBit(UmfTagPwdPerm param) {
                Preconditions.checkArgument(param != null);
                switch (param) {
                    case Accessible:
                        return false;
                    case AlwaysAccessible:
                        return false;
                    case SecuredAccessible:
                        return true;
                    case AlwaysNotAccessible:
                        return true;
                    case NoChange:
                        return null;
                    default:
                        throw new IllegalStateException();
                }
            }

            static final public Boolean pwdPermActionBit(UmfTagPwdPerm param) {
                Preconditions.checkArgument(param != null);
                switch (param) {
                    case Accessible:
                        return false;
                    case AlwaysAccessible:
                        return true;
                    case SecuredAccessible:
                        return false;
                    case AlwaysNotAccessible:
                        return true;
                    case NoChange:
                        return null;
                    default:
                        throw new IllegalStateException();
                }
            }

            static final public Boolean memPermMaskBit(UmfTagMemPerm param) {
                Preconditions.checkArgument(param != null);
                switch (param) {
                    case Writeable:
                        return false;
                    case AlwaysWriteable:
                        return false;
                    case SecuredWriteable:
                        return true;
                    case AlwaysNotWriteable:
                        return true;
                    case NoChange:
                        return null;
                    default:
                        throw new IllegalStateException();
                }
            }

            static final public Boolean memPermActionBit(UmfTagMemPerm param) {
                Preconditions.checkArgument(param != null);
                switch (param) {
                    case Writeable:
                        return false;
                    case AlwaysWriteable:
                        return true;
                    case SecuredWriteable:
                        return false;
                    case AlwaysNotWriteable:
                        return true;
                    case NoChange:
                        return null;
                    default:
                        throw new IllegalStateException();
                }
            }
        }

        /**
         * Maps each field by ordinal, so each pair of enums must declare matching constants in the
         * same order. A source ordinal past the target's length throws
         * ArrayIndexOutOfBoundsException. Null input gives null.
         */
        static public final UmfQueryTagGroup fromQueryTagGroup(UhfRadio.UhfTypes.InventoryCriteria param) {
            if (param == null) {
                return null;
            }
            return UmfQueryTagGroup.newInstanceOf(UmfQueryTagGroup.QuerySelected.values()[param.selected.ordinal()],
                    UmfQueryTagGroup.QuerySession.values()[param.session.ordinal()],
                    UmfQueryTagGroup.QuerySessionTarget.values()[param.target.ordinal()]);
        }

        /**
         * Inverse of fromQueryTagGroup, with the same ordinal rule.
         */
        static public final UhfRadio.UhfTypes.InventoryCriteria toQueryTagGroup(UmfQueryTagGroup param) {
            if (param == null) {
                return null;
            }
            return UhfRadio.UhfTypes.InventoryCriteria.of(UhfRadio.UhfTypes.InventoryCriteria.SelectedFlag.
                            values()[param.selected().ordinal()],
                    UhfRadio.UhfTypes.InventoryCriteria.InventorySession.
                            values()[param.session().ordinal()],
                    UhfRadio.UhfTypes.InventoryCriteria.SessionTarget.
                            values()[param.sessionTarget().ordinal()]);
        }

        /**
         * Carries over only the first singulation criterion and drops any further entries. A count
         * of 0 yields an empty UmfPostMatchCriteria. match true maps to Match and false to
         * Dismatch, and the mask offset, count and bytes pass through as given.
         */
        static public final UmfPostMatchCriteria fromPostMatch(UhfRadio.UhfTypes.SingulationCriteria param) {
            if (param == null) {
                return null;
            }
            if (param.count == 0) {
                return UmfPostMatchCriteria.newInstance();
            }
            final UhfRadio.UhfTypes.SingulationCriterion cri = param.criteria[0];


            return UmfPostMatchCriteria.newInstance(UmfPostMatchCriteria.PostMatchCriterion.
                    getInstanceToMatchEpcInEpcBank(
                            cri.match ?
                                    UmfPostMatchCriteria.PostMatchCriterion.MaskMode.Match :
                                    UmfPostMatchCriteria.PostMatchCriterion.MaskMode.Dismatch,
                            cri.mask.offset, cri.mask.count, cri.mask.mask));
        }

        /**
         * Inverse of fromPostMatch that also reads only the first post-match criterion. Index and
         * mask length are cast to short, so values outside the short range wrap.
         */
        static public final UhfRadio.UhfTypes.SingulationCriteria toPostMatch(UmfPostMatchCriteria param) {
            if (param == null) {
                return null;
            }
            if (param.postMatchCriteria().length == 0) {
                return UhfRadio.UhfTypes.SingulationCriteria.of();
            }

            final UmfPostMatchCriteria.PostMatchCriterion pmc = param.postMatchCriteria()[0];
            return UhfRadio.UhfTypes.SingulationCriteria.of(
                    UhfRadio.UhfTypes.SingulationCriterion.of(pmc.getMaskMode() == UmfPostMatchCriteria.PostMatchCriterion.MaskMode.Match,
                            (short) pmc.getIndex(), (short) pmc.getMaskLength(),
                            pmc.getMaskValue()));
        }


        static public UmfInventoriedTagInfo inventoriedTagInfoOf(UII uii) {
            return new InventoriedTagInfo(uii);
        }

        /**
         * This and the result factories below only forward their arguments unchanged to
         * InterrogatorModelFHeritage.
         */
        static final public ResultOfKilling resultOfKilling(boolean isSuccessed, UII uii) {
            return StUhfHeritages.InterrogatorModelFHeritage.newUmfResultOfKilling(isSuccessed, uii);
        }

        static final public ResultOfLocking resultOfLocking(boolean isSuccessed, UII uii) {
            return StUhfHeritages.InterrogatorModelFHeritage.newUmfResultOfLocking(isSuccessed, uii);
        }

        static final public ResultOfReading resultOfReading(boolean isSuccessed, UII uii, byte[] firstDataWord) {
            return StUhfHeritages.InterrogatorModelFHeritage.newUmfResultOfReading(isSuccessed, uii, firstDataWord);
        }

        static final public ResultOfWriting resultOfWriting(boolean isSuccessed, Integer writtenWordsNum, UII uii) {
            return StUhfHeritages.InterrogatorModelFHeritage.newUmfResultOfWriting(isSuccessed, writtenWordsNum, uii);
        }

        static final public ResultOfGettingAccessPassword resultOfGettingAccessPassword(boolean isSuccessed, UII uii, byte[] accessPassword) {
            return StUhfHeritages.InterrogatorModelFHeritage.newUmfResultOfGettingAccessPassword(isSuccessed, uii, accessPassword);
        }

        static final public ResultOfGettingKillPassword resultOfGettingKillPassword(boolean isSuccessed, UII uii, byte[] killPassword) {
            return StUhfHeritages.InterrogatorModelFHeritage.newUmfResultOfGettingKillPassword(isSuccessed, uii, killPassword);
        }

        static final public ResultOfSettingAccessPassword resultOfSettingAccessPassword(boolean isSuccessed, Integer writtenWordsNum, UII uii) {
            return StUhfHeritages.InterrogatorModelFHeritage.newUmfResultOfSettingAccessPassword(isSuccessed, writtenWordsNum, uii);
        }

        static final public ResultOfSettingKillPassword resultOfSettingKillPassword(boolean isSuccessed, Integer writtenWordsNum, UII uii) {
            return StUhfHeritages.InterrogatorModelFHeritage.newUmfResultOfSettingKillPassword(isSuccessed, writtenWordsNum, uii);
        }

        /**
         * Translates a MAC-level error code through InterrogatorModelFHeritage.ValueOf. The first
         * inventoryErrorOf overload uses it before wrapping the code.
         */
        static final public UmfErrorCode toErrorCode(final MacErrorCode param) {
            return StUhfHeritages.InterrogatorModelFHeritage.ValueOf(param);
        }

        static public InventoryErrorResult inventoryErrorOf(MacErrorCode param) {
            final UmfErrorCode c = toErrorCode(param);
            return new InventoryErrorResult(c);
        }

        /**
         * Overload for a code already in model F form, wrapped without translation.
         */
        static public InventoryErrorResult inventoryErrorOf(UmfErrorCode param) {
            return new InventoryErrorResult(param);
        }


    }



}
