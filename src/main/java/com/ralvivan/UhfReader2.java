/*
 * Defines the abstract contract for a UHF RFID reader, together with the enums, number wrappers
 * and command objects its operations exchange. It also converts them to and from the
 * UhfRadio.UhfTypes and StUhf protocol types. Enum conversion works by position: each mapper or
 * toProtocol/fromProtocol pair indexes the other enum's values() by ordinal, so paired enums must
 * stay aligned. The Values wrappers fix each number to one width by masking or casting, and that
 * choice decides whether it reads back signed or unsigned. Callers build a command with a static
 * create factory that joins CommonParams (tag stop count and response handler) with operation
 * parameters and a password, then pass it with SelectFlags to an abstract operation.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An abstract specification to make an Uhf Reader.
 */
public abstract class UhfReader2 {
    /**
     * These defaults are mutable statics shared by every reader in the process, so assigning one
     * from anywhere changes it for all code that reads it afterwards.
     */
    public static int defaultCount = 8;
    public static int defaultThreads = 4;
    /**
     * Evaluated once when the class initialises, giving 8 * 4 = 32. Later changes to defaultCount
     * or defaultThreads leave this at 32 unless it is reassigned as well.
     */
    public static int defaultBufferSize = (defaultCount * defaultThreads);
    public static final int TIME_DEFAULT_ZERO = 0;
    public static int defaultRetries = 10;
    public static int defaultLimit = 16;
    /**
     * The final PARAM_* constants, like TIME_DEFAULT_ZERO and TIMEOUT_MS, are compile-time
     * constants, so Java inlines them into the classes that use them. Changing one means
     * recompiling those users. PARAM_ONE and PARAM_UNIT hold the same value, 1.
     */
    public static final int PARAM_THREE = 3;
    public static final int PARAM_SIX = 6;
    public static final int TIMEOUT_MS = 3000;
    public static final int PARAM_ONE = 1;
    public static final int PARAM_TWO = 2;
    public static final int PARAM_UNIT = 1;
    public static final int PARAM_THIRTY_TWO = 32;
    public static final int PARAM_SIXTY_TWO = 62;

    /**
     * Package-private, so only classes in com.ralvivan can extend UhfReader2 directly. The class
     * declares no instance fields; all shared values are static.
     */
    UhfReader2() {
    }

    public enum TagFocus {
        RFID_TAG_FOCUS_DISABLED, RFID_TAG_FOCUS_ENABLED;
    }

    public enum ResponseType {
        RFID_RESPONSE_TYPE_DATA
    }

    public enum ResponseMode {
        RFID_RESPONSE_MODE_COMPACT, RFID_RESPONSE_MODE_NORMAL, RFID_RESPONSE_MODE_EXTENDED;
        /**
         * Pairs each mode with the protocol ResponseMode at the same position: COMPACT with the
         * first constant, NORMAL with the second, EXTENDED with the third. Reordering either enum
         * changes the mapping without a compile error.
         */
        static EnumMapper<ResponseMode, UhfRadio.UhfTypes.ResponseMode> mapper = new EnumMapper<ResponseMode, UhfRadio.UhfTypes.ResponseMode>(values(), UhfRadio.UhfTypes.ResponseMode.values());
    }

    public enum RegisterType {
        RFID_REGISTER_NORMAL,
        RFID_REGISTER_BANKED,
        RFID_REGISTER_SELECTOR,
        RFID_REGISTER_RESERVED;

        /**
         * RegisterType converts to and from the protocol SelectMode purely by position, so
         * RFID_REGISTER_BANKED (ordinal 1) pairs with SelectMode's second constant.
         * RegisterInfo.fromProtocol relies on this to fill its type from selectMode.
         */
        static EnumMapper<RegisterType, UhfRadio.UhfTypes.SelectMode> mapper = new EnumMapper<RegisterType, UhfRadio.UhfTypes.SelectMode>(values(), UhfRadio.UhfTypes.SelectMode.values());
    }

    public enum RegisterAccess {
        RFID_REGISTER_ACCESS_RW,
        RFID_REGISTER_ACCESS_RO,
        RFID_REGISTER_ACCESS_WO;

        /**
         * RegisterInfo.fromProtocol uses this mapper to turn the protocol accessMode into RW, RO
         * or WO, again pairing by ordinal.
         */
        static EnumMapper<RegisterAccess, UhfRadio.UhfTypes.AccessMode> mapper = new EnumMapper<RegisterAccess, UhfRadio.UhfTypes.AccessMode>(values(), UhfRadio.UhfTypes.AccessMode.values());
    }

    public enum RadioProtocol {
        RFID_RADIO_PROTOCOL_ISO18K6C;
    }

    public enum RadioPowerState {
        RFID_RADIO_POWER_STATE_FULL, RFID_RADIO_POWER_STATE_STANDBY;
        /**
         * STANDBY, ordinal 1, converts to the protocol PowerMode constant at index 1 and back. A
         * null state maps to null in both directions.
         */
        static EnumMapper<RadioPowerState, UhfRadio.UhfTypes.PowerMode> mapper = new EnumMapper<RadioPowerState, UhfRadio.UhfTypes.PowerMode>(values(), UhfRadio.UhfTypes.PowerMode.values());
    }

    public enum RadioOperationMode {
        RFID_RADIO_OPERATION_MODE_CONTINUOUS, RFID_RADIO_OPERATION_MODE_NONCONTINUOUS;
        static EnumMapper<RadioOperationMode, UhfRadio.UhfTypes.ContinuousMode> mapper = new EnumMapper<RadioOperationMode, UhfRadio.UhfTypes.ContinuousMode>(values(), UhfRadio.UhfTypes.ContinuousMode.values());
    }

    /**
     * Constants are declared in pin order, so ordinal() equals the pin number, from 0 through 31.
     */
    public enum RadioGpioPin {
        RFID_RADIO_GPIO_PIN_0,
        RFID_RADIO_GPIO_PIN_1,
        RFID_RADIO_GPIO_PIN_2,
        RFID_RADIO_GPIO_PIN_3,
        RFID_RADIO_GPIO_PIN_4,
        RFID_RADIO_GPIO_PIN_5,
        RFID_RADIO_GPIO_PIN_6,
        RFID_RADIO_GPIO_PIN_7,
        RFID_RADIO_GPIO_PIN_8,
        RFID_RADIO_GPIO_PIN_9,
        RFID_RADIO_GPIO_PIN_10,
        RFID_RADIO_GPIO_PIN_11,
        RFID_RADIO_GPIO_PIN_12,
        RFID_RADIO_GPIO_PIN_13,
        RFID_RADIO_GPIO_PIN_14,
        RFID_RADIO_GPIO_PIN_15,
        RFID_RADIO_GPIO_PIN_16,
        RFID_RADIO_GPIO_PIN_17,
        RFID_RADIO_GPIO_PIN_18,
        RFID_RADIO_GPIO_PIN_19,
        RFID_RADIO_GPIO_PIN_20,
        RFID_RADIO_GPIO_PIN_21,
        RFID_RADIO_GPIO_PIN_22,
        RFID_RADIO_GPIO_PIN_23,
        RFID_RADIO_GPIO_PIN_24,
        RFID_RADIO_GPIO_PIN_25,
        RFID_RADIO_GPIO_PIN_26,
        RFID_RADIO_GPIO_PIN_27,
        RFID_RADIO_GPIO_PIN_28,
        RFID_RADIO_GPIO_PIN_29,
        RFID_RADIO_GPIO_PIN_30,
        RFID_RADIO_GPIO_PIN_31;
    }

    public enum MacRegion {
        RFID_MAC_REGION_FCC_GENERIC,
        RFID_MAC_REGION_ETSI_GENERIC,
        RFID_MAC_REGION_ETSI_LBT;
        /**
         * Converts regions to and from the protocol RegulatoryRegion by ordinal, so FCC_GENERIC,
         * ETSI_GENERIC and ETSI_LBT take positions 0, 1 and 2 in that enum.
         */
        static EnumMapper<MacRegion, UhfRadio.UhfTypes.RegulatoryRegion> mapper = new EnumMapper<MacRegion, UhfRadio.UhfTypes.RegulatoryRegion>(values(), UhfRadio.UhfTypes.RegulatoryRegion.values());

        /**
         * Returns the declaration position, so RFID_MAC_REGION_ETSI_LBT gives 2. Inserting a
         * constant earlier in the list shifts the value of every later region.
         */
        public int value() {
            return ordinal();
        }
    }

    public enum MacResetType {
        RFID_MAC_RESET_TYPE_SOFT, RFID_MAC_RESET_TYPE_TO_BOOTLOADER;
    }

    /**
     * toProtocol and fromProtocol index by ordinal, so for every status used, this list must keep
     * the same order as UhfRadio.UhfTypes.ResultCode.
     */
    public static enum RfidStatus {
        RFID_STATUS_OK,
        RFID_ERROR_ALREADY_OPEN,
        RFID_ERROR_BUFFER_TOO_SMALL,
        RFID_ERROR_FAILURE,
        RFID_ERROR_DRIVER_LOAD,
        RFID_ERROR_DRIVER_MISMATCH,
        RFID_ERROR_RESERVED_01,
        RFID_ERROR_INVALID_ANTENNA,
        RFID_ERROR_INVALID_HANDLE,
        RFID_ERROR_INVALID_PARAMETER,
        RFID_ERROR_NO_SUCH_RADIO,
        RFID_ERROR_NOT_INITIALIZED,
        RFID_ERROR_NOT_SUPPORTED,
        RFID_ERROR_OPERATION_CANCELLED,
        RFID_ERROR_OUT_OF_MEMORY,
        RFID_ERROR_RADIO_BUSY,
        RFID_ERROR_RADIO_FAILURE,
        RFID_ERROR_RADIO_NOT_PRESENT,
        RFID_ERROR_CURRENTLY_NOT_ALLOWED,
        RFID_ERROR_RADIO_NOT_RESPONDING,
        RFID_ERROR_NONVOLATILE_INIT_FAILED,
        RFID_ERROR_NONVOLATILE_OUT_OF_BOUNDS,
        RFID_ERROR_NONVOLATILE_WRITE_FAILED,
        RFID_ERROR_RECEIVE_OVERFLOW,
        RFID_ERROR_UNEXPECTED_VALUE,
        RFID_ERROR_NONVOLATILE_CRC_FAILED,
        RFID_ERROR_NONVOLATILE_PACKET_HEADER,
        RFID_ERROR_NONVOLATILE_MAX_PACKET_LENGTH;

        /**
         * RFID_ERROR_FAILURE, ordinal 3, returns ResultCode.values()[3]. An ordinal at or past the
         * end of the protocol array throws ArrayIndexOutOfBoundsException.
         */
        UhfRadio.UhfTypes.ResultCode toProtocol() {
            return UhfRadio.UhfTypes.ResultCode.values()[ordinal()];
        }

        /**
         * A null result code maps to null. Any other code picks the RfidStatus at its ordinal, and
         * a protocol ordinal of 28 or more throws ArrayIndexOutOfBoundsException.
         */
        static RfidStatus fromProtocol(UhfRadio.UhfTypes.ResultCode rfidStatus) {
            return null == rfidStatus ? null : RfidStatus.values()[rfidStatus.ordinal()];
        }
    }

    public enum SingulationType {
        /**
         * The bit values 0x0 and 0x1 match the ordinals 0 and 1, so value(), the mapper and the
         * direct toProtocol/fromProtocol methods all pair the same way.
         */
        RFID_18K6C_SINGULATION_ALGORITHM_FIXEDQ(0x0), RFID_18K6C_SINGULATION_ALGORITHM_DYNAMICQ(0x1);

        static EnumMapper<SingulationType, UhfRadio.UhfTypes.QAlgorithmType> mapper = new EnumMapper<SingulationType, UhfRadio.UhfTypes.QAlgorithmType>(values(), UhfRadio.UhfTypes.QAlgorithmType.values());
        private final int bits;

        private SingulationType(int value) {
            bits = value;
        }

