package com.ralvivan;

/**
 * The MAC register map of the host interface: each constant is named Ox&lt;address&gt;&lt;block&gt;_&lt;name&gt;,
 * suffixed _Ro for read-only and _Banked for registers behind a selector. Register addresses fit
 * the 12-bit address field of a register frame; HST_CMD (0xF000) is written by a frame of its own.
 * The constants without a block name are OEM configuration addresses, reached through
 * HST_OEM_ADDR/HST_OEM_DATA and CMD_WROEM/CMD_RDOEM. RegisterBoard gives each register its type.
 */
enum AntennaBlock {
    Ox0000GeneralBlock_MAC_VER_Ro(0x0000),
    Ox0001GeneralBlock_MAC_INFO_Ro(0x0001),
    Ox0005GeneralBlock_MAC_ERROR_Ro(0x0005),
    Ox0008GeneralBlock_MAC_BOOTLOADER_VER_Ro(0x0008),
    Ox0009GeneralBlock_MAC_REGION_Ro(0x0009),
    Ox0100CommonBlock_HST_CMNDIAGS(0x0100),
    Ox0200PowerBlock_HST_PWRMGMT(0x0200),
    Ox0201PowerBlock_HST_PWR_ENABLE(0x0201),
    Ox0203ExtensionBlock_HST_TAG_SESSION(0x0203),
    Ox0400MbpBlock_HST_MBP_ADDR(0x0400),
    Ox0401MbpBlock_HST_MBP_DATA(0x0401),
    Ox0402MbpBlock_HST_LPROF_SEL(0x0402),
    Ox0403MbpBlock_HST_XCVR_ADDR(0x0403),
    Ox0404MbpBlock_HST_XCVR_DATA(0x0404),
    Ox0500OemBlock_HST_OEM_ADDR(0x0500),
    Ox0501OemBlock_HST_OEM_DATA(0x0501),
    Ox0700AntennaBlock_HST_ANT_CYCLES(0x0700),
    Ox0701AntennaBlock_HST_ANT_DESC_SEL(0x0701),
    Ox0702AntennaBlock_HST_ANT_DESC_CFG_Banked(0x0702),
    Ox0703AntennaBlock_MAC_ANT_DESC_STAT_Ro_Banked(0x0703),
    Ox0704AntennaBlock_HST_ANT_DESC_PORTDEF_Banked(0x0704),
    Ox0705AntennaBlock_HST_ANT_DESC_DWELL_Banked(0x0705),
    Ox0706AntennaBlock_HST_ANT_DESC_RFPOWER_Banked(0x0706),
    Ox0707AntennaBlock_HST_ANT_DESC_INV_CNT_Banked(0x0707),
    Ox0800SelectBlock_HST_TAGMSK_DESC_SEL(0x0800),
    Ox0801SelectBlock_HST_TAGMSK_DESC_CFG_Banked(0x0801),
    Ox0802SelectBlock_HST_TAGMSK_BANK_Banked(0x0802),
    Ox0803SelectBlock_HST_TAGMSK_PTR_Banked(0x0803),
    Ox0804SelectBlock_HST_TAGMSK_LEN_Banked(0x0804),
    /** First of the 8 mask registers 0x0805-0x080C, 32 bits each, first mask byte lowest. */
    Ox0805SelectBlock_HST_TAGMSK_0_3_Banked(0x0805),
    Ox0900InventoryBlock_HST_QUERY_CFG(0x0900),
    Ox0901InventoryBlock_HST_INV_CFG(0x0901),
    Ox0902InventoryBlock_HST_INV_SEL(0x0902),
    Ox0903InventoryBlock_HST_INV_ALG_PARM_0_Banked(0x0903),
    Ox0904InventoryBlock_HST_INV_ALG_PARM_1_Banked(0x0904),
    Ox0905InventoryBlock_HST_INV_ALG_PARM_2_Banked(0x0905),
    Ox0906InventoryBlock_HST_INV_ALG_PARM_3_Banked(0x0906),
    Ox0911InventoryBlock_HST_INV_EPC_MATCH_CFG(0x0911),
    /** First of the 16 match registers 0x0912-0x0921, 32 bits each, first mask byte lowest. */
    Ox0912InventoryBlock_HST_INV_EPCDAT_0_3(0x0912),
    Ox0A01TagAccessBlock_HST_TAGACC_DESC_CFG(0x0A01),
    Ox0A02TagAccessBlock_HST_TAGACC_BANK(0x0A02),
    Ox0A03TagAccessBlock_HST_TAGACC_PTR(0x0A03),
    Ox0A04TagAccessBlock_HST_TAGACC_CNT(0x0A04),
    Ox0A05TagAccessBlock_HST_TAGACC_LOCKCFG(0x0A05),
    Ox0A06TagAccessBlock_HST_TAGACC_ACCPWD(0x0A06),
    Ox0A07TagAccessBlock_HST_TAGACC_KILLPWD(0x0A07),
    Ox0A08TagAccessBlock_HST_TAGWRDAT_SEL(0x0A08),
    /** First of the 16 write-data registers 0x0A09-0x0A18 of the selected bank. */
    Ox0A09TagAccessBlock_HST_TAGWRDAT_0_Banked(0x0A09),
    Ox0A20TagAccessBlock_HST_TAGQTDAT(0x0A20),
    Ox0B00RfBlock_HST_ANT_SENSE_THRESH(0x0B00),
    Ox0B01RfBlock_MAC_TIMER_A_Ro(0x0B01),
    Ox0B02RfBlock_MAC_TIMER_B_Ro(0x0B02),
    Ox0B03RfBlock_MAC_TIMER_C_Ro(0x0B03),
    Ox0B60RfBlock_HST_RFTC_CURRENT_PROFILE(0x0B60),
    Ox0B61RfBlock_HST_RFTC_PROF_SEL(0x0B61),
    Ox0B62RfBlock_MAC_RFTC_PROF_CFG_Ro_Banked(0x0B62),
    Ox0B63RfBlock_MAC_RFTC_PROF_ID_HIGH_Ro_Banked(0x0B63),
    Ox0B64RfBlock_MAC_RFTC_PROF_ID_LOW_Ro_Banked(0x0B64),
    Ox0B65RfBlock_MAC_RFTC_PROF_IDVER_Ro_Banked(0x0B65),
    Ox0B66RfBlock_MAC_RFTC_PROF_PROTOCOL_Ro_Banked(0x0B66),
    Ox0B67RfBlock_MAC_RFTC_PROF_R2TMODTYPE_Ro_Banked(0x0B67),
    Ox0B68RfBlock_MAC_RFTC_PROF_TARI_Ro_Banked(0x0B68),
    Ox0B69RfBlock_MAC_RFTC_PROF_X_Ro_Banked(0x0B69),
    Ox0B6ARfBlock_MAC_RFTC_PROF_PW_Ro_Banked(0x0B6A),
    Ox0B6BRfBlock_MAC_RFTC_PROF_RTCAL_Ro_Banked(0x0B6B),
    Ox0B6CRfBlock_MAC_RFTC_PROF_TRCAL_Ro_Banked(0x0B6C),
    Ox0B6DRfBlock_MAC_RFTC_PROF_DIVIDERATIO_Ro_Banked(0x0B6D),
    Ox0B6ERfBlock_MAC_RFTC_PROF_MILLERNUM_Ro_Banked(0x0B6E),
    Ox0B6FRfBlock_MAC_RFTC_PROF_T2RLINKFREQ_Ro_Banked(0x0B6F),
    Ox0B70RfBlock_MAC_RFTC_PROF_VART2DELAY_Ro_Banked(0x0B70),
    Ox0B71RfBlock_MAC_RFTC_PROF_RXDELAY_Ro_Banked(0x0B71),
    Ox0B72RfBlock_MAC_RFTC_PROF_MINT2DELAY_Ro_Banked(0x0B72),
    Ox0B73RfBlock_MAC_RFTC_PROF_TXPROPDELAY_Ro_Banked(0x0B73),
    Ox0B74RfBlock_MAC_RFTC_PROF_RSSIAVECFG_Ro_Banked(0x0B74),
    Ox0C01FrequencyBlock_HST_RFTC_FRQCH_SEL(0x0C01),
    Ox0C02FrequencyBlock_HST_RFTC_FRQCH_CFG_Banked(0x0C02),
    Ox0C03FrequencyBlock_HST_RFTC_FRQCH_DESC_PLLDIVMULT_Banked(0x0C03),
    Ox0F00DiagnosticBlock_HST_TX_RANDOM_DATA_DURATION(0x0F00),
    OxF000HostCommandBlock_HST_CMD(0xF000),
    /**
     * OEM: two words per entry from 0x0C60, a ControlWord naming a banked register and a DataWord
     * with its value, which the MAC loads at start-up.
     */
    Ox0C60_OEMCFGADDR_REG_INIT_CTRL_Repeat(0x0C60);

