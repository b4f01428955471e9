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
import java.util.ArrayList;
import java.util.Set;

public abstract class StUhf {
	public static enum InterrogatorModel {
		InterrogatorModelA, InterrogatorModelB, InterrogatorModelC, InterrogatorModelD1, InterrogatorModelD2, InterrogatorModelF
	}

	private static StUhf mSingltonUhf;

	/**
	 * Returns null when no UHF module may exist. Otherwise it detects the module once and reuses
	 * that instance.
	 */
	public final static synchronized StUhf getUhfInstance() {
		if (!ApiInfo.mayUhfExits()) {
			return null;
		}
		// Nothing is cached on failure. If recognition returns null or throws IOException, the
		// method returns null and the next call tries recognition again.
		if (mSingltonUhf == null) {
			String sss = "";
			try {
				InterrogatorModel im = (new UhfProtocolHelpers.ModelRecognizer()).recognize();
				if (im != null) {
					// This re-enters the synchronized overload on the same class lock. That
					// overload checks mayUhfExits a second time before building the instance.
					mSingltonUhf = getUhfInstance(im);
				}
				sss = im != null ? im.name() : "null";
				if (DebugLog.isEnabled()) {
					DebugLog.print("!!!!!!!!!!!!!!!!", "当前检查到的模块为：" + sss);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			return mSingltonUhf;
		} else {
			return mSingltonUhf;
		}
	}

	public static synchronized StUhf getUhfInstance(InterrogatorModel im) {
		// The null check runs before the availability check. So a null model throws even on a
		// device without UHF, where a valid model would just return null.
		if (im == null) {
			throw new NullPointerException();
		}
		if (!ApiInfo.mayUhfExits()) {
			return null;
		} else {
			if (mSingltonUhf == null) {
				switch (im) {
				case InterrogatorModelA:
					mSingltonUhf = Rmu900PlusInterrogator.getInstance();
					break;
				case InterrogatorModelB:
					mSingltonUhf = UhfModelBInterrogator.getInstance();
					break;
				case InterrogatorModelC:
					mSingltonUhf = UhfModelCInterrogator.getInstance();
					break;
				case InterrogatorModelD1:
					mSingltonUhf = SingleModelInterrogatorD1.getInstance();
					break;
				case InterrogatorModelD2:
					mSingltonUhf = SingleModelInterrogatorD2.getInstance();
					break;
				case InterrogatorModelF:
					mSingltonUhf = MultiModelInterrogatorF.getInstance();
					break;
				}
			} else {
				// A second call must name the model already built, or this throws. The comparison
				// needs the concrete class to report its model, since getInterrogatorModel in this
				// class always throws.
				if (mSingltonUhf.getInterrogatorModel() != im) {
					throw new IllegalStateException(
							"you must specify interrogator model correctly all the time");
				}
			}
			return mSingltonUhf;
		}
	}

	protected ArrayList<Function> mSupportedFunctions = new ArrayList<Function>();

	public final Function[] getSupportedFunctions() {
		// The result is a new array, so changing it does not alter the supported list.
		return (Function[]) mSupportedFunctions.toArray(new Function[] {});
	}

	public final boolean isFunctionSupported(Function f) {
		if (f != null) {
			for (int i = 0; i < mSupportedFunctions.size(); ++i) {
				// Functions are matched by reference, not by equals. A null argument always gives
				// false.
				if (mSupportedFunctions.get(i) == f) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean mIsCrcEnabled = false;
	protected boolean mIsCrcSupportable = false;

	public final boolean isCrcSupportable() {
		return mIsCrcSupportable;
	}

	/**
	 * Enabling and disabling are both refused when the module lacks CRC support. The flag only
	 * changes when mIsCrcSupportable is true.
	 */
	public final synchronized void setCrcEnabled(boolean b) {
		if (isCrcSupportable()) {
			mIsCrcEnabled = b;
		} else {
			throw new IllegalStateException("当前模块不支持CRC校验");
		}
	}

	/**
	 * The value is boxed from a primitive field, so it is never null.
	 */
	public final Boolean isCrcEnabled() {
		return mIsCrcEnabled;
	}

	/**
	 * The check runs on every construction, so only these six implementations can be instantiated.
	 * Adding a new model means adding its class here, or its constructor throws
	 * UnsupportedOperationException.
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
	 * Every operation below throws IllegalStateException unless the concrete interrogator
	 * overrides it. Callers can check isFunctionSupported first.
	 */
	public synchronized boolean init() {
		throw new IllegalStateException("this function is not supported");
	}

	public static enum Bank {
		Reserved(0), UII(1), TID(2), User(3);
		/**
		 * This is an alias, not a fifth constant. Bank.Epc == Bank.UII, and values() still has
		 * four entries.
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
		 * This works because each bank's id equals its declaration position. Reordering the
		 * constants would break it. For example, ValueOf(2) returns values()[2], which is TID with
		 * byte 2.
		 */
		public static Bank ValueOf(int id) {
			if (id < 0 || 3 < id) {
				throw new IllegalArgumentException("id must in [0-3]");
			}
			return Bank.values()[id];
		}
	}

	public synchronized Integer getPower() {
		throw new IllegalStateException("this function is not supported");
	}

	public static abstract class OnNewUiiInventoried {
		public abstract void onNewUiiReceived(UII uii);
	}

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
		 * The lookup relies on each Q's value matching its position. For example, ValueOf(7)
		 * returns values()[7], which is Q7 with byte 7.
		 */
		public static Q ValueOf(int q) {
			if (0 <= q && q <= 15) {
				return Q.values()[q];
			} else {
				throw new IllegalArgumentException("Q must in range [0,15]");
			}
		}
	}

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
			if (bytes == null) {
				throw new NullPointerException(
						"AccessPassword cannt be build by null");
			}
			if (bytes.length != 4) {
				throw new IllegalArgumentException(
						"bytes's length must be 4");
			}
			return new AccessPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
		}

		public static AccessPassword getNewInstance(byte b0, byte b1,
				byte b2, byte b3) {
			return new AccessPassword(b0, b1, b2, b3);
		}

		@Override
		public Password.Type getType() {
			return Password.Type.AccessPassword;
		}
	}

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
			if (bytes == null) {
				throw new NullPointerException(
						"KillPassword cannt be build by null");
			}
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

		@Override
		public Password.Type getType() {
			return Password.Type.KillPassword;
		}
	}

	public synchronized boolean isReady() {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized boolean setPower(int power) {
		throw new IllegalStateException("this function is not supported");
	}

	@Deprecated
	public synchronized Frequency getFrequency() {
		throw new IllegalStateException("this function is not supported");
	}

	@Deprecated
	public synchronized boolean setFrequency(Frequency frequency) {
		throw new IllegalStateException("this function is not supported");
	}

	public final static class Version {
		byte[] hardwareVersion;
		byte[] softwareVersion;

		/**
		 * The arrays are stored as passed. The getters hand out clones, so callers cannot alter
		 * the stored bytes through them.
		 */
		protected Version(byte[] hardV, byte[] softV) {
			hardwareVersion = hardV;
			softwareVersion = softV;
		}

		public byte[] getHardwareVersion() {
			return (byte[]) hardwareVersion.clone();
		}

		public byte[] getSoftwareVersion() {
			return (byte[]) softwareVersion.clone();
		}
	}

	@Deprecated
	public synchronized Version getVersion() {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized void uninit() {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized boolean startInventorySingleTag(OnNewUiiInventoried lisener) {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized boolean startInventoryWithAntiCollision(Q starttingQ,OnNewUiiInventoried lisener) {
		throw new IllegalStateException("this function is not supported");
	}
	public synchronized boolean stopOperation() {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized Result.ReadResult readDataByUii(AccessPassword password, Bank bank, int bankOffset, byte bankOffsetType, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	public synchronized Result.WriteResult writeWordDataByUii(AccessPassword pwd, Bank bank, int wordAddr, byte[] data, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized Result.EraseResult eraseDataByUii(AccessPassword password, Bank bank, int start, byte byteCount, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	public synchronized Result.LockResult lockMemByUii(AccessPassword password, LockParameter lockdata, UII uii)
	{
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * This is final, so a subclass supports it by overriding killTagByUiiWithKillPassword.
	 */
	@Deprecated
	public final synchronized Result.KillResult killTagByUii(KillPassword password, UII uii) {
		return killTagByUiiWithKillPassword(password, uii);
	}
	public synchronized UII inventorySingleStep() {

		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized Result.WriteResult writeBlockDataByUii(AccessPassword pwd, Bank bank, int startAddr, byte[] bytes, UII uii)
	{
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized Result.ReadResult readDataFromSingleTag(AccessPassword password, Bank bank, int wordOffset, int byteCount) {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized Result.WriteResult writeWordDataToSingleTag(AccessPassword pwd, Bank bank, int offset, byte[] data) {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized Result.EraseResult eraseDataFromSingleTag(AccessPassword password, Bank bank, int wordOffset, byte wordsCount) {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized Result.LockResult lockMemFromSingleTag(AccessPassword password, LockParameter lp) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * This is final, so a subclass supports it by overriding killSingleTagWithKillPassword.
	 */
	@Deprecated
	public final synchronized Result.KillResult killSingleTag(KillPassword password) {
		return killSingleTagWithKillPassword(password);
	}

	public synchronized Result.WriteResult writeBlockDataToSingleTag(AccessPassword pwd, Bank bank, int startAddr, byte[] bytes) {
		throw new IllegalStateException("this function is not supported");
	}

	@Deprecated
	public synchronized boolean addFilter(int filterIndex, InterrogatorModelB.UmbSelectionRecord.SelectionCommand sc) {
		throw new IllegalStateException("this function is not supported");
	}

	@Deprecated
	public synchronized Boolean deleteFilterByIndex(int start) {
		throw new IllegalStateException("this function is not supported");
	}

	@Deprecated
	public synchronized InterrogatorModelB.UmbSelectionRecord[] getFilterByIndex(int start, int end) {
		throw new IllegalStateException("this function is not supported");
	}

	@Deprecated
	public synchronized Boolean selectFilterByIndex(int filterIndex, int targetNumber) {
		throw new IllegalStateException("this function is not supported");
	}

	@Deprecated
	public synchronized boolean enterSleepMode() {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized Result.ReadResult readDataFromSingleTagAfterIndex(AccessPassword password, Bank bank, int indexAsWord) {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized Result.ReadResult readDataByUiiAfterIndex(AccessPassword password, Bank memBank, int PC,UII targetId) {
		throw new IllegalStateException("this function is not supported");
	}

	/**
	 * Subclasses use this to reject a call with the same exception and message as the
	 * unimplemented defaults.
	 */
	protected final void _throwUnsupportedFunctionException() throws IllegalStateException {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized Result.KillResult killSingleTagWithKillPassword(KillPassword killPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	/**
	 * Not synchronized, unlike the operations. The model is only read here.
	 */
	public InterrogatorModel getInterrogatorModel() {
		throw new IllegalStateException("Current device model is not specified");
	}
	
	public synchronized Result.KillResult killTagByUiiWithKillPassword(KillPassword killPwd, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized Result.KillResult killSingleTagWithAccessPasswordAndKillPassword(AccessPassword accPwd, KillPassword killPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized boolean killTagByUiiWithAccessPasswordAndKillPassword(AccessPassword accPwd, KillPassword killPwd, UII uii) {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(AccessPassword oldAccessPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized Result.SetAccessPasswordResult setAccessPasswordToSingleTag(AccessPassword oldAccessPwd, AccessPassword newAccessPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized Result.GetKillPasswordResult getKillPasswordFromSingleTag(AccessPassword oldAccessPwd) {
		throw new IllegalStateException("this function is not supported");
	}
	
	public synchronized Result.SetKillPasswordResult setKillPasswordToSingleTag(AccessPassword oldAccessPwd, KillPassword newKillPwd) {
		throw new IllegalStateException("this function is not supported");
	}

	public synchronized Boolean disableMaskSettings() {
		throw new IllegalStateException("this function is not supported");
	}
	
	public final <InterrogatorModelX> InterrogatorModelX getInterrogatorAs(Class<InterrogatorModelX> interfaceOfModelX) {
		return getInterrogatorInterfaceAs(interfaceOfModelX);
	}
	
	protected final <InterrogatorModelX> InterrogatorModelX getInterrogatorInterfaceAs(Class<InterrogatorModelX> interfaceOfModelX) {
		if (interfaceOfModelX == null) {
			throw new IllegalArgumentException("model must not be null");
		} else {
			// Classes are matched by identity. A subtype or supertype of a listed interface is
			// rejected with IllegalArgumentException, and so is null. Each hook must return an
			// object of its own interface type for the unchecked cast to hold.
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

	protected abstract Set<Class<?>> getInterrogatorInterfaces();
	/**
	 * Each hook throws until a subclass overrides it for the interfaces its module offers.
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
	
}