        public int value() {
            return bits;
        }

        /**
         * Gives the same result as mapper.toProtocol(this), but indexes values() directly without
         * a null check.
         */
        UhfRadio.UhfTypes.QAlgorithmType toProtocol() {
            return UhfRadio.UhfTypes.QAlgorithmType.values()[ordinal()];
        }

        /**
         * Calls sa.ordinal() without a null test, so a null algorithm type throws
         * NullPointerException here, whereas mapper.fromProtocol would return null.
         */
        static SingulationType fromProtocol(UhfRadio.UhfTypes.QAlgorithmType sa) {
            return SingulationType.values()[sa.ordinal()];
        }

    }

    /**
     * The bank numbers 0x0 to 0x3 equal the ordinals, so value() and ordinal() agree. The mapper
     * pairs each bank with StUhf.Bank at the same index, and SelectCriterion and SelectMask use it
     * for their bank conversions.
     */
    public enum MemoryBank {
        RFID_18K6C_MEMORY_BANK_RESERVED(0x0),
        RFID_18K6C_MEMORY_BANK_EPC(0x1),
        RFID_18K6C_MEMORY_BANK_TID(0x2),
        RFID_18K6C_MEMORY_BANK_USER(0x3);

        static EnumMapper<MemoryBank, StUhf.Bank> mapper = new EnumMapper<MemoryBank, StUhf.Bank>(values(), StUhf.Bank.values());
        private final int bits;

        private MemoryBank(int value) {
            bits = value;
        }

        public int value() {
            return bits;
        }

    }

    /**
     * Converts between two enums by ordinal only: fromProtocol(r) returns locals[r.ordinal()] and
     * toProtocol(l) returns remotes[l.ordinal()], and null maps to null in both directions. Names
     * are never compared, so both arrays must list matching meanings in the same positions. An
     * ordinal beyond the other array's length throws ArrayIndexOutOfBoundsException. Each enum's
     * values() returns a fresh array, so the arrays held here are not shared with other callers.
     */
    static final class EnumMapper<TOfLocal extends Enum<TOfLocal>, TOfRemout extends Enum<TOfRemout>> {
        private final TOfLocal[] locals;
        private final TOfRemout[] remotes;

        public EnumMapper(TOfLocal[] ls, TOfRemout[] rs) {
            locals = ls;
            remotes = rs;
        }

        public TOfLocal fromProtocol(TOfRemout r) {
            return r == null ? null : locals[r.ordinal()];
        }

        public TOfRemout toProtocol(TOfLocal local) {
            return local == null ? null : remotes[local.ordinal()];
        }
    }

    /**
     * Each wrapper stores one fixed width and reads it back through toInt and its siblings. None
     * of them checks ranges, so out-of-range input is wrapped or truncated rather than rejected.
     */
    public static final class Values {

        public final static class ByteValue {
            private final byte value;

            static public ByteValue of(final byte value) {
                return new ByteValue(value);
            }

            static public ByteValue of(final short value) {
                return new ByteValue((byte) value);
            }

            /**
             * Every of() overload keeps only the low 8 bits, so of(300) stores (byte)300 = 44 and
             * of(-1) stores 0xFF.
             */
            static public ByteValue of(final int value) {
                return new ByteValue((byte) value);
            }

            static public ByteValue of(final long value) {
                return new ByteValue((byte) value);
            }

            private ByteValue(final byte value) {
                this.value = value;
            }

            public double toDouble() {
                return toFloat();
            }

            public float toFloat() {
                return toInt();
            }

            public int toInt() {
                return value & 0xff;
            }

            public long toLong() {
                return toInt();
            }

            /**
             * Casting the unsigned int back restores the stored signed byte, so of(-1).toByte() is
             * -1 while of(-1).toInt() is 255.
             */
            public byte toByte() {
                return (byte) toInt();
            }

            public short toShort() {
                return (short) toInt();
            }
        }

        public final static class ShortValue {
            private final short value;

            /**
             * Zero-extends the byte: of((byte) -1) stores 255. By contrast, of((short) -1) stores
             * -1, which toInt then reads as 65535.
             */
            static public ShortValue of(final byte value) {
                return new ShortValue((short) (value & 0xff));
            }

            static public ShortValue of(final short value) {
                return new ShortValue((short) (value & 0xffff));
            }

            /**
             * Keeps the low 16 bits, so of(70000) stores 70000 & 0xffff = 4464. The long overload
             * below truncates the same way.
             */
            static public ShortValue of(final int value) {
                return new ShortValue((short) (value & 0xffff));
            }

            static public ShortValue of(final long value) {
                return new ShortValue((short) (value & 0xffff));
            }

            private ShortValue(final short value) {
                this.value = value;
            }

            public double toDouble() {
                return toFloat();
            }

            public float toFloat() {
                return toInt();
            }

            /**
             * Reads the short as unsigned, in the range 0 to 65535, so the floating-point and long
             * views are never negative either.
             */
            public int toInt() {
                return value & 0xffff;
            }

            public long toLong() {
                return toInt();
            }

            public byte toByte() {
                return (byte) toInt();
            }

            public short toShort() {
                return (short) toInt();
            }

            /**
             * Builds a new list of signed shorts in the same order as the input. An empty input
             * gives an empty list, and a null element throws NullPointerException.
             */
            static final ArrayList<Short> toShortList(ArrayList<ShortValue> values) {
                ArrayList<Short> ret = new ArrayList<Short>();
                for (int i = 0; i < values.size(); ++i) {
                    ret.add(values.get(i).toShort());
                }
                return ret;
            }

        }

        public final static class IntValue {
            private final int value;

            /**
             * Zero-extends, so of((byte) -1) stores 255 and the short overload turns (short) -1
             * into 65535.
             */
            static public IntValue of(final byte value) {
                return new IntValue(value & 0xff);
            }

            static public IntValue of(final short value) {
                return new IntValue(value & 0xffff);
            }

            /**
             * The literal 0xffffffff has all 32 bits set, so the mask leaves the int unchanged.
             */
            static public IntValue of(final int value) {
                return new IntValue(value & 0xffffffff);
            }

            /**
             * Keeps the low 32 bits, so of(0x100000005L) stores 5 and of(0xFFFFFFFFL) stores -1.
             */
            static public IntValue of(final long value) {
                return new IntValue((int) (value & 0xffffffffl));
            }

            private IntValue(final int value) {
                this.value = value;
            }

            public double toDouble() {
                return toFloat();
            }

            public float toFloat() {
                return toInt();
            }

            public int toInt() {
                return value;
            }

            /**
             * Unlike ByteValue and ShortValue, this widens with sign, so a value built from
             * 0xFFFFFFFFL reads back as -1L, not 4294967295L.
             */
            public long toLong() {
                return toInt();
            }

            /**
             * Keeps the low 8 bits of the int, so IntValue.of(300).toByte() is 44.
             */
            public byte toByte() {
                return (byte) toInt();
            }

            public short toShort() {
                return (short) toInt();
            }
        }

        public final static class LongValue {
            private final long value;

            static public LongValue of(final byte value) {
                return new LongValue(0xffl & value);
            }

            static public LongValue of(final short value) {
                return new LongValue(0xffffl & value);
            }

            /**
             * Zero-extends the int, so of(-1) stores 4294967295L rather than -1L.
             */
            static public LongValue of(final int value) {
                return new LongValue(0xffffffffl & value);
            }

            /**
             * Joins two 32-bit halves, with valueH in the upper half: of(1, 2) gives
             * 0x0000000100000002 = 4294967298. Masking valueL before the OR stops a negative low
             * half from setting all 32 upper bits through sign extension.
             */
            static public LongValue of(final int valueH, final int valueL) {
                return new LongValue(((0xffffffffl & valueH) << (32)) | (0xffffffffl & valueL));
            }

            static public LongValue of(final long value) {
                // Masking with all 64 bits set leaves the long unchanged, so negative longs stay
                // negative.
                return new LongValue(0xffffffffffffffffl & value);
            }

            private LongValue(final long value) {
                this.value = value;
            }

            public double toDouble() {
                return toFloat();
            }

            public float toFloat() {
                return toLong();
            }

            /**
             * Keeps the low 32 bits, so LongValue.of(1, 2).toInt() is 2.
             */
            public int toInt() {
                return (int) toLong();
            }

            public long toLong() {
                return value;
            }

            public byte toByte() {
                return (byte) toInt();
            }

            public short toShort() {
                return (short) toInt();
            }
        }

        /**
         * Stores the input widened to a long and treats any non-zero value as true, so truth does
         * not depend on the width the value came from.
         */
        public final static class BoolValue {

            private final long value;

            static public BoolValue of(final boolean value) {
                return new BoolValue(value ? 1l : 0l);
            }

            /**
             * Zero-extends the smaller widths, so of((byte) -128) stores 128 and isTrue() returns
             * true.
             */
            static public BoolValue of(final byte value) {
                return new BoolValue(0xffl & value);
            }

            static public BoolValue of(final short value) {
                return new BoolValue(0xffffl & value);
            }

            static public BoolValue of(final int value) {
                return new BoolValue(0xffffffffl & value);
            }

            static public BoolValue of(final long value) {
                return new BoolValue(0xffffffffffffffffl & value);
            }

            private BoolValue(final long value) {
                this.value = value;
            }

            /**
             * True for any non-zero stored value, including negative longs passed to the long
             * overload.
             */
            public boolean isTrue() {
                return 0 != value;
            }

            /**
             * Keeps only the low 32 bits: BoolValue.of(0x100000000L) is true by isTrue() yet
             * toInt() returns 0.
             */
            public int toInt() {
                return (int) value;
            }

        }

        /**
         * Stateless, and zero() always returns 0. ValueMapper.map returns this type, as do the
         * resultRef fields of ReadRequest and ReadResponse.
         */
        public final static class ZeroValue {
            public int zero() {
                return 0;
            }
        }

    }

    /**
     * ReadRequest and ReadResponse each hold one of these as their callback.
     */
    interface ValueMapper {
        Values.ZeroValue map(RegisterSpecs rsp);
    }

    /**
     * Has no constructor or factory, so all three fields start null and each must be assigned
     * before the object is handed to writeSettings.
     */
    public final static class WriteSettings {
        public WriteMode writeMode;
        public TagFocus tagFocus;
        public FastIdMode fastIdMode;

        public enum FastIdMode {
            RFID_FAST_ID_DISABLED, RFID_FAST_ID_ENABLED;
        }

        public enum WriteMode {
            RFID_BLOCKWRITE_MODE_AUTO, RFID_BLOCKWRITE_MODE_FORCE_ONE, RFID_BLOCKWRITE_MODE_FORCE_TWO;
        }
    }

    /**
     * Offset and count are ShortValue, so an implementation reading them through toInt sees
     * unsigned values in the range 0 to 65535. The constructor is private, but the fields stay
     * public and reassignable.
     */
    public final static class BlockEraseParams {
        public final static BlockEraseParams create(final MemoryBank bank, final Values.ShortValue offset, final Values.ShortValue count) {
            return new BlockEraseParams(bank, offset, count);
        }

        private BlockEraseParams(MemoryBank bank, Values.ShortValue offset, Values.ShortValue count) {
            this.bank = bank;
            this.offset = offset;
            this.count = count;
        }

        public MemoryBank bank;
        public Values.ShortValue offset;
        public Values.ShortValue count;
    }

    /**
     * The fields are final, so a command's three parts cannot be replaced after create. The
     * objects they point to can still be changed through their own public fields.
     */
    public final static class BlockEraseCommand {

        private BlockEraseCommand(CommonParams common, BlockEraseParams blockEraseCmdParms, Values.IntValue accessPassword) {
            this.common = common;
            this.blockEraseParams = blockEraseCmdParms;
            this.accessPassword = accessPassword;
        }

        public static BlockEraseCommand create(CommonParams common, BlockEraseParams blockEraseCmdParms, Values.IntValue accessPassword) {
            return new BlockEraseCommand(common, blockEraseCmdParms, accessPassword);
        }

