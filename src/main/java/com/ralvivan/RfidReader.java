/*
 * Gives access to a UHF RFID radio through the shared RegisterBoard, at two levels. RfidReader
 * itself works on numeric addresses: it does plain reads and writes over the host register bus,
 * banked access (write the bank selector, then the register) and MAC-bypass reads and writes
 * (stage address and value, then run a command). It also answers version, model, region and error
 * queries. The nested RegisterAccessor sets named registers through typed wrappers, and most
 * setters treat a null argument as "leave unchanged". Multi-field registers are read first, and
 * the fields not given are written back as they were. restart and close power the radio handle on
 * and off around opening and closing the board.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.RegisterBoard.Registers.AntennaRegisters.AntennaEnableReg;
import com.ralvivan.RegisterBoard.Registers.AntennaRegisters.AntennaPortReg;
import com.ralvivan.RegisterBoard.Registers.AntennaRegisters.CyclesReg;
import com.ralvivan.RegisterBoard.Registers.AntennaRegisters.DwellTimeReg;
import com.ralvivan.RegisterBoard.Registers.AntennaRegisters.InvCountReg;
import com.ralvivan.RegisterBoard.Registers.AntennaRegisters.TxPowerReg;
import com.ralvivan.RegisterBoard.Registers.AntennaRegisters.TxRtPortsReg;
import com.ralvivan.RegisterBoard.Registers.DiagnosticRegisters.DurationReg;
import com.ralvivan.RegisterBoard.Registers.FrequencyRegisters.ChannelEnableReg;
import com.ralvivan.RegisterBoard.Registers.FrequencyRegisters.MultDivReg;
import com.ralvivan.RegisterBoard.Registers.FrequencyRegisters.SelectorMuxReg;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.InventoryConfig;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.OFixConfig;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.QConfig;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.RetryConfig;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.SelectConfig;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.SelectParams;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.TagSessionReg;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.ToggleConfig;
import com.ralvivan.RegisterBoard.Registers.InventoryRegisters.ToggleReset;
import com.ralvivan.RegisterBoard.Registers.MbpRegisters.AddressByteReg;
import com.ralvivan.RegisterBoard.Registers.MbpRegisters.AddressReg;
import com.ralvivan.RegisterBoard.Registers.MbpRegisters.ProfileReg;
import com.ralvivan.RegisterBoard.Registers.MbpRegisters.Value16Reg;
import com.ralvivan.RegisterBoard.Registers.MbpRegisters.ValueReg;
import com.ralvivan.RegisterBoard.Registers.OpStatusRegisters;
import com.ralvivan.RegisterBoard.Registers.PowerConfigRegisters;
import com.ralvivan.RegisterBoard.Registers.PowerConfigRegisters.DiagRegisters;
import com.ralvivan.RegisterBoard.Registers.PowerConfigRegisters.PowerEnableConfig;
import com.ralvivan.RegisterBoard.Registers.PowerConfigRegisters.PowerModeReg;
import com.ralvivan.RegisterBoard.Registers.RfRegisters.AntennaSenseReg;
import com.ralvivan.RegisterBoard.Registers.RfRegisters.ProfileAltReg;
import com.ralvivan.RegisterBoard.Registers.RfRegisters.ProfileSelectReg;
import com.ralvivan.RegisterBoard.Registers.RfRegisters.TimerAReg;
import com.ralvivan.RegisterBoard.Registers.RfRegisters.TimerBReg;
import com.ralvivan.RegisterBoard.Registers.RfRegisters.TimerCReg;
import com.ralvivan.RegisterBoard.Registers.SelectRegisters.BankIndexReg;
import com.ralvivan.RegisterBoard.Registers.SelectRegisters.MaskBankReg;
import com.ralvivan.RegisterBoard.Registers.SelectRegisters.MaskLengthReg;
import com.ralvivan.RegisterBoard.Registers.SelectRegisters.MaskPointerReg;
import com.ralvivan.RegisterBoard.Registers.SelectRegisters.TruncateConfig;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.AccessPasswordReg;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.BankReg;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.CountReg;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.FieldReg;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.KillPasswordReg;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.LockReg;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.PointerReg;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.SelectDescReg;
import com.ralvivan.RegisterBoard.Registers.TagAccessRegisters.SelectorReg;
import com.ralvivan.RegisterBoard.Registers.VersionRegisters;
import com.ralvivan.UhfRadio.UhfTypes;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class RfidReader {

	static final int MAX_TAG_COUNT = 8;
	static final int DEFAULT_BANK_SIZE = 4;
	static final int BANK_SIZE_LIMIT = 32;

	static final int RETRY_COUNT = 3;
	static final int MAX_RETRIES = 10;

	public static final int MAX_POWER = 32;

	public static final int MAX_FREQ_INDEX = 62;
	public static final int MIN_Q_VALUE = 6;

	public static final int MODE_NORMAL = 1;
	public static final int MODE_LOW_POWER = 2;
	public static final int MODE_STANDBY = 1;
	public static final int MODE_OFF = 0;

	public static final int TIMEOUT_MS = 3000;

	static final int MAX_BANKS = 8;

	public static int bufferSize = 16;

	/**
	 * All reader state goes through this board. Instance initializers run in the order they are
	 * written, so this field must stay above the accessor, banks and bus fields, which read from
	 * it during construction.
	 */
	private RegisterBoard registerBoard = RegisterBoard.getInstance();
	private RegisterAccessor registerAccessor = new RegisterAccessor(
			registerBoard);
	private RegisterBoard.Registers registerBanks = registerBoard.registers;
	/**
	 * Shortcut to the raw host bus; every address-based method in the outer class uses it.
	 */
	private RegisterBoard.Registers.HostRegisters.RegisterRef registerBus = registerBoard
			.registers.host.ref;

	/**
	 * Each call builds a new RfidReader. Every reader wraps the same RegisterBoard.getInstance()
	 * board, but each has its own RegisterAccessor and its own lock.
	 */
	static final RfidReader getInstance() {
		return new RfidReader();
	}

	private RfidReader() {

	}

	/**
	 * The radio is powered on and given 500 ms before the board is closed and reopened, so open
	 * runs against a powered radio. The return value is whatever open reports.
	 */
	public synchronized boolean restart() {
		AppContext.getInstance().getHandleProvider().getUhfHandle().powerOn();
		SystemClock.sleep(500);

		registerBoard.close();
		return registerBoard.open();
	}

	/**
	 * The board is closed before power is removed, which is the reverse of the order used in
	 * restart.
	 */
	public final synchronized void close() {
		registerBoard.close();
		AppContext.getInstance().getHandleProvider().getUhfHandle().powerOff();
	}

	public RegisterBoard getRegisterBoard() {
		return registerBoard;
	}

	public RegisterAccessor getRegisterAccessor() {
		return registerAccessor;
	}

	/**
	 * Stops the running command at once; it does not wait for this reader's lock.
	 */
	public void abortOperation() throws IOException {
		registerBus.abort();
	}

	public TagSession getTagSession() {
		return new TagSession();
	}

	/**
	 * While enabled, each inventoried tag's TID comes with its EPC, as InventoryResponse.getData().
	 */
	public final class TagSession {
		public void setEnabled(boolean enabled) throws IOException, TimeoutException {
			// Read-modify-write: the current register is read only to carry its reserved field
			// into the new value. Only the enable bit changes, to 1 or 0.
			RegisterBoard.Registers.RegisterWrapper<TagSessionReg> reg = registerBanks.inventory.tagSession;
			reg.write(TagSessionReg.of(enabled ? 1 : 0, reg.read().reserved()));
		}
	}

	/**
	 * The address is masked to its unsigned 16-bit form, for example (short)0x8001 becomes 32769
	 * rather than -32767. The value is passed as a full 32-bit int.
	 */
	public synchronized void writeRegister(short address, int value)
			throws IOException {
		registerBus.write(0xFFFF & address, value);
	}

	/**
	 * Both halves are masked, so a negative short value such as -1 is sent as 0xFFFF (65535)
	 * rather than being sign-extended to a negative int.
	 */
	public synchronized void writeRegister16(short address, short value)
			throws IOException {

		registerBus.write(address & 0xFFFF, 0xFFFF & value);
	}

	public synchronized void flush() throws IOException {
		registerBus.flush();
	}

	public synchronized int readRegister(short address)
			throws IOException, TimeoutException {
		final int i = registerBus.read(address);
		return i;
	}

	public synchronized void writeBankedRegister(short address,
			short bankSelector, int value) throws IOException,
			TimeoutException {

		// getRegisterInfo reads the register's description from the bus and, for banked registers,
		// also works out the selector address and bank count used below.
		UhfTypes.TagInfoRaw info = getRegisterInfo(address);

		if (info.selectMode != UhfTypes.SelectMode.Banked) {

			DebugLog.log("IndyImpl",
					"Reject request to set banked register on non-banked address");

			throw new IllegalArgumentException();
		}

		// Both sides are compared as unsigned 16-bit numbers. With bankSize 4, selectors 0 to 3
		// pass, 4 is rejected, and (short)-1 becomes 65535 and is also rejected.
		if ((bankSelector & 0xFFFF) >= (info.bankSize & 0xFFFF)) {
			throw new IllegalArgumentException(
					"Reject request to set banked register, over indexed bank selector=%d, bankSize=%d");
		}

		// The selector must be written before the value. Otherwise the write lands in whichever
		// bank the selector last pointed at.
		writeRegister16(info.selectorAddress, bankSelector);
		writeRegister(address, value);

	}

	public synchronized int readBankedRegister(short address,
			short bankSelector) throws IOException,
			TimeoutException {

		// Uses the same checks as writeBankedRegister: the address must describe a banked register
		// and the selector must be below its bank count.
		UhfTypes.TagInfoRaw info = getRegisterInfo(address);
		if (UhfTypes.SelectMode.Banked != info.selectMode) {

			DebugLog.log("IndyImpl",
					"Reject request to set banked register on non-banked address");
			throw new IllegalArgumentException();

		}
		if ((bankSelector & 0xFFFF) >= (info.bankSize & 0xFFFF)) {

			throw new IllegalArgumentException(
					"Reject request to set banked register, over indexed bank selector=%d, bankSize=%d");
		}

		// The bank is selected first, so the following bus read returns that bank's copy of the
		// register.
		writeRegister16(info.selectorAddress, bankSelector);

		int i = registerBus.read(address);

		// The raw int from the bus is boxed and then unboxed by the int return type, so callers
		// get the bus value unchanged.
		return new Integer(i);
	}

	/**
	 * Builds the access description of one register. It relies on UhfTypes.SelectMode and
	 * AccessMode having the same constant order as the register spec enums, because values are
	 * mapped by ordinal.
	 */
	public synchronized UhfTypes.TagInfoRaw getRegisterInfo(
			short address) throws IOException, TimeoutException {

		UhfTypes.TagInfoRaw ret = new UhfTypes.TagInfoRaw();

		// The address is masked to 16 bits before the bus looks up its description.
		RegisterSpecs.RegisterDef.RegisterDefEntry reginfo = registerBus.describe(0xFFFF & address);
		ret.selectMode = UhfTypes.SelectMode.values()[reginfo.kind().ordinal()];
		ret.accessMode = UhfTypes.AccessMode.values()[reginfo.access().ordinal()];
		ret.address = address;
		ret.bankSize = (short) reginfo.bankSize();
		ret.selectorAddress = 0;
		ret.defaultValue = 0;

		if (reginfo.kind() == RegisterSpecs.RegisterDef.RegisterDefEntry.RegisterDefKind.Banked) {

			// the selector register shares the upper address bits of the banked register
			ret.selectorAddress = (short) (reginfo.selectorAddress() | (address & 0xF00));
			// For banked registers, the default value recorded is the selector's current content,
			// which is read live from the bus.
			ret.defaultValue = (short) registerBus.read(ret.selectorAddress);

			// The bank count reported for a banked register is replaced by the selector register's
			// own bankSize, so callers check selectors against the selector's limit.
			ret.bankSize = (short) registerBus.describe(ret.selectorAddress).bankSize();

		} else {

			// A selector register keeps defaultValue 0. Any other kind, including a plain
			// register, also leaves the 0 set above.
			if (reginfo.kind() == RegisterSpecs.RegisterDef.RegisterDefEntry.RegisterDefKind.Selector) {

				ret.defaultValue = 0;
			}
		}

		return ret;
	}

	public synchronized UhfTypes.FirmwareVersion getMacVersion()
			throws IOException, TimeoutException {

		VersionRegisters.MacVersion ver = registerBanks.version
				.macVersion.read();

		// A reading whose four fields are all 255 is rejected with IllegalStateException instead
		// of being returned as a version.
		if (ver.major() == 255 && ver.minor() == 255 && ver.patch() == 255
				&& ver.build() == 255)
			throw new IllegalStateException("Invalid MAC Firmware Version");

		UhfTypes.FirmwareVersion ret = UhfTypes.FirmwareVersion.of(
				ver.major(), ver.minor(), ver.patch(), ver.build());
		return ret;
	}

	public synchronized UhfTypes.HardwareVersion getBootLoaderVersion()
			throws IOException, TimeoutException {

		VersionRegisters.BootLoaderVersion ver = registerBanks.version.bootLoaderVersion
				.read();

		// Same check as getMacVersion: four fields at 255 cause an IllegalStateException.
		if (ver.major() == 255 && ver.minor() == 255 && ver.patch() == 255
				&& ver.build() == 255)
			throw new IllegalStateException("Invalid BootLoader Version");

		UhfTypes.HardwareVersion ret = UhfTypes.HardwareVersion.of(
				ver.major(), ver.minor(), ver.patch(), ver.build());
		return ret;

	}

	public synchronized RegisterSpecs.ModelEnum getModel()
			throws IOException, TimeoutException {

		VersionRegisters.ModelInfo modelInfo = registerBoard.registers.version
				.modelInfo.read();

		int model = modelInfo.model();

		RegisterSpecs.ModelEnum result;
		// Only model codes 1, 2 and 3 map to an enum constant. Any other code throws, and the
		// message includes the code read.
		switch (model) {
			case 0x01:
				result = RegisterSpecs.ModelEnum.R1000;
				break;
			case 0x02:
				result = RegisterSpecs.ModelEnum.R2000;
				break;
			case 0x03:
				result = RegisterSpecs.ModelEnum.R500;
				break;
			default:
				throw new IllegalStateException(
						"unknown impinj model,mac info:target_build:" + model);
		}
		return result;

	}

	public synchronized int[] readRegisters(int address, int pCount)
			throws IOException, TimeoutException, InterruptedException,
			RadioException {

		List<Integer> retRaw = new ArrayList<Integer>();
		// Reads the addresses one after another, so address 0x100 with pCount 3 fetches 0x100,
		// 0x101 and 0x102. A pCount of zero or less skips the loop and returns an empty array.
		for (int i = 0; i < pCount; i++) {
			int v = registerBus.fetch(address + i);
			retRaw.add(new Integer(v));
		}

		int[] ret = new int[retRaw.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = retRaw.get(i).intValue();
		}
		return ret;
	}

	public synchronized void writeRegisters(int address, int[] pData)
			throws IOException, TimeoutException, InterruptedException,
			RadioException {
		// The address is widened as unsigned and offset by i for each element. pData[i] goes to
		// address + i through writeOem, in array order, and an empty array writes nothing.
		long laddress = address & 0xFFFFFFFFL;

		for (int i = 0; i < pData.length; i++)
			registerBus.writeOem((int) (laddress + i), pData[i]);
	}

	public synchronized void resetRegisters() throws TimeoutException,
			IOException, InterruptedException, RadioException {
		// Clears the MAC error through the bus. getStatus and getMacStatus then read the error
		// back.
		registerBus.clearMacError();
	}

	public synchronized MacErrorCode getStatus()
			throws IOException, TimeoutException {
		// Reads the MAC error through the bus helper. getMacStatus instead decodes the error code
		// field of the version bank's macError register.
		return registerBus.readMacError();
	}

	public synchronized MacErrorCode getMacStatus()
			throws IOException, TimeoutException {
		VersionRegisters.MeInfo me = registerBanks.version.macError
				.read();
		return MacErrorCode.fromCode(me.errorCode());
	}

	public synchronized void writeMbpRegister(short address, short value)
			throws IOException, TimeoutException, InterruptedException,
			RadioException {
		// The target address and value are staged in the MBP registers first. Only then is the
		// write command executed on the bus.
		registerAccessor.setAddress((short) address);
		registerAccessor.setValue((short) value);

		registerBus.execute(RegisterCommand.CMD_MBPWRREG);
	}

	public synchronized short readMbpRegister(short address)
			throws IOException, TimeoutException, InterruptedException,
			RadioException {
		registerAccessor.setAddress((short) address);

		// The AtomicInteger is a mutable holder the anonymous handler can set. If no response
		// carries the requested address, it stays 0 and 0 is returned.
		final AtomicInteger data = new AtomicInteger();

		try {
			registerBus.execute(RegisterCommand.CMD_MBPRDREG,
					new ResponseHandler() {

						@Override
						public void onResponse(final RegisterSpecs.MacBypassReadResponse resp) {

							// Responses are matched against the requested address as an unsigned
							// 16-bit number. Data from a response for any other address is
							// ignored.
							if ((address & 0xFFFF) == resp.getAddress()) {
								data.set(resp.getData());
							}
						}
					}.getDispatcher());
		} catch (ReaderException e) {
			e.printStackTrace();
			throw new IllegalStateException();
		}

		return (short) data.get();

	}

	public synchronized UhfTypes.RegulatoryRegion getRegion()
			throws IOException, TimeoutException {

		OpStatusRegisters.RegionReg region = registerBanks.opStatus.region
				.read();

		// Codes above EtsiLbt's value are rejected. Accepted codes are then used directly as an
		// index into RegulatoryRegion.values(), which relies on the enum's constant order matching
		// the register codes.
		if (UhfTypes.RegulatoryRegion.EtsiLbt.value() < (region.region()))
			throw new IllegalStateException("RFID_ERROR_UNEXPECTED_VALUE");

		return UhfTypes.RegulatoryRegion.values()[region
				.region()];

	}

	/**
	 * Typed setters and getters over the named registers of one RegisterBoard. The methods lock on
	 * the accessor object, not on the enclosing RfidReader. Nullable arguments mean "do not
	 * touch": a single-field setter given null writes nothing, and a multi-field setter whose
	 * arguments are all null returns without reading.
	 */
	public static class RegisterAccessor {

		private final RegisterBoard registerBoard;
		private final RegisterBoard.Registers registers;

		private RegisterAccessor(RegisterBoard registerBoard) {
			this.registerBoard = registerBoard;
			registers = registerBoard.registers;
		}

		public final RegisterBoard getRegisterBoard() {
			return registerBoard;
		}

		public synchronized void setInventoryConfig(
				Boolean inv_algo_trueDynamicFalseFix,
				Byte tagStopCount_0NoStop,
				Boolean auto_sel,
				Boolean diable_inv) throws IOException,
				TimeoutException {
			// If all four arguments are null, the method returns before the register is read, so
			// no bus traffic happens.
			if (inv_algo_trueDynamicFalseFix == null
					&& tagStopCount_0NoStop == null
					&& auto_sel == null
					&& diable_inv == null)
				return;

			InventoryConfig invCfg = registers.inventory
					.inventoryConfig.read();

			RegisterBoard.Registers.RegisterWrapper<InventoryConfig> wrapper = registers
					.inventory.inventoryConfig;
			int algo, stopCount, autoSelect, disable;
			if (inv_algo_trueDynamicFalseFix != null)
				algo = (inv_algo_trueDynamicFalseFix ? 1 : 0);
			else
				algo = invCfg.algorithm();
			// The stop count is unboxed and widened without a mask, so a negative Byte reaches
			// InventoryConfig.of as a negative int.
			if (tagStopCount_0NoStop != null)
				stopCount = tagStopCount_0NoStop;
			else
				stopCount = invCfg.tagStopCount();
			if (auto_sel != null)
				autoSelect = (auto_sel ? 1 : 0);
			else
				autoSelect = invCfg.autoSelect();
			if (diable_inv != null)
				disable = (diable_inv ? 1 : 0);
			else
				disable = invCfg.disableInventory();

			// Fields left null keep the values read above, and the reserved field is always
			// carried over, so a partial update changes only the fields given.
			wrapper.write(InventoryConfig.of(algo, stopCount, autoSelect,
					disable, invCfg.reserved()));

		}

		public synchronized void setBankReadParams(StUhf.Bank bank,
				short offset,
				byte count) throws IOException {

			// The three writes happen in this order. A null bank is skipped by setBank, while the
			// primitive offset and count are boxed and never null, so both are always written.
			setBank(bank);
			setPointer(offset);
			setCount(count);

		}

		public synchronized void setBank(StUhf.Bank bank)
				throws IOException {

			if (bank != null) {
				registers
						.tagAccess
						.bank
						.write(BankReg.of(bank.ordinal(), 0));
			}

		}

		public synchronized void setPointer(
				Short prt)
				throws IOException {

			if (prt != null) {
				registers
						.tagAccess
						.pointer
						.write(PointerReg.of(prt & 0xFFFF));
			}

		}

		public synchronized void setCount(Byte cnt)
				throws IOException {
			if (cnt != null) {
				registers
						.tagAccess
						.count
						.write(CountReg.of(cnt & 0xFF, 0));
			}

		}

		private static int passwordToInt(StUhf.Password password) {

			// Converts the password's bytes to one int with Bytes.toInt. The setters below then
			// split that int into two 16-bit halves.
			return Bytes.toInt(password.getBytes());

		}

		public synchronized void setAccessPassword(
				StUhf.AccessPassword accessPassword)
				throws IOException {

			if (accessPassword != null) {

				final int accpwd = passwordToInt(accessPassword);

				registers
						.tagAccess
						.accessPassword
						.write(AccessPasswordReg.of(accpwd & 0xFFFF,
								(accpwd >> 16) & 0xFFFF));
			}

		}

		public synchronized void setSelectConfig(
				Boolean enable,
				Boolean trueMatchFalseNoMatch,
				Short offset,
				Short maskCount) throws IOException, TimeoutException {
			if (enable == null
					&& trueMatchFalseNoMatch == null
					&& offset == null
					&& maskCount == null)
				return;

			SelectConfig cfg = registers.inventory.selectConfig
					.read();
			registers.inventory.selectConfig.write(
					SelectConfig.of(
							(enable != null ? (enable ? 1 : 0) : cfg.enabled()),
							(trueMatchFalseNoMatch != null ? (trueMatchFalseNoMatch ? 0
									: 1) : cfg.matchMode()),
							(maskCount != null ? maskCount & 0xFFFF : cfg
									.count()),
							(offset != null ? offset & 0xFFFF : cfg.offset()),
							cfg.reserved()));

		}

		public synchronized void setSelectEnable(Boolean enable)
				throws IOException, TimeoutException {

			if (enable != null) {
				// Delegates with the other three fields null, so only the enable bit changes and
				// the rest are carried over.
				setSelectConfig(enable, null, null, null);
			}

		}

		/**
		 * Reads the live select configuration and treats any non-zero enable field as enabled.
		 */
		public boolean isSelectEnabled() throws IOException, TimeoutException {

			SelectConfig cfg = registers.inventory.selectConfig
					.read();
			return cfg.enabled() != 0;
		}

		public synchronized void setSelectTarget(Integer selector) throws IOException {

			if (selector != null) {

				// The selector value is written as given, with 0 in the second field.
				registers
						.tagAccess
						.selector
						.write(SelectorReg.of(selector, 0));
			}
		}

		public synchronized void setKillPassword(
				StUhf.KillPassword killPassword)
				throws IOException {

			if (killPassword != null) {

				final int killpwd = passwordToInt(killPassword);

				registers
						.tagAccess
						.killPassword
						.write(KillPasswordReg.of(killpwd & 0xFFFF,
								(killpwd >> 16) & 0xFFFF));
			}
		}

		public synchronized void setProfile(Byte profile)
				throws IOException {

			if (profile != null) {
				// The profile Byte is passed without masking, unlike setProfileAlt and
				// setProfileC, which mask to 0 to 255.
				registers
						.rf
						.profileSelect
						.write(ProfileSelectReg.of(profile, 0));
			}

		}

		public synchronized void writeRegisterField(short offset, short index,
				short data) throws IOException {

			// The data and index are both masked to 16 bits. The offset picks which field slot of
			// the tag-access bank receives them.
			registers.tagAccess.writeField(offset,
					FieldReg.of(data & 0xFFFF, index & 0xFFFF));
		}

		public synchronized void setBankIndex(Integer bank)
				throws IOException {

			if (bank != null) {
				registers
						.select
						.bankIndex
						.write(BankIndexReg.of(bank, 0));
			}

		}

		/**
		 * Only target, session and selected carry over when null. The first and last fields are
		 * always written as 0. Session and target are written as their ordinals, selected as its
		 * id (1 all, 2 deasserted, 3 asserted), the encoding getInventoryCriteria reads back.
		 */
		public synchronized void setSelectParams(
				UhfTypes.InventoryCriteria.SelectedFlag selected,
				UhfTypes.InventoryCriteria.InventorySession session,
				UhfTypes.InventoryCriteria.SessionTarget target)
				throws IOException,
				TimeoutException {

			if (selected == null && session == null && target == null)
				return;

			SelectParams cfg = registers.inventory.selectParams
					.read();
			registers
					.inventory
					.selectParams
					.write(SelectParams.of(0,
							(target != null ? target.ordinal() : cfg.target()),
							(session != null ? session.ordinal() : cfg.session()),
							(selected != null ? selected.id : cfg.selected()),
							0));

		}

		public synchronized void setTruncateConfig(
				Boolean enable,
				UhfTypes.SelectAction.SelectTarget target,
				UhfTypes.SelectAction.SelectActionType action,
				Boolean enableTruncate) throws IOException, TimeoutException {
			if (enable == null && target == null && action == null && enableTruncate == null)
				return;

			// Read first so that the null arguments and the reserved field keep their current
			// values.
			TruncateConfig cfg = registers.select.truncate
					.read();
			RegisterBoard.Registers.RegisterWrapper<TruncateConfig> wrapper = registers
					.select.truncate;
			int enabled, targetValue, actionValue, truncate;
			if (enable != null)
				enabled = (enable ? 1 : 0);
			else
				enabled = cfg.enabled();
			if (target != null)
				targetValue = target.ordinal();
			else
				targetValue = cfg.target();
			if (action != null)
				actionValue = action.ordinal();
			else
				actionValue = cfg.action();
			if (enableTruncate != null)
				truncate = (enableTruncate ? 1 : 0);
			else
				truncate = cfg.truncate();

			wrapper.write(TruncateConfig.of(enabled, targetValue, actionValue,
					truncate, cfg.reserved()));
		}

		public synchronized void setMask(int count, byte[] msk)
				throws IOException {
			// The count and mask bytes go straight to writeMask, with no null check.
			registers
					.select
					.writeMask(count, msk);
		}

		public synchronized void setMaskLength(Integer len)
				throws IOException {

			if (len != null) {
				registers
						.select
						.maskLength
						.write(MaskLengthReg.of(len, 0));
			}

		}

		public synchronized void setMaskPointer(Integer ptr)
				throws IOException {

			if (ptr != null) {
				registers
						.select
						.maskPointer
						.write(MaskPointerReg.of(ptr));
			}

		}

		public synchronized void setMaskBank(StUhf.Bank bank)
				throws IOException {

			if (bank != null) {
				registers
						.select
						.maskBank
						.write(MaskBankReg.of(bank.ordinal(), 0));
			}

		}

		public synchronized void refreshSelectDesc()
				throws IOException, TimeoutException {

			SelectDescReg desc = registers
					.tagAccess
					.selectDesc
					.read();

			registers
					.tagAccess
					.selectDesc
					.write(
							SelectDescReg.of(1, desc.mode(),
									desc.reserved()));

		}

		public synchronized void setAntennaPort(
				Integer antennaPort)
				throws IOException {

			if (antennaPort != null) {
				registers
						.antenna
						.port
						.write(AntennaPortReg.of(antennaPort));
			}

		}

		public synchronized void setAntennaEnable(
				Boolean enable)
				throws IOException, TimeoutException {

			if (enable != null) {

				// Read only to keep the reserved field. enable is already known to be non-null
				// here, so the enabled bit always comes from the argument.
				AntennaEnableReg cfg = registers
						.antenna
						.enable
						.read();

				registers
						.antenna
						.enable
						.write(AntennaEnableReg.of(
								(enable != null ? (enable ? 1 : 0) : cfg
										.enabled()),
								cfg.reserved()));
			}

		}

		public synchronized void setPowerMode(
				Integer powerMode0x0NormalMode0x1LowPowerStandbyMode)
				throws IOException {
			if (powerMode0x0NormalMode0x1LowPowerStandbyMode != null) {
				// The mode number is written as given, with no range check, and the second field
				// is 0.
				registers
						.powerConfig
						.powerMode
						.write(PowerModeReg
								.of(powerMode0x0NormalMode0x1LowPowerStandbyMode,
										0));
			}

		}

		public synchronized void setCycles(Short cycles) throws IOException {

			if (cycles != null) {
				registers
						.antenna
						.cycles
						.write(CyclesReg.of(cycles & 0xFFFF, 0));
			}

		}

		public synchronized boolean isPowerEnabled() throws IOException,
				TimeoutException {

			PowerConfigRegisters.PowerEnableConfig ie = registers
					.powerConfig
					.powerEnable.read();
			// Any non-zero enable field counts as enabled.
			return ie.enabled() != 0;

		}

		public synchronized void setPowerEnable(Boolean enabled)
				throws IOException, TimeoutException {
			if (enabled != null) {
				PowerConfigRegisters.PowerEnableConfig ie = registers
						.powerConfig
						.powerEnable.read();
				registers
						.powerConfig
						.powerEnable
						.write(PowerEnableConfig.of(ie.flags(), ie.options(),
								enabled ? 1 : 0, ie.reserved()));
			}

		}

		public synchronized void setOFix1Dynamic(Integer oFix1Dynamic) throws IOException {

			if (oFix1Dynamic != null) {
				registers
						.inventory
						.oFix
						.write(OFixConfig.of(oFix1Dynamic));
			}

		}

		public synchronized int getOFix1Dynamic() throws IOException, TimeoutException {

			return registers
					.inventory
					.oFix.read().mode();
		}

		public synchronized void setQParams(StUhf.Q startQ,
				StUhf.Q maxQ,
				StUhf.Q minQ,
				Integer tmult)
				throws IOException, TimeoutException {
			if (startQ == null && maxQ == null && minQ == null && tmult == null)
				return;

			QConfig current = registers.inventory.q
					.read();

			registers
					.inventory
					.q
					.write(QConfig.of(
							(startQ != null ? startQ.ordinal() : current.startQ()),
							(maxQ != null ? maxQ.ordinal() : current.maxQ()),
							(minQ != null ? minQ.ordinal() : current.minQ()),
							(tmult != null ? tmult : current.thresholdMultiplier()), 0));

		}

		public synchronized void setQParamsInt(Integer startQ,
				Integer maxQ,
				Integer minQ,
				Integer tmult)
				throws IOException, TimeoutException {
			if (startQ == null && maxQ == null && minQ == null && tmult == null)
				return;

			QConfig current = registers.inventory.q
					.read();

			registers
					.inventory
					.q
					.write(QConfig.of(
							(startQ != null ? startQ : current.startQ()),
							(maxQ != null ? maxQ : current.maxQ()),
							(minQ != null ? minQ : current.minQ()),
							(tmult != null ? tmult : current.thresholdMultiplier()), 0));

		}

		public synchronized void setLockActions(Boolean KillPwdRWAction,
				Boolean KillPermaLockAction,
				Boolean AccsPwdRWAction,
				Boolean AccsPermaLockAction,
				Boolean EpcPwdRWAction,
				Boolean EpcPermaLockAction,
				Boolean TidPwdRWAction,
				Boolean TidPermaLockAction,
				Boolean UsrPwdRWAction,
				Boolean UsrPermaLockAction
		) throws IOException {

			// Each nullable flag becomes a mask bit (set when the flag is non-null) and an action
			// bit (set only when it is TRUE). FALSE gives mask 1 and action 0, while null gives
			// mask 0 and action 0.
			writeLockActions(KillPwdRWAction != null,
					KillPwdRWAction != null && KillPwdRWAction,

					KillPermaLockAction != null, KillPermaLockAction != null
							&& KillPermaLockAction,

					AccsPwdRWAction != null, AccsPwdRWAction != null
							&& AccsPwdRWAction,

					AccsPermaLockAction != null, AccsPermaLockAction != null
							&& AccsPermaLockAction,

					EpcPwdRWAction != null, EpcPwdRWAction != null
							&& EpcPwdRWAction,

					EpcPermaLockAction != null, EpcPermaLockAction != null
							&& EpcPermaLockAction,

					TidPwdRWAction != null, TidPwdRWAction != null
							&& TidPwdRWAction,

					TidPermaLockAction != null, TidPermaLockAction != null
							&& TidPermaLockAction,

					UsrPwdRWAction != null, UsrPwdRWAction != null
							&& UsrPwdRWAction,

					UsrPermaLockAction != null, UsrPermaLockAction != null
							&& UsrPermaLockAction);

		}

		public synchronized void writeLockActions(
				boolean KillPwdRWMask,
				boolean KillPwdRWAction,
				boolean KillPermaLockMask,
				boolean KillPermaLockAction,
				boolean AccsPwdRWMask,
				boolean AccsPwdRWAction,
				boolean AccsPermaLockMask,
				boolean AccsPermaLockAction,
				boolean EpcPwdRWMask,
				boolean EpcPwdRWAction,
				boolean EpcPermaLockMask,
				boolean EpcPermaLockAction,
				boolean TidPwdRWMask,
				boolean TidPwdRWAction,
				boolean TidPermaLockMask,
				boolean TidPermaLockAction,
				boolean UsrPwdRWMask,
				boolean UsrPwdRWAction,
				boolean UsrPermaLockMask,
				boolean UsrPermaLockAction
		) throws IOException {

			// Convert actions to int
			int registerValueAction = 0;
			// Each step ORs in one bit and then shifts left, except the last, so ten bits are
			// packed with the first argument at bit 9 and the last at bit 0. Only KillPwdRWAction
			// true gives 0x200, and only UsrPermaLockAction true gives 0x001.
			registerValueAction = (registerValueAction | (KillPwdRWAction ? 1
					: 0)) << 1;
			registerValueAction = (registerValueAction | (KillPermaLockAction ? 1
					: 0)) << 1;

			registerValueAction = (registerValueAction | (AccsPwdRWAction ? 1
					: 0)) << 1;
			registerValueAction = (registerValueAction | (AccsPermaLockAction ? 1
					: 0)) << 1;

			registerValueAction = (registerValueAction | (EpcPwdRWAction ? 1
					: 0)) << 1;
			registerValueAction = (registerValueAction | (EpcPermaLockAction ? 1
					: 0)) << 1;

			registerValueAction = (registerValueAction | (TidPwdRWAction ? 1
					: 0)) << 1;
			registerValueAction = (registerValueAction | (TidPermaLockAction ? 1
					: 0)) << 1;

			registerValueAction = (registerValueAction | (UsrPwdRWAction ? 1
					: 0)) << 1;
			registerValueAction = (registerValueAction | (UsrPermaLockAction ? 1
					: 0));

			// Convert masks to int
			int registerValueMask = 0;
			// The masks are packed in the same order as the actions, so each mask bit sits at the
			// same position as its action bit.
			registerValueMask = (registerValueMask | (KillPwdRWMask ? 1 : 0)) << 1;
			registerValueMask = (registerValueMask | (KillPermaLockMask ? 1
					: 0)) << 1;

			registerValueMask = (registerValueMask | (AccsPwdRWMask ? 1 : 0)) << 1;
			registerValueMask = (registerValueMask | (AccsPermaLockMask ? 1
					: 0)) << 1;

			registerValueMask = (registerValueMask | (EpcPwdRWMask ? 1 : 0)) << 1;
			registerValueMask = (registerValueMask | (EpcPermaLockMask ? 1 : 0)) << 1;

			registerValueMask = (registerValueMask | (TidPwdRWMask ? 1 : 0)) << 1;
			registerValueMask = (registerValueMask | (TidPermaLockMask ? 1 : 0)) << 1;

			registerValueMask = (registerValueMask | (UsrPwdRWMask ? 1 : 0)) << 1;
			registerValueMask = (registerValueMask | (UsrPermaLockMask ? 1 : 0));

			// Both packed words go to the lock register, action first, through setLockRegister.
			setLockRegister(registerValueAction, registerValueMask);

		}

		public synchronized void setDiagFlags(boolean F0_en_diags,
				boolean F1_en_status,
				boolean F2_en_cycle,
				boolean F3_en_round,
				boolean F4_en_invresp,
				boolean F5_en_cwdiags,
				boolean F6_en_accessdiags,
				boolean F7_en_randoncwdiags,
				boolean F8_en_csmdiags,
				boolean F9_en_commandactive
		) throws IOException {

			// Every flag is written on each call, as 0 or 1, with a final field of 0. Nothing is
			// read first, so unspecified flags cannot be preserved.
			registers
					.powerConfig
					.diagFlags
					.write(DiagRegisters.of((F0_en_diags ? 1 : 0), (F1_en_status ? 1
							: 0),
							(F2_en_cycle ? 1 : 0), (F3_en_round ? 1 : 0),
							(F4_en_invresp ? 1 : 0), (F5_en_cwdiags ? 1 : 0),
							(F6_en_accessdiags ? 1 : 0),
							(F7_en_randoncwdiags ? 1 : 0),
							(F8_en_csmdiags ? 1 : 0),
							(F9_en_commandactive ? 1 : 0), 0));

		}

		public synchronized void setMultSelector(Integer selector) throws IOException {

			if (selector != null) {
				registers
						.frequency
						.selector
						.write(SelectorMuxReg.of(selector));
			}

		}

		public synchronized void setChannelEnable(Boolean channelEnabled)
				throws IOException {
			if (channelEnabled != null) {
				registers
						.frequency
						.channelEnable
						.write(ChannelEnableReg.of(
								(channelEnabled ? 1 : 0), 0));
			}

		}

		public synchronized void setMultDiv(short mult_rat,
				short div_rat) throws IOException {

			registers
					.frequency
					.multDiv
					.write(MultDivReg.of(mult_rat & 0xFFFF,
							0xFFFF & div_rat, 0));
		}

		public synchronized void setLockRegister(int registerValueAction,
				int registerValueMask) throws IOException {

			registers
					.tagAccess
					.lock
					.write(LockReg.of(registerValueAction, registerValueMask,
							0));
		}

		public synchronized void setToggleConfig(
				Boolean toggleTarget,
				Boolean repeatUntilNoTags)
				throws IOException, TimeoutException {
			if (toggleTarget == null && repeatUntilNoTags == null)
				return;

			// Read first so that a null argument and the reserved field keep their current values.
			ToggleConfig pre = registers
					.inventory
					.toggle.read();

			RegisterBoard.Registers.RegisterWrapper<ToggleConfig> wrapper = registers
					.inventory
					.toggle;
			int toggle, repeat;
			if (toggleTarget != null)
				toggle = (toggleTarget ? 1 : 0);
			else
				toggle = pre.toggleTarget();
			if (repeatUntilNoTags != null)
				repeat = (repeatUntilNoTags ? 1 : 0);
			else
				repeat = pre.repeatUntilNoTags();

			wrapper.write(ToggleConfig.of(toggle, repeat, pre.reserved()));

		}

		public synchronized void resetToggle() throws IOException {

			// Always writes 0 to the toggle reset register. It takes no argument and does not read
			// first.
			registers
					.inventory
					.toggleReset
					.write(ToggleReset.of(0));
		}

		public synchronized void setRetryCount(
				Byte retryCount)
				throws IOException, TimeoutException {

			if (retryCount != null) {

				// Read only to keep the reserved field. The retry count Byte is written unmasked.
				RetryConfig pre = registers
						.inventory
						.retry.read();

				registers
						.inventory
						.retry
						.write(RetryConfig.of(retryCount, pre.reserved()));
			}

		}

		public synchronized void setTxRtPorts(
				Byte tx_port,
				Byte rt_port)
				throws IOException, TimeoutException {

			if (tx_port == null && rt_port == null)
				return;

			// Only the port numbers can change. Both flag fields are always carried over from the
			// read, and given ports are masked to 0 to 255.
			TxRtPortsReg pre = registers
					.antenna
					.txRtPorts.read();

			registers
					.antenna
					.txRtPorts
					.write(TxRtPortsReg
							.of((tx_port != null ? tx_port & 0xFF
											: pre.txPort()), pre.txFlags(),
									(rt_port != null ? rt_port & 0xFF
											: pre.rtPort()), pre.rtFlags()));

		}

		public synchronized void setDwellTime(
				Integer dwellTimeByMs)
				throws IOException {
			if (dwellTimeByMs != null) {
				// The integer is written as given, with no range check in this method.
				registers
						.antenna
						.dwellTime
						.write(DwellTimeReg.of(dwellTimeByMs));
			}

		}

		public synchronized void setTxPower(Integer powerByDot1Dbm)
				throws IOException {
			if (powerByDot1Dbm != null) {
				// The power value is written as given. The class constants are not applied here.
				registers
						.antenna
						.txPower
						.write(TxPowerReg.of(powerByDot1Dbm));
			}

		}

		public synchronized void setAddress(Short address) throws IOException {

			if (address != null) {

				// The address is masked to 16 bits, with 0 in the second field. writeMbpRegister
				// and readMbpRegister stage their target address through this method.
				registers
						.mbp
						.address
						.write(AddressReg.of(address & 0xFFFF, 0));
			}

		}

		public synchronized void setInvCount(Integer invCnt) throws IOException {

			if (invCnt != null) {
				registers
						.antenna
						.invCount
						.write(InvCountReg.of(invCnt));
			}

		}

		public synchronized void setAntennaSenseThreshold(
				Integer antennaSenseThreshold)
				throws IOException {

			if (antennaSenseThreshold != null) {
				registers
						.rf
						.antennaSense
						.write(AntennaSenseReg.of(antennaSenseThreshold));
			}

		}

		public synchronized void setValue(Short value) throws IOException {

			if (value != null) {
				// The short is passed without masking, unlike setValue16, which masks to unsigned
				// 16 bits.
				registers
						.mbp
						.value
						.write(ValueReg.of(value.shortValue()));
			}

		}

		public synchronized void setProfileAlt(Byte profile) throws IOException {

			if (profile != null) {
				registers
						.rf
						.profileAlt
						.write(ProfileAltReg.of(profile & 0xFF, 0));
			}

		}

		public synchronized void setProfileC(Byte profile) throws IOException {

			if (profile != null) {
				registers
						.mbp
						.profile
						.write(ProfileReg.of(profile & 0xFF, 0));
			}

		}

		public synchronized void setAddressByte(
				Byte address) throws IOException {

			if (address != null) {
				// Only the low 7 bits are kept, so (byte)0xFF is written as 0x7F.
				registers
						.mbp
						.addressByte
						.write(AddressByteReg.of(address & 0x7F, 0));
			}

		}

		public synchronized void setValue16(Short value) throws IOException {
			if (value != null) {

				registers
						.mbp
						.value16
						.write(Value16Reg.of(value & 0xFFFF, 0));

			}

		}

		public synchronized void setDuration(Integer duration) throws IOException {
			if (duration != null) {
				registers
						.diagnostic
						.duration
						.write(DurationReg.of(duration));
			}

		}

		public synchronized int getSomeCount() throws IOException, TimeoutException {

			// Returns the bankSize field of the limits read from the select bank's selector
			// bounds.
			return registers
					.select
					.selectorBounds
					.readLimits()
					.bankSize();

		}

		public synchronized int getTimerA() throws IOException, TimeoutException {
			TimerAReg timer = registers
					.rf
					.timerA.read();
			// Each timer getter reads its register live and returns the decoded value. Nothing is
			// cached.
			return timer.getValue();
		}

		public synchronized int getTimerB() throws IOException, TimeoutException {
			TimerBReg timer = registers
					.rf
					.timerB.read();
			return timer.getValue();
		}

		public synchronized int getTimerC() throws IOException, TimeoutException {
			TimerCReg timer = registers
					.rf
					.timerC.read();
			return timer.getValue();
		}

	}

}
