/*
 * Defines the driver base for UHF RFID interrogator modules: a process-wide singleton whose
 * concrete class is chosen by probing the hardware model, plus the value, result and callback
 * types the drivers share. getUhfInstance() asks UhfProtocolHelpers.ModelRecognizer for the model,
 * then the overload taking an InterrogatorModel calls that model's factory and caches the driver
 * in mSingltonUhf. Most base operations throw IllegalStateException, so a driver answers only for
 * what it overrides and lists in mSupportedFunctions. Model-specific APIs sit in the nested
 * InterrogatorModelA, B, C, Ds and F types, reached through getInterrogatorAs(Class).
 * StUhfHeritages gives implementations access to the private constructors those types hide.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.Rmu900PlusInterrogator;
import com.ralvivan.UhfModelBInterrogator;
import com.ralvivan.UhfModelCInterrogator;
import com.ralvivan.SingleModelInterrogatorD1;
import com.ralvivan.SingleModelInterrogatorD2;
import com.ralvivan.MultiModelInterrogatorF;
import com.ralvivan.UhfProtocolHelpers;
import com.ralvivan.support.util.DebugLog;
import java.io.IOException;
import com.ralvivan.MacErrorCode;
import com.ralvivan.ObjectDescriber;
import com.ralvivan.ExtensibleBitVector;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.Bytes;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * StUhf是RFID超高频读写模块的驱动类
 * This Class contains all supported brands/models UHF interrogators.
 * Each brand/model UHF interrogator comprises independent class and related data structure.
 */
public abstract class StUhf {
	/**
	 * Names the six driver choices. The switch in getUhfInstance(InterrogatorModel) maps each
	 * constant to exactly one implementation factory, and a driver's getInterrogatorModel result
	 * is compared against a later request so that a second call naming a different model is
	 * rejected instead of silently returning the wrong driver.
	 */
	public static enum InterrogatorModel {
		InterrogatorModelA, InterrogatorModelB, InterrogatorModelC, InterrogatorModelD1, InterrogatorModelD2, InterrogatorModelF
	}

	/**
	 * The one cached driver for the process. Both getUhfInstance overloads are static
	 * synchronized, so they share the class monitor and at most one driver is ever assigned here;
	 * no shown code clears it, so the first successful creation fixes the model for the life of
	 * the class.
	 */
	private static StUhf mSingltonUhf;

	/**
	 * Auto-detecting entry point. When ApiInfo.mayUhfExits() is false it returns null without
	 * touching hardware. On the first call it probes the model and builds the driver; if probing
	 * finds nothing or throws IOException the field stays null, so null is returned and the next
	 * call probes again. Once a driver is cached it is returned directly.
	 */
	public final static synchronized StUhf getUhfInstance() {
		// Checked before any probing so that a device without a UHF module never runs the
		// recognizer.
		if (!ApiInfo.mayUhfExits()) {
			return null;
		}
		if (mSingltonUhf == null) {
			// Holds only the text for the debug log: the detected model's name, or "null" when
			// recognition found nothing.
			String sss = "";
			try {
				// recognize() may return null, which leaves no driver cached, or throw
				// IOException, which is handled below; either way the caller receives null.
				InterrogatorModel im = (new UhfProtocolHelpers.ModelRecognizer()).recognize();
				if (im != null) {
					// Re-entering the other synchronized static overload is allowed because Java
					// monitors are reentrant; that overload re-checks availability and does the
					// model-to-factory switch.
					mSingltonUhf = getUhfInstance(im);
				}
				sss = im != null ? im.name() : "null";
				if (DebugLog.isEnabled()) {
					DebugLog.print("!!!!!!!!!!!!!!!!", "当前检查到的模块为：" + sss);
				}

			} catch (IOException e) {
				// The exception is printed and swallowed; mSingltonUhf is still null at this
				// point, so the return below hands the caller null.
				e.printStackTrace();
			}
			return mSingltonUhf;
		} else {
			return mSingltonUhf;
		}
	}

	/**
	 * Explicit-model entry point. A null model throws NullPointerException before anything else.
	 * With no cached driver the model's factory is called and its result cached; with a cached
	 * driver the same model returns it and any other model throws IllegalStateException. Example:
	 * a first call with InterrogatorModelC caches UhfModelCInterrogator.getInstance2(); a later
	 * call with InterrogatorModelA then throws.
	 */
	public static synchronized StUhf getUhfInstance(InterrogatorModel im) {
		if (im == null) {
			throw new NullPointerException();
		}
		if (!ApiInfo.mayUhfExits()) {
			return null;
		} else {
			if (mSingltonUhf == null) {
				// Covers all six constants, so the switch needs no default; each case assigns
				// whatever the implementation's own factory returns.
				switch (im) {
				case InterrogatorModelA:
					mSingltonUhf = Rmu900PlusInterrogator.getInstance();
					break;
				case InterrogatorModelB:
					mSingltonUhf = UhfModelBInterrogator.getInstance();
					break;
				case InterrogatorModelC:
					mSingltonUhf = UhfModelCInterrogator.getInstance2();
					break;
				case InterrogatorModelD1:
					mSingltonUhf = SingleModelInterrogatorD1.getInstance3();
					break;
				case InterrogatorModelD2:
					mSingltonUhf = SingleModelInterrogatorD2.getInstance4();
					break;
				case InterrogatorModelF:
					mSingltonUhf = MultiModelInterrogatorF.getInstance5();
					break;
				}
			} else {
				// Relies on the driver overriding getInterrogatorModel: the base version throws
				// IllegalStateException, which would surface here instead of the mismatch message.
				if (mSingltonUhf.getInterrogatorModel() != im) {
					throw new IllegalStateException(
							"you must specify interrogator model correctly all the time");
				}
			}
			return mSingltonUhf;
		}
	}

	/**
	 * Functions the concrete driver declares it implements; it starts empty, so a driver that adds
	 * nothing reports no support through the two accessors below. Entries are compared by
	 * identity, which for enum constants is the same as equality.
	 */
	protected ArrayList<Function> mSupportedFunctions = new ArrayList<Function>();

	public final Function[] getSupportedFunctions() {
		// toArray with an empty typed array allocates a fresh Function[] sized to the list, so
		// callers get a snapshot they can change without affecting the driver's list.
		return (Function[]) mSupportedFunctions.toArray(new Function[] {});
	}