        /**
         * Builds CommonParams and BlockEraseParams in one step. tagStopCount is wrapped as a
         * ByteValue, so (byte) -1 reads back as 255.
         */
        public static BlockEraseCommand create(byte tagStopCount, MemoryBank bank, Values.ShortValue offset, Values.ShortValue count, Values.IntValue accessPassword, ResponseHandler processor) {
            return new BlockEraseCommand(CommonParams.create(tagStopCount, processor), BlockEraseParams.create(bank, offset, count), accessPassword);
        }

        public final CommonParams common;
        public final BlockEraseParams blockEraseParams;
        public final Values.IntValue accessPassword;
    }

    public final static class BlockWriteParams {
        /**
         * Stores the words without validation: an empty array gives an empty data list, and a null
         * array throws NullPointerException when the constructor reads its length.
         */
        public final static BlockWriteParams create(final MemoryBank bank, final short offset, final short[] pData) {
            return new BlockWriteParams(bank, offset, pData);
        }

        public final static BlockWriteParams create(final MemoryBank bank, final short offset, final byte[] pData) {
            // Checks run before packing. Null, empty and odd-length arrays each throw
            // IllegalArgumentException, because every 16-bit word needs a full pair of bytes.
            if (null == pData) {
                throw new IllegalArgumentException();
            }
            if (pData.length == 0) {
                throw new IllegalArgumentException();
            }
            if (pData.length % 2 != 0) {
                throw new IllegalArgumentException();
            }
            // Word i is built by Bytes.toInt from bytes 2i and 2i+1 and then narrowed to short. A
            // 6-byte input yields 3 words, taken from bytes 0-1, 2-3 and 4-5.
            final short[] pDataShorts = new short[pData.length / 2];
            for (int i = 0; i < pDataShorts.length; i++) {
                pDataShorts[i] = (short) com.ralvivan.support.util.Bytes.toInt(pData[i * 2], pData[i * 2 + 1]);
            }
            return create(bank, offset, pDataShorts);
        }

        /**
         * Copies each word into data as a ShortValue, so later changes to the caller's array do
         * not reach this object. The offset reads back unsigned through ShortValue.toInt.
         */
        private BlockWriteParams(MemoryBank bank, short offset, short[] pData) {
            this.bank = bank;
            this.offset = Values.ShortValue.of(offset);
            for (int i = 0; i < pData.length; ++i) {
                data.add(Values.ShortValue.of(pData[i]));
            }
        }

        /**
         * Java runs field initialisers before the constructor body even though this field is
         * declared below it, so data already holds an empty list when the constructor's add calls
         * run. The reference is final, but the list itself can still be modified.
         */
        public final ArrayList<Values.ShortValue> data = new ArrayList<Values.ShortValue>();
        public MemoryBank bank;
        public Values.ShortValue offset;
    }

    /**
     * Unlike BlockEraseCommand, these fields are not final, so any holder of the command can
     * replace its parts after create.
     */
    public final static class BlockWriteCommand {

        private BlockWriteCommand(CommonParams common, BlockWriteParams blockWriteCmdParms, Values.IntValue accessPassword) {
            this.common = common;
            this.blockWriteParams = blockWriteCmdParms;
            this.accessPassword = accessPassword;
        }

        public static BlockWriteCommand create(CommonParams common, BlockWriteParams blockWriteCmdParms, Values.IntValue accessPassword) {
            return new BlockWriteCommand(common, blockWriteCmdParms, accessPassword);
        }

        /**
         * Delegates the word list to BlockWriteParams.create(short[]), which copies the array but
         * does not reject an empty one.
         */
        public static BlockWriteCommand create(byte tagStopCount, MemoryBank bank, short offset, short[] pData, Values.IntValue accessPassword, ResponseHandler processor) {
            return new BlockWriteCommand(CommonParams.create(tagStopCount, processor), BlockWriteParams.create(bank, offset, pData), accessPassword);
        }

        public CommonParams common;
        public BlockWriteParams blockWriteParams;
        public Values.IntValue accessPassword;

    }

    public final static class ReadTagCommand {

        private ReadTagCommand(CommonParams common, ReadParams readCmdParms, Values.IntValue accessPassword) {
            this.common = common;
            this.readParams = readCmdParms;
            this.accessPassword = accessPassword;
        }

        public final static ReadTagCommand create(CommonParams common, ReadParams readCmdParms, Values.IntValue accessPassword) {
            return new ReadTagCommand(common, readCmdParms, accessPassword);
        }

        /**
         * Wraps offset and count through ReadParams.create, so a count of (short) -1 reads back as
         * 65535 in ReadParams.
         */
        public final static ReadTagCommand create(byte tagStopCount, MemoryBank bank, short offset, short count, Values.IntValue accessPassword, ResponseHandler processor) {
            return new ReadTagCommand(CommonParams.create(tagStopCount, processor), ReadParams.create(bank, offset, count), accessPassword);
        }

        public CommonParams common;
        public ReadParams readParams;
        public Values.IntValue accessPassword;

    }

    public final static class ReadParams {
        public final static ReadParams create(final MemoryBank bank, final short offset, final short count) {
            return new ReadParams(bank, offset, count);
        }

        /**
         * Both numbers pass through ShortValue.of(short), which keeps the 16 bits unchanged. toInt
         * then reads them unsigned, so an offset of (short) 40000 stays 40000 rather than turning
         * negative.
         */
        private ReadParams(MemoryBank bank, short offset, short count) {
            this.bank = bank;
            this.offset = Values.ShortValue.of(offset);
            this.count = Values.ShortValue.of(count);
        }

        public MemoryBank bank;
        public Values.ShortValue offset;
        public Values.ShortValue count;
    }

    /**
     * Every command type carries one of these, holding the tag stop count and the response
     * handler. Nothing checks processor for null.
     */
    public final static class CommonParams {
        public final static CommonParams create(final byte tagStopCount, final ResponseHandler processor) {
            // The tag stop count is stored as a ByteValue, so (byte) 200 reads back as 200 through
            // toInt, not as the signed -56.
            return new CommonParams(Values.ByteValue.of(tagStopCount), processor);
        }

        private CommonParams(Values.ByteValue tagStopCount, ResponseHandler processor) {
            this.tagStopCount = tagStopCount;
            this.processor = processor;
        }

        public final Values.ByteValue tagStopCount;
        public final ResponseHandler processor;

    }

    /**
     * Inventory takes nothing but the shared CommonParams. Code in this package can use the
     * constructor directly, while other code must go through create.
     */
    public static final class InventoryCommand {
        public final CommonParams common;

        InventoryCommand(CommonParams common) {
            this.common = common;
        }

        public final static InventoryCommand create(CommonParams common) {
            return new InventoryCommand(common);
        }

        public final static InventoryCommand create(byte tagStopCount, ResponseHandler processor) {
            return new InventoryCommand(CommonParams.create(tagStopCount, processor));
        }
    }

    /**
     * Has no constructor or factory, so every field starts null. The caller fills option,
     * accessParams, qtParams and accessPassword to match the chosen Option.
     */
    public static final class QtCommand {
        public CommonParams common;
        public Option option;
        public AccessParams accessParams;
        public QtParams qtParams;
        public Values.IntValue accessPassword;

        public enum Option {
            RFID_18K6C_QT_OPT_NONE,
            RFID_18K6C_QT_OPT_READ,
            RFID_18K6C_QT_OPT_WRITE_TYPE_SEQUENTIAL,
            RFID_18K6C_QT_OPT_WRITE_TYPE_RANDOM
        }

        /**
         * Groups the read parameters, the write parameters and a WriteTagResult for a QT command.
         * All three start null.
         */
        public static class AccessParams {
            public ReadParams readParams;
            public WriteTagParams writeParams;
            public WriteTagResult writeResult;
        }
    }

    public static final class QtParams {
        public Control control;
        public Persistence persistence;
        public ShortRange shortRange;
        public MemoryMap memoryMap;

        public enum ShortRange {
            RFID_18K6C_QT_SR_DISABLE,
            RFID_18K6C_QT_SR_ENABLE;

            /**
             * values() is a static method, so calling it through a cast null reference resolves at
             * compile time and never dereferences the null. It returns the protocol EnableState
             * constants just as a direct call would.
             */
            static EnumMapper<ShortRange, UhfRadio.UhfTypes.QtSettings.EnableState> mapper = new EnumMapper<ShortRange, UhfRadio.UhfTypes.QtSettings.EnableState>(values(), ((UhfRadio.UhfTypes.QtSettings.EnableState) null).values());

            /**
             * Returns the ordinal, so DISABLE is 0 and ENABLE is 1.
             */
            public int value() {
                return ordinal();
            }
        }

        public enum Persistence {
            RFID_18K6C_QT_PERSISTENCE_TEMPORARY,
            RFID_18K6C_QT_PERSISTENCE_PERMANENT;

            /**
             * Uses the same null-cast static call as ShortRange, so TEMPORARY pairs with the first
             * protocol PersistenceType and PERMANENT with the second.
             */
            static EnumMapper<Persistence, UhfRadio.UhfTypes.QtSettings.PersistenceType> mapper = new EnumMapper<Persistence, UhfRadio.UhfTypes.QtSettings.PersistenceType>(values(), ((UhfRadio.UhfTypes.QtSettings.PersistenceType) null).values());

            public int value() {
                return ordinal();
            }
        }

        public enum MemoryMap {
            RFID_18K6C_QT_MEMMAP_PRIVATE,
            RFID_18K6C_QT_MEMMAP_PUBLIC;

            /**
             * PRIVATE and PUBLIC pair with the protocol MemoryMapType at positions 0 and 1, which
             * are also what value() returns.
             */
            static EnumMapper<MemoryMap, UhfRadio.UhfTypes.QtSettings.MemoryMapType> mapper = new EnumMapper<MemoryMap, UhfRadio.UhfTypes.QtSettings.MemoryMapType>(values(), ((UhfRadio.UhfTypes.QtSettings.MemoryMapType) null).values());

            public int value() {
                return ordinal();
            }
        }

        public enum Control {
            RFID_18K6C_QT_CTRL_READ,
            RFID_18K6C_QT_CTRL_WRITE;

            /**
             * READ converts to the first protocol ReadWriteType constant and WRITE to the second.
             */
            static EnumMapper<Control, UhfRadio.UhfTypes.QtSettings.ReadWriteType> mapper = new EnumMapper<Control, UhfRadio.UhfTypes.QtSettings.ReadWriteType>(values(), UhfRadio.UhfTypes.QtSettings.ReadWriteType.values());

            public int value() {
                return ordinal();
            }
        }
    }

    /**
     * A plain holder of four public fields, all null until assigned. No method here reads or
     * validates them.
     */
    public static final class ProfileSettings {
        public Values.IntValue id;
        public Values.IntValue version;
        public Reference<Values.ByteValue> data;
        public Values.IntValue flags;
    }

    /**
     * Turns the byte form of a StUhf password into an IntValue through Bytes.toInt.
     * LockCommand.create and KillCommand.create both use it. A null password throws
     * NullPointerException at getBytes().
     */
    private static final class Passwords {

        public static Values.IntValue toAccessValue(final StUhf.AccessPassword accessPassword) {
            return Values.IntValue.of(com.ralvivan.support.util.Bytes.toInt(accessPassword.getBytes()));

        }

        public static Values.IntValue toKillValue(final StUhf.KillPassword killPassword) {
            return Values.IntValue.of(com.ralvivan.support.util.Bytes.toInt(killPassword.getBytes()));

        }
    }

    /**
     * Holds one permission for each of the kill and access passwords and one for each of the EPC,
     * TID and user banks.
     */
    public final static class LockPermissions {

        /**
         * The bit values 0 to 4 follow declaration order, so value() also equals ordinal().
         */
        public static enum PasswordPermission {
            RFID_18K6C_TAG_PWD_PERM_ACCESSIBLE(0),
            RFID_18K6C_TAG_PWD_PERM_ALWAYS_ACCESSIBLE(1),
            RFID_18K6C_TAG_PWD_PERM_SECURED_ACCESSIBLE(2),
            RFID_18K6C_TAG_PWD_PERM_ALWAYS_NOT_ACCESSIBLE(3),
            RFID_18K6C_TAG_PWD_PERM_NO_CHANGE(4);

