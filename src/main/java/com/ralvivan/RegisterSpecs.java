/*
 * Turns the byte frames the MAC sends to the host into typed objects. parse tells the 8-byte
 * register reply (first byte 0x00) from a packet (first byte 0x01). For a packet it checks the
 * length against the header's word count and looks up the type code in CODES, then calls that
 * ResponseType's factory with the flags byte and a copy of the payload. Each subclass's
 * constructor finds its own ResponseType by class, and getKey returns it. The subclasses read
 * payload fields through the shared little-endian helpers u8, u16 and u32, and through bytes and
 * end, which keep reads clear of the trailing padding.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.SerialTransceiver;

import java.util.Arrays;
import java.util.Map;

/**
 * What the MAC sends to the host. Multi-byte fields are little-endian.
 * <ul>
 * <li>Register reply, 8 bytes led by 0x00: 00 00, the address in 12 bits (byte 2 low, byte 3 bits
 * 0-3; bit 0x10 of byte 3 echoes a register-info request), then 4 data bytes: the value, or for an
 * info request kind | access &lt;&lt; 4, bank count, selector address (low byte), 0.</li>
 * <li>Packet, led by 0x01: an 8-byte header 01, flags, type (2), payload length in 32-bit words
 * (2), 0 0; then the payload. Bits 6-7 of the flags count the padding bytes at the payload's end.
 * The type codes are those of {@link ResponseType}.</li>
 * </ul>
 */
public abstract class RegisterSpecs extends SerialTransceiver.Frame {

    /**
     * Maps a packet's 16-bit type code to its ResponseType; parse treats a code missing from this
     * map as an unknown packet.
     */
    private static final Map<Integer, ResponseType> CODES = new ResponseTypeMapBuilder().buildCodeMap();

    private final ResponseType type;
    private final int flags;
    private final byte[] payload;

    /**
     * The type comes from the runtime class, so every concrete subclass must appear in exactly one
     * ResponseType constant, or construction throws IllegalArgumentException.
     */
    RegisterSpecs(int flags, byte[] payload) {
        this.type = ResponseType.of(getClass());
        this.flags = flags;
        this.payload = payload;
    }

    public static int fixedFrameLength() {
        return 8;
    }

    public static int headerLength() {
        return 8;
    }

    /**
     * Bytes 4-5 hold the payload length in 32-bit words, little-endian. For example, 03 00 gives 8
     * + 4 * 3 = 20 bytes. The header must have at least 6 bytes.
     */
    public static int frameLength(byte[] header) {
        return headerLength() + 4 * ((header[4] & 0xFF) | (header[5] & 0xFF) << 8);
    }

    /**
     * Throws IllegalArgumentException for a frame that is neither a whole register reply nor a whole
     * packet of a known type.
     */
    public static RegisterSpecs parse(byte[] frame) {
        // This test comes first: an 8-byte frame led by 0x00 is a register reply and has no length
        // field to check.
        if (frame.length == fixedFrameLength() && frame[0] == 0x00) {
            return new RegisterDef(frame);
        }
        // The length test must come before frameLength, which reads bytes 4 and 5. Otherwise a
        // frame shorter than 8 bytes would raise an index error rather than
        // IllegalArgumentException. An empty frame fails here too, because the first test
        // short-circuits before frame[0] is read.
        if (frame.length < headerLength() || frame[0] != 0x01 || frame.length != frameLength(frame)) {
            throw new IllegalArgumentException("not a packet: " + Bytes.toHexString(frame));
        }
        // The type code is bytes 2-3, little-endian. For example, 05 00 is 0x0005, Inventory.
        ResponseType type = CODES.get((frame[2] & 0xFF) | (frame[3] & 0xFF) << 8);
        if (type == null) {
            throw new IllegalArgumentException("unknown packet type: " + Bytes.toHexString(frame));
        }
        // The flags are masked to 0-255 so that a flags byte with its top bit set is not
        // sign-extended. The payload is a fresh copy that starts after the 8-byte header.
        return type.factory.create(frame[1] & 0xFF, Arrays.copyOfRange(frame, headerLength(), frame.length));
    }

