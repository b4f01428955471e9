package com.ralvivan.support.openapi;
import com.ralvivan.MacErrorCode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Abstract, so it is never instantiated directly. Here it only holds nested types.
 */
public abstract class StUhf {

    /**
     * Abstract, so it is never instantiated directly. Here it only serves as the enclosing scope
     * for UmcErrorCode.
     */
    public static abstract class InterrogatorModelC {

        /**
         * Wraps MacErrorCode so that a reader status can be handled as an enum.
         * OperationInterrupted is the one value with no MAC code behind it, and it is not
         * reachable through ValueOf.
         */
        public static enum UmcErrorCode {
            /**
             * 此值表示操作并未完整执行却也没有明确的失败。通常来说此错误应该不会发生。
             */
            OperationInterrupted(null),

            /**
             * 此值表示操作成功执行。
             */
            Success(MacErrorCode.MACERR_SUCCESS),

            /**
             * 命令不被支持。
             */
            CsmErrUnknownCmd(MacErrorCode.CSM_ERR_UNKNOWNCMD),

            /**
             * 预执行过程失败。
             */
            CsmErrPreExecProc(MacErrorCode.CSM_ERR_PREEXECPROC),

            /**
             * 执行完成后的后处理过程失败。
             */
            CsmErrPostExecProc(MacErrorCode.CSM_ERR_POSTEXECPROC),

            /**
             * 无效的引擎测试子命令。
             */
            CsmErrBadEngTestSubCmd(MacErrorCode.CSM_ERR_BADENGTESTSUBCMD),

            /**
             * 读取MAC寄存器时地址无效。
             */
            CsmErrMbpRdAddr(MacErrorCode.CSM_ERR_MBPRDADDR),

            /**
             * 写MAC寄存器时地址无效。
             */
            CsmErrMbpWrAddr(MacErrorCode.CSM_ERR_MBPWRADDR),

            /**
             * CPU子系统初始化失败。
             */
            CsmErrSubSysInitCpu(MacErrorCode.CSM_ERR_SUBSYSINIT_CPU),

            /**
             * 调试子系统初始化失败。
             */
            CsmErrSubSysInitDbg(MacErrorCode.CSM_ERR_SUBSYSINIT_DBG),

            /**
             * 命令子系统初始化失败。
             */
            CsmErrSubSysInitCsm(MacErrorCode.CSM_ERR_SUBSYSINIT_CSM),

            /**
             * OEM配置子系统初始化失败。
             */
            CsmErrSubSysInitOemCfg(MacErrorCode.CSM_ERR_SUBSYSINIT_OEMCFG),

            /**
             * 主机接口子系统初始化失败。
             */
            CsmErrSubSysInitHostIf(MacErrorCode.CSM_ERR_SUBSYSINIT_HOSTIF),

            /**
             * TILden接口子系统初始化失败。
             */
            CsmErrSubSysInitTilIf(MacErrorCode.CSM_ERR_SUBSYSINIT_TILIF),

            /**
             * BIST（Built-In Self Test）子系统初始化失败。
             */
            CsmErrSubSysInitBist(MacErrorCode.CSM_ERR_SUBSYSINIT_BIST),

            /**
             * 通用输入输出（GPIO）子系统初始化失败。
             */
            CsmErrSubSysInitGpio(MacErrorCode.CSM_ERR_SUBSYSINIT_GPIO),

            /**
             * 射频收发器电路（RFTC）子系统初始化失败。
             */
            CsmErrSubSysInitRftc(MacErrorCode.CSM_ERR_SUBSYSINIT_RFTC),

            /**
             * 协议子系统初始化失败。
             */
            CsmErrSubSysInitProt(MacErrorCode.CSM_ERR_SUBSYSINIT_PROT),

            /**
             * 协议调度线程尝试处于未知状态。
             */
            CsmErrProtSchedUnkSt(MacErrorCode.CSM_ERR_PROTSCHED_UNKST),

            /**
             * 协议调度线程下检测到环境噪音。
             */
            CsmErrProtSchedAmBant(MacErrorCode.CSM_ERR_PROTSCHED_AMBANT),

            /**
             * 未定义跳频描述表。
             */
            CsmErrProtSchedNoDesc(MacErrorCode.CSM_ERR_PROTSCHED_NODESC),

            /**
             * 尝试选择一个无定义的RF协议端口。
             */
            CsmErrProtSchedPortDef(MacErrorCode.CSM_ERR_PROTSCHED_PORTDEF),