            /**
             * A field named values can coexist with the method values(), because Java keeps field
             * and method names apart. The call in the initialiser therefore still reaches the
             * enum's constant array.
             */
            static EnumMapper<PasswordPermission, UhfRadio.UhfTypes.AccessPermissions.PasswordPermission> values = new EnumMapper<LockPermissions.PasswordPermission, UhfRadio.UhfTypes.AccessPermissions.PasswordPermission>(values(), ((UhfRadio.UhfTypes.AccessPermissions.PasswordPermission) null).values());

            private final int bits;

            private PasswordPermission(final int n) {
                bits = n;
            }

            public byte value() {
                return (byte) bits;
            }

            /**
             * Returns true only for SECURED_ACCESSIBLE (2) and ALWAYS_NOT_ACCESSIBLE (3). Both
             * numbers have the 2 bit set, so the last test picks out the same pair, and 0, 1 and 4
             * return false.
             */
            boolean allowsRead() {
                if (this == RFID_18K6C_TAG_PWD_PERM_SECURED_ACCESSIBLE) {
                    return true;
                } else if (this == RFID_18K6C_TAG_PWD_PERM_ALWAYS_NOT_ACCESSIBLE) {
                    return true;
                } else if ((bits & 2) != 0) {
                    return true;
                }
                return false;
            }

            /**
             * True only for ALWAYS_ACCESSIBLE (1) and ALWAYS_NOT_ACCESSIBLE (3). The other three
             * permissions return false.
             */
            boolean allowsChange() {
                if (this == RFID_18K6C_TAG_PWD_PERM_ALWAYS_ACCESSIBLE) {
                    return true;
                }
                if (this == RFID_18K6C_TAG_PWD_PERM_ALWAYS_NOT_ACCESSIBLE) {
                    return true;
                }
                return false;
            }
        }

        public static enum MemoryPermission {
            RFID_18K6C_TAG_MEM_PERM_WRITEABLE(0),
            RFID_18K6C_TAG_MEM_PERM_ALWAYS_WRITEABLE(1),
            RFID_18K6C_TAG_MEM_PERM_SECURED_WRITEABLE(2),
            RFID_18K6C_TAG_MEM_PERM_ALWAYS_NOT_WRITEABLE(3),
            RFID_18K6C_TAG_MEM_PERM_NO_CHANGE(4);

            static EnumMapper<MemoryPermission, UhfRadio.UhfTypes.AccessPermissions.MemoryPermission> values = new EnumMapper<MemoryPermission, UhfRadio.UhfTypes.AccessPermissions.MemoryPermission>(values(), UhfRadio.UhfTypes.AccessPermissions.MemoryPermission.values());
            private final int bits;

            /**
             * value() returns the ordinal and toBits() returns the constructor number. They agree
             * for all five constants because the numbers 0 to 4 follow declaration order, but a
             * constant added out of sequence would make them differ.
             */
            public byte value() {
                return (byte) ordinal();
            }

            private MemoryPermission(final int n) {
                bits = n;
            }

            public byte toBits() {
                return (byte) bits;
            }

            /**
             * Returns true only for SECURED_WRITEABLE (2) and ALWAYS_NOT_WRITEABLE (3), the two
             * numbers with the 2 bit set. WRITEABLE, ALWAYS_WRITEABLE and NO_CHANGE return false.
             */
            boolean allowsWrite() {
                if (this == RFID_18K6C_TAG_MEM_PERM_SECURED_WRITEABLE) {
                    return true;
                }
                if (this == RFID_18K6C_TAG_MEM_PERM_ALWAYS_NOT_WRITEABLE) {
                    return true;
                }
                if ((bits & 2) != 0) {
                    return true;
                }
                return false;
            }

            /**
             * True only for ALWAYS_WRITEABLE (1) and ALWAYS_NOT_WRITEABLE (3).
             */
            boolean allowsChange() {
                if (this == RFID_18K6C_TAG_MEM_PERM_ALWAYS_WRITEABLE) {
                    return true;
                }
                if (this == RFID_18K6C_TAG_MEM_PERM_ALWAYS_NOT_WRITEABLE) {
                    return true;
                }
                return false;
            }

        }

        private LockPermissions(PasswordPermission killPasswordPermissions, PasswordPermission accessPasswordPermissions, MemoryPermission epcMemoryBankPermissions, MemoryPermission tidMemoryBankPermissions, MemoryPermission userMemoryBankPermissions) {
            this.killPasswordPermissions = killPasswordPermissions;
            this.accessPasswordPermissions = accessPasswordPermissions;
            this.epcMemoryBankPermissions = epcMemoryBankPermissions;
            this.tidMemoryBankPermissions = tidMemoryBankPermissions;
            this.userMemoryBankPermissions = userMemoryBankPermissions;
        }

        /**
         * The arguments run kill, access, EPC, TID, user. The last three share one type, as do the
         * first two, so swapped arguments still compile and assign the wrong bank or password.
         */
        public static LockPermissions create(PasswordPermission killPasswordPermissions, PasswordPermission accessPasswordPermissions, MemoryPermission epcMemoryBankPermissions, MemoryPermission tidMemoryBankPermissions, MemoryPermission userMemoryBankPermissions) {
            return new LockPermissions(killPasswordPermissions, accessPasswordPermissions, epcMemoryBankPermissions, tidMemoryBankPermissions, userMemoryBankPermissions);
        }

        public PasswordPermission killPasswordPermissions;
        public PasswordPermission accessPasswordPermissions;
        public MemoryPermission epcMemoryBankPermissions;
        public MemoryPermission tidMemoryBankPermissions;
        public MemoryPermission userMemoryBankPermissions;
    }

    public final static class LockParams {
        private LockParams(LockPermissions permissions) {
            this.permissions = permissions;
        }

        public static LockParams create(LockPermissions permissions) {
            return new LockParams(permissions);
        }

        /**
         * Builds the LockPermissions in place, with the same five-argument order and the same risk
         * of silently swapped same-typed arguments.
         */
        public static LockParams create(LockPermissions.PasswordPermission killPasswordPermissions, LockPermissions.PasswordPermission accessPasswordPermissions, LockPermissions.MemoryPermission epcMemoryBankPermissions, LockPermissions.MemoryPermission tidMemoryBankPermissions, LockPermissions.MemoryPermission userMemoryBankPermissions) {
            return new LockParams(LockPermissions.create(killPasswordPermissions, accessPasswordPermissions, epcMemoryBankPermissions, tidMemoryBankPermissions, userMemoryBankPermissions));
        }

        public LockPermissions permissions;
    }

    public final static class LockCommand {

        /**
         * This public constructor takes the password first and CommonParams last, the reverse of
         * the other command classes.
         */
        public LockCommand(Values.IntValue accessPassword, LockParams lockCmdParms, CommonParams common) {
            this.common = common;
            this.lockParams = lockCmdParms;
            this.accessPassword = accessPassword;
        }

        /**
         * Converts the StUhf access password to an IntValue through Passwords, and wraps
         * tagStopCount as a ByteValue inside CommonParams.
         */
        public static LockCommand create(StUhf.AccessPassword accessPassword, LockParams lockCmdParms, byte tagStopCount, ResponseHandler processor) {
            return new LockCommand(Passwords.toAccessValue(accessPassword), lockCmdParms, CommonParams.create(tagStopCount, processor));
        }

        public CommonParams common;
        public LockParams lockParams;
        public Values.IntValue accessPassword;
    }

    public final static class KillParams {

        public KillParams(Values.IntValue killPassword) {
            this.killPassword = killPassword;
        }

        /**
         * Turns the kill password bytes into an IntValue through Passwords.toKillValue.
         */
        public static KillParams create(StUhf.KillPassword killPassword) {
            return new KillParams(Passwords.toKillValue(killPassword));
        }

        public Values.IntValue killPassword;
    }

    public final static class KillCommand {

        private KillCommand(CommonParams common, KillParams killCmdParms, Values.IntValue accessPassword) {
            this.common = common;
            this.killParams = killCmdParms;
            this.accessPassword = accessPassword;
        }

        /**
         * The access and kill passwords have different StUhf types, so swapping them fails to
         * compile. Each is converted to an IntValue through Passwords before being stored.
         */
        public static KillCommand create(StUhf.AccessPassword accessPassword, StUhf.KillPassword killCmdParms, byte tagStopCount, ResponseHandler processor) {
            return new KillCommand(CommonParams.create(tagStopCount, processor), KillParams.create(killCmdParms), Passwords.toAccessValue(accessPassword));
        }


        public CommonParams common;
        public KillParams killParams;
        public Values.IntValue accessPassword;
    }

    /**
     * Has no constructor, so bank, offset and data stay null until set. data holds the words to
     * write as ShortValue.
     */
    public final static class WriteTagParams {

        public MemoryBank bank;
        public Values.ShortValue offset;
        public ArrayList<Values.ShortValue> data;
    }

    public final static class WriteTagCommand {
        /**
         * Pairs the write parameters with the WriteTagResult they produce. Both start null.
         */
        public static class WriteTagParamsHolder {
            public WriteTagParams params;
            public WriteTagResult result;
        }

        public static enum WriteMode {
            RFID_18K6C_WRITE_TYPE_SEQUENTIAL,
            RFID_18K6C_WRITE_TYPE_RANDOM;

        }

        /**
         * All four fields start null, and there is no factory, so callers assign each one before
         * passing the command to writeTag.
         */
        public CommonParams common;
        public WriteMode writeMode;
        public WriteTagParamsHolder writeTagParams;
        public Values.IntValue accessPassword;
    }

    /**
     * All three fields start null. Nothing here sets them.
     */
    public final static class WriteTagResult {
        public MemoryBank bank;
        public ArrayList<Values.ShortValue> data;
        public ArrayList<Values.ShortValue> pwd;

    }

    public final static class SingulationCriteria {

        /**
         * count is taken from criteria.length at construction, so the two start consistent. Both
         * fields are public, though, and toProtocol trusts count rather than the array's length.
         */
        private SingulationCriteria(int countCriteria, SingulationCriterion... criteria) {
            this.count = Values.IntValue.of(countCriteria);
            this.criteria = criteria;
        }

        /**
         * A varargs call with an existing array stores that same array, so later changes by the
         * caller show up here. create() with no arguments gives count 0 and an empty array.
         */
        public static SingulationCriteria create(SingulationCriterion... criteria) {
            return new SingulationCriteria(criteria.length, criteria);
        }

        static SingulationCriteria fromProtocol(final UhfRadio.UhfTypes.SingulationCriteria spc) {
            // A null input gives null. A protocol count of 0 gives an empty set without reading
            // spc.criteria. Otherwise each criterion is converted, and the new count is the
            // converted array's length, not spc.count.
            return null == spc ? null : 0 == spc.count ? create(new SingulationCriterion[0]) : create(SingulationCriterion.fromProtocol(spc.criteria));
        }

        UhfRadio.UhfTypes.SingulationCriteria toProtocol() {
            // When count is 0 this calls the no-argument of(). Otherwise it converts the whole
            // criteria array element by element, and null entries stay null.
            return 0 == count.toInt() ? UhfRadio.UhfTypes.SingulationCriteria.of() : UhfRadio.UhfTypes.SingulationCriteria.of(SingulationCriterion.toProtocol(criteria));
        }

        public Values.IntValue count;
        public SingulationCriterion[] criteria;
    }

    public final static class SingulationCriterion {

        private SingulationCriterion(boolean match, SingulationMask singulationMask) {
            // match is stored as BoolValue 1 or 0, so isTrue() reproduces the boolean passed in.
            this.match = Values.BoolValue.of(match ? 1 : 0);
            this.mask = singulationMask;
        }

