package com.ralvivan;

/**
 * The MAC commands. A CMD_ constant runs by writing its code to HST_CMD (0xF000); the two control
 * constants are the 8-byte 0x40-led control frames (code = first two bytes); _RegRead and _RegWrite
 * name the register read and write exchanges and have no code.
 */
enum RegisterCommand {
    _ControlCmdAbort(0x4003, "abort the running command"),
    _ControlCmdCancel(0x4001, "cancel the running command"),
    _RegRead(null, "register read"),
    _RegWrite(null, "register write"),
    CMD_WROEM(0x02, "write OEM configuration"),
    CMD_RDOEM(0x03, "read OEM configuration"),
    CMD_MBPRDREG(0x05, "read MAC bypass register"),
    CMD_MBPWRREG(0x06, "write MAC bypass register"),
    CMD_18K6CINV(0x0F, "ISO 18000-6C inventory"),
    CMD_18K6CREAD(0x10, "ISO 18000-6C read"),
    CMD_18K6CWRITE(0x11, "ISO 18000-6C write"),
    CMD_18K6CLOCK(0x12, "ISO 18000-6C lock"),
    CMD_18K6CKILL(0x13, "ISO 18000-6C kill"),
    CMD_SETPWRMGMTCFG(0x14, "apply power management mode"),
    CMD_CLRERR(0x15, "clear MAC error"),
    CMD_CWON(0x17, "carrier wave on"),
    CMD_CWOFF(0x18, "carrier wave off"),
    CMD_UPDATELINKPROFILE(0x19, "apply current link profile"),
    CMD_LPROF_RDXCVRREG(0x1C, "read transceiver register of a link profile"),
    CMD_LPROF_WRXCVRREG(0x1D, "write transceiver register of a link profile"),
    CMD_18K6CBLOCKERASE(0x1E, "ISO 18000-6C block erase"),
    CMD_18K6CBLOCKWRITE(0x1F, "ISO 18000-6C block write"),
    CMD_18K6CQT(0x2C, "ISO 18000-6C QT"),
    CMD_TX_RANDOM_DATA(0x2D, "transmit random data");

    private final Integer code;
    private final String description;

    RegisterCommand(Integer code, String description) {
        this.code = code;
        this.description = description;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
