package com.ralvivan.support.openapi;

import com.ralvivan.MacErrorCode;
import java.io.IOException;

abstract public class StUhf {

	public static abstract class Password {
		private byte[] mPassword = new byte[4];

		/**
		 * Keeps the array passed in, so the default 4-byte array is always replaced. The subclass
		 * constructors always pass a fresh 4-element varargs array.
		 */
		private Password(byte... password) {
			mPassword = password;
		}

		public byte[] getBytes() {
			// Returns a copy so callers cannot change the stored password.
			return mPassword.clone();
		}

		abstract public Type getType();

		public enum Type {
			AccessPassword((byte) 0x00), KillPassword((byte) 0x01);
			byte mId;

			private Type(byte id) {
				mId = id;
			}

			protected byte getByte() {
				return mId;
			}

			/**
			 * Returns null for an id that matches neither password type.
			 */
			public static Type ValueOf(byte id) {
				for (Type p : Type.values()) {
					if (p.getByte() == id) {
						return p;
					}
				}
				return null;
			}
		}

	}

	public final static class AccessPassword extends Password {

		public static AccessPassword getNewInstance(byte b3, byte b2, byte b1,
				byte b0) {
			return new AccessPassword(b3, b2, b1, b0);
		}

		private AccessPassword(byte b3, byte b2, byte b1, byte b0) {
			super(b3, b2, b1, b0);
		}

		public static AccessPassword getNewInstance(byte[] password) {
			if (password == null) {
				throw new NullPointerException(
						"AccessPassword cannt be build by null");
			}
			if (password.length != 4) {
				throw new IllegalArgumentException(
						"bytes's length must be 4");
			}
			// Index 0 becomes b3, so getBytes returns the bytes in the same order as the input
			// array.
			return new AccessPassword(password[0], password[1], password[2],
					password[3]);
		}

		@Override
		public Type getType() {
			return Type.AccessPassword;
		}

	}

	public final static class KillPassword extends Password {
		private KillPassword(byte b3, byte b2, byte b1, byte b0) {
			super(b3, b2, b1, b0);
		}

		public static KillPassword getNewInstance(byte[] password) {
			if (password == null) {
				throw new NullPointerException(
						"KillPassword cannt be build by null");
			}
			if (password.length != 4) {
				throw new IllegalArgumentException(
						"bytes's length must be 4");
			}
			return new KillPassword(password[0], password[1], password[2],
					password[3]);
		}

		public static KillPassword getNewInstance(byte b3, byte b2, byte b1,
				byte b0) {
			return new KillPassword(b3, b2, b1, b0);
		}

		@Override
		public Type getType() {
			return Type.KillPassword;
		}
	}

	public final static class UID {
		private final byte[] mUid;

		private UID(byte[] uid) {
			// A UID must be exactly 8 bytes, and null is rejected with the same exception. The
			// input is copied, so later changes by the caller do not reach this object.
			if (uid == null || uid.length != 8) {
				throw new IllegalArgumentException();
			}
			mUid = uid.clone();
		}

		public byte[] getBytes() {
			return mUid.clone();
		}

		public final static UID newUidInstance(byte[] uid) {
			return new UID(uid);
		}
	}

	public enum Bank {
		Reserved(0), UII(1), TID(2), User(3);
		/**
		 * Alias for UII, not a separate constant, so Epc == UII holds. It is a public non-final
		 * static and can be reassigned.
		 */
		static public Bank Epc = UII;
		private final byte mBankId;

		private Bank(int bankId) {
			mBankId = (byte) bankId;
		}

		public byte getByte() {
			return mBankId;
		}

		/**
		 * Relies on the ids 0-3 matching the declaration order of the constants. Reordering them
		 * would make this return the wrong bank.
		 */
		public static Bank ValueOf(int id) {
			if (id < 0 || 3 < id) {
				throw new IllegalArgumentException("id must in [0-3]");
			}
			return Bank.values()[id];
		}

	}