        public static final SingulationCriterion create(boolean match, SingulationMask singulationMask) {
            return new SingulationCriterion(match, singulationMask);
        }

        /**
         * Builds the mask through SingulationMask.create, which clones the byte array.
         */
        public static final SingulationCriterion create(final boolean match, final int offset, final int count, final byte[] mask) {
            return new SingulationCriterion(match, SingulationMask.create(offset, count, mask));
        }

        static SingulationCriterion fromProtocol(UhfRadio.UhfTypes.SingulationCriterion spmc) {
            // Offset and count are masked with 0xffff, so a protocol short of -1 becomes 65535
            // rather than -1. A null criterion gives null, while a null mask inside it throws
            // NullPointerException.
            return null == spmc ? null : create(spmc.match, spmc.mask.offset & 0xffff, spmc.mask.count & 0xffff, spmc.mask.mask);
        }

        /**
         * A null array gives null. Otherwise the result has the same length, and each element is
         * converted on its own, so null entries stay null.
         */
        static SingulationCriterion[] fromProtocol(UhfRadio.UhfTypes.SingulationCriterion[] spmc) {
            SingulationCriterion[] retCriterions;
            if (null == spmc) {
                retCriterions = null;
            } else {
                retCriterions = new SingulationCriterion[spmc.length];
                for (int i = 0; i < retCriterions.length; ++i) {
                    retCriterions[i] = fromProtocol(spmc[i]);
                }
            }
            return retCriterions;
        }

        static UhfRadio.UhfTypes.SingulationCriterion toProtocol(SingulationCriterion sc) {
            // Narrows offset and count with toShort, so a stored 70000 is sent as 4464. The mask
            // byte array itself is handed to of().
            return null == sc ? null : UhfRadio.UhfTypes.SingulationCriterion.of(sc.match.isTrue(), sc.mask.offset.toShort(), sc.mask.count.toShort(), sc.mask.mask);
        }

        /**
         * Keeps the input's length and order. A null array gives null, and null elements stay
         * null.
         */
        static UhfRadio.UhfTypes.SingulationCriterion[] toProtocol(SingulationCriterion[] scs) {
            UhfRadio.UhfTypes.SingulationCriterion[] ret;
            if (null == scs) {
                ret = null;
            } else {
                ret = new UhfRadio.UhfTypes.SingulationCriterion[scs.length];
                for (int i = 0; i < scs.length; ++i) {
                    ret[i] = toProtocol(scs[i]);
                }
            }
            return ret;
        }

        public final Values.BoolValue match;
        public final SingulationMask mask;

    }

    public final static class SingulationMask {

        /**
         * Clones the mask, so later changes to the caller's array do not affect this one. A null
         * mask throws NullPointerException. Because the fields are public, assigning mask directly
         * afterwards skips the clone.
         */
        private SingulationMask(final int offset, final int count, byte[] mask) {
            this.offset = Values.IntValue.of(offset);
            this.count = Values.IntValue.of(count);
            this.mask = mask.clone();
        }

        public static final SingulationMask create(final int offset, final int count, byte[] mask) {
            return new SingulationMask(offset, count, mask);
        }

        public byte[] mask;
        public Values.IntValue offset;
        public Values.IntValue count;
    }

    public final static class SelectCriteria {

        private SelectCriteria(SelectCriterion... criterias) {
            // Holds at most 8 criteria. A null array or one with 9 or more throws
            // IllegalArgumentException, while an empty array is accepted. clone copies only the
            // array, so the SelectCriterion objects stay shared with the caller.
            if ((null == criterias) || (criterias.length > 8)) {
                throw new IllegalArgumentException();
            }
            criteria = criterias.clone();
        }

        public static final SelectCriteria create(SelectCriterion... criterias) {
            return new SelectCriteria(criterias);
        }

        public static final SelectCriteria fromProtocol(final UhfRadio.UhfTypes.SelectCriteriaSet criterias) {
            // A null set gives null, and an empty set gives an empty SelectCriteria. Any other set
            // goes through the constructor, so a protocol set with 9 criteria throws
            // IllegalArgumentException.
            return null == criterias ? null : (0 == criterias.criteria.length) ? create(new SelectCriterion[0]) : new SelectCriteria(SelectCriterion.fromProtocol(criterias.criteria));
        }

        public final UhfRadio.UhfTypes.SelectCriteriaSet toProtocol() {
            // An empty array calls the no-argument of(). Otherwise each criterion converts itself
            // through its own toProtocol.
            return (0 == criteria.length) ? UhfRadio.UhfTypes.SelectCriteriaSet.of() : UhfRadio.UhfTypes.SelectCriteriaSet.of(SelectCriterion.toProtocol(criteria));
        }

        public SelectCriterion[] criteria;
    }

    public final static class SelectCriterion {
        private SelectCriterion(SelectMask mask, SelectAction action) {
            this.mask = mask;
            this.action = action;
        }

        public static final SelectCriterion create(SelectMask mask, SelectAction action) {
            return new SelectCriterion(mask, action);
        }

        /**
         * The mask is copied into SelectMask's fixed 32-byte buffer, and the target, action and
         * truncate flag are wrapped in a SelectAction.
         */
        public static final SelectCriterion create(MemoryBank bank, int offset, int count, byte[] mask, SelectAction.Target target, SelectAction.Action action, Values.BoolValue enableTruncate) {
            return new SelectCriterion(SelectMask.create(bank, offset, count, mask), SelectAction.create(target, action, enableTruncate));
        }

        public static final SelectCriterion create(StUhf.Bank bank, int offset, int count, byte[] mask, StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand.Target target, StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand.Action action, boolean enableTruncate) {
            // Converts StUhf inputs through MemoryBank.mapper and the selectionMapper fields of
            // Target and Action. These pair by ordinal with the StUhf selection enums, not with
            // the UhfRadio ones.
            return new SelectCriterion(SelectMask.create(MemoryBank.mapper.fromProtocol(bank), offset, count, mask), SelectAction.create(SelectAction.Target.selectionMapper.fromProtocol(target), SelectAction.Action.selectionMapper.fromProtocol(action), Values.BoolValue.of(enableTruncate)));
        }

        public static final SelectCriterion fromProtocol(final UhfRadio.UhfTypes.SelectCriterion sc) {
            // Uses the UhfRadio mappers (mapper, not selectionMapper) for target and action. A
            // null criterion throws NullPointerException when its mask is read.
            return create(MemoryBank.mapper.fromProtocol(sc.mask.bank), sc.mask.offset, sc.mask.count, sc.mask.mask, SelectAction.Target.mapper.fromProtocol(sc.action.target), SelectAction.Action.mapper.fromProtocol(sc.action.action), Values.BoolValue.of(sc.action.enableTruncate));
        }

        /**
         * A null array gives null. Otherwise each element is converted by the single-criterion
         * fromProtocol, so a null element throws NullPointerException.
         */
        static SelectCriterion[] fromProtocol(UhfRadio.UhfTypes.SelectCriterion[] criteria) {
            SelectCriterion[] ret;
            if (null == criteria) {
                ret = null;
            } else {
                ret = new SelectCriterion[criteria.length];
                for (int i = 0; i < ret.length; ++i) {
                    ret[i] = fromProtocol(criteria[i]);
                }
            }
            return ret;
        }

        UhfRadio.UhfTypes.SelectCriterion toProtocol() {
            // Unwraps the IntValue and BoolValue fields to plain values and passes the whole
            // 32-byte mask buffer with count, however many bytes the mask was built from.
            return UhfRadio.UhfTypes.SelectCriterion.of(MemoryBank.mapper.toProtocol(mask.bank), mask.offset.toInt(), mask.count.toInt(), mask.mask, SelectAction.Target.mapper.toProtocol(action.target), SelectAction.Action.mapper.toProtocol(action.action), action.enableTruncate.isTrue());
        }

        /**
         * A null array gives null. A null element throws NullPointerException when its toProtocol
         * is called.
         */
        static UhfRadio.UhfTypes.SelectCriterion[] toProtocol(SelectCriterion[] criteria) {
            UhfRadio.UhfTypes.SelectCriterion[] ret;
            if (null == criteria) {
                ret = null;
            } else {
                ret = new UhfRadio.UhfTypes.SelectCriterion[criteria.length];
                for (int i = 0; i < ret.length; ++i) {
                    ret[i] = criteria[i].toProtocol();
                }
            }
            return ret;
        }

        public SelectMask mask;
        public SelectAction action;

    }

    public final static class SelectAction {

        private SelectAction(final Target target, final SelectAction.Action action, Values.BoolValue enableTruncate) {
            this.target = target;
            this.action = action;
            this.enableTruncate = enableTruncate;
        }

        public static final SelectAction create(final Target target, final SelectAction.Action action, final Values.BoolValue enableTruncate) {
            return new SelectAction(target, action, enableTruncate);
        }

        /**
         * Maps the UhfRadio target and action types back to local enums by ordinal, and wraps the
         * boolean in a BoolValue.
         */
        public static final SelectAction create(final UhfRadio.UhfTypes.SelectAction.SelectTarget target, final UhfRadio.UhfTypes.SelectAction.SelectActionType action, boolean enableTruncate) {
            return create(Target.mapper.fromProtocol(target), SelectAction.Action.mapper.fromProtocol(action), Values.BoolValue.of(enableTruncate));
        }

        /**
         * Each target has two positional pairings: mapper for the UhfRadio SelectTarget and
         * selectionMapper for the StUhf selection Target. Both protocol enums must keep the same
         * order as these five constants.
         */
        public static enum Target {
            RFID_18K6C_TARGET_INVENTORY_S0,
            RFID_18K6C_TARGET_INVENTORY_S1,
            RFID_18K6C_TARGET_INVENTORY_S2,
            RFID_18K6C_TARGET_INVENTORY_S3,
            RFID_18K6C_TARGET_SELECTED;
            static EnumMapper<Target, UhfRadio.UhfTypes.SelectAction.SelectTarget> mapper = new EnumMapper<Target, UhfRadio.UhfTypes.SelectAction.SelectTarget>(values(), ((UhfRadio.UhfTypes.SelectAction.SelectTarget) null).values());
            static EnumMapper<Target, StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand.Target> selectionMapper = new EnumMapper<Target, StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand.Target>(values(), StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand.Target.values());

        }

        /**
         * The eight actions pair by ordinal with both the UhfRadio SelectActionType and the StUhf
         * selection Action, so any reordering must be matched in all three enums.
         */
        public static enum Action {
            RFID_18K6C_ACTION_ASLINVA_DSLINVB,
            RFID_18K6C_ACTION_ASLINVA_NOTHING,
            RFID_18K6C_ACTION_NOTHING_DSLINVB,
            RFID_18K6C_ACTION_NSLINVS_NOTHING,
            RFID_18K6C_ACTION_DSLINVB_ASLINVA,
            RFID_18K6C_ACTION_DSLINVB_NOTHING,
            RFID_18K6C_ACTION_NOTHING_ASLINVA,
            RFID_18K6C_ACTION_NOTHING_NSLINVS;
            static EnumMapper<Action, UhfRadio.UhfTypes.SelectAction.SelectActionType> mapper = new EnumMapper<Action, UhfRadio.UhfTypes.SelectAction.SelectActionType>(values(), UhfRadio.UhfTypes.SelectAction.SelectActionType.values());
            static EnumMapper<SelectAction.Action, StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand.Action> selectionMapper = new EnumMapper<SelectAction.Action, StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand.Action>(values(), StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand.Action.values());

        }

        public final Target target;
        public final SelectAction.Action action;
        public final Values.BoolValue enableTruncate;

    }

    public final static class SelectMask {

        public static SelectMask create(MemoryBank bank, int offset, int count, byte[] mask) {
            return new SelectMask(bank, offset, count, mask);
        }

