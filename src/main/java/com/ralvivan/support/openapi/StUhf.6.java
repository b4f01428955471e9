package com.ralvivan.support.openapi;

/**
 * This Class contains all supported brands/models UHF interrogators.
 * Each brand/model UHF interrogator comprises independent class and related data structure.
 */
public abstract class StUhf {

	/**
	 * <b> Data class designed for holding 8 bytes UID. </b>
	 */
	public static final class UID{
		private final byte [] mUid;

		/**
		 * The array must be non-null and exactly 8 bytes long; anything else raises
		 * IllegalArgumentException. The clone keeps later changes to the caller's array from
		 * reaching this instance.
		 */
		private UID(final byte []uid){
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
			// Hands out a copy, so callers cannot alter the stored UID bytes.
			return mUid.clone();
		}

		/**
		 * Create an instance of UID with designated UID bytes.
		 * @param uid UID bytes, exactly 8 of them.
		 * @return Instance of the UID.
		 */
		public final static UID newUidInstance(byte[] uid){
			// Public entry point for creating a UID, since the constructor is private; the same
			// 8-byte rule applies.
			return new UID(uid);
		}
	}

	/**
	 * <b> Data structure of the interrogator model</b>
	 */
	public static final class InterrogatorModelDs{
		/**
		 * Introduction to ISO18000-6C (with EPCglobalUHF Class1 GEN2) protocol
		 */
		static public abstract class InterrogatorModelD1{

			/**
			 * With a private constructor, only classes nested inside StUhf can extend this type.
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
		static public abstract class UmdOnGetInventoryBuffer{
			abstract public void onTagReceived(final int antId, final UII uid,final UmdRssi rssi,final UmdFrequencyPoint frequencyPoint,final Integer tagIndex,final int allTagCount);

			abstract public void onFailed(final UmdErrorCode errorCode);
		}

		/**
		 * Callback of {@link InterrogatorModelD1#iso18k6cCustomizedSessionTargetInventory(UmdSession, UmdTarget, UmdOnIso18k6cCustomizedSessionTargetInventory)}
		 */
		static public abstract class UmdOnIso18k6cCustomizedSessionTargetInventory{
			abstract public void onFinishedSuccessfully(Integer previousTagCount,int newAddedTagCount,int allTagCount);
			abstract public void onFinishedWithError(final UmdErrorCode errorCode);
			abstract public void onTagInventory(final UII uii,final UmdFrequencyPoint frequencyPoint,final Integer tagIndex,final UmdRssi rssi);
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
			 * Re-declared to stay abstract at this level; the contract is the same as in D1.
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
			 * Same restriction as in D1: any subclass must be nested inside StUhf.
			 */
			private InterrogatorModelD2(){
				super();
			}
		}

		/**
		 * Callback of {@link InterrogatorModelD1#iso18k6cKill(KillPassword, UmdOnIso18k6cKill)}
		 */
		static public abstract class UmdOnIso18k6cKill{
			abstract public void onTagKill(final int antId,final UII uii,final UmdErrorCode errorCode,final UmdFrequencyPoint frequencyPoint,final Integer tagIndex,final int allTagCount);
			abstract public void onFailed(final UmdErrorCode errorCode);
		}

		/**
		 * Result of a 6B lock query. It holds either an antenna id with a lock status, or an error
		 * code, never both.
		 */
		static public final class UmdIso18k6bQueryLockResult{
			private final Integer mAntId;
			private final AddressLockStatus mLockStatus;
			private final UmdErrorCode mErrorCode;
			/**
			 * Success form. The error code stays null, which is what makes isOperationDone return
			 * true.
			 */
			private UmdIso18k6bQueryLockResult(int antId,
					AddressLockStatus lockStatus) {
				super();
				mAntId = antId;
				mLockStatus = lockStatus;
				mErrorCode=null;
			}

			/**
			 * Failure form. A null error code is rejected so a failure can never look like
			 * success; antenna id and lock status stay null.
			 */
			private UmdIso18k6bQueryLockResult(UmdErrorCode errorCode) {
				super();
				if (errorCode==null) {
					throw new NullPointerException();
				}
				mAntId = null;
				mLockStatus = null;
				mErrorCode=errorCode;
			}
			/**
			 * True exactly when the success constructor was used.
			 */
			public boolean isOperationDone(){
				return mErrorCode==null;
			}
			public UmdErrorCode getErrorCode(){
				return mErrorCode;
			}
			/**
			 * Returns null on a failed result.
			 */
			public AddressLockStatus getLockStatus() {
				return mLockStatus;
			}

			public static enum AddressLockStatus {
				/**
				 * Codes as the device reports them: 0 for open and -2 for locked. A code of -1
				 * matches neither constant.
				 */
				Open((byte) 0), Locked((byte) -2);
				private final byte mLockStatus;

				private AddressLockStatus(byte lockstatus) {
					mLockStatus = lockstatus;
				}