            /**
             * 调度器无频率通道可供选择。
             */
            CsmErrProtSchedNoFrqCh(MacErrorCode.CSM_ERR_PROTSCHED_NOFRQCH),

            /**
             * 为选择频率通道找到的区间（region）无效。
             */
            CsmErrProtSchedBadRegion(MacErrorCode.CSM_ERR_PROTSCHED_BADREGION),

            /**
             * 失败次数不合法。
             */
            CsmErrProtSchedBadFTime(MacErrorCode.CSM_ERR_PROTSCHED_BADFTIME),

            /**
             * It has no description, but it carries a MacErrorCode, so it is indexed by ValueOf
             * like the documented entries.
             */
            CsmErrProtSchedFTUNETO(MacErrorCode.CSM_ERR_PROTSCHED_FTUNETO),

            CsmErrSubSysInitOemHwOpts(MacErrorCode.CSM_ERR_SUBSYSINIT_OEMHWOPTS),

            CsmErrSubSysInitNvMemUpd(MacErrorCode.CSM_ERR_SUBSYSINIT_NVMEMUPD),

            CsmErrBadResetKey(MacErrorCode.CSM_ERR_BAD_RESET_KEY),

            /**
             * 尝试违法地重启我们。
             */
            CsmErrDevResetFailed(MacErrorCode.CSM_ERR_DEV_RESET_FAILED),

            /**
             * 尝试NV写失败[返回原始的宏错误码]
             */
            CsmErrNvMemUpdAbortMacErrNo(MacErrorCode.CSM_ERR_NVMEMUPD_ABORT_MACERRNO),

            /**
             * 尝试的NV写地址越界。
             */
            CsmErrNvMemUpdIntMemBnds(MacErrorCode.CSM_ERR_NVMEMUPD_INT_MEMBNDS),

            /**
             * 尝试的NV写key无效。
             */
            CsmErrNvMemUpdEntryKey(MacErrorCode.CSM_ERR_NVMEMUPD_ENTRYKEY),

            /**
             * 尝试的NV写刷新缓存失败。
             */
            CsmErrNvMemUpdNvFlush(MacErrorCode.CSM_ERR_NVMEMUPD_NVFLUSH),

            /**
             * It has no description, but it carries a MacErrorCode, so it is indexed by ValueOf
             * like the documented entries.
             */
            CsmErrNvMemUpdWrVerFail(MacErrorCode.CSM_ERR_NVMEMUPD_WRVERFAIL),

            /**
             * 尝试在一频率跳跃表配置中选择未定义的频道作为起始频道。
             */
            CsmErrInvalStartChan(MacErrorCode.CSM_ERR_INVAL_START_CHAN),

            CsmErrProtSchedUnkAlgo(MacErrorCode.CSM_ERR_PROTSCHED_UNK_ALGO),

            CsmErrInvalPwrMode(MacErrorCode.CSM_ERR_INVAL_PWRMODE),

            CsmErrPwrModeCorrupt(MacErrorCode.CSM_ERR_PWRMODE_CORRUPT),

            /**
             * 尝试NV写失败。
             */
            CsmErrNvMemUpdTxFail(MacErrorCode.CSM_ERR_NVMEMUPD_TXFAIL),

            /**
             * 尝试的更新开销区域越界。
             */
            CsmErrNvMemUpdUpdBounds(MacErrorCode.CSM_ERR_NVMEMUPD_UPD_BOUNDS),

            /**
             * 尝试的NV写遇到未知的错误。
             */
            CsmErrNvMemUpdUnknown(MacErrorCode.CSM_ERR_NVMEMUPD_UNKNOWN),

            /**
             * 从软件嵌入NV写更新状态中接受一条消息超时。
             */
            CsmErrNvMemUpdRxTO(MacErrorCode.CSM_ERR_NVMEMUPD_RXTO),

            /**
             * 请求的GPIO引脚不可用。
             */
            CsmErrGpioNotAvail(MacErrorCode.CSM_ERR_GPIO_NOTAVAIL),

            /**
             * 请求的天线不可用。 更新配置区域中的天线掩码以反映系统中可用的天线。
             */
            CsmErrAntNotAvail(MacErrorCode.CSM_ERR_ANT_NOTAVAIL),

            /**
             * It has no description, but it carries a MacErrorCode, so it is indexed by ValueOf
             * like the documented entries.
             */
            CsmErrCmdNotAvailable(MacErrorCode.CSM_ERR_CMDNOTAVAILABLE),

            CsmErrNoCordicDef(MacErrorCode.CSM_ERR_NOCORDICDEF),