        /**
         * Copies the mask one byte at a time into the 32-byte array that the field initialiser has
         * already allocated. A 4-byte mask fills indices 0-3 and leaves 4-31 at zero. A mask
         * longer than 32 bytes throws ArrayIndexOutOfBoundsException partway through, and a null
         * mask throws NullPointerException.
         */
        public SelectMask(MemoryBank bank, int offset, int count, byte[] mask) {
            this.bank = bank;
            this.offset = Values.IntValue.of(offset);
            this.count = Values.IntValue.of(count);
            for (int i = 0; i < mask.length; ++i) {
                this.mask[i] = mask[i];
            }
        }

        /**
         * Keeps the input's length and order. A null array gives null, and null elements stay
         * null.
         */
        public static SelectMask[] fromProtocol(final UhfRadio.UhfTypes.SelectMask[] sm) {
            SelectMask[] ret;
            if (null == sm) {
                ret = null;
            } else {
                ret = new SelectMask[sm.length];
                for (int i = 0; i < ret.length; ++i) {
                    ret[i] = fromProtocol(sm[i]);
                }
            }
            return ret;
        }

        public static SelectMask fromProtocol(final UhfRadio.UhfTypes.SelectMask sm) {
            // Maps the bank through MemoryBank.mapper and copies the mask through the constructor,
            // so the same 32-byte limit applies.
            return null == sm ? null : create(MemoryBank.mapper.fromProtocol(sm.bank), sm.offset, sm.count, sm.mask);
        }

        /**
         * Each instance gets its own buffer of 32 bytes, all zero until the constructor copies
         * into it.
         */
        public byte[] mask = new byte[32];
        public MemoryBank bank;
        public Values.IntValue offset;
        public Values.IntValue count;
    }

    public static final class SelectFlags {
        public final boolean postMatch;
        public final boolean select;

        /**
         * create and this constructor take performSelect first, while the fields are declared with
         * postMatch first. Both arguments are booleans, so swapping them still compiles.
         */
        private SelectFlags(boolean performSelect, boolean performPostMatch) {
            postMatch = performPostMatch;
            select = performSelect;
        }

        public static SelectFlags create(boolean performSelect, boolean performPostMatch) {
            return new SelectFlags(performSelect, performPostMatch);
        }
    }

    public final static class AntennaPowerConfig {

        AntennaPowerConfig(Values.IntValue powerLevel, Values.IntValue dwellTime, Values.IntValue numberInventoryCycles, Values.IntValue physicalRxPort, Values.IntValue physicalTxPort, Values.IntValue antennaSenseThreshold) {
            this.powerLevel = powerLevel;
            this.dwellTime = dwellTime;
            this.numberInventoryCycles = numberInventoryCycles;
            this.physicalRxPort = physicalRxPort;
            this.physicalTxPort = physicalTxPort;
            this.antennaSenseThreshold = antennaSenseThreshold;
        }

        public static AntennaPowerConfig create(Values.IntValue powerLevel, Values.IntValue dwellTime, Values.IntValue numberInventoryCycles, Values.IntValue physicalRxPort, Values.IntValue physicalTxPort, Values.IntValue antennaSenseThreshold) {
            return new AntennaPowerConfig(powerLevel, dwellTime, numberInventoryCycles, physicalRxPort, physicalTxPort, antennaSenseThreshold);
        }

        /**
         * Wraps each int through IntValue.of(int), which leaves it unchanged.
         */
        static AntennaPowerConfig create(int powerLevel, int dwellTime, int numberInventoryCycles, int physicalRxPort, int physicalTxPort, int antennaSenseThreshold) {
            return new AntennaPowerConfig(Values.IntValue.of(powerLevel), Values.IntValue.of(dwellTime), Values.IntValue.of(numberInventoryCycles), Values.IntValue.of(physicalRxPort), Values.IntValue.of(physicalTxPort), Values.IntValue.of(antennaSenseThreshold));
        }

        static AntennaPowerConfig fromProtocol(final UhfRadio.UhfTypes.AntennaConfig apc) {
            // Copies the six protocol fields in order. A null config throws NullPointerException.
            return create(apc.powerLevel, apc.dwellTime, apc.numberInventoryCycles, apc.physicalRxPort, apc.physicalTxPort, apc.antennaSenseThreshold);
        }

        UhfRadio.UhfTypes.AntennaConfig toProtocol() {
            // The receive and transmit ports are narrowed with toByte, so a port of 300 is sent as
            // 44. The other four fields pass as full ints.
            return UhfRadio.UhfTypes.AntennaConfig.of(powerLevel.toInt(), dwellTime.toInt(), numberInventoryCycles.toInt(), physicalRxPort.toByte(), physicalTxPort.toByte(), antennaSenseThreshold.toInt());
        }

        public Values.IntValue powerLevel;
        public Values.IntValue dwellTime;
        public Values.IntValue numberInventoryCycles;
        public Values.IntValue physicalRxPort;
        public Values.IntValue physicalTxPort;
        public Values.IntValue antennaSenseThreshold;

    }

    public final static class AntennaPortState {

        public static enum State {
            RFID_ANTENNA_PORT_STATE_DISABLED, RFID_ANTENNA_PORT_STATE_ENABLED;
            /**
             * DISABLED and ENABLED pair by ordinal with the protocol AntennaSenseState constants.
             */
            static EnumMapper<State, UhfRadio.UhfTypes.AntennaSense.AntennaSenseState> mapper = new EnumMapper<State, UhfRadio.UhfTypes.AntennaSense.AntennaSenseState>(values(), UhfRadio.UhfTypes.AntennaSense.AntennaSenseState.values());
        }

        AntennaPortState(State state, Values.IntValue antennaSenseValue) {
            this.state = state;
            this.antennaSenseValue = antennaSenseValue;
        }

        static AntennaPortState create(State state, Values.IntValue antennaSenseValue) {
            return new AntennaPortState(state, antennaSenseValue);
        }

        static AntennaPortState fromProtocol(final UhfRadio.UhfTypes.AntennaSense aps) {
            // Maps the protocol state by ordinal and wraps the sense value in an IntValue. A null
            // input throws NullPointerException.
            return new AntennaPortState(AntennaPortState.State.mapper.fromProtocol(aps.state), Values.IntValue.of(aps.antennaSenseValue));
        }

        UhfRadio.UhfTypes.AntennaSense toProtocol() {
            // A null state is passed on as null through the mapper. A null antennaSenseValue
            // throws NullPointerException.
            return UhfRadio.UhfTypes.AntennaSense.of(AntennaPortState.State.mapper.toProtocol(state), antennaSenseValue.toInt());
        }

        public State state;
        public Values.IntValue antennaSenseValue;
    }

    public final static class QueryTarget {
        private QueryTarget(SelectedFlag selected, InventorySession session, SessionTarget target) {
            this.selected = selected;
            this.session = session;
            this.target = target;
        }

        public static QueryTarget create(SelectedFlag selected, InventorySession session, SessionTarget target) {
            return new QueryTarget(selected, session, target);
        }

        UhfRadio.UhfTypes.InventoryCriteria toProtocol() {
            // Converts the three parts through their own mappers, so a null part is passed on as
            // null rather than rejected.
            return UhfRadio.UhfTypes.InventoryCriteria.of(SelectedFlag.mapper.toProtocol(selected), InventorySession.mapper.toProtocol(session), SessionTarget.mapper.toProtocol(target));
        }

        static QueryTarget fromProtocol(UhfRadio.UhfTypes.InventoryCriteria qtg) {
            // A null input gives null. Otherwise each part is mapped back by ordinal.
            return null == qtg ? null : create(SelectedFlag.mapper.fromProtocol(qtg.selected), InventorySession.mapper.fromProtocol(qtg.session), SessionTarget.mapper.fromProtocol(qtg.target));
        }

        /**
         * The ids 1, 2 and 3 are separate from the ordinals 0, 1 and 2. The mapper pairs by
         * ordinal, while fromId matches the id.
         */
        public enum SelectedFlag {
            RFID_18K6C_SELECT_ALL(1),
            RFID_18K6C_SELECT_DEASSERTED(2),
            RFID_18K6C_SELECT_ASSERTED(3);

            static EnumMapper<SelectedFlag, UhfRadio.UhfTypes.InventoryCriteria.SelectedFlag> mapper = new EnumMapper<SelectedFlag, UhfRadio.UhfTypes.InventoryCriteria.SelectedFlag>(values(), UhfRadio.UhfTypes.InventoryCriteria.SelectedFlag.values());

            int id;

            private SelectedFlag(int _id) {
                id = _id;
            }

            /**
             * Scans the constants in order for a matching id: fromId(2) returns
             * RFID_18K6C_SELECT_DEASSERTED, and fromId(0) throws IllegalArgumentException.
             */
            static SelectedFlag fromId(final int _id) {
                for (SelectedFlag e : SelectedFlag.values()) {
                    if (_id == e.id) {
                        return e;
                    }
                }
                throw new IllegalArgumentException();
            }

        }

        public static enum SessionTarget {
            RFID_18K6C_INVENTORY_SESSION_TARGET_A,
            RFID_18K6C_INVENTORY_SESSION_TARGET_B;

            /**
             * values() is static, so calling it through the cast null resolves at compile time and
             * returns the protocol SessionTarget constants.
             */
            static EnumMapper<SessionTarget, UhfRadio.UhfTypes.InventoryCriteria.SessionTarget> mapper = new EnumMapper<QueryTarget.SessionTarget, UhfRadio.UhfTypes.InventoryCriteria.SessionTarget>(values(), ((UhfRadio.UhfTypes.InventoryCriteria.SessionTarget) null).values());
        }

        public enum InventorySession {
            RFID_18K6C_INVENTORY_SESSION_S0,
            RFID_18K6C_INVENTORY_SESSION_S1,
            RFID_18K6C_INVENTORY_SESSION_S2,
            RFID_18K6C_INVENTORY_SESSION_S3;

            static EnumMapper<InventorySession, UhfRadio.UhfTypes.InventoryCriteria.InventorySession> mapper = new EnumMapper<InventorySession, UhfRadio.UhfTypes.InventoryCriteria.InventorySession>(values(), UhfRadio.UhfTypes.InventoryCriteria.InventorySession.values());

            /**
             * Gives the same result as mapper.toProtocol(this), by indexing the protocol values()
             * with this constant's ordinal.
             */
            UhfRadio.UhfTypes.InventoryCriteria.InventorySession toProtocol() {
                return UhfRadio.UhfTypes.InventoryCriteria.InventorySession.values()[ordinal()];
            }
        }

        public SelectedFlag selected;
        public InventorySession session;
        public SessionTarget target;
    }

    public static abstract class SingulationAlgorithm {

        /**
         * Checks outline() before casting, so a mismatched subtype throws IllegalStateException
         * instead of ClassCastException.
         */
        public final FixedQAlgorithm asFixedQ() {
            if (outline() != SingulationType.RFID_18K6C_SINGULATION_ALGORITHM_FIXEDQ) {
                throw new IllegalStateException();
            }
            return (FixedQAlgorithm) this;
        }

        public final DynamicQAlgorithm asDynamicQ() {
            if (outline() != SingulationType.RFID_18K6C_SINGULATION_ALGORITHM_DYNAMICQ) {
                throw new IllegalStateException();
            }
            return (DynamicQAlgorithm) this;
        }

