package com.ralvivan;

import android.util.Pair;

import com.ralvivan.UhfReader2.Values.IntValue;
import com.ralvivan.UhfReader2.Values.ShortValue;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Bytes;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Adapts the UhfReader2 API onto a UhfRadio by converting argument and result types. Every public
 * radio call is synchronized on this adapter, so calls through one instance never overlap.
 */
public class UhfReaderAdapter extends UhfReader2 {

	private final UhfRadio commander;

	/**
	 * The constructor is private, so instances come only from this factory and always wrap the
	 * given commander.
	 */
	public final static UhfReaderAdapter create(UhfRadio complexCommander) {
		return new UhfReaderAdapter(complexCommander);
	}

	private UhfReaderAdapter(UhfRadio complexCommander) {
		commander = complexCommander;
	}

	/**
	 * Reports whether the wrapped commander is connected.
	 */
	public synchronized boolean isEnabled() {
		return commander.isConnected();
	}

	public UhfRadio getCommander() {
		return commander;
	}

	/**
	 * Resets the radio through the commander; the adapter keeps its commander reference
	 * afterwards.
	 */
	public final synchronized void release() {
		commander.resetRadio();
	}

	// --- Status API ---

	@Override
	public synchronized RfidStatus getStatus() {
		// Maps the commander's latest result code to a status; the radio is not queried again.
		return RfidStatus.fromProtocol(commander.getResultCode());
	}

	// --- Register API ------
	@Override
	public synchronized void setRegister(final ShortValue pAddress, final IntValue pData) throws IOException {
		commander.getCoreCommander().writeRegister(pAddress.toShort(), pData.toInt());
	}

	@Override
	public synchronized Integer getRegister(final ShortValue pAddress) throws IOException, TimeoutException {
		return commander.getCoreCommander().readRegister(pAddress.toShort());
	}

	@Override
	public synchronized Boolean setRegisterBanked(final ShortValue pAddress,
			final ShortValue pBank, final IntValue pData)
			throws IOException, TimeoutException {
		// Returns true whenever the write returns without an exception, because no result is read
		// back from the radio.
		commander.getCoreCommander().writeRegisterBanked(pAddress.toShort(), pBank.toShort(), pData.toInt());
		return true;
	}

	@Override
	public synchronized Integer getRegisterBanked(final ShortValue pAddress,
			final ShortValue pBank) throws IOException, TimeoutException {
		return commander.getCoreCommander().readRegisterBanked(pAddress.toShort(), pBank.toShort());
	}

	@Override
	public synchronized RegisterInfo getRegisterInfo(ShortValue pTagNumber) throws IOException, TimeoutException {
		return RegisterInfo.fromProtocol(commander.getCoreCommander().getTagInfo(pTagNumber.toShort()));
	}

	@Override
	public synchronized Boolean setRadioMode(RadioOperationMode pMode) throws IOException {
		commander.setContinuousMode(RadioOperationMode.Converter.toProtocol(pMode));
		return true;
	}

	@Override
	public synchronized RadioOperationMode getRadioMode() throws IOException, TimeoutException {
		UhfRadio.UhfTypes.ContinuousMode mode = commander.getContinuousMode();
		return RadioOperationMode.Converter.fromProtocol(mode);
	}

	// -- Radio/Power on/off control ---------

