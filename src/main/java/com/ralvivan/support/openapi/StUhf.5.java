package com.ralvivan.support.openapi;

import com.ralvivan.ByteArrays;
import com.ralvivan.ObjectDescriber;
import com.ralvivan.support.util.Preconditions;

/**
 * UHF型号定义
 */
public abstract class StUhf {

    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------

    /**
     * Access password of a tag, 4 bytes.
     */
    public static final class AccessPassword extends Password {
        private AccessPassword(byte b0, byte b1, byte b2, byte b3) {
            // The password is always exactly 4 bytes. The constructor is private, so instances
            // come only from the getNewInstance factories.
            super(new byte[]{b0, b1, b2, b3});
        }

        public static AccessPassword getNewInstance(byte b0, byte b1, byte b2, byte b3) {
            return new AccessPassword(b0, b1, b2, b3);
        }

        /**
         * build instance from 4 bytes
         *
         * @param bytes must not be null and must be 4 bytes long
         */
        public static AccessPassword getNewInstance(byte[] bytes) {
            // A null array gives a NullPointerException and a wrong length gives an
            // IllegalArgumentException. These are two distinct exception types for callers to
            // handle.
            if (bytes == null)
                throw new NullPointerException("AccessPassword cannt be build by null");
            if (bytes.length != 4)
                throw new IllegalArgumentException("bytes's length must be 4");
            // Only the four element values are passed on, so later changes to the caller's array
            // do not reach this password.
            return new AccessPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
        }

        @Override
        public Password.Type getType() {
            return Password.Type.AccessPassword;
        }
    }

    /**
     * Kill password of a tag, 4 bytes.
     */
    public static final class KillPassword extends Password {
        private KillPassword(byte b0, byte b1, byte b2, byte b3) {
            // The password is always exactly 4 bytes. The constructor is private, so instances
            // come only from the getNewInstance factories.
            super(new byte[]{b0, b1, b2, b3});
        }

        /**
         * build instance from 4 bytes
         *
         * @param bytes must not be null and must be 4 bytes long
         */
        public static KillPassword getNewInstance(byte[] bytes) {
            if (bytes == null)
                throw new NullPointerException("KillPassword cannt be build by null");
            if (bytes.length != 4)
                throw new IllegalArgumentException("bytes's length must be 4");
            // Only the four element values are passed on, so later changes to the caller's array
            // do not reach this password.
            return new KillPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
        }

        public static KillPassword getNewInstance(byte b0, byte b1, byte b2, byte b3) {
            return new KillPassword(b0, b1, b2, b3);
        }

        @Override
        public Password.Type getType() {
            return Password.Type.KillPassword;
        }
    }

    /**
     * Q Value
     */
    public static enum Q {
        Q0(0), Q1(1), Q2(2), Q3(3), Q4(4), Q5(5), Q6(6), Q7(7),
        Q8(8), Q9(9), Q10(10), Q11(11), Q12(12), Q13(13), Q14(14),
        Q15(15),
        ;

        byte mBankId;

        Q(int bankId) {
            // mBankId holds the same number as the constant's suffix, narrowed to a byte. For
            // example, Q15 stores 15. All values 0 to 15 fit without loss.
            mBankId = (byte) bankId;
        }

        /**
         * Get the Q of the given value.
         *
         * @param q in range [0,15]
         */
        public static Q ValueOf(int q) {
            if (q < 0 || 15 < q)
                throw new IllegalArgumentException("Q must in range [0,15]");
            // Relies on the constants being declared in ascending order with no gaps, so that the
            // array index equals the Q number. For example, ValueOf(5) returns values()[5], which
            // is Q5. Reordering, inserting or removing a constant breaks this lookup. The range
            // check runs first, so an out-of-range value gets an IllegalArgumentException instead
            // of an ArrayIndexOutOfBoundsException.
            return values()[q];
        }

        public byte getByte() {
            return mBankId;
        }
    }

    public static final class InterrogatorModelDs {
        /**
         * The constructor is private and the class has no members, so it cannot be instantiated
         * outside StUhf.
         */
        private InterrogatorModelDs() {
        }

    }

