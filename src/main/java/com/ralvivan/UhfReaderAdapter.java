/*
 * Adapts the UhfReader2 reader interface onto a single UhfRadio, so callers of the generic reader
 * API drive the radio. Each override converts wrapper values (ShortValue, IntValue and enums
 * through their mapper objects) into protocol types, calls the radio or its core commander, and
 * converts any reply back. The only shared state is the final commander field; most instance
 * methods are synchronized on the adapter, so calls made through one adapter reach the radio one
 * at a time. A caught RadioException is printed and turned into null, false or a MacErrorCode,
 * while a ReaderException in the tag-access commands becomes an AssertionError. Several deprecated
 * members answer null or throw without contacting the radio, and the nested Converters class holds
 * the password, bank and list conversions the tag commands share.
 */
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
 * Instances exist only through create, because the constructor is private; the adapter keeps no
 * state of its own beyond the radio reference.
 */
public class UhfReaderAdapter extends UhfReader2 {

	/**
	 * Set once in the constructor and used by every delegating method; calls through this
	 * adapter's synchronized methods reach it one at a time.
	 */
	private final UhfRadio commander;

	/**
	 * Hands the radio straight to the private constructor; no check is made on the argument here.
	 */
	public final static UhfReaderAdapter create(UhfRadio complexCommander) {
		return new UhfReaderAdapter(complexCommander);
	}

	private UhfReaderAdapter(UhfRadio complexCommander) {
		commander = complexCommander;
	}

	/**
	 * Reports the radio's connection state; the adapter keeps no enabled flag of its own.
	 */
	public synchronized boolean isEnabled() {
		return commander.isConnected();
	}

	/**
	 * Returns the shared radio itself and is not synchronized, so code that drives the radio
	 * through this reference does not take the adapter's lock.
	 */
	public UhfRadio getCommander() {
		return commander;
	}

	/**
	 * Resets the radio through the commander; the commander field is left in place afterwards.
	 */
	public final synchronized void release() {
		commander.resetRadio();
	}

	// --- Status API ---

	@Override
	public synchronized RfidStatus getStatus() {
		// The status is the radio's current result code, translated by RfidStatus.fromProtocol.
		return RfidStatus.fromProtocol(commander.getResultCode());
	}

	// --- Register API ------
	@Override
	public synchronized void setRegisterValue(final ShortValue pAddress, final IntValue pData) throws IOException {
		// Narrows the address to a short and the data to an int, then writes through the core
		// commander; failures reach the caller only as thrown exceptions.
		commander.getCoreCommander().writeRegister(pAddress.toShort(), pData.toInt());
	}

	@Override
	public synchronized Integer getRegisterCount(final ShortValue pAddress) throws IOException, TimeoutException {
		// Returns the value the core commander reads from the register at this address.
		return commander.getCoreCommander().readRegister(pAddress.toShort());
	}

	@Override
	public synchronized Boolean writeRegisterPair(final ShortValue pAddress,
			final ShortValue pBank, final IntValue pData)
			throws IOException, TimeoutException {
		// The banked write returns nothing, so true is reported whenever it returns; any failure
		// arrives as a thrown exception instead.
		commander.getCoreCommander().writeBankedRegister(pAddress.toShort(), pBank.toShort(), pData.toInt());
		return true;
	}

	@Override
	public synchronized Integer getRegisterRange(final ShortValue pAddress,
			final ShortValue pBank) throws IOException, TimeoutException {
		// Reads the register at this address within the given bank through the core commander.
		return commander.getCoreCommander().readBankedRegister(pAddress.toShort(), pBank.toShort());
	}

	@Override
	public synchronized RegisterInfo getRegisterInfo(ShortValue pTagNumber) throws IOException, TimeoutException {
		// Asks the core commander for the register info of this number and wraps the reply with
		// RegisterInfo.fromProtocol.
		return RegisterInfo.fromProtocol(commander.getCoreCommander().getRegisterInfo(pTagNumber.toShort()));
	}