            /**
             * 调试子模块初始化错误。
             */
            CsmErrSubSysInitDebug(MacErrorCode.CSM_ERR_SUBSYSINIT_DEBUG),

            /**
             * 跟踪子系统模块初始化错误。
             */
            CsmErrSubSysInitTrace(MacErrorCode.CSM_ERR_SUBSYSINIT_TRACE),

            /**
             * 固件构建目标与运行时目标不匹配
             */
            CsmErrBuildTargetDeviceMismatch(MacErrorCode.CSM_ERR_BUILD_TARGET_DEVICE_MISMATCH),

            /**
             * 用户下载诊断代码运行失败
             */
            CsmErrDiagnostics(MacErrorCode.CSM_ERR_DIAGNOSTICS),

            /**
             * 初始化读写MAC寄存器操作
             */
            CsmErrSubSysInitHostIfRegsInit(MacErrorCode.CSM_ERR_SUBSYSINIT_HOSTIFREGS_INIT),

            /**
             * 在“HostIfProtSchedAlwaysHoldOnStartFreq_ToRestore”参数配置后，应用未完成频率跳跃的握手过程
             */
            CsmErrSubSysInitHandshake(MacErrorCode.CSM_ERR_SUBSYSINIT_HANDSHAKE),

            /**
             * 进入NV memory update模式时字符输入非“10”
             */
            CsmErrNvMemUpdInvalidMode(MacErrorCode.CSM_ERR_NVMEMUPD_INVALID_MODE),

            /**
             * 当设备处于critic error状态时，应用请求无效功能
             */
            CsmErrInvalidCmdWhileInCritError(MacErrorCode.CSM_ERR_INVALID_CMD_WHILE_IN_CRIT_ERROR),

            /**
             * 设备进入未知的critic error
             */
            CsmErrCriticalErrorUnknown(MacErrorCode.CSM_ERR_CRITICAL_ERROR_UNKNOWN),

            /**
             * Reserved entries are still mapped, so ValueOf returns this constant for its code
             * instead of null.
             */
            RESERVED_0x0101(MacErrorCode.RESERVED_0x0101),

            /**
             * 错误的USB描述.
             */
            HostIfErrUsbDesc(MacErrorCode.HOSTIF_ERR_USBDESC),

            /**
             * USB描述索引无效.
             */
            HostIfErrUsbDescIdx(MacErrorCode.HOSTIF_ERR_USBDESCIDX),

            /**
             * USB 端点0发送错误.
             */
            HostIfErrUsbTxEp0(MacErrorCode.HOSTIF_ERR_USBTXEP0),

            /**
             * Mapped like the other reserved entries, so ValueOf resolves this code to a constant.
             */
            RESERVED_0x0105(MacErrorCode.RESERVED_0x0105),

            /**
             * USB 接收缓冲区大小超出配置大小.
             */
            HostIfErrUsbRxBuffSz(MacErrorCode.HOSTIF_ERR_USBRXBUFFSZ),

            /**
             * 未知接收错误
             */
            HostIfErrRxUnknown(MacErrorCode.HOSTIF_ERR_RXUNKNOWN),

            /**
             * 未知发送错误
             */
            HostIfErrTxUnknown(MacErrorCode.HOSTIF_ERR_TXUNKNOWN),

            /**
             * 错误的主机接口状态.
             */
            HostIfErrBadIfState(MacErrorCode.HOSTIF_ERR_BADIFSTATE),

            /**
             * Mapped like the other reserved entries, so ValueOf resolves this code to a constant.
             */
            RESERVED_0x010A(MacErrorCode.RESERVED_0x010A),

            /**
             * 不认识的主机接口读写地址.
             */
            HostIfErrRegAddr(MacErrorCode.HOSTIF_ERR_REGADDR),

            /**
             * Mapped like the other reserved entries, so ValueOf resolves this code to a constant.
             */
            RESERVED_0x010C(MacErrorCode.RESERVED_0x010C),

            /**
             * 确认USB描述表或USB描述结构错误.
             */
            HostIfErrUsbDescInit(MacErrorCode.HOSTIF_ERR_USBDESCINIT),

            /**
             * 错误的CMDREG 或 ACCREG的设置情况.
             */
            HostIfErrSelectorBnds(MacErrorCode.HOSTIF_ERR_SELECTORBNDS),

            /**
             * Mapped like the other reserved entries, so ValueOf resolves this code to a constant.
             */
            RESERVED_0x010F(MacErrorCode.RESERVED_0x010F),

            /**
             * 数据包分配器缓冲区大小小于主机接口包.
             */
            HostIfErrPktAlign(MacErrorCode.HOSTIF_ERR_PKTALIGN),