    private final int address;

    AntennaBlock(int address) {
        this.address = address;
    }

    public int getAddress() {
        return address;
    }

    /**
     * A value for a register.
     */
    static final class Write {
        private final AntennaBlock register;
        private final int value;

        private Write(AntennaBlock register, int value) {
            this.register = register;
            this.value = value;
        }

        public static Write of(AntennaBlock register, int value) {
            return new Write(register, value);
        }

        /**
         * HST_OEM_ADDR: the OEM address in the low 16 bits, upper in the high 16.
         */
        public static Write oem(int address, int upper) {
            return of(Ox0500OemBlock_HST_OEM_ADDR, (upper << 16) | (address & 0xFFFF));
        }

        /**
         * HST_OEM_DATA.
         */
        public static Write oem(int data) {
            return of(Ox0501OemBlock_HST_OEM_DATA, data);
        }

        public AntennaBlock getRegister() {
            return register;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Start-up entry naming a register: address bits 0-15, action 16-19, count 20-23, bank
     * (antenna, channel, ...) 24-29, flags 30-31. Antenna 0's RF power encodes to 0x00000706.
     */
    static final class ControlWord {
        private final int encoded;

        ControlWord(int address, int action, int count, int bank, int flags) {
            encoded = (address & 0xFFFF) | (action & 0xF) << 16 | (count & 0xF) << 20
                    | (bank & 0x3F) << 24 | (flags & 0x3) << 30;
        }

        int encode() {
            return encoded;
        }
    }

    /**
     * Start-up entry holding the value of the register its ControlWord names.
     */
    static final class DataWord {
        private final int value;

        DataWord(int value) {
            this.value = value;
        }

        int encode() {
            return value;
        }
    }
}