    @Override
    public ResponseType getKey() {
        return type;
    }

    /**
     * Throws ClassCastException when this frame is not of the requested subclass. Check getKey
     * first if the kind is not known.
     */
    public <T> T as(Class<T> type) {
        return type.cast(this);
    }

    final int flags() {
        return flags;
    }

    /** End of the payload's data, before the padding. */
    final int end() {
        // Bits 6-7 of the flags give the padding count, from 0 to 3. For example, flags 0x80 on a
        // 12-byte payload give end 10. The max keeps the result at 0 when the payload is shorter
        // than the padding it claims.
        return Math.max(0, payload.length - (flags >>> 6 & 0x3));
    }

    /**
     * Offsets count from the start of the payload, not the frame. An offset past the payload
     * throws ArrayIndexOutOfBoundsException.
     */
    final int u8(int offset) {
        return payload[offset] & 0xFF;
    }

    /**
     * Low byte first. For example, bytes 34 12 give 0x1234.
     */
    final int u16(int offset) {
        return u8(offset) | u8(offset + 1) << 8;
    }

    /**
     * Bytes 01 02 03 04 give 0x04030201. A value with the top bit set comes back negative, because
     * the result is a Java int.
     */
    final int u32(int offset) {
        return u16(offset) | u16(offset + 2) << 16;
    }

    /**
     * A range with to before from gives an empty array rather than an exception. That is how
     * getReadData and getData return nothing when end() falls below their start. A to past the
     * payload's end is zero-filled by Arrays.copyOfRange.
     */
    final byte[] bytes(int from, int to) {
        return Arrays.copyOfRange(payload, from, Math.max(from, to));
    }

    @Override
    public String toString() {
        // Prints the whole payload, padding included, and not only the data up to end().
        return getClass().getSimpleName() + "{flags=0x" + Integer.toHexString(flags) + ", payload="
                + Bytes.toHexString(payload) + "}";
    }

    /**
     * Builds the subclass for one packet type from the masked flags byte and the payload. Each
     * ResponseType supplies one as a constructor reference.
     */
    interface Factory {
        RegisterSpecs create(int flags, byte[] payload);
    }