	@Override
	public synchronized Boolean setRadioPowerState(RadioPowerState pPowerState)
			throws IOException, TimeoutException, InterruptedException {
		try {
			commander.setPowerMode(RadioPowerState.Converter.toProtocol(pPowerState));
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public synchronized RadioPowerState getRadioPowerState() throws IOException, TimeoutException {
		UhfRadio.UhfTypes.PowerMode mode = commander.getPowerMode();
		return RadioPowerState.Converter.fromProtocol(mode);
	}

	@Override
	public synchronized boolean setProfile(IntValue pKey)
			throws IOException, TimeoutException, InterruptedException {
		try {
			commander.setLinkProfile(pKey.toByte());
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public synchronized Integer getProfileCount() throws IOException, TimeoutException {
		return commander.getFrequencyIndex();
	}

	@Override
	public synchronized ProfileConfig getProfile(IntValue pKey)
			throws IOException,
			TimeoutException, InterruptedException {
		UhfRadio.UhfTypes.TagInfo profileResult = null;
		ProfileConfig profileConfig = null;
		try {
			profileResult = commander.getTagInfo(pKey.toByte());
			profileConfig = ProfileConfig.fromProtocol(profileResult);
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return profileConfig;
	}

	@Override
	public synchronized Boolean setProfileSetting(IntValue pProfileID, ShortValue pFrequencyKey, ShortValue pProfileParameters)
			throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;

		try {
			// Returns the commander's own result, or null on a RadioException.
			success = commander.setFrequencyTable(pProfileID.toByte(), pFrequencyKey.toByte(), pProfileParameters.toShort());
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized Short getProfileSetting(IntValue pProfileID, ShortValue pFrequencyKey)
			throws IOException, TimeoutException, InterruptedException {
		Short value = null;
		try {
			// Returns null when the radio raises a RadioException.
			value = commander.readTransceiverRegister(pProfileID.toByte(), pFrequencyKey.toByte());
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return value;
	}

	// ---- Antenna management --------------

	@Override
	public synchronized AntennaPortState getAntennaPortState(IntValue pAntennaNumber)
			throws IOException, TimeoutException, InterruptedException {
		UhfRadio.UhfTypes.AntennaSense ret = null;
		AntennaPortState portState = null;
		try {
			// Returns null when the radio raises a RadioException; other exceptions propagate.
			ret = commander.getAntennaSense(pAntennaNumber.toInt());
			portState = AntennaPortState.fromProtocol(ret);
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return portState;
	}

	@Override
	public synchronized Boolean setAntennaPortState(IntValue pAntenna, AntennaPortState.State pPowerState)
			throws IOException, TimeoutException,
			InterruptedException {
		Boolean success = null;
		try {
			// Returns the commander's own result, or null on a RadioException.
			success = commander.setAntennaPowerRaw(pAntenna.toInt(), AntennaPortState.State.Converter.toProtocol(pPowerState));
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized Boolean setAntennaPowerConfig(IntValue pAntenna, AntennaPowerConfig pConfig)
			throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// Returns the commander's own result, or null on a RadioException.
			success = commander.setAntennaPowerOem(pAntenna.toInt(), pConfig.toProtocol());
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized AntennaPowerConfig getAntennaPowerConfig(IntValue pAntenna)
			throws IOException, TimeoutException,
			InterruptedException {
		UhfRadio.UhfTypes.AntennaConfig ret = null;
		AntennaPowerConfig powerConfig  = null;
		try {
			// Returns null when the radio raises a RadioException.
			ret = commander.getAntennaConfig(pAntenna.toInt());
			powerConfig = AntennaPowerConfig.fromProtocol(ret);
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return powerConfig;
	}

	// ---- Tag select criteria set up -----

	@Override
	public synchronized Boolean setSelectCriteria(SelectCriteria pParms,
			Void pReserved) throws InterruptedException, IOException,
			TimeoutException {
		// pReserved is ignored, and only the converted criteria are sent.
		return commander.setSelectCriteria(pParms.toProtocol());
	}

	@Override
	public synchronized SelectCriteria getSelectCriteria() throws IOException, TimeoutException {
		return SelectCriteria.fromProtocol(commander.getSelectCriteria());
	}

	public synchronized SelectCriterion getSelectCriterion(int pCriterionNumber) throws IOException, TimeoutException {
		return SelectCriterion.fromProtocol(commander.getSelectCriterion(pCriterionNumber));
	}

	public synchronized boolean isSelectCriterionEnabled(int pCriterionNumber) throws IOException, TimeoutException {
		return commander.isSelectCriterionEnabled(pCriterionNumber);
	}

	// ---- Tag singulation set up ---------

	@Override
	public synchronized Boolean setInventoryCriteria(
			SingulationCriteria pParms, Void flags)
			throws IOException, TimeoutException {
		// The flags argument is ignored, and only the converted criteria are sent.
		return commander.setInventoryCriteria(pParms.toProtocol());
	}

	@Override
	public synchronized SingulationCriteria getInventoryCriteria() throws IOException, TimeoutException {
		return SingulationCriteria.fromProtocol(commander.getSingulationCriteria());
	}

	@Override
	public synchronized Boolean setQueryTarget(QueryTarget pGroup) throws IOException, TimeoutException {
		return commander.setQueryGroup(pGroup.toProtocol());
	}

	@Override
	public synchronized QueryTarget getQueryTarget() throws IOException, TimeoutException {
		return QueryTarget.fromProtocol(commander.getQueryGroup());
	}

	@Override
	public synchronized Boolean setSingulationType(SingulationType pType) throws IOException, TimeoutException {
		return commander.setQAlgorithmType(SingulationType.Converter.toProtocol(pType));
	}

	@Override
	public synchronized SingulationType getSingulationType() throws IOException, TimeoutException {
		return SingulationType.fromProtocol(commander.getQAlgorithmType());
	}

	@Override
	public synchronized Boolean setSingulationAlgorithm(
			SingulationType pType,
			Reference<SingulationAlgorithm> pParms) throws IOException,
			TimeoutException {
		// Only the referent of pParms is sent, and pType is not passed on. A cleared Reference
		// returns null from get(), and the call then throws NullPointerException.
		return  commander.setQAlgorithm(pParms.get().toProtocol());
	}

	@Override
	public synchronized Boolean getSingulationAlgorithm(SingulationType pType,
			AtomicReference<SingulationAlgorithm> pParms) throws IOException,
			TimeoutException {
		UhfRadio.UhfTypes.QAlgorithm ret = commander.getQAlgorithm(SingulationType.Converter.toProtocol(pType));
		// pParms is set only when the commander returns an algorithm. On false it keeps whatever
		// it held before.
		if(ret == null){
			return false;
		}else{
			pParms.set(SingulationAlgorithm.fromProtocol(ret));
			return true;
		}
	}

	@Override
	public synchronized MacErrorCode executeInventory(
			InventoryCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {

		MacErrorCode result;
		try {
			commander.inventory(pParms.common.tagStopCount.toByte(), flags.performSelect, flags.performPostMatch, pParms.common.callback);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			// Radio failures come back as their MAC error code rather than as an exception.
			// IOException, TimeoutException and InterruptedException still propagate to the
			// caller.
			result = e.getMacError();
		}  catch (AbortException e) {
			e.printStackTrace();
			// An AbortException is treated as impossible for this call and turned into an
			// AssertionError, an Error that callers catching Exception will not intercept.
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode executeReadTag(ReadTagCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		MacErrorCode result;
		try {
			// The 32-bit access password is expanded to exactly 4 bytes before it is wrapped,
			// which is the same conversion Converters.toAccessPassword performs.
			commander.readTag(StUhf.AccessPassword.getNewInstance(Bytes.toBytes(pParms.accessPassword.toInt(), 4))
					, pParms.common.tagStopCount.toByte(), flags.performSelect, flags.performPostMatch,
					Converters.toBank(pParms.readParms.bank), pParms.readParms.offset.toShort(), pParms.readParms.count.toByte(), pParms.common.callback);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (AbortException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode executeWriteTag(WriteTagCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		@SuppressWarnings("unchecked")
		ArrayList<Pair<Short,Short>> pointer2Data=new ArrayList<Pair<Short,Short>>();

		// Build (word pointer, data) pairs for the chosen write type
		switch(pParms.writeType){
		case RFID_18K6C_WRITE_TYPE_SEQUENTIAL:
			// Word pointers rise by one from the start offset, one per data word; an offset of 4
			// with three data words yields pointers 4, 5 and 6.
			for(int uint = pParms.writeParms.sequential.offset.toInt(),i=0;
					i<pParms.writeParms.sequential.data.size();
					i++,uint++){
				// Each pointer is narrowed through ShortValue, so a run that passes the short
				// range depends on ShortValue.of for its result.
				pointer2Data.add(new Pair<Short,Short>(ShortValue.of(uint).toShort(), pParms.writeParms.sequential.data.get(i).toShort()));
			}
			break;
		case RFID_18K6C_WRITE_TYPE_RANDOM:
			// The loop length comes from the data list, so the offsets list needs at least as many
			// entries as data, and offsets[i] is paired with data[i]. Empty data produces an empty
			// pointer list.
			for(int i = 0 ; i<pParms.writeParms.random.data.size() ; i++){
				pointer2Data.add(new Pair<Short,Short>(pParms.writeParms.random.offsets.get(i).toShort(), pParms.writeParms.random.data.get(i).toShort()));
			}
			break;
		}
		MacErrorCode result;
		try {
			commander.writeTag(
					Converters.toAccessPassword(pParms.accessPassword),
					pParms.common.tagStopCount.toByte(),
					flags.performSelect,
					flags.performPostMatch,
					Converters.toBank(pParms.writeParms.sequential.bank),
					pointer2Data,
					pParms.common.callback);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (AbortException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode executeKill(KillCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		MacErrorCode result;
		try {
			// This call needs both the access password and the kill password, each converted to 4
			// bytes.
			commander.kill(Converters.toAccessPassword(pParms.accessPassword),
					pParms.common.tagStopCount.toByte(),
					flags.performSelect,
					flags.performPostMatch,
					Converters.toKillPassword(pParms.killParms.killPassword),
					pParms.common.callback);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (AbortException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode executeLock(LockCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		MacErrorCode result;
		try {
			// The permission flags go in a fixed order: kill password, access password, EPC, TID
			// and then user memory, each as locked followed by perma-locked. That order has to
			// match the commander's parameter list.
			commander.lock(
					Converters.toAccessPassword(pParms.accessPassword),
					pParms.common.tagStopCount.toByte(),
					flags.performSelect,
					flags.performPostMatch,
					pParms.lockParms.permissions.killPassword.isLocked(),
					pParms.lockParms.permissions.killPassword.isPermaLocked(),
					pParms.lockParms.permissions.accessPassword.isLocked(),
					pParms.lockParms.permissions.accessPassword.isPermaLocked(),
					pParms.lockParms.permissions.epcMemory.isLocked() ,
					pParms.lockParms.permissions.epcMemory.isPermaLocked(),
			        pParms.lockParms.permissions.tidMemory.isLocked() ,
			        pParms.lockParms.permissions.tidMemory.isPermaLocked() ,
			        pParms.lockParms.permissions.userMemory.isLocked() ,
			        pParms.lockParms.permissions.userMemory.isPermaLocked() ,
					pParms.common.callback);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (AbortException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
		}

	@Override
	public synchronized MacErrorCode executeBlockWrite(
			BlockWriteCommand pBWParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		MacErrorCode result;
		try {
			commander.blockWrite(Converters.toAccessPassword(pBWParms.accessPassword),
					pBWParms.common.tagStopCount.toByte(),
					flags.performSelect,
					flags.performPostMatch,
					Converters.toBank(pBWParms.blockWriteParms.bank),
					pBWParms.blockWriteParms.offset.toShort(),
					Converters.toShortList(pBWParms.blockWriteParms.data),
					pBWParms.common.callback);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (AbortException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode executeBlockErase(
			BlockEraseCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException, InterruptedException {

		MacErrorCode result;
		try {
			commander.blockErase(Converters.toAccessPassword(pParms.accessPassword),
					pParms.common.tagStopCount.toByte(),
					flags.performSelect,
					flags.performPostMatch,
					MemoryBank.Converter.toBank(pParms.blockEraseParms.bank),
					pParms.blockEraseParms.offset.toShort(),
					pParms.blockEraseParms.count.toByte(),
					pParms.common.callback);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (AbortException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;	}

	@Override
	public synchronized MacErrorCode executeQt(ReadCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {

		MacErrorCode result;
		try {

			// An option outside these four cases sends no command, yet the method still returns
			// MACERR_SUCCESS.
			switch(pParms.option){
			case RFID_18K6C_QT_OPT_NONE:
				commander.qt(Converters.toAccessPassword(pParms.accessPassword),
						pParms.common.tagStopCount.toByte(),
						flags.performSelect,
						flags.performPostMatch,
						QtSettings.Target.Converter.toProtocol(pParms.qtParms.target),
						QtSettings.Session.Converter.toProtocol(pParms.qtParms.session),
						QtSettings.Flag.Converter.toProtocol(pParms.qtParms.flag),
						QtSettings.Sl.Converter.toProtocol(pParms.qtParms.selected),
						pParms.common.callback);
				break;
			case RFID_18K6C_QT_OPT_READ:
				commander.qtRead(Converters.toAccessPassword(pParms.accessPassword),
						pParms.common.tagStopCount.toByte(),
						flags.performSelect,
						flags.performPostMatch,
						QtSettings.Target.Converter.toProtocol(pParms.qtParms.target),
						QtSettings.Session.Converter.toProtocol(pParms.qtParms.session),
						QtSettings.Flag.Converter.toProtocol(pParms.qtParms.flag),
						QtSettings.Sl.Converter.toProtocol(pParms.qtParms.selected),
						MemoryBank.Converter.toBank(pParms.accessParms.read.bank),
						pParms.accessParms.read.offset.toShort(),
						pParms.accessParms.read.count.toByte(),
						pParms.common.callback);
				break;
			case RFID_18K6C_QT_OPT_WRITE_TYPE_RANDOM:
				commander.qtWriteRandom(Converters.toAccessPassword(pParms.accessPassword),
						pParms.common.tagStopCount.toByte(),
						flags.performSelect,
						flags.performPostMatch,
						QtSettings.Target.Converter.toProtocol(pParms.qtParms.target),
						QtSettings.Session.Converter.toProtocol(pParms.qtParms.session),
						QtSettings.Flag.Converter.toProtocol(pParms.qtParms.flag),
						QtSettings.Sl.Converter.toProtocol(pParms.qtParms.selected),
						MemoryBank.Converter.toBank(pParms.accessParms.randomWrite.bank),
						ShortValue.of(pParms.accessParms.randomWrite.offset),
						ShortValue.of(pParms.accessParms.randomWrite.value),
						pParms.common.callback);
				break;
			case RFID_18K6C_QT_OPT_WRITE_TYPE_SEQUENTIAL:
				commander.qtWriteSequential(Converters.toAccessPassword(pParms.accessPassword),
						pParms.common.tagStopCount.toByte(),
						flags.performSelect,
						flags.performPostMatch,
						QtSettings.Target.Converter.toProtocol(pParms.qtParms.target),
						QtSettings.Session.Converter.toProtocol(pParms.qtParms.session),
						QtSettings.Flag.Converter.toProtocol(pParms.qtParms.flag),
						QtSettings.Sl.Converter.toProtocol(pParms.qtParms.selected),
						MemoryBank.Converter.toBank(pParms.accessParms.sequentialWrite.bank),
						pParms.accessParms.sequentialWrite.offset.toShort(),
						ShortValue.of(pParms.accessParms.sequentialWrite.value),
						pParms.common.callback);
				break;
			}
				result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result  =  e.getMacError();
		}  catch (AbortException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
			}

	@Override
	@Deprecated
	public synchronized Boolean setMacResetType(MacResetType pType) {

		// Does nothing with the radio and always returns null.
		return null;
	}

	@Override
	public synchronized Boolean clearTags(Void pReserved) throws IOException {
		// Returns true whenever the clear returns without an exception.
		commander.getCoreCommander().clearTags();
		return true;
	}

	@Override
	@Deprecated
	public synchronized Boolean clearTargets(Void pReserved) throws IOException {
		// Does nothing with the radio and always returns null.
		return null;
	}

	@Override
	public synchronized Boolean setResponseType(ResponseType pResponseType, ResponseMode pResponseMode) throws IOException {
		// pResponseType is not used; only the response mode is converted and sent.
		return commander.setResponseMode(ResponseMode.Converter.toProtocol(pResponseMode));
	}

	/**
	 * pResponseType is not used; only the single response mode is read from the radio.
	 */
	@Override
	public synchronized  ResponseMode getResponseType(ResponseType pResponseType) throws IOException, TimeoutException {
		return ResponseMode.Converter.fromProtocol(commander.getResponseMode());
	}

	@Override
	@Deprecated
	public synchronized Boolean setReadResponse(
			IntValue Blocks,
			Reference<ProfileSettings> ProfileSettings,
			IntValue LockParms) {
		// Always throws, and the radio is never contacted.
		throw new UnsupportedOperationException();
	}

	// ------ Firmware information -----------

	/**
	 * Get firmware version information.
	 *
	 */
	@Override
	public synchronized RegisterStats getTagsInAllBanks() throws IOException, TimeoutException {
		// Copies the four firmware version fields one by one into a new stats object.
		UhfRadio.UhfTypes.FirmwareVersion ret = commander.getCoreCommander().getFirmwareVersion();
		RegisterStats rv = new RegisterStats();
		rv.patch = IntValue.of(ret.patch);
		rv.major = IntValue.of(ret.major);
		rv.minor = IntValue.of(ret.minor);
		rv.build = IntValue.of(ret.build);
		return rv;
	}

	@Override
	public synchronized RegisterStats getHardwareStats() throws IOException, TimeoutException {
		// Copies the four version fields one by one into a new stats object.
		UhfRadio.UhfTypes.HardwareVersion ret = commander.getCoreCommander().getHardwareVersion();
		RegisterStats rv = new RegisterStats();
		rv.patch = IntValue.of(ret.patch);
		rv.major = IntValue.of(ret.major);
		rv.minor = IntValue.of(ret.minor);
		rv.build = IntValue.of(ret.build);
		return rv;
	}

	// ---- Raw register set up ----------------------------------

	@Override
	public synchronized Integer[] readRegisters(IntValue Address,
			int size) throws IOException, TimeoutException,
			InterruptedException {
		Integer[] integers = null;
		try {
			// The commander's int[] is copied into a boxed array of the same length. If a
			// RadioException is raised, the result is null instead of an empty array.
			int[] retRaw = commander.getCoreCommander().readRegisters(Address.toInt(), size);
			integers  = new Integer[retRaw.length];
			for(int i = 0 ; i<integers.length ; i++){
				integers[i] = retRaw[i];
			}
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return integers;
	}

	@Override
	public synchronized Boolean writeRegisters(IntValue Address, int[] pData) throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// Returns true only when the write completes; a RadioException is printed and gives
			// null.
			commander.getCoreCommander().writeRegisters(Address.toInt(), pData);
			success = true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}


	@Override
	public synchronized Boolean resetStatus() throws TimeoutException,
			IOException, InterruptedException {
		try {
			// A RadioException from clearing the status is printed and not rethrown.
			commander.getCoreCommander().clearStatus();
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public synchronized MacErrorCode getLastStatus() throws
			IOException, TimeoutException {
		return commander.getCoreCommander().getLastStatus();
	}

	@Override
	public synchronized MacErrorCode getLastStatusFlag() throws IOException, TimeoutException {
		return commander.getCoreCommander().getLastStatusFlag();
	}

	// ----------------------------------------------------------------------------

	/**
	 * Set register value.
	 *
	 * @param pRegisterAddress
	 *            - register address
	 * @param pRegisterValue
	 *            - register value
	 */
	@Override
	public synchronized MacErrorCode writeRegisterAt(ShortValue pRegisterAddress, ShortValue pRegisterValue)
			throws IOException, TimeoutException, InterruptedException {
		MacErrorCode result;
		try {
			// A RadioException is reported as its MAC error code instead of being thrown.
			commander.getCoreCommander().writeShortRegister(pRegisterAddress.toShort(), pRegisterValue.toShort());
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result  = e.getMacError();
		}
		return  result;
	}

	/**
	 * Get register value. On failure the given address is returned unchanged.
	 *
	 * @param pRegisterAddress
	 *            - register address
	 */
	@Override
	public synchronized ShortValue readRegisterAt(ShortValue pRegisterAddress)
			throws IOException, TimeoutException, InterruptedException {
		try {
			pRegisterAddress =  ShortValue.of(commander.getCoreCommander().readShortRegister(pRegisterAddress.toShort()));
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return pRegisterAddress;
	}

	@Override
	public synchronized MacRegion getRegion(Void pRegionConfig) throws IOException, TimeoutException {
		UhfRadio.UhfTypes.RegulatoryRegion r = commander.getCoreCommander().getRegion();
		return MacRegion.Converter.fromProtocol(r);
	}

	@Override
	@Deprecated
	public synchronized Boolean setMask(IntValue pIndex, IntValue pValue) {
		// Does nothing with the radio and always returns null.
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean setConfiguration(Reference<IntValue> pConfiguration) {
		// Does nothing with the radio and always returns null.
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean getMask(IntValue pIndex, Reference<Integer> pValue) {
		// Does nothing with the radio and always returns null; pValue is left unchanged.
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean clearMask(IntValue pIndex, IntValue pValue) {
		// Does nothing with the radio and always returns null.
		return null;
	}

	@Override
	public synchronized Boolean startCarrierWave() throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// Returns true once the carrier is switched on, or null if the radio raises a
			// RadioException.
			commander.setCarrierWave(true);
			success = true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized Boolean stopCarrierWave() throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// Returns true once the carrier is switched off, or null if the radio raises a
			// RadioException.
			commander.setCarrierWave(false);
			success = true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized Boolean setTransmitDuration( ReadRequest pParms) throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// Only the duration field of the request is sent to the radio.
			commander.setTransmitDuration(pParms.duration.toInt());
			success = true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	@Deprecated
	public synchronized Boolean getReadResponse(Reference<ReadResponse> pParms) {
		// Does nothing with the radio and always returns null.
		return null;
		}

	@Override
	@Deprecated
	public synchronized Boolean getWriteSettings(Reference<WriteSettings> pExtensions) {
		// Does nothing with the radio and always returns null.
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean setWriteSettings(Reference<WriteSettings> pExtensions) {
		// Does nothing with the radio and always returns null.
		return null;
	}

	private static final class  Converters{

		/**
		 * Passwords are always passed to the radio as 4 bytes built from the int value.
		 */
		public static StUhf.AccessPassword toAccessPassword(UhfReader2.Values.IntValue accessPassword){
			return StUhf.AccessPassword.getNewInstance(Bytes.toBytes(accessPassword.toInt(),4));
		}

		/**
		 * Builds a new list of unboxed values in the same order and leaves the input untouched; an
		 * empty input gives an empty list.
		 */
		public static ArrayList<Short> toShortList(ArrayList<ShortValue> us){
			ArrayList<Short> ret = new ArrayList<Short>();
			for(int i = 0 ; i<us.size() ; i++){
				ret.add(us.get(i).toShort());
			}
			return ret;
		}

		// Maps by ordinal position
		public static StUhf.Bank toBank(MemoryBank rFID_18K6C_MEMORY_BANK){
			// Both enums must declare their constants in the same order, because the mapping uses
			// the index alone; a MemoryBank whose ordinal is past the end of StUhf.Bank throws
			// ArrayIndexOutOfBoundsException.
			return StUhf.Bank.values()[rFID_18K6C_MEMORY_BANK.ordinal()];
		}

		/**
		 * The kill password uses the same 4-byte conversion as the access password.
		 */
		public static StUhf.KillPassword toKillPassword(UhfReader2.Values.IntValue killPassword){
			return StUhf.KillPassword.getNewInstance(Bytes.toBytes(killPassword.toInt(),4));
		}


	}
}