	@Override
	public synchronized Boolean setOperationMode(RadioOperationMode pMode) throws IOException {
		// The mode is mapped to the radio's continuous-mode value; true is returned whenever the
		// call completes without throwing.
		commander.setContinuousMode(RadioOperationMode.mapper.toProtocol(pMode));
		return true;
	}

	@Override
	public synchronized RadioOperationMode getOperationMode() throws IOException, TimeoutException {
		// Reads the radio's continuous mode and maps it back through the same mapper used by
		// setOperationMode.
		UhfRadio.UhfTypes.ContinuousMode mode = commander.getContinuousMode();
		return RadioOperationMode.mapper.fromProtocol(mode);
	}

	// -- Radio/Power on/off control ---------

	@Override
	public synchronized Boolean setPowerState(RadioPowerState pPowerState)
			throws IOException, TimeoutException, InterruptedException {
		// Three outcomes: true when the power mode is set, null after a RadioException is caught
		// and printed, or a thrown IOException, TimeoutException or InterruptedException.
		try {
			commander.setPowerMode(RadioPowerState.mapper.toProtocol(pPowerState));
			return true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public synchronized RadioPowerState getPowerState() throws IOException, TimeoutException {
		UhfRadio.UhfTypes.PowerMode mode = commander.getPowerMode();
		return RadioPowerState.mapper.fromProtocol(mode);
	}

	@Override
	public synchronized boolean isFlagSet(IntValue pKey)
			throws IOException, TimeoutException, InterruptedException {
		try {
			// Sends the byte form of the key as the radio's link profile; true if the radio
			// accepts it, false once a RadioException is caught and printed.
			commander.setLinkProfile(pKey.toByte());
			return true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public synchronized Integer getTagCount() throws IOException, TimeoutException {
		// The count is whatever the radio's no-argument getTagInfo returns.
		return commander.getTagInfo();
	}

	@Override
	public synchronized ProfileConfig getProfileConfig(IntValue pKey)
			throws IOException,
			TimeoutException, InterruptedException {
		// Both locals start null, so a RadioException raised by either the fetch or the conversion
		// leaves null as the result.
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
	public synchronized Boolean setRangeValues(IntValue pProfileID, ShortValue pFrequencyKey, ShortValue pProfileParameters)
			throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;

		try {
			// Holds the radio's own Boolean answer; it stays null when a RadioException is caught.
			success = commander.writeTransceiverRegister(pProfileID.toByte(), pFrequencyKey.toByte(), pProfileParameters.toShort());
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized Short getRegisterShort(IntValue pProfileID, ShortValue pFrequencyKey)
			throws IOException, TimeoutException, InterruptedException {
		Short value = null;
		try {
			// The profile ID and frequency key are both narrowed to bytes; value stays null if a
			// RadioException is caught.
			value = commander.readTransceiverRegister(pProfileID.toByte(), pFrequencyKey.toByte());
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return value;
	}

	// ---- Antenna management --------------

	@Override
	public synchronized AntennaPortState getAntennaState(IntValue pAntennaNumber)
			throws IOException, TimeoutException, InterruptedException {
		// Both locals start null, so a RadioException raised while sensing or converting returns
		// null rather than a partial state.
		UhfRadio.UhfTypes.AntennaSense ret = null;
		AntennaPortState portState = null;
		try {
			ret = commander.getAntennaSense(pAntennaNumber.toInt());
			portState = AntennaPortState.fromProtocol(ret);
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return portState;
	}

	@Override
	public synchronized Boolean setAntennaState(IntValue pAntenna, AntennaPortState.State pPowerState)
			throws IOException, TimeoutException,
			InterruptedException {
		Boolean success = null;
		try {
			// The port state is mapped through AntennaPortState.State.mapper; success is the
			// radio's answer, or null after a RadioException.
			success = commander.setAntennaSense(pAntenna.toInt(), AntennaPortState.State.mapper.toProtocol(pPowerState));
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized Boolean setAntennaConfig(IntValue pAntenna, AntennaPowerConfig pConfig)
			throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// The configuration converts itself with toProtocol; success is the radio's answer, or
			// null after a RadioException.
			success = commander.setAntennaConfig(pAntenna.toInt(), pConfig.toProtocol());
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized AntennaPowerConfig getAntennaConfig(IntValue pAntenna)
			throws IOException, TimeoutException,
			InterruptedException {
		UhfRadio.UhfTypes.AntennaConfig ret = null;
		AntennaPowerConfig powerConfig  = null;
		try {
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
		// pReserved is not used; the radio's answer to the converted criteria is returned
		// unchanged.
		return commander.setSelectCriteria(pParms.toProtocol());
	}

	@Override
	public synchronized SelectCriteria getSelectCriteria() throws IOException, TimeoutException {
		// The criteria returned are rebuilt from the radio's getTagsInAllBanks reply.
		return SelectCriteria.fromProtocol(commander.getTagsInAllBanks());
	}

	public synchronized SelectCriterion getSelectCriterion(int pCriterionNumber) throws IOException, TimeoutException {
		// Not part of the overridden interface; reads a single criterion by number and converts it
		// with SelectCriterion.fromProtocol.
		return SelectCriterion.fromProtocol(commander.getSelectCriterion(pCriterionNumber));
	}

	public synchronized boolean isSelectCriterionEnabled(int pCriterionNumber) throws IOException, TimeoutException {
		// Returns the radio's enabled flag for the numbered criterion without converting it.
		return commander.isSelectCriterionEnabled(pCriterionNumber);
	}

	// ---- Tag singulation set up ---------

	@Override
	public synchronized Boolean applySingulationCriteria(
			SingulationCriteria pParms, Void flags)
			throws IOException, TimeoutException {
		// The flags argument is not used; only the converted criteria reach the radio.
		return commander.setSingulationCriteria(pParms.toProtocol());
	}

	@Override
	public synchronized SingulationCriteria getSingulationCriteria() throws IOException, TimeoutException {
		return SingulationCriteria.fromProtocol(commander.getSingulationCriteria());
	}

	@Override
	public synchronized Boolean setQueryTarget(QueryTarget pGroup) throws IOException, TimeoutException {
		// A query target is sent to the radio as its inventory criteria, and getQueryTarget reads
		// the same setting back.
		return commander.setInventoryCriteria(pGroup.toProtocol());
	}

	@Override
	public synchronized QueryTarget getQueryTarget() throws IOException, TimeoutException {
		return QueryTarget.fromProtocol(commander.getInventoryCriteria());
	}

	@Override
	public synchronized Boolean setSingulationType(SingulationType pType) throws IOException, TimeoutException {
		// The type is mapped to the radio's Q-algorithm type; the radio's answer is returned.
		return commander.setQAlgorithmType(SingulationType.mapper.toProtocol(pType));
	}

	@Override
	public synchronized SingulationType getSingulationType() throws IOException, TimeoutException {
		// Converted with SingulationType.fromProtocol rather than the mapper used in
		// setSingulationType.
		return SingulationType.fromProtocol(commander.getQAlgorithmType());
	}

	@Override
	public synchronized Boolean setSingulationCriteria(
			SingulationType pType,
			Reference<SingulationAlgorithm> pParms) throws IOException,
			TimeoutException {
		// pType is not used; whatever algorithm the reference holds at call time is converted and
		// sent.
		return  commander.setQAlgorithm(pParms.get().toProtocol());
	}

	@Override
	public synchronized Boolean readSingulationCriteria(SingulationType pType,
			AtomicReference<SingulationAlgorithm> pParms) throws IOException,
			TimeoutException {
		// The type chooses which Q algorithm to read; a null reply returns false and leaves pParms
		// unchanged, otherwise the converted algorithm is stored in pParms for the caller and true
		// is returned.
		UhfRadio.UhfTypes.QAlgorithm ret = commander.getQAlgorithmOf(SingulationType.mapper.toProtocol(pType));
		if(ret == null){
			return false;
		}else{
			pParms.set(SingulationAlgorithm.fromProtocol(ret));
			return true;
		}
	}

	@Override
	public synchronized MacErrorCode inventory(
			InventoryCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {

		// A RadioException is reported as its own MAC error code instead of propagating, so
		// callers check the returned code rather than catching.
		MacErrorCode result;
		try {
			// The stop count is narrowed to a byte, and the caller's processor is handed to the
			// radio together with the select and post-match flags.
			commander.inventory(pParms.common.tagStopCount.toByte(), flags.select, flags.postMatch, pParms.common.processor);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (ReaderException e) {
			e.printStackTrace();
			// A ReaderException is treated as impossible for this call and turned into an
			// AssertionError, an Error that callers catching Exception will not intercept.
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode readTag(ReadTagCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		MacErrorCode result;
		try {
			// The access password is turned into four bytes the same way
			// Converters.toAccessPassword does; bank, offset and word count come from the read
			// parameters.
			commander.readBlock(StUhf.AccessPassword.getNewInstance(Bytes.toBytes(pParms.accessPassword.toInt(), 4))
					, pParms.common.tagStopCount.toByte(), flags.select, flags.postMatch,
					Converters.toBank(pParms.readParams.bank), pParms.readParams.offset.toShort(), pParms.readParams.count.toByte(), pParms.common.processor);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode writeTag(WriteTagCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		// Collects (word pointer, data word) pairs; only the sequential and random write modes
		// fill it.
		@SuppressWarnings("unchecked")
		ArrayList<Pair<Short,Short>> pointer2Data=new ArrayList<Pair<Short,Short>>();

		// Build (word pointer, data) pairs for the chosen write type
		switch(pParms.writeMode){
		// Sequential mode: the pointer starts at the offset and rises by one for each data word;
		// for example, offset 2 with three words gives pairs (2, d0), (3, d1) and (4, d2).
		case RFID_18K6C_WRITE_TYPE_SEQUENTIAL:
			for(int uint = pParms.writeTagParams.params.offset.toInt(),i=0;
					i<pParms.writeTagParams.params.data.size();
					i++,uint++){
				pointer2Data.add(new Pair<Short,Short>(ShortValue.of(uint).toShort(), pParms.writeTagParams.params.data.get(i).toShort()));
			}
			break;
		// Random mode: the i-th pointer from pwd is paired with the i-th data word. The loop runs
		// over data's size, so pwd must hold at least as many entries as data or get throws
		// IndexOutOfBoundsException.
		case RFID_18K6C_WRITE_TYPE_RANDOM:
			for(int i = 0 ; i<pParms.writeTagParams.result.data.size() ; i++){
				pointer2Data.add(new Pair<Short,Short>(pParms.writeTagParams.result.pwd.get(i).toShort(), pParms.writeTagParams.result.data.get(i).toShort()));
			}
			break;
		}
		// Any write mode other than the two cases leaves pointer2Data empty, and writeBlock is
		// still called with that empty list.
		MacErrorCode result;
		try {
			// Each write type carries its own bank.
			commander.writeBlock(
					Converters.toAccessPassword(pParms.accessPassword),
					pParms.common.tagStopCount.toByte(),
					flags.select,
					flags.postMatch,
					Converters.toBank(pParms.writeMode == WriteTagCommand.WriteMode.RFID_18K6C_WRITE_TYPE_RANDOM
							? pParms.writeTagParams.result.bank : pParms.writeTagParams.params.bank),
					pointer2Data,
					pParms.common.processor);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode kill(KillCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		MacErrorCode result;
		try {
			// The access and kill passwords are each converted to four bytes through Converters
			// before the radio call.
			commander.kill(Converters.toAccessPassword(pParms.accessPassword),
					pParms.common.tagStopCount.toByte(),
					flags.select,
					flags.postMatch,
					Converters.toKillPassword(pParms.killParams.killPassword),
					pParms.common.processor);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode lock(LockCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		MacErrorCode result;
		try {
			// The radio takes the permissions positionally: read and change for the kill and
			// access passwords, then write and change for the EPC, TID and user banks. Reordering
			// these arguments would silently grant the wrong rights.
			commander.lock(
					Converters.toAccessPassword(pParms.accessPassword),
					pParms.common.tagStopCount.toByte(),
					flags.select,
					flags.postMatch,
					pParms.lockParams.permissions.killPasswordPermissions.allowsRead(),
					pParms.lockParams.permissions.killPasswordPermissions.allowsChange(),
					pParms.lockParams.permissions.accessPasswordPermissions.allowsRead(),
					pParms.lockParams.permissions.accessPasswordPermissions.allowsChange(),
					pParms.lockParams.permissions.epcMemoryBankPermissions.allowsWrite() ,
					pParms.lockParams.permissions.epcMemoryBankPermissions.allowsChange(),
			        pParms.lockParams.permissions.tidMemoryBankPermissions.allowsWrite() ,
			        pParms.lockParams.permissions.tidMemoryBankPermissions.allowsChange() ,
			        pParms.lockParams.permissions.userMemoryBankPermissions.allowsWrite() ,
			        pParms.lockParams.permissions.userMemoryBankPermissions.allowsChange() ,
					pParms.common.processor);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
		}

	@Override
	public synchronized MacErrorCode blockWrite(
			BlockWriteCommand pBWParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {
		MacErrorCode result;
		try {
			// The data words are copied into a list of plain shorts and written from the given
			// offset in the converted bank.
			commander.blockWrite(Converters.toAccessPassword(pBWParms.accessPassword),
					pBWParms.common.tagStopCount.toByte(),
					flags.select,
					flags.postMatch,
					Converters.toBank(pBWParms.blockWriteParams.bank),
					pBWParms.blockWriteParams.offset.toShort(),
					Converters.toShortList(pBWParms.blockWriteParams.data),
					pBWParms.common.processor);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
	}

	@Override
	public synchronized MacErrorCode blockErase(
			BlockEraseCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException, InterruptedException {

		MacErrorCode result;
		try {
			// The bank is converted with MemoryBank.mapper here, not the ordinal-based
			// Converters.toBank used by the read, write and block-write commands.
			commander.blockErase(Converters.toAccessPassword(pParms.accessPassword),
					pParms.common.tagStopCount.toByte(),
					flags.select,
					flags.postMatch,
					MemoryBank.mapper.toProtocol(pParms.blockEraseParams.bank),
					pParms.blockEraseParams.offset.toShort(),
					pParms.blockEraseParams.count.toByte(),
					pParms.common.processor);
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result = e.getMacError();
		}  catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;	}

	@Override
	public synchronized MacErrorCode qtOperation(QtCommand pParms,
			SelectFlags flags) throws IOException, TimeoutException,
			InterruptedException {

		MacErrorCode result;
		try {

			// Each option maps the same four QT parameters; the read and two write options add
			// their bank and address details from accessParams. An option outside these four cases
			// calls nothing, yet the method still reports success.
			switch(pParms.option){
			case RFID_18K6C_QT_OPT_NONE:
				commander.setQtSettings(Converters.toAccessPassword(pParms.accessPassword),
						pParms.common.tagStopCount.toByte(),
						flags.select,
						flags.postMatch,
						QtParams.Control.mapper.toProtocol(pParms.qtParams.control),
						QtParams.Persistence.mapper.toProtocol(pParms.qtParams.persistence),
						QtParams.ShortRange.mapper.toProtocol(pParms.qtParams.shortRange),
						QtParams.MemoryMap.mapper.toProtocol(pParms.qtParams.memoryMap),
						pParms.common.processor);
				break;
			case RFID_18K6C_QT_OPT_READ:
				commander.setQtRead(Converters.toAccessPassword(pParms.accessPassword),
						pParms.common.tagStopCount.toByte(),
						flags.select,
						flags.postMatch,
						QtParams.Control.mapper.toProtocol(pParms.qtParams.control),
						QtParams.Persistence.mapper.toProtocol(pParms.qtParams.persistence),
						QtParams.ShortRange.mapper.toProtocol(pParms.qtParams.shortRange),
						QtParams.MemoryMap.mapper.toProtocol(pParms.qtParams.memoryMap),
						MemoryBank.mapper.toProtocol(pParms.accessParams.readParams.bank),
						pParms.accessParams.readParams.offset.toShort(),
						pParms.accessParams.readParams.count.toByte(),
						pParms.common.processor);
				break;
			case RFID_18K6C_QT_OPT_WRITE_TYPE_RANDOM:
				commander.setQtWriteRandomValues(Converters.toAccessPassword(pParms.accessPassword),
						pParms.common.tagStopCount.toByte(),
						flags.select,
						flags.postMatch,
						QtParams.Control.mapper.toProtocol(pParms.qtParams.control),
						QtParams.Persistence.mapper.toProtocol(pParms.qtParams.persistence),
						QtParams.ShortRange.mapper.toProtocol(pParms.qtParams.shortRange),
						QtParams.MemoryMap.mapper.toProtocol(pParms.qtParams.memoryMap),
						MemoryBank.mapper.toProtocol(pParms.accessParams.writeResult.bank),
						Converters.toShortList(pParms.accessParams.writeResult.pwd),
						Converters.toShortList(pParms.accessParams.writeResult.data),
						pParms.common.processor);
				break;
			case RFID_18K6C_QT_OPT_WRITE_TYPE_SEQUENTIAL:
				commander.setQtWriteSequential(Converters.toAccessPassword(pParms.accessPassword),
						pParms.common.tagStopCount.toByte(),
						flags.select,
						flags.postMatch,
						QtParams.Control.mapper.toProtocol(pParms.qtParams.control),
						QtParams.Persistence.mapper.toProtocol(pParms.qtParams.persistence),
						QtParams.ShortRange.mapper.toProtocol(pParms.qtParams.shortRange),
						QtParams.MemoryMap.mapper.toProtocol(pParms.qtParams.memoryMap),
						MemoryBank.mapper.toProtocol(pParms.accessParams.writeParams.bank),
						pParms.accessParams.writeParams.offset.toShort(),
						Converters.toShortList(pParms.accessParams.writeParams.data),
						pParms.common.processor);
				break;
			}
				result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result  =  e.getMacError();
		}  catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return result;
			}

	@Override
	@Deprecated
	public synchronized Boolean resetMac(MacResetType pType) {

		// Returns null without contacting the radio.
		return null;
	}

	@Override
	public synchronized Boolean clearState(Void pReserved) throws IOException, TimeoutException, InterruptedException {
		// Returns true whenever the clear returns without an exception; a RadioException from it
		// is printed and gives null.
		try {
			return commander.resetStatus();
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean isRadioReady(Void pReserved) throws IOException {
		// Returns null without querying the radio.
		return null;
	}

	@Override
	public synchronized Boolean setResponseMode(ResponseType pResponseType, ResponseMode pResponseMode) throws IOException {
		// pResponseType is not used; only the mapped mode reaches the radio.
		return commander.setResponseMode(ResponseMode.mapper.toProtocol(pResponseMode));
	}

	@Override
	public synchronized  ResponseMode getResponseMode(ResponseType pResponseType) throws IOException, TimeoutException {
		// pResponseType is not used; the radio has a single response mode, which is mapped back.
		return ResponseMode.mapper.fromProtocol(commander.getResponseMode());
	}

	@Override
	@Deprecated
	public synchronized Boolean updateCache(
			IntValue Blocks,
			Reference<ProfileSettings> ProfileSettings,
			IntValue LockParms) {
		// Unlike the other deprecated members, which return null, this one throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	// ------ Firmware information -----------

	/**
	 * Get firmware version information.
	 *
	 */
	@Override
	public synchronized RegisterStats getRegisterStats() throws IOException, TimeoutException {
		UhfRadio.UhfTypes.FirmwareVersion ret = commander.getCoreCommander().getMacVersion();
		RegisterStats rv = new RegisterStats();
		// The version fields are stored as maintenance to mask, major to address, minor to value
		// and release to flags; getRegisterStatsRaw keeps the same layout.
		rv.mask = IntValue.of(ret.maintenance);
		rv.address = IntValue.of(ret.major);
		rv.value = IntValue.of(ret.minor);
		rv.flags = IntValue.of(ret.release);
		return rv;
	}

	@Override
	public synchronized RegisterStats getRegisterStatsRaw() throws IOException, TimeoutException {
		// Fills the same RegisterStats layout as getRegisterStats, but from the boot loader
		// version.
		UhfRadio.UhfTypes.HardwareVersion ret = commander.getCoreCommander().getBootLoaderVersion();
		RegisterStats rv = new RegisterStats();
		rv.mask = IntValue.of(ret.maintenance);
		rv.address = IntValue.of(ret.major);
		rv.value = IntValue.of(ret.minor);
		rv.flags = IntValue.of(ret.release);
		return rv;
	}

	// ---- Raw register set up ----------------------------------

	@Override
	public synchronized Integer[] readRegisterArray(IntValue Address,
			int size) throws IOException, TimeoutException,
			InterruptedException {
		Integer[] integers = null;
		try {
			// The array's length follows the array the core commander returns; each int is boxed.
			// The result is null if a RadioException is caught.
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
	public synchronized Boolean readRegisters(IntValue Address, int[] pData) throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// Writes pData to the registers starting at Address through the core commander; true
			// on success, null after a RadioException.
			commander.getCoreCommander().writeRegisters(Address.toInt(), pData);
			success = true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}


	@Override
	public synchronized Boolean prepare() throws TimeoutException,
			IOException, InterruptedException {
		try {
			// Sends the same resetStatus call as clearState and returns its result, or null after
			// a RadioException.
			return commander.resetStatus();
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public synchronized MacErrorCode getLastError() throws
			IOException, TimeoutException {
		// Returns the radio's last status as a MAC error code.
		return commander.getLastStatus();
	}

	@Override
	public synchronized MacErrorCode getLastResult() throws IOException, TimeoutException {
		// Returns the radio's last status flag rather than the last status read by getLastError.
		return commander.getLastStatusFlag();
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
	public synchronized MacErrorCode selectRegister(ShortValue pRegisterAddress, ShortValue pRegisterValue)
			throws IOException, TimeoutException, InterruptedException {
		MacErrorCode result;
		try {
			// Writes the MBP register and reports MACERR_SUCCESS, or the MAC error carried by a
			// caught RadioException.
			commander.getCoreCommander().writeMbpRegister(pRegisterAddress.toShort(), pRegisterValue.toShort());
			result = MacErrorCode.MACERR_SUCCESS;
		} catch (RadioException e) {
			e.printStackTrace();
			result  = e.getMacError();
		}
		return  result;
	}

	/**
	 * Get register value. On failure null is returned.
	 *
	 * @param pRegisterAddress
	 *            - register address
	 */
	@Override
	public synchronized ShortValue getRegisterValue(ShortValue pRegisterAddress)
			throws IOException, TimeoutException, InterruptedException {
		try {
			// The parameter is reused to hold the value read back; on a RadioException, null is
			// returned instead.
			pRegisterAddress =  ShortValue.of(commander.getCoreCommander().readMbpRegister(pRegisterAddress.toShort()));
		} catch (RadioException e) {
			e.printStackTrace();
			return null;
		}
		return pRegisterAddress;
	}

	@Override
	public synchronized MacRegion getMacRegion(Void pRegionConfig) throws IOException, TimeoutException {
		// Reads the regulatory region from the core commander and maps it to a MacRegion;
		// pRegionConfig is not used.
		UhfRadio.UhfTypes.RegulatoryRegion r = commander.getCoreCommander().getRegion();
		return MacRegion.mapper.fromProtocol(r);
	}

	@Override
	@Deprecated
	public synchronized Boolean setRegisterPair(IntValue pIndex, IntValue pValue) {
		// Returns null and does not touch the radio; the same holds for the next three deprecated
		// members.
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean readIntRef(Reference<IntValue> pConfiguration) {
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean readCachedValue(IntValue pIndex, Reference<Integer> pValue) {
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean compareValues(IntValue pIndex, IntValue pValue) {
		return null;
	}

	@Override
	public synchronized Boolean connect() throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// connect turns the carrier wave on and disconnect turns it off; both return true on
			// success and null after a RadioException.
			commander.setCarrierWave(true);
			success = true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized Boolean disconnect() throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			commander.setCarrierWave(false);
			success = true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public synchronized Boolean requestRead( ReadRequest pParms) throws IOException, TimeoutException, InterruptedException {
		Boolean success = null;
		try {
			// Only pParms.selected is used, as the transmit duration sent to the radio.
			commander.setTransmitDuration(pParms.selected.toInt());
			success = true;
		} catch (RadioException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	@Deprecated
	public synchronized Boolean readResponse(Reference<ReadResponse> pParms) {
		// Returns null without contacting the radio, as do readSettings and writeSettings.
		return null;
		}

	@Override
	@Deprecated
	public synchronized Boolean readSettings(Reference<WriteSettings> pExtensions) {
		return null;
	}

	@Override
	@Deprecated
	public synchronized Boolean writeSettings(Reference<WriteSettings> pExtensions) {
		return null;
	}

	/**
	 * Stateless static conversions shared by the tag-access commands to turn wrapper values into
	 * radio protocol types.
	 */
	private static final class  Converters{

		public static StUhf.AccessPassword toAccessPassword(UhfReader2.Values.IntValue accessPassword){
			// Packs the int into a four-byte array for the radio's password type.
			return StUhf.AccessPassword.getNewInstance(Bytes.toBytes(accessPassword.toInt(),4));
		}

		public static ArrayList<Short> toShortList(ArrayList<ShortValue> us){
			ArrayList<Short> ret = new ArrayList<Short>();
			// Copies each element into a new list of shorts; the input list is not modified, and
			// an empty input gives an empty list.
			for(int i = 0 ; i<us.size() ; i++){
				ret.add(us.get(i).toShort());
			}
			return ret;
		}

		// Maps by ordinal position
		public static StUhf.Bank toBank(MemoryBank rFID_18K6C_MEMORY_BANK){
			// The n-th MemoryBank constant maps to the n-th StUhf.Bank constant, so both enums
			// must keep matching order; an ordinal past Bank's last constant throws
			// ArrayIndexOutOfBoundsException.
			return StUhf.Bank.values()[rFID_18K6C_MEMORY_BANK.ordinal()];
		}

		public static StUhf.KillPassword toKillPassword(UhfReader2.Values.IntValue killPassword){
			// Packs the kill password into four bytes, in the same way as toAccessPassword.
			return StUhf.KillPassword.getNewInstance(Bytes.toBytes(killPassword.toInt(),4));
		}


	}
}