    public abstract static class InterrogatorModelF {

        public final static class UmfQueryTagGroup {
            protected final QuerySelected selected;

            protected final QuerySession session;

            protected final QuerySessionTarget sessionTarget;

            private UmfQueryTagGroup(QuerySelected selected, QuerySession session,
                                     QuerySessionTarget sessionTarget) {
                super();
                this.selected = selected;
                this.session = session;
                this.sessionTarget = sessionTarget;
            }

            /**
             * build instance
             *
             * @param selected      {@link QuerySelected} must not be null
             * @param session       {@link QuerySession} must not be null
             * @param sessionTarget {@link QuerySessionTarget} must not be null
             * @return
             */
            public static UmfQueryTagGroup newInstanceOf(
                    QuerySelected selected,
                    QuerySession session,
                    QuerySessionTarget sessionTarget) {
                // Nulls are rejected with IllegalArgumentException, not NullPointerException. All
                // three fields are final, so an instance never changes after it is built.
                if (selected == null) throw new IllegalArgumentException();
                if (session == null) throw new IllegalArgumentException();
                if (sessionTarget == null) throw new IllegalArgumentException();

                return new UmfQueryTagGroup(
                        selected,
                        session,
                        sessionTarget);
            }

            public QuerySelected selected() {
                return selected;
            }

            public QuerySession session() {
                return session;
            }

            public QuerySessionTarget sessionTarget() {
                return sessionTarget;
            }

            /**
             *
             * The InventorySelect Parameter,mark which kind of tags can be
             * inventoried
             *
             */
            public static enum QuerySelected {

                /**
                 * All is the only constant here without a comment. The other two select on the tag
                 * SL flag.
                 */
                All,
                /**
                 * Tag SL is deasserted;
                 */
                Deasserted,
                /**
                 * Tag SL is asserted
                 */
                Asserted,;
            }

            /**
             * EPC Tag's SessionTarget
             *
             */
            public static enum QuerySessionTarget {

                A, B,

            }

            /**
             * EPC Tag's Session
             *
             */
            public static enum QuerySession {

                S0, S1, S2, S3

            }

        }

        /**
         * Tag memory Permission.<br/>
         *
         */
        public static enum UmfTagMemPerm {

            /**
             * Writeable by Password. Can be locked by Password.
             */
            Writeable,

            /**
             * AlwaysWriteable.
             */
            AlwaysWriteable,

            /**
             * SecuredWriteable. Cant be locked by Password.
             */
            SecuredWriteable,

            /**
             * Always Not Writeable.
             */
            AlwaysNotWriteable,

            /**
             * To Mark NoChange when Locking TagMemory.<br/>
             * You don't want to change the current state, use this Permission.<br/>
             * Only for UmfSetTagMemPerm
             */
            NoChange,

            ;

        }

        /**
         *
         * TAG PASSWORD Permission(Accessbility).<br/>
         *
         */
        public static enum UmfTagPwdPerm {

            /**
             * Accessible with Password.
             */
            Accessible,

            /**
             * AlwaysAccessible.
             */
            AlwaysAccessible,

            /**
             * SecuredAccessible. Cant be locked by Password.
             */
            SecuredAccessible,

            /**
             * Always Not Accessible; Safed by Password.
             */
            AlwaysNotAccessible,

            /**
             * To Mark NoChange when Locking Password.<br/>
             * You don't want to change the current state, use this Permission.<br/>
             * Only for UmfSetTagPwdPerm
             */
            NoChange,

            ;
        }

        /**
         * To Read the TagMem Result.<br/>
         *
         */
        public static final class UmfTidUserReadResult {
            private final boolean mIsSuccessed;
            private final UII mUii;
            private final byte[] mData;
            private final byte[] mTid;

            /**
             * Stores the data and tid arrays as given, without copying them.
             */
            private UmfTidUserReadResult(boolean isSuccessed, UII uii, byte[] bytes, byte[] tid)
                    throws IllegalArgumentException {
                mIsSuccessed = isSuccessed;
                mUii = uii;
                mData = bytes;
                mTid = tid;
            }

