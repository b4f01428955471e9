package com.ralvivan.support.openapi;
import com.ralvivan.support.util.ByteUtils;
import java.util.Arrays;

public abstract class StUhf {

    public static class LockParameter {
        private final Boolean killPwdRW;
        private final Boolean killPermaLock;
        private final Boolean accessPwdRw;
        private final Boolean accessPermaLock;
        private final Boolean uiiPwdW;
        private final Boolean uiiPermaLock;
        private final Boolean tidPwdW;
        private final Boolean tidPermaLock;
        private final Boolean userPwdW;
        private final Boolean userPermaLock;

        private LockParameter(Boolean killPwdRW,
                              Boolean killPermaLock,
                              Boolean accessPwdRw,
                              Boolean accessPermaLock,
                              Boolean uiiPwdW,
                              Boolean uiiPermaLock,
                              Boolean tidPwdW,
                              Boolean tidPermaLock,
                              Boolean userPwdW,
                              Boolean userPermaLock) {
            this.killPwdRW = killPwdRW;
            this.killPermaLock = killPermaLock;
            this.accessPwdRw = accessPwdRw;
            this.accessPermaLock = accessPermaLock;
            this.uiiPwdW = uiiPwdW;
            this.uiiPermaLock = uiiPermaLock;
            this.tidPwdW = tidPwdW;
            this.tidPermaLock = tidPermaLock;
            this.userPwdW = userPwdW;
            this.userPermaLock = userPermaLock;
        }

        public static LockParameter getNewInstance(Boolean killPwdRW,
                                                   Boolean killPermaLock,
                                                   Boolean accessPwdRw,
                                                   Boolean accessPermaLock,
                                                   Boolean uiiPwdW,
                                                   Boolean uiiPermaLock,
                                                   Boolean tidPwdW,
                                                   Boolean tidPermaLock,
                                                   Boolean userPwdW,
                                                   Boolean userPermaLock) {
            return new LockParameter(killPwdRW, killPermaLock, accessPwdRw, accessPermaLock, uiiPwdW, uiiPermaLock, tidPwdW, tidPermaLock, userPwdW, userPermaLock);
        }
    }

    public static final class UID {
        private final byte[] mUid;

        private UID(byte[] uid) {
            if ((uid == null) || (uid.length != 8))
                throw new IllegalArgumentException();
            mUid = uid.clone();
        }

        public byte[] getBytes() {
            return mUid.clone();
        }

        public static final UID newUidInstance(byte[] uid) {
            return new UID(uid);
        }
    }

    public static final class UII {

        private PC mPC;
        private EPC mEPC;
        private Integer hashCodeCache;

        public static class PC {
            byte[] mbytes = new byte[2];
            private Integer hashCodeCache;

            private PC(int length) throws IllegalArgumentException {
                if (((length % 2) != 0) || (length < 0))
                    throw new IllegalArgumentException();
                mbytes[1] = (byte) 0x00;
                mbytes[0] = (byte) ((length / 2));
                mbytes[0] = (byte) (mbytes[0] << 3);
            }

            private PC(byte uiiBytes[], int start) throws IllegalArgumentException {
                if ((uiiBytes == null) || (start < 0) || ((start + 1) >= uiiBytes.length))
                    throw new IllegalArgumentException();
                mbytes[0] = uiiBytes[start++];
                mbytes[1] = uiiBytes[start++];
            }

            int getLengthOfEpcByBytes() {
                int v = (int) mbytes[0];
                v = v >> 3;
                v &= 0x1F;
                return v * 2;
            }

            int getLengthOfAllByBytes() {
                return getLengthOfEpcByBytes() + mbytes.length;
            }

            public int getBytesLength() {
                return mbytes.length;
            }

            public byte[] getBytes() {
                return mbytes.clone();
            }

            @Override
            public int hashCode() {
                if (this.hashCodeCache == null) {
                    this.hashCodeCache = Arrays.hashCode(this.mbytes);
                }
                return this.hashCodeCache;
            }

