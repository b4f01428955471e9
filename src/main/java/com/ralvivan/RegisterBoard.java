/*
 * Gives typed access to the MAC's registers. Registers builds one Group per block, and each
 * group's fields are RegisterWrappers that pair a register with the constructor of its Value type.
 * A read fetches the raw 32-bit word through the shared MacCommander and wraps it; a write sends
 * value.raw(). Value cuts the word into fields by a list of widths, and each of() packs its
 * arguments with the same widths, so the getters return the arguments masked to their widths.
 * Banked registers show the bank their selector register chose, so the selector is written first;
 * HostRegisters.RegisterRef skips the types for raw addresses, OEM words and commands.
 */
package com.ralvivan;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.function.IntFunction;

/**
 * The MAC's registers, typed and grouped by block, over MacCommander's register reads and writes,
 * commands and OEM access. The addresses are those of {@link AntennaBlock}. A register value packs
 * its fields from bit 0 upwards in the order its of() takes them.
 */
public final class RegisterBoard {
    /**
     * Made lazily by getInstance() under the class lock and then kept; close() does not clear it,
     * so later calls return the same board and the same commander.
     */
    private static RegisterBoard instance;

    /**
     * Shared with every register group, so open() and close() act on the commander that all the
     * wrappers read and write through.
     */
    private final MacCommander mac;
    /**
     * Built once in the constructor, so callers may keep references to groups and wrappers across
     * open() and close().
     */
    public final Registers registers;

    private RegisterBoard(MacCommander mac) {
        this.mac = mac;
        this.registers = new Registers(mac);
    }

    /**
     * One board for the one module; its MacCommander is made on the first call.
     */
    static synchronized RegisterBoard getInstance() {
        if (instance == null) {
            instance = new RegisterBoard(new MacCommander());
        }
        return instance;
    }

    /**
     * Returns whatever MacCommander.open() reports, unchanged.
     */
    public boolean open() {
        return mac.open();
    }

    public void close() {
        mac.close();
    }

    /**
     * One group for each register block, all wired to the one commander; the groups hold no state
     * of their own beyond it, so the order in which registers are touched is up to the caller.
     */
    public static final class Registers {
        public final AntennaRegisters antenna;
        public final RfRegisters rf;
        public final InventoryRegisters inventory;
        public final TagAccessRegisters tagAccess;
        public final SelectRegisters select;
        public final PowerConfigRegisters powerConfig;
        public final FrequencyRegisters frequency;
        public final MbpRegisters mbp;
        public final DiagnosticRegisters diagnostic;
        public final VersionRegisters version;
        public final OpStatusRegisters opStatus;
        public final HostRegisters host;

        /**
         * Every group gets the same commander, so a bank that one group's selector chooses is the
         * bank that register shows for all later access through the board.
         */
        Registers(MacCommander mac) {
            antenna = new AntennaRegisters(mac);
            rf = new RfRegisters(mac);
            inventory = new InventoryRegisters(mac);
            tagAccess = new TagAccessRegisters(mac);
            select = new SelectRegisters(mac);
            powerConfig = new PowerConfigRegisters(mac);
            frequency = new FrequencyRegisters(mac);
            mbp = new MbpRegisters(mac);
            diagnostic = new DiagnosticRegisters(mac);
            version = new VersionRegisters(mac);
            opStatus = new OpStatusRegisters(mac);
            host = new HostRegisters(mac);
        }

        /**
         * One register and the type of its value.
         */
        public static final class RegisterWrapper<T extends Value> {
            private final MacCommander mac;
            private final AntennaBlock register;
            /**
             * The Value constructor that wraps a raw word, such as TxPowerReg::new; it decides how
             * the 32 bits are split into fields.
             */
            private final IntFunction<T> type;

            RegisterWrapper(MacCommander mac, AntennaBlock register, IntFunction<T> type) {
                this.mac = mac;
                this.register = register;
                this.type = type;
            }

            /**
             * Reads the raw word and wraps it; the Value keeps a final copy of the bits, so it
             * does not change when the register does, and a new read is needed to see later
             * changes.
             */
            public T read() throws IOException, TimeoutException {
                return type.apply(mac.readRegister(register));
            }

            /**
             * Writes the whole word, so fields left at zero, including reserved ones, are written
             * as zero; to change one field and keep the others, read first and build the new value
             * from the old fields.
             */
            public void write(T value) throws IOException {
                mac.writeRegister(register, value.raw());
            }
        }

        /**
         * Base of every block group; it only stores the commander and builds wrappers for the
         * subclasses' fields.
         */
        abstract static class Group {
            final MacCommander mac;

            Group(MacCommander mac) {
                this.mac = mac;
            }

            /**
             * Called from the subclasses' field initializers, which Java runs after the Group
             * constructor has stored mac, so each wrapper receives the commander and not null.
             */
            final <T extends Value> RegisterWrapper<T> reg(AntennaBlock register, IntFunction<T> type) {
                return new RegisterWrapper<T>(mac, register, type);
            }
        }

        /**
         * A register's 32 bits, cut into fields of the given widths from bit 0 upwards.
         */
        public abstract static class Value {
            /**
             * The full register word; the bits are unsigned, but a top bit of 1 makes raw()
             * negative.
             */
            private final int raw;
            /**
             * Field widths from bit 0 upwards; in every type here they add up to 32, so each bit
             * of raw belongs to exactly one field.
             */
            private final int[] widths;

            /**
             * The widths come as varargs, so types that pass a static W array share one array; the
             * widths are not checked against 32 here.
             */
            Value(int raw, int... widths) {
                this.raw = raw;
                this.widths = widths;
            }

            /**
             * Masks each field to its width, shifts it past the widths before it and ORs it in.
             * Example: widths {8, 8, 8, 8} with fields 1, 2, 3, 4 give 0x04030201. Values too wide
             * lose their high bits, so 20 in a 4-bit field becomes 4; fields past widths.length
             * are ignored, and fewer fields than widths throw ArrayIndexOutOfBoundsException.
             */
            static int pack(int[] widths, int... fields) {
                int raw = 0;
                for (int i = 0, shift = 0; i < widths.length; shift += widths[i], i++) {
                    raw |= (fields[i] & mask(widths[i])) << shift;
                }
                return raw;
            }

            /**
             * Width 32 is handled apart because Java shifts an int by the width mod 32: 1 << 32 is
             * 1, and the formula would give 0 instead of all ones. Width 8 gives 0xFF.
             */
            private static int mask(int width) {
                return width == 32 ? -1 : (1 << width) - 1;
            }

            /**
             * Sums the widths below index to find the shift, then masks. Example: widths {8, 8, 8,
             * 8} with raw 0x01020304 give field(3) = 1 and field(0) = 4. The unsigned shift >>>
             * keeps a top field from coming back negative when bit 31 is set.
             */
            final int field(int index) {
                int shift = 0;
                for (int i = 0; i < index; i++) {
                    shift += widths[i];
                }
                return raw >>> shift & mask(widths[index]);
            }

            public final int raw() {
                return raw;
            }