            public boolean isSuccessful() {
                return mIsSuccessed;
            }

            public UII getUii() {
                return mUii;
            }

            public byte[] getData() {
                // With no data stored, a successful read yields an empty array and a failed one
                // yields null. Otherwise a copy is returned, so callers cannot change the stored
                // bytes.
                if (mData == null)
                    return isSuccessful() ? new byte[0] : null;
                return mData.clone();
            }

            public byte[] getTid() {
                return mTid;
            }

        }

        /**
         * The callbake when is read out single TagData.<br/>
         *
         */
        public static abstract class UmfTidUserReadResultLisener {
            public abstract void onNewUmfTidUserReadResult(UmfTidUserReadResult r);

        }

        /**
         * Singulation algorithm parameters.<br/>
         *
         */
        public static final class UmfSingluationAlgorithm {
            private final AlgorithmType mAlgorithm;
            private final Q mStartQ;
            private final Integer mRetryTimes;
            private final Boolean mToggleTarget;
            private final Boolean mRepeatUntilNoTagsInStaticMode;
            private final Q mMinQValueInDynamic;
            private final Q mMaxQValueInDynamic;
            private final Integer mThresholdMultipliterInDynamic;

            private UmfSingluationAlgorithm(AlgorithmType algorithm, Q startQValueInDynamic,
                                            Integer retryTimes, Boolean toggleTarget, Boolean repeatUntilNoTagsInFixed,
                                            Q minQValueInDynamic, Q maxQValueInDynamic,
                                            Integer thresholdMultipliterInDynamic) {
                super();
                mAlgorithm = algorithm;
                mStartQ = startQValueInDynamic;
                mRetryTimes = retryTimes;
                mToggleTarget = toggleTarget;
                mRepeatUntilNoTagsInStaticMode = repeatUntilNoTagsInFixed;
                mMinQValueInDynamic = minQValueInDynamic;
                mMaxQValueInDynamic = maxQValueInDynamic;
                mThresholdMultipliterInDynamic = thresholdMultipliterInDynamic;
            }

            /**
             * built instance
             *
             * @param algorithmType
             * @param initQ
             * @param retryTimes
             * @param toggleTarget
             * @param retryUntilNoTag
             * @param minQ
             * @param maxQ
             * @param thresh
             * @return
             */
            public static UmfSingluationAlgorithm getInstance(

                    AlgorithmType algorithmType,
                    Q initQ,
                    int retryTimes,
                    boolean toggleTarget,
                    boolean retryUntilNoTag,
                    Q minQ,
                    Q maxQ,
                    int thresh) {
                // The int and boolean arguments are boxed here. So the Integer and Boolean getters
                // of an instance built by this method never return null. The Q arguments and the
                // algorithm type are not checked and may be null.
                return new UmfSingluationAlgorithm(
                        algorithmType,
                        initQ,
                        retryTimes,
                        toggleTarget,
                        retryUntilNoTag,
                        minQ,
                        maxQ,
                        thresh);
            }

            @Override
            public String toString() {

                // The algorithm may be null here. startQ, minQ and maxQ must be non-null, or this
                // method throws a NullPointerException. Adding 0 widens each Q byte to an int, so
                // it is described as a number. For example, Q7 shows as 7.
                return new ObjectDescriber("SingluationAlgorithm")
                        .append("mAlgorithm", getAlgorithm() != null ? getAlgorithm().name() : null)
                        .append("getStartQValueInDynamic", getStartQ().getByte() + 0)
                        .append("getRetryTimes", getRetryTimes())
                        .append("toggleTarget", toggleTarget())
                        .append("repeatUntilNoTagsInFixed", repeatUntilNoTagsInStatic())
                        .append("minQValueInDynamic", minQValueInDynamic().getByte() + 0)
                        .append("maxQValueInDynamic", maxQValueInDynamic().getByte() + 0)
                        .append("thresholdMultipliterInDynamic", thresholdMultipliterInDynamic())
                        .toString();
            }

