package com.ralvivan.support.openapi;

import com.ralvivan.ByteArrays;
import com.ralvivan.ObjectDescriber;
import com.ralvivan.support.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class StUhf {

    public enum Q {

        Q0(0x00), Q1(0x01), Q2(0x02), Q3(0x03), Q4(0x04), Q5(0x05), Q6(0x06), Q7(0x07), Q8(0x08), Q9(0x09), Q10(0x0A), Q11(0x0B), Q12(0x0C), Q13(0x0D), Q14(0x0E), Q15(0x0F),
        ;
        byte mBankId;

        Q(int id) {
            this.mBankId = (byte) id;
        }

        public static Q ValueOf(int q) {
            // The range is checked before indexing, so callers get IllegalArgumentException rather
            // than ArrayIndexOutOfBoundsException.
            if (q < 0 || q > 15) {
                throw new IllegalArgumentException("Q must in range [0,15]");
            }
            // Indexing values() works only because the constants are declared in order with their
            // byte equal to their ordinal: Q5 sits at index 5 and holds 0x05. Reordering or
            // inserting constants breaks this lookup.
            return Q.values()[q];
        }

        public byte getByte() {
            return this.mBankId;
        }
    }

    public static abstract class InterrogatorModelC {
        public static abstract class UmcOnNewUiiInventoried {
            public abstract void onNewTagInventoried(UII umcUii);

            public abstract void onEnd(int status);

            /**
             * The default does nothing, so subclasses override it only when they need error
             * reports.
             */
            public void onNewErrorReport(int code, UmcErrorCode errorCode) {

            }
        }

        public static abstract class UmcTidUserReadResultLisener {
            public abstract void onNewUmcTidUserReadResult(UmcTidUserReadResult result);

            public abstract void onEnd(int status);
        }

        public static final class UmcTidUserReadResult {

            private UmcTidUserReadResult(boolean isSuccessed, Integer dataOperationEcode, UII uii, byte[] data, byte[] tid) throws IllegalArgumentException {
                this.mIsSuccessed = isSuccessed;
                this.mDataOperationEcode = dataOperationEcode;
                this.mUii = uii;
                this.mData = data;
                this.mTid = tid;
            }

            private final boolean mIsSuccessed;

            public boolean isSucceeded() {
                return mIsSuccessed;
            }

            private final UII mUii;

            public UII getUii() {
                return mUii;
            }

            private final byte[] mData;

            public byte[] getData() {
                // A missing data array reads as an empty array when the operation succeeded and as
                // null when it failed. Otherwise a copy is returned, so callers cannot alter the
                // stored bytes.
                return mData == null ? isSucceeded() ? new byte[0] : null : mData.clone();
            }

            private final byte[] mTid;

            public byte[] getTid() {
                // This returns the stored array itself, not a copy.
                return mTid;
            }

            private final Integer mDataOperationEcode;

            public Integer getErrorCode() {
                return mDataOperationEcode;
            }
        }

        public enum UmcSession {
            S0(0), S1(1), S2(2), S3(3);

            private final int id;

            protected byte getByte() {
                return (byte) id;
            }

            private UmcSession(int id) {
                this.id = id;
            }

            /**
             * This returns null for any byte outside 0..3.
             */
            protected static UmcSession ValueOf(byte sessionByte) {
                for (UmcSession t : UmcSession.values()) {
                    if (t.getByte() == sessionByte) {
                        return t;
                    }
                }
                return null;
            }
        }

        public static final class UmcSingluationAlgorithm {
            /**
             * Boxed types let fromAck build an all-null instance when an acknowledgement is
             * rejected.
             */
            private UmcSingluationAlgorithm(AlgorithmType algorithm, Q startQValueInDynamic, Integer retryTimes, Boolean toggleTarget, Boolean repeatUntilNoTagsInFixed, Q minQValueInDynamic, Q maxQValueInDynamic, Integer thresholdMultipliterInDynamic) {
                this.mAlgorithm = algorithm;
                this.mStartQ = startQValueInDynamic;
                this.mRetryTimes = retryTimes;
                this.mToggleTarget = toggleTarget;
                this.mRepeatUntilNoTagsInStaticMode = repeatUntilNoTagsInFixed;
                this.mMinQValueInDynamic = minQValueInDynamic;
                this.mMaxQValueInDynamic = maxQValueInDynamic;
                this.mThresholdMultipliterInDynamic = thresholdMultipliterInDynamic;
            }

            public enum AlgorithmType {
                Static((byte) 0), Dynamic((byte) 1),;
                private byte mId;

                AlgorithmType(byte id) {
                    this.mId = id;
                }

                private byte getByte() {
                    return this.mId;
                }

                protected static AlgorithmType ValueOf(final byte value) {
                    for (AlgorithmType algorithmType : AlgorithmType.values()) {
                        if (algorithmType.getByte() == value) {
                            return algorithmType;
                        }
                    }
                    return null;
                }
            }

            /**
             * This always produces exactly eight bytes, one per field. Every field must be
             * non-null; a null Q or algorithm throws NullPointerException here.
             */
            private byte[] getPayloadFieldBytes() {
                final ByteArrayOutputStream b = new ByteArrayOutputStream();
                b.write(mAlgorithm.getByte());
                b.write(mStartQ.getByte());
                // byteValue keeps only the low eight bits, so a retry count of 300 goes out as 44.
                // Values above 255 are not rejected.
                b.write(mRetryTimes.byteValue());
                b.write((byte) (mToggleTarget ? 1 : 0));
                // The flag is written inverted: true goes out as 0 and false as 1, as the field
                // comment says. fromAck reverses this, so any change here must be made in both
                // places.
                b.write((byte) (mRepeatUntilNoTagsInStaticMode ? (byte) 0 : (byte) 1));
                b.write(mMinQValueInDynamic.getByte());
                b.write(mMaxQValueInDynamic.getByte());
                // The same eight-bit truncation applies to the threshold multiplier.
                b.write(mThresholdMultipliterInDynamic.byteValue());
                return b.toByteArray();
            }

            /**
             * @param algorithmType                 算法类型
             * @param startQValueInDynamic          启始Q值
             * @param retryTimes                    重试次数
             * @param revert                        是否切换目标
             * @param repeatUntilNoTagsInFixed      静态算法参数，是否重复防撞直到没有新标签为止
             * @param minQValueInDynamic            动态参数，最小Q值
             * @param maxQValueInDynamic            动态参数，最大Q值
             * @param thresholdMultipliterInDynamic 动态参数，阀值乘数
             */

            public static UmcSingluationAlgorithm getInstance(AlgorithmType algorithmType, Q startQValueInDynamic, int retryTimes, boolean revert, boolean repeatUntilNoTagsInFixed, Q minQValueInDynamic, Q maxQValueInDynamic, int thresholdMultipliterInDynamic) {
                // The primitive parameters guarantee that the retry count, flags and multiplier
                // are non-null. The enum arguments are passed through unchecked.
                return new UmcSingluationAlgorithm(algorithmType, startQValueInDynamic, retryTimes, revert, repeatUntilNoTagsInFixed, minQValueInDynamic, maxQValueInDynamic, thresholdMultipliterInDynamic);
            }

            private static final UmcSingluationAlgorithm fromAck(byte[] payload) {
                UmcSingluationAlgorithm ret = new UmcSingluationAlgorithm(null, null, null, null, null, null, null, null);
                byte[] pl = payload;
                // An acknowledgement is accepted only when it is exactly 9 bytes with status 0x01,
                // followed by the eight fields in the order getPayloadFieldBytes writes them.
                // Anything else yields an instance whose fields are all null, never a null
                // reference.
                if (pl.length == 9 && pl[0] == 0x01) {
                    // An unknown algorithm byte gives null here rather than an exception.
                    final AlgorithmType algorithm = AlgorithmType.ValueOf(pl[1]);
                    // Masking with 0xff makes the byte unsigned, so 0x80..0xFF become 128..255.
                    // Q.ValueOf then rejects them with IllegalArgumentException instead of
                    // indexing with a negative number.
                    final Q startQ = Q.ValueOf(pl[1 + 1] & 0xff);
                    final Integer retryTimes = (pl[2 + 1] & 0xff);
                    final Boolean toggleTarget = pl[3 + 1] == 1;
                    // This is the inverse of the encoding in getPayloadFieldBytes. Only a byte of
                    // 1 reads as false; 0 and every other value read as true.
                    final Boolean repeatUntilNoTagsInStaticMode = pl[4 + 1] == 1 ? false : true;
                    final Q minQValueInDynamic = Q.ValueOf(pl[5 + 1] & 0xff);
                    final Q maxQValueInDynamic = Q.ValueOf(pl[6 + 1] & 0xff);
                    final Integer thresholdMultipliterInDynamic = (pl[7 + 1] & 0xff);
                    ret = new UmcSingluationAlgorithm(algorithm, startQ, retryTimes, toggleTarget, repeatUntilNoTagsInStaticMode, minQValueInDynamic, maxQValueInDynamic, thresholdMultipliterInDynamic);
                }
                return ret;
            }

            @Override
            public String toString() {
                return new ObjectDescriber("SingluationAlgorithm").add("mAlgorithm", this.getAlgorithm() == null ? (String) null : this.getAlgorithm().name()).add("getStartQValueInDynamic", (int) this.getStartQ().getByte() + 0).add("getRetryTimes", this.getRetryTimes()).add("toggleTarget", this.toggleTarget()).add("repeatUntilNoTagsInFixed", this.repeatUntilNoTagsInStatic()).add("minQValueInDynamic", (int) this.minQValueInDynamic().getByte() + 0).add("maxQValueInDynamic", (int) this.maxQValueInDynamic().getByte() + 0).add("thresholdMultipliterInDynamic", this.thresholdMultipliterInDynamic()).toString();
            }


            public AlgorithmType getAlgorithm() {
                return mAlgorithm;
            }

            /**
             * @see UmcSingluationAlgorithm#mStartQ
             */
            public Q getStartQ() {
                return mStartQ;
            }

            /**
             * @see UmcSingluationAlgorithm#mRetryTimes
             */
            public Integer getRetryTimes() {
                return mRetryTimes;
            }

            /**
             * @see UmcSingluationAlgorithm#mToggleTarget
             */
            public Boolean toggleTarget() {
                return mToggleTarget;
            }

            /**
             * @see UmcSingluationAlgorithm#mRepeatUntilNoTagsInStaticMode
             */
            public Boolean repeatUntilNoTagsInStatic() {
                return mRepeatUntilNoTagsInStaticMode;
            }

            /**
             * @see UmcSingluationAlgorithm#mMinQValueInDynamic
             */
            public Q minQValueInDynamic() {
                return mMinQValueInDynamic;
            }

            /**
             * @see UmcSingluationAlgorithm#mMaxQValueInDynamic
             */
            public Q maxQValueInDynamic() {
                return mMaxQValueInDynamic;
            }

            /**
             * @see UmcSingluationAlgorithm#mThresholdMultipliterInDynamic
             */
            public Integer thresholdMultipliterInDynamic() {
                return mThresholdMultipliterInDynamic;
            }

            private final AlgorithmType mAlgorithm;
            private final Q mStartQ;
            /**
             * 重试计数
             */
            private final Integer mRetryTimes;
            /*
             * toggleTarget, 是否要使能切换目标（TargetInventoried:A/B）
             * */
            private final Boolean mToggleTarget;
            /*
             * 是否继续重复防撞，直到防撞不再有新标签为止
             * TRUE: 指令等效于配置成 0
             * FALSE：指令等效于配置成 1
             * */
            private final Boolean mRepeatUntilNoTagsInStaticMode;


            private final Q mMinQValueInDynamic;

            private final Q mMaxQValueInDynamic;

            /*
             * 阀值乘数
             * */
            private final Integer mThresholdMultipliterInDynamic;
        }

        public static final class UmcMask {


            public enum MaskMode {
                Match((byte) 0x01), Dismatch((byte) 0x00);
                private final byte mMode;

                protected byte getByte() {
                    return this.mMode;
                }

                private MaskMode(byte maskMode) {
                    this.mMode = maskMode;
                }

                /**
                 * This returns null for any byte other than 0x00 or 0x01.
                 */
                private static MaskMode ValueOf(byte maskMode) {
                    for (MaskMode maskModel : MaskMode.values()) {
                        if (maskModel.getByte() == maskMode) {
                            return maskModel;
                        }
                    }
                    return null;
                }

            }

            public static UmcMask getInstanceToMatchEpcInEpcBank(MaskMode mode, long indexAfterPC, long length, byte[] mask) {
                Preconditions.checkArgument(mode != null, "mode cannt be null");
                // The index and the length are each bounded to 0..496 bits, which is 31
                // sixteen-bit words.
                Preconditions.checkArgument(0 <= indexAfterPC && indexAfterPC <= 31 * 16, "index must be in [0,496]");
                Preconditions.checkArgument(0 <= length && length <= 31 * 16, "length must be in [16,512]");
                return new UmcMask(mode, indexAfterPC, length, mask);
            }


            private byte[] getPayloadFieldBytes() throws IOException {
                // The capacity is only an initial size; the stream grows if the mask value is
                // longer. The output is one mode byte, four bytes of index, four bytes of length,
                // then the mask bytes unchanged.
                final ByteArrayOutputStream b = new ByteArrayOutputStream(71);
                b.write(mMaskMode.getByte());
                b.write(ByteArrays.toBytes(4, mIndex));
                b.write(ByteArrays.toBytes(4, mMaskLength));
                b.write(mMaskValue);
                return b.toByteArray();
            }

            /*严格控制内部使用实例化对象*/
            private UmcMask(MaskMode maskMode, Long index, Long maskLength, byte[] maskValue) {
                this.mMaskMode = maskMode;
                this.mIndex = index;
                this.mMaskLength = maskLength;
                this.mMaskValue = maskValue;
            }

            public MaskMode getMaskMode() {
                return mMaskMode;
            }

            public Long getIndex() {
                return mIndex;
            }

            public Long getMaskLength() {
                return mMaskLength;
            }

            /*clone returned*/
            public byte[] getMaskValue() {
                return mMaskValue == null ? null : mMaskValue.clone();
            }

            private MaskMode mMaskMode;
            private Long mIndex;
            private Long mMaskLength;
            private byte[] mMaskValue;

            @Override
            public String toString() {
                return new ObjectDescriber("Mask").add("getMaskMode", this.getMaskMode() == null ? (String) null : this.getMaskMode().name()).add("getIndex", this.getIndex()).add("getMaskLength", this.getMaskLength()).add("getMaskValue", ByteArrays.toHexString(this.getMaskValue())).toString();


            }
        }

        public static final class UmcMaskResult {
            private UmcMaskResult(Boolean isEnabled, UmcMask mask) {
                this.isEnabled = isEnabled;
                this.mask = mask;
            }

            public boolean isSuccessed() {
                // Only a null flag counts as failure; a disabled mask still counts as success.
                return this.isEnabled == null ? false : true;
            }

            public boolean isEnabled() {
                return this.isEnabled;
            }

            public UmcMask getMask() {
                return this.mask;
            }

            @Override
            public String toString() {
                final ObjectDescriber helper = new ObjectDescriber("UmcMaskResult").add("ackIsEnabled", this.isEnabled());
                if (this.isEnabled() && this.getMask() != null) {
                    helper.add("getMask", this.getMask().toString());
                }
                return helper.toString();
            }

            private Boolean isEnabled = false;
            // null when not enabled
            private UmcMask mask;


            protected static UmcMaskResult fromAck(final byte[] payload) {
                if (payload == null) {
                    throw new IllegalArgumentException();
                }
                final byte[] pl = payload;
                if (pl.length < 2) {

                    throw new IllegalArgumentException();
                }
                if (pl[0] == 0x01) {
                    if (pl[1] == 0x01) {
                        // An enabled mask acknowledgement must be 73 bytes: status, enabled flag,
                        // mode, a four-byte index, a four-byte length, and the remaining 62 bytes
                        // as the mask value.
                        if (pl.length != 1 + 72) {
                            throw new IllegalArgumentException();
                        }
                        // An unknown mode byte gives a null mode rather than an exception.
                        final UmcMask.MaskMode mMaskMode = UmcMask.MaskMode.ValueOf(pl[2]);
                        final long mIndex = ByteArrays.fromBytes(pl[3], pl[4], pl[5], pl[6]);
                        final long mMaskLength = ByteArrays.fromBytes(pl[7], pl[8], pl[9], pl[10]);
                        // (byte) 1 + 10 evaluates to the int 11, the first byte after the length
                        // field. The copy runs to the end of the payload.
                        final byte[] mMaskValue = ByteArrays.copyOfRange(pl, (byte) 1 + 10, pl.length);
                        final UmcMask ret = new UmcMask(mMaskMode, mIndex, mMaskLength, mMaskValue);
                        return new UmcMaskResult(true, ret);
                    } else {
                        // Status 0x01 with a flag other than 0x01 means masking is off, and the
                        // mask stays null.
                        return new UmcMaskResult(false, null);
                    }
                }
                // Any status other than 0x01 returns null, not a result object. Callers must
                // therefore check for null as well as isSuccessed.
                return null;
            }

        }

        public enum UmcLockParamter {
            /*可读写*/
            Accessible(0),
            /*可读写*/
            AlwaysAccessible(1),
            /*密码安全模式读写*/
            SecuredAccessible(2),
            /*开放读取禁止写，*/
            AlwaysNotAccessible(3),
            /*不改变状态*/
            NoChange(4),
            ;

            private final int id;

            private UmcLockParamter(int id) {
                this.id = id;
            }

            /**
             * The id is written as a single byte, running from 0 for Accessible to 4 for NoChange.
             */
            private byte getByte() {
                return (byte) this.id;
            }
        }

        public static final class UmcAntennaParamResult {
            private UmcAntennaParamResult(UmcAntennaParam umcAntennaParam) {
                this.mUmcAntennaParam = umcAntennaParam;
            }

            public boolean isSuccessed() {
                return mUmcAntennaParam == null ? false : true;
            }

            public UmcAntennaParam getAntennaParam() {
                return mUmcAntennaParam;
            }

            /*为null时表示ACK中是错误指令*/
            UmcAntennaParam mUmcAntennaParam;


            private static UmcAntennaParamResult newInstanceOf(int antennaId, float power, long persitedTime, long inventoryPeriod) {
                return new UmcAntennaParamResult(new UmcAntennaParam(antennaId, power, persitedTime, inventoryPeriod));
            }

            private static UmcAntennaParamResult fromAck(int antennaId, byte[] payload) {
                final byte[] pl = payload;
                /*
                 * 0x00: error
                 * 0x01: 0x....
                 * */
                if (pl.length < 1) {
                    throw new IllegalArgumentException("payload:" + ByteArrays.toHexString(pl));
                }
                if (pl[0] == 0x01) {
                    // A success payload is exactly 13 bytes: the status byte, then three four-byte
                    // fields for power, dwell time and inventory cycles.
                    if (pl.length != 1 + 4 + 4 + 4) {
                        throw new IllegalArgumentException("payload:" + ByteArrays.toHexString(pl));
                    }

                    final long power = ByteArrays.fromBytes(pl[1], pl[2], pl[3], pl[4]);

                    final long pt = ByteArrays.fromBytes(pl[5], pl[6], pl[7], pl[8]);

                    final long ip = ByteArrays.fromBytes(pl[9], pl[10], pl[11], pl[12]);

                    // Power travels in tenths of a unit, so a raw 305 becomes 30.5f.
                    return new UmcAntennaParamResult(new UmcAntennaParam(antennaId, (float) power / 10.0f, pt, ip));
                }
                // A status other than 0x01 gives a result whose parameter is null, so isSuccessed
                // reports false. An empty payload throws instead.
                return new UmcAntennaParamResult(null);
            }
        }

        public static final class UmcAntennaParam {

            private UmcAntennaParam(long antennaId, float power, long dwellTimeByMs, long numberInventoryCycles) {
                this.antennaId = antennaId;
                this.power = power;
                this.dwellTimeByMs = dwellTimeByMs;
                this.numberInventoryCycles = numberInventoryCycles;
            }

            protected long getAntennaId() {
                return this.antennaId;
            }

            /**
             * power
             */
            public float getPower() {
                return this.power;
            }

            /*
             * dwellTime
             * */
            public long getDwellTimeByMs() {
                return this.dwellTimeByMs;
            }

            /*
             * numberInventoryCycles
             * */
            public long getNumberInventoryCycles() {
                return this.numberInventoryCycles;
            }

            private long antennaId;
            private float power;
            private long dwellTimeByMs;
            private long numberInventoryCycles;

            private byte[] getPayloadFieldBytes() throws IOException {
                final ByteArrayOutputStream bs = new ByteArrayOutputStream(1 + 4 + 4 + 4);
                // The antenna id takes a single byte while the other three fields take four each,
                // which gives the 13-byte capacity.
                bs.write(ByteArrays.toBytes(1, this.antennaId));

                // This is the inverse of the decode in fromAck. Power is scaled by ten and
                // truncated toward zero, so 30.57f goes out as 305 and reads back as 30.5f.
                bs.write(ByteArrays.toBytes(4, (long) (this.power * 10)));

                bs.write(ByteArrays.toBytes(4, this.dwellTimeByMs));

                bs.write(ByteArrays.toBytes(4, this.numberInventoryCycles));

                return bs.toByteArray();
            }

            public static UmcAntennaParam getInstance(float power, long persitedTime, long inventoryPeriod) {
                // The antenna id is always 0 for instances made here.
                return new UmcAntennaParam(0, power, persitedTime, inventoryPeriod);
            }

            @Override
            public String toString() {
                return new ObjectDescriber("AntennaParam").add("getAntennaId", this.getAntennaId()).add("getPower", "" + this.getPower()).add("getPersistedTime", this.getDwellTimeByMs()).add("getInventoryPeriod", this.getNumberInventoryCycles()).toString();
            }
        }
    }
}
