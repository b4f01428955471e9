package com.ralvivan.support.openapi;
import com.ralvivan.ExtensibleBitVector;

/**
 * 射频模块API（UHF 频段）。
 */
public abstract class StUhf {
	/**
	 * 标签存储区
	 */
	public enum Bank {
		/** 保留区 */
		Reserved((byte) 0x00),
		/** EPC区-通用唯一标识 */
		UII((byte) 0x01),
		/** 标签原始标识信息-不可修改 */
		TID((byte) 0x02),
		/** 用户区 */
		User((byte) 0x03);

		/**
		 * This is an alias for UII, not a fifth constant. values() and ValueOf never return it,
		 * and it compares equal to UII by reference.
		 */
		public static Bank Epc = Bank.UII;

		private final byte mBankId;

		private Bank(int bankId) {
			mBankId = (byte) bankId;
		}

		public byte getByte() {
			return mBankId;
		}

		/**
		 * Ids outside 0..3 throw instead of returning null.
		 */
		public static Bank ValueOf(int index) {
			if (index < 0 || 3 < index) {
				throw new IllegalArgumentException("id must in [0-3]");
			}
			// values() follows declaration order, so the index doubles as the bank id. Reordering
			// the constants would break this lookup and getByte together.
			return values()[index];
		}
	}

	public static enum Q {
		/** 0 */
		Q0((0)),
		/** 1 */
		Q1((1)),
		/** 2 */
		Q2((2)),
		/** 3 */
		Q3((3)),
		/** 4 */
		Q4((4)),
		/** 5 */
		Q5((5)),
		/** 6 */
		Q6((6)),
		/** 7 */
		Q7((7)),
		/** 8 */
		Q8((8)),
		/** 9 */
		Q9((9)),
		/** 10 */
		Q10((10)),
		/** 11 */
		Q11((11)),
		/** 12 */
		Q12((12)),
		/** 13 */
		Q13((13)),
		/** 14 */
		Q14((14)),
		/** 15 */
		Q15((15));

		byte mBankId;

		private Q(int bankId) {
			mBankId = (byte) bankId;
		}

		public byte getByte() {
			return mBankId;
		}

		/**
		 * Values outside 0..15 throw IllegalArgumentException.
		 */
		public static Q ValueOf(int q) {
			if (q < 0 || 15 < q) {
				throw new IllegalArgumentException("Q must in range [0,15]");
			}
			// The ordinal equals the Q value, so Q0..Q15 must stay declared in ascending order for
			// this lookup to match getByte.
			return values()[q];
		}
	}

	/**
	 * tag password, either access password or kill password.
	 */
	public static abstract class Password {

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

			public static Type ValueOf(byte id) {
				for (Type i : values()) {
					if (i.getByte() == id)
						return i;
				}
				// An unknown id yields null rather than an exception, unlike the other ValueOf
				// methods in this file.
				return null;
			}
		}

		private byte[] mPassword = new byte[4];

		/**
		 * The array is kept as given. AccessPassword and KillPassword always pass a fresh 4-byte
		 * array, which replaces the initializer above.
		 */
		private Password(byte... pws) {
			mPassword = pws;
		}

		public byte[] getBytes() {
			// The getter returns a copy, so callers cannot change the stored password.
			return mPassword.clone();
		}