            /**
             * Equal only for the same concrete class and the same raw word, so an AntennaPortReg
             * and a DwellTimeReg holding the same bits are not equal; widths need no check, since
             * a class always passes the same ones.
             */
            @Override
            public boolean equals(Object o) {
                return o != null && o.getClass() == getClass() && ((Value) o).raw == raw;
            }

            /**
             * Matches equals: equal values have equal raw words and therefore equal hashes.
             */
            @Override
            public int hashCode() {
                return raw;
            }

            /**
             * Shows only the class and the raw word in hex, not the fields; a TxPowerReg with raw
             * 300 prints as TxPowerReg{0x12c}.
             */
            @Override
            public String toString() {
                return getClass().getSimpleName() + "{0x" + Integer.toHexString(raw) + "}";
            }
        }

        /** A register holding one value. */
        public static class Word extends Value {
            /**
             * A single 32-bit field, so getValue() is raw(), and the of() of each subclass stores
             * its argument as the whole word.
             */
            Word(int raw) {
                super(raw, 32);
            }

            public int getValue() {
                return raw();
            }
        }

        /** A value in the low bits, the rest reserved. */
        public abstract static class Field extends Value {
            /**
             * The value sits in the low width bits with the reserved bits above. With width 16,
             * raw 0x0003FFFF gives getValue() 0xFFFF and a reserved field of 3.
             */
            Field(int raw, int width) {
                super(raw, width, 32 - width);
            }

            /**
             * Packs value into the low width bits and reserved above; packField(16, 0xFFFF, 0)
             * gives 0x0000FFFF, and a reserved argument of 1 gives 0x0001FFFF.
             */
            static int packField(int width, int value, int reserved) {
                return pack(new int[]{width, 32 - width}, value, reserved);
            }

            public int getValue() {
                return field(0);
            }
        }

        /**
         * The registers whose constants end in Banked show the port last written through port, so
         * to set up several ports, write port and then the banked registers once for each port.
         */
        public static final class AntennaRegisters extends Group {
            /**
             * Each field pairs one register constant with the type that reads its word; the field
             * order here only follows the register order and sets no order of access.
             */
            public final RegisterWrapper<CyclesReg> cycles = reg(AntennaBlock.Ox0700AntennaBlock_HST_ANT_CYCLES, CyclesReg::new);
            public final RegisterWrapper<AntennaPortReg> port = reg(AntennaBlock.Ox0701AntennaBlock_HST_ANT_DESC_SEL, AntennaPortReg::new);
            public final RegisterWrapper<AntennaEnableReg> enable = reg(AntennaBlock.Ox0702AntennaBlock_HST_ANT_DESC_CFG_Banked, AntennaEnableReg::new);
            /**
             * Read as a plain Word, with no field split; its constant's name ends in Ro_Banked, so
             * like the others it follows the port chosen through port.
             */
            public final RegisterWrapper<Word> senseValue = reg(AntennaBlock.Ox0703AntennaBlock_MAC_ANT_DESC_STAT_Ro_Banked, Word::new);
            public final RegisterWrapper<TxRtPortsReg> txRtPorts = reg(AntennaBlock.Ox0704AntennaBlock_HST_ANT_DESC_PORTDEF_Banked, TxRtPortsReg::new);
            public final RegisterWrapper<DwellTimeReg> dwellTime = reg(AntennaBlock.Ox0705AntennaBlock_HST_ANT_DESC_DWELL_Banked, DwellTimeReg::new);
            public final RegisterWrapper<TxPowerReg> txPower = reg(AntennaBlock.Ox0706AntennaBlock_HST_ANT_DESC_RFPOWER_Banked, TxPowerReg::new);
            public final RegisterWrapper<InvCountReg> invCount = reg(AntennaBlock.Ox0707AntennaBlock_HST_ANT_DESC_INV_CNT_Banked, InvCountReg::new);

            AntennaRegisters(MacCommander mac) {
                super(mac);
            }

            /** Inventory cycles, 0xFFFF for continuous. */
            public static final class CyclesReg extends Field {
                CyclesReg(int raw) {
                    super(raw, 16);
                }

                /**
                 * A cycles value above 0xFFFF loses its high bits, so 0x10000 packs as 0; the
                 * reserved argument lands in bits 16-31.
                 */
                public static CyclesReg of(int cycles, int reserved) {
                    return new CyclesReg(packField(16, cycles, reserved));
                }
            }

            /** Selects the antenna port the banked antenna registers show. */
            public static final class AntennaPortReg extends Word {
                AntennaPortReg(int raw) {
                    super(raw);
                }

                /**
                 * The port number fills the whole word, and no range is checked here.
                 */
                public static AntennaPortReg of(int port) {
                    return new AntennaPortReg(port);
                }
            }

            /**
             * Bit 0 switches the port chosen through port on or off; the other 31 bits are
             * reserved.
             */
            public static final class AntennaEnableReg extends Value {
                AntennaEnableReg(int raw) {
                    super(raw, 1, 31);
                }

                /**
                 * Only the low bit of enabled is kept, so 2 packs as 0 and 3 as 1.
                 */
                public static AntennaEnableReg of(int enabled, int reserved) {
                    return new AntennaEnableReg(pack(new int[]{1, 31}, enabled, reserved));
                }

                public int enabled() {
                    return field(0);
                }

                public int reserved() {
                    return field(1);
                }
            }

            public static final class TxRtPortsReg extends Value {
                /**
                 * One byte each: tx port in bits 0-7, tx flags in 8-15, rt port in 16-23 and rt
                 * flags in 24-31.
                 */
                private static final int[] W = {8, 8, 8, 8};

                TxRtPortsReg(int raw) {
                    super(raw, W);
                }

                /**
                 * of(1, 0, 1, 0) gives raw 0x00010001; a port number above 255 would spill
                 * nothing, since it is masked to its byte.
                 */
                public static TxRtPortsReg of(int txPort, int txFlags, int rtPort, int rtFlags) {
                    return new TxRtPortsReg(pack(W, txPort, txFlags, rtPort, rtFlags));
                }

                public int txPort() {
                    return field(0);
                }

                public int txFlags() {
                    return field(1);
                }

                public int rtPort() {
                    return field(2);
                }

                public int rtFlags() {
                    return field(3);
                }
            }

            /** Milliseconds. */
            public static final class DwellTimeReg extends Word {
                DwellTimeReg(int raw) {
                    super(raw);
                }

                /**
                 * The milliseconds fill the whole word, with no range check.
                 */
                public static DwellTimeReg of(int ms) {
                    return new DwellTimeReg(ms);
                }
            }

            /** Tenths of a dBm. */
            public static final class TxPowerReg extends Word {
                TxPowerReg(int raw) {
                    super(raw);
                }

                /**
                 * of(300) stores 300, that is 30.0 dBm; the value is neither rounded nor
                 * range-checked.
                 */
                public static TxPowerReg of(int powerByDot1Dbm) {
                    return new TxPowerReg(powerByDot1Dbm);
                }
            }

            public static final class InvCountReg extends Word {
                InvCountReg(int raw) {
                    super(raw);
                }

