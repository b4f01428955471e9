/*
 * Names the numeric error codes a MAC reports, grouped by high byte with a shared name prefix per
 * group: CSM_ERR, HOSTIF_ERR, PROTOCOL_ERR, RFTC_ERR, IO, TILDENIF_ERR and BIST_ERR. Each constant
 * stores its number, and two static lookups turn a received number back into a constant. fromCode
 * scans values() in declaration order, while lookupByCode reads a map built once when the enum
 * class initializes. Both throw IllegalArgumentException, with no message, for a number that no
 * constant holds.
 */
package com.ralvivan;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public enum MacErrorCode {
	/** 操作成功 */
	MACERR_SUCCESS(0x0000),
	/** 未知命令 */
	CSM_ERR_UNKNOWNCMD(0x0001),
	/** 命令执行前的处理 */
	CSM_ERR_PREEXECPROC(0x0002),
	/** 命令执行后的处理 */
	CSM_ERR_POSTEXECPROC(0x0003),
	/** 执行了一个未定义的引擎测试命令 */
	CSM_ERR_BADENGTESTSUBCMD(0x0004),
	CSM_ERR_MBPRDADDR(0x0005),
	CSM_ERR_MBPWRADDR(0x0006),
	/** 调制解调器核心应用初始化失败 */
	CSM_ERR_SUBSYSINIT_CPU(0x0007),
	/** 调制解调器调试应用初始化失败 */
	CSM_ERR_SUBSYSINIT_DBG(0x0008),
	/** 调制解调器命令-状态应用初始化失败 */
	CSM_ERR_SUBSYSINIT_CSM(0x0009),
	/** OEM存储初始化失败 */
	CSM_ERR_SUBSYSINIT_OEMCFG(0x000A),
	/** 主机接口应用初始化失败 */
	CSM_ERR_SUBSYSINIT_HOSTIF(0x000B),
	/** TILDEN 接口应用初始化失败 */
	CSM_ERR_SUBSYSINIT_TILIF(0x000C),
	/**
	 * No constant holds 0x000E, so both fromCode and lookupByCode throw for it; the numbers in
	 * this group are not one unbroken run.
	 */
	CSM_ERR_SUBSYSINIT_BIST(0x000D),
	/** GPIO应用初始化失败 */
	CSM_ERR_SUBSYSINIT_GPIO(0x000F),
	/** 无线电/ 收发器应用初始化失败 */
	CSM_ERR_SUBSYSINIT_RFTC(0x0010),
	/** 协议调度程序应用初始化失败 */
	CSM_ERR_SUBSYSINIT_PROT(0x0011),
	/** 协议调度不能确定或调度协议操作 */
	CSM_ERR_PROTSCHED_UNKST(0x0012),
	CSM_ERR_PROTSCHED_AMBANT(0x0013),
	/** 尝试使用未定义或无效的描述符（跳频/侦听前对话序列） */
	CSM_ERR_PROTSCHED_NODESC(0x0014),
	CSM_ERR_PROTSCHED_PORTDEF(0x0015),
	/** 尝试开始异步协议，但是RFTC未配置正确的频率通道 */
	CSM_ERR_PROTSCHED_NOFRQCH(0x0016),
	/** 尝试执行时指定了未定义的区域（设置区域） */
	CSM_ERR_PROTSCHED_BADREGION(0x0017),
	CSM_ERR_PROTSCHED_BADFTIME(0x0018),
	/** 协议不允许调频频道超出指定超时 */
	CSM_ERR_PROTSCHED_FTUNETO(0x0019),
	/** OEM硬件选项格式初始化失败 */
	CSM_ERR_SUBSYSINIT_OEMHWOPTS(0x001A),
	/** 闪存编程位初始化失败 */
	CSM_ERR_SUBSYSINIT_NVMEMUPD(0x001B),
	/** 发送到硬件重置命令的锁无效 */
	CSM_ERR_BAD_RESET_KEY(0x001C),
	CSM_ERR_DEV_RESET_FAILED(0x001D),
	CSM_ERR_NVMEMUPD_ABORT_MACERRNO(0x001E),
	/** 发送到编程NVM的数据超出了模式的内部边界 */
	CSM_ERR_NVMEMUPD_INT_MEMBNDS(0x001F),
	CSM_ERR_NVMEMUPD_ENTRYKEY(0x0020),
	/** NVM缓冲区刷新失败 */
	CSM_ERR_NVMEMUPD_NVFLUSH(0x0021),
	/** 验证/校验和计算失败 */
	CSM_ERR_NVMEMUPD_WRVERFAIL(0x0022),
	CSM_ERR_INVAL_START_CHAN(0x0023),
	CSM_ERR_PROTSCHED_UNK_ALGO(0x0024),
	/** 未识别的Modem模式命令的模式参数 */
	CSM_ERR_INVAL_PWRMODE(0x0025),
	/** 调制解调器电源模式NVMEM标志参数已损坏 */
	CSM_ERR_PWRMODE_CORRUPT(0x0026),
	/** NVMEM模块未能响应验证校验和命令 */
	CSM_ERR_NVMEMUPD_TXFAIL(0x0027),
	CSM_ERR_NVMEMUPD_UPD_BOUNDS(0x0028),
	/** 尝试执行未定义的子NVMEMUPD命令 */
	CSM_ERR_NVMEMUPD_UNKNOWN(0x0029),
	/** NVMEM模块没有响应校验和计算/验证命令 */
	CSM_ERR_NVMEMUPD_RXTO(0x002A),
	CSM_ERR_GPIO_NOTAVAIL(0x002B),
	/** 尝试在系统未启用RFTC代码时（在构建期间）设置天线电源 */
	CSM_ERR_ANT_NOTAVAIL(0x002C),
	CSM_ERR_CMDNOTAVAILABLE(0x002D),
	/** 尝试在未定义CORDIC的配置（构建）上使用CORDIC */
	CSM_ERR_NOCORDICDEF(0x002E),
	/** 尝试启动调制解调器调试子系统应用程序未能返回成功 */
	CSM_ERR_SUBSYSINIT_DEBUG(0x002F),
	/** 尝试启动跟踪子系统应用程序并未能返回成功 */
	CSM_ERR_SUBSYSINIT_TRACE(0x0030),
	CSM_ERR_BUILD_TARGET_DEVICE_MISMATCH(0x0031),
	CSM_ERR_DIAGNOSTICS(0x0032),
	/** 在启动时无法正确配置主机接口的基址\范围寄存器 */
	CSM_ERR_SUBSYSINIT_HOSTIFREGS_INIT(0x0033),
	/** 无法在主机接口传输回调方案中成功握手 */
	CSM_ERR_SUBSYSINIT_HANDSHAKE(0x0034),
	/** FLASH更新进程的模式无效 */
	CSM_ERR_NVMEMUPD_INVALID_MODE(0x0035),
	/** 在处理异常时发送MAC命令 */
	CSM_ERR_INVALID_CMD_WHILE_IN_CRIT_ERROR(0x0036),
	CSM_ERR_CRITICAL_ERROR_UNKNOWN(0x0037),
	/**
	 * Host interface codes start at 0x0101, and the RESERVED constants fill slots in the 0x01xx
	 * run, so those numbers still resolve to a constant instead of throwing.
	 */
	RESERVED_0x0101(0x0101),
	HOSTIF_ERR_USBDESC(0x0102),
	HOSTIF_ERR_USBDESCIDX(0x0103),
	HOSTIF_ERR_USBTXEP0(0x0104),
	RESERVED_0x0105(0x0105),
	HOSTIF_ERR_USBRXBUFFSZ(0x0106),
	HOSTIF_ERR_RXUNKNOWN(0x0107),
	HOSTIF_ERR_TXUNKNOWN(0x0108),
	HOSTIF_ERR_BADIFSTATE(0x0109),
	RESERVED_0x010A(0x010A),
	HOSTIF_ERR_REGADDR(0x010B),
	RESERVED_0x010C(0x010C),
	HOSTIF_ERR_USBDESCINIT(0x010D),
	HOSTIF_ERR_SELECTORBNDS(0x010E),
	RESERVED_0x010F(0x010F),
	HOSTIF_ERR_PKTALIGN(0x0110),
	HOSTIF_ERR_BADRAWMODE(0x0111),
	HOSTIF_ERR_UNKLNKSTATE(0x0112),
	HOSTIF_ERR_UNKUSBSETUP(0x0113),
	HOSTIF_ERR_UARTRXBUFFSZ(0x0114),
	HOSTIF_ERR_RAWMODECTL(0x0115),
	HOSTIF_ERR_UNKHOSTIF(0x0116),
	HOSTIF_ERR_UNKREGSTD(0x0117),
	HOSTIF_ERR_DEBUGID(0x0118),
	HOSTIF_ERR_DEBUGOVERFLOW(0x0119),
	HOSTIF_ERR_REGREADONLY(0x011A),
	HOSTIF_ERR_REGWRITEONLY(0x011B),
	HOSTIF_ERR_BADREGIONINITVALUES(0x011C),
	HOSTIF_ERR_INVALIDENGTESTARG(0x011D),
	HOSTIF_ERR_INVALIDSETFREQARG(0x011E),
	HOSTIF_ERR_INVALID_RSSI_FILTERING(0x011F),
	HOSTIF_ERR_INVALID_TAGACC_CNT(0x0120),
	HOSTIF_ERR_INVALID_BW_MODE(0x0121),
	HOSTIF_ERR_OEM_MAC_REG_INIT_CTRL_ERROR(0x0122),
	HOSTIF_ERR_OEM_MAC_REG_INIT_WRITE_ERROR(0x0123),
	/**
	 * 0x0200 is the only code in its group.
	 */
	PROTOCOL_ERR_TRUNCATION_UNSUPPORTED(0x0200),
	/**
	 * RFTC codes run from 0x0300 to 0x033C without gaps, 61 constants in all.
	 */
	RFTC_ERR_BADFRQCHAN(0x0300),
	RFTC_ERR_BADHOPMODE(0x0301),
	RFTC_ERR_PLLFAILEDTOLOCK(0x0302),
	RFTC_ERR_XCVRADC_TIMEDOUT(0x0303),
	RFTC_ERR_FILTTUNE_TIMEOUT(0x0304),
	RFTC_ERR_AMBIENTTEMPTOOHOT(0x0305),
	RFTC_ERR_XCVRTEMPTOOHOT(0x0306),
	RFTC_ERR_PATEMPTOOHOT(0x0307),
	RFTC_ERR_PADELTATEMPTOOBIG(0x0308),
	RFTC_ERR_REVPWRLEVTOOHIGH(0x0309),
	RFTC_ERR_BADIFLNAGAIN(0x030A),
	RFTC_ERR_TXRF_BIT_FAILED(0x030B),
	RFTC_ERR_TXRF_BYTE_FAILED(0x030C),
	RFTC_ERR_TXRF_EOT_FAILED(0x030D),
	RFTC_ERR_TXRF_PREAM_FAILED(0x030E),
	RFTC_ERR_TXRF_FSYNC_FAILED(0x030F),
	RFTC_ERR_RXRF_ISR_TIMEOUT(0x0310),
	RFTC_ERR_INVALIDLINKPARMS(0x0311),
	RFTC_ERR_RXRF_INTERPKTTIMEOUT(0x0312),
	RFTC_ERR_NO_LINKPROFHDR(0x0313),
	RFTC_ERR_PROFILE_INVALID(0x0314),
	RFTC_ERR_DBMVALOUTOFRANGE(0x0315),
	RFTC_ERR_FWDPWRLEVTOOHIGH(0x0316),
	RFTC_ERR_NO_GROSSPWRENTRY(0x0317),
	RFTC_ERR_TARGETPWRTOOHIGH(0x0318),
	/**
	 * This constant holds 0x0319, not the 0x0318 its name shows. A lookup of 0x0318 returns
	 * RFTC_ERR_TARGETPWRTOOHIGH, and a lookup of 0x0319 returns this constant.
	 */
	RESERVED_0x0318(0x0319),
	RFTC_ERR_ANTENNADISCONNECTED(0x031A),
	RFTC_ERR_UNREC_HWOPTFORMAT(0x031B),
	RFTC_ERR_HWOPT_BADFWDPWROPT(0x031C),
	RFTC_ERR_HWOPT_BADREVPWROPT(0x031D),
	RFTC_ERR_HWOPT_BADDRMFILTOPT(0x031E),
	RFTC_ERR_HWOPT_BADAMBTEMPOPT(0x031F),
	RFTC_ERR_HWOPT_BADPATEMPOPT(0x0320),
	RFTC_ERR_HWOPT_BADXCVRTEMPOPT(0x0321),
	RFTC_ERR_HWOPT_BADANTSENSOPT(0x0322),
	RFTC_ERR_BADIFLNAAGCRANGE(0x0323),
	RFTC_ERR_LPROFBADSELECTOR(0x0324),
	RFTC_ERR_BADXCVRADDR(0x0325),
	RFTC_ERR_XCVRADDRNOTINLIST(0x0326),
	RFTC_ERR_BAD_RFLNA_GAIN_REQ(0x0327),
	RFTC_ERR_BAD_IFLNA_GAIN_REQ(0x0328),
	RFTC_ERR_BAD_AGCMIX_GAIN_REQ(0x0329),
	RFTC_ERR_HWOPT_BADFWDPWRCOMPOPT(0x032A),
	RFTC_ERR_INVALID_PLL_DIVIDER_VALUE(0x032B),
	RFTC_ERR_SJC_EXTERNALLOTOOLOW(0x032C),
	RFTC_ERR_SJC_EXTERNALLONOTSELECTED(0x032D),
	RFTC_ERR_BADLOSOURCE(0x032E),
	RFTC_ERR_GENERALRANDOMDATA(0x032F),
	RFTC_ERR_XVCR_HEALTH_CHECK_FAIL(0x0330),
	RFTC_ERR_INVALID_OEM_PROFILE_HEADER(0x0331),
	RFTC_ERR_AUTO_READ_RX_FIFO(0x0332),
	RFTC_ERR_DC_OFFSET_CALIBRATION(0x0333),
	RFTC_ERR_LBT_RSSI_CALIBRATION(0x0334),
	RFTC_ERR_PA_BIAS_CAL_CONFIG(0x0335),
	RFTC_ERR_FWDPWRLEVERROR(0x0336),
	RFTC_ERR_HWOPT_BADPABIASDACCTL(0x0337),
	RFTC_ERR_PA_BIAS_CAL_MEASUREMENT(0x0338),
	RFTC_ERR_PA_BIAS_CAL_NOT_FOUND(0x0339),
	RFTC_ERR_GROSSGAIN_CONFIG_INVALID(0x033A),
	RFTC_ERR_SJC_NOT_AVAILABLE_R500(0x033B),
	RFTC_ERR_GROSSGAIN_CALIBRATION(0x033C),
	/**
	 * IO codes run from 0x0401 to 0x0414 without gaps; nothing maps to 0x0400.
	 */
	IO_INVAL_RDMASK(0x0401),
	IO_INVAL_WRMASK(0x0402),
	IO_INVAL_PTR_RAM(0x0403),
	IO_INVAL_PTR_NV(0x0404),
	IO_INVAL_PTR_NV_ALIGN(0x0405),
	IO_NV_LOCK_ERR(0x0406),
	IO_NV_PROG_ERR(0x0407),
	IO_OEMCFG_ADDR_BOUNDS(0x0408),
	IO_OEMCFG_NV_BOUNDS(0x0409),
	IO_OEMCFG_FMT_KEY(0x040A),
	IO_OEMCFG_FLUSH(0x040B),
	IO_OEMCFG_FORMAT(0x040C),
	IO_INVAL_IORSVD(0x040D),
	IO_OEMCFG_STRING_TYPE(0x040E),
	IO_OEMCFG_STRING_LENGTH(0x040F),
	IO_OEMCFG_STRING_CHARACTER(0x0410),
	IO_OEMCFG_STRING_CURRENT_INVALID(0x0411),
	IO_OEMCFG_FORMAT_KEY_INVALID(0x0412),
	IO_OEMCFG_FORMAT_CONFIGURATION_INVALID(0x0413),
	IO_INVAL_NV_SECTOR(0x0414),
	/**
	 * No 0x05xx group exists, so both lookups reject every number in that range.
	 */
	TILDENIF_ERR_ADDRMISMAT(0x0601),
	TILDENIF_ERR_RDFAILSAFE(0x0602),
	TILDENIF_ERR_INVALPWRST(0x0603),
	TILDENIF_ERR_INVALID_SETTING_R500(0x0604),
	BIST_ERR_RF_IO_REG_CHK(0x0701),
	BIST_ERR_RF_REG_BITS(0x0702);
	/**
	 * Filled once during class initialization. Enum static fields are initialized after all
	 * constants exist, so values() is complete here. buildCodeMap is called directly on the
	 * anonymous object, and the result is wrapped unmodifiable so the table cannot change after
	 * startup.
	 */
	private static final Map<Integer, MacErrorCode> codeMap = new Callable<Map<Integer,MacErrorCode>>() {
		public Map<Integer, MacErrorCode> buildCodeMap() {
			HashMap<Integer,MacErrorCode> ret=new HashMap<Integer, MacErrorCode>();
			for (MacErrorCode ele : MacErrorCode.values()) {
				// Each code becomes an Integer key. If two constants ever shared a number, the
				// later one would win here while fromCode would return the earlier one, so the
				// codes must stay unique for the two lookups to agree.
				ret.put(ele.code, ele);
			}
			return (Map<Integer, MacErrorCode>) Collections.unmodifiableMap(ret);
		}

		@Override
		public Map<Integer, MacErrorCode> call() throws Exception {
			return buildCodeMap();
		}
	}.buildCodeMap();
	/**
	 * The number the device reports for this error; it is fixed per constant by the constructor.
	 */
	private final int code;

	private MacErrorCode(int macErrorCode) {
		this.code = macErrorCode;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Walks values(), which copies the constants array on every call, and returns the first
	 * constant whose code equals the argument; for example, fromCode(0x0302) returns
	 * RFTC_ERR_PLLFAILEDTOLOCK. An unknown number costs a scan of every constant before the
	 * exception.
	 */
	public static final MacErrorCode fromCode(int errorcode) {
		MacErrorCode[] constants = MacErrorCode.values();
		for (int i = 0; i < constants.length; i++) {
			if (constants[i].getCode() == errorcode) {
				return constants[i];
			}
		}
		throw new IllegalArgumentException();
	}
	/**
	 * Gives the same result as fromCode for every declared code, but with one hash lookup on the
	 * boxed int. A null from the map means the code is unknown, and it becomes an
	 * IllegalArgumentException.
	 */
	public static final MacErrorCode lookupByCode(int macErrorCode){
		MacErrorCode ret=codeMap.get(macErrorCode);
		if (ret==null) {
			throw new IllegalArgumentException();
		}
		return ret;
	}
}