    /**
     * The kinds of frame, each with its packet type code; the register reply has none.
     */
    public enum ResponseType {
        /**
         * Has no code and no factory. Register replies are built directly by parse, and this
         * constant exists only so that RegisterDef's constructor can find its kind.
         */
        _HostRegResp(null, RegisterDef.class, null),
        CommandBegin(0x0000, CommandBeginResponse.class, CommandBeginResponse::new),
        CommandEnd(0x0001, CommandEndResponse.class, CommandEndResponse::new),
        AntennaCycleBegin(0x0002, AntennaCycleBeginResponse.class, AntennaCycleBeginResponse::new),
        AntennaBegin(0x0003, AntennaBeginResponse.class, AntennaBeginResponse::new),
        InventoryRoundBegin(0x0004, InventoryRoundBeginResponse.class, InventoryRoundBeginResponse::new),
        Inventory(0x0005, InventoryResponse.class, InventoryResponse::new),
        TagAccess(0x0006, OperationResponse.class, OperationResponse::new),
        AntennaCycleEnd(0x0007, AntennaCycleEndResponse.class, AntennaCycleEndResponse::new),
        AntennaEnd(0x0008, AntennaEndResponse.class, AntennaEndResponse::new),
        InventoryRoundEnd(0x0009, InventoryRoundEndResponse.class, InventoryRoundEndResponse::new),
        InventoryCycleBegin(0x000A, InventoryCycleBeginResponse.class, InventoryCycleBeginResponse::new),
        InventoryCycleEnd(0x000B, InventoryCycleEndResponse.class, InventoryCycleEndResponse::new),
        CarrierInfo(0x000C, CarrierInfoResponse.class, CarrierInfoResponse::new),
        CommandActive(0x000E, CommandActiveResponse.class, CommandActiveResponse::new),
        InventoryRoundBeginDiagnostics(0x1000, InventoryRoundBeginDiagnosticsResponse.class, InventoryRoundBeginDiagnosticsResponse::new),
        InventoryRoundEndDiagnostics(0x1001, InventoryRoundEndDiagnosticsResponse.class, InventoryRoundEndDiagnosticsResponse::new),
        InventoryResponseDiagnostics(0x1002, InventoryDiagnosticsResponse.class, InventoryDiagnosticsResponse::new),
        InventoryCycleEndDiagnostics(0x1003, InventoryCycleEndDiagnosticsResponse.class, InventoryCycleEndDiagnosticsResponse::new),
        TestRSSI(0x2000, TestRssiResponse.class, TestRssiResponse::new),
        TestXYPair(0x2001, TestXyPairResponse.class, TestXyPairResponse::new),
        TestInventoryStatistics(0x2002, TestInventoryStatisticsResponse.class, TestInventoryStatisticsResponse::new),
        TestBER_PERResult(0x2003, TestBerPerResultResponse.class, TestBerPerResultResponse::new),
        TestPatterns00s(0x2004, TestPattern00sResponse.class, TestPattern00sResponse::new),
        TestPatternFFs(0x2005, TestPatternFFsResponse.class, TestPatternFFsResponse::new),
        TestPatternWalking0s(0x2006, TestPatternWalking0sResponse.class, TestPatternWalking0sResponse::new),
        TestPatternWalking1s(0x2007, TestPatternWalking1sResponse.class, TestPatternWalking1sResponse::new),
        TestPatternBoundsCheck(0x2008, TestPatternBoundsCheckResponse.class, TestPatternBoundsCheckResponse::new),
        TestResult(0x2009, TestResultResponse.class, TestResultResponse::new),
        Debug(0x3000, DebugResponse.class, DebugResponse::new),
        GPIRead(0x3001, GpioResponse.class, GpioResponse::new),
        LinkProfileXCVRRegisterRead(0x3002, RegisterReadResponse.class, RegisterReadResponse::new),
        MACBypassRead(0x3003, MacBypassReadResponse.class, MacBypassReadResponse::new),
        NVMemoryUpdateConfiguration(0x3004, NvMemoryUpdateResponse.class, NvMemoryUpdateResponse::new),
        OEMConfigRead(0x3005, OemConfigReadResponse.class, OemConfigReadResponse::new),
        PowerLevelInfo(0x3006, PowerResponse.class, PowerResponse::new),
        RadioStatus(0x3007, StatusResponse.class, StatusResponse::new),
        SensorValue(0x3008, SensorValueResponse.class, SensorValueResponse::new),
        NonCriticalFault(0x4000, NonCriticalFaultResponse.class, NonCriticalFaultResponse::new);

        /**
         * Null only for the register reply.
         */
        private final Integer code;
        private final Class<? extends RegisterSpecs> type;
        private final Factory factory;