        /**
         * A null input, or a type that is neither FixedQ nor DynamicQ, gives null. The result is a
         * new subclass instance filled field by field.
         */
        static SingulationAlgorithm fromProtocol(final UhfRadio.UhfTypes.QAlgorithm saa) {
            SingulationAlgorithm algorithm = null;

            if (null != saa) {
                switch (saa.getType()) {
                    case FixedQ:
                        FixedQAlgorithm fixedQ = new FixedQAlgorithm();
                        algorithm = fixedQ;
                        {
                            // asFixed() is called once per field. The FixedQ booleans are copied
                            // as plain booleans, while the numbers are wrapped as IntValue.
                            fixedQ.qValue = Values.IntValue.of(saa.asFixed().qValue);
                            fixedQ.repeatUntilNoTags = saa.asFixed().repeatUntilNoTags;
                            fixedQ.retryCount = Values.IntValue.of(saa.asFixed().retryCount);
                            fixedQ.toggleTarget = saa.asFixed().toggleTarget;
                        }
                        break;
                    case DynamicQ:
                        DynamicQAlgorithm dynamicQ = new DynamicQAlgorithm();
                        algorithm = dynamicQ;
                        {
                            dynamicQ.maxQ = Values.IntValue.of(saa.asDynamic().maxQValue);
                            dynamicQ.minQ = Values.IntValue.of(saa.asDynamic().minQValue);
                            dynamicQ.retryCount = Values.IntValue.of(saa.asDynamic().retryCount);
                            dynamicQ.startQ = Values.IntValue.of(saa.asDynamic().startQValue);
                            dynamicQ.thresholdMultiplier = Values.IntValue.of(saa.asDynamic().thresholdMultiplier);
                            // Unlike FixedQAlgorithm, DynamicQAlgorithm keeps toggleTarget as a
                            // BoolValue, so toProtocol reads it back with isTrue().
                            dynamicQ.toggleTarget = Values.BoolValue.of(saa.asDynamic().toggleTarget);
                        }
                        break;
                    default:
                        break;
                }
            }
            return algorithm;
        }

        UhfRadio.UhfTypes.QAlgorithm toProtocol() {
            UhfRadio.UhfTypes.QAlgorithm protocolAlgorithm;

            // Picks the protocol class from outline(). Any value outside the two handled cases
            // gives null.
            switch (outline()) {
                case RFID_18K6C_SINGULATION_ALGORITHM_FIXEDQ:
                    FixedQAlgorithm thiz = (FixedQAlgorithm) this;
                    // retryCount is narrowed with toByte, so a stored 300 is sent as 44. A null
                    // qValue or retryCount throws NullPointerException.
                    protocolAlgorithm = UhfRadio.UhfTypes.FixedQAlgorithm.of(thiz.qValue.toInt(), thiz.retryCount.toByte(), thiz.toggleTarget, thiz.repeatUntilNoTags);

                    break;
                case RFID_18K6C_SINGULATION_ALGORITHM_DYNAMICQ:
                    DynamicQAlgorithm thiz1 = (DynamicQAlgorithm) this;
                    // The arguments run startQ, minQ, maxQ, retryCount, toggleTarget,
                    // thresholdMultiplier. All six fields must be set, or a NullPointerException
                    // is thrown.
                    protocolAlgorithm = UhfRadio.UhfTypes.DynamicQAlgorithm.of(thiz1.startQ.toInt(), thiz1.minQ.toInt(), thiz1.maxQ.toInt(), thiz1.retryCount.toByte(), thiz1.toggleTarget.isTrue(), thiz1.thresholdMultiplier.toInt());
                    break;
                default:
                    protocolAlgorithm = null;
                    break;
            }
            return protocolAlgorithm;
        }

        /**
         * Identifies the concrete subtype. asFixedQ, asDynamicQ and toProtocol all switch on it.
         */
        public abstract SingulationType outline();

    }

    /**
     * All six fields start null, and toProtocol needs every one of them set.
     */
    public final static class DynamicQAlgorithm extends SingulationAlgorithm {

        @Override
        public SingulationType outline() {
            return SingulationType.RFID_18K6C_SINGULATION_ALGORITHM_DYNAMICQ;
        }

        public Values.IntValue startQ;
        public Values.IntValue minQ;
        public Values.IntValue maxQ;
        public Values.IntValue retryCount;
        public Values.BoolValue toggleTarget;
        public Values.IntValue thresholdMultiplier;

    }

    /**
     * qValue and retryCount start null, while the two booleans default to false.
     */
    public final static class FixedQAlgorithm extends SingulationAlgorithm {

        @Override
        public SingulationType outline() {
            return SingulationType.RFID_18K6C_SINGULATION_ALGORITHM_FIXEDQ;
        }

        public Values.IntValue qValue;
        public Values.IntValue retryCount;
        public boolean toggleTarget;
        public boolean repeatUntilNoTags;

    }

    /**
     * Plain holders of public fields, all null until assigned. No method here validates or
     * converts them.
     */
    public final static class RegisterStats {
        public Values.IntValue address;
        public Values.IntValue value;
        public Values.IntValue mask;
        public Values.IntValue flags;
    }

    public final static class RegisterEntry {
        public RegisterStats stats;
        public Values.IntValue address;
        public Values.IntValue length;
        public Reference<Values.ByteValue> data;
    }

    public final static class RegisterAccessCache {
        public Values.IntValue address;
        public Values.IntValue length;
        public Reference<Reference<RegisterEntry>> entries;

    }

    /**
     * ReadRequest and ReadResponse declare the same four fields, so code can copy one into the
     * other field by field.
     */
    public final static class ReadRequest {
        public Values.IntValue selected;
        public ValueMapper callback;
        public Reference<?> reference;
        public Reference<Values.ZeroValue> resultRef;
    }

    public final static class ReadResponse {
        public Values.IntValue selected;
        public ValueMapper callback;
        public Reference<?> reference;
        public Reference<Values.ZeroValue> resultRef;
    }

    public final static class ProfileConfig {
        public static class ProfileRfConfigHolder {
            public ProfileRfConfig config;

            /**
             * Wraps the iso18k6c part of the detail, converted through
             * ProfileRfConfig.fromProtocol. A null detail throws NullPointerException.
             */
            static ProfileRfConfigHolder fromProtocol(final UhfRadio.UhfTypes.TagInfo.TagDetail pcu) {
                ProfileRfConfigHolder ret = new ProfileRfConfigHolder();
                ret.config = ProfileRfConfig.fromProtocol(pcu.iso18k6c);
                return ret;
            }

        }

        public ProfileConfig(Values.BoolValue enabled, Values.LongValue profileId, Values.IntValue profileVersion, RadioProtocol profileProtocol, Values.BoolValue denseReaderMode, Values.IntValue widebandRssiSamples, Values.IntValue narrowbandRssiSamples, Values.BoolValue realtimeRssiEnabled, Values.IntValue realtimeWidebandRssiSamples, Values.IntValue realtimeNarrowbandRssiSamples, ProfileRfConfigHolder profileConfig) {
            this.enabled = enabled;
            this.profileId = profileId;
            this.profileVersion = profileVersion;
            this.profileProtocol = profileProtocol;
            this.denseReaderMode = denseReaderMode;
            this.widebandRssiSamples = widebandRssiSamples;
            this.narrowbandRssiSamples = narrowbandRssiSamples;
            this.realtimeRssiEnabled = realtimeRssiEnabled;
            this.realtimeWidebandRssiSamples = realtimeWidebandRssiSamples;
            this.realtimeNarrowbandRssiSamples = realtimeNarrowbandRssiSamples;
            this.profileConfig = profileConfig;
        }

        static ProfileConfig fromProtocol(final UhfRadio.UhfTypes.TagInfo lp) {
            // The protocol is mapped by ordinal into RadioProtocol, which has a single constant,
            // so only ordinal 0 converts and any other throws ArrayIndexOutOfBoundsException.
            // Boolean flags become BoolValue 1 or 0, and the numbers are wrapped as IntValue or
            // LongValue.
            return new ProfileConfig(Values.BoolValue.of(lp.enabled), Values.LongValue.of(lp.profileId), Values.IntValue.of(lp.profileVersion), RadioProtocol.values()[lp.protocol.ordinal()], Values.BoolValue.of(lp.denseReaderMode), Values.IntValue.of(lp.widebandRssiSamples), Values.IntValue.of(lp.narrowbandRssiSamples), Values.BoolValue.of(lp.realtimeRssiEnabled), Values.IntValue.of(lp.realtimeWidebandRssiSamples), Values.IntValue.of(lp.realtimeNarrowbandRssiSamples), ProfileRfConfigHolder.fromProtocol(lp.detail));
        }

        public Values.BoolValue enabled;
        public Values.LongValue profileId;
        public Values.IntValue profileVersion;
        public RadioProtocol profileProtocol;
        public Values.BoolValue denseReaderMode;
        public Values.IntValue widebandRssiSamples;
        public Values.IntValue narrowbandRssiSamples;
        public Values.BoolValue realtimeRssiEnabled;
        public Values.IntValue realtimeWidebandRssiSamples;
        public Values.IntValue realtimeNarrowbandRssiSamples;
        public ProfileRfConfigHolder profileConfig;
    }

    public final static class ProfileRfConfig {

        public ProfileRfConfig(ModulationType modulationType, Values.IntValue tari, Data01Difference data01Difference, Values.IntValue pulseWidth, Values.IntValue rtCalibration, Values.IntValue trCalibration, DivideRatio divideRatio, MillerNumber millerNumber, Values.IntValue trLinkFrequency, Values.IntValue varT2Delay, Values.IntValue rxDelay, Values.IntValue minT2Delay, Values.IntValue txPropagationDelay) {
            this.modulationType = modulationType;
            this.tari = tari;
            this.data01Difference = data01Difference;
            this.pulseWidth = pulseWidth;
            this.rtCalibration = rtCalibration;
            this.trCalibration = trCalibration;
            this.divideRatio = divideRatio;
            this.millerNumber = millerNumber;
            this.trLinkFrequency = trLinkFrequency;
            this.varT2Delay = varT2Delay;
            this.rxDelay = rxDelay;
            this.minT2Delay = minT2Delay;
            this.txPropagationDelay = txPropagationDelay;
        }

        static ProfileRfConfig fromProtocol(final UhfRadio.UhfTypes.Iso18k6cConfig cfg) {
            // Takes modulationType from cfg.divideRatio, data01Difference from cfg.tariLength,
            // divideRatio from cfg.divideRatioMode and millerNumber from cfg.millerNumber, each
            // mapped by ordinal. The remaining numbers are wrapped through IntValue.of.
            return new ProfileRfConfig(ModulationType.mapper.fromProtocol(cfg.divideRatio), Values.IntValue.of(cfg.tari), Data01Difference.mapper.fromProtocol(cfg.tariLength), Values.IntValue.of(cfg.pulseWidth), Values.IntValue.of(cfg.rtCalibration), Values.IntValue.of(cfg.trCalibration), DivideRatio.mapper.fromProtocol(cfg.divideRatioMode), MillerNumber.mapper.fromProtocol(cfg.millerNumber), Values.IntValue.of(cfg.trLinkFrequency), Values.IntValue.of(cfg.varT2Delay), Values.IntValue.of(cfg.rxDelay), Values.IntValue.of(cfg.minT2Delay), Values.IntValue.of(cfg.txPropagationDelay));
        }

        public enum ModulationType {
            RFID_18K6C_MODULATION_TYPE_DSB_ASK,
            RFID_18K6C_MODULATION_TYPE_SSB_ASK,
            RFID_18K6C_MODULATION_TYPE_PR_ASK;

            /**
             * The three modulation types pair by position with the protocol
             * Iso18k6cConfig.DivideRatio constants, which is the source fromProtocol reads them
             * from.
             */
            static EnumMapper<ModulationType, UhfRadio.UhfTypes.Iso18k6cConfig.DivideRatio> mapper = new EnumMapper<ModulationType, UhfRadio.UhfTypes.Iso18k6cConfig.DivideRatio>(values(), UhfRadio.UhfTypes.Iso18k6cConfig.DivideRatio.values());
        }

        public enum MillerNumber {
            RFID_18K6C_MILLER_NUMBER_FM0, RFID_18K6C_MILLER_NUMBER_2, RFID_18K6C_MILLER_NUMBER_4, RFID_18K6C_MILLER_NUMBER_8;
            /**
             * FM0, 2, 4 and 8 pair by ordinal with the protocol MillerNumber constants at indexes
             * 0 to 3.
             */
            static EnumMapper<MillerNumber, UhfRadio.UhfTypes.Iso18k6cConfig.MillerNumber> mapper = new EnumMapper<MillerNumber, UhfRadio.UhfTypes.Iso18k6cConfig.MillerNumber>(values(), UhfRadio.UhfTypes.Iso18k6cConfig.MillerNumber.values());
        }