                /**
                 * The count fills the whole word.
                 */
                public static InvCountReg of(int count) {
                    return new InvCountReg(count);
                }
            }
        }

        /**
         * The banked profile registers show the profile chosen through profileAlt, which may
         * differ from the one in profileSelect, so write profileAlt first to look at another
         * profile.
         */
        public static final class RfRegisters extends Group {
            public final RegisterWrapper<AntennaSenseReg> antennaSense = reg(AntennaBlock.Ox0B00RfBlock_HST_ANT_SENSE_THRESH, AntennaSenseReg::new);
            public final RegisterWrapper<TimerAReg> timerA = reg(AntennaBlock.Ox0B01RfBlock_MAC_TIMER_A_Ro, TimerAReg::new);
            public final RegisterWrapper<TimerBReg> timerB = reg(AntennaBlock.Ox0B02RfBlock_MAC_TIMER_B_Ro, TimerBReg::new);
            public final RegisterWrapper<TimerCReg> timerC = reg(AntennaBlock.Ox0B03RfBlock_MAC_TIMER_C_Ro, TimerCReg::new);
            /** The link profile in use. */
            public final RegisterWrapper<ProfileSelectReg> profileSelect = reg(AntennaBlock.Ox0B60RfBlock_HST_RFTC_CURRENT_PROFILE, ProfileSelectReg::new);
            /** The link profile the profile registers below show. */
            public final RegisterWrapper<ProfileAltReg> profileAlt = reg(AntennaBlock.Ox0B61RfBlock_HST_RFTC_PROF_SEL, ProfileAltReg::new);
            /**
             * Built only from reads: ProfileFlags has no of().
             */
            public final RegisterWrapper<ProfileFlags> profileFlags = reg(AntennaBlock.Ox0B62RfBlock_MAC_RFTC_PROF_CFG_Ro_Banked, ProfileFlags::new);
            /**
             * The profile id is split over two plain words, high and low, each read on its own;
             * nothing here joins them.
             */
            public final RegisterWrapper<Word> profileIdHigh = reg(AntennaBlock.Ox0B63RfBlock_MAC_RFTC_PROF_ID_HIGH_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> profileIdLow = reg(AntennaBlock.Ox0B64RfBlock_MAC_RFTC_PROF_ID_LOW_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> profileVersion = reg(AntennaBlock.Ox0B65RfBlock_MAC_RFTC_PROF_IDVER_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> profileProtocol = reg(AntennaBlock.Ox0B66RfBlock_MAC_RFTC_PROF_PROTOCOL_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> divideRatio = reg(AntennaBlock.Ox0B67RfBlock_MAC_RFTC_PROF_R2TMODTYPE_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> tari = reg(AntennaBlock.Ox0B68RfBlock_MAC_RFTC_PROF_TARI_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> tariLength = reg(AntennaBlock.Ox0B69RfBlock_MAC_RFTC_PROF_X_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> pulseWidth = reg(AntennaBlock.Ox0B6ARfBlock_MAC_RFTC_PROF_PW_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> rtCalibration = reg(AntennaBlock.Ox0B6BRfBlock_MAC_RFTC_PROF_RTCAL_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> trCalibration = reg(AntennaBlock.Ox0B6CRfBlock_MAC_RFTC_PROF_TRCAL_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> divideRatioMode = reg(AntennaBlock.Ox0B6DRfBlock_MAC_RFTC_PROF_DIVIDERATIO_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> millerNumber = reg(AntennaBlock.Ox0B6ERfBlock_MAC_RFTC_PROF_MILLERNUM_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> trLinkFrequency = reg(AntennaBlock.Ox0B6FRfBlock_MAC_RFTC_PROF_T2RLINKFREQ_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> varT2Delay = reg(AntennaBlock.Ox0B70RfBlock_MAC_RFTC_PROF_VART2DELAY_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> rxDelay = reg(AntennaBlock.Ox0B71RfBlock_MAC_RFTC_PROF_RXDELAY_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> minT2Delay = reg(AntennaBlock.Ox0B72RfBlock_MAC_RFTC_PROF_MINT2DELAY_Ro_Banked, Word::new);
            public final RegisterWrapper<Word> txPropagationDelay = reg(AntennaBlock.Ox0B73RfBlock_MAC_RFTC_PROF_TXPROPDELAY_Ro_Banked, Word::new);
            /**
             * A packed word of five sample settings; see RssiConfig for the bit layout.
             */
            public final RegisterWrapper<RssiConfig> rssiConfig = reg(AntennaBlock.Ox0B74RfBlock_MAC_RFTC_PROF_RSSIAVECFG_Ro_Banked, RssiConfig::new);

            RfRegisters(MacCommander mac) {
                super(mac);
            }

            public static final class AntennaSenseReg extends Word {
                AntennaSenseReg(int raw) {
                    super(raw);
                }

                /**
                 * The threshold fills the whole word.
                 */
                public static AntennaSenseReg of(int threshold) {
                    return new AntennaSenseReg(threshold);
                }
            }

            /**
             * The timer types have no of(), so they are only ever read.
             */
            public static final class TimerAReg extends Word {
                TimerAReg(int raw) {
                    super(raw);
                }
            }

            public static final class TimerBReg extends Word {
                TimerBReg(int raw) {
                    super(raw);
                }
            }

            public static final class TimerCReg extends Word {
                TimerCReg(int raw) {
                    super(raw);
                }
            }

            /**
             * Profile number in bits 0-7; numbers above 255 lose their high bits.
             */
            public static final class ProfileSelectReg extends Field {
                ProfileSelectReg(int raw) {
                    super(raw, 8);
                }

                public static ProfileSelectReg of(int profile, int reserved) {
                    return new ProfileSelectReg(packField(8, profile, reserved));
                }
            }

            public static final class ProfileAltReg extends Field {
                ProfileAltReg(int raw) {
                    super(raw, 8);
                }

                /**
                 * Same layout as ProfileSelectReg, but it chooses which profile the banked
                 * registers show.
                 */
                public static ProfileAltReg of(int profile, int reserved) {
                    return new ProfileAltReg(packField(8, profile, reserved));
                }
            }

            /**
             * Bit 0 enabled, bit 1 dense mode, 30 reserved bits; there is no of(), as the type is
             * built only from reads.
             */
            public static final class ProfileFlags extends Value {
                ProfileFlags(int raw) {
                    super(raw, 1, 1, 30);
                }

                public int getEnabled() {
                    return field(0);
                }

                public int getDenseMode() {
                    return field(1);
                }
            }

            /**
             * Wideband samples in bits 0-7, narrowband in 8-15, the real-time switch in bit 16,
             * real-time wideband in 17-23 (7 bits, so at most 127) and real-time narrowband in
             * 24-31.
             */
            public static final class RssiConfig extends Value {
                RssiConfig(int raw) {
                    super(raw, 8, 8, 1, 7, 8);
                }

                public int getWidebandSamples() {
                    return field(0);
                }

                public int getNarrowbandSamples() {
                    return field(1);
                }

                public int getRealtimeEnabled() {
                    return field(2);
                }

                public int getRealtimeWidebandSamples() {
                    return field(3);
                }

                public int getRealtimeNarrowbandSamples() {
                    return field(4);
                }
            }
        }

        /**
         * Groups the query and inventory settings, the banked algorithm parameters chosen through
         * oFix, the post-match mask and the switch for TID after EPC.
         */
        public static final class InventoryRegisters extends Group {
            public final RegisterWrapper<SelectParams> selectParams = reg(AntennaBlock.Ox0900InventoryBlock_HST_QUERY_CFG, SelectParams::new);
            public final RegisterWrapper<InventoryConfig> inventoryConfig = reg(AntennaBlock.Ox0901InventoryBlock_HST_INV_CFG, InventoryConfig::new);
            /** Which algorithm's parameter set q, retry, toggle and toggleReset show: 0 fixed, 1 dynamic. */
            public final RegisterWrapper<OFixConfig> oFix = reg(AntennaBlock.Ox0902InventoryBlock_HST_INV_SEL, OFixConfig::new);
            /**
             * q, retry, toggle and toggleReset are banked, so write oFix first to choose whose
             * parameters they hold.
             */
            public final RegisterWrapper<QConfig> q = reg(AntennaBlock.Ox0903InventoryBlock_HST_INV_ALG_PARM_0_Banked, QConfig::new);
            public final RegisterWrapper<RetryConfig> retry = reg(AntennaBlock.Ox0904InventoryBlock_HST_INV_ALG_PARM_1_Banked, RetryConfig::new);
            public final RegisterWrapper<ToggleConfig> toggle = reg(AntennaBlock.Ox0905InventoryBlock_HST_INV_ALG_PARM_2_Banked, ToggleConfig::new);
            public final RegisterWrapper<ToggleReset> toggleReset = reg(AntennaBlock.Ox0906InventoryBlock_HST_INV_ALG_PARM_3_Banked, ToggleReset::new);
            /** Post-match of the inventoried EPC against the mask of writeSingulationMask. */
            public final RegisterWrapper<SelectConfig> selectConfig = reg(AntennaBlock.Ox0911InventoryBlock_HST_INV_EPC_MATCH_CFG, SelectConfig::new);
            /** While enabled, each inventory packet carries the tag's TID after its EPC. */
            public final RegisterWrapper<TagSessionReg> tagSession = reg(AntennaBlock.Ox0203ExtensionBlock_HST_TAG_SESSION, TagSessionReg::new);

            InventoryRegisters(MacCommander mac) {
                super(mac);
            }

            /**
             * Reads bitCount bits of the post-match mask, starting at its first data register; how
             * many registers that spans is left to MacCommander.
             */
            public byte[] readSingulationMask(int bitCount) throws IOException, TimeoutException {
                return mac.readRegisterBits(AntennaBlock.Ox0912InventoryBlock_HST_INV_EPCDAT_0_3, bitCount);
            }

            /**
             * The mask bits are written apart from selectConfig, whose count field holds the mask
             * length, so matching bitCount to that count is up to the caller.
             */
            public void writeSingulationMask(int bitCount, byte[] mask) throws IOException {
                mac.writeRegisterBits(AntennaBlock.Ox0912InventoryBlock_HST_INV_EPCDAT_0_3, bitCount, mask);
            }

            public static final class SelectParams extends Value {
                /**
                 * Reserved bits 0-3, target bit 4, session 5-6, selected 7-8 and reserved 9-31.
                 */
                private static final int[] W = {4, 1, 2, 2, 23};

                SelectParams(int raw) {
                    super(raw, W);
                }

                /**
                 * of(0, 1, 2, 3, 0) gives 0x10 | 0x40 | 0x180 = 0x1D0; the first reserved field
                 * has no getter.
                 */
                public static SelectParams of(int reserved0, int target, int session, int selected, int reserved) {
                    return new SelectParams(pack(W, reserved0, target, session, selected, reserved));
                }

                public int target() {
                    return field(1);
                }

                public int session() {
                    return field(2);
                }

                public int selected() {
                    return field(3);
                }
            }

            public static final class InventoryConfig extends Value {
                /**
                 * algorithm in bits 0-5, tagStopCount in 6-13 (0-255), autoSelect bit 14,
                 * disableInventory bit 15 and reserved 16-31.
                 */
                private static final int[] W = {6, 8, 1, 1, 16};

                InventoryConfig(int raw) {
                    super(raw, W);
                }

                /**
                 * of(1, 0, 1, 0, 0) gives 1 | 1 << 14 = 0x4001.
                 */
                public static InventoryConfig of(int algorithm, int tagStopCount, int autoSelect, int disableInventory, int reserved) {
                    return new InventoryConfig(pack(W, algorithm, tagStopCount, autoSelect, disableInventory, reserved));
                }

                public int algorithm() {
                    return field(0);
                }

                public int tagStopCount() {
                    return field(1);
                }

                public int autoSelect() {
                    return field(2);
                }

                public int disableInventory() {
                    return field(3);
                }

                public int reserved() {
                    return field(4);
                }
            }

            public static final class OFixConfig extends Value {
                OFixConfig(int raw) {
                    super(raw, 32);
                }

                /**
                 * The mode fills the whole word, so values other than the two listed are written
                 * as they are.
                 */
                public static OFixConfig of(int mode) {
                    return new OFixConfig(mode);
                }

                public int mode() {
                    return field(0);
                }
            }

            public static final class QConfig extends Value {
                /**
                 * startQ in bits 0-3, maxQ in 4-7 and minQ in 8-11, so each Q is 0-15;
                 * thresholdMultiplier in 12-19 and reserved in 20-31.
                 */
                private static final int[] W = {4, 4, 4, 8, 12};

                QConfig(int raw) {
                    super(raw, W);
                }

                /**
                 * of(4, 15, 0, 4, 0) gives 0x4 | 0xF0 | 0x4000 = 0x40F4; a Q of 16 would pack as
                 * 0.
                 */
                public static QConfig of(int startQ, int maxQ, int minQ, int thresholdMultiplier, int reserved) {
                    return new QConfig(pack(W, startQ, maxQ, minQ, thresholdMultiplier, reserved));
                }

                public int startQ() {
                    return field(0);
                }

                public int maxQ() {
                    return field(1);
                }

                public int minQ() {
                    return field(2);
                }

                public int thresholdMultiplier() {
                    return field(3);
                }
            }

            public static final class RetryConfig extends Value {
                RetryConfig(int raw) {
                    super(raw, 8, 24);
                }

                /**
                 * The retry count is in bits 0-7, so at most 255; reserved fills bits 8-31.
                 */
                public static RetryConfig of(int count, int reserved) {
                    return new RetryConfig(pack(new int[]{8, 24}, count, reserved));
                }

                public int count() {
                    return field(0);
                }

                public int reserved() {
                    return field(1);
                }
            }

            public static final class ToggleConfig extends Value {
                /**
                 * toggleTarget in bit 0, repeatUntilNoTags in bit 1, reserved in 2-31.
                 */
                private static final int[] W = {1, 1, 30};

                ToggleConfig(int raw) {
                    super(raw, W);
                }

                /**
                 * of(1, 1, 0) gives raw 3.
                 */
                public static ToggleConfig of(int toggleTarget, int repeatUntilNoTags, int reserved) {
                    return new ToggleConfig(pack(W, toggleTarget, repeatUntilNoTags, reserved));
                }

                public int toggleTarget() {
                    return field(0);
                }

                public int repeatUntilNoTags() {
                    return field(1);
                }

                public int reserved() {
                    return field(2);
                }
            }

            public static final class ToggleReset extends Word {
                ToggleReset(int raw) {
                    super(raw);
                }

                /**
                 * The value fills the whole word.
                 */
                public static ToggleReset of(int value) {
                    return new ToggleReset(value);
                }
            }

            public static final class SelectConfig extends Value {
                /**
                 * enabled in bit 0, matchMode in bit 1, count in bits 2-10 (at most 511), offset
                 * in 11-21 (at most 2047) and reserved in 22-31.
                 */
                private static final int[] W = {1, 1, 9, 11, 10};

                SelectConfig(int raw) {
                    super(raw, W);
                }

                /**
                 * An enabled match of a 96-bit mask at offset 32 gives 1 | 96 << 2 | 32 << 11 =
                 * 0x10181; a count of 512 would pack as 0.
                 */
                public static SelectConfig of(int enabled, int matchMode, int count, int offset, int reserved) {
                    return new SelectConfig(pack(W, enabled, matchMode, count, offset, reserved));
                }

                public int enabled() {
                    return field(0);
                }

                /** 0 match, 1 no match. */
                public int matchMode() {
                    return field(1);
                }

                /** Mask length in bits. */
                public int count() {
                    return field(2);
                }

                /** Bit offset into the EPC. */
                public int offset() {
                    return field(3);
                }

                public int reserved() {
                    return field(4);
                }
            }

            public static final class TagSessionReg extends Value {
                TagSessionReg(int raw) {
                    super(raw, 1, 31);
                }

                /**
                 * The switch is bit 0 and the type has no getter for it; raw() & 1 gives it.
                 */
                public static TagSessionReg of(int enabled, int reserved) {
                    return new TagSessionReg(pack(new int[]{1, 31}, enabled, reserved));
                }

                public int reserved() {
                    return field(1);
                }
            }
        }

        /**
         * Parameters of a tag access command: memory bank, word pointer, word count, lock bits,
         * passwords and the data words set by writeField.
         */
        public static final class TagAccessRegisters extends Group {
            public final RegisterWrapper<SelectDescReg> selectDesc = reg(AntennaBlock.Ox0A01TagAccessBlock_HST_TAGACC_DESC_CFG, SelectDescReg::new);
            public final RegisterWrapper<BankReg> bank = reg(AntennaBlock.Ox0A02TagAccessBlock_HST_TAGACC_BANK, BankReg::new);
            public final RegisterWrapper<PointerReg> pointer = reg(AntennaBlock.Ox0A03TagAccessBlock_HST_TAGACC_PTR, PointerReg::new);
            public final RegisterWrapper<CountReg> count = reg(AntennaBlock.Ox0A04TagAccessBlock_HST_TAGACC_CNT, CountReg::new);
            public final RegisterWrapper<LockReg> lock = reg(AntennaBlock.Ox0A05TagAccessBlock_HST_TAGACC_LOCKCFG, LockReg::new);
            public final RegisterWrapper<AccessPasswordReg> accessPassword = reg(AntennaBlock.Ox0A06TagAccessBlock_HST_TAGACC_ACCPWD, AccessPasswordReg::new);
            public final RegisterWrapper<KillPasswordReg> killPassword = reg(AntennaBlock.Ox0A07TagAccessBlock_HST_TAGACC_KILLPWD, KillPasswordReg::new);
            /** Selects the bank of 16 write-data registers writeField fills. */
            public final RegisterWrapper<SelectorReg> selector = reg(AntennaBlock.Ox0A08TagAccessBlock_HST_TAGWRDAT_SEL, SelectorReg::new);
            public final RegisterWrapper<QtCommand> qtControl = reg(AntennaBlock.Ox0A20TagAccessBlock_HST_TAGQTDAT, QtCommand::new);

            TagAccessRegisters(MacCommander mac) {
                super(mac);
            }

            /** Write-data register index (0-15) of the selected bank. */
            public void writeField(int index, FieldReg value) throws IOException {
                mac.writeRegister(AntennaBlock.Ox0A09TagAccessBlock_HST_TAGWRDAT_0_Banked.getAddress() + index, value.raw());
            }

            public static final class SelectDescReg extends Value {
                /**
                 * verify in bit 0, mode in bits 1-3, reserved in 4-31; verify has no getter.
                 */
                private static final int[] W = {1, 3, 28};

                SelectDescReg(int raw) {
                    super(raw, W);
                }

                public static SelectDescReg of(int verify, int mode, int reserved) {
                    return new SelectDescReg(pack(W, verify, mode, reserved));
                }

                public int mode() {
                    return field(1);
                }

                public int reserved() {
                    return field(2);
                }
            }

            public static final class BankReg extends Field {
                BankReg(int raw) {
                    super(raw, 2);
                }

                /**
                 * The bank is in bits 0-1, so 0-3; a bank of 4 packs as 0.
                 */
                public static BankReg of(int bank, int reserved) {
                    return new BankReg(packField(2, bank, reserved));
                }
            }

            /** Word address in the tag's bank. */
            public static final class PointerReg extends Word {
                PointerReg(int raw) {
                    super(raw);
                }

                public static PointerReg of(int pointer) {
                    return new PointerReg(pointer);
                }
            }

            /** Word count. */
            public static final class CountReg extends Field {
                CountReg(int raw) {
                    super(raw, 8);
                }

                /**
                 * The word count is in bits 0-7, so one access moves at most 255 words.
                 */
                public static CountReg of(int count, int reserved) {
                    return new CountReg(packField(8, count, reserved));
                }
            }

            public static final class LockReg extends Value {
                /**
                 * action in bits 0-9, mask in 10-19, reserved in 20-31; there are no getters, so
                 * the type is meant to be built with of() and written.
                 */
                private static final int[] W = {10, 10, 12};

                LockReg(int raw) {
                    super(raw, W);
                }

                public static LockReg of(int action, int mask, int reserved) {
                    return new LockReg(pack(W, action, mask, reserved));
                }
            }

            public static final class AccessPasswordReg extends Value {
                AccessPasswordReg(int raw) {
                    super(raw, 16, 16);
                }

                /**
                 * A 32-bit password 0x12345678 is passed as of(0x5678, 0x1234), which gives raw
                 * 0x12345678.
                 */
                public static AccessPasswordReg of(int low16, int high16) {
                    return new AccessPasswordReg(pack(new int[]{16, 16}, low16, high16));
                }
            }

            public static final class KillPasswordReg extends Value {
                KillPasswordReg(int raw) {
                    super(raw, 16, 16);
                }

                /**
                 * Split into two 16-bit halves in the same way as the access password.
                 */
                public static KillPasswordReg of(int low16, int high16) {
                    return new KillPasswordReg(pack(new int[]{16, 16}, low16, high16));
                }
            }

            public static final class SelectorReg extends Field {
                SelectorReg(int raw) {
                    super(raw, 8);
                }

                /**
                 * The selector is in bits 0-7, so values above 255 lose their high bits.
                 */
                public static SelectorReg of(int selector, int reserved) {
                    return new SelectorReg(packField(8, selector, reserved));
                }
            }

            /** One word to write: its value and its word address in the tag's bank. */
            public static final class FieldReg extends Value {
                FieldReg(int raw) {
                    super(raw, 16, 16);
                }

                /**
                 * of(0xABCD, 2) gives raw 0x0002ABCD: the data in the low half and the word
                 * address in the high half.
                 */
                public static FieldReg of(int data, int offset) {
                    return new FieldReg(pack(new int[]{16, 16}, data, offset));
                }
            }

            public static final class QtCommand extends Value {
                /**
                 * accessCommand in bits 0-1, readWrite bit 2, persistence bit 3, memoryMap bit 4,
                 * shortRange bit 5, then reserved fields of 2, 8 and 16 bits; there are no
                 * getters.
                 */
                private static final int[] W = {2, 1, 1, 1, 1, 2, 8, 16};

                QtCommand(int raw) {
                    super(raw, W);
                }

                public static QtCommand of(int accessCommand, int readWrite, int persistence, int memoryMap,
                                           int shortRange, int reserved0, int reserved1, int reserved2) {
                    return new QtCommand(pack(W, accessCommand, readWrite, persistence, memoryMap, shortRange,
                            reserved0, reserved1, reserved2));
                }
            }
        }

        /**
         * Write bankIndex first; truncate, maskBank, maskPointer, maskLength and the mask bits
         * then apply to the criterion it chose.
         */
        public static final class SelectRegisters extends Group {
            /** Selects the select criterion (slot) the banked registers below show. */
            public final RegisterWrapper<BankIndexReg> bankIndex = reg(AntennaBlock.Ox0800SelectBlock_HST_TAGMSK_DESC_SEL, BankIndexReg::new);
            public final RegisterWrapper<TruncateConfig> truncate = reg(AntennaBlock.Ox0801SelectBlock_HST_TAGMSK_DESC_CFG_Banked, TruncateConfig::new);
            public final RegisterWrapper<MaskBankReg> maskBank = reg(AntennaBlock.Ox0802SelectBlock_HST_TAGMSK_BANK_Banked, MaskBankReg::new);
            public final RegisterWrapper<MaskPointerReg> maskPointer = reg(AntennaBlock.Ox0803SelectBlock_HST_TAGMSK_PTR_Banked, MaskPointerReg::new);
            public final RegisterWrapper<MaskLengthReg> maskLength = reg(AntennaBlock.Ox0804SelectBlock_HST_TAGMSK_LEN_Banked, MaskLengthReg::new);
            /**
             * Not a RegisterWrapper, because it reads the selector register's description rather
             * than its value.
             */
            public final SelectorBounds selectorBounds;

            SelectRegisters(MacCommander mac) {
                super(mac);
                // Set after super(mac), so it gets the same commander as the wrappers.
                selectorBounds = new SelectorBounds(mac);
            }

            /**
             * Writes bitCount mask bits into the chosen criterion's mask registers; maskLength is
             * a separate register, so the two are kept in step by the caller.
             */
            public void writeMask(int bitCount, byte[] mask) throws IOException {
                mac.writeRegisterBits(AntennaBlock.Ox0805SelectBlock_HST_TAGMSK_0_3_Banked, bitCount, mask);
            }

            public byte[] readMask(int bitCount) throws IOException, TimeoutException {
                return mac.readRegisterBits(AntennaBlock.Ox0805SelectBlock_HST_TAGMSK_0_3_Banked, bitCount);
            }

            /** The criterion selector's description; its bankSize() is the number of criteria. */
            public static final class SelectorBounds {
                private final MacCommander mac;

                SelectorBounds(MacCommander mac) {
                    this.mac = mac;
                }

                /**
                 * Returns the selector's description from the commander; bankSize() on it gives
                 * the number of criteria, so bankIndex values run below it.
                 */
                public RegisterSpecs.RegisterDef.RegisterDefEntry readLimits() throws IOException, TimeoutException {
                    return mac.readRegisterInfo(AntennaBlock.Ox0800SelectBlock_HST_TAGMSK_DESC_SEL);
                }
            }

            public static final class BankIndexReg extends Field {
                BankIndexReg(int raw) {
                    super(raw, 8);
                }

                /**
                 * The index is in bits 0-7; an index above 255 loses its high bits.
                 */
                public static BankIndexReg of(int index, int reserved) {
                    return new BankIndexReg(packField(8, index, reserved));
                }
            }

            public static final class TruncateConfig extends Value {
                /**
                 * enabled in bit 0, target in 1-3, action in 4-6, truncate in bit 7 and reserved
                 * in 8-31.
                 */
                private static final int[] W = {1, 3, 3, 1, 24};

                TruncateConfig(int raw) {
                    super(raw, W);
                }

                /**
                 * of(1, 4, 0, 0, 0) gives 1 | 4 << 1 = 0x9; an action of 8 would pack as 0.
                 */
                public static TruncateConfig of(int enabled, int target, int action, int truncate, int reserved) {
                    return new TruncateConfig(pack(W, enabled, target, action, truncate, reserved));
                }

                public int enabled() {
                    return field(0);
                }

                public int target() {
                    return field(1);
                }

                public int action() {
                    return field(2);
                }

                public int truncate() {
                    return field(3);
                }

                public int reserved() {
                    return field(4);
                }
            }

            public static final class MaskBankReg extends Field {
                MaskBankReg(int raw) {
                    super(raw, 2);
                }

                public static MaskBankReg of(int bank, int reserved) {
                    // The bank is in bits 0-1, so 0-3.
                    return new MaskBankReg(packField(2, bank, reserved));
                }
            }

            /** Bit offset of the mask in the bank. */
            public static final class MaskPointerReg extends Word {
                MaskPointerReg(int raw) {
                    super(raw);
                }

                /**
                 * The bit offset fills the whole word.
                 */
                public static MaskPointerReg of(int pointer) {
                    return new MaskPointerReg(pointer);
                }
            }

            /** Mask length in bits. */
            public static final class MaskLengthReg extends Field {
                MaskLengthReg(int raw) {
                    super(raw, 16);
                }

                public static MaskLengthReg of(int length, int reserved) {
                    // The length is in bits 0-15, so at most 65535 bits; reserved fills bits
                    // 16-31.
                    return new MaskLengthReg(packField(16, length, reserved));
                }
            }
        }

        /**
         * Power mode, power enable and the flags that pick which packets the MAC sends.
         */
        public static final class PowerConfigRegisters extends Group {
            public final RegisterWrapper<PowerModeReg> powerMode = reg(AntennaBlock.Ox0200PowerBlock_HST_PWRMGMT, PowerModeReg::new);
            public final RegisterWrapper<PowerEnableConfig> powerEnable = reg(AntennaBlock.Ox0201PowerBlock_HST_PWR_ENABLE, PowerEnableConfig::new);
            /** Which packets the MAC sends. */
            public final RegisterWrapper<DiagRegisters> diagFlags = reg(AntennaBlock.Ox0100CommonBlock_HST_CMNDIAGS, DiagRegisters::new);

            PowerConfigRegisters(MacCommander mac) {
                super(mac);
            }

            /** 1 full power, else standby. */
            public static final class PowerModeReg extends Field {
                PowerModeReg(int raw) {
                    super(raw, 8);
                }

                public static PowerModeReg of(int mode, int reserved) {
                    // of(1, 0) asks for full power; the mode is in bits 0-7.
                    return new PowerModeReg(packField(8, mode, reserved));
                }
            }

            public static final class PowerEnableConfig extends Value {
                /**
                 * flags in bits 0-7, options in 8-15, enabled in bit 16 and reserved in 17-31.
                 */
                private static final int[] W = {8, 8, 1, 15};

                PowerEnableConfig(int raw) {
                    super(raw, W);
                }

                /**
                 * of(0, 0, 1, 0) gives 1 << 16 = 0x10000.
                 */
                public static PowerEnableConfig of(int flags, int options, int enabled, int reserved) {
                    return new PowerEnableConfig(pack(W, flags, options, enabled, reserved));
                }

                public int flags() {
                    return field(0);
                }

                public int options() {
                    return field(1);
                }

                public int enabled() {
                    return field(2);
                }

                public int reserved() {
                    return field(3);
                }
            }

            /**
             * One bit each, from bit 0: diagnostics, status, cycle, round, inventory response, CW
             * diagnostics, access diagnostics, random CW diagnostics, CSM diagnostics, command active.
             */
            public static final class DiagRegisters extends Value {
                /**
                 * Ten 1-bit flags followed by 22 reserved bits.
                 */
                private static final int[] W = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 22};

                DiagRegisters(int raw) {
                    super(raw, W);
                }

                /**
                 * The arguments follow the bit order, so of(1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0) sets
                 * bits 0 and 1 and gives raw 3.
                 */
                public static DiagRegisters of(int diags, int status, int cycle, int round, int inventoryResponse,
                                               int cwDiags, int accessDiags, int randomCwDiags, int csmDiags,
                                               int commandActive, int reserved) {
                    return new DiagRegisters(pack(W, diags, status, cycle, round, inventoryResponse, cwDiags,
                            accessDiags, randomCwDiags, csmDiags, commandActive, reserved));
                }
            }
        }

        /**
         * Write selector with the channel before channelEnable or multDiv, which show only the
         * channel it chose.
         */
        public static final class FrequencyRegisters extends Group {
            /** Selects the channel (0-49) the banked channel registers show. */
            public final RegisterWrapper<SelectorMuxReg> selector = reg(AntennaBlock.Ox0C01FrequencyBlock_HST_RFTC_FRQCH_SEL, SelectorMuxReg::new);
            public final RegisterWrapper<ChannelEnableReg> channelEnable = reg(AntennaBlock.Ox0C02FrequencyBlock_HST_RFTC_FRQCH_CFG_Banked, ChannelEnableReg::new);
            public final RegisterWrapper<MultDivReg> multDiv = reg(AntennaBlock.Ox0C03FrequencyBlock_HST_RFTC_FRQCH_DESC_PLLDIVMULT_Banked, MultDivReg::new);

            FrequencyRegisters(MacCommander mac) {
                super(mac);
            }

            public static final class SelectorMuxReg extends Word {
                SelectorMuxReg(int raw) {
                    super(raw);
                }

                public static SelectorMuxReg of(int channel) {
                    return new SelectorMuxReg(channel);
                }
            }

            public static final class ChannelEnableReg extends Field {
                ChannelEnableReg(int raw) {
                    super(raw, 1);
                }

                public static ChannelEnableReg of(int enabled, int reserved) {
                    // Bit 0 enables the chosen channel; reserved fills the other 31 bits.
                    return new ChannelEnableReg(packField(1, enabled, reserved));
                }
            }

            /** Frequency = 24 MHz x multiplier / (4 x divider). */
            public static final class MultDivReg extends Value {
                /**
                 * multiplier in bits 0-15, divider in 16-23, reserved in 24-31.
                 */
                private static final int[] W = {16, 8, 8};

                MultDivReg(int raw) {
                    super(raw, W);
                }

                /**
                 * With multiplier 3650 and divider 24, the formula gives 24 x 3650 / 96 = 912.5
                 * MHz, and raw is 0x0E42 | 24 << 16 = 0x00180E42.
                 */
                public static MultDivReg of(int multiplier, int divider, int reserved) {
                    return new MultDivReg(pack(W, multiplier, divider, reserved));
                }

                public int multiplier() {
                    return field(0);
                }

                public int divider() {
                    return field(1);
                }
            }
        }

        /** MAC bypass registers, and the link-profile transceiver register a CMD_LPROF_ command uses. */
        public static final class MbpRegisters extends Group {
            /**
             * A 16-bit address in bits 0-15; value is a separate register holding a whole word.
             */
            public final RegisterWrapper<AddressReg> address = reg(AntennaBlock.Ox0400MbpBlock_HST_MBP_ADDR, AddressReg::new);
            public final RegisterWrapper<ValueReg> value = reg(AntennaBlock.Ox0401MbpBlock_HST_MBP_DATA, ValueReg::new);
            public final RegisterWrapper<ProfileReg> profile = reg(AntennaBlock.Ox0402MbpBlock_HST_LPROF_SEL, ProfileReg::new);
            public final RegisterWrapper<AddressByteReg> addressByte = reg(AntennaBlock.Ox0403MbpBlock_HST_XCVR_ADDR, AddressByteReg::new);
            public final RegisterWrapper<Value16Reg> value16 = reg(AntennaBlock.Ox0404MbpBlock_HST_XCVR_DATA, Value16Reg::new);

            MbpRegisters(MacCommander mac) {
                super(mac);
            }

            public static final class AddressReg extends Field {
                AddressReg(int raw) {
                    super(raw, 16);
                }

                /**
                 * An address above 0xFFFF loses its high bits, and reserved lands in bits 16-31.
                 */
                public static AddressReg of(int address, int reserved) {
                    return new AddressReg(packField(16, address, reserved));
                }
            }

            public static final class ValueReg extends Word {
                ValueReg(int raw) {
                    super(raw);
                }

                public static ValueReg of(int value) {
                    return new ValueReg(value);
                }
            }

            public static final class ProfileReg extends Field {
                ProfileReg(int raw) {
                    super(raw, 8);
                }

                /**
                 * The profile number is in bits 0-7.
                 */
                public static ProfileReg of(int profile, int reserved) {
                    return new ProfileReg(packField(8, profile, reserved));
                }
            }

            public static final class AddressByteReg extends Field {
                AddressByteReg(int raw) {
                    super(raw, 7);
                }

                /**
                 * Only 7 address bits fit, so 0x85 packs as 0x05.
                 */
                public static AddressByteReg of(int address, int reserved) {
                    return new AddressByteReg(packField(7, address, reserved));
                }
            }

            public static final class Value16Reg extends Field {
                Value16Reg(int raw) {
                    super(raw, 16);
                }

                /**
                 * The value is in bits 0-15 and reserved in 16-31.
                 */
                public static Value16Reg of(int value, int reserved) {
                    return new Value16Reg(packField(16, value, reserved));
                }
            }
        }

        /**
         * Holds the one register that sets how long the random-data command runs.
         */
        public static final class DiagnosticRegisters extends Group {
            /** Milliseconds of CMD_TX_RANDOM_DATA. */
            public final RegisterWrapper<DurationReg> duration = reg(AntennaBlock.Ox0F00DiagnosticBlock_HST_TX_RANDOM_DATA_DURATION, DurationReg::new);

            DiagnosticRegisters(MacCommander mac) {
                super(mac);
            }

            public static final class DurationReg extends Word {
                DurationReg(int raw) {
                    super(raw);
                }

                /**
                 * The duration fills the whole word.
                 */
                public static DurationReg of(int duration) {
                    return new DurationReg(duration);
                }
            }
        }

        /**
         * Identity and error registers, built only from reads: none of their types has an of().
         */
        public static final class VersionRegisters extends Group {
            public final RegisterWrapper<MacVersion> macVersion = reg(AntennaBlock.Ox0000GeneralBlock_MAC_VER_Ro, MacVersion::new);
            public final RegisterWrapper<BootLoaderVersion> bootLoaderVersion = reg(AntennaBlock.Ox0008GeneralBlock_MAC_BOOTLOADER_VER_Ro, BootLoaderVersion::new);
            public final RegisterWrapper<ModelInfo> modelInfo = reg(AntennaBlock.Ox0001GeneralBlock_MAC_INFO_Ro, ModelInfo::new);
            public final RegisterWrapper<MeInfo> macError = reg(AntennaBlock.Ox0005GeneralBlock_MAC_ERROR_Ro, MeInfo::new);

            VersionRegisters(MacCommander mac) {
                super(mac);
            }

            /** build in bits 0-7, patch 8-15, minor 16-23, major 24-31. */
            public abstract static class VersionValue extends Value {
                /**
                 * Four bytes from the low end, so raw 0x01020304 reads as major 1, minor 2, patch
                 * 3 and build 4.
                 */
                VersionValue(int raw) {
                    super(raw, 8, 8, 8, 8);
                }

                public int major() {
                    return field(3);
                }

                public int minor() {
                    return field(2);
                }

                public int patch() {
                    return field(1);
                }

                public int build() {
                    return field(0);
                }
            }

            public static final class MacVersion extends VersionValue {
                MacVersion(int raw) {
                    super(raw);
                }
            }

            public static final class BootLoaderVersion extends VersionValue {
                BootLoaderVersion(int raw) {
                    super(raw);
                }
            }

            /** The chip model in bits 0-7: 1 R1000, 2 R2000, 3 R500. */
            public static final class ModelInfo extends Value {
                ModelInfo(int raw) {
                    // The model is in the low byte; the upper 24 bits are kept in raw but have no
                    // getter.
                    super(raw, 8, 24);
                }

                public int model() {
                    return field(0);
                }
            }

            public static final class MeInfo extends Value {
                MeInfo(int raw) {
                    // The error code is the whole word.
                    super(raw, 32);
                }

                public int errorCode() {
                    return field(0);
                }
            }
        }

        /**
         * Holds only the region register.
         */
        public static final class OpStatusRegisters extends Group {
            public final RegisterWrapper<RegionReg> region = reg(AntennaBlock.Ox0009GeneralBlock_MAC_REGION_Ro, RegionReg::new);

            OpStatusRegisters(MacCommander mac) {
                super(mac);
            }

            /** The regulatory region in bits 0-7, as UhfTypes.RegulatoryRegion's ordinal. */
            public static final class RegionReg extends Value {
                RegionReg(int raw) {
                    // The region is in the low byte; the upper 24 bits have no getter.
                    super(raw, 8, 24);
                }

                public int region() {
                    return field(0);
                }
            }
        }

        /**
         * Holds only ref; its methods take raw addresses and words and skip the typed wrappers.
         */
        public static final class HostRegisters extends Group {
            public final RegisterRef ref;

            HostRegisters(MacCommander mac) {
                super(mac);
                // Set after super(mac), so it shares the board's commander.
                ref = new RegisterRef(mac);
            }

            /**
             * Raw access: registers by address, OEM configuration, the MAC error and the commands.
             */
            public static final class RegisterRef {
                private final MacCommander mac;

                RegisterRef(MacCommander mac) {
                    this.mac = mac;
                }

                /**
                 * Writes any address with any word; no Value type masks the fields, so reserved
                 * bits are written exactly as given.
                 */
                public void write(int address, int value) throws IOException {
                    mac.writeRegister(address, value);
                }

                /** Register writes leave at once; nothing is held back. */
                public void flush() {
                }

                public int read(int address) throws IOException, TimeoutException {
                    // Returns the raw word, with no Value type to split it.
                    return mac.readRegister(address);
                }

                public RegisterSpecs.RegisterDef.RegisterDefEntry describe(int address) throws IOException, TimeoutException {
                    // Returns the register's description rather than its value, as SelectorBounds
                    // does for one register.
                    return mac.readRegisterInfo(address);
                }

                /** Reads an OEM configuration word. */
                public int fetch(int oemAddress) throws IOException, TimeoutException, InterruptedException, RadioException {
                    // Goes through readOemRegister rather than readRegister, and unlike read() it
                    // also declares InterruptedException and RadioException.
                    return mac.readOemRegister(oemAddress);
                }

                public void writeOem(int oemAddress, int value) throws IOException, TimeoutException, InterruptedException, RadioException {
                    mac.writeOemRegister(oemAddress, value);
                }

                public MacErrorCode readMacError() throws IOException, TimeoutException {
                    // Returns the error as a MacErrorCode; readErrorCode gives the code as an
                    // Integer from a separate commander call.
                    return mac.getMacError();
                }

                public Integer readErrorCode() throws IOException, TimeoutException {
                    return mac.getMacErrorCode();
                }

                public void clearMacError() throws IOException, TimeoutException, InterruptedException, RadioException {
                    // Declares the same exceptions as the OEM calls, InterruptedException and
                    // RadioException included.
                    mac.clearError();
                }

                public void execute(RegisterCommand command) throws IOException, TimeoutException, InterruptedException, RadioException {
                    // Runs the command through the commander; the overload below also passes a
                    // ResponseHandler2 and can throw ReaderException as well.
                    mac.execute(command);
                }

                public void execute(RegisterCommand command, ResponseHandler2 handler) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
                    mac.execute(command, handler);
                }

                /** Stops the running command from any thread. */
                public void abort() throws IOException {
                    // Declares only IOException, so it can be called from a catch or finally block
                    // around execute() without having to handle time-outs or interrupts.
                    mac.abort();
                }
            }
        }
    }
}