	/**
	 * Linear identity scan of the declared list; a null argument returns false at once, and a
	 * function listed twice is still just reported as supported.
	 */
	public final boolean isFunctionSupported(Function f) {
		if (f != null) {
			for (int i = 0; i < mSupportedFunctions.size(); ++i) {
				if (mSupportedFunctions.get(i) == f) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether CRC checking is switched on; only setCrcEnabled changes it from outside a driver,
	 * and it starts off.
	 */
	protected boolean mIsCrcEnabled = false;
	/**
	 * Set by a driver whose module can do CRC checking; while false, setCrcEnabled refuses every
	 * change.
	 */
	protected boolean mIsCrcSupportable = false;

	public final boolean isCrcSupportable() {
		return mIsCrcSupportable;
	}

	/**
	 * Only a driver that marked CRC as supportable accepts the change; otherwise it throws
	 * IllegalStateException with the Chinese message saying the current module does not support
	 * CRC checking, and the flag keeps its old value.
	 */
	public final synchronized void setCrcEnabled(boolean b) {
		if (isCrcSupportable()) {
			mIsCrcEnabled = b;
		} else {
			throw new IllegalStateException("当前模块不支持CRC校验");
		}
	}

	/**
	 * Returns a boxed Boolean, but it can never be null because the backing field is a primitive.
	 */
	public final Boolean isCrcEnabled() {
		return mIsCrcEnabled;
	}

	/**
	 * Constructor guard: only the six built-in implementations, or classes extending them, may
	 * instantiate a subclass of StUhf. Because the instanceof tests run on the object under
	 * construction, any other subclass fails here with UnsupportedOperationException before its
	 * own constructor body runs.
	 */
	protected StUhf() {
		// only the built-in interrogator implementations may extend this class
		if (!(this instanceof Rmu900PlusInterrogator)
				&& !(this instanceof UhfModelBInterrogator)
				&& !(this instanceof UhfModelCInterrogator)
				&& !(this instanceof SingleModelInterrogatorD1)
				&& !(this instanceof SingleModelInterrogatorD2)
				&& !(this instanceof MultiModelInterrogatorF)) {
			throw new UnsupportedOperationException(
					"for the compatibility between versions,please do not extend StUhf");
		}
	}

	/**
	 * Base behaviour shared by nearly every operation below: throw IllegalStateException with the
	 * same "not supported" message, so a driver exposes an operation only by overriding it.
	 */
	public synchronized boolean init() {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * 标签存储区
	 */
	public static enum Bank {
		/**
		 * Constants are declared in id order (0 to 3), which ValueOf depends on: each constant's
		 * ordinal equals its bank id.
		 */
		Reserved(0), UII(1), TID(2), User(3);
		/**
		 * An alias, not a fifth constant: Bank.Epc refers to the same object as Bank.UII, and
		 * values() still returns four entries.
		 */
		public static Bank Epc = UII;
		private final byte mBankId;

		private Bank(int bankId) {
			mBankId = (byte) bankId;
		}

		public byte getByte() {
			return mBankId;
		}

		/**
		 * Maps a bank id back through the ordinal order above; for example 2 returns TID. Ids
		 * outside 0 to 3 throw IllegalArgumentException instead of an array index error.
		 */
		public static Bank ValueOf(int id) {
			if (id < 0 || 3 < id) {
				throw new IllegalArgumentException("id must in [0-3]");
			}
			return Bank.values()[id];
		}
	}

	/**
	 * Driver power query; matches Function.GetPower, which callers can look up with
	 * isFunctionSupported before calling.
	 */
	public synchronized Integer getPower() {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Listener passed to the inventory-start methods; a driver calls onNewUiiReceived with the UII
	 * of each tag it reports.
	 */
	public static abstract class OnNewUiiInventoried {
		public abstract void onNewUiiReceived(UII uii);
	}

	/**
	 * The sixteen anticollision Q values, declared so that each ordinal equals its Q; the field is
	 * named mBankId but holds the Q value written to the device.
	 */
	public static enum Q {
		Q0(0), Q1(1), Q2(2), Q3(3), Q4(4), Q5(5), Q6(6), Q7(7), Q8(8), Q9(9), Q10(
				10), Q11(11), Q12(12), Q13(13), Q14(14), Q15(15);
		byte mBankId;

		private Q(int bankId) {
			mBankId = (byte) bankId;
		}

		public byte getByte() {
			return mBankId;
		}

		/**
		 * Range-checked inverse of getByte using the ordinal order: 7 returns Q7, while 16 or any
		 * negative number throws IllegalArgumentException.
		 */
		public static Q ValueOf(int q) {
			if (0 <= q && q <= 15) {
				return Q.values()[q];
			} else {
				throw new IllegalArgumentException("Q must in range [0,15]");
			}
		}
	}

	/**
	 * Four-byte tag access password. The constructor is private, so instances come only from the
	 * factories here, from StUhfHeritages.newAccessPassword and from results that rebuild a
	 * password from four bytes read off a tag.
	 */
	public final static class AccessPassword extends Password {

		private AccessPassword(byte b0, byte b1, byte b2, byte b3) {
			super(new byte[] { b0, b1, b2, b3 });
		}

		/**
		 * 
		 * @param bytes
		 *            means the parameter array of length 4
		 */
		public static AccessPassword getNewInstance(byte[] bytes) {
			// A null array is rejected with NullPointerException rather than failing later on
			// indexing.
			if (bytes == null) {
				throw new NullPointerException(
						"AccessPassword cannt be build by null");
			}
			// Any length other than four is rejected, so shorter or longer arrays never produce a
			// partial password.
			if (bytes.length != 4) {
				throw new IllegalArgumentException(
						"bytes's length must be 4");
			}
			// The four bytes are copied into a new array by the constructor, so later changes to
			// the caller's array do not alter the password.
			return new AccessPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
		}

		/**
		 * The four-byte overload needs no checks: every byte combination is a valid password.
		 */
		public static AccessPassword getNewInstance(byte b0, byte b1,
				byte b2, byte b3) {
			return new AccessPassword(b0, b1, b2, b3);
		}

		/**
		 * Lets code holding only a Password tell the two kinds apart;
		 * StUhfHeritages.getPasswordTypeByte turns this into the protocol byte 0x00.
		 */
		@Override
		public Password.Type getType() {
			return Password.Type.AccessPassword;
		}
	}

	/**
	 * Four-byte tag kill password, built the same way as AccessPassword: private constructor,
	 * fresh four-byte copy, type byte 0x01.
	 */
	public final static class KillPassword extends Password {

		private KillPassword(byte b0, byte b1, byte b2, byte b3) {
			super(new byte[] { b0, b1, b2, b3 });
		}

		/**
		 * 
		 * @param bytes
		 *            means the parameter array of length 4
		 */
		public static KillPassword getNewInstance(byte[] bytes) {
			// A null array is rejected with NullPointerException before any indexing.
			if (bytes == null) {
				throw new NullPointerException(
						"KillPassword cannt be build by null");
			}
			// Only exactly four bytes are accepted, matching the fixed password size.
			if (bytes.length != 4) {
				throw new IllegalArgumentException(
						"bytes's length must be 4");
			}
			return new KillPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
		}

		public static KillPassword getNewInstance(byte b0, byte b1,
				byte b2, byte b3) {
			return new KillPassword(b0, b1, b2, b3);
		}

		/**
		 * Reports the kill type, which Password.Type encodes as the byte 0x01.
		 */
		@Override
		public Password.Type getType() {
			return Password.Type.KillPassword;
		}
	}

	/**
	 * Readiness query; matches Function.IsReady, whose opcode is 0 for both protocol families.
	 */
	public synchronized boolean isReady() {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Power setter taking the integer level used by models A and B; drivers that do not override
	 * it throw.
	 */
	public synchronized boolean setPower(int power) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Deprecated frequency query kept for Function.GetFrequency; the returned Frequency describes
	 * the 7-byte hopping configuration parsed by Frequency's private constructor.
	 */
	@Deprecated
	public synchronized Frequency getFrequency() {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Deprecated counterpart of getFrequency; a driver would send the 7 bytes produced by
	 * Frequency.getBytes.
	 */
	@Deprecated
	public synchronized boolean setFrequency(Frequency frequency) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * 射频模块软硬件等相关的版本信息
	 */
	public final static class Version {
		/**
		 * Raw version bytes reported by the module; the constructor keeps the arrays it is given,
		 * and the getters hand out copies.
		 */
		byte[] hardwareVersion;
		byte[] softwareVersion;

		protected Version(byte[] hardV, byte[] softV) {
			hardwareVersion = hardV;
			softwareVersion = softV;
		}

		/**
		 * 硬件版本
		 * 
		 * @return 硬件版本
		 */
		public byte[] getHardwareVersion() {
			// Cloned so the caller cannot change the stored hardware version.
			return (byte[]) hardwareVersion.clone();
		}

		/**
		 * 软件版本
		 * 
		 * @return 软件版本
		 */
		public byte[] getSoftwareVersion() {
			// Cloned for the same reason as the hardware version.
			return (byte[]) softwareVersion.clone();
		}
	}

	/**
	 * Deprecated version query; drivers build the result through StUhfHeritages.newVersion because
	 * the Version constructor is not public.
	 */
	@Deprecated
	public synchronized Version getVersion() {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Release counterpart of init; drivers that manage a connection override both.
	 */
	public synchronized void uninit() {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Starts continuous single-tag inventory; each tag found is passed to the listener's
	 * onNewUiiReceived.
	 */
	public synchronized boolean startInventorySingleTag(OnNewUiiInventoried lisener) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Starts inventory with anticollision using the given starting Q (0 to 15); matches
	 * Function.StartInventoryWithAntiCollision.
	 */
	public synchronized boolean startInventoryWithAntiCollision(Q starttingQ,OnNewUiiInventoried lisener) {
		throw new IllegalStateException("this function is not supported");
	}
	/**
	 * Stops a running inventory or operation started by the start methods above.
	 */
	public synchronized boolean stopOperation() {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Reads a bank of the tag with the given UII; the result carries the UII and any error code
	 * from the driver.
	 */
	public synchronized Result.ReadResult readDataByUii(AccessPassword password, Bank bank, int bankOffset, byte bankOffsetType, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	/**
	 * Writes word data to the tag with the given UII; the result reports how many words were
	 * written.
	 */
	public synchronized Result.WriteResult writeWordDataByUii(AccessPassword pwd, Bank bank, int wordAddr, byte[] data, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Erases part of a bank on the tag with the given UII; matches Function.EraseDataByUii.
	 */
	public synchronized Result.EraseResult eraseDataByUii(AccessPassword password, Bank bank, int start, byte byteCount, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	/**
	 * Applies a LockParameter to the tag with the given UII; drivers read its fields through
	 * StUhfHeritages.LockParameterProxy.
	 */
	public synchronized Result.LockResult lockMemByUii(AccessPassword password, LockParameter lockdata, UII uii)
	{
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Deprecated name kept final so drivers cannot diverge: it always forwards to
	 * killTagByUiiWithKillPassword, the method a driver overrides.
	 */
	@Deprecated
	public final synchronized Result.KillResult killTagByUii(KillPassword password, UII uii) {
		return killTagByUiiWithKillPassword(password, uii);
	}
	/**
	 * Runs one inventory step and returns the UII found, if the driver implements it.
	 */
	public synchronized UII inventorySingleStep() {

		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Block write to the tag with the given UII; matches Function.WriteBlockDataByUii.
	 */
	public synchronized Result.WriteResult writeBlockDataByUii(AccessPassword pwd, Bank bank, int startAddr, byte[] bytes, UII uii)
	{
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Reads from whichever single tag answers, without naming a UII; the result's getUii tells
	 * which tag was read.
	 */
	public synchronized Result.ReadResult readDataFromSingleTag(AccessPassword password, Bank bank, int wordOffset, int byteCount) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Word write to a single tag chosen by the module rather than by UII.
	 */
	public synchronized Result.WriteResult writeWordDataToSingleTag(AccessPassword pwd, Bank bank, int offset, byte[] data) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Erases words from a single tag chosen by the module.
	 */
	public synchronized Result.EraseResult eraseDataFromSingleTag(AccessPassword password, Bank bank, int wordOffset, byte wordsCount) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Locks memory on a single tag chosen by the module, using the same LockParameter as
	 * lockMemByUii.
	 */
	public synchronized Result.LockResult lockMemFromSingleTag(AccessPassword password, LockParameter lp) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Deprecated final wrapper that always forwards to killSingleTagWithKillPassword, so drivers
	 * override only the newer name.
	 */
	@Deprecated
	public final synchronized Result.KillResult killSingleTag(KillPassword password) {
		return killSingleTagWithKillPassword(password);
	}

	/**
	 * Block write to a single tag chosen by the module; matches
	 * Function.WriteBlockDataToSingleTag.
	 */
	public synchronized Result.WriteResult writeBlockDataToSingleTag(AccessPassword pwd, Bank bank, int startAddr, byte[] bytes) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Deprecated filter API carried over from model B; the selection command type comes from
	 * InterrogatorModelB.
	 */
	@Deprecated
	public synchronized boolean addFilter(int filterIndex, InterrogatorModelB.UmbSelectionRecord.SelectionCommand sc) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Deprecated; removes the model B selection filter at the given index.
	 */
	@Deprecated
	public synchronized Boolean deleteFilterByIndex(int start) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Deprecated; returns the model B selection records between two indexes.
	 */
	@Deprecated
	public synchronized InterrogatorModelB.UmbSelectionRecord[] getFilterByIndex(int start, int end) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Deprecated; activates the model B filter at the given index with the given target.
	 */
	@Deprecated
	public synchronized Boolean selectFilterByIndex(int filterIndex, int targetNumber) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Deprecated model B sleep request; matches Function.EnterSleepMode.
	 */
	@Deprecated
	public synchronized boolean enterSleepMode() {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Single-tag read that starts after a word index; its Function entry reuses
	 * ReadDataFromSingleTag's opcodes.
	 */
	public synchronized Result.ReadResult readDataFromSingleTagAfterIndex(AccessPassword password, Bank bank, int indexAsWord) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * UII-addressed read after an index; its Function entry reuses ReadDataByUii's opcodes.
	 */
	public synchronized Result.ReadResult readDataByUiiAfterIndex(AccessPassword password, Bank memBank, int PC,UII targetId) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Lets drivers throw the same exception and message as the base stubs when they reject an
	 * operation themselves.
	 */
	protected final void _throwUnsupportedFunctionException() throws IllegalStateException {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Kills a single tag with its kill password; also the target of the deprecated killSingleTag.
	 */
	public synchronized Result.KillResult killSingleTagWithKillPassword(KillPassword killPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Drivers must override this: getUhfInstance(InterrogatorModel) calls it on the cached driver,
	 * and the base version throws instead of naming a model.
	 */
	public InterrogatorModel getInterrogatorModel() {
		throw new IllegalStateException("Current device model is not specified");
	}
	
	/**
	 * Kills the tag with the given UII; also the target of the deprecated killTagByUii.
	 */
	public synchronized Result.KillResult killTagByUiiWithKillPassword(KillPassword killPwd, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Kill that also authenticates with the access password; its Function entry has no opcode in
	 * either family.
	 */
	public synchronized Result.KillResult killSingleTagWithAccessPasswordAndKillPassword(AccessPassword accPwd, KillPassword killPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized boolean killTagByUiiWithAccessPasswordAndKillPassword(AccessPassword accPwd, KillPassword killPwd, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Reads the access password stored on a single tag, authenticating with the given access
	 * password.
	 */
	public synchronized Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(AccessPassword oldAccessPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Replaces a single tag's access password; the result reports the words written.
	 */
	public synchronized Result.SetAccessPasswordResult setAccessPasswordToSingleTag(AccessPassword oldAccessPwd, AccessPassword newAccessPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Reads a single tag's kill password, authenticating with the access password.
	 */
	public synchronized Result.GetKillPasswordResult getKillPasswordFromSingleTag(AccessPassword oldAccessPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Writes a new kill password to a single tag.
	 */
	public synchronized Result.SetKillPasswordResult setKillPasswordToSingleTag(AccessPassword oldAccessPwd, KillPassword newKillPwd) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Turns off mask filtering; its Function entry has no opcode in either family.
	 */
	public synchronized Boolean disableMaskSettings() {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Public entry for reaching a model-specific interface, for example
	 * getInterrogatorAs(InterrogatorModelC.class); it only delegates to the protected final
	 * dispatcher.
	 */
	public final <InterrogatorModelX> InterrogatorModelX getInterrogatorAs(Class<InterrogatorModelX> interfaceOfModelX) {
		return getInterrogatorInterfaceAs(interfaceOfModelX);
	}
	
	/**
	 * Dispatches on the exact Class object: each of the six model interfaces has its own hook,
	 * which a driver overrides to return itself or a view. A null class throws
	 * IllegalArgumentException, as does any other class. The unchecked cast matches because each
	 * hook's declared return type is the class that selected it.
	 */
	protected final <InterrogatorModelX> InterrogatorModelX getInterrogatorInterfaceAs(Class<InterrogatorModelX> interfaceOfModelX) {
		if (interfaceOfModelX == null) {
			throw new IllegalArgumentException("model must not be null");
		} else {
			if (interfaceOfModelX == InterrogatorModelA.class) {
				return (InterrogatorModelX) getInterrogatorInterfaceAsModelA();
			} else if (interfaceOfModelX == InterrogatorModelB.class) {
				return (InterrogatorModelX) getInterrogatorInterfaceAsModelB();
			} else if (interfaceOfModelX == InterrogatorModelC.class) {
				return (InterrogatorModelX) getInterrogatorInterfaceAsModelC();
			} else if (interfaceOfModelX == InterrogatorModelDs.InterrogatorModelD1.class) {
				return (InterrogatorModelX) getInterrogatorInterfaceAsModelD1();
			} else if (interfaceOfModelX == InterrogatorModelDs.InterrogatorModelD2.class) {
				return (InterrogatorModelX) getInterrogatorInterfaceAsModelD2();
			} else if (interfaceOfModelX == InterrogatorModelF.class) {
				return (InterrogatorModelX) getInterrogatorInterfaceAsModelF();
			} else {
				throw new IllegalArgumentException("Current devcie does not support the specified interface");
			}
		}
	}

	/**
	 * Each driver reports the set of model interface classes it offers.
	 */
	protected abstract Set<Class<?>> getInterrogatorInterfaces();
	/**
	 * Default hooks throw IllegalArgumentException, so a driver answers only for the model
	 * interfaces it overrides.
	 */
	protected InterrogatorModelA getInterrogatorInterfaceAsModelA() {
		throw new IllegalArgumentException("Current devcie does not support the specified interface");
	}
	protected InterrogatorModelB getInterrogatorInterfaceAsModelB() {
		throw new IllegalArgumentException("Current devcie does not support the specified interface");
	}
	protected InterrogatorModelC getInterrogatorInterfaceAsModelC() {
		throw new IllegalArgumentException("Current devcie does not support the specified interface");
	}
	protected InterrogatorModelDs.InterrogatorModelD1 getInterrogatorInterfaceAsModelD1() {
		throw new IllegalArgumentException("Current devcie does not support the specified interface");
	}
	protected InterrogatorModelDs.InterrogatorModelD2 getInterrogatorInterfaceAsModelD2() {
		throw new IllegalArgumentException("Current devcie does not support the specified interface");
	}
	protected InterrogatorModelF getInterrogatorInterfaceAsModelF() {
		throw new IllegalArgumentException("Current devcie does not support the specified interface");
	}
	

	/**
	 * tag password, either access password or kill password.
	 */
	public static abstract class Password {

		/**
		 * Password kind with its protocol byte; getByte is protected and reached by drivers
		 * through StUhfHeritages.getPasswordTypeByte.
		 */
		public static enum Type {
			AccessPassword((byte) 0x00),
			KillPassword((byte) 0x01);

			byte mId;

			Type(byte id) {
				mId = id;
			}

			protected byte getByte() {
				return mId;
			}

			/**
			 * Linear lookup by protocol byte: 0x00 gives AccessPassword, 0x01 KillPassword, and
			 * any other byte null.
			 */
			public static Type ValueOf(byte id) {
				for (Type i : values()) {
					if (i.getByte() == id)
						return i;
				}
				return null;
			}
		}

		/**
		 * The initial array is always replaced by the constructor; AccessPassword and KillPassword
		 * each pass a freshly built four-byte array.
		 */
		private byte[] mPassword = new byte[4];

		/**
		 * Private, so only the two nested subclasses can be created, and only through their own
		 * factories.
		 */
		private Password(byte... pws) {
			mPassword = pws;
		}

		public byte[] getBytes() {
			// Cloned so callers cannot change a password object after creation.
			return mPassword.clone();
		}

		public abstract Type getType();
	}

	/**
	 * <b> Data class designed for holding 8 bytes UID. </b>
	 */
	public static final class UID{
		/**
		 * Eight-byte ISO 18000-6B tag identifier, copied in on construction and copied out on
		 * read.
		 */
		private final byte [] mUid;

		private UID(final byte []uid){
			// Anything but a non-null array of exactly eight bytes throws
			// IllegalArgumentException, so every UID holds eight bytes.
			if (uid != null && uid.length==8) {
				mUid = uid.clone();
			}else {
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Get bytes of uid.
		 * @return Bytes of the uid.
		 */
		public byte[]getBytes(){
			// Returns a copy, so the stored identifier never changes.
			return mUid.clone();
		}

		/**
		 * Create an instance of UID with designated UID bytes.
		 * @param uid UID bytes, exactly 8 of them.
		 * @return Instance of the UID.
		 */
		public final static UID newUidInstance(byte[] uid){
			return new UID(uid);
		}
	}

	/**
	 * Static bridge for driver implementations: because it is nested in StUhf it may call the
	 * private constructors and accessors of the other nested types, and it re-exposes them as
	 * public or protected factories.
	 */
	public static class StUhfHeritages {

		/**
		 * Returns the opcode for the family named Rlm300 in Function, or null when the function
		 * has no opcode there or is null.
		 */
		public static final Integer getRlmOpCode(Function f) {
			return f == null ? null : f.getRlm300OpCode();
		}

		/**
		 * Same as getRlmOpCode for the Rmu900Plus family.
		 */
		public static final Integer getRmuOpCode(Function f) {
			return f == null ? null : f.getRmu900PlusOpCode();
		}

		/**
		 * Version's constructor is not public, so drivers create version results here; the arrays
		 * are stored without copying.
		 */
		public final static Version newVersion(byte[] hardwareVersion,
				byte[] softwareVersion) {
			return new Version(hardwareVersion, softwareVersion);
		}
		
		public static final Result.EraseResult newEraseResult(boolean isOk, Integer errorCode, UII uii) {
			return new Result.EraseResult(isOk, errorCode, uii);
		}
		
		
		public static final Result.KillResult newKillResult(boolean isOk, Integer errorCode, UII uii) {
			return new Result.KillResult(isOk, errorCode, uii);
		}
		
		public static final Result.LockResult newLockResult(boolean isOk, Integer errorCode, UII uii) {
			return new Result.LockResult(isOk, errorCode, uii);
		}
		
		public static final Result.ReadResult newReadResult(boolean isOk, Integer errorCode, UII uii, byte[] data) {
			return new Result.ReadResult(isOk, errorCode, uii, data);
		}
		
		public static final Result.WriteResult newWriteResult(boolean isOk, Integer errorCode, int writtenWordsNum, UII uii) {
			return new Result.WriteResult(isOk, errorCode, writtenWordsNum, uii);
		}
		
		public static final Result.GetAccessPasswordResult newGetAccessPasswordResult(boolean isOk, Integer errCode, UII uii, byte[] passwd) {
			return new Result.GetAccessPasswordResult(isOk, errCode, uii, passwd);
		}
		
		public static final Result.GetKillPasswordResult newGetKillPasswordResult(boolean isOk, Integer errCode, UII uii, byte[] passwd) {
			return new Result.GetKillPasswordResult(isOk, errCode, uii, passwd);
		}
		
		public static final Result.SetAccessPasswordResult newSetAccessPasswordResult(boolean isOk, Integer errCode, Integer writtenWordsNum, UII uii) {
			return new Result.SetAccessPasswordResult(isOk, errCode, writtenWordsNum, uii);
		}
		
		public static final Result.SetKillPasswordResult newSetKillPasswordResult(boolean isOk, Integer errCode, Integer writtenWordsNum, UII uii) {
			return new Result.SetKillPasswordResult(isOk, errCode, writtenWordsNum, uii);
		}
		
		
		/**
		 * Parses seven bytes from the given offset; the private Frequency constructor throws
		 * IllegalArgumentException if fewer than seven remain.
		 */
		public static final Frequency newFrequency(byte[] configParam, int index) {
			return new Frequency(configParam,index);
		}
		
	
		/**
		 * A null type throws NullPointerException; otherwise returns 0x00 for access and 0x01 for
		 * kill passwords.
		 */
		public static final byte getPasswordTypeByte(Password.Type passwordType) {
			return passwordType.getByte();
		}

		/**
		 * Takes the first four bytes only; fewer than four throws ArrayIndexOutOfBoundsException,
		 * and extra bytes are ignored.
		 */
		public static final AccessPassword newAccessPassword(byte... password) {
			return new AccessPassword(password[0], password[1], password[2], password[3]);
		}

		/**
		 * Same four-byte rule as newAccessPassword.
		 */
		public static final KillPassword newKillPassword(byte... password) {
			return new KillPassword(password[0], password[1], password[2], password[3]);
		}

		/**
		 * Exposes the private mask payload encoder to model C drivers.
		 */
		public static final byte[] getPayloadFieldBytesFromUmcMask(InterrogatorModelC.UmcMask umcMask) throws IOException {
			return umcMask.getPayloadFieldBytes();
		}
		
		/**
		 * Exposes the private eight-byte singulation payload encoder to model C drivers.
		 */
		public static final byte[] getPayloadFieldBytesFromUmcSingluationAlgorithm(InterrogatorModelC.UmcSingluationAlgorithm umcSingluationAlgorithm) throws IOException{
			return umcSingluationAlgorithm.getPayloadFieldBytes();
		}
		
		/**
		 * Exposes the protected session lookup; unknown bytes return null.
		 */
		public static final InterrogatorModelC.UmcSession newSessionByByte(byte sessionByte) {
			return InterrogatorModelC.UmcSession.ValueOf(sessionByte);
		}
		
		public static final byte getSessionByteId(InterrogatorModelC.UmcSession umcSession) {
			return umcSession.getByte();
		}
		
		public static final byte[] getPayloadFieldBytesFromUmcAntennaParam(InterrogatorModelC.UmcAntennaParam umcAntennaParam) throws IOException {
			return umcAntennaParam.getPayloadFieldBytes();
		}
		
		/**
		 * A selection command's truncate byte is only ever 0x00 or 0x01, so this is true exactly
		 * when truncation was requested.
		 */
		public static final boolean isTruncate(InterrogatorModelB.UmbSelectionRecord.SelectionCommand selectionCommand) {
			return selectionCommand.truncate != 0;
		}
		
		/**
		 * Exposes the private lock-parameter byte (0 to 4) to model C drivers.
		 */
		public static final byte getByteFromUmcLockParamter(InterrogatorModelC.UmcLockParamter umcLinkProfile){
			return umcLinkProfile.getByte();
		}
		
		/**
		 * Read-only view of a LockParameter's private fields for drivers; each getter returns the
		 * Boolean as stored, which may be null because LockParameter.getNewInstance accepts nulls.
		 */
		protected static class LockParameterProxy {
			private final LockParameter lockParameter;
			protected LockParameterProxy(LockParameter lockParameter) {
				this.lockParameter = lockParameter;
			}
			protected Boolean getKillPwdRW() {
				return lockParameter.killPwdRW;
			}

			protected Boolean getKillPermaLock() {
				return lockParameter.killPermaLock;
			}

			protected Boolean getAccessPwdRw() {
				return lockParameter.accessPwdRw;
			}

			protected Boolean getAccessPermaLock() {
				return lockParameter.accessPermaLock;
			}

			protected Boolean getUiiPwdW() {
				return lockParameter.uiiPwdW;
			}

			protected Boolean getUiiPermaLock() {
				return lockParameter.uiiPermaLock;
			}

			protected Boolean getTidPwdW() {
				return lockParameter.tidPwdW;
			}

			protected Boolean getTidPermaLock() {
				return lockParameter.tidPermaLock;
			}

			protected Boolean getUserPwdW() {
				return lockParameter.userPwdW;
			}

			protected Boolean getUserPermaLock() {
				return lockParameter.userPermaLock;
			}
			
		}
	
	
		/**
		 * May extend InterrogatorModelF despite its private constructor because both are nested in
		 * StUhf; it gives model F drivers factories for results whose constructors are private.
		 */
		public static abstract class InterrogatorModelFHeritage extends InterrogatorModelF {
			
			/**
			 * Converts a MacErrorCode to the model F error enum: a null code throws
			 * IllegalArgumentException, and a code with no matching constant returns null.
			 */
			public final static UmfErrorCode ValueOf(MacErrorCode id) {
				return UmfErrorCode.ValueOf(id);
			}

			static public final UmfTidUserReadResult newUmfTidUserReadResult(
					boolean isOk, UII subject_, byte[] readData_, byte[] tid_) {
				return new UmfTidUserReadResult(isOk, subject_, readData_, tid_);
			}

			static public final UmfResults.ResultOfKilling newUmfResultOfKilling(
					boolean success, UII subject) {
				return new UmfResults.ResultOfKilling(success, subject);
			}

			static public final UmfResults.ResultOfLocking newUmfResultOfLocking(
					boolean success, UII subject) {
				return new UmfResults.ResultOfLocking(success, subject);
			}

			static public final UmfResults.ResultOfReading newUmfResultOfReading(
					boolean success, UII subject, byte[] readData) {
				return new UmfResults.ResultOfReading(success, subject, readData);
			}

			static public final UmfResults.ResultOfWriting newUmfResultOfWriting(
					boolean success, Integer writtenWordsNum, UII subject) {
				return new UmfResults.ResultOfWriting(success, writtenWordsNum,
						subject);
			}

			static public final UmfResults.ResultOfGettingAccessPassword newUmfResultOfGettingAccessPassword(
					boolean success, UII subject, byte[] accessPassword) {
				return new UmfResults.ResultOfGettingAccessPassword(success,
						subject, accessPassword);
			}

			static public final UmfResults.ResultOfGettingKillPassword newUmfResultOfGettingKillPassword(
					boolean success, UII subject, byte[] killPassword) {
				return new UmfResults.ResultOfGettingKillPassword(success, subject,
						killPassword);
			}

			static public final UmfResults.ResultOfSettingAccessPassword newUmfResultOfSettingAccessPassword(
					boolean success, Integer writtenWordsNum, UII subject) {
				return new UmfResults.ResultOfSettingAccessPassword(success,
						writtenWordsNum, subject);
			}

			static public final UmfResults.ResultOfSettingKillPassword newUmfResultOfSettingKillPassword(
					boolean success, Integer writtenWordsNum, UII subject) {
				return new UmfResults.ResultOfSettingKillPassword(success,
						writtenWordsNum, subject);
			}
			/**
			 * Unlike UmfAntennaConfig.newInstance this checks nothing and keeps the caller's
			 * antenna id, so drivers can rebuild a configuration exactly as the module reported
			 * it.
			 */
			static public final UmfAntennaConfig newUmfAntennaConfigWithoutCheck(long antennaId, float transmitOutputPower, long dwellTimeByMillisecond, long numberInventoryCycles){
				return new UmfAntennaConfig(antennaId, transmitOutputPower, dwellTimeByMillisecond, numberInventoryCycles);
			}
			
			
			/**
			 * Concrete-subclass bridge: UmfInventoriedTagInfo's constructor is private, so drivers
			 * extend this class to create inventoried tag records.
			 */
			static public abstract class UmfInventoryTagInfoConcreteAbstract extends UmfInventoriedTagInfo {

				protected UmfInventoryTagInfoConcreteAbstract() {
					super();
				}
				
			}


		}
		
		
		/**
		 * Decoding helpers and result factories for the model D drivers.
		 */
		public static abstract class InterrogatorModelDsHeritage {

			/**
			 * The antenna id sits in the two low bits, so the result is always 0 to 3. Example:
			 * 0x0D is binary 0000 1101, and 0x0D & 0x03 gives antenna 1.
			 */
			static public Integer ValueOfAntennaIdByFreAntByte(byte freAntByte){
				int reVal=freAntByte;
				return reVal&(0x03);
			}

			static public final class _UmdFrequencyPoint_ { // 7-2位是频点
				/**
				 * Linear search by frequency-point id; ids with no entry return null.
				 */
				public static InterrogatorModelDs.UmdFrequencyPoint ValueOfId(byte id) {
					for (InterrogatorModelDs.UmdFrequencyPoint fp : InterrogatorModelDs.UmdFrequencyPoint.values()) {
						if (fp.id == id) {
							return fp;
						}
					}
					return null;
				}
			}

			/**
			 * Shifts out the two antenna bits and masks six bits, clearing sign bits the
			 * arithmetic shift copies in. Example: 0x0D gives 3, UmdFrequencyPoint866_50MHz; 0xE5
			 * (binary 1110 0101) gives 0x39 = 57, UmdFrequencyPoint927_00MHz.
			 */
			static public InterrogatorModelDs.UmdFrequencyPoint ValueOfUmdFrequencyPointByFreAntByte(byte freAntByte) {
				return _UmdFrequencyPoint_.ValueOfId((byte) (((byte) (freAntByte >> 2)) & 0x3F));
			}

			static public final InterrogatorModelDs.UmdFirmwareVersion newUmdFirmwareVersion(byte rfm, byte rmc) {
				return new InterrogatorModelDs.UmdFirmwareVersion(rfm, rmc);
			}

			public static final class _UmdRssi_ {
				/**
				 * Linear search by the module's RSSI byte; unknown bytes return null.
				 */
				public static InterrogatorModelDs.UmdRssi ValueOfId(byte id) {
					for (InterrogatorModelDs.UmdRssi fp : InterrogatorModelDs.UmdRssi.values()) {
						if (fp.getByte() == id) {
							return fp;
						}
					}
					return null;
				}
			}
			
			/**
			 * Success form: the lock result gets an antenna id and status and no error code.
			 */
			static public InterrogatorModelDs.UmdIso18k6bLockResult newUmdIso18k6bLockResult(int subjectAntennaId, InterrogatorModelDs.UmdIso18k6bLockResult.LockResultStatus lockResultStatus){
				return new InterrogatorModelDs.UmdIso18k6bLockResult(subjectAntennaId, lockResultStatus);
			}
			/**
			 * Failure form: the result carries only the error code, and a null code throws
			 * NullPointerException.
			 */
			static public InterrogatorModelDs.UmdIso18k6bLockResult newUmdIso18k6bLockResult(InterrogatorModelDs.UmdErrorCode errorCode){
				return new InterrogatorModelDs.UmdIso18k6bLockResult(errorCode);
			}
			static public InterrogatorModelDs.UmdIso18k6bQueryLockResult newUmdIso18k6bQueryLockResult(int subjectAntennaId, InterrogatorModelDs.UmdIso18k6bQueryLockResult.AddressLockStatus lockStatus){
				return new InterrogatorModelDs.UmdIso18k6bQueryLockResult(subjectAntennaId, lockStatus);
			}
			static public InterrogatorModelDs.UmdIso18k6bQueryLockResult newUmdIso18k6bQueryLockResult(InterrogatorModelDs.UmdErrorCode errorCode){
				return new InterrogatorModelDs.UmdIso18k6bQueryLockResult(errorCode);
			}
			/**
			 * Success form of a 6B read; the result's constructor rejects null data.
			 */
			static public InterrogatorModelDs.UmdIso18k6bReadResult newUmdIso18k6bReadResult(int subjectAntennaId, byte[] readData){
				return new InterrogatorModelDs.UmdIso18k6bReadResult(subjectAntennaId, readData);
			}
			static public InterrogatorModelDs.UmdIso18k6bReadResult newUmdIso18k6bReadResult(InterrogatorModelDs.UmdErrorCode errorCode){
				return new InterrogatorModelDs.UmdIso18k6bReadResult(errorCode);
			}
			static public InterrogatorModelDs.UmdIso18k6bWriteResult newUmdIso18k6bWriteResult(int subjectAntennaId, int writtenByteCount){
				return new InterrogatorModelDs.UmdIso18k6bWriteResult(subjectAntennaId, writtenByteCount);
			}
			static public InterrogatorModelDs.UmdIso18k6bWriteResult newUmdIso18k6bWriteResult(InterrogatorModelDs.UmdErrorCode umdErrorCode){
				return new InterrogatorModelDs.UmdIso18k6bWriteResult(umdErrorCode);
			}
			/**
			 * Wraps an inventoried 6B tag's UID; the result's constructor is private.
			 */
			static public InterrogatorModelDs.UmdOnIso18k6bInventory.Iso18k6bInventoryResult newIso18k6bInventoryResult(UID uid){
				return new InterrogatorModelDs.UmdOnIso18k6bInventory.Iso18k6bInventoryResult(uid);
			}

		}
		
		/**
		 * Bridge so drivers can extend the private-constructor D1 interface.
		 */
		static public abstract class InterrogatorModelD1Heritage extends InterrogatorModelDs.InterrogatorModelD1{
		}
		/**
		 * Bridge for the D2 interface, which extends D1.
		 */
		static public abstract class InterrogatorModelD2Heritage extends InterrogatorModelDs.InterrogatorModelD2 {

		}
		
		/**
		 * Bridge for model B drivers, with factories for types whose constructors are private.
		 */
		public static abstract class InterrogatorModelBHeritage extends InterrogatorModelB{
			static public final UmbUniqueIdentifier newUmbUniqueIdentifier(byte[] rawData) {
				return new UmbUniqueIdentifier(rawData);
			}
			/**
			 * Decodes one stored selection record: byte 0 is the record index, byte 2 the target,
			 * byte 3 the action, byte 4 the bank, then the pointer, mask length, mask and truncate
			 * flag. Null or empty input returns null. Example: {3, 0, 0, 4, 1, 0x20, 0x10, 0xAB,
			 * 0xCD, 0x00} gives index 3, target 0, action 4, bank UII, pointer 32, mask length 16,
			 * mask {AB, CD}, no truncation.
			 */
			static public final UmbSelectionRecord newSelectionRecord(byte[] recordPayload){
				if (recordPayload==null||recordPayload.length==0) {
					return null;
				}
				byte source=recordPayload[0];
				byte target=recordPayload[2];
				byte action=recordPayload[3];
				byte membank=recordPayload[4];
				int pointer=0;
				int pointerLength=0;
				// The pointer is a Gen2 EBV of up to 5 bytes from index 5: 7 value bits per byte,
				// most significant group first, the high bit set on every byte but the last. The
				// loop stops at the first byte whose high bit is clear, so pointerLength counts the
				// bytes consumed. For example, if byte 5 has its high bit clear, pointerLength is 1
				// and the mask length is read from index 6.
				for (int i = 0; i < 5; i++) {
					byte b = recordPayload[5 + i];
					int byteValue = b & 0x7F;
					pointer = (pointer << 7) | byteValue;
					// a clear high bit ends the pointer field
					if ((b&0x80)==0) {
						pointerLength=i+1;
						break;
					}
				}
				// Read unsigned so lengths 128 to 255 stay positive.
				int maskLength=recordPayload[5+pointerLength] & 0xFF;
				// Rounds the bit count up to whole bytes: 16 bits take 2 bytes, 17 take 3, and 0
				// takes none.
				byte[] maskBits=new byte[(maskLength+7)/8];
				for (int i = 0; i < maskBits.length; i++) {
					maskBits[i]=recordPayload[5+pointerLength+1+i];
				}
				{
					// The truncate byte follows the mask; in the example above it is at 5 + 1 + 1
					// + 2 = 9.
					int b=5+pointerLength+1+maskBits.length;
					byte truncate=recordPayload[b];
					
					// Target.ValueOf and Action.ValueOf throw for values above 7, and a bank byte
					// above 3 fails the values() lookup; the pointer is re-encoded by
					// SelectionCommand.getNewInstance.
					return UmbSelectionRecord.getNewInstance(source, UmbSelectionRecord.SelectionCommand.getNewInstance(UmbSelectionRecord.SelectionCommand.Target.ValueOf(target), UmbSelectionRecord.SelectionCommand.Action.ValueOf(action), Bank.values()[membank], pointer, maskLength, maskBits,truncate!=0));
				}
			}
			/**
			 * Bridge so drivers can create the model B user/TID read records, whose base
			 * constructor is private.
			 */
			public static abstract class UserTidReadData extends UmbUserTidReadData {

			}

		}
		public static abstract class InterrogatorModelAHeritage extends InterrogatorModelA{
		}

		public static abstract class InterrogatorModelCHeritage extends InterrogatorModelC{
			/**
			 * Parses the antenna ack through the private UmcAntennaParamResult.fromAck.
			 */
			public static final UmcAntennaParamResult newUmcAntennaParamResultFromAck(int antennaId,byte[] ack){
				return UmcAntennaParamResult.fromAck(antennaId, ack);
			}
			/**
			 * Builds a successful result straight from explicit values instead of ack bytes.
			 */
			public static final UmcAntennaParamResult newUmcAntennaParamResultFromAck(int antennaId,float transmitOutputPower, long dwellTimeByMillisecond, long numberInventoryCycles){
				return UmcAntennaParamResult.newInstanceOf(antennaId, transmitOutputPower,dwellTimeByMillisecond, numberInventoryCycles);
			}
			/**
			 * Parses the mask ack through the private UmcMaskResult.fromAck.
			 */
			public static final UmcMaskResult newUmcMaskResultFromAck(byte[] ack){
				return UmcMaskResult.fromAck(ack);
			}
			public static final UmcMaskResult newUmcMaskResultFromAck(Boolean isEnable,Boolean match,Long index,Long umcMaskLength,byte[] umcMaskBytes){
				// A disabled mask carries no mask, as in UmcMaskResult.fromAck.
				if (Boolean.FALSE.equals(isEnable)) {
					return new UmcMaskResult(false, null);
				}
				// An enabled or unknown state builds the mask from the parts: true selects Match,
				// false Dismatch, and null passes a null mode to the factory.
				return new UmcMaskResult(isEnable,UmcMask.getInstanceToMatchEpcInEpcBank(match==null?null:match?UmcMask.MaskMode.Match:UmcMask.MaskMode.Dismatch,index,umcMaskLength,umcMaskBytes));
			}
			/**
			 * Parses the singulation ack through the private UmcSingluationAlgorithm.fromAck.
			 */
			public static final UmcSingluationAlgorithm newUmcSingluationAlgorithmFromAck(byte[] ack){
				return UmcSingluationAlgorithm.fromAck(ack);
			}
			public static final UmcTidUserReadResult newUmcTidUserReadResult(boolean isOk,
					Integer errorCode, UII subject, byte[] readData, byte[] tid){
				return new UmcTidUserReadResult(isOk, errorCode, subject, readData, tid);
			}
			/**
			 * Looks up a model C error by its numeric MAC code; unknown codes return null.
			 */
			public static final UmcErrorCode ValueOfUmcErrorCode(int errorCode){
				return UmcErrorCode.ValueOf(errorCode);
			}
		}
	}

	/**
	 * Model F interface. The private constructor means only classes nested in StUhf, such as
	 * StUhfHeritages.InterrogatorModelFHeritage, can extend it.
	 */
	public abstract static class InterrogatorModelF {

		
		/**
		 * Model F error codes, each tied to one MacErrorCode; OperationInterrupted has none, so
		 * lookup by MacErrorCode never yields it.
		 */
		public enum UmfErrorCode {
			OperationInterrupted(null),		Success(MacErrorCode.MACERR_SUCCESS),
			CsmErrUnknownCmd(MacErrorCode.CSM_ERR_UNKNOWNCMD),											CsmErrPreExecProc(MacErrorCode.CSM_ERR_PREEXECPROC), 										CsmErrPostExecProc(MacErrorCode.CSM_ERR_POSTEXECPROC), 									CsmErrBadEngTestSubCmd(MacErrorCode.CSM_ERR_BADENGTESTSUBCMD),								CsmErrMbpRdAddr(MacErrorCode.CSM_ERR_MBPRDADDR), 											CsmErrMbpWrAddr(MacErrorCode.CSM_ERR_MBPWRADDR), 											CsmErrSubSysInitCpu(MacErrorCode.CSM_ERR_SUBSYSINIT_CPU), 									CsmErrSubSysInitDbg(MacErrorCode.CSM_ERR_SUBSYSINIT_DBG), 									CsmErrSubSysInitCsm(MacErrorCode.CSM_ERR_SUBSYSINIT_CSM),									CsmErrSubSysInitOemCfg(MacErrorCode.CSM_ERR_SUBSYSINIT_OEMCFG), 							CsmErrSubSysInitHostIf(MacErrorCode.CSM_ERR_SUBSYSINIT_HOSTIF),							CsmErrSubSysInitTilIf(MacErrorCode.CSM_ERR_SUBSYSINIT_TILIF),								CsmErrSubSysInitBist(MacErrorCode.CSM_ERR_SUBSYSINIT_BIST), 								CsmErrSubSysInitGpio(MacErrorCode.CSM_ERR_SUBSYSINIT_GPIO), 								CsmErrSubSysInitRftc(MacErrorCode.CSM_ERR_SUBSYSINIT_RFTC), 								CsmErrSubSysInitProt(MacErrorCode.CSM_ERR_SUBSYSINIT_PROT), 								CsmErrProtSchedUnkSt(MacErrorCode.CSM_ERR_PROTSCHED_UNKST), 								CsmErrProtSchedAmBant(MacErrorCode.CSM_ERR_PROTSCHED_AMBANT),								CsmErrProtSchedNoDesc(MacErrorCode.CSM_ERR_PROTSCHED_NODESC), 								CsmErrProtSchedPortDef(MacErrorCode.CSM_ERR_PROTSCHED_PORTDEF), 							CsmErrProtSchedNoFrqCh(MacErrorCode.CSM_ERR_PROTSCHED_NOFRQCH), 							CsmErrProtSchedBadRegion(MacErrorCode.CSM_ERR_PROTSCHED_BADREGION),						CsmErrProtSchedBadFTime(MacErrorCode.CSM_ERR_PROTSCHED_BADFTIME), 							
			CsmErrProtSchedFTUNETO(MacErrorCode.CSM_ERR_PROTSCHED_FTUNETO), 							CsmErrSubSysInitOemHwOpts(MacErrorCode.CSM_ERR_SUBSYSINIT_OEMHWOPTS), 						CsmErrSubSysInitNvMemUpd(MacErrorCode.CSM_ERR_SUBSYSINIT_NVMEMUPD), 						CsmErrBadResetKey(MacErrorCode.CSM_ERR_BAD_RESET_KEY), 										CsmErrDevResetFailed(MacErrorCode.CSM_ERR_DEV_RESET_FAILED), 								CsmErrNvMemUpdAbortMacErrNo(MacErrorCode.CSM_ERR_NVMEMUPD_ABORT_MACERRNO), 				CsmErrNvMemUpdIntMemBnds(MacErrorCode.CSM_ERR_NVMEMUPD_INT_MEMBNDS), 						CsmErrNvMemUpdEntryKey(MacErrorCode.CSM_ERR_NVMEMUPD_ENTRYKEY), 							CsmErrNvMemUpdNvFlush(MacErrorCode.CSM_ERR_NVMEMUPD_NVFLUSH), 								CsmErrNvMemUpdWrVerFail(MacErrorCode.CSM_ERR_NVMEMUPD_WRVERFAIL), 							CsmErrInvalStartChan(MacErrorCode.CSM_ERR_INVAL_START_CHAN), 								CsmErrProtSchedUnkAlgo(MacErrorCode.CSM_ERR_PROTSCHED_UNK_ALGO),							CsmErrInvalPwrMode(MacErrorCode.CSM_ERR_INVAL_PWRMODE), 									
			CsmErrPwrModeCorrupt(MacErrorCode.CSM_ERR_PWRMODE_CORRUPT), 								CsmErrNvMemUpdTxFail(MacErrorCode.CSM_ERR_NVMEMUPD_TXFAIL), 								CsmErrNvMemUpdUpdBounds(MacErrorCode.CSM_ERR_NVMEMUPD_UPD_BOUNDS),							CsmErrNvMemUpdUnknown(MacErrorCode.CSM_ERR_NVMEMUPD_UNKNOWN), 								CsmErrNvMemUpdRxTO(MacErrorCode.CSM_ERR_NVMEMUPD_RXTO), 									CsmErrGpioNotAvail(MacErrorCode.CSM_ERR_GPIO_NOTAVAIL), 									CsmErrAntNotAvail(MacErrorCode.CSM_ERR_ANT_NOTAVAIL), 										CsmErrCmdNotAvailable(MacErrorCode.CSM_ERR_CMDNOTAVAILABLE), 								CsmErrNoCordicDef(MacErrorCode.CSM_ERR_NOCORDICDEF), 										CsmErrSubSysInitDebug(MacErrorCode.CSM_ERR_SUBSYSINIT_DEBUG), 								CsmErrSubSysInitTrace(MacErrorCode.CSM_ERR_SUBSYSINIT_TRACE), 								CsmErrBuildTargetDeviceMismatch(MacErrorCode.CSM_ERR_BUILD_TARGET_DEVICE_MISMATCH), 	CsmErrDiagnostics(MacErrorCode.CSM_ERR_DIAGNOSTICS), 										CsmErrSubSysInitHostIfRegsInit(MacErrorCode.CSM_ERR_SUBSYSINIT_HOSTIFREGS_INIT), 			CsmErrSubSysInitHandshake(MacErrorCode.CSM_ERR_SUBSYSINIT_HANDSHAKE), 						CsmErrNvMemUpdInvalidMode(MacErrorCode.CSM_ERR_NVMEMUPD_INVALID_MODE),						CsmErrInvalidCmdWhileInCritError(MacErrorCode.CSM_ERR_INVALID_CMD_WHILE_IN_CRIT_ERROR),	CsmErrCriticalErrorUnknown(MacErrorCode.CSM_ERR_CRITICAL_ERROR_UNKNOWN), 					
			RESERVED_0x0101(MacErrorCode.RESERVED_0x0101), 											HostIfErrUsbDesc(MacErrorCode.HOSTIF_ERR_USBDESC), 											HostIfErrUsbDescIdx(MacErrorCode.HOSTIF_ERR_USBDESCIDX), 									HostIfErrUsbTxEp0(MacErrorCode.HOSTIF_ERR_USBTXEP0), 										RESERVED_0x0105(MacErrorCode.RESERVED_0x0105), 												HostIfErrUsbRxBuffSz(MacErrorCode.HOSTIF_ERR_USBRXBUFFSZ), 									HostIfErrRxUnknown(MacErrorCode.HOSTIF_ERR_RXUNKNOWN), 										HostIfErrTxUnknown(MacErrorCode.HOSTIF_ERR_TXUNKNOWN), 										HostIfErrBadIfState(MacErrorCode.HOSTIF_ERR_BADIFSTATE),								 	RESERVED_0x010A(MacErrorCode.RESERVED_0x010A), 												HostIfErrRegAddr(MacErrorCode.HOSTIF_ERR_REGADDR), 											RESERVED_0x010C(MacErrorCode.RESERVED_0x010C), 												HostIfErrUsbDescInit(MacErrorCode.HOSTIF_ERR_USBDESCINIT), 									HostIfErrSelectorBnds(MacErrorCode.HOSTIF_ERR_SELECTORBNDS), 								RESERVED_0x010F(MacErrorCode.RESERVED_0x010F), 												HostIfErrPktAlign(MacErrorCode.HOSTIF_ERR_PKTALIGN), 										HostIfErrBadRawMode(MacErrorCode.HOSTIF_ERR_BADRAWMODE), 									HostIfErrUnkLnkState(MacErrorCode.HOSTIF_ERR_UNKLNKSTATE), 								HostIfErrUnkUsbSetup(MacErrorCode.HOSTIF_ERR_UNKUSBSETUP), 									HostIfErrUartRxBuffSz(MacErrorCode.HOSTIF_ERR_UARTRXBUFFSZ), 								HostIfErrRawModeCtl(MacErrorCode.HOSTIF_ERR_RAWMODECTL), 									HostIfErrUnkHostIf(MacErrorCode.HOSTIF_ERR_UNKHOSTIF), 									
			HostIfErrUnkRegStd(MacErrorCode.HOSTIF_ERR_UNKREGSTD), 									HostIfErrDebugId(MacErrorCode.HOSTIF_ERR_DEBUGID), 											HostIfErrDebugOverFlow(MacErrorCode.HOSTIF_ERR_DEBUGOVERFLOW), 								HostIfErrRegReadOnly(MacErrorCode.HOSTIF_ERR_REGREADONLY), 									HostIfErrRegWriteOnly(MacErrorCode.HOSTIF_ERR_REGWRITEONLY), 								HostIfErrBadRegionInitValues(MacErrorCode.HOSTIF_ERR_BADREGIONINITVALUES), 					HostIfErrInvalidEngtestArg(MacErrorCode.HOSTIF_ERR_INVALIDENGTESTARG),						HostIfErrInvalidSetFreqArg(MacErrorCode.HOSTIF_ERR_INVALIDSETFREQARG), 						HostIfErrInvalidRssiFiltering(MacErrorCode.HOSTIF_ERR_INVALID_RSSI_FILTERING), 				HostIfErrInvalidTagAccCnt(MacErrorCode.HOSTIF_ERR_INVALID_TAGACC_CNT), 						HostIfErrInvalidBwMode(MacErrorCode.HOSTIF_ERR_INVALID_BW_MODE), 							HostIfErrOemMacRegInitCtrlError(MacErrorCode.HOSTIF_ERR_OEM_MAC_REG_INIT_CTRL_ERROR),		HostIfErrOemMacRegInitWriteError(MacErrorCode.HOSTIF_ERR_OEM_MAC_REG_INIT_WRITE_ERROR), 	ProtocolErrTruncationUnsupported(MacErrorCode.PROTOCOL_ERR_TRUNCATION_UNSUPPORTED), 		RftcErrBadFrqChan(MacErrorCode.RFTC_ERR_BADFRQCHAN),	 									RftcErrBadHopMode(MacErrorCode.RFTC_ERR_BADHOPMODE), 										
			RftcErrPllFailedToLock(MacErrorCode.RFTC_ERR_PLLFAILEDTOLOCK), 							RftcErrXcvrAdcTimedOut(MacErrorCode.RFTC_ERR_XCVRADC_TIMEDOUT),	 							RftcErrFiltTuneTimeout(MacErrorCode.RFTC_ERR_FILTTUNE_TIMEOUT), 							RftcErrAmbientTempTooHot(MacErrorCode.RFTC_ERR_AMBIENTTEMPTOOHOT), 							RftcErrXcvrTempTooHot(MacErrorCode.RFTC_ERR_XCVRTEMPTOOHOT), 								RftcErrPaTempTooHot(MacErrorCode.RFTC_ERR_PATEMPTOOHOT), 									RftcErrPaDeltaTempTooBig(MacErrorCode.RFTC_ERR_PADELTATEMPTOOBIG), 							RftcErrRevPwrLevTooHigh(MacErrorCode.RFTC_ERR_REVPWRLEVTOOHIGH), 							RftcErrBadIflnaGain(MacErrorCode.RFTC_ERR_BADIFLNAGAIN), 									RftcErrTxRfBitFailed(MacErrorCode.RFTC_ERR_TXRF_BIT_FAILED), 								RftcErrTxRfByteFailed(MacErrorCode.RFTC_ERR_TXRF_BYTE_FAILED), 							RftcErrTxRfEotFailed(MacErrorCode.RFTC_ERR_TXRF_EOT_FAILED), 								RftcErrTxRfPreamFailed(MacErrorCode.RFTC_ERR_TXRF_PREAM_FAILED), 							RftcErrTxRfFsyncFailed(MacErrorCode.RFTC_ERR_TXRF_FSYNC_FAILED), 							RftcErrRxRfIsrTimeout(MacErrorCode.RFTC_ERR_RXRF_ISR_TIMEOUT), 								RftcErrInvalidLinkParms(MacErrorCode.RFTC_ERR_INVALIDLINKPARMS), 							RftcErrRxRfInterPktTimeout(MacErrorCode.RFTC_ERR_RXRF_INTERPKTTIMEOUT), 					RftcErrNoLinkProfHdr(MacErrorCode.RFTC_ERR_NO_LINKPROFHDR), 								RftcErrProfileInvalid(MacErrorCode.RFTC_ERR_PROFILE_INVALID),								RftcErrDbmValOutOfRange(MacErrorCode.RFTC_ERR_DBMVALOUTOFRANGE), 							RftcErrFwdPwrLevTooHigh(MacErrorCode.RFTC_ERR_FWDPWRLEVTOOHIGH), 							RftcErrNoGrossPwrEntry(MacErrorCode.RFTC_ERR_NO_GROSSPWRENTRY), 							RftcErrTargetPwrTooHigh(MacErrorCode.RFTC_ERR_TARGETPWRTOOHIGH), 							RESERVED_0x0318(MacErrorCode.RESERVED_0x0318),												RftcErrAntennaDisconnected(MacErrorCode.RFTC_ERR_ANTENNADISCONNECTED), 						
			RftcErrUnrecHwOptFormat(MacErrorCode.RFTC_ERR_UNREC_HWOPTFORMAT), 							RftcErrHwOptBadFwdPwrOpt(MacErrorCode.RFTC_ERR_HWOPT_BADFWDPWROPT), 						RftcErrHwOptBadRevPwrOpt(MacErrorCode.RFTC_ERR_HWOPT_BADREVPWROPT), 						RftcErrHwOptBadDrmFiltOpt(MacErrorCode.RFTC_ERR_HWOPT_BADDRMFILTOPT), 						RftcErrHwOptBadAmbTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADAMBTEMPOPT), 						RftcErrHwOptBadPaTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADPATEMPOPT), 						RftcErrHwOptBadXcvrTempOpt(MacErrorCode.RFTC_ERR_HWOPT_BADXCVRTEMPOPT), 					RftcErrHwOptBadAntSensOpt(MacErrorCode.RFTC_ERR_HWOPT_BADANTSENSOPT), 						RftcErrBadIfLnaAgcRange(MacErrorCode.RFTC_ERR_BADIFLNAAGCRANGE), 							RftcErrLprofBadSelector(MacErrorCode.RFTC_ERR_LPROFBADSELECTOR), 							RftcErrBadXcvrAddr(MacErrorCode.RFTC_ERR_BADXCVRADDR),										RftcErrXcvrAddrNotInList(MacErrorCode.RFTC_ERR_XCVRADDRNOTINLIST), 							RftcErrBadRflnaGainReq(MacErrorCode.RFTC_ERR_BAD_RFLNA_GAIN_REQ),							RftcErrBadIflnaGainReq(MacErrorCode.RFTC_ERR_BAD_IFLNA_GAIN_REQ),							RftcErrBadAgcMixGainReq(MacErrorCode.RFTC_ERR_BAD_AGCMIX_GAIN_REQ), 							RftcErrHwOptBadFwdPwrCompOpt(MacErrorCode.RFTC_ERR_HWOPT_BADFWDPWRCOMPOPT), 				RftcErrInvalidPllDividerValue(MacErrorCode.RFTC_ERR_INVALID_PLL_DIVIDER_VALUE), 			RftcErrSjcExternalLoTooLow(MacErrorCode.RFTC_ERR_SJC_EXTERNALLOTOOLOW), 					RftcErrSjcExternalLoNotSelected(MacErrorCode.RFTC_ERR_SJC_EXTERNALLONOTSELECTED), 			RftcErrBadLoSource(MacErrorCode.RFTC_ERR_BADLOSOURCE),									 	RftcErrGeneralRandomData(MacErrorCode.RFTC_ERR_GENERALRANDOMDATA), 						RftcErrXvcrHealthCheckFail(MacErrorCode.RFTC_ERR_XVCR_HEALTH_CHECK_FAIL), 					RftcErrInvalidOemProfileHeader(MacErrorCode.RFTC_ERR_INVALID_OEM_PROFILE_HEADER), 			RftcErrAutoReadRxFifo(MacErrorCode.RFTC_ERR_AUTO_READ_RX_FIFO), 							RftcErrDcOffsetCalibration(MacErrorCode.RFTC_ERR_DC_OFFSET_CALIBRATION), 					RftcErrLbtRssiCalibration(MacErrorCode.RFTC_ERR_LBT_RSSI_CALIBRATION), 						RftcErrPaBiasCalConfig(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_CONFIG), 							RftcErrFwdPwrLevError(MacErrorCode.RFTC_ERR_FWDPWRLEVERROR), 								RftcErrHwOptBadPaBiasDacCtl(MacErrorCode.RFTC_ERR_HWOPT_BADPABIASDACCTL), 					RftcErrPaBiasCalMeasurement(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_MEASUREMENT), 				RftcErrPaBiasCalNotFound(MacErrorCode.RFTC_ERR_PA_BIAS_CAL_NOT_FOUND), 					
			RftcErrGrossGainConfigInvalid(MacErrorCode.RFTC_ERR_GROSSGAIN_CONFIG_INVALID), 			RftcErrSjcNotAvailableR500(MacErrorCode.RFTC_ERR_SJC_NOT_AVAILABLE_R500), 					RftcErrGrossGainCalibration(MacErrorCode.RFTC_ERR_GROSSGAIN_CALIBRATION), 					IoInvalRdMask(MacErrorCode.IO_INVAL_RDMASK), 												IoInvalWrMask(MacErrorCode.IO_INVAL_WRMASK),												IoInvalPtrRam(MacErrorCode.IO_INVAL_PTR_RAM), 												IoInvalPtrNv(MacErrorCode.IO_INVAL_PTR_NV), 												IoInvalPtrNvAlign(MacErrorCode.IO_INVAL_PTR_NV_ALIGN), 										IoNvLockErr(MacErrorCode.IO_NV_LOCK_ERR),													IoNvProgErr(MacErrorCode.IO_NV_PROG_ERR),													IoOemCfgAddrBounds(MacErrorCode.IO_OEMCFG_ADDR_BOUNDS), 									IoOemCfgNvBounds(MacErrorCode.IO_OEMCFG_NV_BOUNDS),											IoOemCfgFmtKey(MacErrorCode.IO_OEMCFG_FMT_KEY),												IoOemCfgFlush(MacErrorCode.IO_OEMCFG_FLUSH),												IoOemCfgFormat(MacErrorCode.IO_OEMCFG_FORMAT),												IoInvalIoRsvd(MacErrorCode.IO_INVAL_IORSVD),												IoOemCfgStringType(MacErrorCode.IO_OEMCFG_STRING_TYPE),										IoOemCfgStringLength(MacErrorCode.IO_OEMCFG_STRING_LENGTH),									IoOemCfgStringCharacter(MacErrorCode.IO_OEMCFG_STRING_CHARACTER),							IoOemCfgStringCurrentInvalid(MacErrorCode.IO_OEMCFG_STRING_CURRENT_INVALID), 				IoOemCfgFormatKeyInvalid(MacErrorCode.IO_OEMCFG_FORMAT_KEY_INVALID),						IoOemCfgFormatConfigurationInvalid(MacErrorCode.IO_OEMCFG_FORMAT_CONFIGURATION_INVALID), 	IoInvalNvSector(MacErrorCode.IO_INVAL_NV_SECTOR),											TildenIfErrAddrMismat(MacErrorCode.TILDENIF_ERR_ADDRMISMAT),								TildenIfErrRdFailSafe(MacErrorCode.TILDENIF_ERR_RDFAILSAFE),								TildenIfErrInvalPwrSt(MacErrorCode.TILDENIF_ERR_INVALPWRST),								TildenIfErrInvalidSettingR500(MacErrorCode.TILDENIF_ERR_INVALID_SETTING_R500),				BistErrRfIoRegChk(MacErrorCode.BIST_ERR_RF_IO_REG_CHK),										BistErrRfRegBits(MacErrorCode.BIST_ERR_RF_REG_BITS), 										
			;
			
			private final MacErrorCode macError;
			private UmfErrorCode(MacErrorCode macErrorCode) {
				macError = macErrorCode;
			}
			/**
			 * Built once during enum class initialisation by running an anonymous Callable; static
			 * fields are initialised after the constants, so values() is complete here. The map is
			 * unmodifiable and skips OperationInterrupted because its code is null.
			 */
			private static final Map<MacErrorCode, UmfErrorCode> IdMapCache = new Callable<Map<MacErrorCode, UmfErrorCode>>() {

				@Override
				public Map<MacErrorCode, UmfErrorCode> call() {
					HashMap<MacErrorCode, UmfErrorCode> ret = new HashMap<MacErrorCode, UmfErrorCode>();
					for (UmfErrorCode ele : UmfErrorCode.values()) {
						if (ele.macError != null) {
							ret.put(ele.macError, ele);
						}
					}
					return Collections.unmodifiableMap(ret);
				}
			}.call();
			
			/**
			 * Private, reached by drivers through InterrogatorModelFHeritage.ValueOf; a null code
			 * throws IllegalArgumentException and an unmapped code returns null.
			 */
			private final static UmfErrorCode ValueOf(MacErrorCode macError) {
				if (macError == null) {throw new IllegalArgumentException();}
				return IdMapCache.get(macError);
			}
		}

        /**
         * Immutable query group: which tags by SL flag, which session, and which target. All three
         * parts are non-null because newInstanceOf rejects nulls.
         */
        public final static class UmfQueryTagGroup {
            protected final QuerySelected selected;

            protected final QuerySession session;

            protected final QuerySessionTarget sessionTarget;

            private UmfQueryTagGroup(QuerySelected selected, QuerySession session,
                                     QuerySessionTarget sessionTarget) {
                super();
                this.selected = selected;
                this.session = session;
                this.sessionTarget = sessionTarget;
            }

            /**
             * build instance
             *
             * @param selected      {@link QuerySelected} must not be null
             * @param session       {@link QuerySession} must not be null
             * @param sessionTarget {@link QuerySessionTarget} must not be null
             * @return
             */
            public static UmfQueryTagGroup newInstanceOf(
                    QuerySelected selected,
                    QuerySession session,
                    QuerySessionTarget sessionTarget) {
                // Each part is checked separately so a group never holds a null field.
                if (selected == null) throw new IllegalArgumentException();
                if (session == null) throw new IllegalArgumentException();
                if (sessionTarget == null) throw new IllegalArgumentException();

                return new UmfQueryTagGroup(
                        selected,
                        session,
                        sessionTarget);
            }

            public QuerySelected selected() {
                return selected;
            }

            public QuerySession session() {
                return session;
            }

            public QuerySessionTarget sessionTarget() {
                return sessionTarget;
            }

            /**
             *
             * The InventorySelect Parameter,mark which kind of tags can be
             * inventoried
             *
             */
            public static enum QuerySelected {

                All,
                /**
                 * Tag SL is deasserted;
                 */
                Deasserted,
                /**
                 * Tag SL is asserted
                 */
                Asserted,;
            }

            /**
             * EPC Tag's SessionTarget
             *
             */
            public static enum QuerySessionTarget {

                A, B,

            }

            /**
             * EPC Tag's Session
             *
             */
            public static enum QuerySession {

                S0, S1, S2, S3

            }

        }

        /**
         * Tag memory Permission.<br/>
         *
         */
        public static enum UmfTagMemPerm {

            /**
             * Writeable by Password. Can be locked by Password.
             */
            Writeable,

            /**
             * AlwaysWriteable.
             */
            AlwaysWriteable,

            /**
             * SecuredWriteable. Cant be locked by Password.
             */
            SecuredWriteable,

            /**
             * Always Not Writeable.
             */
            AlwaysNotWriteable,

            /**
             * To Mark NoChange when Locking TagMemory.<br/>
             * You don't want to change the current state, use this Permission.<br/>
             * Only for UmfSetTagMemPerm
             */
            NoChange,

            ;

        }

        /**
         *
         * TAG PASSWORD Permission(Accessbility).<br/>
         *
         */
        public static enum UmfTagPwdPerm {

            /**
             * Accessible with Password.
             */
            Accessible,

            /**
             * AlwaysAccessible.
             */
            AlwaysAccessible,

            /**
             * SecuredAccessible. Cant be locked by Password.
             */
            SecuredAccessible,

            /**
             * Always Not Accessible; Safed by Password.
             */
            AlwaysNotAccessible,

            /**
             * To Mark NoChange when Locking Password.<br/>
             * You don't want to change the current state, use this Permission.<br/>
             * Only for UmfSetTagPwdPerm
             */
            NoChange,

            ;
        }

        /**
         * To Read the TagMem Result.<br/>
         *
         */
        public static final class UmfTidUserReadResult {
            /**
             * Fields of a TID-plus-user-data read; the constructor keeps the arrays as given.
             */
            private final boolean mIsSuccessed;
            private final UII mUii;
            private final byte[] mData;
            private final byte[] mTid;

            private UmfTidUserReadResult(boolean isSuccessed, UII uii, byte[] bytes, byte[] tid)
                    throws IllegalArgumentException {
                mIsSuccessed = isSuccessed;
                mUii = uii;
                mData = bytes;
                mTid = tid;
            }

            public boolean isSuccessful() {
                return mIsSuccessed;
            }

            public UII getUii() {
                return mUii;
            }

            /**
             * A successful read with no data yields an empty array, a failed one null, and
             * otherwise a copy.
             */
            public byte[] getData() {
                if (mData == null)
                    return isSuccessful() ? new byte[0] : null;
                return mData.clone();
            }

            public byte[] getTid() {
                return mTid;
            }

        }

        /**
         * The callbake when is read out single TagData.<br/>
         *
         */
        public static abstract class UmfTidUserReadResultLisener {
            public abstract void onNewUmfTidUserReadResult(UmfTidUserReadResult r);

        }

        /**
         * Singulation algorithm parameters.<br/>
         *
         */
        public static final class UmfSingluationAlgorithm {
            /**
             * Parameters for the model F singulation algorithm; the object is immutable after
             * construction.
             */
            private final AlgorithmType mAlgorithm;
            private final Q mStartQ;
            private final Integer mRetryTimes;
            private final Boolean mToggleTarget;
            private final Boolean mRepeatUntilNoTagsInStaticMode;
            private final Q mMinQValueInDynamic;
            private final Q mMaxQValueInDynamic;
            private final Integer mThresholdMultipliterInDynamic;

            private UmfSingluationAlgorithm(AlgorithmType algorithm, Q startQValueInDynamic,
                                            Integer retryTimes, Boolean toggleTarget, Boolean repeatUntilNoTagsInFixed,
                                            Q minQValueInDynamic, Q maxQValueInDynamic,
                                            Integer thresholdMultipliterInDynamic) {
                super();
                mAlgorithm = algorithm;
                mStartQ = startQValueInDynamic;
                mRetryTimes = retryTimes;
                mToggleTarget = toggleTarget;
                mRepeatUntilNoTagsInStaticMode = repeatUntilNoTagsInFixed;
                mMinQValueInDynamic = minQValueInDynamic;
                mMaxQValueInDynamic = maxQValueInDynamic;
                mThresholdMultipliterInDynamic = thresholdMultipliterInDynamic;
            }

            /**
             * built instance
             *
             * @param algorithmType
             * @param initQ
             * @param retryTimes
             * @param toggleTarget
             * @param retryUntilNoTag
             * @param minQ
             * @param maxQ
             * @param thresh
             * @return
             */
            public static UmfSingluationAlgorithm getInstance(

                    AlgorithmType algorithmType,
                    Q initQ,
                    int retryTimes,
                    boolean toggleTarget,
                    boolean retryUntilNoTag,
                    Q minQ,
                    Q maxQ,
                    int thresh) {
                // Passes the primitive arguments through boxed, so the retry count, flags and
                // threshold are never null; the Q arguments and algorithm type are not checked.
                return new UmfSingluationAlgorithm(
                        algorithmType,
                        initQ,
                        retryTimes,
                        toggleTarget,
                        retryUntilNoTag,
                        minQ,
                        maxQ,
                        thresh);
            }

            @Override
            public String toString() {

                // Adding 0 widens each Q's byte to int so the describer prints a number.
                return new ObjectDescriber("SingluationAlgorithm")
                        .add("mAlgorithm", getAlgorithm() != null ? getAlgorithm().name() : null)
                        .add("getStartQValueInDynamic", getStartQ().getByte() + 0)
                        .add("getRetryTimes", getRetryTimes())
                        .add("toggleTarget", toggleTarget())
                        .add("repeatUntilNoTagsInFixed", repeatUntilNoTagsInStatic())
                        .add("minQValueInDynamic", minQValueInDynamic().getByte() + 0)
                        .add("maxQValueInDynamic", maxQValueInDynamic().getByte() + 0)
                        .add("thresholdMultipliterInDynamic", thresholdMultipliterInDynamic())
                        .toString();
            }

            public AlgorithmType getAlgorithm() {
                return mAlgorithm;
            }

            public Q getStartQ() {
                return mStartQ;
            }

            public Integer getRetryTimes() {
                return mRetryTimes;
            }

            public Boolean toggleTarget() {
                return mToggleTarget;
            }

            public Boolean repeatUntilNoTagsInStatic() {
                return mRepeatUntilNoTagsInStaticMode;
            }

            public Q minQValueInDynamic() {
                return mMinQValueInDynamic;
            }

            public Q maxQValueInDynamic() {
                return mMaxQValueInDynamic;
            }

            public Integer thresholdMultipliterInDynamic() {
                return mThresholdMultipliterInDynamic;
            }

            /**
             * Type of the singulation algorithm
             *
             */
            public static enum AlgorithmType {
                /**
                 * Fixed is sent as 0 and Dynamic as 1.
                 */
                Fixed((byte) 0), Dynamic((byte) 1),

                ;
                private byte mId;

                private AlgorithmType(byte id) {
                    mId = id;
                }

                private byte getByte() {
                    return mId;
                }

                /**
                 * Linear lookup by byte; unknown bytes return null.
                 */
                protected static AlgorithmType ValueOf(byte id) {
                    for (AlgorithmType ti : values()) {
                        if (ti.getByte() == id)
                            return ti;
                    }
                    return null;
                }
            }

        }

        /**
         * Tag mem match(postfiltering) setting.
         *
         */
        public final static class UmfPostMatchCriteria {

            /**
             * Holds the post-match criteria; the factories produce either none or exactly one, and
             * the array is cloned on the way in and out.
             */
            private final PostMatchCriterion[] postMatchCriterion;

            private UmfPostMatchCriteria(PostMatchCriterion... postMatchCriterion) {
                this.postMatchCriterion = postMatchCriterion.clone();
            }

            /**
             * build PostMatchCriteria
             *
             * @param postMatchCriterion
             * @return instance UmfPostMatchCriteria
             */
            final public static UmfPostMatchCriteria newInstance(
                    PostMatchCriterion postMatchCriterion) {
                // Null is rejected; a single criterion becomes a one-element array.
                if (postMatchCriterion == null)
                    throw new IllegalArgumentException();

                return new UmfPostMatchCriteria(postMatchCriterion);

            }

            /**
             * build empty PostMatchCriteria
             *
             * @return
             */
            final public static UmfPostMatchCriteria newInstance() {

                // An empty array means no post-match filtering.
                return new UmfPostMatchCriteria();

            }

            /**
             * @return the postMatchCriterion
             */
            public PostMatchCriterion[] postMatchCriteria() {
                return postMatchCriterion.clone();
            }

            /**
             * Tag mem match(postfiltering) setting.
             *
             */
            public static final class PostMatchCriterion {
                /**
                 * mask mode
                 *
                 */
                private MaskMode mMaskMode;

                /**
                 * match start bit index
                 */
                private int mIndex;

                /**
                 * match length,by bit
                 */
                private int mMaskLength;

                /**
                 * mask value, should by same length with mMaskLength
                 */
                private byte[] mMaskValue;

                /**
                 * Stores the mask array without copying; reads go through getMaskValue, which
                 * clones.
                 */
                private PostMatchCriterion(MaskMode mode, int index, int length, byte[] mask) {
                    mMaskMode = mode;
                    mIndex = index;
                    mMaskLength = length;
                    mMaskValue = mask;
                }

                /**
                 * build PostMatchCriteria which is embanced to match epc bank.
                 *
                 * @param mode
                 * @param indexAfterPC
                 * @param bitLength
                 * @param data
                 * @return
                 */
                public static PostMatchCriterion getInstanceToMatchEpcInEpcBank(MaskMode mode,
                                                                                int indexAfterPC, int bitLength, byte[] data) {
                    // Each check rejects its argument when the condition is false.
                    Preconditions.checkArgument(mode != null, "mode cannt be null");
                    // The start offset, in bits after the PC word, must be 0 to 496; for example
                    // 32 skips the first two words of the EPC.
                    Preconditions.checkArgument(indexAfterPC >= 0 && indexAfterPC <= 496,
                            "index must be in [0,496]");
                    // The mask length in bits must be 0 to 496.
                    Preconditions.checkArgument(bitLength >= 0 && bitLength <= 496,
                            "length must be in [16,512]");
                    return new PostMatchCriterion(mode, indexAfterPC, bitLength, data);
                }

                /**
                 * {@link MaskMode}
                 *
                 * @return
                 */
                public MaskMode getMaskMode() {
                    return mMaskMode;
                }

                public int getIndex() {
                    return mIndex;
                }

                public int getMaskLength() {
                    return mMaskLength;
                }

                public byte[] getMaskValue() {
                    // Null-preserving copy, so callers cannot change the stored mask.
                    return mMaskValue == null ? null : mMaskValue.clone();
                }

                @Override
                public String toString() {

                    return new ObjectDescriber("Mask")
                            .add("getMaskMode", getMaskMode() != null ? getMaskMode().name() : null)
                            .add("getIndex", getIndex())
                            .add("getMaskLength", getMaskLength())
                            .add("getMaskValue", Bytes.toHexString(getMaskValue()))
                            .toString();
                }

                /**
                 *
                 *
                 * This class denote the mask mode of EPC tags, determining
                 * whether a EPC tag must match or not match and be operated.
                 */
                public static enum MaskMode {
                    Match, Dismatch,

                }

            }
        }

        /**
         * Antenna configuration: power, dwell time and inventory cycles.
         *
         */
        public static final class UmfAntennaConfig {
            /**
             * Antenna settings for model F: power, dwell time in milliseconds and number of
             * inventory cycles.
             */
            private long antennaId;
            private float power;

            private long dwellTimeByMs;
            private long numberInventoryCycles;


            private UmfAntennaConfig(long antennaId,
                                     float power,
                                     long dwellTimeByMs,
                                     long numberInventoryCycles) {
                this.antennaId = antennaId;
                this.power = power;
                this.dwellTimeByMs = dwellTimeByMs;
                this.numberInventoryCycles = numberInventoryCycles;

            }

            /**
             * Validating factory; the antenna id is always 0. Power must be 3.0 to 32.0, and both
             * durations 0 to 4294967295, the largest unsigned 32-bit value. Both durations zero is
             * rejected. Example: newInstance(30f, 200, 0) passes, newInstance(2.5f, 200, 0)
             * throws.
             */
            public static UmfAntennaConfig newInstance(

                    float power,
                    long persistedTimeByMs,
                    long inventoryPeriodByMs) {

                long antennaId = 0L;

                if (power < 3.0f || 32.f < power)
                    throw new IllegalArgumentException("power is too small or too large");
                if (persistedTimeByMs < 0 || 4294967295L < persistedTimeByMs)
                    throw new IllegalArgumentException("dwellTimeByMs is too small or too large");
                if (inventoryPeriodByMs < 0 || 4294967295L < inventoryPeriodByMs)
                    throw new IllegalArgumentException(
                            "numberInventoryCycles is too small or too large");
                // Zero in both limits is rejected; the message says an ISO 18000-6C operation
                // would then fail.
                if (persistedTimeByMs == 0 && inventoryPeriodByMs == 0)
                    throw new IllegalArgumentException(
                            "both dwellTimeByMs and numberInventoryCycles are zero ,an error will occur if an iso18k6c protocal is invoked");

                return new UmfAntennaConfig(

                        antennaId,
                        power,
                        persistedTimeByMs,
                        inventoryPeriodByMs);
            }

            /**
             * @return the antennaId
             */
            protected long getAntennaId() {
                // Protected, so only subclasses, code in this package and classes nested in StUhf
                // read the antenna id.
                return antennaId;
            }

            /**
             * @return the power
             */
            public float getPower() {
                return power;
            }

            public long getDwellTimeByMs() {
                return dwellTimeByMs;
            }

            public long getNumberInventoryCycles() {
                return numberInventoryCycles;
            }

            @Override
            public String toString() {

                return new ObjectDescriber("AntennaParam")
                        .add("getAntennaId", getAntennaId())
                        .add("getPower", "" + getPower())
                        .add("getPersistedTime", getDwellTimeByMs())
                        .add("getInventoryPeriod", getNumberInventoryCycles())
                        .toString();
            }
        }

        /**
         * Callback for newly inventoried tags.
         *
         */
        public static abstract class UmfOnNewUiiInventoried {
            /**
             * Callback when new tagInfo come out.
             */
            public abstract void onNewTagInventoried(UmfInventoriedTagInfo i);

        }

        /**
         * Inventoried tag.
         *
         */
        public static abstract class UmfInventoriedTagInfo {

            /**
             * Private, so only classes nested in StUhf, such as
             * UmfInventoryTagInfoConcreteAbstract, can create inventoried tag records.
             */
            private UmfInventoriedTagInfo() {
            }

            /**
             * @return the uii of the inventoried tag
             */
            public abstract UII getUii();

        }

        /**
         * Results of single tag operations.
         *
         */
        public static final class UmfResults {

            /**
             * Kill Tag result with tagPwd.
             *
             */
            public static final class ResultOfKilling extends UmfResultAbstract {

                /**
                 * Kill and lock results share the success flag and UII held by UmfResultAbstract.
                 */
                protected ResultOfKilling(boolean isOk, UII uii) {
                    super(isOk, uii);
                }

            }

            /**
             * To erase Tagmem ,single task instructions
             */
            private static final class ResultOfErasing extends UmfResultAbstract {

                protected ResultOfErasing(boolean isOk, UII uii) {
                    super(isOk, uii);
                }

            }

            /**
             * To Lock Tagmem with new tagPwd.
             *
             */
            public static final class ResultOfLocking extends UmfResultAbstract {

                protected ResultOfLocking(boolean isOk, UII uii) {
                    super(isOk, uii);
                }

            }

            /**
             * To write Tagmem.
             *
             */
            public static final class ResultOfWriting {
                /**
                 * Write result with the success flag, words written and the tag's UII.
                 */
                private final boolean mIsSuccessed;
                private final Integer mWritedWordsNum;
                private final UII mUii;

                protected ResultOfWriting(boolean isOk, Integer writedWordsNum, UII uii) {
                    super();
                    mIsSuccessed = isOk;
                    mWritedWordsNum = writedWordsNum;
                    mUii = uii;
                }

                /**
                 * @return true if you succeed in doing that,or false if you
                 * failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to
                 * identify
                 * the uii
                 */
                public UII getUii() {
                    return mUii;
                }

                public Integer getWrittenWordsNum() {
                    return mWritedWordsNum;
                }

            }

            /**
             * To read TagMem
             *
             */
            public static final class ResultOfReading {
                private final boolean mIsSuccessed;
                private final UII mUii;
                private final byte[] mData;

                /**
                 * Private; drivers create it through
                 * InterrogatorModelFHeritage.newUmfResultOfReading.
                 */
                private ResultOfReading(boolean isOk, UII uii, byte[] bytes)
                        throws IllegalArgumentException {
                    mIsSuccessed = isOk;
                    mUii = uii;
                    mData = bytes;
                }

                /**
                 * @return true if you succeed in doing that,or false if you failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to identify
                 * the
                 * uii
                 */
                public UII getUii() {
                    return mUii;
                }

                /**
                 * @return the readed TagMem data,return null if you failed to read it
                 */
                public byte[] getData() {
                    // Same null rule as UmfTidUserReadResult: success without data gives an empty
                    // array, failure null.
                    if (mData == null)
                        return isSuccessful() ? new byte[0] : null;
                    else
                        return mData.clone();
                }

            }

            /**
             *  To Get AccessPassword Stored in Tag
             *
             */
            public static final class ResultOfGettingAccessPassword {
                private final boolean mIsSuccessed;

                private final UII mUii;

                private final byte[] mData;

                private ResultOfGettingAccessPassword(boolean isOk, UII uii, byte[] bytes)
                        throws IllegalArgumentException {
                    mIsSuccessed = isOk;
                    mUii = uii;
                    mData = bytes;

                }


                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                public UII getUii() {
                    return mUii;
                }

                public AccessPassword getAccessPassword() {
                    // Only a four-byte payload becomes a password; anything else, including a
                    // failed read, returns null.
                    if (mData == null || mData.length != 4) {
                        return null;
                    } else
                        return (AccessPassword) AccessPassword.getNewInstance(mData.clone());
                }

            }

            /**
             *  To Set AccessPassword
             *
             */

            public static final class ResultOfSettingAccessPassword {
                private final boolean mIsSuccessed;
                private final Integer mWritedWordsNum;
                private final UII mUii;

                protected ResultOfSettingAccessPassword(boolean isOk, Integer writedWordsNum, UII uii) {
                    mIsSuccessed = isOk;
                    mWritedWordsNum = writedWordsNum;
                    mUii = uii;
                }

                /**
                 * @return true if you succeed in doing that,or false if you failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to identify
                 * the
                 * uii
                 */
                public UII getUii() {
                    return mUii;
                }

                /**
                 * @return how many words were written
                 */
                public Integer getWrittenWordsNum() {
                    return mWritedWordsNum;
                }
            }

            /**
             *  To Get KillPassword Stored in Tag
             *
             */
            public static final class ResultOfGettingKillPassword {
                private final boolean mIsSuccessed;

                private final UII mUii;

                private final byte[] mData;

                private ResultOfGettingKillPassword(boolean isOk, UII uii, byte[] bytes)
                        throws IllegalArgumentException {
                    mIsSuccessed = isOk;
                    mUii = uii;
                    mData = bytes;

                }


                public boolean isSuccessful() {

                    return mIsSuccessed;
                }

                public UII getUii() {
                    return mUii;
                }

                public KillPassword getKillPassword() {
                    // Same four-byte rule as getAccessPassword.
                    if (mData == null || mData.length != 4) {
                        return null;
                    } else
                        return (KillPassword) KillPassword.getNewInstance(mData.clone());
                }

            }

            /**
             *  To Set KillPassword
             *
             */

            public static final class ResultOfSettingKillPassword {
                private final boolean mIsSuccessed;
                private final Integer mWritedWordsNum;
                private final UII mUii;

                protected ResultOfSettingKillPassword(boolean isOk, Integer writedWordsNum, UII uii) {
                    mIsSuccessed = isOk;
                    mWritedWordsNum = writedWordsNum;
                    mUii = uii;
                }

                /**
                 * @return true if you succeed in doing that,or false if you failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to identify
                 * the
                 * uii
                 */
                public UII getUii() {
                    return mUii;
                }

                /**
                 * @return how many words were written
                 */
                public Integer getWrittenWordsNum() {
                    return mWritedWordsNum;
                }
            }

            /**
             * Inventory result in inventoring.
             *
             */
            public static abstract class ResultOfInventory {

                /**
                 * Base for inventory results; each subclass reports how the inventory ended as a
                 * UmfErrorCode.
                 */
                protected ResultOfInventory() {
                }

                /**
                 * @return the errorcode of Inventory
                 */
                public abstract UmfErrorCode errorCode();
            }

            /**
             * Private constructor limits subclasses to the nested result classes above.
             */
            private abstract static class UmfResultAbstract {
                protected final boolean mIsSuccessed;
                protected final UII mUii;

                private UmfResultAbstract(boolean isOk, UII uii) {
                    mIsSuccessed = isOk;
                    mUii = uii;
                }

                /**
                 * @return true if you succeed in doing that,or false if you failed
                 */
                public boolean isSuccessful() {
                    return mIsSuccessed;
                }

                /**
                 * @return the operated tag's uii,return null if you failed to identify
                 * the
                 * uii
                 */
                public UII getUii() {
                    return mUii;
                }

            }


        }

		/**
		 * Stops a running model F operation such as inventory.
		 */
		public abstract void cancel();

		public abstract UmfResults.ResultOfGettingAccessPassword getAccessPasswordFromSingleTag(
				AccessPassword oldAccessPassword);

		public abstract UmfAntennaConfig getAntennaConfig();

		public abstract UmfResults.ResultOfGettingKillPassword getKillPasswordFromSingleTag(
				AccessPassword accessPassword);

		public abstract UmfPostMatchCriteria getPostMatchCriteriaAvailable();

		public abstract UmfQueryTagGroup getQueryTagGroup();

		public abstract UmfSingluationAlgorithm getSingulationAlgorithm();

		/**
		 * Inventory run reporting each tag through the listener and returning how it ended.
		 */
		public abstract UmfResults.ResultOfInventory inventory(
				UmfOnNewUiiInventoried newUiiInventoriedLisener);

		public abstract UmfInventoriedTagInfo inventorySingleTag();

		public abstract UmfResults.ResultOfKilling killSingleTag(
				AccessPassword accessPassword, KillPassword killPassword);

		/**
		 * Sets a permission for each of five areas; NoChange leaves that area's current state.
		 */
		public abstract UmfResults.ResultOfLocking lockMemSingleTag(
				AccessPassword oldAccessPassword,
				UmfTagPwdPerm killPasswordPerm, UmfTagPwdPerm accessPasswordPerm,
				UmfTagMemPerm uiiMemPerm, UmfTagMemPerm tidMemPerm,
				UmfTagMemPerm userMemPerm);

		public abstract UmfResults.ResultOfReading readDataFromSingleTag(
				AccessPassword accessPassword, Bank bank, int wordOffset,
				int wordNum);

		/**
		 * Reads user data and TID from tags and reports each read through the listener.
		 */
		public abstract void readUserDataAndTid(AccessPassword accessPassword,
				int wordOffset, int wordNum,
				UmfTidUserReadResultLisener tidUserReadResultLisener);

		public abstract UmfTidUserReadResult readUserDataAndTidFromSingleTag(
				AccessPassword accessPassword, int wordOffset, int wordNum);

		public abstract UmfResults.ResultOfSettingAccessPassword setAccessPasswordToSingleTag(
				AccessPassword oldAccessPassword, AccessPassword newAccessPassword);

		public abstract Boolean setAntennaConfig(UmfAntennaConfig config);

		public abstract UmfResults.ResultOfSettingKillPassword setKillPasswordToSingleTag(
				AccessPassword accessPassword, KillPassword newKillPassword);

		public abstract Boolean setPostMatchCriteriaAvailable(
				UmfPostMatchCriteria pmc);

		public abstract Boolean setPower(float dbm);

		public abstract Boolean setQueryTagGroup(
				UmfQueryTagGroup tagGroupToActive);

		public abstract Boolean setSingulationAlgorithm(
				UmfSingluationAlgorithm singulationAlgorithm);

		public abstract UmfResults.ResultOfWriting writeDataToSingleTag(
				AccessPassword accessPassword, Bank bank, int wordOffset,
				byte[] data);


		/**
		 * Private; the Heritage bridge is the only subclass path.
		 */
		private InterrogatorModelF() {
		}
	}

	/**
	 * <b> Data structure of the interrogator model</b>
	 */
	public static final class InterrogatorModelDs{
        /**
         * The constructor is private, so it cannot be instantiated outside StUhf.
         */
        private InterrogatorModelDs() {
        }

		/**
		 * Introduction to ISO18000-6C (with EPCglobalUHF Class1 GEN2) protocol
		 */
		static public abstract class InterrogatorModelD1{

			/**
			 * Private, so only D2 and the nested heritage classes can extend D1.
			 */
			private InterrogatorModelD1(){}

			/**
			 * <b> Set the output power of UHF </b>
			 * @param power Output power
			 */
			abstract public Boolean setOutputPower(int power);
			
			/**
			 * <b> Gets the output power</b>
			 */
			abstract public Integer getOutputPower();
			
			/**
			 * <b>Gets the firmware version of the part of Uhf device</b>
			 * @return firmware version
			 */
			abstract public UmdFirmwareVersion getFirmwareVersion();

			/**
			 * <b>Reset the device</b>
			 */
			abstract public Boolean reset();

			/**
			 * <b>UHF real-time inventory with ISO18000-6C protocol</b>
			 * @param count Card limit count
			 * @param callback Acquisition operation results section
			 * @see UmdOnIso18k6cRealTimeInventory
			 */
			abstract public void iso18k6cRealTimeInventory(int count,UmdOnIso18k6cRealTimeInventory callback);

			/**
			 * <b> UHF inventory </b>
			 * <p>Asynchronous callback, save to the buffer</p>
			 * @param callback
			 * @see UmdOnIso18k6cInventory
			 */
			abstract public void iso18k6cInventory(final UmdOnIso18k6cInventory callback);

			/**
			 * <b>Get the total number of cache tag</b>
			 */
			abstract public Integer inventoryBufferGetCount();

			/**
			 * <b>Gets the contents of the inventory to the cache</b>
			 * @see UmdOnGetInventoryBuffer
			 * @param umdOnGetInventoryBuffer Asynchronous, get the data callback
			 */
			abstract public void inventoryBufferGet(UmdOnGetInventoryBuffer umdOnGetInventoryBuffer);

			/**
			 * <b>Gets the inventory cache content and clear the cache</b>
			 * @param umdOnGetInventoryBuffer Asynchronous, get the data callback
			 * */
			abstract public void inventoryBufferGetAndReset(UmdOnGetInventoryBuffer umdOnGetInventoryBuffer);

			/**
			 * Reset the inventory buffer
			 * @return
			 */
			abstract public Boolean inventoryBufferReset();

			/**
			 * The ISO18000-6C custom way of inventory
			 * @param session Port session ID option
			 * @param target port target option
			 * @param callback
			 */
			abstract public void iso18k6cCustomizedSessionTargetInventory(final UmdSession session,final UmdTarget target,final UmdOnIso18k6cCustomizedSessionTargetInventory callback);

			/**
			 *<b>The destruction of the card</b>
			 * @param killPassword={@link KillPassword}
			 * @param callback Acquire results asynchronously
			 */
			abstract public void iso18k6cKill(final KillPassword killPassword,final UmdOnIso18k6cKill callback);


			/**
			 * <b>Zoning locked</b>
			 * @param accessPassword
			 * @param mLockField The locking field (area)
			 * @param mLockType Lock type
			 * @param umdOnIso18k6cLock
			 */
			abstract public void iso18k6cLock(final AccessPassword accessPassword,final UmdLockField mLockField,final UmdLockType mLockType,final UmdOnIso18k6cLock umdOnIso18k6cLock);

			/**
			 * <b> read the data of the designated memory area (bank)</b>
			 * @param accessPassword
			 * @param bank
			 * @param wordPointer Starting read address
			 * @param wordCount Data length
			 * @param callback
			 */
			abstract public void iso18k6cRead(final AccessPassword accessPassword,final Bank bank,final int wordPointer,final int wordCount,final UmdOnIso18k6cRead callback);

			/**
			 * <b> write data to the designated memory area (bank)</b>
			 * @param accessPassword
			 * @param bank memory bank
			 * @param wordPointer Word Start address
			 * @param data data to write
			 * @param callback callback
			 */
			abstract public void iso18k6cWrite(final AccessPassword accessPassword,final Bank bank,final int wordPointer,final byte[]data,final UmdOnIso18k6cWrite callback);
		}

		/**
		 * Callback of {@link InterrogatorModelD1#inventoryBufferGet(UmdOnGetInventoryBuffer)}
		 */
        public static abstract class UmdOnGetInventoryBuffer {
            /**
             * Callbacks for reading the inventory buffer: onFailed with a module error, or
             * onTagReceived once per buffered tag.
             */
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagReceived(int tagCount, UII uii, UmdRssi rssi,
                                               UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

		/**
		 * Callback of {@link InterrogatorModelD1#iso18k6cCustomizedSessionTargetInventory(UmdSession, UmdTarget, UmdOnIso18k6cCustomizedSessionTargetInventory)}
		 */
        public static abstract class UmdOnIso18k6cCustomizedSessionTargetInventory {
            /**
             * Customized-session inventory: per tag onTagInventory, then either
             * onFinishedSuccessfully with totals or onFinishedWithError.
             */
            public abstract void onFinishedSuccessfully(Integer antennaId, int readRate, int totalRead);

            public abstract void onFinishedWithError(UmdErrorCode errorCode);

            public abstract void onTagInventory(UII uii, UmdFrequencyPoint frequencyPoint,
                                                Integer antennaId, UmdRssi rssi);
        }

		/**
		 * introduction to the ISO18000-6C (with GEN2) protocol of the second generation of UHF device, including some features on the basis of the original extension
		 */
		static public abstract class InterrogatorModelD2 extends InterrogatorModelD1{
			
			/**
			 * <b> Set link protocol </b>
			 * @param linkProfile
			 */
			abstract public Boolean setLinkProfile(UmdLinkProfile linkProfile);

			/**
			 * <b> get the link protocol </b>
			 */
			abstract public UmdLinkProfile getLinkProfile();

			/**
			 * <b> temporary set output power</b>
			 * @param outputpower
			 */
			abstract public Boolean setOutputPowerTemporarily(int outputpower);

			/**
			 * <b> read the ISO18000-6B label data</b>
			 * @param uid UID of operations the label
			 * @param mostLowAddress indicates the temporary storage modules under the label of low address
			 * @param readLength data length to be read
			 */
			abstract public UmdIso18k6bReadResult iso18k6bRead(UID uid, int mostLowAddress, int readLength );

			/**
			 * <b> write data to the ISO18000-6B label
			 * @param uid uid to write the target tag
			 * @param mostLowAddress specifies where to write data
			 * @param writeData
			 */
			abstract public UmdIso18k6bWriteResult iso18k6bWrite(UID uid, int mostLowAddress, byte[] writeData);

			/**
			 * <b> query the ISO18000-6B lock information </b>
			 * @param mostLowAddress the lowest address
			*/
			abstract public UmdIso18k6bQueryLockResult iso18k6bQueryLock(UID uid, int mostLowAddress);

			/**
			 * <b> lock ISO18000-6B label
			 * @param mostLowAddress address to be locked
			 */
			abstract public UmdIso18k6bLockResult iso18k6bLock(UID uid, int mostLowAddress);

			/**
			 * <b> obtain the output power</b>
			 */
			@Override
			abstract public Integer getOutputPower();

			/**
			 * D2 redeclares power access as abstract, so each D2 driver supplies its own.
			 */
			@Override
			abstract public Boolean setOutputPower(int power);

			/**
			 * <b> returns the SWR information</b>
			 * @param mCurrentPoint 指定频点
			 */
			abstract protected Integer getSwr(UmdFrequencyPoint mCurrentPoint);

			/**
			 * <b> returns temperature </b>
			 */
			abstract public Integer getReadersTemperature();

			/**
			 * <b>ISO18000-6B inventory </b>
			 * @param callback
			 */
			abstract public void iso18k6bInventory(UmdOnIso18k6bInventory callback);

			/**
			 * <b>Set the EPC match used by the access operations</b>
			 * @param myAccessPassword
			 */
			abstract public Boolean iso18k6cSetAccessEpcMatch(UmdEpcMatchSetting myAccessPassword); 

			/**
			 * <b>Get the EPC match used by the access operations</b>
			 */
			abstract public UmdEpcMatchSetting iso18k6cGetAccessEpcMatch(); 

			/**
			 * Private; only classes nested in StUhf can extend D2.
			 */
			private InterrogatorModelD2(){
				super();
			}
		}

		/**
		 * Callback of {@link InterrogatorModelD1#iso18k6cKill(KillPassword, UmdOnIso18k6cKill)}
		 */
        public static abstract class UmdOnIso18k6cKill {
            /**
             * Kill callback: onFailed for a command failure, or onTagKill per tag with that tag's
             * own error code.
             */
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagKill(int tagCount, UII uii, UmdErrorCode errorCode,
                                           UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

		/**
		 * Result of a 6B lock query, in one of two states: success carries antenna id and lock
		 * status with a null error code; failure carries only a non-null error code.
		 */
		static public final class UmdIso18k6bQueryLockResult{
			private final Integer mAntId;
			private final AddressLockStatus mLockStatus;
			private final UmdErrorCode mErrorCode;
			private UmdIso18k6bQueryLockResult(int antId,
					AddressLockStatus lockStatus) {
				super();
				mAntId = antId;
				mLockStatus = lockStatus;
				// A null error code is what marks success for isOperationDone.
				mErrorCode=null;
			}

			private UmdIso18k6bQueryLockResult(UmdErrorCode errorCode) {
				super();
				// The failure form demands a real error code, so isOperationDone is false only
				// with a reason.
				if (errorCode==null) {
					throw new NullPointerException();
				}
				mAntId = null;
				mLockStatus = null;
				mErrorCode=errorCode;
			}
			public boolean isOperationDone(){
				return mErrorCode==null;
			}
			public UmdErrorCode getErrorCode(){
				return mErrorCode;
			}
			public AddressLockStatus getLockStatus() {
				return mLockStatus;
			}

			public static enum AddressLockStatus {
				/**
				 * Open is reported as 0x00 and Locked as 0xFE (byte -2).
				 */
				Open((byte) 0), Locked((byte) -2);
				private final byte mLockStatus;

				private AddressLockStatus(byte lockstatus) {
					mLockStatus = lockstatus;
				}

				/**
				 * Linear search; any other byte returns null.
				 */
				public static AddressLockStatus ValueOf(byte code) {
					AddressLockStatus[] lss = AddressLockStatus.values();
					AddressLockStatus rs = null;
					for (int i = 0; i < lss.length; i++) {
						if (lss[i].mLockStatus == code) {
							rs = lss[i];
							break;
						}
					}
					return rs;
				}
			}
		}

		/**
		 * Result of a 6B lock command, with the same success and failure states as the query
		 * result.
		 */
		static public final class UmdIso18k6bLockResult{
			private final Integer mAntId;
			private final LockResultStatus mLockStatus;
			private final UmdErrorCode mErrorCode;
			private UmdIso18k6bLockResult(int antId,
					LockResultStatus lockStatus) {
				super();
				mAntId = antId;
				mLockStatus = lockStatus;
				mErrorCode=null;
			}

			private UmdIso18k6bLockResult(UmdErrorCode errorCode) {
				super();
				if (errorCode==null) {
					throw new NullPointerException();
				}
				mAntId = null;
				mLockStatus = null;
				mErrorCode=errorCode;
			}

			public boolean isOperationDone(){
				return mErrorCode==null;
			}

			public UmdErrorCode getErrorCode(){
				return mErrorCode;
			}
			/**
			 * Null for a failed command with no status; true when the address was locked now or
			 * already locked; false for CanntLocked.
			 */
			public Boolean isTheAddressLockedNow() {
				if (mLockStatus == null)
					return null;
				else {
					switch (mLockStatus) {
					case AlreadyLocked:
					case Successed:
						return true;
					default:
						return false;
					}
				}
			}

			public LockResultStatus getLockStatus() {
				return mLockStatus;
			}

			public static enum LockResultStatus {
				/**
				 * Status bytes: Successed 0x00, AlreadyLocked 0xFE, CanntLocked 0xFF.
				 */
				Successed((byte) 0), AlreadyLocked((byte) -2), CanntLocked(
						(byte) -1);
				private final byte mLockStatus;

				private LockResultStatus(byte lockstatus) {
					mLockStatus = lockstatus;
				}

				/**
				 * Linear search; unknown bytes return null.
				 */
				public static LockResultStatus ValueOf(byte code) {
					LockResultStatus[] lss = LockResultStatus.values();
					LockResultStatus rs = null;
					for (int i = 0; i < lss.length; i++) {
						if (lss[i].mLockStatus == code) {
							rs = lss[i];
							break;
						}
					}
					return rs;
				}
			}
		}

		/**
		 * 6B write result: on success the antenna and byte count, on failure only the error code.
		 */
		static public final class UmdIso18k6bWriteResult{
			private final Integer mAntId;
			private final Integer mWrittenCount;
			private final UmdErrorCode mErrorCode;
			private UmdIso18k6bWriteResult(int antId, int writtenCount) {
				super();
				mAntId = antId;
				mWrittenCount = writtenCount;
				mErrorCode = null;
			}

			private UmdIso18k6bWriteResult(UmdErrorCode errorCode) {
				super();
				if (errorCode == null) {
					throw new NullPointerException();
				}
				mAntId = null;
				mWrittenCount = null;
				mErrorCode = errorCode;
			}

			public boolean isOperationDone() {
				return mErrorCode == null;
			}

			public UmdErrorCode getErrorCode() {
				return mErrorCode;
			}
			public Integer getWrittenCount() {
				return mWrittenCount;
			}
		}

		/**
		 * 6B read result; the success constructor rejects null data, so a successful result always
		 * holds an array.
		 */
		static public final class UmdIso18k6bReadResult {
			private final Integer mAntId;
			private final byte[] mReadData;
			private final UmdErrorCode mErrorCode;
			private UmdIso18k6bReadResult(int antId, byte[] data) {
				super();
				if (data == null) {
					throw new NullPointerException();
				}
				mAntId = antId;
				mReadData = data;
				mErrorCode = null;
			}

			private UmdIso18k6bReadResult(UmdErrorCode errorCode) {
				super();
				if (errorCode == null) {
					throw new NullPointerException();
				}
				mAntId = null;
				mReadData = null;
				mErrorCode = errorCode;
			}

			public boolean isOperationDone() {
				return mErrorCode == null;
			}

			public UmdErrorCode getErrorCode() {
				return mErrorCode;
			}

			public byte[] getReadData() {
				// Returns a copy of the read data.
				return mReadData.clone();
			}
		}

		/**
		 * 6B inventory callbacks: onTagInventory per tag with the running count, then
		 * onFinishedSuccessfully or onFinishedWithError.
		 */
		static public abstract class UmdOnIso18k6bInventory{
			public static class Iso18k6bInventoryResult{
				private final UID mUid;

				/**
				 * Private; drivers create it through
				 * InterrogatorModelDsHeritage.newIso18k6bInventoryResult.
				 */
				private Iso18k6bInventoryResult(UID uid){
					mUid = uid;
				}

				public UID getUid(){
					return mUid;
				}
			}
			abstract public void onTagInventory(final Iso18k6bInventoryResult iso18k6bInventoryResult,final int allTagCount);
			abstract public void onFinishedSuccessfully(final int antennaId,final int tagCount);
			abstract public void onFinishedWithError(final UmdErrorCode errorCode);
		}
		
		/**
		 * EPC match setting for D2 access commands: a null array means matching is off, any other
		 * array is copied into an EPC.
		 */
		static public final class UmdEpcMatchSetting{
			private final UII.EPC mEpc;
			private UmdEpcMatchSetting(byte[]accessPassword){
				if(accessPassword==null){
					mEpc=null;
				}else{
					// The whole array becomes the EPC; an empty array gives an EPC of length zero,
					// which still counts as enabled.
					mEpc=new UII.EPC(accessPassword,0,accessPassword.length);
				}
			}
			public static UmdEpcMatchSetting newInstanceOfMatchingEpcFieldInUii(byte[]epc){
				return new UmdEpcMatchSetting(epc);
			}
			public static UmdEpcMatchSetting newInstanceOfDisable(){
				return new UmdEpcMatchSetting(null);
			}
			public boolean isEpcMatchEnabled(){
				return mEpc != null;
			}
			/**
			 * Throws UnsupportedOperationException when matching is off, so callers check
			 * isEpcMatchEnabled first.
			 */
			public UII.EPC getEpc() {
				if(mEpc==null){
					throw new UnsupportedOperationException();
				}else{
					return mEpc;
				}
			}
		}

		//枚举类型==================================================================================================================================

		/**
		 * Frequency point number and the actual frequency
		 */
		static public enum UmdFrequencyPoint{
			/**
			 * Ids 0 to 6 are 865.0 to 868.0 MHz and ids 7 to 59 are 902.0 to 928.0 MHz, in 500 kHz
			 * steps; 59 fits the six-bit field the heritage decoder masks with 0x3F.
			 */
			UmdFrequencyPoint865_00MHz(0,865000),
			UmdFrequencyPoint865_50MHz(1,865500),
			UmdFrequencyPoint866_00MHz(2,866000),
			UmdFrequencyPoint866_50MHz(3,866500),
			UmdFrequencyPoint867_00MHz(4,867000),
			UmdFrequencyPoint867_50MHz(5,867500),
			UmdFrequencyPoint868_00MHz(6,868000),
			UmdFrequencyPoint902_00MHz(7,902000),
			UmdFrequencyPoint902_50MHz(8,902500),
			UmdFrequencyPoint903_00MHz(9,903000),
			UmdFrequencyPoint903_50MHz(10,903500),
			UmdFrequencyPoint904_00MHz(11,904000),
			UmdFrequencyPoint904_50MHz(12,904500),
			UmdFrequencyPoint905_00MHz(13,905000),
			UmdFrequencyPoint905_50MHz(14,905500),
			UmdFrequencyPoint906_00MHz(15,906000),
			UmdFrequencyPoint906_50MHz(16,906500),
			UmdFrequencyPoint907_00MHz(17,907000),
			UmdFrequencyPoint907_50MHz(18,907500),
			UmdFrequencyPoint908_00MHz(19,908000),
			UmdFrequencyPoint908_50MHz(20,908500),
			UmdFrequencyPoint909_00MHz(21,909000),
			UmdFrequencyPoint909_50MHz(22,909500),
			UmdFrequencyPoint910_00MHz(23,910000),
			UmdFrequencyPoint910_50MHz(24,910500),
			UmdFrequencyPoint911_00MHz(25,911000),
			UmdFrequencyPoint911_50MHz(26,911500),
			UmdFrequencyPoint912_00MHz(27,912000),
			UmdFrequencyPoint912_50MHz(28,912500),
			UmdFrequencyPoint913_00MHz(29,913000),
			UmdFrequencyPoint913_50MHz(30,913500),
			UmdFrequencyPoint914_00MHz(31,914000),
			UmdFrequencyPoint914_50MHz(32,914500),
			UmdFrequencyPoint915_00MHz(33,915000),
			UmdFrequencyPoint915_50MHz(34,915500),
			UmdFrequencyPoint916_00MHz(35,916000),
			UmdFrequencyPoint916_50MHz(36,916500),
			UmdFrequencyPoint917_00MHz(37,917000),
			UmdFrequencyPoint917_50MHz(38,917500),
			UmdFrequencyPoint918_00MHz(39,918000),
			UmdFrequencyPoint918_50MHz(40,918500),
			UmdFrequencyPoint919_00MHz(41,919000),
			UmdFrequencyPoint919_50MHz(42,919500),
			UmdFrequencyPoint920_00MHz(43,920000),
			UmdFrequencyPoint920_50MHz(44,920500),
			UmdFrequencyPoint921_00MHz(45,921000),
			UmdFrequencyPoint921_50MHz(46,921500),
			UmdFrequencyPoint922_00MHz(47,922000),
			UmdFrequencyPoint922_50MHz(48,922500),
			UmdFrequencyPoint923_00MHz(49,923000),
			UmdFrequencyPoint923_50MHz(50,923500),
			UmdFrequencyPoint924_00MHz(51,924000),
			UmdFrequencyPoint924_50MHz(52,924500),
			UmdFrequencyPoint925_00MHz(53,925000),
			UmdFrequencyPoint925_50MHz(54,925500),
			UmdFrequencyPoint926_00MHz(55,926000),
			UmdFrequencyPoint926_50MHz(56,926500),
			UmdFrequencyPoint927_00MHz(57,927000),
			UmdFrequencyPoint927_50MHz(58,927500),
			UmdFrequencyPoint928_00MHz(59,928000),
			;
			private final int frequencyByKHz;
			private final byte id;
			/**
			 * The id is narrowed to byte; all ids here are under 128.
			 */
			private UmdFrequencyPoint(int id,int hzByKHz){
				this.id=(byte) id;
				this.frequencyByKHz=hzByKHz;
			}
			/**
			 * Obtain the frequency
			 * @return
			 */
			public int getFrequencyByKHz(){
				return frequencyByKHz;
			}
			/**
			 * The frequency point encoding used between the device and the software
			 * @return
			 */
			public byte getByte() {
				return id;
			}
		}

		/**
		 * receive the signal strength, in order
		 */
		static public enum UmdRssi{
			/**
			 * Module RSSI byte and its dBm value; bytes fall by one per entry from 98 to 31 while
			 * dBm falls from -31 to -99, skipping -40 (byte 90 is -39 and 89 is -41), so convert
			 * through this table rather than by arithmetic.
			 */
			UmdRssi31dBm((byte) 98,-31),
			UmdRssi32dBm((byte) 97,-32),
			UmdRssi33dBm((byte) 96,-33),
			UmdRssi34dBm((byte) 95,-34),
			UmdRssi35dBm((byte) 94,-35),
			UmdRssi36dBm((byte) 93,-36),
			UmdRssi37dBm((byte) 92,-37),
			UmdRssi38dBm((byte) 91,-38),
			UmdRssi39dBm((byte) 90,-39),
			UmdRssi41dBm((byte) 89,-41),
			UmdRssi42dBm((byte) 88,-42),
			UmdRssi43dBm((byte) 87,-43),
			UmdRssi44dBm((byte) 86,-44),
			UmdRssi45dBm((byte) 85,-45),
			UmdRssi46dBm((byte) 84,-46),
			UmdRssi47dBm((byte) 83,-47),
			UmdRssi48dBm((byte) 82,-48),
			UmdRssi49dBm((byte) 81,-49),
			UmdRssi50dBm((byte) 80,-50),
			UmdRssi51dBm((byte) 79,-51),
			UmdRssi52dBm((byte) 78,-52),
			UmdRssi53dBm((byte) 77,-53),
			UmdRssi54dBm((byte) 76,-54),
			UmdRssi55dBm((byte) 75,-55),
			UmdRssi56dBm((byte) 74,-56),
			UmdRssi57dBm((byte) 73,-57),
			UmdRssi58dBm((byte) 72,-58),
			UmdRssi59dBm((byte) 71,-59),
			UmdRssi60dBm((byte) 70,-60),
			UmdRssi61dBm((byte) 69,-61),
			UmdRssi62dBm((byte) 68,-62),
			UmdRssi63dBm((byte) 67,-63),
			UmdRssi64dBm((byte) 66,-64),
			UmdRssi65dBm((byte) 65,-65),
			UmdRssi66dBm((byte) 64,-66),
			UmdRssi67dBm((byte) 63,-67),
			UmdRssi68dBm((byte) 62,-68),
			UmdRssi69dBm((byte) 61,-69),
			UmdRssi70dBm((byte) 60,-70),
			UmdRssi71dBm((byte) 59,-71),
			UmdRssi72dBm((byte) 58,-72),
			UmdRssi73dBm((byte) 57,-73),
			UmdRssi74dBm((byte) 56,-74),
			UmdRssi75dBm((byte) 55,-75),
			UmdRssi76dBm((byte) 54,-76),
			UmdRssi77dBm((byte) 53,-77),
			UmdRssi78dBm((byte) 52,-78),
			UmdRssi79dBm((byte) 51,-79),
			UmdRssi80dBm((byte) 50,-80),
			UmdRssi81dBm((byte) 49,-81),
			UmdRssi82dBm((byte) 48,-82),
			UmdRssi83dBm((byte) 47,-83),
			UmdRssi84dBm((byte) 46,-84),
			UmdRssi85dBm((byte) 45,-85),
			UmdRssi86dBm((byte) 44,-86),
			UmdRssi87dBm((byte) 43,-87),
			UmdRssi88dBm((byte) 42,-88),
			UmdRssi89dBm((byte) 41,-89),
			UmdRssi90dBm((byte) 40,-90),
			UmdRssi91dBm((byte) 39,-91),
			UmdRssi92dBm((byte) 38,-92),
			UmdRssi93dBm((byte) 37,-93),
			UmdRssi94dBm((byte) 36,-94),
			UmdRssi95dBm((byte) 35,-95),
			UmdRssi96dBm((byte) 34,-96),
			UmdRssi97dBm((byte) 33,-97),
			UmdRssi98dBm((byte) 32,-98),
			UmdRssi99dBm((byte) 31,-99),

			;
			private final int rssi;
			private final byte id;
			private UmdRssi(byte id,int rssiByDbm){
				this.id=id;
				this.rssi=rssiByDbm;
			}
			/**
			 * Get the signal strength
			 * @return
			 */
			public int getRssiByDbm(){
				return rssi;
			}
			/**
			 * Returns the value of the reading module
			 * @return
			 */
			public byte getByte(){
				return id;
			}
		}

		/**
		 * Link protocol for D2
		 */
		static public enum UmdLinkProfile{
			/**
			 * -0x30 as a byte is 0xD0, so the profiles are sent as 0xD0 to 0xD3.
			 */
			LinkProfile0((byte) (-0x30)),
			LinkProfile1((byte) (-0x30+1)),
			LinkProfile2((byte) (-0x30+2)),
			LinkProfile3((byte) (-0x30+3));
			private final byte id;
			private UmdLinkProfile(byte id){
				this.id=id;
			}
			/**
			 * @return
			 */
			public byte getByte() {
				return id;
			}
			/**
			 * Linear search; unknown bytes return null.
			 */
			public static UmdLinkProfile ValueOf(byte id){
				UmdLinkProfile[] ss=values();
				UmdLinkProfile rs=null;
				for (int i = 0; i < ss.length; i++) {
					if (ss[i].getByte()== id) {
						rs=ss[i];
						break;
					}
				}
				return rs;
			}
		}
		

        /**
         * Module error codes stored as bytes; Unknown is -1, so the byte 0xFF also decodes to
         * Unknown.
         */
        public enum UmdErrorCode {
            command_success(16),
            command_fail(17),
            mcu_reset_error(32),
            cw_on_error(33),
            antenna_missing_error(34),
            write_flash_error(35),
            read_flash_error(36),
            set_output_power_error(37),
            tag_inventory_error(49),
            tag_read_error(50),
            tag_write_error(51),
            tag_lock_error(52),
            tag_kill_error(53),
            no_tag_error(54),
            inventory_ok_but_access_fail(55),
            buffer_is_empty_error(56),
            access_or_password_error(64),
            parameter_invalid(65),
            parameter_invalid_wordCnt_too_long(66),
            parameter_invalid_membank_out_of_range(67),
            parameter_invalid_lock_region_out_of_range(68),
            parameter_invalid_lock_action_out_of_range(69),
            parameter_reader_address_invalid(70),
            parameter_invalid_antenna_id_out_of_range(71),
            parameter_invalid_output_power_out_of_range(72),
            parameter_invalid_frequency_region_out_of_range(73),
            parameter_invalid_baudrate_out_of_range(74),
            parameter_beeper_mode_out_of_range(75),
            parameter_epc_match_len_too_long(76),
            parameter_epc_match_len_error(77),
            parameter_invalid_epc_match_mode(78),
            parameter_invalid_frequency_range(79),
            fail_to_get_RN16_from_tag(80),
            parameter_invalid_drm_mode(81),
            pll_lock_fail(82),
            rf_chip_fail_to_response(83),
            fail_to_achieve_desired_output_power(84),
            copyright_authentication_fail(85),
            spectrum_regulation_error(86),
            output_power_too_low(87),
            Unknown(-1);

            private final byte mId;

            UmdErrorCode(int code) {
                mId = (byte) code;
            }

            public byte getErrorCodeAsByte() {
                return mId;
            }

            /**
             * 未匹配的错误码返回Unknown
             */
            public static UmdErrorCode ValueOf(byte code) {
                for (UmdErrorCode ec : values()) {
                    if (ec.mId == code) {
                        return ec;
                    }
                }
                return Unknown;
            }
        }

        /**
         * Real-time inventory callbacks: per tag onTagInventory, then onFinishedSuccessfully with
         * the antenna, read rate and total, or onFinishedWithError.
         */
        public static abstract class UmdOnIso18k6cRealTimeInventory {
            public abstract void onFinishedSuccessfully(Integer antennaId, int readRate, int totalRead);

            public abstract void onFinishedWithError(UmdErrorCode errorCode);

            public abstract void onTagInventory(UII uii, UmdFrequencyPoint frequencyPoint,
                                                Integer antennaId, UmdRssi rssi);
        }

        public enum UmdSession {
            S0(0), S1(1), S2(2), S3(3);
            private final int id;

            UmdSession(int id) {
                this.id = id;
            }

            public byte getByte() {
                return (byte) id;
            }

            /**
             * Protected lookup by byte; unknown bytes return null.
             */
            protected static UmdSession ValueOf(byte session) {
                for (UmdSession ss : values()) {
                    if (ss.getByte() == session) {
                        return ss;
                    }
                }
                return null;
            }
        }

        public enum UmdTarget {
            A(0), B(1);
            private final int id;

            UmdTarget(int id) {
                this.id = id;
            }

            public byte getByte() {
                return (byte) id;
            }

            /**
             * Protected lookup; 0 is A, 1 is B, anything else null.
             */
            protected static UmdTarget ValueOf(byte target) {
                for (UmdTarget tt : values()) {
                    if (tt.getByte() == target) {
                        return tt;
                    }
                }
                return null;
            }
        }

        /**
         * Lock callbacks: onFailed for the command, or onTagLock per tag with that tag's error
         * code.
         */
        public static abstract class UmdOnIso18k6cLock {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagLock(int tagCount, UII uii, UmdErrorCode errorCode,
                                           UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

        public enum UmdLockType {
            /**
             * Ids encode two bits: bit 0 set means lock, bit 1 set means permanent.
             */
            Open(0), Lock(1), PermaOpen(2), PermaLock(3);
            private final int id;

            UmdLockType(int id) {
                this.id = id;
            }

            public byte getByte() {
                return (byte) id;
            }

            /**
             * lock对应最低位, perma对应次低位
             */
            public static final UmdLockType ValueOf(boolean lock, boolean perma) {
                // Builds the id from the two flags: (true, false) gives 1 = Lock, (false, true) 2
                // = PermaOpen, (true, true) 3 = PermaLock; the array order matches the ids.
                int id = 0;
                if (lock) {
                    id++;
                }
                if (perma) {
                    id += 2;
                }
                return (new UmdLockType[]{Open, Lock, PermaOpen, PermaLock})[id];
            }
        }

        public enum UmdLockField {
            /**
             * Ids run from 5 down to 1 in declaration order, so the ordinal is not the id; use
             * getByte.
             */
            KillPassword(5), AccessPassword(4), EpcBank(3), TidBank(2), UserBank(1);
            private final byte id;

            UmdLockField(int id) {
                this.id = (byte) id;
            }

            public byte getByte() {
                return id;
            }
        }

        public static abstract class UmdOnIso18k6cWrite {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagWrite(int tagCount, UII uii, UmdErrorCode errorCode,
                                            UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

        /**
         * Read callbacks: onFailed for the command, or onTagRead per tag with its data.
         */
        public static abstract class UmdOnIso18k6cRead {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagRead(int tagCount, UII uii, byte[] data,
                                           UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

        /**
         * Buffered inventory completion: onSuccessed with antenna, rate, total and duration, or
         * onFailed.
         */
        public static abstract class UmdOnIso18k6cInventory {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onSuccessed(Integer antennaId, int readRate, int totalRead, long duration);
        }

        /**
         * Two-byte firmware version, built only by the D heritage factory.
         */
        public static final class UmdFirmwareVersion {
            private final byte major;
            private final byte minor;

            private UmdFirmwareVersion(byte major, byte minor) {
                this.major = major;
                this.minor = minor;
            }

            public byte major() {
                return major;
            }

            public byte minor() {
                return minor;
            }
        }
	}


    /**
     * 独特的超高频接口---也就是UmcXXX
     *
     */
    public static abstract class InterrogatorModelC {

        /**
         * Protected; model C drivers extend this through
         * StUhfHeritages.InterrogatorModelCHeritage.
         */
        protected InterrogatorModelC() {
        }

        public enum UmcSession {
            S0(0), S1(1), S2(2), S3(3);
            private final int id;

            private UmcSession(int id) {
                this.id = id;
            }

            /**
             * Protected; drivers read it through StUhfHeritages.getSessionByteId.
             */
            protected byte getByte() {
                return (byte) id;
            }

            /**
             * Linear lookup; unknown ids return null.
             */
            protected static UmcSession ValueOf(byte id) {
                for (UmcSession ss : values()) {
                    if (ss.getByte() == id) {
                        return ss;
                    }
                }
                return null;
            }
        }

        /**
         * Per-area lock setting for model C; ids 0 to 4 in declaration order.
         */
        public enum UmcLockParamter {
            /*可读写*/
            Accessible(0),
            /*可读写*/
            AlwaysAccessible(1),
            /*密码安全模式读写*/
            SecuredAccessible(2),
            /*开放读取禁止写，*/
            AlwaysNotAccessible(3),
            /*不改变状态*/
            NoChange(4),
            ;

            private final int id;

            private UmcLockParamter(int id) {
                this.id = id;
            }

            /**
             * Private; drivers get the byte through StUhfHeritages.getByteFromUmcLockParamter.
             */
            private byte getByte() {
                return (byte) this.id;
            }
        }

        public final static class UmcTidUserReadResult {
            private final boolean mIsSuccessed;
            private final Integer mDataOperationEcode;
            private final UII mUii;
            private final byte[] mData;
            private final byte[] mTid;

            /**
             * Keeps the arrays as given; the error code may be null.
             */
            private UmcTidUserReadResult(boolean isSuccessed, Integer ec, UII uii,
                                         byte[] bytes, byte[] tid) throws IllegalArgumentException {
                mIsSuccessed = isSuccessed;
                mDataOperationEcode = ec;
                mUii = uii;
                mData = bytes;
                mTid = tid;
            }

            public boolean isSucceeded() {
                return mIsSuccessed;
            }

            public Integer getErrorCode() {
                return mDataOperationEcode;
            }

            public UII getUii() {
                return mUii;
            }

            public byte[] getData() {
                // Success without data gives an empty array, failure null, otherwise a copy.
                return null == this.mData ? (isSucceeded() ? new byte[0]
                        : null) : this.mData.clone();
            }

            public byte[] getTid() {
                return this.mTid;
            }


        }

        /**
         * onNewTagInventoried fires once per tag, and onEnd then reports the finishing status.
         */
        public static abstract class UmcOnNewUiiInventoried {
            /**
             * 每个tag触发一次
             *
             * @param umcUii
             */
            public abstract void onNewTagInventoried(UII umcUii);

            public abstract void onEnd(int status);

            /**
             * Optional hook with an empty default, so listeners that ignore error reports need not
             * override it.
             */
            public void onNewErrorReport(int code, UmcErrorCode errorCode) {

            }
        }

        /**
         * onNewUmcTidUserReadResult fires once per tag, and onEnd then reports the finishing status.
         */
        public static abstract class UmcTidUserReadResultLisener {
            /**
             * 每个tag触发一次
             *
             * @param result
             */
            public abstract void onNewUmcTidUserReadResult(UmcTidUserReadResult result);

            public abstract void onEnd(int status);
        }


        /**
         * 当前群组是否启用标签群组功能
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract UmcMaskResult getMaskSetting();

        /**
         * 将标签群组功能禁用
         *
         * @return
         */
        public abstract Boolean setMaskDisable();

        /**
         * 将标签群组功能启用
         *
         * @param umcMask
         * @return
         */
        public abstract Boolean setMaskEnable(UmcMask umcMask);

        /**
         * 读取当前群组天线功率
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract UmcAntennaParamResult getAntennaParam();

        /**
         * 设置当前群组天线功率
         *
         * @return
         */
        public abstract Boolean setAntennaParam(UmcAntennaParam param);

        /**
         * 当前群组天线功率复位成默认值
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract Float autoSetPower(float minDbm);

        /**
         * 设置当前群组天线单次功率
         *
         * @return
         */
        public abstract Boolean setPower(float dbm);

        /**
         * 取当前Session
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract UmcSession getGroupSession();

        /**
         * 设置当前Session
         *
         * @return
         */
        public abstract Boolean setGroupSession(UmcSession session);

        /**
         * 读取当前高级标签识别算法
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract UmcSingluationAlgorithm getSingulationAlgorithm();

        /**
         * 设置当前高级标签识别算法
         *
         * @return
         */
        public abstract Boolean setSingulationAlgorithm(UmcSingluationAlgorithm module);

        /**
         * 在后台执行反复盘点任务,会不断地将新读取到的标签通过监听机制更新出去
         *
         * @param callback
         * @return
         */
        public abstract boolean startInventorySingleTag(
                UmcOnNewUiiInventoried callback);

        /**
         * 取消正在进行的活动
         *
         * @see InterrogatorModelC#startInventorySingleTag(UmcOnNewUiiInventoried)
         */
        public abstract void cancel();

        /**
         * 同步阻塞式读方法，当即单次返回读取成功的U标签数据 读TID U内存
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract UmcTidUserReadResult readUserDataAndTidFromSingleTag(
                AccessPassword accessPassword, int wordPtr, int lenInWord);

        /**
         * 异步盘点，异步读取，读取成功回调函数
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract Boolean startReadUserDataAndTid(AccessPassword accessPassword,
                                                        int wordCnt, int inventoryLimit, UmcTidUserReadResultLisener resultLisener);

        /**
         * 同步阻塞式读方法，当即单次返回读取成功的U标签数据
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract Result.ReadResult readDataFromSingleTag(
                AccessPassword accessPassword, Bank bank, int wordPtr,
                int lenInWord);

        /**
         * 同步阻塞式写方法，当即单次返回写入成功的U标签数据
         *
         * @param accessPassword 访问密码
         * @param bank           U内存
         * @param wordPtr        内存的字数偏移量
         * @param data           要写入的数据,字对齐
         * @return <b>null</b>-功能失败
         */
        public abstract Result.WriteResult writeDataToSingleTag(
                AccessPassword accessPassword, Bank bank, int wordPtr,
                byte[] data);

        /**
         * 同步阻塞式取KillPassword方法,当即单次返回TID和KillPassword
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract Result.GetKillPasswordResult getKillPasswordFromSingleTag(
                AccessPassword accessPassword);

        /**
         * 同步阻塞式取AccessPassword方法,当即单次返回TID和AccessPassword
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(
                AccessPassword accessPassword);

        /**
         * 同步阻塞式Lock当即单次返回Lock的执行情况
         *
         * @param accessPassword 访问密码
         * @param killPwVal      要加锁的内存
         * @param accessPwVal    要加锁的内存
         * @param epcVal         要加锁的内存
         * @param tidVal         要加锁的内存
         * @param userVal        要加锁的内存
         * @return <b>null</b>-功能失败
         */
        public abstract Result.LockResult lockMemFromSingleTag(
                AccessPassword accessPassword, UmcLockParamter killPwVal,
                UmcLockParamter accessPwVal, UmcLockParamter epcVal,
                UmcLockParamter tidVal, UmcLockParamter userVal);

        /**
         * 同步阻塞式Kill当即单次返回Kill的执行情况
         *
         * @param accessPassword 访问密码
         * @param killPassword   要验证的kill密码
         * @return <b>null</b>-功能失败
         */
        public abstract Result.KillResult killSingleTagWithAccessPasswordAndKillPassword(
                AccessPassword accessPassword, KillPassword killPassword);

        /**
         * 设置KillPassword, 当即单次返回TID和KillPassword
         */
        public abstract Result.SetKillPasswordResult setKillPasswordToSingleTag(
                AccessPassword accessPassword, KillPassword killPassword);

        /**
         * 设置AccessPassWord, 当即单次返回TID和AccessPassWord
         */
        public abstract Result.SetAccessPasswordResult setAccessPasswordToSingleTag(
                AccessPassword accessPassword, AccessPassword newAccessPassword);

        /**
         * 同步阻塞式单步盘点,当前轮次中盘点没有结束下一个标签前,不会返回
         *
         * @return <b>null</b>-功能失败
         */
        public abstract UII inventorySingleStep();

        /**
         * Model C error codes, each tied to one MacErrorCode; OperationInterrupted has none, so
         * numeric lookup never returns it.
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

            RESERVED_0x010A(MacErrorCode.RESERVED_0x010A),

            /**
             * 不认识的主机接口读写地址.
             */
            HostIfErrRegAddr(MacErrorCode.HOSTIF_ERR_REGADDR),

            RESERVED_0x010C(MacErrorCode.RESERVED_0x010C),

            /**
             * 确认USB描述表或USB描述结构错误.
             */
            HostIfErrUsbDescInit(MacErrorCode.HOSTIF_ERR_USBDESCINIT),

            /**
             * 错误的CMDREG 或 ACCREG的设置情况.
             */
            HostIfErrSelectorBnds(MacErrorCode.HOSTIF_ERR_SELECTORBNDS),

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

            ;

            /**
             * Built once at enum initialisation after the constants exist, keyed by each
             * MacErrorCode's numeric code; unmodifiable, and OperationInterrupted is skipped.
             */
            private static final Map<Integer, UmcErrorCode> IdMapCache = new Callable<Map<Integer, UmcErrorCode>>() {
                @Override
                public Map<Integer, UmcErrorCode> call() {
                    HashMap<Integer, UmcErrorCode> ret = new HashMap<Integer, UmcErrorCode>();
                    for (UmcErrorCode ele : UmcErrorCode.values()) {
                        if (ele.macError != null) {
                            ret.put(ele.macError.getCode(), ele);
                        }
                    }
                    return Collections.unmodifiableMap(ret);
                }
            }.call();

            private final MacErrorCode macError;

            private UmcErrorCode(final MacErrorCode macErrorCode) {
                macError = macErrorCode;
            }

            /**
             * The int is boxed for the lookup; codes with no entry return null.
             */
            public static final UmcErrorCode ValueOf(int macError) {
                return IdMapCache.get(macError);
            }
        }

        /**
         * Model C singulation parameters; immutable, and the private constructor is reached only
         * through getInstance and fromAck.
         */
        public static final class UmcSingluationAlgorithm {
            private UmcSingluationAlgorithm(AlgorithmType algorithm, Q startQValueInDynamic, Integer retryTimes, Boolean toggleTarget, Boolean repeatUntilNoTagsInFixed, Q minQValueInDynamic, Q maxQValueInDynamic, Integer thresholdMultipliterInDynamic) {
                this.mAlgorithm = algorithm;
                this.mStartQ = startQValueInDynamic;
                this.mRetryTimes = retryTimes;
                this.mToggleTarget = toggleTarget;
                this.mRepeatUntilNoTagsInStaticMode = repeatUntilNoTagsInFixed;
                this.mMinQValueInDynamic = minQValueInDynamic;
                this.mMaxQValueInDynamic = maxQValueInDynamic;
                this.mThresholdMultipliterInDynamic = thresholdMultipliterInDynamic;
            }

            public enum AlgorithmType {
                /**
                 * Static is sent as 0 and Dynamic as 1.
                 */
                Static((byte) 0), Dynamic((byte) 1),;
                private byte mId;

                AlgorithmType(byte id) {
                    this.mId = id;
                }

                private byte getByte() {
                    return this.mId;
                }

                /**
                 * Linear lookup; unknown bytes return null.
                 */
                protected static AlgorithmType ValueOf(final byte value) {
                    for (AlgorithmType algorithmType : AlgorithmType.values()) {
                        if (algorithmType.getByte() == value) {
                            return algorithmType;
                        }
                    }
                    return null;
                }
            }

            /**
             * Encodes eight bytes: algorithm, start Q, low byte of retry count, toggle (1/0),
             * repeat flag inverted, min Q, max Q, low byte of threshold. Example: Dynamic, Q4, 0
             * retries, toggle true, repeat true, Q2, Q8, threshold 4 gives {1, 4, 0, 1, 0, 2, 8,
             * 4}. Any null field throws NullPointerException.
             */
            private byte[] getPayloadFieldBytes() {
                final ByteArrayOutputStream b = new ByteArrayOutputStream();
                b.write(mAlgorithm.getByte());
                b.write(mStartQ.getByte());
                b.write(mRetryTimes.byteValue());
                b.write((byte) (mToggleTarget ? 1 : 0));
                // Inverted as the field comment states: true is sent as 0, false as 1.
                b.write((byte) (mRepeatUntilNoTagsInStaticMode ? (byte) 0 : (byte) 1));
                b.write(mMinQValueInDynamic.getByte());
                b.write(mMaxQValueInDynamic.getByte());
                b.write(mThresholdMultipliterInDynamic.byteValue());
                return b.toByteArray();
            }

            /**
             * @param algorithmType                 算法类型
             * @param startQValueInDynamic          启始Q值
             * @param retryTimes                    重试次数
             * @param revert                        是否切换目标
             * @param repeatUntilNoTagsInFixed      静态算法参数，是否重复防撞直到没有新标签为止
             * @param minQValueInDynamic            动态参数，最小Q值
             * @param maxQValueInDynamic            动态参数，最大Q值
             * @param thresholdMultipliterInDynamic 动态参数，阀值乘数
             */

            public static UmcSingluationAlgorithm getInstance(AlgorithmType algorithmType, Q startQValueInDynamic, int retryTimes, boolean revert, boolean repeatUntilNoTagsInFixed, Q minQValueInDynamic, Q maxQValueInDynamic, int thresholdMultipliterInDynamic) {
                return new UmcSingluationAlgorithm(algorithmType, startQValueInDynamic, retryTimes, revert, repeatUntilNoTagsInFixed, minQValueInDynamic, maxQValueInDynamic, thresholdMultipliterInDynamic);
            }

            /**
             * Accepts a nine-byte ack whose first byte is 0x01; bytes 1 to 8 follow the payload
             * layout above. Example: {1, 1, 4, 0, 1, 0, 2, 8, 4} rebuilds the same settings. Any
             * other ack returns an object with every field null, never null itself.
             */
            private static final UmcSingluationAlgorithm fromAck(byte[] payload) {
                UmcSingluationAlgorithm ret = new UmcSingluationAlgorithm(null, null, null, null, null, null, null, null);
                byte[] pl = payload;
                if (pl.length == 9 && pl[0] == 0x01) {
                    final AlgorithmType algorithm = AlgorithmType.ValueOf(pl[1]);
                    // Q.ValueOf throws IllegalArgumentException for bytes above 15.
                    final Q startQ = Q.ValueOf(pl[1 + 1] & 0xff);
                    final Integer retryTimes = (pl[2 + 1] & 0xff);
                    final Boolean toggleTarget = pl[3 + 1] == 1;
                    // Inverse of the encoding: 1 means false, any other byte true.
                    final Boolean repeatUntilNoTagsInStaticMode = pl[4 + 1] == 1 ? false : true;
                    final Q minQValueInDynamic = Q.ValueOf(pl[5 + 1] & 0xff);
                    final Q maxQValueInDynamic = Q.ValueOf(pl[6 + 1] & 0xff);
                    final Integer thresholdMultipliterInDynamic = (pl[7 + 1] & 0xff);
                    ret = new UmcSingluationAlgorithm(algorithm, startQ, retryTimes, toggleTarget, repeatUntilNoTagsInStaticMode, minQValueInDynamic, maxQValueInDynamic, thresholdMultipliterInDynamic);
                }
                return ret;
            }

            @Override
            public String toString() {
                // Null-tolerant, so the all-null result of a bad ack can be printed.
                return new ObjectDescriber("SingluationAlgorithm").add("mAlgorithm", this.getAlgorithm() == null ? (String) null : this.getAlgorithm().name()).add("getStartQValueInDynamic", this.getStartQ() == null ? null : Integer.valueOf(this.getStartQ().getByte())).add("getRetryTimes", this.getRetryTimes()).add("toggleTarget", this.toggleTarget()).add("repeatUntilNoTagsInFixed", this.repeatUntilNoTagsInStatic()).add("minQValueInDynamic", this.minQValueInDynamic() == null ? null : Integer.valueOf(this.minQValueInDynamic().getByte())).add("maxQValueInDynamic", this.maxQValueInDynamic() == null ? null : Integer.valueOf(this.maxQValueInDynamic().getByte())).add("thresholdMultipliterInDynamic", this.thresholdMultipliterInDynamic()).toString();
            }


            public AlgorithmType getAlgorithm() {
                return mAlgorithm;
            }

            /**
             * @see UmcSingluationAlgorithm#mStartQ
             */
            public Q getStartQ() {
                return mStartQ;
            }

            /**
             * @see UmcSingluationAlgorithm#mRetryTimes
             */
            public Integer getRetryTimes() {
                return mRetryTimes;
            }

            /**
             * @see UmcSingluationAlgorithm#mToggleTarget
             */
            public Boolean toggleTarget() {
                return mToggleTarget;
            }

            /**
             * @see UmcSingluationAlgorithm#mRepeatUntilNoTagsInStaticMode
             */
            public Boolean repeatUntilNoTagsInStatic() {
                return mRepeatUntilNoTagsInStaticMode;
            }

            /**
             * @see UmcSingluationAlgorithm#mMinQValueInDynamic
             */
            public Q minQValueInDynamic() {
                return mMinQValueInDynamic;
            }

            /**
             * @see UmcSingluationAlgorithm#mMaxQValueInDynamic
             */
            public Q maxQValueInDynamic() {
                return mMaxQValueInDynamic;
            }

            /**
             * @see UmcSingluationAlgorithm#mThresholdMultipliterInDynamic
             */
            public Integer thresholdMultipliterInDynamic() {
                return mThresholdMultipliterInDynamic;
            }

            private final AlgorithmType mAlgorithm;
            private final Q mStartQ;
            /**
             * 重试计数
             */
            private final Integer mRetryTimes;
            /*
             * toggleTarget, 是否要使能切换目标（TargetInventoried:A/B）
             * */
            private final Boolean mToggleTarget;
            /*
             * 是否继续重复防撞，直到防撞不再有新标签为止
             * TRUE: 指令等效于配置成 0
             * FALSE：指令等效于配置成 1
             * */
            private final Boolean mRepeatUntilNoTagsInStaticMode;


            private final Q mMinQValueInDynamic;

            private final Q mMaxQValueInDynamic;

            /*
             * 阀值乘数
             * */
            private final Integer mThresholdMultipliterInDynamic;
        }

        /**
         * Mask used by model C tag groups: mode, bit index after the PC, bit length and mask
         * bytes.
         */
        public static final class UmcMask {


            public enum MaskMode {
                /**
                 * Match is sent as 0x01, Dismatch as 0x00.
                 */
                Match((byte) 0x01), Dismatch((byte) 0x00);
                private final byte mMode;

                protected byte getByte() {
                    return this.mMode;
                }

                private MaskMode(byte maskMode) {
                    this.mMode = maskMode;
                }

                /**
                 * Private lookup used by UmcMaskResult.fromAck; unknown bytes return null.
                 */
                private static MaskMode ValueOf(byte maskMode) {
                    for (MaskMode maskModel : MaskMode.values()) {
                        if (maskModel.getByte() == maskMode) {
                            return maskModel;
                        }
                    }
                    return null;
                }

            }

            /**
             * Range checks match the model F criterion: index and length each 0 to 496 bits (31
             * words).
             */
            public static UmcMask getInstanceToMatchEpcInEpcBank(MaskMode mode, long indexAfterPC, long length, byte[] mask) {
                Preconditions.checkArgument(mode != null, "mode cannt be null");
                Preconditions.checkArgument(0 <= indexAfterPC && indexAfterPC <= 31 * 16, "index must be in [0,496]");
                Preconditions.checkArgument(0 <= length && length <= 31 * 16, "length must be in [16,512]");
                return new UmcMask(mode, indexAfterPC, length, mask);
            }


            /**
             * Payload: mode byte, index as four bytes, length as four bytes, then the mask bytes;
             * 71 is only the initial buffer size.
             */
            private byte[] getPayloadFieldBytes() throws IOException {
                final ByteArrayOutputStream b = new ByteArrayOutputStream(71);
                b.write(mMaskMode.getByte());
                b.write(Bytes.toBytes(mIndex, 4));
                b.write(Bytes.toBytes(mMaskLength, 4));
                b.write(mMaskValue);
                return b.toByteArray();
            }

            /*严格控制内部使用实例化对象*/
            private UmcMask(MaskMode maskMode, Long index, Long maskLength, byte[] maskValue) {
                // The mask array is stored without copying; getMaskValue copies on read.
                this.mMaskMode = maskMode;
                this.mIndex = index;
                this.mMaskLength = maskLength;
                this.mMaskValue = maskValue;
            }

            public MaskMode getMaskMode() {
                return mMaskMode;
            }

            public Long getIndex() {
                return mIndex;
            }

            public Long getMaskLength() {
                return mMaskLength;
            }

            /*clone returned*/
            public byte[] getMaskValue() {
                return mMaskValue == null ? null : mMaskValue.clone();
            }

            private MaskMode mMaskMode;
            private Long mIndex;
            private Long mMaskLength;
            private byte[] mMaskValue;

            @Override
            public String toString() {
                return new ObjectDescriber("Mask").add("getMaskMode", this.getMaskMode() == null ? (String) null : this.getMaskMode().name()).add("getIndex", this.getIndex()).add("getMaskLength", this.getMaskLength()).add("getMaskValue", Bytes.toHexString(this.getMaskValue())).toString();


            }
        }

        /**
         * Outcome of a mask query: isEnabled null means failure, true carries a mask, false
         * carries none.
         */
        public static final class UmcMaskResult {
            private UmcMaskResult(Boolean isEnabled, UmcMask mask) {
                this.isEnabled = isEnabled;
                this.mask = mask;
            }

            /**
             * True whenever a state was decoded, whether enabled or not.
             */
            public boolean isSuccessed() {
                return this.isEnabled == null ? false : true;
            }

            public boolean isEnabled() {
                return this.isEnabled;
            }

            public UmcMask getMask() {
                return this.mask;
            }

            @Override
            public String toString() {
                final ObjectDescriber helper = new ObjectDescriber("UmcMaskResult").add("ackIsEnabled", this.isEnabled());
                if (this.isEnabled() && this.getMask() != null) {
                    helper.add("getMask", this.getMask().toString());
                }
                return helper.toString();
            }

            /**
             * The mask is null whenever the result is not enabled.
             */
            private Boolean isEnabled = false;
            // null when not enabled
            private UmcMask mask;


            /**
             * Null or shorter than two bytes throws IllegalArgumentException. First byte 0x01
             * means the query worked: second byte 0x01 means enabled and the ack must be 73 bytes,
             * any other value means disabled. Any other first byte returns null.
             */
            protected static UmcMaskResult fromAck(final byte[] payload) {
                if (payload == null) {
                    throw new IllegalArgumentException();
                }
                final byte[] pl = payload;
                if (pl.length < 2) {

                    throw new IllegalArgumentException();
                }
                if (pl[0] == 0x01) {
                    if (pl[1] == 0x01) {
                        if (pl.length != 1 + 72) {
                            throw new IllegalArgumentException();
                        }
                        // Mode at byte 2, index at bytes 3 to 6, length at bytes 7 to 10.
                        final UmcMask.MaskMode mMaskMode = UmcMask.MaskMode.ValueOf(pl[2]);
                        final long mIndex = Bytes.toLong(pl[3], pl[4], pl[5], pl[6]);
                        final long mMaskLength = Bytes.toLong(pl[7], pl[8], pl[9], pl[10]);
                        // The mask starts at offset 11 (1 + 10) and runs to the end, 62 bytes of a
                        // 73-byte ack.
                        final byte[] mMaskValue = Bytes.subArray(pl, (byte) 1 + 10, pl.length);
                        final UmcMask ret = new UmcMask(mMaskMode, mIndex, mMaskLength, mMaskValue);
                        return new UmcMaskResult(true, ret);
                    } else {
                        return new UmcMaskResult(false, null);
                    }
                }
                return null;
            }

        }

        /**
         * Antenna query outcome; success is a non-null parameter.
         */
        public static final class UmcAntennaParamResult {
            private UmcAntennaParamResult(UmcAntennaParam umcAntennaParam) {
                this.mUmcAntennaParam = umcAntennaParam;
            }

            public boolean isSuccessed() {
                return mUmcAntennaParam == null ? false : true;
            }

            public UmcAntennaParam getAntennaParam() {
                return mUmcAntennaParam;
            }

            /*为null时表示ACK中是错误指令*/
            UmcAntennaParam mUmcAntennaParam;


            private static UmcAntennaParamResult newInstanceOf(int antennaId, float power, long persitedTime, long inventoryPeriod) {
                return new UmcAntennaParamResult(new UmcAntennaParam(antennaId, power, persitedTime, inventoryPeriod));
            }

            /**
             * An empty ack throws IllegalArgumentException. First byte 0x01 requires 13 bytes:
             * power in tenths, dwell time and cycle count, four bytes each. Any other first byte
             * gives a failed result with no parameter.
             */
            private static UmcAntennaParamResult fromAck(int antennaId, byte[] payload) {
                final byte[] pl = payload;
                /*
                 * 0x00: error
                 * 0x01: 0x....
                 * */
                if (pl.length < 1) {
                    throw new IllegalArgumentException("payload:" + Bytes.toHexString(pl));
                }
                if (pl[0] == 0x01) {
                    if (pl.length != 1 + 4 + 4 + 4) {
                        throw new IllegalArgumentException("payload:" + Bytes.toHexString(pl));
                    }

                    final long power = Bytes.toLong(pl[1], pl[2], pl[3], pl[4]);

                    final long pt = Bytes.toLong(pl[5], pl[6], pl[7], pl[8]);

                    final long ip = Bytes.toLong(pl[9], pl[10], pl[11], pl[12]);

                    // Power arrives in tenths, so a field of 300 becomes 30.0.
                    return new UmcAntennaParamResult(new UmcAntennaParam(antennaId, (float) power / 10.0f, pt, ip));
                }
                return new UmcAntennaParamResult(null);
            }
        }

        public static final class UmcAntennaParam {

            /**
             * Every field is kept as given; no range checks are applied.
             */
            private UmcAntennaParam(long antennaId, float power, long dwellTimeByMs, long numberInventoryCycles) {
                this.antennaId = antennaId;
                this.power = power;
                this.dwellTimeByMs = dwellTimeByMs;
                this.numberInventoryCycles = numberInventoryCycles;
            }

            protected long getAntennaId() {
                return this.antennaId;
            }

            /**
             * power
             */
            public float getPower() {
                return this.power;
            }

            /*
             * dwellTime
             * */
            public long getDwellTimeByMs() {
                return this.dwellTimeByMs;
            }

            /*
             * numberInventoryCycles
             * */
            public long getNumberInventoryCycles() {
                return this.numberInventoryCycles;
            }

            private long antennaId;
            private float power;
            private long dwellTimeByMs;
            private long numberInventoryCycles;

            /**
             * Encodes 13 bytes: antenna id as one byte, power times ten as four, then dwell time
             * and cycle count as four each. The cast truncates, so 30.0 becomes 300, the inverse
             * of fromAck.
             */
            private byte[] getPayloadFieldBytes() throws IOException {
                final ByteArrayOutputStream bs = new ByteArrayOutputStream(1 + 4 + 4 + 4);
                bs.write(Bytes.toBytes(this.antennaId, 1));

                bs.write(Bytes.toBytes((long) (this.power * 10), 4));

                bs.write(Bytes.toBytes(this.dwellTimeByMs, 4));

                bs.write(Bytes.toBytes(this.numberInventoryCycles, 4));

                return bs.toByteArray();
            }

            /**
             * Antenna id is always 0, and unlike UmfAntennaConfig.newInstance no limits are
             * checked.
             */
            public static UmcAntennaParam getInstance(float power, long persitedTime, long inventoryPeriod) {
                return new UmcAntennaParam(0, power, persitedTime, inventoryPeriod);
            }

            @Override
            public String toString() {
                return new ObjectDescriber("AntennaParam").add("getAntennaId", this.getAntennaId()).add("getPower", "" + this.getPower()).add("getPersistedTime", this.getDwellTimeByMs()).add("getInventoryPeriod", this.getNumberInventoryCycles()).toString();
            }
        }
    }

	/**
	 * 
	 * for model A,filter is not supported.
	 * 
	 */
	public static abstract class InterrogatorModelA {
		/**
		 * Private, so model A drivers extend it only through
		 * StUhfHeritages.InterrogatorModelAHeritage.
		 */
		private InterrogatorModelA() {
		}

		public abstract boolean startInventoryWithAntiCollision(Q q,
				OnNewUiiInventoried listener);

		public abstract boolean startInventorySingleTag(
				OnNewUiiInventoried listener);

		public abstract Result.ReadResult readDataByUii(AccessPassword ap,
				Bank bank, int offset, byte count, UII uii);

		/**
		 * 
		 * read a block of data from a single tag.
		 * 
		 */
		public abstract Result.ReadResult readDataFromSingleTag(
				AccessPassword ap, Bank bank, int offset, int count);

		/**
		 * 
		 * write words of data to a single tag.
		 * 
		 */
		public abstract Result.WriteResult writeWordDataToSingleTag(
				AccessPassword ap, Bank bank, int offset, byte[] data);

		/**
		 * 
		 * write words of data to the tag which has the given UII.
		 * 
		 */
		public abstract Result.WriteResult writeWordDataByUii(AccessPassword ap,
				Bank bank, int offset, byte[] data, UII uii);

		/**
		 * 
		 * lock memory of the tag which has the given UII.
		 * 
		 */
		public abstract Result.LockResult lockMemByUii(AccessPassword ap,
				LockParameter lp, UII uii);

		/**
		 * 
		 * get current power.
		 * 
		 */
		public abstract Integer getPower();

		/**
		 * 
		 * set current power.
		 * 
		 */
		public abstract boolean setPower(int powerLevel);

		/**
		 * 
		 * inventory a single step.
		 * 
		 */
		public abstract UII inventorySingleStep();

		/**
		 * 
		 * get current frequency point.
		 * 
		 * @return frequency
		 */
		public abstract Frequency getFrequency();

		/**
		 * 
		 * set current frequency point.
		 * 
		 * @param frequency
		 * @return
		 */
		public abstract boolean setFrequency(Frequency frequency);

		public abstract boolean stopOperation();

		/**
		 * 
		 * kill tag.
		 * 
		 */
		public abstract Result.KillResult killTagByUiiWithKillPassword(
				KillPassword password, UII uii);

		/**
		 * get Kill password
		 * 
		 * @param ap
		 * @return
		 */
		public abstract Result.GetKillPasswordResult getKillPasswordFromSingleTag(
				AccessPassword ap);

		public abstract Version getVersion();

		public abstract Result.EraseResult eraseDataByUii(AccessPassword ap, Bank bank,
				int offset, byte count, UII uii);

		public abstract Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(
				AccessPassword ap);
	}

	/**
	 * 
	 * model B of interrogator.
	 * 
	 */
	public static abstract class InterrogatorModelB {
		/**
		 * Private, so model B drivers extend it only through
		 * StUhfHeritages.InterrogatorModelBHeritage.
		 */
		private InterrogatorModelB() {
		}

		/**
		 * force enter sleep mode
		 * 
		 * @return
		 */
		public abstract boolean enterSleepMode() throws IllegalStateException;

		public abstract boolean startInventoryWithAntiCollision(Q q,
				OnNewUiiInventoried listener);

		public abstract boolean startInventorySingleTag(
				OnNewUiiInventoried listener);

		public abstract Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(
				AccessPassword ap);

		public abstract Result.ReadResult readDataByUii(AccessPassword password,
				Bank bank, int offset, byte count, UII uii);

		public abstract Result.ReadResult readDataByUiiAfterIndex(
				AccessPassword password, Bank bank, int offset, UII uii);

		public abstract Result.ReadResult readDataFromSingleTag(
				AccessPassword ap, Bank bank, int offset, int count);

		public abstract Result.ReadResult readDataFromSingleTagAfterIndex(
				AccessPassword password, Bank bank, int offset);

		public abstract Result.WriteResult writeWordDataToSingleTag(
				AccessPassword ap, Bank bank, int offset, byte[] data);

		public abstract Result.WriteResult writeWordDataByUii(AccessPassword ap,
				Bank bank, int offset, byte[] data, UII uii);

		public abstract Result.LockResult lockMemByUii(AccessPassword ap,
				LockParameter lp, UII uii);

		public abstract Result.LockResult lockMemFromSingleTag(AccessPassword ap,
				LockParameter lp);

		public abstract Integer getPower();

		public abstract boolean setPower(int powerLevel);

		public abstract UII inventorySingleStep();

		public abstract Frequency getFrequency();

		public abstract boolean setFrequency(Frequency frequency);

		public abstract boolean stopOperation();

		public abstract Result.KillResult killTagByUiiWithKillPassword(
				KillPassword password, UII uii);

		public abstract Result.KillResult killSingleTagWithKillPassword(
				KillPassword password);

		public abstract Result.GetKillPasswordResult getKillPasswordFromSingleTag(
				AccessPassword ap);

		public abstract Version getVersion();

		public abstract Result.EraseResult eraseDataByUii(AccessPassword ap, Bank bank,
				int offset, byte count, UII uii);

		public abstract Result.EraseResult eraseDataFromSingleTag(AccessPassword ap,
				Bank bank, int offset, byte count);

		/**
		 * Stores a selection command at the given filter index.
		 */
		public abstract boolean addFilter(int sIndex,
				UmbSelectionRecord.SelectionCommand sc);

		public abstract Boolean selectFilterByIndex(int index, int selectStatus);

		public abstract Boolean deleteFilterByIndex(int sIndex);

		public abstract UmbSelectionRecord[] getFilterByIndex(int sIndex,
				int count);

		public abstract Result.SetAccessPasswordResult setAccessPasswordToSingleTag(
				AccessPassword oldPassword, AccessPassword newPassword);

		public abstract Result.WriteResult writeBlockDataByUii(AccessPassword ap,
				Bank bank, int wordOffset, byte[] blockData, UII uii);

		public abstract Result.WriteResult writeBlockDataToSingleTag(
				AccessPassword ap, Bank bank, int entryIndex, byte[] data);

		public abstract Result.SetKillPasswordResult setKillPasswordToSingleTag(
				AccessPassword oldPassword, KillPassword newPassword);

		public abstract UmbUniqueIdentifier readUniqueIdentifier();

		/**
		 * Reads two memory ranges per tag and reports each through the listener; the second offset
		 * and count are boxed.
		 */
		public abstract boolean startReadUserAndTidData(Bank bank1,
				int wordOffset1, int wordCount1, Bank bank2, Integer wordOffset2,
				Integer wordCount2, Q q, UmbUserTidReadDataLisener listener);

		/**
		 * Unique identifier read from a model B module; copied in, and a null input reads back as
		 * an empty array.
		 */
		public static final class UmbUniqueIdentifier {
			byte[] mUid;

			private UmbUniqueIdentifier(byte[] bytes) {
				if (bytes == null) {
					mUid = null;
				} else {
					mUid = bytes.clone();
				}
			}

			public byte[] getBytes() {
				return mUid == null ? new byte[] {} : mUid.clone();
			}
		}

		/**
		 * A stored filter: its index plus the selection command; both are set only by
		 * getNewInstance.
		 */
		public static final class UmbSelectionRecord {
			private UmbSelectionRecord() {
			}

			int sIndex;
			SelectionCommand mSc;

			public int getIndex() {
				return sIndex;
			}

			public SelectionCommand getCommand() {
				return mSc;
			}

			public static UmbSelectionRecord getNewInstance(int sIndex,
					SelectionCommand sCmd) {
				UmbSelectionRecord ret = new UmbSelectionRecord();
				ret.sIndex = sIndex;
				ret.mSc = sCmd;
				return ret;
			}

			public static final class SelectionCommand {
				private SelectionCommand() {
				}

				/**
				 * Command fields in protocol form; ptr keeps the pointer as an ExtensibleBitVector
				 * so getBytes can emit its encoded bytes.
				 */
				private byte target;
				private byte action;

				private byte bank;
				private ExtensibleBitVector ptr;
				private byte len;
				private byte[] mask;
				/**
				 * Only 0x00 or 0x01, as both factories set it.
				 */
				private byte truncate;// only 0x00 or 0x01

				public enum Target {
					/** 0x00 */
					Target0((byte) 0x00),

					/** 0x01 */
					Target1((byte) 0x01),
					/** 0x02 */
					Target2((byte) 0x02),
					/** 0x03 */
					Target3((byte) 0x03),
					/** 0x04 */
					Target4((byte) 0x04),
					/** 0x05 */
					Target5((byte) 0x05),
					/** 0x06 */
					Target6((byte) 0x06),
					/** 0x07 */
					Target7((byte) 0x07);

					byte mByte;

					private Target(int b) {
						mByte = (byte) b;
					}

					public byte getByte() {
						return mByte;
					}

					/**
					 * Any bit above the low three rejects the value, so 5 gives Target5 while 8 or
					 * any negative byte throws IllegalArgumentException.
					 */
					public static Target ValueOf(byte value) {
						if ((value & 0xF8) != 0) {
							throw new IllegalArgumentException(
									"the target MUST in [0,7]");
						} else {
							return values()[(byte) (value & 0x07)];
						}
					}
				}

				public enum Action {
					/** 0x00 */
					Action0((byte) 0x00),

					/** 0x01 */
					Action1((byte) 0x01),
					/** 0x02 */
					Action2((byte) 0x02),
					/** 0x03 */
					Action3((byte) 0x03),
					/** 0x04 */
					Action4((byte) 0x04),
					/** 0x05 */
					Action5((byte) 0x05),
					/** 0x06 */
					Action6((byte) 0x06),
					/** 0x07 */
					Action7((byte) 0x07);

					byte mByte;

					private Action(int b) {
						mByte = (byte) b;
					}

					public byte getByte() {
						return mByte;
					}

					/**
					 * Same three-bit rule as Target.ValueOf.
					 */
					public static Action ValueOf(byte value) {
						if ((value & 0xF8) != 0) {
							throw new IllegalArgumentException(
									"the action MUST one of 0 1 2 3 4 5 6 7");
						} else {
							return values()[(byte) (value & 0x07)];
						}
					}
				}

				/**
				 * Full factory: any null among target, action, bank or mask throws
				 * IllegalArgumentException. The mask is cloned and truncate becomes 0x01 or 0x00.
				 */
				protected static SelectionCommand getNewInstance(Target target,
						Action action, Bank bank, int ptr, int masklen,
						byte[] mask, boolean truncate) {
					if (null == target || null == action || null == bank
							|| null == mask) {
						throw new IllegalArgumentException(
								"target,action,bank,mask must not be null");
					}
					SelectionCommand sr = new SelectionCommand();
					sr.target = target.getByte();
					sr.action = action.getByte();
					sr.bank = bank.getByte();
					sr.ptr = ExtensibleBitVector.valueOf(ptr);
					// Only the low 8 bits of masklen are kept; getMaskLength reads them unsigned.
					sr.len = (byte) masklen;
					sr.mask = mask.clone();
					sr.truncate = (byte) (truncate ? 0x01 : 0x00);
					return sr;
				}

				/**
				 * 
				 * @param bank
				 * @param ptr
				 * @param masklen
				 * @param mask
				 * @return
				 * 
				 *         target = 0x00 and action = 0x04, and truncate =
				 *         false.
				 */
				public static SelectionCommand getNewInstance(Bank bank,
						int ptr, int masklen, byte[] mask) {
					// Short factory: fixes target 0x00, action 0x04 and no truncation.
					if (null == bank || null == mask) {
						throw new IllegalArgumentException(
								"target,action,bank,mask must not be null");
					}
					SelectionCommand sr = new SelectionCommand();
					sr.target = 0x00;
					sr.action = 0x04;
					sr.truncate = 0x00;
					sr.bank = bank.getByte();
					sr.ptr = ExtensibleBitVector.valueOf(ptr);
					sr.len = (byte) masklen;
					sr.mask = mask.clone();
					return sr;
				}

				/**
				 * 
				 * @return bytes in protocol format
				 */
				public byte[] getBytes() {
					// Layout: target, action, bank, pointer bytes, mask length, mask, truncate. If
					// the pointer encodes to one byte and the mask has two, the array is 3 + 1 + 1
					// + 2 + 1 = 8 bytes.
					int len = 1 + 1 + 1;
					byte[] ptrs = ptr.toBytes();
					len += ptrs.length + 1;
					len += mask.length;
					len += 1;

					byte[] ret = new byte[len];
					int i = 0;
					ret[i++] = target;
					ret[i++] = action;
					ret[i++] = bank;
					for (int u = 0; u < ptrs.length; u++, i++) {
						ret[i] = ptrs[u];
					}
					ret[i++] = this.len;
					for (int u = 0; u < mask.length; u++, i++) {
						ret[i] = mask[u];
					}
					ret[i++] = truncate;

					return ret;
				}

				public Target getTarget() {
					// Decodes through ValueOf, which throws for bytes above 7.
					return Target.ValueOf(target);
				}

				public Action getAction() {
					return Action.ValueOf(action);
				}

				public Bank getBank() {
					return Bank.ValueOf(bank);
				}

				public int getPointer() {
					return (int) ptr.getValue();
				}

				public int getMaskLength() {
					// Read unsigned: a stored length of 200 is held as byte -56 and returns 200.
					return len & 0xFF;
				}

				public byte[] getMask() {
					return mask.clone();
				}
			}
		}

		public static abstract class UmbUserTidReadDataLisener {
			public abstract void onNewUserTidDataRead(UmbUserTidReadData data);
		}

		public abstract static class UmbUserTidReadData {
			/**
			 * Private; drivers create records through InterrogatorModelBHeritage.UserTidReadData.
			 */
			private UmbUserTidReadData() {
			}

			public abstract UII getUii();

			public abstract byte[] getData1();

			public abstract byte[] getData2();
		}
	}

	/**
	 * Result types for the generic StUhf operations; their constructors are not public, so drivers
	 * create them through the StUhfHeritages factories.
	 */
	public static final class Result {
		public static final class SetKillPasswordResult {
			/**
			 * The initializer is always overwritten by the constructor.
			 */
			private boolean mIsSuccessed = true;
			private Integer mEcodeCode;
			private Integer mWritedWordsNum;
			private UII mUii;

			protected SetKillPasswordResult(boolean isOk, Integer errorCdoe,
					Integer writtenWordsNum, UII uii) {
				mIsSuccessed = isOk;
				mEcodeCode = errorCdoe;
				mWritedWordsNum = writtenWordsNum;
				mUii = uii;
			}

			public boolean isSucceeded() {
				return mIsSuccessed;
			}

			public Integer getErrorCode() {
				return mEcodeCode;
			}

			public UII getUii() {
				return mUii;
			}

			public Integer getWrittenWordsNum() {
				return mWritedWordsNum;
			}
		}

		public static final class SetAccessPasswordResult {
			private final boolean mIsSuccessed;
			private final Integer mEcodeCode;
			private final Integer mWritedWordsNum;
			private final UII mUii;

			protected SetAccessPasswordResult(boolean isOk, Integer errorCdoe,
					Integer writtenWordsNum, UII uii) {
				mIsSuccessed = isOk;
				mEcodeCode = errorCdoe;
				mWritedWordsNum = writtenWordsNum;
				mUii = uii;
			}

			public boolean isSucceeded() {
				return mIsSuccessed;
			}

			public Integer getErrorCode() {
				return mEcodeCode;
			}

			public UII getUii() {
				return mUii;
			}

			public Integer getWrittenWordsNum() {
				return mWritedWordsNum;
			}
		}

		public static final class GetKillPasswordResult {
			private final boolean mIsSuccessed;
			private final Integer mDataOperationEcode;
			private final UII mUii;
			private final byte[] mData;

			private GetKillPasswordResult(boolean isOk, Integer ec, UII uii,
					byte[] bytes) throws IllegalArgumentException {
				mIsSuccessed = isOk;
				mDataOperationEcode = ec;
				mUii = uii;
				mData = bytes;
			}

			public boolean isSucceeded() {
				return mIsSuccessed;
			}

			public Integer getErrorCode() {
				return mDataOperationEcode;
			}

			public UII getUii() {
				return mUii;
			}

			public KillPassword getKillPassword() {
				// Only an exactly four-byte payload becomes a password; otherwise null.
				return mData != null && mData.length == 4 ? KillPassword
						.getNewInstance(mData.clone()) : null;
			}
		}

		public static final class GetAccessPasswordResult {
			private final boolean mIsSuccessed;
			private final Integer mDataOperationEcode;
			private final UII mUii;
			private final byte[] mData;

			private GetAccessPasswordResult(boolean isOk, Integer ec, UII uii,
					byte[] bytes) throws IllegalArgumentException {
				mIsSuccessed = isOk;
				mDataOperationEcode = ec;
				mUii = uii;
				mData = bytes;
			}

			public boolean isSucceeded() {
				return mIsSuccessed;
			}

			public Integer getErrorCode() {
				return mDataOperationEcode;
			}

			public UII getUii() {
				return mUii;
			}

			public AccessPassword getAccessPassword() {
				// Same four-byte rule as GetKillPasswordResult.
				return mData != null && mData.length == 4 ? AccessPassword
						.getNewInstance(mData.clone()) : null;
			}
		}

		/**
		 * Fields are package-private and not final; getters read them as stored.
		 */
		public static final class WriteResult {
			boolean mIsSuccessed = true;
			Integer mEcodeCode;
			int mWritedWordsNum;
			UII mUii;

			protected WriteResult(boolean isOk, Integer errorCdoe,
					int writtenWordsNum, UII uii) {
				mIsSuccessed = isOk;
				mEcodeCode = errorCdoe;
				mWritedWordsNum = writtenWordsNum;
				mUii = uii;
			}

			public boolean isSucceeded() {
				return mIsSuccessed;
			}

			public Integer getErrorCode() {
				return mEcodeCode;
			}

			public UII getUii() {
				return mUii;
			}

			public int getWrittenWordsNum() {
				return mWritedWordsNum;
			}
		}

		public static final class ReadResult {
			private final boolean mIsSuccessed;
			private final Integer mDataOperationEcode;
			private final UII mUii;
			private final byte[] mData;

			private ReadResult(boolean isOk, Integer ec, UII uii, byte[] bytes)
					throws IllegalArgumentException {
				mIsSuccessed = isOk;
				mDataOperationEcode = ec;
				mUii = uii;
				mData = bytes;
			}

			public boolean isSucceeded() {
				return mIsSuccessed;
			}

			public Integer getErrorCode() {
				return mDataOperationEcode;
			}

			public UII getUii() {
				return mUii;
			}

			public byte[] getData() {
				// a successful read without data yields an empty array
				return mData == null ? isSucceeded() ? new byte[0] : null
						: mData.clone();
			}
		}

		public static final class KillResult extends ResultAbstract {
			protected KillResult(boolean isOk, Integer ec, UII uii) {
				super(isOk, ec, uii);
			}
		}

		public static final class LockResult extends ResultAbstract {
			protected LockResult(boolean isOk, Integer ec, UII uii) {
				super(isOk, ec, uii);
			}
		}

		public static final class EraseResult extends ResultAbstract {
			protected EraseResult(boolean isOk, Integer ec, UII uii) {
				super(isOk, ec, uii);
			}
		}

		/**
		 * Private, so only the nested kill, lock and erase results extend it.
		 */
		private static abstract class ResultAbstract {
			protected final boolean mIsSuccessed;
			protected final Integer mEcodeCode;
			protected final UII mUii;

			private ResultAbstract(boolean isOk, Integer ec, UII uii) {
				mIsSuccessed = isOk;
				mEcodeCode = ec;
				mUii = uii;
			}

			public boolean isSucceeded() {
				return mIsSuccessed;
			}

			public Integer getErrorCode() {
				return mEcodeCode;
			}

			public UII getUii() {
				return mUii;
			}
		}
	}

    /**
     * Lock settings for five areas, each a pair: password-protected access and permanent lock.
     * Every value may be null; drivers read them through StUhfHeritages.LockParameterProxy.
     */
    public static class LockParameter {
        private final Boolean killPwdRW;
        private final Boolean killPermaLock;
        private final Boolean accessPwdRw;
        private final Boolean accessPermaLock;
        private final Boolean uiiPwdW;
        private final Boolean uiiPermaLock;
        private final Boolean tidPwdW;
        private final Boolean tidPermaLock;
        private final Boolean userPwdW;
        private final Boolean userPermaLock;

        private LockParameter(Boolean killPwdRW,
                              Boolean killPermaLock,
                              Boolean accessPwdRw,
                              Boolean accessPermaLock,
                              Boolean uiiPwdW,
                              Boolean uiiPermaLock,
                              Boolean tidPwdW,
                              Boolean tidPermaLock,
                              Boolean userPwdW,
                              Boolean userPermaLock) {
            this.killPwdRW = killPwdRW;
            this.killPermaLock = killPermaLock;
            this.accessPwdRw = accessPwdRw;
            this.accessPermaLock = accessPermaLock;
            this.uiiPwdW = uiiPwdW;
            this.uiiPermaLock = uiiPermaLock;
            this.tidPwdW = tidPwdW;
            this.tidPermaLock = tidPermaLock;
            this.userPwdW = userPwdW;
            this.userPermaLock = userPermaLock;
        }

        /**
         * Passes all ten values through without checks.
         */
        public static LockParameter getNewInstance(Boolean killPwdRW,
                                                   Boolean killPermaLock,
                                                   Boolean accessPwdRw,
                                                   Boolean accessPermaLock,
                                                   Boolean uiiPwdW,
                                                   Boolean uiiPermaLock,
                                                   Boolean tidPwdW,
                                                   Boolean tidPermaLock,
                                                   Boolean userPwdW,
                                                   Boolean userPermaLock) {
            return new LockParameter(killPwdRW, killPermaLock, accessPwdRw, accessPermaLock, uiiPwdW, uiiPermaLock, tidPwdW, tidPermaLock, userPwdW, userPermaLock);
        }
    }

    /**
     * A tag's UII: the two-byte PC word followed by the EPC, whose byte length the PC's top five
     * bits give in words.
     */
    public static final class UII {

        private PC mPC;
        private EPC mEPC;
        private Integer hashCodeCache;

        public static class PC {
            byte[] mbytes = new byte[2];
            private Integer hashCodeCache;

            /**
             * Encodes an EPC byte length as PC words: it must be even and not negative. Example:
             * 12 bytes is 6 words, and 6 shifted left 3 puts 0x30 in the first byte; the second
             * byte is 0. Lengths up to 62 bytes (31 words) fit the five bits.
             */
            private PC(int length) throws IllegalArgumentException {
                if (((length % 2) != 0) || (length < 0))
                    throw new IllegalArgumentException();
                mbytes[1] = (byte) 0x00;
                mbytes[0] = (byte) ((length / 2));
                mbytes[0] = (byte) (mbytes[0] << 3);
            }

            /**
             * Needs two bytes from start; otherwise IllegalArgumentException.
             */
            private PC(byte uiiBytes[], int start) throws IllegalArgumentException {
                if ((uiiBytes == null) || (start < 0) || ((start + 1) >= uiiBytes.length))
                    throw new IllegalArgumentException();
                mbytes[0] = uiiBytes[start++];
                mbytes[1] = uiiBytes[start++];
            }

            /**
             * Takes the top five bits of the first PC byte as words, times two. Example: 0x30 or
             * 0x34 gives 6 words, 12 bytes; the low three bits are ignored. The mask removes sign
             * bits, so 0xF8 gives 31 words, 62 bytes.
             */
            int getLengthOfEpcByBytes() {
                int v = (int) mbytes[0];
                v = v >> 3;
                v &= 0x1F;
                return v * 2;
            }

            /**
             * Whole UII length: EPC bytes plus the two PC bytes.
             */
            int getLengthOfAllByBytes() {
                return getLengthOfEpcByBytes() + mbytes.length;
            }

            public int getBytesLength() {
                return mbytes.length;
            }

            public byte[] getBytes() {
                return mbytes.clone();
            }

            @Override
            public int hashCode() {
                // Hash computed once and cached; the bytes are not changed after construction
                // anywhere shown.
                if (this.hashCodeCache == null) {
                    this.hashCodeCache = Arrays.hashCode(this.mbytes);
                }
                return this.hashCodeCache;
            }

            @Override
            public boolean equals(Object pc) {
                // The hash comparison is a quick mismatch test; Arrays.equals makes the final
                // decision.
                return (pc != null) && (pc instanceof PC) && (hashCode() == pc.hashCode())
                        && Arrays.equals(mbytes, (((PC) pc).mbytes));
            }
        }

        public static class EPC {
            private Integer hashCodeCache;

            /**
             * Copies exactly length bytes from start; a range past the end or a negative argument
             * throws IllegalArgumentException.
             */
            private EPC(byte[] bytes, int start, int length) throws IllegalArgumentException {
                if ((bytes == null) || (start < 0) || (length < 0)
                        || ((start + length) > bytes.length))
                    throw new IllegalArgumentException();
                mBytes = new byte[length];
                for (int i = 0; i < mBytes.length; i++) {
                    mBytes[i] = bytes[start + i];
                }
            }

            byte[] mBytes;

            public byte[] getBytes() {
                return mBytes.clone();
            }

            public int getBytesLength() {
                return mBytes.length;
            }

            @Override
            public int hashCode() {
                if (this.hashCodeCache == null) {
                    this.hashCodeCache = Arrays.hashCode(this.mBytes);
                }
                return this.hashCodeCache;
            }

            @Override
            public boolean equals(Object epc) {
                return (epc != null) && (epc instanceof EPC) && (hashCode() == epc.hashCode())
                        && Arrays.equals(mBytes, (((EPC) epc).mBytes));
            }


        }

        /**
         * Reads the PC at start, then takes as many EPC bytes as it declares. Example: {0x30,
         * 0x00, then 12 bytes} from 0 ends at 14, and the EPC is bytes 2 to 13. Trailing bytes are
         * ignored; a PC declaring more than is present throws.
         */
        public static UII getNewInstanceByBytes(byte[] uii, int start) {
            if (uii == null) {
                throw new IllegalArgumentException("uii bytes cant be null,please input a valid value");
            }

            if ((start < 0) || ((start + 1) >= uii.length)) {
                throw new IllegalArgumentException("start index is invalid");
            }

            UII ret = new UII();
            ret.mPC = new PC(uii, start);
            int endIndex = start + ret.mPC.getLengthOfAllByBytes();
            if (endIndex > uii.length) {
                throw new IllegalArgumentException("uii or start is invalid");
            }
            ret.mEPC = new EPC(uii, start + ret.mPC.getBytesLength(),
                    ret.mPC.getLengthOfEpcByBytes());
            return ret;

        }

        /**
         * Builds a UII from bare EPC bytes; the third argument reaches EPC as its length, so EPC's
         * bounds check rejects start plus that value beyond the array.
         */
        private static UII _getNewDefaultInstanceByEpc(byte[] epcBytes, int start, int end) {
            if (epcBytes == null) {
                throw new IllegalArgumentException(
                        "the epc connt be null,please input a valid epc");
            }
            if (epcBytes.length <= start) {
                throw new IllegalArgumentException("the epc byte's length is no more than start index,please ensure yout epc or start index is correct ");
            }
            if (epcBytes.length < end) {
                throw new IllegalArgumentException("the epc byte's length is no more than end index,please ensure yout epc or end index is correct ");
            }
            UII ret = new UII();
            ret.mEPC = new EPC(epcBytes, start, end);
            // The PC is derived from the EPC length, so its second byte is always 0.
            ret.mPC = new PC(ret.mEPC.getBytesLength());

            return ret;
        }

        private UII() throws IllegalArgumentException {

        }

        /**
         * Concatenates copies of the PC and EPC bytes.
         */
        public byte[] getBytes() {

            return Bytes.builder()
                    .append(mPC.getBytes())
                    .append(mEPC.getBytes())
                    .build();
        }

        /**
         * Uses the length the PC declares, which for UIIs built here matches the stored EPC.
         */
        public int getUiiLength() {
            return mPC.getLengthOfAllByBytes();
        }

        private int getEpcLength() {
            return mPC.getLengthOfEpcByBytes();
        }

        public EPC getEpc() {
            return mEPC;
        }

        public PC getPc() {
            return mPC;
        }

        @Override
        public int hashCode() {
            // Hash is the sum of the EPC and PC hashes, cached after first use.
            if (this.hashCodeCache == null) {
                this.hashCodeCache = Integer.valueOf(this.mEPC.hashCode() + this.mPC.hashCode());
            }
            return this.hashCodeCache;
        }

        @Override
        public boolean equals(Object uii) {
            // Equal only when both PC and EPC are equal byte for byte.
            return (uii != null) && (uii instanceof UII) && (hashCode() == uii.hashCode()) && mPC.equals(((UII) uii).mPC) && mEPC.equals(((UII) uii).mEPC);
        }

    }

    /**
     * Seven-byte hopping configuration: mode, base step, start frequency (MHz and base steps),
     * channel count, channel spacing in base steps, hop order.
     */
    public static final class Frequency {
        private Frequency() {
        }

        enum Mode {
            // [mode, base, start hi, start lo (MHz << 5 | base units), channels, spacing (base units), hop]
            ChineseStandard920_925(new byte[]{0, 1, 0x73, 0x01, 20, 2, 0}), // 920.125 MHz, 20 x 250 kHz
            ChineseStandard840_845(new byte[]{1, 1, 0x69, 0x01, 20, 2, 0}), // 840.125 MHz, 20 x 250 kHz
            ETSIStandard(new byte[]{2, 0, 0x6C, 0x2E, 4, 12, 0}), // 865.7 MHz, 4 x 600 kHz
            FixedFrequnce(new byte[]{3, 1, 0x73, 0x01, 1, 0, 0}), // 920.125 MHz only
            Custom(new byte[]{4, 0, 0, 0, 0, 0, 0});

            /**
             * Custom has no template and returns null; other modes parse their seven bytes, and a
             * parse exception is printed and also gives null.
             */
            public Frequency getStandardFrequency() {
                Frequency frequency = null;
                try {
                    if (this != Custom) {
                        frequency = new Frequency(this.mStandardBytes, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return frequency;
            }

            /**
             * Copies the first seven bytes of the template.
             */
            byte[] mStandardBytes = new byte[7];

            Mode(byte[] bytes) {

                for (int i1 = 0; i1 < mStandardBytes.length; i1++) {
                    mStandardBytes[i1] = bytes[i1];
                }
            }

            public byte getByte() {
                return mStandardBytes[0];
            }

            /**
             * Uses the low nibble: 0 to 4 pick a mode, and 5 to 15 fall back to
             * ChineseStandard920_925.
             */
            public static Mode getEnumFrequnceMode(byte b) {
                Mode mode = ChineseStandard920_925;
                switch (b & 0x0f) {
                    case 0:
                        mode = ChineseStandard920_925;
                        break;

                    case 1:
                        mode = ChineseStandard840_845;
                        break;

                    case 2:
                        mode = ETSIStandard;
                        break;

                    case 3:
                        mode = FixedFrequnce;
                        break;

                    case 4:
                        mode = Custom;
                        break;

                    default:
                        break;
                }
                return mode;
            }
        }

        public enum Base {
            FB50Khz(50), FB125Khz(125);
            int mBase;

            Base(int baseByKhz) {
                mBase = baseByKhz;
            }


            public int getMatchedFrequencyByKhz() {
                return mBase;
            }

            /**
             * 50 kHz is sent as 0x00, 125 kHz as 0x01.
             */
            public byte getByte() {
                return mBase == 50 ? (byte) 0x00 : (byte) 0x01;
            }

            /**
             * Only bit 0 is read, so every byte matches one of the two bases and null is never
             * returned.
             */
            public static Base ValueOf(byte fb) {
                byte b1 = (byte) (fb & 0x01);
                Base[] fbs = new Base[]{
                        FB50Khz, FB125Khz
                };
                for (int i = 0; i < fbs.length; i++) {
                    if (fbs[i].getByte() == b1) {
                        return fbs[i];
                    }
                }
                return null;
            }
        }

        public enum Hop {
            Random((byte) 0), Descending((byte) 1), Ascending((byte) 2);

            byte mByte;

            Hop(byte b) {
                mByte = b;
            }

            public byte getByte() {
                return mByte;
            }

            /**
             * Unknown bytes fall back to Random.
             */
            public static Hop ValueOf(byte b) {
                Hop fhs[] = new Hop[]{
                        Random, Descending, Ascending
                };
                for (int i = 0; i < fhs.length; i++) {
                    if (fhs[i].getByte() == b) {
                        return fhs[i];
                    }
                }
                return Random;
            }
        }

        Mode mFreMode;
        Base mFreBase;
        int mBfInt;
        int mBfDecimal;
        int mChannelCount;
        int mChannelSpace;
        Hop mFreHop;

        private static final int FrequnceLength = 7;

        /**
         * Only null base or hop is rejected; out-of-range numbers are masked when getBytes encodes
         * them.
         */
        public static Frequency getNewInstanceOfCustom(StUhf.Frequency.Base base, int bfIntegral,
                                                       int bfDecimalOfBase, int cn, int spc,
                                                       StUhf.Frequency.Hop hop) {
            if ((base == null) || (hop == null))
                throw new IllegalArgumentException("发现Frequency构造参数中有无效值存在");
            Frequency frequency = new Frequency();
            frequency.mFreMode = Mode.Custom;
            frequency.mFreBase = base;
            frequency.mBfInt = bfIntegral;
            frequency.mBfDecimal = bfDecimalOfBase;
            frequency.mChannelCount = cn;
            frequency.mChannelSpace = spc;
            frequency.mFreHop = hop;
            return frequency;
        }

        public static Frequency getNewInstanceOfChineseStandard920To925() {
            return Mode.ChineseStandard920_925.getStandardFrequency();
        }

        public static Frequency getNewInstanceOfChineseStandard840To845() {
            return Mode.ChineseStandard840_845.getStandardFrequency();
        }

        public static Frequency getNewInstanceOfETSIStandard() {
            return Mode.ETSIStandard.getStandardFrequency();
        }

        public static Frequency getNewInstanceOfFixedFrequnce() {
            return Mode.FixedFrequnce.getStandardFrequency();
        }


        /**
         * Start frequency packs MHz above five base-step bits. Example: 920 MHz plus 1 step gives
         * 920 << 5 = 0x7300, so bytes 0x73 and 0x01; 865 plus 14 steps gives 0x6C and 0x2E, at 50
         * kHz 865.7 MHz. Spacing keeps its low four bits.
         */
        public byte[] getBytes() {
            byte[] ret = new byte[]{
                    this.mFreMode.getByte(),
                    this.mFreBase.getByte(),
                    (byte) (((int) ((this.mBfInt << 5) & 0x00007F00)) >> 8),
                    (byte) ((this.mBfInt << 5) & 0x000000FF | (this.mBfDecimal & 0x0000001F)),
                    (byte) (this.mChannelCount),
                    (byte) (this.mChannelSpace & 0x0F),
                    (byte) this.mFreHop.getByte(),
            };

            return ret;
        }

        /**
         * Inverse of getBytes from offset start; fewer than seven bytes remaining throws
         * IllegalArgumentException.
         */
        private Frequency(byte freBytes[], int start) throws IllegalArgumentException {
            if ((freBytes == null) || (start < 0)
                    || ((start + FrequnceLength) > freBytes.length))
                throw new IllegalArgumentException();
            int iFreMode, iFreBase, iBf2, iCn, iSpc, iFreHop;
            iFreMode = start;
            iFreBase = (start + 1);
            iBf2 = (start + 2);
            iCn = (start + 4);
            iSpc = (start + 5);
            iFreHop = (start + 6);

            mFreMode = Mode.getEnumFrequnceMode(freBytes[iFreMode]);
            mFreBase = Base.ValueOf(freBytes[iFreBase]);

            // Joins the two start bytes into an unsigned 16-bit value.
            int th = (((int) freBytes[iBf2]) << 8) & 0xFF00;
            int tl = ((int) freBytes[iBf2 + 1]) & 0x000000FF;
            int bf = (th | tl) & 0x0000FFFF;

            mBfDecimal = ((int) bf & 0x0000001F);
            // Bits 5 to 14 give the MHz part (up to 1023); bit 15 is dropped.
            mBfInt = ((int) (bf & 0x00007FE0)) >> 5;
            mChannelCount = (int) freBytes[iCn] & 0x000000FF;
            mChannelSpace = (int) freBytes[iSpc] & 0x0000000F;
            mFreHop = Hop.ValueOf(freBytes[iFreHop]);

        }

        private Mode getFreMode() {
            return mFreMode;
        }

        public Base getFrequencyBase() {
            return mFreBase;
        }

        public int getBeginFrequencyDecimalByMhzByBase() {
            return mBfDecimal;
        }

        public int getBeginFrequencyIntByMhz() {
            return mBfInt;
        }

        public int getChannelCount() {
            return mChannelCount;
        }

        public int getChennalSpaceByBase() {
            return mChannelSpace;
        }

        public Hop getHopMode() {
            return mFreHop;
        }

        /**
         * Compares every field except the mode, so two configurations with equal numbers count as
         * the same even if built under different modes.
         */
        public boolean asSameAs(StUhf.Frequency o) {
            return (o != null) && ((this == o) || ((o instanceof StUhf.Frequency)
                    && (getFrequencyBase() == o.getFrequencyBase())
                    && (getBeginFrequencyIntByMhz() == o.getBeginFrequencyIntByMhz())
                    && (getBeginFrequencyDecimalByMhzByBase() == o.getBeginFrequencyDecimalByMhzByBase())
                    && (getChannelCount() == o.getChannelCount())
                    && (getChennalSpaceByBase() == o.getChennalSpaceByBase())
                    && (getHopMode() == o.getHopMode())));
        }
    }

    /**
     * Each operation with its opcodes for the two protocol families; the two-argument constructor
     * takes the Rmu900Plus code first and the Rlm300 code second, and null means no opcode in that
     * family.
     */
    public enum Function {

        IsReady(0x0, 0x0),
        GetPower(0x01, 0x01),
        SetPower(0x02, 0x02),
        @Deprecated
        GetFrequency(0x05, 0x05),
        @Deprecated
        SetFrequency(0x06, 0x06),
        @Deprecated
        GetVersion(0x07, 0x07),
        @Deprecated
        ReadUid(null, 0x0a),

        StartInventorySingleTag(0x10, 0x10),
        StartInventoryWithAntiCollision(0x11, 0x11),
        StopOperation(0x12, 0x12),
        ReadDataByUii(0x13, 0x13),
        WriteWordDataByUii(0x14, 0x14),
        EraseDataByUii(0x15, 0x15),
        LockMemByUii(0x16, 0x16),
        @Deprecated
        KillTagByUii(0x17, 0x17),
        InventorySingleStep(0x18, 0x18),
        WriteBlockDataByUii(null, 0x19),

        ReadDataFromSingleTag(0x20, 0x20),
        WriteWordDataToSingleTag(0x21, 0x21),
        EraseDataFromSingleTag(null, 0x22),
        LockMemFromSingleTag(null, 0x23),
        @Deprecated
        KillSingleTag(null, 0x24),
        WriteBlockDataToSingleTag(null, 0x25),

        @Deprecated
        AddFilter(null, 0x38),
        @Deprecated
        DeleteFilterByIndex(null, 0x39),
        GetFilterByIndex(null, 0x3a),
        @Deprecated
        SelectFilterByIndex(null, 0x3b),
        @Deprecated
        EnterSleepMode(null, 0x50),

        /**
         * Reuses ReadDataByUii's codes, passed in constructor order; ReadDataByUii is declared
         * earlier, so its codes are set.
         */
        ReadDataByUiiAfterIndex(ReadDataByUii.getRmu900PlusOpCode(), ReadDataByUii.getRlm300OpCode()),
        ReadDataFromSingleTagAfterIndex(ReadDataFromSingleTag.getRmu900PlusOpCode(), ReadDataFromSingleTag.getRlm300OpCode()),

        KillSingleTagWithKillPassword(null, 0x24),
        /**
         * The one-argument constructor puts the same code in both families.
         */
        KillTagByUiiWithKillPassword(0x17),


        /**
         * The literal is the int -1, stored as both families' code.
         */
        GetAccessPasswordFromSingleTag(0xFFFFFFFF),
        SetAccessPasswordToSingleTag(0xFFFFFFFF),
        GetKillPasswordFromSingleTag(0xFFFFFFFF),
        SetKillPasswordToSingleTag(0xFFFFFFFF),
        KillSingleTagWithAccessPasswordAndKillPassword(null, null),
        KillTagByUiiWithAccessPasswordAndKillPassword(null, null),
        DisableMaskSettings(null, null);

        /**
         * Single-code form: both fields get the same value.
         */
        private Function(Integer opCode) {
            mRlmOpCode = opCode;
            mRmuOpCode = opCode;
        }

        /**
         * Two-code form: the argument order is Rmu900Plus, then Rlm300.
         */
        private Function(Integer rmuOpCode, Integer rlmOpCode) {
            mRmuOpCode = rmuOpCode;
            mRlmOpCode = rlmOpCode;
        }

        protected Integer getRmu900PlusOpCode() {
            return mRmuOpCode;
        }

        protected Integer getRlm300OpCode() {
            return mRlmOpCode;
        }

        private Integer mRlmOpCode;
        private Integer mRmuOpCode;
    }
}
