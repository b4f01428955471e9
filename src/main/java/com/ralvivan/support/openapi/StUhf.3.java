package com.ralvivan.support.openapi;

public abstract class StUhf {

	public static final class AccessPassword extends Password {

		/**
		 * Private, so instances come only from the getNewInstance factories.
		 */
		private AccessPassword(byte a, byte b, byte c, byte d) {
			super(new byte[] { a, b, c, d });
		}

		public static AccessPassword getNewInstance(byte a, byte b, byte c,
				byte d) {
			return new AccessPassword(a, b, c, d);
		}

		/**
		 * Rejects null with NullPointerException and any length other than 4 with
		 * IllegalArgumentException. Every instance therefore holds exactly four bytes.
		 */
		public static AccessPassword getNewInstance(byte[] data) {
			if (data == null) {
				throw new NullPointerException(
						"AccessPassword cannt be build by null");
			}
			if (data.length != 4) {
				throw new IllegalArgumentException("bytes's length must be 4");
			}
			return new AccessPassword(data[0], data[1], data[2], data[3]);
		}

		@Override
		public Type getType() {
			return Type.AccessPassword;
		}
	}

	public static final class KillPassword extends Password {

		/**
		 * Private, so instances come only from the getNewInstance factories.
		 */
		private KillPassword(byte a, byte b, byte c, byte d) {
			super(new byte[] { a, b, c, d });
		}

		public static KillPassword getNewInstance(byte[] data) {
			if (data == null) {
				throw new NullPointerException(
						"KillPassword cannt be build by null");
			}
			if (data.length != 4) {
				throw new IllegalArgumentException("bytes's length must be 4");
			}
			return new KillPassword(data[0], data[1], data[2], data[3]);
		}

		public static KillPassword getNewInstance(byte a, byte b, byte c,
				byte d) {
			return new KillPassword(a, b, c, d);
		}

		@Override
		public Type getType() {
			return Type.KillPassword;
		}
	}

	public static enum Bank {
		Reserved(0x00), UII(0x01), TID(0x02), User(0x03),
		;

		/**
		 * An alias for UII rather than a constant of its own, so values() holds four entries and
		 * ValueOf(1) returns UII.
		 */
		public static Bank Epc = UII;
		private final byte mBankId;

		private Bank(int id) {
			mBankId = (byte) id;
		}

		public byte getByte() {
			return mBankId;
		}

		public static Bank ValueOf(int bankId) {
			// Checked first so that an out-of-range id fails with this message instead of an array
			// index error.
			if (bankId < 0 || 0x03 < bankId) {
				throw new IllegalArgumentException("id must in [0-3]");
			}
			// Relies on the constants being declared in id order 0 to 3; reordering them would map
			// ids to the wrong bank.
			return values()[bankId];
		}
	}

	public static abstract class InterrogatorModelF {

		public abstract static class UmfTidUserReadResultLisener {
			public abstract void onNewUmfTidUserReadResult(
					UmfTidUserReadResult result);
		}

		public static final class UmfTidUserReadResult {

			private final boolean mIsSuccessed;
			private final UII mUii;
			private final byte[] mData;
			private final byte[] mTid;

			/**
			 * Private, so only code inside StUhf can build results.
			 */
			private UmfTidUserReadResult(boolean isSuccessed, UII uii,
					byte[] data, byte[] tid) throws IllegalArgumentException {
				mIsSuccessed = isSuccessed;
				mUii = uii;
				mData = data;
				mTid = tid;
			}

			public boolean isSuccessful() {
				return mIsSuccessed;
			}

			public UII getUii() {
				return mUii;
			}

			/**
			 * A missing payload reads as an empty array on success and as null on failure. Present
			 * data is returned as a copy, so callers cannot change this result.
			 */
			public byte[] getData() {
				if (mData == null) {
					if (isSuccessful()) {
						return new byte[0];
					} else {
						return null;
					}
				} else {
					return mData.clone();
				}
			}

			public byte[] getTid() {
				return mTid;
			}
		}


		public static enum UmfTagPwdPerm {
			Accessible, AlwaysAccessible, SecuredAccessible, AlwaysNotAccessible, NoChange 
		}

		public static enum UmfTagMemPerm {
			Writeable, AlwaysWriteable, SecuredWriteable, AlwaysNotWriteable, NoChange
		}

		public abstract void cancel();

		public abstract UmfResults.ResultOfGettingAccessPassword getAccessPasswordFromSingleTag(
				AccessPassword oldAccessPassword);

		public abstract UmfAntennaConfig getAntennaConfig();

		public abstract UmfResults.ResultOfGettingKillPassword getKillPasswordFromSingleTag(
				AccessPassword accessPassword);

		public abstract UmfPostMatchCriteria getPostMatchCriteriaAvailable();

		public abstract UmfQueryTagGroup getQueryTagGroup();

		public abstract UmfSingluationAlgorithm getSingulationAlgorithm();

		public abstract UmfResults.ResultOfInventory inventory(
				UmfOnNewUiiInventoried newUiiInventoriedLisener);

		public abstract UmfInventoriedTagInfo inventorySingleTag();

		public abstract UmfResults.ResultOfKilling killSingleTag(
				AccessPassword accessPassword, KillPassword killPassword);

		public abstract UmfResults.ResultOfLocking lockMemSingleTag(
				AccessPassword oldAccessPassword,
				UmfTagPwdPerm killPasswordPerm, UmfTagPwdPerm accessPasswordPerm,
				UmfTagMemPerm uiiMemPerm, UmfTagMemPerm tidMemPerm,
				UmfTagMemPerm userMemPerm);

		public abstract UmfResults.ResultOfReading readDataFromSingleTag(
				AccessPassword accessPassword, Bank bank, int wordOffset,
				int wordNum);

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

		public abstract static class UmfOnNewUiiInventoried {
			public abstract void onNewTagInventoried(UmfInventoriedTagInfo tagInfo);			
		}

		public abstract static class UmfInventoriedTagInfo {
			/**
			 * The private constructor means only classes nested inside StUhf can subclass this.
			 */
			private UmfInventoriedTagInfo() {
			}

			public abstract UII getUii();
		}

		/**
		 * The private constructor limits implementations to classes nested inside StUhf.
		 */
		private InterrogatorModelF() {
		}
	}

}