            @Override
            public boolean equals(Object pc) {
                return (pc != null) && (pc instanceof PC) && (hashCode() == pc.hashCode())
                        && Arrays.equals(mbytes, (((PC) pc).mbytes));
            }
        }

        public static class EPC {
            private Integer hashCodeCache;

            private EPC(byte[] bytes, int start, int length) throws IllegalArgumentException {
                if ((bytes == null) || (start < 0) || (length < 0)
                        || ((start + length) > bytes.length))
                    throw new IllegalArgumentException();
                mBytes = new byte[length];
                for (int i = 0; i < mBytes.length; i++) {
                    mBytes[i] = bytes[start + i];
                }
            }

            byte[] mBytes;

            public byte[] getBytes() {
                return mBytes.clone();
            }

            public int getBytesLength() {
                return mBytes.length;
            }

            @Override
            public int hashCode() {
                if (this.hashCodeCache == null) {
                    this.hashCodeCache = Arrays.hashCode(this.mBytes);
                }
                return this.hashCodeCache;
            }

            @Override
            public boolean equals(Object epc) {
                return (epc != null) && (epc instanceof EPC) && (hashCode() == epc.hashCode())
                        && Arrays.equals(mBytes, (((EPC) epc).mBytes));
            }


        }

        public static UII getNewInstanceByBytes(byte[] uii, int start) {
            if (uii == null) {
                throw new IllegalArgumentException("uii bytes cant be null,please input a valid value");
            }

            if ((start < 0) || ((start + 1) >= uii.length)) {
                throw new IllegalArgumentException("start index is invalid");
            }

            UII ret = new UII();
            ret.mPC = new PC(uii, start);
            int endIndex = start + ret.mPC.getLengthOfAllByBytes();
            if (endIndex > uii.length) {
                throw new IllegalArgumentException("uii or start is invalid");
            }
            ret.mEPC = new EPC(uii, start + ret.mPC.getBytesLength(),
                    ret.mPC.getLengthOfEpcByBytes());
            return ret;

        }

        private static UII _getNewDefaultInstanceByEpc(byte[] epcBytes, int start, int end) {
            if (epcBytes == null) {
                throw new IllegalArgumentException(
                        "the epc connt be null,please input a valid epc");
            }
            if (epcBytes.length <= start) {
                throw new IllegalArgumentException("the epc byte's length is no more than start index,please ensure yout epc or start index is correct ");
            }
            if (epcBytes.length < end) {
                throw new IllegalArgumentException("the epc byte's length is no more than end index,please ensure yout epc or end index is correct ");
            }
            UII ret = new UII();
            ret.mEPC = new EPC(epcBytes, start, end);
            ret.mPC = new PC(ret.mEPC.getBytesLength());

            return ret;
        }

        private UII() throws IllegalArgumentException {

        }

        public byte[] getBytes() {

            return ByteUtils.Builder.newInstance()
                    .append(mPC.getBytes())
                    .append(mEPC.getBytes())
                    .build();
        }

        public int getUiiLength() {
            return mPC.getLengthOfAllByBytes();
        }

        private int getEpcLength() {
            return mPC.getLengthOfEpcByBytes();
        }

        public EPC getEpc() {
            return mEPC;
        }

        public PC getPc() {
            return mPC;
        }

        @Override
        public int hashCode() {
            if (this.hashCodeCache == null) {
                this.hashCodeCache = Integer.valueOf(this.mEPC.hashCode() + this.mPC.hashCode());
            }
            return this.hashCodeCache;
        }

        @Override
        public boolean equals(Object uii) {
            return (uii != null) && (uii instanceof UII) && (hashCode() == uii.hashCode()) && mPC.equals(((UII) uii).mPC) && mEPC.equals(((UII) uii).mEPC);
        }

    }

    public static final class Frequency {
        private Frequency() {
        }