        public enum DivideRatio {
            /**
             * The divide ratios 8 and 64/3 must stay in the same order as the protocol
             * DivideRatioMode, because the mapper pairs by ordinal.
             */
            RFID_18K6C_DIVIDE_RATIO_8, RFID_18K6C_DIVIDE_RATIO_64DIV3;
            static EnumMapper<DivideRatio, UhfRadio.UhfTypes.Iso18k6cConfig.DivideRatioMode> mapper = new EnumMapper<DivideRatio, UhfRadio.UhfTypes.Iso18k6cConfig.DivideRatioMode>(values(), UhfRadio.UhfTypes.Iso18k6cConfig.DivideRatioMode.values());
        }

        public enum Data01Difference {
            RFID_18K6C_DATA_0_1_DIFFERENCE_HALF_TARI, RFID_18K6C_DATA_0_1_DIFFERENCE_ONE_TARI;
            /**
             * HALF_TARI and ONE_TARI pair by ordinal with the protocol TariLength constants.
             */
            static EnumMapper<Data01Difference, UhfRadio.UhfTypes.Iso18k6cConfig.TariLength> mapper = new EnumMapper<Data01Difference, UhfRadio.UhfTypes.Iso18k6cConfig.TariLength>(values(), UhfRadio.UhfTypes.Iso18k6cConfig.TariLength.values());
        }

        public ModulationType modulationType;
        public Values.IntValue tari;
        public Data01Difference data01Difference;
        public Values.IntValue pulseWidth;
        public Values.IntValue rtCalibration;
        public Values.IntValue trCalibration;
        public DivideRatio divideRatio;
        public MillerNumber millerNumber;
        public Values.IntValue trLinkFrequency;
        public Values.IntValue varT2Delay;
        public Values.IntValue rxDelay;
        public Values.IntValue minT2Delay;
        public Values.IntValue txPropagationDelay;
    }

    public final static class RegisterInfo {
        public RegisterType type;
        public Values.ShortValue bankSize;
        public Values.ShortValue selectorAddress;
        public Values.ShortValue currentSelector;
        public Values.ShortValue reserved;
        public RegisterAccess accessType;

        RegisterInfo(RegisterType type, Values.ShortValue bankSize, Values.ShortValue selectorAddress, Values.ShortValue currentSelector, Values.ShortValue reserved, RegisterAccess accessType) {
            this.type = type;
            this.bankSize = bankSize;
            this.selectorAddress = selectorAddress;
            this.currentSelector = currentSelector;
            this.reserved = reserved;
            this.accessType = accessType;
        }

        static RegisterInfo create(RegisterType type, Values.ShortValue bankSize, Values.ShortValue selectorAddress, Values.ShortValue currentSelector, Values.ShortValue reserved, RegisterAccess accessType) {
            return new RegisterInfo(type, bankSize, selectorAddress, currentSelector, reserved, accessType);
        }

        static RegisterInfo fromProtocol(UhfRadio.UhfTypes.TagInfoRaw registerInfo) {
            // Takes type from selectMode, currentSelector from defaultValue and reserved from
            // address, and accessType from accessMode through its mapper. The short fields are
            // wrapped as ShortValue, so they read back unsigned.
            return create(RegisterType.mapper.fromProtocol(registerInfo.selectMode), Values.ShortValue.of(registerInfo.bankSize), Values.ShortValue.of(registerInfo.selectorAddress), Values.ShortValue.of(registerInfo.defaultValue), Values.ShortValue.of(registerInfo.address), RegisterAccess.mapper.fromProtocol(registerInfo.accessMode));
        }
    }

    /**
     * Each operation below is supplied by a subclass. The checked exceptions declared on each one
     * are what its callers must handle.
     */
    abstract public ResponseMode getResponseMode(ResponseType type) throws IOException, TimeoutException;

    abstract public Boolean readResponse(Reference<ReadResponse> response);

    abstract public Boolean setResponseMode(ResponseType type, ResponseMode mode) throws IOException;

    abstract public RfidStatus getStatus() throws IOException;

    abstract public Boolean setOperationMode(RadioOperationMode mode) throws IOException;

    abstract public Boolean setPowerState(RadioPowerState state) throws IOException, TimeoutException, InterruptedException;

    /**
     * The AntennaPowerConfig passed in narrows its port numbers to bytes when converted with
     * toProtocol.
     */
    abstract public Boolean setAntennaConfig(Values.IntValue antennaPort, AntennaPowerConfig config) throws IOException, TimeoutException, InterruptedException;

    abstract public Boolean writeSettings(Reference<WriteSettings> settings);

    abstract public Boolean readSettings(Reference<WriteSettings> settings);

    abstract public Boolean setAntennaState(Values.IntValue antennaPort, AntennaPortState.State state) throws IOException, TimeoutException, InterruptedException;

    /**
     * QueryTarget.toProtocol is package-private, so a subclass in this package can convert the
     * target directly.
     */
    abstract public Boolean setQueryTarget(QueryTarget target) throws IOException, TimeoutException;

    abstract public Boolean requestRead(ReadRequest request) throws IOException, TimeoutException, InterruptedException;

    abstract public Boolean resetMac(MacResetType type);

    abstract public Boolean setRegisterPair(Values.IntValue pin, Values.IntValue pAddress);

    abstract public Boolean setRangeValues(Values.IntValue index, Values.ShortValue start, Values.ShortValue end) throws IOException, TimeoutException, InterruptedException;

    abstract public Boolean readCachedValue(Values.IntValue address, Reference<Integer> value);

    abstract public Boolean updateCache(Values.IntValue address, Reference<ProfileSettings> settings, Values.IntValue value);

    abstract public AntennaPowerConfig getAntennaConfig(Values.IntValue antennaPort) throws IOException, TimeoutException, InterruptedException;

    abstract public Boolean readRegisters(Values.IntValue address, int[] values) throws IOException, TimeoutException, InterruptedException;

    abstract public Boolean writeRegisterPair(Values.ShortValue byteAddress, Values.ShortValue value, Values.IntValue bankOffset) throws IOException, TimeoutException;

    /**
     * Any SelectCriteria reaching here holds at most 8 criteria, because its constructor rejects
     * more.
     */
    abstract public Boolean setSelectCriteria(SelectCriteria criteria, Void v) throws InterruptedException, IOException, TimeoutException;

    abstract public Boolean setSingulationType(SingulationType type) throws IOException, TimeoutException;

    /**
     * asFixedQ and asDynamicQ give a checked downcast of the referenced algorithm, throwing
     * IllegalStateException on a mismatch.
     */
    abstract public Boolean setSingulationCriteria(SingulationType type, Reference<SingulationAlgorithm> algorithm) throws IOException, TimeoutException;

    abstract public Boolean readSingulationCriteria(SingulationType type, AtomicReference<SingulationAlgorithm> algorithm) throws IOException, TimeoutException;

    abstract public SelectCriteria getSelectCriteria() throws IOException, TimeoutException;

    /**
     * The command carries CommonParams with the tag stop count and handler, and SelectFlags
     * carries the select and postMatch booleans.
     */
    abstract public MacErrorCode inventory(final InventoryCommand command, final SelectFlags flags) throws IOException, TimeoutException, InterruptedException;

    abstract public MacErrorCode getLastError() throws IOException, TimeoutException;

    abstract public MacErrorCode getLastResult() throws IOException, TimeoutException;

    abstract public SingulationCriteria getSingulationCriteria() throws IOException, TimeoutException;

    abstract public QueryTarget getQueryTarget() throws IOException, TimeoutException;

    abstract public SingulationType getSingulationType() throws IOException, TimeoutException;

    abstract public RegisterStats getRegisterStats() throws IOException, TimeoutException;

    abstract public RegisterStats getRegisterStatsRaw() throws IOException, TimeoutException;

    abstract public Boolean clearState(Void v) throws IOException, TimeoutException, InterruptedException;

    abstract public Boolean prepare() throws TimeoutException, IOException, InterruptedException;

    abstract public Boolean connect() throws IOException, TimeoutException, InterruptedException;

    abstract public Boolean disconnect() throws IOException, TimeoutException, InterruptedException;

    abstract public Boolean isRadioReady(Void v) throws IOException;

    abstract public Boolean readIntRef(Reference<Values.IntValue> value);

    /**
     * SingulationCriteria.toProtocol decides emptiness from count, not from the criteria array's
     * length.
     */
    abstract public Boolean applySingulationCriteria(SingulationCriteria criteria, Void v) throws IOException, TimeoutException;

    /**
     * ReadParams stores offset and count as ShortValue, so they arrive unsigned through toInt.
     */
    abstract public MacErrorCode readTag(final ReadTagCommand command, final SelectFlags flags) throws IOException, TimeoutException, InterruptedException;

    abstract public MacErrorCode qtOperation(final QtCommand command, final SelectFlags flags) throws IOException, TimeoutException, InterruptedException;

    /**
     * WriteTagCommand has no factory, so its fields are whatever the caller assigned, possibly
     * null.
     */
    abstract public MacErrorCode writeTag(WriteTagCommand command, SelectFlags flags) throws IOException, TimeoutException, InterruptedException;

    abstract public Integer getRegisterCount(Values.ShortValue blockSelect) throws IOException, TimeoutException;

    abstract public Integer getRegisterRange(Values.ShortValue start, Values.ShortValue end) throws IOException, TimeoutException;

    abstract public Short getRegisterShort(Values.IntValue pWord, Values.ShortValue dwAntenna) throws IOException, TimeoutException, InterruptedException;

    abstract public void setRegisterValue(Values.ShortValue reg, Values.IntValue value) throws IOException;

    abstract public Integer getTagCount() throws IOException, TimeoutException;

    abstract public boolean isFlagSet(Values.IntValue flag) throws IOException, TimeoutException, InterruptedException;

    abstract public Integer[] readRegisterArray(Values.IntValue addr, int count) throws IOException, TimeoutException, InterruptedException;

    abstract public ProfileConfig getProfileConfig(Values.IntValue id) throws IOException, TimeoutException, InterruptedException;

    abstract public RadioOperationMode getOperationMode() throws IOException, TimeoutException;

    abstract public RegisterInfo getRegisterInfo(Values.ShortValue address) throws IOException, TimeoutException;

    abstract public MacRegion getMacRegion(Void v) throws IOException, TimeoutException;

    abstract public MacErrorCode selectRegister(Values.ShortValue address, Values.ShortValue bank) throws IOException, TimeoutException, InterruptedException;

    abstract public Values.ShortValue getRegisterValue(Values.ShortValue reg) throws IOException, TimeoutException, InterruptedException;

    abstract public AntennaPortState getAntennaState(Values.IntValue antennaPort) throws IOException, TimeoutException, InterruptedException;

    /**
     * BlockEraseParams offset and count read back unsigned, from 0 to 65535.
     */
    abstract public MacErrorCode blockErase(BlockEraseCommand block, SelectFlags flags) throws IOException, TimeoutException, InterruptedException;

    /**
     * Words built from a byte array were checked as non-empty and of even length, whereas the
     * short[] factory accepts an empty array.
     */
    abstract public MacErrorCode blockWrite(BlockWriteCommand command, SelectFlags flags) throws IOException, TimeoutException, InterruptedException;

    /**
     * The kill and access passwords arrive already converted to IntValue by Passwords.
     */
    abstract public MacErrorCode kill(KillCommand command, SelectFlags flags) throws IOException, TimeoutException, InterruptedException;

    /**
     * LockParams holds five permissions. Their allowsChange and allowsRead or allowsWrite helpers
     * are package-private and available to subclasses here.
     */
    abstract public MacErrorCode lock(LockCommand command, SelectFlags flags) throws IOException, TimeoutException, InterruptedException;

    abstract public RadioPowerState getPowerState() throws IOException, TimeoutException;

    /**
     * Both operands are IntValue, so reading them through toInt gives the stored signed 32-bit
     * ints.
     */
    abstract public Boolean compareValues(Values.IntValue value, Values.IntValue mask);
}