            public AlgorithmType getAlgorithm() {
                return mAlgorithm;
            }

            public Q getStartQ() {
                return mStartQ;
            }

            public Integer getRetryTimes() {
                return mRetryTimes;
            }

            public Boolean toggleTarget() {
                return mToggleTarget;
            }

            public Boolean repeatUntilNoTagsInStatic() {
                return mRepeatUntilNoTagsInStaticMode;
            }

            public Q minQValueInDynamic() {
                return mMinQValueInDynamic;
            }

            public Q maxQValueInDynamic() {
                return mMaxQValueInDynamic;
            }

            public Integer thresholdMultipliterInDynamic() {
                return mThresholdMultipliterInDynamic;
            }

            /**
             * Type of the singulation algorithm
             *
             */
            public static enum AlgorithmType {
                /**
                 * These ids are what ValueOf matches against. Changing them changes which byte
                 * maps to which type.
                 */
                Fixed((byte) 0), Dynamic((byte) 1),

                ;
                private byte mId;

                private AlgorithmType(byte id) {
                    mId = id;
                }

                private byte getByte() {
                    return mId;
                }

                /**
                 * Searches the constants for a matching id and returns null when none matches.
                 * Only 0 (Fixed) and 1 (Dynamic) are known.
                 */
                protected static AlgorithmType ValueOf(byte id) {
                    for (AlgorithmType ti : values()) {
                        if (ti.getByte() == id)
                            return ti;
                    }
                    return null;
                }
            }

        }

        /**
         * Tag mem match(postfiltering) setting.
         *
         */
        public final static class UmfPostMatchCriteria {

            private final PostMatchCriterion[] postMatchCriterion;

            private UmfPostMatchCriteria(PostMatchCriterion... postMatchCriterion) {
                // Clones the varargs array so that a caller passing an explicit array cannot
                // change the stored list afterwards.
                this.postMatchCriterion = postMatchCriterion.clone();
            }

            /**
             * build PostMatchCriteria
             *
             * @param postMatchCriterion
             * @return instance UmfPostMatchCriteria
             */
            final public static UmfPostMatchCriteria newInstance(
                    PostMatchCriterion postMatchCriterion) {
                // Without this check, a null argument would reach the varargs constructor as a
                // one-element array holding null. It would not be rejected there.
                if (postMatchCriterion == null)
                    throw new IllegalArgumentException();

                return new UmfPostMatchCriteria(postMatchCriterion);

            }

            /**
             * build empty PostMatchCriteria
             *
             * @return
             */
            final public static UmfPostMatchCriteria newInstance() {

                // Passes no arguments, so the stored array has length zero. postMatchCriteria()
                // then returns an empty array, never null.
                return new UmfPostMatchCriteria();

            }

            /**
             * @return the postMatchCriterion
             */
            public PostMatchCriterion[] postMatchCriteria() {
                // Returns a copy, so callers cannot replace or reorder the stored criteria. The
                // criterion objects themselves are shared.
                return postMatchCriterion.clone();
            }

            /**
             * Tag mem match(postfiltering) setting.
             *
             */
            public static final class PostMatchCriterion {
                /**
                 * mask mode
                 *
                 */
                private MaskMode mMaskMode;

                /**
                 * match start bit index
                 */
                private int mIndex;

                /**
                 * match length,by bit
                 */
                private int mMaskLength;

                /**
                 * mask value, should by same length with mMaskLength
                 */
                private byte[] mMaskValue;

                private PostMatchCriterion(MaskMode mode, int index, int length, byte[] mask) {
                    mMaskMode = mode;
                    mIndex = index;
                    mMaskLength = length;
                    mMaskValue = mask;
                }