        ResponseType(Integer code, Class<? extends RegisterSpecs> type, Factory factory) {
            this.code = code;
            this.type = type;
            this.factory = factory;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * A linear search that compares classes by identity, so a subclass of a listed class would
         * not match. Throws IllegalArgumentException for a class in no constant.
         */
        public static ResponseType of(Class<?> type) {
            for (ResponseType t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
            throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    public enum ModelEnum {
        R1000, R2000, R500
    }

    /**
     * The reply to a register read or register-info request.
     */
    public static final class RegisterDef extends RegisterSpecs {
        private final int address;

        /**
         * The flags are 0, so end() is 4 and no padding is ever stripped. Bytes 0-1 of the frame
         * are not kept.
         */
        RegisterDef(byte[] frame) {
            super(0, Arrays.copyOfRange(frame, 4, 8));
            // Only 12 bits make the address. For example, bytes 34 12 give 0x234. Masking with
            // 0x0F also drops the register-info echo bit 0x10.
            address = (frame[2] & 0xFF) | (frame[3] & 0x0F) << 8;
        }

        public int getAddress() {
            return address;
        }

        public byte[] getData() {
            // A new copy on each call, so a caller may change it freely.
            return bytes(0, 4);
        }

        /**
         * Reads the four data bytes in the register-info layout, whether or not this reply
         * answered an info request. For example, a first byte of 0x12 gives kind index 2,
         * Selector, and access index 1, RO.
         */
        public RegisterDefEntry getEntry() {
            byte[] d = getData();
            // The kind takes bits 0-1 of the first byte and the access takes bits 4-5. The masks
            // come after the shift, so a negative byte's sign extension does not matter. The bank
            // count is the second byte and the selector's address the third.
            return new RegisterDefEntry(RegisterDefEntry.RegisterDefKind.values()[d[0] & 0x3],
                    RegisterDefEntry.RegisterAccess.values()[d[0] >> 4 & 0x3], d[1] & 0xFF, d[2] & 0xFF);
        }

        public static final class RegisterDefEntry {
            public enum RegisterDefKind {
                Normal, Banked, Selector, Reserved
            }

            public enum RegisterAccess {
                RW, RO, WO
            }

            private final RegisterDefKind kind;
            private final RegisterAccess access;
            private final int bankSize;
            private final int selectorAddress;

            RegisterDefEntry(RegisterDefKind kind, RegisterAccess access, int bankSize, int selectorAddress) {
                this.kind = kind;
                this.access = access;
                this.bankSize = bankSize;
                this.selectorAddress = selectorAddress;
            }

            public RegisterDefKind kind() {
                return kind;
            }

            public RegisterAccess access() {
                return access;
            }

            /** Number of banks of a banked register, or of values a selector takes. */
            public int bankSize() {
                return bankSize;
            }

            /** Low byte of the selector's address; the selector shares the register's block. */
            public int selectorAddress() {
                return selectorAddress;
            }
        }
    }

    /** Payload: command code (4), time in ms (4). */
    public static final class CommandBeginResponse extends RegisterSpecs {
        CommandBeginResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    /** Payload: time in ms (4), MAC error code (4). */
    public static final class CommandEndResponse extends RegisterSpecs {
        CommandEndResponse(int flags, byte[] payload) {
            super(flags, payload);
        }

        public MacErrorCode getMacError() {
            // The error code is the second 32-bit word; the first word is the time.
            return MacErrorCode.fromCode(u32(4));
        }
    }

    /**
     * Payload: time in ms (4), wideband RSSI (1), narrowband RSSI (1), antenna port (1), 0 (1), then
     * PC and EPC, then (while the tag session is enabled) the TID, then the padding.
     */
    public static final class InventoryResponse extends RegisterSpecs {
        /**
         * Offset of the PC word, after the 4-byte time, the two RSSI bytes, the antenna port and a
         * zero byte.
         */
        private static final int UII_START = 8;

        InventoryResponse(int flags, byte[] payload) {
            super(flags, payload);
        }

        public StUhf.UII getUii() {
            // Passes the payload up to end() and the start offset of the PC, so the padding never
            // reaches the UII.
            return StUhf.UII.getNewInstanceByBytes(bytes(0, end()), UII_START);
        }

        /** The bytes after the UII, or null when there are none. */
        public byte[] getData() {
            // The top five bits of the PC's first byte count the EPC's words. For example, 0x30
            // gives 6 words, so the data start at 8 + 2 + 12 = 22.
            int from = UII_START + 2 + (u8(UII_START) >> 3) * 2;
            // Returns null, not an empty array, when the data start at or past end(), as happens
            // when no TID follows the EPC.
            return from < end() ? bytes(from, end()) : null;
        }
    }

    /**
     * The end of a tag access. Payload: time in ms (4), command (1, see OperationType), tag
     * backscatter error (1), MAC access error (2), words written (2), 0 0, then the words read, then
     * the padding. Flags bit 1: a tag backscatter error; bit 2: a MAC access error.
     */
    public static final class OperationResponse extends RegisterSpecs {
        OperationResponse(int flags, byte[] payload) {
            super(flags, payload);
        }

        public enum OperationType {
            Read(0xC2), Write(0xC3), Kill(0xC4), Lock(0xC5), BlockWrite(0xC7), BlockErase(0xC8), Qt(0xE0);

            private final int code;

            OperationType(int code) {
                this.code = code;
            }

            /**
             * Returns null for a command byte that matches no constant, so getType can be null.
             */
            static OperationType of(int code) {
                for (OperationType t : values()) {
                    if (t.code == code) {
                        return t;
                    }
                }
                return null;
            }
        }

        public enum TagBackscatterError {
            Other(0x00, "other error"),
            MemoryOverrun(0x03, "memory overrun"),
            MemoryLocked(0x04, "memory locked"),
            InsufficientPower(0x0B, "insufficient power"),
            NonSpecific(0x0F, "non-specific error"),
            /**
             * The code -1 can never match an unsigned byte, so this constant is reached only as
             * the fallback in getTagBackscatterError.
             */
            Unknown(-1, "unknown error");

            private final int code;
            private final String description;

            TagBackscatterError(int code, String description) {
                this.code = code;
                this.description = description;
            }

            public String getDescription() {
                return description;
            }
        }

        public enum MacAccessError {
            HandleMismatch(0x0001, "tag handle mismatch"),
            CrcInvalid(0x0002, "CRC invalid"),
            NoReply(0x0003, "no tag reply"),
            InvalidPassword(0x0004, "invalid password"),
            ZeroKillPassword(0x0005, "zero kill password"),
            TagLost(0x0006, "tag lost"),
            CommandFormat(0x0007, "command format error"),
            ReadCountInvalid(0x0008, "read count invalid"),
            OutOfRetries(0x0009, "out of retries"),
            OperationFailed(0xFFFF, "operation failed"),
            /**
             * As with the tag error, -1 never matches the unsigned 16-bit code read from the
             * payload; this constant is only the fallback.
             */
            Unknown(-1, "unknown error");

            private final int code;
            private final String description;

            MacAccessError(int code, String description) {
                this.code = code;
                this.description = description;
            }

            public String getDescription() {
                return description;
            }
        }

        public OperationType getType() {
            // The command byte is payload byte 4, straight after the time.
            return OperationType.of(u8(4));
        }

        public boolean hasTagBackscatterError() {
            // Flag bit 1 decides whether payload byte 5 means anything; the getter below reads
            // that byte only when this bit is set.
            return (flags() & 0x02) != 0;
        }

        /** Null without a tag backscatter error. */
        public TagBackscatterError getTagBackscatterError() {
            if (!hasTagBackscatterError()) {
                return null;
            }
            // A code that is in no constant, such as 0x01, maps to Unknown rather than null. Null
            // is kept for the case with no error at all.
            int code = u8(5);
            for (TagBackscatterError e : TagBackscatterError.values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return TagBackscatterError.Unknown;
        }

        public boolean hasMacAccessError() {
            // Flag bit 2 guards the 16-bit code at payload bytes 6-7 in the same way.
            return (flags() & 0x04) != 0;
        }

        /** Null without a MAC access error. */
        public MacAccessError getMacAccessError() {
            if (!hasMacAccessError()) {
                return null;
            }
            // For example, bytes FF FF give 0xFFFF, OperationFailed.
            int code = u16(6);
            for (MacAccessError e : MacAccessError.values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return MacAccessError.Unknown;
        }

        public Integer getWrittenWords() {
            // Returned boxed, but never null.
            return u16(8);
        }

        public byte[] getReadData() {
            // The words read start after the 12-byte fixed part. A payload with no read data gives
            // an empty array, because bytes() clamps the reversed range.
            return bytes(12, end());
        }
    }

    /** Payload: OEM address (4), value (4). */
    public static final class OemConfigReadResponse extends RegisterSpecs {
        OemConfigReadResponse(int flags, byte[] payload) {
            super(flags, payload);
        }

        public int getAddress() {
            // A 32-bit little-endian field; an address with the top bit set would come back
            // negative.
            return u32(0);
        }

        public byte[] getData() {
            // A raw 4-byte copy, left for the caller to decode. The bytes are zero-filled if the
            // payload is shorter than 8.
            return bytes(4, 8);
        }
    }

    /** A link profile's transceiver register. Payload: address (4), value (4). */
    public static final class RegisterReadResponse extends RegisterSpecs {
        RegisterReadResponse(int flags, byte[] payload) {
            super(flags, payload);
        }

        public int getAddress() {
            return u32(0);
        }

        public int getData() {
            // The value comes back as a signed int, like the address.
            return u32(4);
        }
    }

    /** Payload: MAC bypass address (4), value (2), 0 0. */
    public static final class MacBypassReadResponse extends RegisterSpecs {
        MacBypassReadResponse(int flags, byte[] payload) {
            super(flags, payload);
        }

        public int getAddress() {
            return u32(0);
        }

        public int getData() {
            // Only the 16-bit value is read; the two zero bytes after it are ignored.
            return u16(4);
        }
    }

    /**
     * Offers only the raw payload through toString. The class exists so that ResponseType.of can
     * map this packet to its own constant; the same holds for the bare subclasses below.
     */
    public static final class AntennaCycleBeginResponse extends RegisterSpecs {
        AntennaCycleBeginResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class AntennaBeginResponse extends RegisterSpecs {
        AntennaBeginResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class InventoryRoundBeginResponse extends RegisterSpecs {
        InventoryRoundBeginResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class AntennaCycleEndResponse extends RegisterSpecs {
        AntennaCycleEndResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class AntennaEndResponse extends RegisterSpecs {
        AntennaEndResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class InventoryRoundEndResponse extends RegisterSpecs {
        InventoryRoundEndResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class InventoryCycleBeginResponse extends RegisterSpecs {
        InventoryCycleBeginResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class InventoryCycleEndResponse extends RegisterSpecs {
        InventoryCycleEndResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class CarrierInfoResponse extends RegisterSpecs {
        CarrierInfoResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    /** Sent while a long command runs, so the host does not time out. */
    public static final class CommandActiveResponse extends RegisterSpecs {
        /**
         * Carries no fields of interest and is meant only to show that the MAC is still running a
         * command.
         */
        CommandActiveResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class InventoryRoundBeginDiagnosticsResponse extends RegisterSpecs {
        InventoryRoundBeginDiagnosticsResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class InventoryRoundEndDiagnosticsResponse extends RegisterSpecs {
        InventoryRoundEndDiagnosticsResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class InventoryDiagnosticsResponse extends RegisterSpecs {
        InventoryDiagnosticsResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class InventoryCycleEndDiagnosticsResponse extends RegisterSpecs {
        InventoryCycleEndDiagnosticsResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestRssiResponse extends RegisterSpecs {
        TestRssiResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestXyPairResponse extends RegisterSpecs {
        TestXyPairResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestInventoryStatisticsResponse extends RegisterSpecs {
        TestInventoryStatisticsResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestBerPerResultResponse extends RegisterSpecs {
        TestBerPerResultResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestPattern00sResponse extends RegisterSpecs {
        TestPattern00sResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestPatternFFsResponse extends RegisterSpecs {
        TestPatternFFsResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestPatternWalking0sResponse extends RegisterSpecs {
        TestPatternWalking0sResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestPatternWalking1sResponse extends RegisterSpecs {
        TestPatternWalking1sResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestPatternBoundsCheckResponse extends RegisterSpecs {
        TestPatternBoundsCheckResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class TestResultResponse extends RegisterSpecs {
        TestResultResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class DebugResponse extends RegisterSpecs {
        DebugResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class GpioResponse extends RegisterSpecs {
        GpioResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class NvMemoryUpdateResponse extends RegisterSpecs {
        NvMemoryUpdateResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class PowerResponse extends RegisterSpecs {
        PowerResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class StatusResponse extends RegisterSpecs {
        StatusResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    public static final class SensorValueResponse extends RegisterSpecs {
        SensorValueResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }

    /**
     * Like the other bare subclasses, it keeps flags and payload for the shared helpers and
     * toString without decoding them.
     */
    public static final class NonCriticalFaultResponse extends RegisterSpecs {
        NonCriticalFaultResponse(int flags, byte[] payload) {
            super(flags, payload);
        }
    }
}