        enum Mode {
            ChineseStandard920_925(new byte[]{}),
            ChineseStandard840_845(new byte[]{}),
            ETSIStandard(new byte[]{}),
            FixedFrequnce(new byte[]{}),
            Custom(new byte[]{4, 0, 0, 0, 0, 0, 0});

            public Frequency getStandardFrequency() {
                Frequency frequency = null;
                try {
                    if (this != Custom) {
                        frequency = new Frequency(this.mStandardBytes, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return frequency;
            }

            byte[] mStandardBytes = new byte[7];

            Mode(byte[] bytes) {

                for (int i1 = 0; i1 < mStandardBytes.length; i1++) {
                    mStandardBytes[i1] = bytes[i1];
                }
            }

            public byte getByte() {
                return mStandardBytes[0];
            }

            public static Mode getEnumFrequnceMode(byte b) {
                Mode mode = ChineseStandard920_925;
                switch (b & 0x0f) {
                    case 0:
                        mode = ChineseStandard920_925;
                        break;

                    case 1:
                        mode = ChineseStandard840_845;
                        break;

                    case 2:
                        mode = ETSIStandard;
                        break;

                    case 3:
                        mode = FixedFrequnce;
                        break;

                    case 4:
                        mode = Custom;
                        break;

                    default:
                        break;
                }
                return mode;
            }
        }

        public enum Base {
            FB50Khz(50), FB125Khz(125);
            int mBase;

            Base(int baseByKhz) {
                mBase = baseByKhz;
            }


            public int getMatchedFrequencyByKhz() {
                return mBase;
            }

            public byte getByte() {
                return mBase == 50 ? (byte) 0x00 : (byte) 0x01;
            }

            public static Base ValueOf(byte fb) {
                byte b1 = (byte) (fb & 0x01);
                Base[] fbs = new Base[]{
                        FB50Khz, FB125Khz
                };
                for (int i = 0; i < fbs.length; i++) {
                    if (fbs[i].getByte() == b1) {
                        return fbs[i];
                    }
                }
                return null;
            }
        }

        public enum Hop {
            Random((byte) 0), Descending((byte) 1), Ascending((byte) 2);

            byte mByte;

            Hop(byte b) {
                mByte = b;
            }

            public byte getByte() {
                return mByte;
            }

            public static Hop ValueOf(byte b) {
                Hop fhs[] = new Hop[]{
                        Random, Descending, Ascending
                };
                for (int i = 0; i < fhs.length; i++) {
                    if (fhs[i].getByte() == b) {
                        return fhs[i];
                    }
                }
                return Random;
            }
        }

        Mode mFreMode;
        Base mFreBase;
        int mBfInt;
        int mBfDecimal;
        int mChannelCount;
        int mChannelSpace;
        Hop mFreHop;

        private static final int FrequnceLength = 7;

        public static Frequency getNewInstanceOfCustom(StUhf.Frequency.Base base, int bfIntegral,
                                                       int bfDecimalOfBase, int cn, int spc,
                                                       StUhf.Frequency.Hop hop) {
            if ((base == null) || (hop == null))
                throw new IllegalArgumentException("发现Frequency构造参数中有无效值存在");
            Frequency frequency = new Frequency();
            frequency.mFreMode = Mode.Custom;
            frequency.mFreBase = base;
            frequency.mBfInt = bfIntegral;
            frequency.mBfDecimal = bfDecimalOfBase;
            frequency.mChannelCount = cn;
            frequency.mChannelSpace = spc;
            frequency.mFreHop = hop;
            return frequency;
        }

        public static Frequency getNewInstanceOfChineseStandard920To925() {
            return Mode.ChineseStandard920_925.getStandardFrequency();
        }

        public static Frequency getNewInstanceOfChineseStandard840To845() {
            return Mode.ChineseStandard840_845.getStandardFrequency();
        }

        public static Frequency getNewInstanceOfETSIStandard() {
            return Mode.ETSIStandard.getStandardFrequency();
        }

        public static Frequency getNewInstanceOfFixedFrequnce() {
            return Mode.FixedFrequnce.getStandardFrequency();
        }


        public byte[] getBytes() {
            byte[] ret = new byte[]{
                    this.mFreMode.getByte(),
                    this.mFreBase.getByte(),
                    (byte) (((int) ((this.mBfInt << 5) & 0x00007F00)) >> 8),
                    (byte) ((this.mBfInt << 5) & 0x000000FF | (this.mBfDecimal & 0x0000001F)),
                    (byte) (this.mChannelCount),
                    (byte) (this.mChannelSpace & 0x0F),
                    (byte) this.mFreHop.getByte(),
            };

            return ret;
        }

        private Frequency(byte freBytes[], int start) throws IllegalArgumentException {
            if ((freBytes == null) || (start < 0)
                    || ((start + FrequnceLength) > freBytes.length))
                throw new IllegalArgumentException();
            int iFreMode, iFreBase, iBf2, iCn, iSpc, iFreHop;
            iFreMode = start;
            iFreBase = (start + 1);
            iBf2 = (start + 2);
            iCn = (start + 4);
            iSpc = (start + 5);
            iFreHop = (start + 6);

            mFreMode = Mode.getEnumFrequnceMode(freBytes[iFreMode]);
            mFreBase = Base.ValueOf(freBytes[iFreBase]);

            int th = (((int) freBytes[iBf2]) << 8) & 0xFF00;
            int tl = ((int) freBytes[iBf2 + 1]) & 0x000000FF;
            int bf = (th | tl) & 0x0000FFFF;

            mBfDecimal = ((int) bf & 0x0000001F);
            mBfInt = ((int) (bf & 0x00007FE0)) >> 5;
            mChannelCount = (int) freBytes[iCn] & 0x000000FF;
            mChannelSpace = (int) freBytes[iSpc] & 0x0000000F;
            mFreHop = Hop.ValueOf(freBytes[iFreHop]);

        }

        private Mode getFreMode() {
            return mFreMode;
        }

        public Base getFrequencyBase() {
            return mFreBase;
        }

        public int getBeginFrequencyDecimalByMhzByBase() {
            return mBfDecimal;
        }

        public int getBeginFrequencyIntByMhz() {
            return mBfInt;
        }

        public int getChannelCount() {
            return mChannelCount;
        }

        public int getChennalSpaceByBase() {
            return mChannelSpace;
        }

        public Hop getHopMode() {
            return mFreHop;
        }

        public boolean asSameAs(StUhf.Frequency o) {
            return (o != null) && ((this == o) || ((o instanceof StUhf.Frequency)
                    && (getFrequencyBase() == o.getFrequencyBase())
                    && (getBeginFrequencyIntByMhz() == o.getBeginFrequencyIntByMhz())
                    && (getBeginFrequencyDecimalByMhzByBase() == o.getBeginFrequencyDecimalByMhzByBase())
                    && (getChannelCount() == o.getChannelCount())
                    && (getChennalSpaceByBase() == o.getChennalSpaceByBase())
                    && (getHopMode() == o.getHopMode())));
        }
    }

    public static final class Version {

        byte[] softwareVersion;
        byte[] hardwareVersion;

        protected Version(byte[] hardV, byte[] softV) {
            hardwareVersion = hardV;
            softwareVersion = softV;
        }

        public byte[] getHardwareVersion() {
            return hardwareVersion.clone();
        }

        public byte[] getSoftwareVersion() {
            return softwareVersion.clone();
        }
    }

    public enum Q {

        Q0(0),
        Q1(1),
        Q2(2),
        Q3(3),
        Q4(4),
        Q5(5),
        Q6(6),
        Q7(7),
        Q8(8),
        Q9(9),
        Q10(10),
        Q11(11),
        Q12(12),
        Q13(13),
        Q14(14),
        Q15(15);

        byte mBankId;

        Q(int bankId) {
            mBankId = (byte) bankId;
        }

        public static Q ValueOf(int q) {
            if ((q < 0) || (15 < q))
                throw new IllegalArgumentException("Q must in range [0,15]");
            return Q.values()[q];
        }

        public byte getByte() {
            return mBankId;
        }

    }

    public enum Bank {
        Reserved(0),
        UII(1),
        TID(2),
        User(3);

        public static Bank Epc = Bank.UII;

        private final byte mBankId;

        Bank(int bankId) {
            mBankId = (byte) bankId;
        }

        public byte getByte() {
            return mBankId;
        }

        public static Bank ValueOf(int index) {
            if ((index < 0) || (3 < index))
                throw new IllegalArgumentException("id must in [0-3]");
            return Bank.values()[index];
        }
    }

    public enum Function {

        IsReady(0x0, 0x0),
        GetPower(0x01, 0x01),
        SetPower(0x02, 0x02),
        @Deprecated
        GetFrequency(0x05, 0x05),
        @Deprecated
        SetFrequency(0x06, 0x06),
        @Deprecated
        GetVersion(0x07, 0x07),
        @Deprecated
        ReadUid(null, 0x0a),

        StartInventorySingleTag(0x10, 0x10),
        StartInventoryWithAntiCollision(0x11, 0x11),
        StopOperation(0x12, 0x12),
        ReadDataByUii(0x13, 0x13),
        WriteWordDataByUii(0x14, 0x14),
        EraseDataByUii(0x15, 0x15),
        LockMemByUii(0x16, 0x16),
        @Deprecated
        KillTagByUii(0x17, 0x17),
        InventorySingleStep(0x18, 0x18),
        WriteBlockDataByUii(null, 0x19),

        ReadDataFromSingleTag(0x20, 0x20),
        WriteWordDataToSingleTag(0x21, 0x21),
        EraseDataFromSingleTag(null, 0x22),
        LockMemFromSingleTag(null, 0x23),
        @Deprecated
        KillSingleTag(null, 0x24),
        WriteBlockDataToSingleTag(null, 0x25),

        @Deprecated
        AddFilter(null, 0x38),
        @Deprecated
        DeleteFilterByIndex(null, 0x39),
        GetFilterByIndex(null, 0x3a),
        @Deprecated
        SelectFilterByIndex(null, 0x3b),
        @Deprecated
        EnterSleepMode(null, 0x50),

        ReadDataByUiiAfterIndex(ReadDataByUii.getRmu900PlusOpCode(), ReadDataByUii.getRlm300OpCode()),
        ReadDataFromSingleTagAfterIndex(ReadDataFromSingleTag.getRmu900PlusOpCode(), ReadDataFromSingleTag.getRlm300OpCode()),

        KillSingleTagWithKillPassword(null, 0x24),
        KillTagByUiiWithKillPassword(0x17),


        GetAccessPasswordFromSingleTag(0xFFFFFFFF),
        SetAccessPasswordToSingleTag(0xFFFFFFFF),
        GetKillPasswordFromSingleTag(0xFFFFFFFF),
        SetKillPasswordToSingleTag(0xFFFFFFFF),
        KillSingleTagWithAccessPasswordAndKillPassword(null, null),
        KillTagByUiiWithAccessPasswordAndKillPassword(null, null),
        DisableMaskSettings(null, null);

        private Function(Integer opCode) {
            mRlmOpCode = opCode;
            mRmuOpCode = opCode;
        }

        private Function(Integer rmuOpCode, Integer rlmOpCode) {
            mRmuOpCode = rmuOpCode;
            mRlmOpCode = rlmOpCode;
        }

        protected Integer getRmu900PlusOpCode() {
            return mRmuOpCode;
        }

        protected Integer getRlm300OpCode() {
            return mRlmOpCode;
        }

        private Integer mRlmOpCode;
        private Integer mRmuOpCode;
    }
}