                /**
                 * build PostMatchCriteria which is embanced to match epc bank.
                 *
                 * @param mode
                 * @param indexAfterPC
                 * @param bitLength
                 * @param data
                 * @return
                 */
                public static PostMatchCriterion getInstanceToMatchEpcInEpcBank(MaskMode mode,
                                                                                int indexAfterPC, int bitLength, byte[] data) {
                    Preconditions.checkArgument(mode != null, "mode cannt be null");
                    // Index and length are each checked on their own against [0,496]. Their sum is
                    // not checked.
                    Preconditions.checkArgument(indexAfterPC >= 0 && indexAfterPC <= 496,
                            "index must be in [0,496]");
                    Preconditions.checkArgument(bitLength >= 0 && bitLength <= 496,
                            "length must be in [16,512]");
                    // The mode is required. The data array is stored as passed, without a copy or
                    // a check against bitLength, and may be null. getMaskValue hands out copies or
                    // null.
                    return new PostMatchCriterion(mode, indexAfterPC, bitLength, data);
                }

                /**
                 * {@link MaskMode}
                 *
                 * @return
                 */
                public MaskMode getMaskMode() {
                    return mMaskMode;
                }

                public int getIndex() {
                    return mIndex;
                }

                public int getMaskLength() {
                    return mMaskLength;
                }

                public byte[] getMaskValue() {
                    // Returns a copy so callers cannot change the stored mask. A null mask stays
                    // null.
                    return mMaskValue == null ? null : mMaskValue.clone();
                }

                @Override
                public String toString() {

                    return new ObjectDescriber("Mask")
                            .append("getMaskMode", getMaskMode() != null ? getMaskMode().name() : null)
                            .append("getIndex", getIndex())
                            .append("getMaskLength", getMaskLength())
                            .append("getMaskValue", ByteArrays.toHexString(getMaskValue()))
                            .toString();
                }

                /**
                 *
                 *
                 * This class denote the mask mode of EPC tags, determining
                 * whether a EPC tag must match or not match and be operated.
                 */
                public static enum MaskMode {
                    Match, Dismatch,

                }

            }
        }

        /**
         * Antenna configuration: power, dwell time and inventory cycles.
         *
         */
        public static final class UmfAntennaConfig {
            private long antennaId;
            private float power;

            private long dwellTimeByMs;
            private long numberInventoryCycles;


            private UmfAntennaConfig(long antennaId,
                                     float power,
                                     long dwellTimeByMs,
                                     long numberInventoryCycles) {
                this.antennaId = antennaId;
                this.power = power;
                this.dwellTimeByMs = dwellTimeByMs;
                this.numberInventoryCycles = numberInventoryCycles;

            }

            public static UmfAntennaConfig newInstance(

                    float power,
                    long persistedTimeByMs,
                    long inventoryPeriodByMs) {

                // Every instance built here has antenna id 0. No argument sets it, and its getter
                // is protected.
                long antennaId = 0L;

                // Power must lie in [3.0, 32.0], bounds included. A value of exactly 3.0 or 32.0
                // is accepted.
                if (power < 3.0f || 32.f < power)
                    throw new IllegalArgumentException("power is too small or too large");
                // Both times are capped at 4294967295, the largest unsigned 32-bit value, so they
                // fit an unsigned 32-bit field. Negative values are rejected.
                if (persistedTimeByMs < 0 || 4294967295L < persistedTimeByMs)
                    throw new IllegalArgumentException("dwellTimeByMs is too small or too large");
                if (inventoryPeriodByMs < 0 || 4294967295L < inventoryPeriodByMs)
                    throw new IllegalArgumentException(
                            "numberInventoryCycles is too small or too large");
                // Zero is allowed for either value alone but not for both at once.
                if (persistedTimeByMs == 0 && inventoryPeriodByMs == 0)
                    throw new IllegalArgumentException(
                            "both dwellTimeByMs and numberInventoryCycles are zero ,an error will occur if an iso18k6c protocal is invoked");

                // The argument order maps persistedTimeByMs to dwellTimeByMs and
                // inventoryPeriodByMs to numberInventoryCycles. Swapping these two arguments would
                // silently exchange the two settings.
                return new UmfAntennaConfig(

                        antennaId,
                        power,
                        persistedTimeByMs,
                        inventoryPeriodByMs);
            }