            HostIfErrBadRawMode(MacErrorCode.HOSTIF_ERR_BADRAWMODE),

            /**
             * 尝试配置主机接口未知链接状态
             */
            HostIfErrUnkLnkState(MacErrorCode.HOSTIF_ERR_UNKLNKSTATE),

            /**
             * USB发生未知的建立请求
             */
            HostIfErrUnkUsbSetup(MacErrorCode.HOSTIF_ERR_UNKUSBSETUP),

            /**
             * UART接收缓冲区大小超限
             */
            HostIfErrUartRxBuffSz(MacErrorCode.HOSTIF_ERR_UARTRXBUFFSZ),

            /**
             * 意外的内部错误
             */
            HostIfErrRawModeCtl(MacErrorCode.HOSTIF_ERR_RAWMODECTL),

            /**
             * 未知的主机接口
             */
            HostIfErrUnkHostIf(MacErrorCode.HOSTIF_ERR_UNKHOSTIF),

            /**
             * 未知的寄存器标准
             */
            HostIfErrUnkRegStd(MacErrorCode.HOSTIF_ERR_UNKREGSTD),

            /**
             * 正在使用的调试ID
             */
            HostIfErrDebugId(MacErrorCode.HOSTIF_ERR_DEBUGID),

            /**
             * 调试接收缓冲区中的数据溢出
             */
            HostIfErrDebugOverFlow(MacErrorCode.HOSTIF_ERR_DEBUGOVERFLOW),

            /**
             * 无效寄存器的读请求
             */
            HostIfErrRegReadOnly(MacErrorCode.HOSTIF_ERR_REGREADONLY),

            /**
             * 无效寄存器的写请求
             */
            HostIfErrRegWriteOnly(MacErrorCode.HOSTIF_ERR_REGWRITEONLY),

            /**
             * <tt>ProtSchedBadHopfreqRegionsDef</tt>已被程序修改
             */
            HostIfErrBadRegionInitValues(MacErrorCode.HOSTIF_ERR_BADREGIONINITVALUES),

            /**
             * 无效引擎测试参数
             */
            HostIfErrInvalidEngtestArg(MacErrorCode.HOSTIF_ERR_INVALIDENGTESTARG),

            /**
             * 无效setfrq命令参数
             */
            HostIfErrInvalidSetFreqArg(MacErrorCode.HOSTIF_ERR_INVALIDSETFREQARG),

            /**
             * 无效rssi滤波系数
             */
            HostIfErrInvalidRssiFiltering(MacErrorCode.HOSTIF_ERR_INVALID_RSSI_FILTERING),

            /**
             * 无效读取标签的ACC个数
             */
            HostIfErrInvalidTagAccCnt(MacErrorCode.HOSTIF_ERR_INVALID_TAGACC_CNT),

            /**
             * 无效的频带配置模式
             */
            HostIfErrInvalidBwMode(MacErrorCode.HOSTIF_ERR_INVALID_BW_MODE),

            /**
             * 无效OEM MAC 寄存器初始化配置控制寄存器配置
             */
            HostIfErrOemMacRegInitCtrlError(MacErrorCode.HOSTIF_ERR_OEM_MAC_REG_INIT_CTRL_ERROR),

            /**
             * 无效OEM MAC 寄存器初始化配置写错误
             */
            HostIfErrOemMacRegInitWriteError(MacErrorCode.HOSTIF_ERR_OEM_MAC_REG_INIT_WRITE_ERROR),

            /**
             * 协议不支持截断的ISO180006B CRC.
             */
            ProtocolErrTruncationUnsupported(MacErrorCode.PROTOCOL_ERR_TRUNCATION_UNSUPPORTED),

            /**
             * 选择频率通道无效
             */
            RftcErrBadFrqChan(MacErrorCode.RFTC_ERR_BADFRQCHAN),

            /**
             * 不知道的跳频模式
             */
            RftcErrBadHopMode(MacErrorCode.RFTC_ERR_BADHOPMODE),

            /**
             * PLL 无法在指定的时间内锁定.
             */
            RftcErrPllFailedToLock(MacErrorCode.RFTC_ERR_PLLFAILEDTOLOCK),

            /**
             * 等待AD完成发生了超时
             */
            RftcErrXcvrAdcTimedOut(MacErrorCode.RFTC_ERR_XCVRADC_TIMEDOUT),

            /**
             * 等待磁带过滤器自动调整完成超时.
             */
            RftcErrFiltTuneTimeout(MacErrorCode.RFTC_ERR_FILTTUNE_TIMEOUT),