				/**
				 * Linear search over the constants. It returns null for a code that matches none,
				 * such as -1, so callers must handle null. The capital V keeps it apart from the
				 * generated valueOf(String).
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
		 * Result of a 6B lock. It holds either an antenna id with a lock outcome, or an error
		 * code, never both.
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

			/**
			 * Failure form. The error code must be non-null, and the lock status stays null, so
			 * isTheAddressLockedNow returns null.
			 */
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
			 * Three-way answer. It is null when the operation failed and no status was stored. It
			 * is true when the address is locked, whether by this call or earlier. It is false for
			 * CanntLocked.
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
				 * Lock outcome codes. ValueOf maps a device byte to one of these.
				 */
				Successed((byte) 0), AlreadyLocked((byte) -2), CanntLocked(
						(byte) -1);
				private final byte mLockStatus;

				private LockResultStatus(byte lockstatus) {
					mLockStatus = lockstatus;
				}

				/**
				 * Returns null for any code other than 0, -2 and -1.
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
		 * Result of a 6B write. It holds either an antenna id with a written count, or an error
		 * code.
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

			/**
			 * Failure form. getWrittenCount then returns null, so unboxing it into an int without
			 * checking isOperationDone throws NullPointerException.
			 */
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
			/**
			 * Returns null on a failed result.
			 */
			public Integer getWrittenCount() {
				return mWrittenCount;
			}
		}

		/**
		 * Result of a 6B read. It holds either an antenna id with non-null data, or an error code.
		 */
		static public final class UmdIso18k6bReadResult {
			private final Integer mAntId;
			private final byte[] mReadData;
			private final UmdErrorCode mErrorCode;
			private UmdIso18k6bReadResult(int antId, byte[] data) {
				super();
				// Success requires actual data; a null array is rejected here rather than later in
				// getReadData.
				if (data == null) {
					throw new NullPointerException();
				}
				mAntId = antId;
				// The array is stored as passed; it is copied only when handed out through
				// getReadData.
				mReadData = data;
				mErrorCode = null;
			}

			/**
			 * Failure form. The error code must be non-null, and the read data stays null.
			 */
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

			/**
			 * Each call returns a fresh copy. On a failed result mReadData is null, so check
			 * isOperationDone first, or clone throws NullPointerException.
			 */
			public byte[] getReadData() {
				return mReadData.clone();
			}
		}

		static public abstract class UmdOnIso18k6bInventory{
			public static class Iso18k6bInventoryResult{
				private final UID mUid;

				private Iso18k6bInventoryResult(UID uid){
					mUid = uid;
				}

				public UID getUid(){
					return mUid;
				}
			}
			abstract public void onTagInventory(final Iso18k6bInventoryResult iso18k6bInventoryResult,final int allTagCount);
			abstract public void onFinishedSuccessfully(final int tagCount,final int cmdDuration);
			abstract public void onFinishedWithError(final UmdErrorCode errorCode);
		}
		
		static public final class UmdEpcMatchSetting{
			private final UII.EPC mEpc;
			/**
			 * A null array means matching is disabled. Otherwise the whole array, from offset 0 to
			 * its length, becomes the EPC to match.
			 */
			private UmdEpcMatchSetting(byte[]accessPassword){
				if(accessPassword==null){
					mEpc=null;
				}else{
					mEpc=new UII.EPC(accessPassword,0,accessPassword.length);
				}
			}
			public static UmdEpcMatchSetting newInstanceOfMatchingEpcFieldInUii(byte[]epc){
				return new UmdEpcMatchSetting(epc);
			}
			/**
			 * Creates a setting that turns EPC matching off; getEpc then throws.
			 */
			public static UmdEpcMatchSetting newInstanceOfDisable(){
				return new UmdEpcMatchSetting(null);
			}
			public boolean isEpcMatchEnabled(){
				return mEpc != null;
			}
			/**
			 * Throws UnsupportedOperationException when matching is disabled, so call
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
			 * Ids run 0 to 59 without gaps, and within each run the frequency rises in 500 kHz
			 * steps. Ids 0 to 6 cover 865000 to 868000 kHz. Id 7 jumps to 902000 kHz, and from
			 * there id n is 902000 + (n - 7) * 500 kHz, so id 59 gives 928000 kHz.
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
			/**
			 * Frequency in kHz, for example 865500 for 865.5 MHz.
			 */
			private final int frequencyByKHz;
			private final byte id;
			private UmdFrequencyPoint(int id,int hzByKHz){
				// The id is narrowed to a byte, so ids must stay within -128 to 127; the largest
				// id, 59, fits.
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
			 * Device byte and dBm step together one at a time, except that there is no -40 dBm
			 * entry. From -31 to -39 dBm the bytes run 98 down to 90, and -41 dBm continues at 89.
			 * So bytes 31 to 98 are contiguous while the dBm values skip one; byte 89 means -41
			 * dBm, not -40.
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
			 * The four profiles use consecutive bytes starting at -0x30: -48, -47, -46 and -45.
			 * ValueOf relies on each byte being distinct.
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
			 * Returns null for a byte outside -0x30 to -0x30+3.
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
		
	}
}