            /**
             * @return the antennaId
             */
            protected long getAntennaId() {
                return antennaId;
            }

            /**
             * @return the power
             */
            public float getPower() {
                return power;
            }

            public long getDwellTimeByMs() {
                return dwellTimeByMs;
            }

            public long getNumberInventoryCycles() {
                return numberInventoryCycles;
            }

            @Override
            public String toString() {

                return new ObjectDescriber("AntennaParam")
                        .append("getAntennaId", getAntennaId())
                        .append("getPower", "" + getPower())
                        .append("getPersistedTime", getDwellTimeByMs())
                        .append("getInventoryPeriod", getNumberInventoryCycles())
                        .toString();
            }
        }

        /**
         * Callback for newly inventoried tags.
         *
         */
        public static abstract class UmfOnNewUiiInventoried {
            /**
             * Callback when new tagInfo come out.
             */
            public abstract void onNewTagInventoried(UmfInventoriedTagInfo i);

        }

        /**
         * Inventoried tag.
         *
         */
        public static abstract class UmfInventoriedTagInfo {

            /**
             * The constructor is private, so only classes nested inside StUhf can extend this
             * type.
             */
            private UmfInventoriedTagInfo() {
            }

            /**
             * @return the uii of the inventoried tag
             */
            public abstract UII getUii();

        }

        /**
         * Results of single tag operations.
         *
         */
        public static final class UmfResults {

            /**
             * Kill Tag result with tagPwd.
             *
             */
            public static final class ResultOfKilling extends UmfResultAbstract {

                protected ResultOfKilling(boolean isOk, UII uii) {
                    super(isOk, uii);
                }

            }

            /**
             * To erase Tagmem ,single task instructions
             */
            private static final class ResultOfErasing extends UmfResultAbstract {

                protected ResultOfErasing(boolean isOk, UII uii) {
                    super(isOk, uii);
                }

            }

            /**
             * To Lock Tagmem with new tagPwd.
             *
             */
            public static final class ResultOfLocking extends UmfResultAbstract {

                protected ResultOfLocking(boolean isOk, UII uii) {
                    super(isOk, uii);
                }

            }

            /**
             * To write Tagmem.
             *
             */
            public static final class ResultOfWriting {
                private final boolean mIsSuccessed;
                private final Integer mWritedWordsNum;
                private final UII mUii;

                protected ResultOfWriting(boolean isOk, Integer writedWordsNum, UII uii) {
                    super();
                    mIsSuccessed = isOk;
                    mWritedWordsNum = writedWordsNum;
                    mUii = uii;
                }

                /**
                 * @return true if you succeed in doing that,or false if you
                 * failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to
                 * identify
                 * the uii
                 */
                public UII getUii() {
                    return mUii;
                }

                public Integer getWrittenWordsNum() {
                    return mWritedWordsNum;
                }

            }

            /**
             * To read TagMem
             *
             */
            public static final class ResultOfReading {
                private final boolean mIsSuccessed;
                private final UII mUii;
                private final byte[] mData;

                /**
                 * The constructor is private, so only code inside StUhf can create read results.
                 * The byte array is stored without a copy.
                 */
                private ResultOfReading(boolean isOk, UII uii, byte[] bytes)
                        throws IllegalArgumentException {
                    mIsSuccessed = isOk;
                    mUii = uii;
                    mData = bytes;
                }

                /**
                 * @return true if you succeed in doing that,or false if you failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to identify
                 * the
                 * uii
                 */
                public UII getUii() {
                    return mUii;
                }

                /**
                 * @return the readed TagMem data,return null if you failed to read it
                 */
                public byte[] getData() {
                    // With no data stored, a successful read yields an empty array and a failed
                    // one yields null. Otherwise a copy is returned, so callers cannot change the
                    // stored bytes.
                    if (mData == null)
                        return isSuccessful() ? new byte[0] : null;
                    else
                        return mData.clone();
                }

            }