            /**
             * 环境温度过热.
             */
            RftcErrAmbientTempTooHot(MacErrorCode.RFTC_ERR_AMBIENTTEMPTOOHOT),

            /**
             * 转发器温度过热.
             */
            RftcErrXcvrTempTooHot(MacErrorCode.RFTC_ERR_XCVRTEMPTOOHOT),

            /**
             * 功率放大器(PA)温度过热.
             */
            RftcErrPaTempTooHot(MacErrorCode.RFTC_ERR_PATEMPTOOHOT),

            /**
             * 功率放大器(PA)温度突然更改过大.
             */
            RftcErrPaDeltaTempTooBig(MacErrorCode.RFTC_ERR_PADELTATEMPTOOBIG),

            /**
             * backlobe level过高
             */
            RftcErrRevPwrLevTooHigh(MacErrorCode.RFTC_ERR_REVPWRLEVTOOHIGH),

            /**
             * 请求的中频低噪声放大器增益(IF LNA gain)在中频低噪声放大器脚注表中不可用
             */
            RftcErrBadIflnaGain(MacErrorCode.RFTC_ERR_BADIFLNAGAIN),

            /**
             * RF传输失败了.
             */
            RftcErrTxRfBitFailed(MacErrorCode.RFTC_ERR_TXRF_BIT_FAILED),

            /**
             * 射频传输中断.
             */
            RftcErrTxRfByteFailed(MacErrorCode.RFTC_ERR_TXRF_BYTE_FAILED),

            /**
             * 射频传输中断，在传输标志位时失败.
             */
            RftcErrTxRfEotFailed(MacErrorCode.RFTC_ERR_TXRF_EOT_FAILED),

            /**
             * 射频传输失败，在传输前导码时.
             */
            RftcErrTxRfPreamFailed(MacErrorCode.RFTC_ERR_TXRF_PREAM_FAILED),

            /**
             * 射频传输失败，在传输同步标志时.
             */
            RftcErrTxRfFsyncFailed(MacErrorCode.RFTC_ERR_TXRF_FSYNC_FAILED),

            /**
             * 避免接受中断超时.
             */
            RftcErrRxRfIsrTimeout(MacErrorCode.RFTC_ERR_RXRF_ISR_TIMEOUT),

            /**
             * 外部供应商EPC链接参数配置文件，检测结果不规则.
             */
            RftcErrInvalidLinkParms(MacErrorCode.RFTC_ERR_INVALIDLINKPARMS),

            /**
             * 软件超时与包提前互动超时.
             */
            RftcErrRxRfInterPktTimeout(MacErrorCode.RFTC_ERR_RXRF_INTERPKTTIMEOUT),

            /**
             * 标签链接配置文件中标题信息丢失.
             */
            RftcErrNoLinkProfHdr(MacErrorCode.RFTC_ERR_NO_LINKPROFHDR),

            /**
             * 检测到刷新很可能是错误的.
             */
            RftcErrProfileInvalid(MacErrorCode.RFTC_ERR_PROFILE_INVALID),

            /**
             * 从标签的AID计算得到的"dbm"值超过了"RFTC"支持的值.
             */
            RftcErrDbmValOutOfRange(MacErrorCode.RFTC_ERR_DBMVALOUTOFRANGE),

            /**
             * 转发器温度超过手动控制对象产生的电源配置文件的温度范围.
             */
            RftcErrFwdPwrLevTooHigh(MacErrorCode.RFTC_ERR_FWDPWRLEVTOOHIGH),

            /**
             * 未定义对象的初级电源表达式被处理.
             */
            RftcErrNoGrossPwrEntry(MacErrorCode.RFTC_ERR_NO_GROSSPWRENTRY),

            /**
             * 发射功率太高.
             */
            RftcErrTargetPwrTooHigh(MacErrorCode.RFTC_ERR_TARGETPWRTOOHIGH),

            /**
             * Mapped like the other reserved entries, so ValueOf resolves this code to a constant.
             */
            RESERVED_0x0318(MacErrorCode.RESERVED_0x0318),

            /**
             * 天线未连接.
             */
            RftcErrAntennaDisconnected(MacErrorCode.RFTC_ERR_ANTENNADISCONNECTED),

            /**
             * 指定的硬件选项号太高.
             */
            RftcErrUnrecHwOptFormat(MacErrorCode.RFTC_ERR_UNREC_HWOPTFORMAT),

            /**
             * OEM配置文件提供了未定义的OEM向前的硬件选项.
             */
            RftcErrHwOptBadFwdPwrOpt(MacErrorCode.RFTC_ERR_HWOPT_BADFWDPWROPT),

