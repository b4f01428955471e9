package com.ralvivan.support.openapi;
import com.ralvivan.MacErrorCode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class StUhf {

	/**
	 * Groups the types belonging to this interrogator model under StUhf.
	 */
	public abstract static class InterrogatorModelF {

		
		/**
		 * Each constant wraps one MacErrorCode, except OperationInterrupted. The RESERVED_
		 * constants wrap the matching reserved MacErrorCode entries, so those codes still map to a
		 * constant instead of yielding null.
		 */
		public enum UmfErrorCode {
			/**
			 * OperationInterrupted is the only constant with no MacErrorCode. It is left out of
			 * IdMapCache, so it can be used directly but never comes back from ValueOf. Success
			 * wraps MACERR_SUCCESS and is found by lookup like any error.
			 */
			OperationInterrupted(null),		Success(MacErrorCode.MACERR_SUCCESS),
			/**
			 * Reordering these constants changes ordinal() and the order of values(), which
			 * IdMapCache iterates over when it is built.
			 */
			CsmErrUnknownCmd(MacErrorCode.CSM_ERR_UNKNOWNCMD),											CsmErrPreExecProc(MacErrorCode.CSM_ERR_PREEXECPROC), 										CsmErrPostExecProc(MacErrorCode.CSM_ERR_POSTEXECPROC), 									CsmErrBadEngTestSubCmd(MacErrorCode.CSM_ERR_BADENGTESTSUBCMD),								CsmErrMbpRdAddr(MacErrorCode.CSM_ERR_MBPRDADDR), 											CsmErrMbpWrAddr(MacErrorCode.CSM_ERR_MBPWRADDR), 											CsmErrSubSysInitCpu(MacErrorCode.CSM_ERR_SUBSYSINIT_CPU), 									CsmErrSubSysInitDbg(MacErrorCode.CSM_ERR_SUBSYSINIT_DBG), 									CsmErrSubSysInitCsm(MacErrorCode.CSM_ERR_SUBSYSINIT_CSM),									CsmErrSubSysInitOemCfg(MacErrorCode.CSM_ERR_SUBSYSINIT_OEMCFG), 							CsmErrSubSysInitHostIf(MacErrorCode.CSM_ERR_SUBSYSINIT_HOSTIF),							CsmErrSubSysInitTilIf(MacErrorCode.CSM_ERR_SUBSYSINIT_TILIF),								CsmErrSubSysInitBist(MacErrorCode.CSM_ERR_SUBSYSINIT_BIST), 								CsmErrSubSysInitGpio(MacErrorCode.CSM_ERR_SUBSYSINIT_GPIO), 								CsmErrSubSysInitRftc(MacErrorCode.CSM_ERR_SUBSYSINIT_RFTC), 								CsmErrSubSysInitProt(MacErrorCode.CSM_ERR_SUBSYSINIT_PROT), 								CsmErrProtSchedUnkSt(MacErrorCode.CSM_ERR_PROTSCHED_UNKST), 								CsmErrProtSchedAmBant(MacErrorCode.CSM_ERR_PROTSCHED_AMBANT),								CsmErrProtSchedNoDesc(MacErrorCode.CSM_ERR_PROTSCHED_NODESC), 								CsmErrProtSchedPortDef(MacErrorCode.CSM_ERR_PROTSCHED_PORTDEF), 							CsmErrProtSchedNoFrqCh(MacErrorCode.CSM_ERR_PROTSCHED_NOFRQCH), 							CsmErrProtSchedBadRegion(MacErrorCode.CSM_ERR_PROTSCHED_BADREGION),						CsmErrProtSchedBadFTime(MacErrorCode.CSM_ERR_PROTSCHED_BADFTIME), 							
			CsmErrProtSchedFTUNETO(MacErrorCode.CSM_ERR_PROTSCHED_FTUNETO), 							CsmErrSubSysInitOemHwOpts(MacErrorCode.CSM_ERR_SUBSYSINIT_OEMHWOPTS), 						CsmErrSubSysInitNvMemUpd(MacErrorCode.CSM_ERR_SUBSYSINIT_NVMEMUPD), 						CsmErrBadResetKey(MacErrorCode.CSM_ERR_BAD_RESET_KEY), 										CsmErrDevResetFailed(MacErrorCode.CSM_ERR_DEV_RESET_FAILED), 								CsmErrNvMemUpdAbortMacErrNo(MacErrorCode.CSM_ERR_NVMEMUPD_ABORT_MACERRNO), 				CsmErrNvMemUpdIntMemBnds(MacErrorCode.CSM_ERR_NVMEMUPD_INT_MEMBNDS), 						CsmErrNvMemUpdEntryKey(MacErrorCode.CSM_ERR_NVMEMUPD_ENTRYKEY), 							CsmErrNvMemUpdNvFlush(MacErrorCode.CSM_ERR_NVMEMUPD_NVFLUSH), 								CsmErrNvMemUpdWrVerFail(MacErrorCode.CSM_ERR_NVMEMUPD_WRVERFAIL), 							CsmErrInvalStartChan(MacErrorCode.CSM_ERR_INVAL_START_CHAN), 								CsmErrProtSchedUnkAlgo(MacErrorCode.CSM_ERR_PROTSCHED_UNK_ALGO),							CsmErrInvalPwrMode(MacErrorCode.CSM_ERR_INVAL_PWRMODE), 									
			CsmErrPwrModeCorrupt(MacErrorCode.CSM_ERR_PWRMODE_CORRUPT), 								CsmErrNvMemUpdTxFail(MacErrorCode.CSM_ERR_NVMEMUPD_TXFAIL), 								CsmErrNvMemUpdUpdBounds(MacErrorCode.CSM_ERR_NVMEMUPD_UPD_BOUNDS),							CsmErrNvMemUpdUnknown(MacErrorCode.CSM_ERR_NVMEMUPD_UNKNOWN), 								CsmErrNvMemUpdRxTO(MacErrorCode.CSM_ERR_NVMEMUPD_RXTO), 									CsmErrGpioNotAvail(MacErrorCode.CSM_ERR_GPIO_NOTAVAIL), 									CsmErrAntNotAvail(MacErrorCode.CSM_ERR_ANT_NOTAVAIL), 										CsmErrCmdNotAvailable(MacErrorCode.CSM_ERR_CMDNOTAVAILABLE), 								CsmErrNoCordicDef(MacErrorCode.CSM_ERR_NOCORDICDEF), 										CsmErrSubSysInitDebug(MacErrorCode.CSM_ERR_SUBSYSINIT_DEBUG), 								CsmErrSubSysInitTrace(MacErrorCode.CSM_ERR_SUBSYSINIT_TRACE), 								CsmErrBuildTargetDeviceMismatch(MacErrorCode.CSM_ERR_BUILD_TARGET_DEVICE_MISMATCH), 	CsmErrDiagnostics(MacErrorCode.CSM_ERR_DIAGNOSTICS), 										CsmErrSubSysInitHostIfRegsInit(MacErrorCode.CSM_ERR_SUBSYSINIT_HOSTIFREGS_INIT), 			CsmErrSubSysInitHandshake(MacErrorCode.CSM_ERR_SUBSYSINIT_HANDSHAKE), 						CsmErrNvMemUpdInvalidMode(MacErrorCode.CSM_ERR_NVMEMUPD_INVALID_MODE),						CsmErrInvalidCmdWhileInCritError(MacErrorCode.CSM_ERR_INVALID_CMD_WHILE_IN_CRIT_ERROR),	CsmErrCriticalErrorUnknown(MacErrorCode.CSM_ERR_CRITICAL_ERROR_UNKNOWN), 					
			RESERVED_0x0101(MacErrorCode.RESERVED_0x0101), 											HostIfErrUsbDesc(MacErrorCode.HOSTIF_ERR_USBDESC), 											HostIfErrUsbDescIdx(MacErrorCode.HOSTIF_ERR_USBDESCIDX), 									HostIfErrUsbTxEp0(MacErrorCode.HOSTIF_ERR_USBTXEP0), 										RESERVED_0x0105(MacErrorCode.RESERVED_0x0105), 												HostIfErrUsbRxBuffSz(MacErrorCode.HOSTIF_ERR_USBRXBUFFSZ), 									HostIfErrRxUnknown(MacErrorCode.HOSTIF_ERR_RXUNKNOWN), 										HostIfErrTxUnknown(MacErrorCode.HOSTIF_ERR_TXUNKNOWN), 										HostIfErrBadIfState(MacErrorCode.HOSTIF_ERR_BADIFSTATE),								 	RESERVED_0x010A(MacErrorCode.RESERVED_0x010A), 												HostIfErrRegAddr(MacErrorCode.HOSTIF_ERR_REGADDR), 											RESERVED_0x010C(MacErrorCode.RESERVED_0x010C), 												HostIfErrUsbDescInit(MacErrorCode.HOSTIF_ERR_USBDESCINIT), 									HostIfErrSelectorBnds(MacErrorCode.HOSTIF_ERR_SELECTORBNDS), 								RESERVED_0x010F(MacErrorCode.RESERVED_0x010F), 												HostIfErrPktAlign(MacErrorCode.HOSTIF_ERR_PKTALIGN), 										HostIfErrBadRawMode(MacErrorCode.HOSTIF_ERR_BADRAWMODE), 									HostIfErrUnkLnkState(MacErrorCode.HOSTIF_ERR_UNKLNKSTATE), 								HostIfErrUnkUsbSetup(MacErrorCode.HOSTIF_ERR_UNKUSBSETUP), 									HostIfErrUartRxBuffSz(MacErrorCode.HOSTIF_ERR_UARTRXBUFFSZ), 								HostIfErrRawModeCtl(MacErrorCode.HOSTIF_ERR_RAWMODECTL), 									HostIfErrUnkHostIf(MacErrorCode.HOSTIF_ERR_UNKHOSTIF), 									
			HostIfErrUnkRegStd(MacErrorCode.HOSTIF_ERR_UNKREGSTD), 									HostIfErrDebugId(MacErrorCode.HOSTIF_ERR_DEBUGID), 											HostIfErrDebugOverFlow(MacErrorCode.HOSTIF_ERR_DEBUGOVERFLOW), 								HostIfErrRegReadOnly(MacErrorCode.HOSTIF_ERR_REGREADONLY), 									HostIfErrRegWriteOnly(MacErrorCode.HOSTIF_ERR_REGWRITEONLY), 								HostIfErrBadRegionInitValues(MacErrorCode.HOSTIF_ERR_BADREGIONINITVALUES), 					HostIfErrInvalidEngtestArg(MacErrorCode.HOSTIF_ERR_INVALIDENGTESTARG),						HostIfErrInvalidSetFreqArg(MacErrorCode.HOSTIF_ERR_INVALIDSETFREQARG), 						HostIfErrInvalidRssiFiltering(MacErrorCode.HOSTIF_ERR_INVALID_RSSI_FILTERING), 				HostIfErrInvalidTagAccCnt(MacErrorCode.HOSTIF_ERR_INVALID_TAGACC_CNT), 						HostIfErrInvalidBwMode(MacErrorCode.HOSTIF_ERR_INVALID_BW_MODE), 							HostIfErrOemMacRegInitCtrlError(MacErrorCode.HOSTIF_ERR_OEM_MAC_REG_INIT_CTRL_ERROR),		HostIfErrOemMacRegInitWriteError(MacErrorCode.HOSTIF_ERR_OEM_MAC_REG_INIT_WRITE_ERROR), 	ProtocolErrTruncationUnsupported(MacErrorCode.PROTOCOL_ERR_TRUNCATION_UNSUPPORTED), 		RftcErrBadFrqChan(MacErrorCode.RFTC_ERR_BADFRQCHAN),	 									RftcErrBadHopMode(MacErrorCode.RFTC_ERR_BADHOPMODE), 										
			RftcErrPllFailedToLock(MacErrorCode.RFTC_ERR_PLLFAILEDTOLOCK), 							RftcErrXcvrAdcTimedOut(MacErrorCode.RFTC_ERR_XCVRADC_TIMEDOUT),	 							RftcErrFiltTuneTimeout(MacErrorCode.RFTC_ERR_FILTTUNE_TIMEOUT), 							RftcErrAmbientTempTooHot(MacErrorCode.RFTC_ERR_AMBIENTTEMPTOOHOT), 							RftcErrXcvrTempTooHot(MacErrorCode.RFTC_ERR_XCVRTEMPTOOHOT), 								RftcErrPaTempTooHot(MacErrorCode.RFTC_ERR_PATEMPTOOHOT), 									RftcErrPaDeltaTempTooBig(MacErrorCode.RFTC_ERR_PADELTATEMPTOOBIG), 							RftcErrRevPwrLevTooHigh(MacErrorCode.RFTC_ERR_REVPWRLEVTOOHIGH), 							RftcErrBadIflnaGain(MacErrorCode.RFTC_ERR_BADIFLNAGAIN), 									RftcErrTxRfBitFailed(MacErrorCode.RFTC_ERR_TXRF_BIT_FAILED), 								RftcErrTxRfByteFailed(MacErrorCode.RFTC_ERR_TXRF_BYTE_FAILED), 							RftcErrTxRfEotFailed(MacErrorCode.RFTC_ERR_TXRF_EOT_FAILED), 								RftcErrTxRfPreamFailed(MacErrorCode.RFTC_ERR_TXRF_PREAM_FAILED), 							RftcErrTxRfFsyncFailed(MacErrorCode.RFTC_ERR_TXRF_FSYNC_FAILED), 							RftcErrRxRfIsrTimeout(MacErrorCode.RFTC_ERR_RXRF_ISR_TIMEOUT), 								RftcErrInvalidLinkParms(MacErrorCode.RFTC_ERR_INVALIDLINKPARMS), 							RftcErrRxRfInterPktTimeout(MacErrorCode.RFTC_ERR_RXRF_INTERPKTTIMEOUT), 					RftcErrNoLinkProfHdr(MacErrorCode.RFTC_ERR_NO_LINKPROFHDR), 								RftcErrProfileInvalid(MacErrorCode.RFTC_ERR_PROFILE_INVALID),								RftcErrDbmValOutOfRange(MacErrorCode.RFTC_ERR_DBMVALOUTOFRANGE), 							RftcErrFwdPwrLevTooHigh(MacErrorCode.RFTC_ERR_FWDPWRLEVTOOHIGH), 							RftcErrNoGrossPwrEntry(MacErrorCode.RFTC_ERR_NO_GROSSPWRENTRY), 							RftcErrTargetPwrTooHigh(MacErrorCode.RFTC_ERR_TARGETPWRTOOHIGH), 							RESERVED_0x0318(MacErrorCode.RESERVED_0x0318),												RftcErrAntennaDisconnected(MacErrorCode.RFTC_ERR_ANTENNADISCONNECTED), 						
			RftcErrUnrecHwOptFormat(MacErrorCode.RFTC_ERR_UNREC_HWOPTFORMAT), 							RftcErrHwOptBadFwdPwrOpt(MacErrorCode.RFTC_ERR_HWOPT_BADFWDPWROPT), 						RftcErrHwOptBadRevPwrOpt(MacErrorCode.RFTC_ERR_HWOPT_BADREVPWROPT), 						RftcErrHwOptBadDrmFiltOpt(MacErrorCode.RFTC_ERR_HWOPT_BADDRMFILTOPT), 						RftcErrHwOptBadAmbTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADAMBTEMPOPT), 						RftcErrHwOptBadPaTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADPATEMPOPT), 						RftcErrHwOptBadXcvrTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADXCVRTEMPOPT), 					RftcErrHwOptBadAntSensOpt(MacErrorCode.RFTC_ERR_HWOPT_BADANTSENSOPT), 						RftcErrBadIfLnaAgcRange(MacErrorCode.RFTC_ERR_BADIFLNAAGCRANGE), 							RftcErrLprofBadSelector(MacErrorCode.RFTC_ERR_LPROFBADSELECTOR), 							RftcErrBadXcvrAddr(MacErrorCode.RFTC_ERR_BADXCVRADDR),										RftcErrXcvrAddrNotInList(MacErrorCode.RFTC_ERR_XCVRADDRNOTINLIST), 							RftcErrBadRflnaGainReq(MacErrorCode.RFTC_ERR_BAD_RFLNA_GAIN_REQ),							RftcErrBadIflnaGainReq(MacErrorCode.RFTC_ERR_BAD_IFLNA_GAIN_REQ),							RftcErrBadAgcMixGainReq(MacErrorCode.RFTC_ERR_BAD_AGCMIX_GAIN_REQ), 							RftcErrHwOptBadFwdPwrCompOpt(MacErrorCode.RFTC_ERR_HWOPT_BADFWDPWRCOMPOPT), 				RftcErrInvalidPllDividerValue(MacErrorCode.RFTC_ERR_INVALID_PLL_DIVIDER_VALUE), 			RftcErrSjcExternalLoTooLow(MacErrorCode.RFTC_ERR_SJC_EXTERNALLOTOOLOW), 					RftcErrSjcExternalLoNotSelected(MacErrorCode.RFTC_ERR_SJC_EXTERNALLONOTSELECTED), 			RftcErrBadLoSource(MacErrorCode.RFTC_ERR_BADLOSOURCE),									 	RftcErrGeneralRandomData(MacErrorCode.RFTC_ERR_GENERALRANDOMDATA), 						RftcErrXvcrHealthCheckFail(MacErrorCode.RFTC_ERR_XVCR_HEALTH_CHECK_FAIL), 					RftcErrInvalidOemProfileHeader(MacErrorCode.RFTC_ERR_INVALID_OEM_PROFILE_HEADER), 			RftcErrAutoReadRxFifo(MacErrorCode.RFTC_ERR_AUTO_READ_RX_FIFO), 							RftcErrDcOffsetCalibration(MacErrorCode.RFTC_ERR_DC_OFFSET_CALIBRATION), 					RftcErrLbtRssiCalibration(MacErrorCode.RFTC_ERR_LBT_RSSI_CALIBRATION), 						RftcErrPaBiasCalConfig(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_CONFIG), 							RftcErrFwdPwrLevError(MacErrorCode.RFTC_ERR_FWDPWRLEVERROR), 								RftcErrHwOptBadPaBiasDacCtl(MacErrorCode.RFTC_ERR_HWOPT_BADPABIASDACCTL), 					RftcErrPaBiasCalMeasurement(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_MEASUREMENT), 				RftcErrPaBiasCalNotFound(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_NOT_FOUND), 					
			RftcErrGrossGainConfigInvalid(MacErrorCode.RFTC_ERR_GROSSGAIN_CONFIG_INVALID), 			RftcErrSjcNotAvailableR500(MacErrorCode.RFTC_ERR_SJC_NOT_AVAILABLE_R500), 					RftcErrGrossGainCalibration(MacErrorCode.RFTC_ERR_GROSSGAIN_CALIBRATION), 					IoInvalRdMask(MacErrorCode.IO_INVAL_RDMASK), 												IoInvalWrMask(MacErrorCode.IO_INVAL_WRMASK),												IoInvalPtrRam(MacErrorCode.IO_INVAL_PTR_RAM), 												IoInvalPtrNv(MacErrorCode.IO_INVAL_PTR_NV), 												IoInvalPtrNvAlign(MacErrorCode.IO_INVAL_PTR_NV_ALIGN), 										IoNvLockErr(MacErrorCode.IO_NV_LOCK_ERR),													IoNvProgErr(MacErrorCode.IO_NV_PROG_ERR),													IoOemCfgAddrBounds(MacErrorCode.IO_OEMCFG_ADDR_BOUNDS), 									IoOemCfgNvBounds(MacErrorCode.IO_OEMCFG_NV_BOUNDS),											IoOemCfgFmtKey(MacErrorCode.IO_OEMCFG_FMT_KEY),												IoOemCfgFlush(MacErrorCode.IO_OEMCFG_FLUSH),												IoOemCfgFormat(MacErrorCode.IO_OEMCFG_FORMAT),												IoInvalIoRsvd(MacErrorCode.IO_INVAL_IORSVD),												IoOemCfgStringType(MacErrorCode.IO_OEMCFG_STRING_TYPE),										IoOemCfgStringLength(MacErrorCode.IO_OEMCFG_STRING_LENGTH),									IoOemCfgStringCharacter(MacErrorCode.IO_OEMCFG_STRING_CHARACTER),							IoOemCfgStringCurrentInvalid(MacErrorCode.IO_OEMCFG_STRING_CURRENT_INVALID), 				IoOemCfgFormatKeyInvalid(MacErrorCode.IO_OEMCFG_FORMAT_KEY_INVALID),						IoOemCfgFormatConfigurationInvalid(MacErrorCode.IO_OEMCFG_FORMAT_CONFIGURATION_INVALID), 	IoInvalNvSector(MacErrorCode.IO_INVAL_NV_SECTOR),											TildenIfErrAddrMismat(MacErrorCode.TILDENIF_ERR_ADDRMISMAT),								TildenIfErrRdFailSafe(MacErrorCode.TILDENIF_ERR_RDFAILSAFE),								TildenIfErrInvalPwrSt(MacErrorCode.TILDENIF_ERR_INVALPWRST),								TildenIfErrInvalidSettingR500(MacErrorCode.TILDENIF_ERR_INVALID_SETTING_R500),				BistErrRfIoRegChk(MacErrorCode.BIST_ERR_RF_IO_REG_CHK),										BistErrRfRegBits(MacErrorCode.BIST_ERR_RF_REG_BITS), 										
			/**
			 * The semicolon ends the constant list. It must remain before the fields and methods,
			 * and the comma after the last constant is allowed by the language.
			 */
			;
			
			/**
			 * Null only for OperationInterrupted. For every other constant it is set once in the
			 * constructor and never changes.
			 */
			private final MacErrorCode macError;
			/**
			 * Enum constructors are implicitly private and run once per constant during class
			 * initialisation, before IdMapCache exists.
			 */
			private UmfErrorCode(MacErrorCode macErrorCode) {
				macError = macErrorCode;
			}
			/**
			 * Built after all constants exist, because an enum's constants are initialised before
			 * any static field declared below them, so values() is complete here. The constructor
			 * cannot add itself to this map, since enum constructors may not read non-constant
			 * static fields. The anonymous Callable only lets the map be built in one expression
			 * and is used once.
			 */
			private static final Map<MacErrorCode, UmfErrorCode> IdMapCache = new Callable<Map<MacErrorCode, UmfErrorCode>>() {

				@Override
				public Map<MacErrorCode, UmfErrorCode> call() {
					// Holds one entry per constant that has a MAC code. The map is filled
					// completely before it is wrapped and published.
					HashMap<MacErrorCode, UmfErrorCode> ret = new HashMap<MacErrorCode, UmfErrorCode>();
					for (UmfErrorCode ele : UmfErrorCode.values()) {
						// Skips constants without a MAC code. HashMap would accept a null key, and
						// without this check a null lookup could resolve to OperationInterrupted.
						if (ele.macError != null) {
							// If two constants ever wrap the same MacErrorCode, the one declared
							// later overwrites the earlier one. Declaration order therefore
							// decides which of them ValueOf returns.
							ret.put(ele.macError, ele);
						}
					}
					// Read-only view, so callers within the enclosing classes cannot add or remove
					// mappings after class initialisation.
					return Collections.unmodifiableMap(ret);
				}
			}.call();
			
			/**
			 * Reverse lookup from a MAC error to its constant. This is distinct from the generated
			 * valueOf(String), which matches constant names. It returns null when no constant
			 * wraps the given MacErrorCode, and it never returns OperationInterrupted.
			 */
			private final static UmfErrorCode ValueOf(MacErrorCode macError) {
				// Null is rejected explicitly instead of being passed to the map lookup, so a
				// missing code fails fast instead of reading as "not mapped".
				if (macError == null) {throw new IllegalArgumentException();}
				// A MacErrorCode with no constant here gives null, not an exception. Callers must
				// handle that null as well as the Success case.
				return IdMapCache.get(macError);
			}
		}
		
	}

}