            /**
             *  To Get AccessPassword Stored in Tag
             *
             */
            public static final class ResultOfGettingAccessPassword {
                private final boolean mIsSuccessed;

                private final UII mUii;

                private final byte[] mData;

                private ResultOfGettingAccessPassword(boolean isOk, UII uii, byte[] bytes)
                        throws IllegalArgumentException {
                    mIsSuccessed = isOk;
                    mUii = uii;
                    mData = bytes;

                }


                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                public UII getUii() {
                    return mUii;
                }

                public AccessPassword getAccessPassword() {
                    // A null array or any length other than 4 gives null, not an exception. The
                    // length check guarantees that getNewInstance below cannot throw.
                    if (mData == null || mData.length != 4) {
                        return null;
                    } else
                        return (AccessPassword) AccessPassword.getNewInstance(mData.clone());
                }

            }

            /**
             *  To Set AccessPassword
             *
             */

            public static final class ResultOfSettingAccessPassword {
                private final boolean mIsSuccessed;
                private final Integer mWritedWordsNum;
                private final UII mUii;

                protected ResultOfSettingAccessPassword(boolean isOk, Integer writedWordsNum, UII uii) {
                    mIsSuccessed = isOk;
                    mWritedWordsNum = writedWordsNum;
                    mUii = uii;
                }

                /**
                 * @return true if you succeed in doing that,or false if you failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to identify
                 * the
                 * uii
                 */
                public UII getUii() {
                    return mUii;
                }

                /**
                 * @return how many words were written
                 */
                public Integer getWrittenWordsNum() {
                    return mWritedWordsNum;
                }
            }

            /**
             *  To Get KillPassword Stored in Tag
             *
             */
            public static final class ResultOfGettingKillPassword {
                private final boolean mIsSuccessed;

                private final UII mUii;

                private final byte[] mData;

                private ResultOfGettingKillPassword(boolean isOk, UII uii, byte[] bytes)
                        throws IllegalArgumentException {
                    mIsSuccessed = isOk;
                    mUii = uii;
                    mData = bytes;

                }


                public boolean isSuccessful() {

                    return mIsSuccessed;
                }

                public UII getUii() {
                    return mUii;
                }

                public KillPassword getKillPassword() {
                    // A null array or any length other than 4 gives null, not an exception. The
                    // length check guarantees that getNewInstance below cannot throw.
                    if (mData == null || mData.length != 4) {
                        return null;
                    } else
                        return (KillPassword) KillPassword.getNewInstance(mData.clone());
                }

            }

            /**
             *  To Set KillPassword
             *
             */

            public static final class ResultOfSettingKillPassword {
                private final boolean mIsSuccessed;
                private final Integer mWritedWordsNum;
                private final UII mUii;

                protected ResultOfSettingKillPassword(boolean isOk, Integer writedWordsNum, UII uii) {
                    mIsSuccessed = isOk;
                    mWritedWordsNum = writedWordsNum;
                    mUii = uii;
                }

                /**
                 * @return true if you succeed in doing that,or false if you failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to identify
                 * the
                 * uii
                 */
                public UII getUii() {
                    return mUii;
                }

                /**
                 * @return how many words were written
                 */
                public Integer getWrittenWordsNum() {
                    return mWritedWordsNum;
                }
            }

            /**
             * Inventory result in inventoring.
             *
             */
            public static abstract class ResultOfInventory {

                protected ResultOfInventory() {
                }

                /**
                 * @return the errorcode of Inventory
                 */
                public abstract UmfErrorCode errorCode();
            }

            private abstract static class UmfResultAbstract {
                protected final boolean mIsSuccessed;
                protected final UII mUii;

                /**
                 * The constructor is private, so only result classes nested inside StUhf can
                 * extend this base.
                 */
                private UmfResultAbstract(boolean isOk, UII uii) {
                    mIsSuccessed = isOk;
                    mUii = uii;
                }

                /**
                 * @return true if you succeed in doing that,or false if you failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to identify
                 * the
                 * uii
                 */
                public UII getUii() {
                    return mUii;
                }

            }


        }
    }

}