	/**
	 * 射频模块软硬件等相关的版本信息
	 */
	public final static class Version {
		byte[] hardwareVersion;
		byte[] softwareVersion;

		/**
		 * The arrays are stored as given. The getters clone them, so a null array only fails when
		 * its getter is called.
		 */
		protected Version(byte[] hardwareVersion, byte[] softwareVersion) {
			this.hardwareVersion = hardwareVersion;
			this.softwareVersion = softwareVersion;
		}

		/**
		 * 硬件版本
		 * 
		 * @return 硬件版本
		 */
		public byte[] getHardwareVersion() {
			return hardwareVersion.clone();
		}

		/**
		 * 软件版本
		 * 
		 * @return 软件版本
		 */
		public byte[] getSoftwareVersion() {
			return softwareVersion.clone();
		}
	}

	/**
	 * Static factories and accessors that let subclasses reach constructors and package-level
	 * members of the nested model types.
	 */
	protected static class StUhfHeritages {

		/**
		 * A null function gives null instead of throwing.
		 */
		public static final Integer getRlmOpCode(Function f) {
			return f == null ? null : f.getRlm300OpCode();
		}

		public static final Integer getRmuOpCode(Function f) {
			return f == null ? null : f.getRmu900PlusOpCode();
		}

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
		
		
		public static final Frequency newFrequency(byte[] configParam, int index) {
			return new Frequency(configParam,index);
		}
		
	
		public static final byte getPasswordTypeByte(Password.Type passwordType) {
			return passwordType.getByte();
		}

		/**
		 * Unlike getNewInstance(byte[]), this does not check the length. Fewer than 4 bytes throws
		 * ArrayIndexOutOfBoundsException, and any bytes past index 3 are ignored.
		 */
		public static final AccessPassword newAccessPassword(byte... password) {
			return new AccessPassword(password[0], password[1], password[2], password[3]);
		}

		/**
		 * Same as newAccessPassword: there is no length check, and only the first 4 bytes are
		 * used.
		 */
		public static final KillPassword newKillPassword(byte... password) {
			return new KillPassword(password[0], password[1], password[2], password[3]);
		}

		public static final byte[] getPayloadFieldBytesFromUmcMask(InterrogatorModelC.UmcMask umcMask) throws IOException {
			return umcMask.getPayloadFieldBytes();
		}
		
		public static final byte[] getPayloadFieldBytesFromUmcSingluationAlgorithm(InterrogatorModelC.UmcSingluationAlgorithm umcSingluationAlgorithm) throws IOException{
			return umcSingluationAlgorithm.getPayloadFieldBytes();
		}
		
		public static final InterrogatorModelC.UmcSession newSessionByByte(byte sessionByte) {
			return InterrogatorModelC.UmcSession.ValueOf(sessionByte);
		}
		
		public static final byte getSessionByteId(InterrogatorModelC.UmcSession umcSession) {
			return umcSession.getByte();
		}
		
		public static final byte[] getPayloadFieldBytesFromUmcAntennaParam(InterrogatorModelC.UmcAntennaParam umcAntennaParam) throws IOException {
			return umcAntennaParam.getPayloadFieldBytes();
		}
		
		public static final boolean isTruncate(InterrogatorModelB.UmbSelectionRecord.SelectionCommand selectionCommand) {
			// Any nonzero truncate byte counts as true.
			return selectionCommand.truncate != 0;
		}
		
		public static final byte getByteFromUmcLockParamter(InterrogatorModelC.UmcLockParamter umcLinkProfile){
			return umcLinkProfile.getByte();
		}
		