            /**
             *  OEM配置文件提供了未定义的OEM向后的硬件选项.
             */
            RftcErrHwOptBadRevPwrOpt(MacErrorCode.RFTC_ERR_HWOPT_BADREVPWROPT),

            /**
             * OEM配置文件提供了未定义的长期过滤硬件选项.
             */
            RftcErrHwOptBadDrmFiltOpt(MacErrorCode.RFTC_ERR_HWOPT_BADDRMFILTOPT),

            /**
             * OEM配置文件提供了未定义的环境温度硬件选项.
             */
            RftcErrHwOptBadAmbTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADAMBTEMPOPT),

            /**
             * OEM配置文件提供了未定义的功率放大器硬件选项.
             */
            RftcErrHwOptBadPaTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADPATEMPOPT),

            /**
             * OEM配置文件提供了未定义的转发器温度硬件选项.
             */
            RftcErrHwOptBadXcvrTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADXCVRTEMPOPT),

            /**
             * OEM配置文件提供了未定义的天线感应硬件选项.
             */
            RftcErrHwOptBadAntSensOpt(MacErrorCode.RFTC_ERR_HWOPT_BADANTSENSOPT),

            /**
             * IFLNA增益范围无效.
             */
            RftcErrBadIfLnaAgcRange(MacErrorCode.RFTC_ERR_BADIFLNAAGCRANGE),

            /**
             * OEM频率选择表由无效的频率选择引用.
             */
            RftcErrLprofBadSelector(MacErrorCode.RFTC_ERR_LPROFBADSELECTOR),

            /**
             * 要求表执行无效的转发器地址.
             */
            RftcErrBadXcvrAddr(MacErrorCode.RFTC_ERR_BADXCVRADDR),

            /**
             * 要求表执行的转发器地址不属于，不是公共的，并且不是支持转发器地址列表之一.
             */
            RftcErrXcvrAddrNotInList(MacErrorCode.RFTC_ERR_XCVRADDRNOTINLIST),

            /**
             * 要求的RFLNA增益非法.
             */
            RftcErrBadRflnaGainReq(MacErrorCode.RFTC_ERR_BAD_RFLNA_GAIN_REQ),

            /**
             * 要求的IFLNA增益非法.
             */
            RftcErrBadIflnaGainReq(MacErrorCode.RFTC_ERR_BAD_IFLNA_GAIN_REQ),

            /**
             * 要求的AGC mixer增益非法.
             */
            RftcErrBadAgcMixGainReq(MacErrorCode.RFTC_ERR_BAD_AGCMIX_GAIN_REQ),

            /**
             * OEM配置中未定义的功率误差补偿选项.
             */
            RftcErrHwOptBadFwdPwrCompOpt(MacErrorCode.RFTC_ERR_HWOPT_BADFWDPWRCOMPOPT),

            /**
             * 射频不支持当前设置的PLL分配器值.
             */
            RftcErrInvalidPllDividerValue(MacErrorCode.RFTC_ERR_INVALID_PLL_DIVIDER_VALUE),

            /**
             * 无法设置外部SJC振荡器的跃迁目标频率.
             */
            RftcErrSjcExternalLoTooLow(MacErrorCode.RFTC_ERR_SJC_EXTERNALLOTOOLOW),

            /**
             * RF Applications Engineer未设置外部SJC振荡器.
             */
            RftcErrSjcExternalLoNotSelected(MacErrorCode.RFTC_ERR_SJC_EXTERNALLONOTSELECTED),

            /**
             * SJC无法锁定在电梯频率通道的底部.
             */
            RftcErrBadLoSource(MacErrorCode.RFTC_ERR_BADLOSOURCE),

            /**
             * 发生通用错误码，因为其原因是尚未定义的其中一个.
             */
            RftcErrGeneralRandomData(MacErrorCode.RFTC_ERR_GENERALRANDOMDATA),

            /**
             * 健康检测未通过.如果设备不能发射，需要PA硬件,且必须联系相关人员.
             */
            RftcErrXvcrHealthCheckFail(MacErrorCode.RFTC_ERR_XVCR_HEALTH_CHECK_FAIL),

            /**
             * 无效的OEM配置profile头.
             */
            RftcErrInvalidOemProfileHeader(MacErrorCode.RFTC_ERR_INVALID_OEM_PROFILE_HEADER),

            /**
             * 当TX和RX CTLINO重叠，自动接收失败FIFO状态.
             */
            RftcErrAutoReadRxFifo(MacErrorCode.RFTC_ERR_AUTO_READ_RX_FIFO),

            /**
             * 不能校准收发器到特殊的PDET通道.
             */
            RftcErrDcOffsetCalibration(MacErrorCode.RFTC_ERR_DC_OFFSET_CALIBRATION),

            /**
             * 当校准动态LBT RSSI偏差时，接收器不能够锁定，可能发觉所有通道是占用的.
             */
            RftcErrLbtRssiCalibration(MacErrorCode.RFTC_ERR_LBT_RSSI_CALIBRATION),

            /**
             * 校准born配置错误.
             */
            RftcErrPaBiasCalConfig(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_CONFIG),

            /**
             * 发送PA功率等级超过极限.
             */
            RftcErrFwdPwrLevError(MacErrorCode.RFTC_ERR_FWDPWRLEVERROR),

            /**
             * 一个或多个disp inp引脚被配置成PA born的DAC控制模式，不兼容TX CTLINO模式.
             */
            RftcErrHwOptBadPaBiasDacCtl(MacErrorCode.RFTC_ERR_HWOPT_BADPABIASDACCTL),

            /**
             * 电力校准误差太大.在常亮时更新校准表.
             */
            RftcErrPaBiasCalMeasurement(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_MEASUREMENT),

            /**
             * 使用PA born校准表，不存在有效的校准条目.
             */
            RftcErrPaBiasCalNotFound(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_NOT_FOUND),

            /**
             * 指定的GROSS GAIN配置无效.
             */
            RftcErrGrossGainConfigInvalid(MacErrorCode.RFTC_ERR_GROSSGAIN_CONFIG_INVALID),

            /**
             * 尝试使用SJC,不能用于R500.
             */
            RftcErrSjcNotAvailableR500(MacErrorCode.RFTC_ERR_SJC_NOT_AVAILABLE_R500),

            /**
             * 试图用指定的参数校正大收益,用于R500.
             */
            RftcErrGrossGainCalibration(MacErrorCode.RFTC_ERR_GROSSGAIN_CALIBRATION),

            /**
             * 无效的尝试IO寄存器.
             */
            IoInvalRdMask(MacErrorCode.IO_INVAL_RDMASK),

            /**
             * 无效的尝试写入一个只读的IO寄存器.
             */
            IoInvalWrMask(MacErrorCode.IO_INVAL_WRMASK),

            /**
             * 尝试RAM无效地址.
             */
            IoInvalPtrRam(MacErrorCode.IO_INVAL_PTR_RAM),

            /**
             * 尝试用无效的地址访问过程内存.
             */
            IoInvalPtrNv(MacErrorCode.IO_INVAL_PTR_NV),

            /**
             * 尝试用非字对齐的方式访问过程内存.
             */
            IoInvalPtrNvAlign(MacErrorCode.IO_INVAL_PTR_NV_ALIGN),

            /**
             * 控制器未能执行读写操作.
             */
            IoNvLockErr(MacErrorCode.IO_NV_LOCK_ERR),

            /**
             * 编程/读取过程内存错误.
             */
            IoNvProgErr(MacErrorCode.IO_NV_PROG_ERR),

            /**
             * OEM配置外部指针串入非法地址.
             */
            IoOemCfgAddrBounds(MacErrorCode.IO_OEMCFG_ADDR_BOUNDS),

            /**
             * 非法地址(程序地址)尝试读取OEM内存空间.
             */
            IoOemCfgNvBounds(MacErrorCode.IO_OEMCFG_NV_BOUNDS),

            /**
             * OEM配置格式密钥非法.
             */
            IoOemCfgFmtKey(MacErrorCode.IO_OEMCFG_FMT_KEY),

            /**
             * 不能刷新内存缓存到过程内存.
             */
            IoOemCfgFlush(MacErrorCode.IO_OEMCFG_FLUSH),

            /**
             * OEM配置加载或复制到配置时失败格式化.
             */
            IoOemCfgFormat(MacErrorCode.IO_OEMCFG_FORMAT),

            /**
             * 未知大小写由使用者尝试─读或写IO寄存器定义为保留.
             */
            IoInvalIoRsvd(MacErrorCode.IO_INVAL_IORSVD),

            /**
             * 配置字符串有无效的类型字段. Highest nibble必须设置成0x80以表示字符串.
             */
            IoOemCfgStringType(MacErrorCode.IO_OEMCFG_STRING_TYPE),

            /**
             * 配置字符串长度无效.长度太大或太小.
             */
            IoOemCfgStringLength(MacErrorCode.IO_OEMCFG_STRING_LENGTH),

            /**
             * 配置字符串有无效的字符.
             */
            IoOemCfgStringCharacter(MacErrorCode.IO_OEMCFG_STRING_CHARACTER),

            /**
             * 无效的或当前内存(NV memory)的序列号.
             */
            IoOemCfgStringCurrentInvalid(MacErrorCode.IO_OEMCFG_STRING_CURRENT_INVALID),

            /**
             * OEM 第一个包的配置key无效.
             */
            IoOemCfgFormatKeyInvalid(MacErrorCode.IO_OEMCFG_FORMAT_KEY_INVALID),

            /**
             * OEM 第一个包的配置值无效.
             */
            IoOemCfgFormatConfigurationInvalid(MacErrorCode.IO_OEMCFG_FORMAT_CONFIGURATION_INVALID),

            /**
             * 无效的非易失性内存区扇区号.
             */
            IoInvalNvSector(MacErrorCode.IO_INVAL_NV_SECTOR),

            /**
             * TILden/IO通信错误, 发生读/写地址不同.
             */
            TildenIfErrAddrMismat(MacErrorCode.TILDENIF_ERR_ADDRMISMAT),

            /**
             * TILden/IO通信错误,写进地址寄存器实际的地址值不同与被写写入的相同.
             */
            TildenIfErrRdFailSafe(MacErrorCode.TILDENIF_ERR_RDFAILSAFE),

            /**
             * 试图改变的TILden封套没有指定的电源模式.
             */
            TildenIfErrInvalPwrSt(MacErrorCode.TILDENIF_ERR_INVALPWRST),

            /**
             * TI/Den 只支持-38dBm和-42dBm,用于R500.
             */
            TildenIfErrInvalidSettingR500(MacErrorCode.TILDENIF_ERR_INVALID_SETTING_R500),

            /**
             * 不能预期与RF子系统通信.
             */
            BistErrRfIoRegChk(MacErrorCode.BIST_ERR_RF_IO_REG_CHK),

            /**
             * RF寄存器读或写操作非法.
             */
            BistErrRfRegBits(MacErrorCode.BIST_ERR_RF_REG_BITS),

            /**
             * This ends the constant list. New constants go above it, and each needs a non-null
             * MacErrorCode if it should be found by ValueOf.
             */
            ;

            /**
             * Reverse index from a MAC code number to its constant, built once during class
             * initialization. Java runs this static initializer after every enum constant has been
             * constructed, so values() already holds the full list here. The anonymous Callable is
             * called immediately, only to compute this one value.
             */
            private static final Map<Integer, UmcErrorCode> IdMapCache = new Callable<Map<Integer, UmcErrorCode>>() {
                @Override
                public Map<Integer, UmcErrorCode> call() {
                    // Local and never handed out except through the read-only wrapper below, so
                    // the map's contents cannot change after class initialization.
                    HashMap<Integer, UmcErrorCode> ret = new HashMap<Integer, UmcErrorCode>();
                    // The map is built from values(), so a constant added to the list above is
                    // picked up with no edit here.
                    for (UmcErrorCode ele : UmcErrorCode.values()) {
                        // Constants with no MacErrorCode are left out of the index. Today that is
                        // only OperationInterrupted, so ValueOf never returns it.
                        if (ele.macError != null) {
                            // If two constants carried MacErrorCodes with the same code, put would
                            // overwrite, and the constant declared later would win.
                            ret.put(ele.macError.getCode(), ele);
                        }
                    }
                    // The field is final and set during class initialization, so every thread sees
                    // this map fully built. Concurrent reads need no locking.
                    return Collections.unmodifiableMap(ret);
                }
            }.call();

            /**
             * Null only for OperationInterrupted. Everywhere else it holds exactly one
             * MacErrorCode, and that code's number is what ValueOf looks up.
             */
            private final MacErrorCode macError;

            /**
             * Enum constructors cannot read IdMapCache, because static fields are not yet set
             * while the constants are being built. This constructor only stores its argument.
             */
            private UmcErrorCode(final MacErrorCode macErrorCode) {
                macError = macErrorCode;
            }

            /**
             * Looks a constant up by its numeric MAC code. It returns null for a code with no
             * constant, and for any code not in the index, so callers must check for null. The int
             * is boxed to Integer for the lookup, which matches the keys stored from getCode().
             * This is separate from the enum's built-in valueOf(String), which looks up by
             * constant name.
             */
            public static final UmcErrorCode ValueOf(int macError) {
                return IdMapCache.get(macError);
            }
        }

    }
}