		/**
		 * The constructor is private, so only classes nested in StUhf, such as AccessPassword and
		 * KillPassword, can extend Password.
		 */
		public abstract Type getType();
	}

	/**
	 * 
	 * for model A,filter is not supported.
	 * 
	 */
	public static abstract class InterrogatorModelA {
		/**
		 * The private constructor limits implementations to classes nested in StUhf.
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
		 * The private constructor limits implementations to classes nested in StUhf.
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

		public abstract boolean startReadUserAndTidData(Bank bank1,
				int wordOffset1, int wordCount1, Bank bank2, Integer wordOffset2,
				Integer wordCount2, Q q, UmbUserTidReadDataLisener listener);

		public static final class UmbUniqueIdentifier {
			byte[] mUid;

			/**
			 * A null input is kept as null. getBytes turns it into an empty array, so callers
			 * never receive null.
			 */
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

			/**
			 * The index and command are stored as given, with no null or range check.
			 */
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

				private byte target;
				private byte action;

				private byte bank;
				private ExtensibleBitVector ptr;
				private byte len;
				private byte[] mask;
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

					public static Target ValueOf(byte value) {
						if ((value & 0xF8) != 0) {
							throw new IllegalArgumentException(
									"the target MUST in [0,7]");
						} else {
							// The check above leaves only 0..7 here, and the constants are
							// declared in that order, so the value is its own index. Because a
							// byte sign-extends, a negative value has bits inside 0xF8 set and is
							// rejected too.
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

					public static Action ValueOf(byte value) {
						if ((value & 0xF8) != 0) {
							throw new IllegalArgumentException(
									"the action MUST one of 0 1 2 3 4 5 6 7");
						} else {
							// The same rule as Target.ValueOf applies: only 0..7 get through, and
							// the declaration order makes the value its own index.
							return values()[(byte) (value & 0x07)];
						}
					}
				}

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
					// The pointer is wrapped in an ExtensibleBitVector. getBytes writes it as a
					// variable number of bytes, and the frame length grows with it.
					sr.ptr = ExtensibleBitVector.valueOf(ptr);
					// Only the low 8 bits of masklen are kept. getMaskLength returns the byte
					// sign-extended, so 200 reads back as -56.
					sr.len = (byte) masklen;
					// The mask is copied, so later changes to the caller's array do not alter this
					// command.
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
					if (null == bank || null == mask) {
						throw new IllegalArgumentException(
								"target,action,bank,mask must not be null");
					}
					SelectionCommand sr = new SelectionCommand();
					// These fixed fields are written without validation. Later calls to getTarget
					// and getAction decode them through ValueOf, which accepts them because both
					// fall in 0..7.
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
					// The layout is target, action and bank (one byte each), then the pointer
					// bytes, one mask-length byte, the mask and a trailing truncate byte. For
					// example, a pointer that encodes to 1 byte with a 4-byte mask gives 3 + 1 + 1
					// + 4 + 1 = 10 bytes.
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
					// This is the stored mask length, not the local array size computed above.
					ret[i++] = this.len;
					for (int u = 0; u < mask.length; u++, i++) {
						ret[i] = mask[u];
					}
					// The counter ends one past the last byte, which matches len.
					ret[i++] = truncate;

					return ret;
				}

				public Target getTarget() {
					// target is only ever set from a Target constant or 0x00, so this decoding
					// does not throw.
					return Target.ValueOf(target);
				}

				public Action getAction() {
					return Action.ValueOf(action);
				}

				public Bank getBank() {
					// bank is only ever set from a Bank constant, so this decoding stays within
					// 0..3.
					return Bank.ValueOf(bank);
				}

				public int getPointer() {
					return (int) ptr.getValue();
				}

				public int getMaskLength() {
					return len;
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
			private UmbUserTidReadData() {
			}

			public abstract UII getUii();

			public abstract byte[] getData1();

			public abstract byte[] getData2();
		}
	}

	public static enum InterrogatorModel {
		InterrogatorModelA,

		InterrogatorModelB,

		InterrogatorModelC,

		InterrogatorModelD1,

		InterrogatorModelD2,

		InterrogatorModelF;
	}

	public static final class Version {
		byte[] hardwareVersion;
		byte[] softwareVersion;

		/**
		 * The arrays are stored without copying. The getters return copies and throw
		 * NullPointerException if the array given here was null.
		 */
		protected Version(byte[] hardV, byte[] softV) {
			hardwareVersion = hardV;
			softwareVersion = softV;
		}

		public byte[] getHardwareVersion() {
			return hardwareVersion.clone();
		}

		public byte[] getSoftwareVersion() {
			return softwareVersion.clone();
		}

	}

	public static abstract class OnNewUiiInventoried {
		public abstract void onNewUiiReceived(UII uii);
	}

	public static final class Result {
		public static final class SetKillPasswordResult {
			/**
			 * The initializer is always overwritten by the constructor, so the default has no
			 * effect.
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

			/**
			 * This is boxed and may be null, unlike WriteResult.getWrittenWordsNum, which always
			 * holds an int.
			 */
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
				// Null is returned when the data is missing or not exactly 4 bytes. This stops
				// getNewInstance from throwing for a failed or short read. The bytes are copied
				// before wrapping.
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
				// Null is returned when the data is missing or not exactly 4 bytes. This stops
				// getNewInstance from throwing for a failed or short read. The bytes are copied
				// before wrapping.
				return mData != null && mData.length == 4 ? AccessPassword
						.getNewInstance(mData.clone()) : null;
			}
		}

		public static final class WriteResult {
			/**
			 * The initializer is always overwritten by the constructor, so the default has no
			 * effect.
			 */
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

			/**
			 * This is a primitive, so a caller cannot tell "no count reported" apart from 0.
			 */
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

			/**
			 * A failed read with no data returns null, and any stored data is handed out as a
			 * copy.
			 */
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

		private static abstract class ResultAbstract {
			protected final boolean mIsSuccessed;
			protected final Integer mEcodeCode;
			protected final UII mUii;

			/**
			 * The private constructor means only the result classes nested in Result can extend
			 * this base.
			 */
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

	public static final class AccessPassword extends Password {
		private AccessPassword(byte b0, byte b1, byte b2, byte b3) {
			super(new byte[] { b0, b1, b2, b3 });
		}

		/**
		 * Four separate bytes always make a valid 4-byte password, so no check is needed here.
		 */
		public static AccessPassword getNewInstance(byte b0, byte b1, byte b2,
				byte b3) {
			return new AccessPassword(b0, b1, b2, b3);
		}

		/**
		 * A null array throws NullPointerException, and any length other than 4 throws
		 * IllegalArgumentException. The four bytes are copied out, so the caller's array is not
		 * retained.
		 */
		public static AccessPassword getNewInstance(byte[] bytes) {
			if (bytes == null) {
				throw new NullPointerException(
						"AccessPassword cannt be build by null");
			}
			if (bytes.length != 4) {
				throw new IllegalArgumentException("bytes's length must be 4");
			}
			return new AccessPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
		}

		@Override
		public Password.Type getType() {
			return Password.Type.AccessPassword;
		}
	}

	public static final class KillPassword extends Password {
		private KillPassword(byte b0, byte b1, byte b2, byte b3) {
			super(new byte[] { b0, b1, b2, b3 });
		}

		/**
		 * A null array throws NullPointerException, and any length other than 4 throws
		 * IllegalArgumentException. The four bytes are copied out, so the caller's array is not
		 * retained.
		 */
		public static KillPassword getNewInstance(byte[] bytes) {
			if (bytes == null) {
				throw new NullPointerException(
						"KillPassword cannt be build by null");
			}
			if (bytes.length != 4) {
				throw new IllegalArgumentException("bytes's length must be 4");
			}
			return new KillPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
		}

		/**
		 * Four separate bytes always make a valid 4-byte password, so no check is needed here.
		 */
		public static KillPassword getNewInstance(byte b0, byte b1, byte b2,
				byte b3) {
			return new KillPassword(b0, b1, b2, b3);
		}

		@Override
		public Password.Type getType() {
			return Password.Type.KillPassword;
		}
	}

}