		/**
		 * Read-only view of a LockParameter. The getters return the boxed fields unchanged, so
		 * null is passed through.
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
	
	
		public static abstract class InterrogatorModelFHeritage extends InterrogatorModelF {
			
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
			static public final UmfAntennaConfig newUmfAntennaConfigWithoutCheck(long antennaId, float transmitOutputPower, long dwellTimeByMillisecond, long numberInventoryCycles){
				return new UmfAntennaConfig(antennaId, transmitOutputPower, dwellTimeByMillisecond, numberInventoryCycles);
			}
			
			
			static public abstract class UmfInventoryTagInfoConcreteAbstract extends UmfInventoriedTagInfo {

				protected UmfInventoryTagInfoConcreteAbstract() {
					super();
				}
				
			}


		}
		
		
		public static abstract class InterrogatorModelDsHeritage {

			/**
			 * The antenna id is the low two bits of the byte, so it is always 0-3. For example,
			 * 0x2D (binary 00101101) gives 1.
			 */
			static public Integer ValueOfAntennaIdByFreAntByte(byte freAntByte){
				int reVal=freAntByte;
				return reVal&(0x03);
			}

			static public final class _UmdFrequencyPoint_ { // 7-2位是频点
				/**
				 * Returns null when no frequency point has this id.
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

			static public InterrogatorModelDs.UmdFrequencyPoint ValueOfUmdFrequencyPointByFreAntByte(byte freAntByte) {
				// The frequency point is in bits 7-2. The shift sign-extends a negative byte, so
				// the 0x3F mask keeps only those six bits. For example, 0x2D gives 0x0B, and 0xFD
				// gives 0x3F rather than -1.
				return _UmdFrequencyPoint_.ValueOfId((byte) (((byte) (freAntByte >> 2)) & 0x3F));
			}

			static public final InterrogatorModelDs.UmdFirmwareVersion newUmdFirmwareVersion(byte rfm, byte rmc) {
				return new InterrogatorModelDs.UmdFirmwareVersion(rfm, rmc);
			}

			public static final class _UmdRssi_ {
				/**
				 * Returns null when no RSSI value matches this byte.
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
			
			static public InterrogatorModelDs.UmdIso18k6bLockResult newUmdIso18k6bLockResult(int subjectAntennaId, InterrogatorModelDs.UmdIso18k6bLockResult.LockResultStatus lockResultStatus){
				return new InterrogatorModelDs.UmdIso18k6bLockResult(subjectAntennaId, lockResultStatus);
			}
			static public InterrogatorModelDs.UmdIso18k6bLockResult newUmdIso18k6bLockResult(InterrogatorModelDs.UmdErrorCode errorCode){
				return new InterrogatorModelDs.UmdIso18k6bLockResult(errorCode);
			}
			static public InterrogatorModelDs.UmdIso18k6bQueryLockResult newUmdIso18k6bQueryLockResult(int subjectAntennaId, InterrogatorModelDs.UmdIso18k6bQueryLockResult.AddressLockStatus lockStatus){
				return new InterrogatorModelDs.UmdIso18k6bQueryLockResult(subjectAntennaId, lockStatus);
			}
			static public InterrogatorModelDs.UmdIso18k6bQueryLockResult newUmdIso18k6bQueryLockResult(InterrogatorModelDs.UmdErrorCode errorCode){
				return new InterrogatorModelDs.UmdIso18k6bQueryLockResult(errorCode);
			}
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
			static public InterrogatorModelDs.UmdOnIso18k6bInventory.Iso18k6bInventoryResult newIso18k6bInventoryResult(UID uid){
				return new InterrogatorModelDs.UmdOnIso18k6bInventory.Iso18k6bInventoryResult(uid);
			}

		}
		
		static public abstract class InterrogatorModelD1Heritage extends InterrogatorModelDs.InterrogatorModelD1{
		}
		static public abstract class InterrogatorModelD2Heritage extends InterrogatorModelDs.InterrogatorModelD2 {

		}
		
		public static abstract class InterrogatorModelBHeritage extends InterrogatorModelB{
			static public final UmbUniqueIdentifier newUmbUniqueIdentifier(byte[] rawData) {
				return new UmbUniqueIdentifier(rawData);
			}
			/**
			 * Builds a selection record from a raw payload. Null or empty input gives null, but
			 * any other payload too short for the fields read below throws
			 * ArrayIndexOutOfBoundsException. Byte 0 is the source, byte 1 is not read, bytes 2, 3
			 * and 4 are target, action and memory bank, and the pointer starts at byte 5.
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
				// The pointer takes up to 5 bytes from index 5, with each byte shifted 7 bits
				// further left than the one before. The loop stops at the first byte whose high
				// bit is clear, so pointerLength counts the bytes consumed. For example, if byte 5
				// has its high bit clear, pointerLength is 1 and the mask length is read from
				// index 6.
				for (int i = 0; i < 5; i++) {
					byte b = recordPayload[5 + i];
					int byteValue = b & 0xFF;
					byteValue <<= (i * 7);
					pointer += byteValue;
					// a clear high bit ends the pointer field
					if ((b&0x80)==0) {
						pointerLength=i+1;
						break;
					}
				}
				byte maskLength=recordPayload[5+pointerLength];
				// The mask length is in bits, rounded up to whole bytes. For example, 12 bits
				// gives (12+7)/8 = 2 bytes, and 16 bits also gives 2 bytes.
				byte[] maskBits=new byte[(maskLength+7)/8];
				for (int i = 0; i < maskBits.length; i++) {
					maskBits[i]=recordPayload[5+pointerLength+1+i];
				}
				{
					// The truncate flag sits right after the mask bytes, so every offset after the
					// pointer moves with pointerLength and the mask size.
					int b=5+pointerLength+1+maskBits.length;
					byte truncate=recordPayload[b];
					
					// Bank.values()[membank] relies on the declaration order Reserved, UII, TID,
					// User. A membank byte outside 0-3 throws ArrayIndexOutOfBoundsException.
					return UmbSelectionRecord.getNewInstance(source, UmbSelectionRecord.SelectionCommand.getNewInstance(UmbSelectionRecord.SelectionCommand.Target.ValueOf(target), UmbSelectionRecord.SelectionCommand.Action.ValueOf(action), Bank.values()[membank], pointer, maskLength, maskBits,truncate!=0));
				}
			}
			public static abstract class UserTidReadData extends UmbUserTidReadData {

			}

		}
		public static abstract class InterrogatorModelAHeritage extends InterrogatorModelA{
		}

		public static abstract class InterrogatorModelCHeritage extends InterrogatorModelC{
			public static final UmcAntennaParamResult newUmcAntennaParamResultFromAck(int antennaId,byte[] ack){
				return UmcAntennaParamResult.fromAck(antennaId, ack);
			}
			public static final UmcAntennaParamResult newUmcAntennaParamResultFromAck(int antennaId,float transmitOutputPower, long dwellTimeByMillisecond, long numberInventoryCycles){
				return UmcAntennaParamResult.newInstanceOf(antennaId, transmitOutputPower,dwellTimeByMillisecond, numberInventoryCycles);
			}
			public static final UmcMaskResult newUmcMaskResultFromAck(byte[] ack){
				return UmcMaskResult.fromAck(ack);
			}
			public static final UmcMaskResult newUmcMaskResultFromAck(Boolean isEnable,Boolean match,Long index,Long umcMaskLength,byte[] umcMaskBytes){
				// A null match gives a null mask mode, true gives Match and false gives Dismatch.
				return new UmcMaskResult(isEnable,UmcMask.getInstanceToMatchEpcInEpcBank(match==null?null:match?UmcMask.MaskMode.Match:UmcMask.MaskMode.Dismatch,index,umcMaskLength,umcMaskBytes));
			}
			public static final UmcSingluationAlgorithm newUmcSingluationAlgorithmFromAck(byte[] ack){
				return UmcSingluationAlgorithm.fromAck(ack);
			}
			public static final UmcTidUserReadResult newUmcTidUserReadResult(boolean isOk,
					Integer errorCode, UII subject, byte[] readData, byte[] tid){
				return new UmcTidUserReadResult(isOk, errorCode, subject, readData, tid);
			}
			public static final UmcErrorCode ValueOfUmcErrorCode(int errorCode){
				return UmcErrorCode.ValueOf(errorCode);
			}
		}
	}
}
