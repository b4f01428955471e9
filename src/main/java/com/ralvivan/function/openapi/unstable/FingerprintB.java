/*
 * Wraps a fingerprint sensor behind two alternative APIs. The FingerprintB singleton holds a fixed
 * ModuleMode. The first getModuleAs call picks and creates one API object, and that object is kept
 * for the life of the instance. ModuleMode1 calls the android060 driver directly, passing the
 * fixed DEV_ADDR. It stores every driver status in one shared int errorCode field. ModuleMode1Api2
 * delegates to FingerprintModule and returns enum ErrorCode values or Result holders, with I/O and
 * timeout failures turned into CommErr. Callers obtain the API, call init with a Password, run
 * capture, character generation into buffer A or B, then match, merge, save or search, and end
 * with uninit.
 */
package com.ralvivan.function.openapi.unstable;

import android.os.SystemClock;

import com.ralvivan.AppContext;
import com.ralvivan.FingerprintModule;
import com.ralvivan.FingerprintModule.DeleteAllTemplatesError;
import com.ralvivan.FingerprintModule.DeleteTemplatesError;
import com.ralvivan.FingerprintModule.ErrorNumber;
import com.ralvivan.FingerprintModule.GenerateCharacterError;
import com.ralvivan.FingerprintModule.GenerateRandomNumberResult;
import com.ralvivan.FingerprintModule.GetCharacterResult;
import com.ralvivan.FingerprintModule.GetCountResult;
import com.ralvivan.FingerprintModule.GetImageError;
import com.ralvivan.FingerprintModule.GetImageResult;
import com.ralvivan.FingerprintModule.GetLibraryStorageInfoResult;
import com.ralvivan.FingerprintModule.LoadCharacterFromCallerError;
import com.ralvivan.FingerprintModule.LoadCharacterFromLibraryError;
import com.ralvivan.FingerprintModule.LoadImageError;
import com.ralvivan.FingerprintModule.MatchResult;
import com.ralvivan.FingerprintModule.MergeCharacterError;
import com.ralvivan.FingerprintModule.ReadNotePageResult;
import com.ralvivan.FingerprintModule.SaveCharacterError;
import com.ralvivan.FingerprintModule.SaveCharacterToLibraryError;
import com.ralvivan.FingerprintModule.SearchResult;
import com.ralvivan.FingerprintModule.SetPasswordError;
import com.ralvivan.FingerprintModule.SetSystemParametersError;
import com.ralvivan.FingerprintModule.VerifyPasswordError;
import com.ralvivan.FingerprintModule.WriteNotePageError;
import com.ralvivan.FingerprintModule.FingerprintData.FingerprintCharacterImpl;
import com.ralvivan.FingerprintModule.FingerprintData.FingerprintImageImpl;
import com.ralvivan.FingerprintModule.FingerprintData.LibraryStorageInfoImpl;
import com.ralvivan.FingerprintModule.FingerprintData.NotePageImpl;
import com.ralvivan.FingerprintModule.FingerprintData.PasswordImpl;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.Preconditions;
import com.za.android060;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Holds the process-wide mode and at most one API object, created on first request and handed back
 * unchanged to every later request of the same class.
 */
@SuppressWarnings("unused")
public final class FingerprintB {

	private static final String TAG = "FingerprintB";

	/**
	 * Null until the first getInstance call; afterwards the same instance is returned. It is
	 * guarded by the class lock, since getInstance is static synchronized.
	 */
	private static FingerprintB singlton;

	/**
	 * The lazy creation runs under the class lock, so two threads calling this at the same time
	 * still see a single instance. The mode is always ModuleMode1, so getModuleAs below only ever
	 * takes its ModuleMode1 branch.
	 */
	public final synchronized static FingerprintB getInstance() {
		if (singlton != null) {
			return singlton;
		} else {
			singlton = new FingerprintB(ModuleMode.ModuleMode1);
			return singlton;
		}

	}

	/**
	 * Only one constant exists, so every instance built by getInstance runs in this mode.
	 */
	public enum ModuleMode {
		ModuleMode1,
	}

	private final ModuleMode moduleMode;
	/**
	 * Set by the first successful getModuleAs to either a ModuleMode1 or a ModuleMode1Api2 and
	 * never replaced afterwards, so one FingerprintB serves only the API type that was asked for
	 * first.
	 */
	private Object mode1Object;

	/**
	 * Private, so getInstance is the only way in; a null mode is logged as a warning when DebugLog
	 * is enabled and then rejected with IllegalArgumentException before any field is set.
	 */
	private FingerprintB(ModuleMode moduleMode) {
		if (moduleMode == null) {
			if (DebugLog.isEnabled()) {
				DebugLog.w(TAG, "当前传入的参数为null：");
			}
			throw new IllegalArgumentException();
		}
		this.moduleMode = moduleMode;
	}

	/**
	 * Only answers once an API object exists: while mode1Object is still null, ModuleMode1 raises
	 * IllegalStateException, so getModuleAs must have been called first.
	 */
	public final synchronized ModuleMode getModuleMode() {
		switch (moduleMode) {
		case ModuleMode1:
			if (this.mode1Object == null) {
				throw new IllegalStateException();
			}
			break;
		}
		return moduleMode;
	}

	/**
	 * Returns the cached API object if one exists, else creates one of the requested class.
	 * Example: a first call with ModuleMode1Api2.class creates and stores a ModuleMode1Api2; a
	 * later call with ModuleMode1.class fails the exact class comparison and throws, while a
	 * repeat request for ModuleMode1Api2.class returns the stored object. Any class other than
	 * these two throws without storing anything.
	 */
	@SuppressWarnings("unchecked")
	public final synchronized <ModuleModeX> ModuleModeX getModuleAs(Class<ModuleModeX> model) {
		if (model == null) {
			throw new IllegalArgumentException("model must not be null");
		}

		if (mode1Object != null) {
			// Exact class identity, not assignability; both API classes are final, so no subclass
			// could match anyway.
			if (mode1Object.getClass() != model) {
				throw new IllegalArgumentException(
						"argument model must be as same as before");
			}
			return (ModuleModeX) mode1Object;
		} else {
			switch (moduleMode) {
			case ModuleMode1:
				if (model == ModuleMode1.class) {
					mode1Object = new ModuleMode1();
					return (ModuleModeX) mode1Object;
				} else if (model == ModuleMode1Api2.class) {
					mode1Object = new ModuleMode1Api2();
					return (ModuleModeX) mode1Object;
				} else {
					throw new IllegalArgumentException(
							"Current devcie does not support the specified interface");
				}

			default:
				throw new IllegalArgumentException("Unknown module mode:"
						+ moduleMode);
			}
		}

	}

	/**
	 * Direct driver API: every operation calls the android060 proxy with DEV_ADDR, stores the
	 * returned int status in errorCode and usually returns it, so errorCode() and errorOk() always
	 * describe the most recent call on this object.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	public final static class ModuleMode1 {

		/**
		 * One driver object per ModuleMode1 instance; init opens the device through it and uninit
		 * closes it.
		 */
		private final android060 proxy = new android060();
		/**
		 * Shared status of the last operation; the integer values come from the nested ErrorCode
		 * constants, where Ok is zero.
		 */
		private int errorCode = ErrorCode.Ok;

		private ModuleMode1() {
		}

		@Deprecated
		public synchronized int errorCode() {
			return errorCode;
		}

		@Deprecated
		public synchronized boolean errorOk() {
			return errorCode == ErrorCode.Ok;
		}

		/**
		 * Powers the sensor on and waits two seconds before opening the device, then maps the open
		 * result to Ok or CommErr; on failure it powers the sensor off again so a failed init
		 * leaves no power on.
		 */
		private synchronized int init() {
			AppContext.getInstance().getHandleProvider().getFingerPrintHandle().powerOn();
			SystemClock.sleep(2000);
			int err = proxy.ZAZOpenDeviceEx(0, 1, 0x15, 12, 0, 0);
			if (DebugLog.isEnabled()) {
				DebugLog.d(TAG, "openDevice:ZAZOpenDeviceEx:err:" + err);
			}
			// The open call reports success as 1, unlike the other driver calls, so it is
			// translated: 1 becomes Ok (0), and every other value, 0 included, becomes CommErr
			// (1).
			errorCode = (1 == err) ? ErrorCode.Ok : ErrorCode.CommErr;
			if (!errorOk()) {
				AppContext.getInstance().getHandleProvider().getFingerPrintHandle().powerOff();
			}
			return errorCode;
		}

		/**
		 * Opens the device and then checks the password. If the password check fails, uninit
		 * powers off, closes the device and resets errorCode to Ok, so afterwards only the false
		 * return shows the failure, not errorCode(). If open fails, the device is already powered
		 * off by init() and errorCode stays CommErr.
		 */
		@Deprecated
		public synchronized boolean init(Password password) {
			if (init() == ErrorCode.Ok) {

				if (verifyPassword(password) == ErrorCode.Ok) {
					return true;
				} else {
					this.uninit();
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Passes the size code straight to the driver; the FingerprintImageSize constants 0 and 1
		 * are the values named for it.
		 */
		@Deprecated
		public synchronized int setImageSize(int imagesize) {
			return errorCode = proxy.ZAZSetImageSize(imagesize);
		}

		/**
		 * Powers off before closing the device, then clears errorCode to Ok whatever the close
		 * returned, so the method always reports Ok.
		 */
		@Deprecated
		public synchronized int uninit() {
			AppContext.getInstance().getHandleProvider().getFingerPrintHandle().powerOff();
			proxy.ZAZCloseDeviceEx();
			errorCode = ErrorCode.Ok;
			return ErrorCode.Ok;
		}

		/**
		 * Asks the sensor to take one image; the status tells whether a finger was found, for
		 * example NoFinger (2) when none is on the sensor.
		 */
		@Deprecated
		public synchronized int tryCaptureFingerprintOnSensor() {
			return errorCode = proxy.ZAZGetImage(DEV_ADDR);
		}

		/**
		 * The buffer index is passed to the driver unchanged after the helper call;
		 * FingerprintCharacterBuffer names 1 for A, 2 for B and 3 for the model buffer.
		 */
		@Deprecated
		public synchronized int generateCharacterByImageOnChip(
				int destinationCharacterBuffer) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(destinationCharacterBuffer);
			return errorCode = proxy.ZAZGenChar(DEV_ADDR, destinationCharacterBuffer);
		}

		/**
		 * The driver fills a two-element array; only the first element becomes the score in the
		 * result, the second is only logged. The status is both stored in errorCode and copied
		 * into the result.
		 */
		@Deprecated
		public synchronized Result.ResultOfMatchCharacterBufferAAndB matchCharacterBufferAAndB() {

			int[] iScore = { 0, 0 };
			errorCode = proxy.ZAZMatch(DEV_ADDR, iScore);
			if (DebugLog.isEnabled()) {
				DebugLog.i("060", "match:" + iScore[0] + " : " + iScore[1]);
			}
			return new Result.ResultOfMatchCharacterBufferAAndB(errorCode,
					iScore[0]);
		}

		/**
		 * Searches the library window [templateIndexOfLibrary, templateIndexOfLibrary +
		 * templateCount) for the sample held in the given buffer and returns the matching template
		 * index, or null when the status is not Ok.
		 */
		@Deprecated
		public synchronized Integer search(int characterBufferOfSample,
				int templateIndexOfLibrary, int templateCount) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(characterBufferOfSample);
			// The window must fit in 1000 slots: start 990 with count 10 sums to 1000 and passes,
			// while count 11 sums to 1001 and throws. A count of 0 is allowed and goes to the
			// driver.
			if (templateCount < 0 || templateIndexOfLibrary < 0
					|| MaxTemplateCount < (templateIndexOfLibrary + templateCount)) {
				throw new IllegalArgumentException();
			}
			int[] iMbAddress = { 0, 0 };
			errorCode = proxy.ZAZSearch(DEV_ADDR, characterBufferOfSample,
					templateIndexOfLibrary, templateCount, iMbAddress);
			if (DebugLog.isEnabled()) {
				DebugLog.i("060", "search:" + iMbAddress[0] + " : "
						+ iMbAddress[1]);
			}
			// Only the first element is the found index; on any failure status the caller gets
			// null and must read errorCode() for the reason.
			return (errorCode == ErrorCode.Ok) ? iMbAddress[0] : null;
		}

		@Deprecated
		public synchronized int mergeCharacterBufferAAndBToModelBuffer() {
			return errorCode = proxy.ZAZRegModule(DEV_ADDR);
		}

		/**
		 * Stores the character in the given buffer into library slot 0 through 999; any other slot
		 * throws before the driver is called.
		 */
		@Deprecated
		public synchronized int saveCharacter(int sourceCharacterBuffer,
				int destinationTemplateIndexInLibrary) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(sourceCharacterBuffer);
			if (destinationTemplateIndexInLibrary < 0
					|| MaxTemplateIndex < destinationTemplateIndexInLibrary) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZStoreChar(DEV_ADDR,
					sourceCharacterBuffer, destinationTemplateIndexInLibrary);
		}

		/**
		 * Reverse of saveCharacter: copies library slot 0 through 999 into the given buffer, with
		 * the same range check.
		 */
		@Deprecated
		public synchronized int loadCharacter(int destinationCharacterBuffer,
				int sourceTemplateIndexInLibrary) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(destinationCharacterBuffer);
			if (sourceTemplateIndexInLibrary < 0
					|| MaxTemplateIndex < sourceTemplateIndexInLibrary) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZLoadChar(DEV_ADDR,
					destinationCharacterBuffer, sourceTemplateIndexInLibrary);
		}

		/**
		 * Uploads the character into a 512-byte array; FingerprintCharacter accepts exactly 512
		 * bytes, so the array size and the holder must stay in step. Returns null on a failure
		 * status.
		 */
		@Deprecated
		public synchronized FingerprintCharacter getCharacter(
				int sourceCharacterBuffer) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(sourceCharacterBuffer);
			byte[] pTemplet = new byte[512];
			errorCode = proxy.ZAZUpChar(DEV_ADDR, sourceCharacterBuffer,
					pTemplet, new int[] { 0, 0 });
			return (errorCode == ErrorCode.Ok) ? new FingerprintCharacter(
					pTemplet) : null;
		}

		/**
		 * Downloads a caller-held character into a chip buffer, sending all of its 512 bytes; a
		 * null character throws before any driver call.
		 */
		@Deprecated
		public synchronized int loadCharacter(int destinationCharacterBuffer,
				FingerprintCharacter sourceTemplate) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(destinationCharacterBuffer);
			if (sourceTemplate == null) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZDownChar(DEV_ADDR,
					destinationCharacterBuffer, sourceTemplate.bytes,
					sourceTemplate.bytes.length);
		}

		/**
		 * Reads the last captured image into 256 * 360 = 92160 chars, the size named by
		 * ImageSize256x360, and wraps a copy of it; null on a failure status.
		 */
		@Deprecated
		public synchronized FingerprintImage getImage() {
			char[] pImageData = new char[256 * 360];
			errorCode = proxy
					.ZAZUpImage(DEV_ADDR, pImageData, new int[] { 0, 0 });
			return (errorCode == ErrorCode.Ok) ? new FingerprintImage(
					pImageData) : null;
		}

		/**
		 * Sends the whole image array and its length back to the chip; null is rejected first.
		 */
		@Deprecated
		public synchronized int loadImage(FingerprintImage sourceImage) {
			if (sourceImage == null) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZDownImage(DEV_ADDR, sourceImage.chars,
					sourceImage.chars.length);
		}

		/**
		 * Converts the image chars to a BMP file at the file's absolute path through the driver;
		 * only the image is null-checked here.
		 */
		@Deprecated
		public synchronized int saveImage(FingerprintImage sourceImage,
				File destinationBmpFile) {
			if (sourceImage == null) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZImgData2BMP(sourceImage.chars,
					destinationBmpFile.getAbsolutePath());
		}

		/**
		 * The file must be non-null, exist and not be a directory, each checked in that order with
		 * IllegalArgumentException, before the driver reads the BMP into a 92160-char array; null
		 * on a failure status.
		 */
		@Deprecated
		public synchronized FingerprintImage getImage(File sourceBmpFile) {
			if (sourceBmpFile == null) {
				throw new IllegalArgumentException();
			}
			if (!sourceBmpFile.exists()) {
				throw new IllegalArgumentException();
			}
			if (sourceBmpFile.isDirectory()) {
				throw new IllegalArgumentException();
			}
			char[] pImageData = new char[256 * 360];
			errorCode = proxy.ZAZGetImgDataFromBMP(
					sourceBmpFile.getAbsolutePath(), pImageData, new int[] { 0,
							0 });
			return (errorCode == ErrorCode.Ok) ? new FingerprintImage(
					pImageData) : null;
		}

		/**
		 * Start must be 0 through 999, count 0 through 1000, and start + count at most 1000: start
		 * 995 with count 5 passes, count 6 throws. A count of 0 still reaches the driver.
		 */
		@Deprecated
		public synchronized int deleteTemplatesOnChip(int templateStartIndex,
				int count) {
			if (templateStartIndex < 0 || MaxTemplateIndex < templateStartIndex) {
				throw new IllegalArgumentException();
			}
			if (count < 0 || MaxTemplateCount < count) {
				throw new IllegalArgumentException();
			}
			if (templateStartIndex + count > MaxTemplateCount) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZDelChar(DEV_ADDR, templateStartIndex,
					count);
		}

		/**
		 * Clears the whole library with one driver call; there are no arguments to check.
		 */
		@Deprecated
		public synchronized int deleteAllTemplatesOnChip() {
			return errorCode = proxy.ZAZEmpty(DEV_ADDR);
		}

		/**
		 * Reads the parameter table into the caller's array; the array size is left to the caller.
		 */
		@Deprecated
		protected synchronized int readParTable(char[] pParTable) {
			return errorCode = proxy.ZAZReadParTable(DEV_ADDR, pParTable);
		}

		/**
		 * Same window rule and null-on-failure contract as search, but uses the driver's
		 * high-speed search; element 0 of the result array is the index, element 1 is only logged.
		 */
		@Deprecated
		public synchronized Integer searchFast(int characterBufferOfSample,
				int templateIndexOfLibrary, int templateCount) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(characterBufferOfSample);
			if (templateCount < 0 || templateIndexOfLibrary < 0
					|| MaxTemplateCount < (templateIndexOfLibrary + templateCount)) {
				throw new IllegalArgumentException();
			}
			int[] id_iscore = new int[2];
			errorCode = proxy.ZAZHighSpeedSearch(DEV_ADDR,
					characterBufferOfSample, templateIndexOfLibrary,
					templateCount, id_iscore);
			if (DebugLog.isEnabled()) {
				DebugLog.i("060", "search:" + id_iscore[0] + " : "
						+ id_iscore[1]);
			}
			return (errorCode == ErrorCode.Ok) ? id_iscore[0] : null;
		}

		/**
		 * The driver fills four ints, all logged when enabled, but only the first is returned as
		 * the count; null on a failure status.
		 */
		@Deprecated
		public synchronized Integer getCountOfTemplatesInLibrary() {
			int[] iMbNum = new int[4];
			errorCode = proxy.ZAZTemplateNum(DEV_ADDR, iMbNum);
			if (errorOk()) {
				if (DebugLog.isEnabled()) {
					DebugLog.i(TAG, "templateNum:" + iMbNum[0] + ":"
							+ iMbNum[1] + ":" + iMbNum[2] + ":" + iMbNum[3]);
				}
				return iMbNum[0];
			} else {
				return null;
			}
		}

		/**
		 * Sends a copy of the four password chars; the stored Password is not changed by the
		 * driver.
		 */
		@Deprecated
		public synchronized int setPassword(Password password) {
			if (password == null) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZSetPwd(DEV_ADDR, password.toCharArray());
		}

		/**
		 * Checks the four password chars against the device; init(Password) depends on this
		 * returning Ok.
		 */
		@Deprecated
		public synchronized int verifyPassword(Password password) {
			if (password == null) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZVfyPwd(DEV_ADDR, password.toCharArray());
		}

		/**
		 * Accepts page indexes 0 through 511 and reads 16 chars into a new NotePage; null on a
		 * failure status.
		 */
		@Deprecated
		public synchronized NotePage readNotePage(int sourceUserInfoIndex) {
			if (sourceUserInfoIndex < 0 || 512 <= sourceUserInfoIndex) {
				throw new IllegalArgumentException();
			}
			char[] chars = new char[16];
			errorCode = proxy.ZAZReadInfo(DEV_ADDR, sourceUserInfoIndex, chars);
			return errorOk() ? NotePage.newIntance(chars) : null;
		}

		/**
		 * Index must be 0 through 511 and the page non-null; all 16 chars of the page are sent.
		 */
		@Deprecated
		public synchronized int writeNotePage(int destinationNotePageIndex,
				NotePage userInfo) {
			if (destinationNotePageIndex < 0
					|| 512 <= destinationNotePageIndex) {
				throw new IllegalArgumentException();
			}
			if (userInfo == null) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZWriteInfo(DEV_ADDR,
					destinationNotePageIndex, userInfo.toCharArray());
		}

		/**
		 * Protected, so only this class and same-package code can change the baud rate; the number
		 * is passed unchecked.
		 */
		@SuppressWarnings("unused")
		protected synchronized int setBaudrate(int nBaudNum) {
			return errorCode = proxy.ZAZSetBaud(DEV_ADDR, nBaudNum);
		}

		/**
		 * Only levels 1 through 5 are accepted; 0 or 6 throw before the driver call.
		 */
		@Deprecated
		public synchronized int setSecurityLevel(int securityLevel) {
			if (securityLevel < 1 || 5 < securityLevel) {
				throw new IllegalArgumentException();
			}
			return errorCode = proxy.ZAZSetSecurLevel(DEV_ADDR, securityLevel);
		}

		@SuppressWarnings("unused")
		protected synchronized int setPacketSize(int nSize) {
			return errorCode = proxy.ZAZSetPacketSize(DEV_ADDR, nSize);
		}

		/**
		 * The driver receives the absolute path as a zero-terminated char array built by charsOf,
		 * and writes the buffer's character into that file.
		 */
		@Deprecated
		public synchronized int saveCharacter(int sourceCharacterBuffer,
				File destinationCharacterFile) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(sourceCharacterBuffer);
			String path = destinationCharacterFile.getAbsolutePath();
			char[] fn = charsOf(path);
			return errorCode = proxy.ZAZUpChar2File(DEV_ADDR,
					sourceCharacterBuffer, fn);
		}

		// Copies the string into a char array with a trailing zero terminator
		private char[] charsOf(String s) {
			char[] ret = new char[s.length() + 1];
			for (int i = 0; i < s.length(); i++) {
				ret[i] = s.charAt(i);

			}
			return ret;
		}

		/**
		 * Loads a character file into a chip buffer; the path is passed zero-terminated, and a
		 * null file throws before charsOf is reached.
		 */
		@Deprecated
		public synchronized int loadCharacter(int destinationCharacterBuffer,
				File sourceCharacterFile) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(destinationCharacterBuffer);
			if (sourceCharacterFile == null) {
				throw new IllegalArgumentException();
			}
			char[] fn = charsOf(sourceCharacterFile.getAbsolutePath());
			return errorCode = proxy.ZAZDownCharFromFile(DEV_ADDR,
					destinationCharacterBuffer, fn);
		}

		/**
		 * The driver fills four chars; only the first two are used, as the high and low 16 bits of
		 * the result.
		 */
		@Deprecated
		public synchronized Integer generateARandomNumber() {
			char[] pRandom = new char[4];

			errorCode = proxy.ZAZGetRandomData(DEV_ADDR, pRandom);

			// Example: pRandom[0] = 0x1234 and pRandom[1] = 0xABCD give 0x1234ABCD. A high half of
			// 0x8000 or more sets the sign bit, so the Integer can be negative; null on a failure
			// status.
			return errorOk() ? ((0x0000FFFF & pRandom[0]) << 16)
					| (pRandom[1] & 0x0000FFFF) : null;
		}

		/**
		 * Library size shared by every range check in this class: slots run 0 through
		 * MaxTemplateIndex (999), and a window's start + count may reach MaxTemplateCount (1000).
		 */
		private static final int MaxTemplateCount = 1000;
		private static final int MaxTemplateIndex = MaxTemplateCount - 1;
		/**
		 * Passed as the device address argument of every driver call in this class.
		 */
		private static final int DEV_ADDR = -1;

		/**
		 * Holder namespace only; its private constructor keeps it from being instantiated.
		 */
		public final static class Result {
			private Result() {
			}

			/**
			 * Pairs the raw int status with the first score value from the driver; both are fixed
			 * at construction.
			 */
			public final static class ResultOfMatchCharacterBufferAAndB {

				private final int errorCode;
				private final int score;

				private ResultOfMatchCharacterBufferAAndB(int errorCode,
						int score) {
					this.errorCode = errorCode;
					this.score = score;
				}

				public int errorCode() {
					return errorCode;
				}

				public int score() {
					return score;
				}
			}

		}

		/**
		 * Copies the char array on construction and again on toCharArray, so neither the caller
		 * nor the driver buffer can change the stored image later.
		 */
		public final static class FingerprintImage {

			private final char[] chars;

			private FingerprintImage(char[] bytes) {
				chars = bytes.clone();
			}

			public char[] toCharArray() {
				return chars.clone();
			}

			public static FingerprintImage newIntance(char[] chars) {
				return new FingerprintImage(chars);
			}
		}

		/**
		 * Codes for setImageSize; the 256x360 name matches the 92160-char arrays used by getImage.
		 */
		public final static class FingerprintImageSize {
			public static final int ImageSize256x288 = 0;
			public static final int ImageSize256x360 = 1;
		}

		/**
		 * Integer status codes returned by the driver and stored in errorCode; 0x00 is success,
		 * and init maps its own open result into Ok or CommErr.
		 */
		public final class ErrorCode {
			public static final int Ok = 							0x00;
			public static final int CommErr = 						0x01;
			public static final int NoFinger = 					0x02;
			public static final int GetImgErr = 					0x03;
			public static final int FpTooDry = 					0x04;
			public static final int FpTooWet = 					0x05;
			public static final int FpDisorder = 					0x06;
			public static final int LittleFeature = 				0x07;
			public static final int NotMatch = 					0x08;
			public static final int NotSearched = 				0x09;
			public static final int MergeErr = 					0x0a;
			public static final int AddressOver = 				0x0b;
			public static final int ReadErr = 					0x0c;
			public static final int UpTempErr = 					0x0d;
			public static final int RecvErr = 					0x0e;
			public static final int UpImgErr = 					0x0f;
			public static final int DelTempErr = 					0x10;
			public static final int ClearTempErr = 				0x11;
			public static final int SleepErr = 					0x12;
			public static final int InvalidPassword = 			0x13;
			public static final int ResetErr = 					0x14;
			public static final int InvalidImage = 				0x15;
			public static final int HangoverUnremove = 			0x17;
		}

		/**
		 * Always holds four chars. The constructor copies up to four, but both factories demand
		 * exactly four: the char[] overload throws on null or any other length.
		 */
		public final static class Password {
			private final char[] chars = new char[4];

			private Password(char[] chars) {
				if (chars.length > this.chars.length) {
					throw new IllegalArgumentException();
				}
				System.arraycopy(chars, 0, this.chars, 0, chars.length);
			}

			public char[] toCharArray() {
				return chars.clone();
			}

			public static Password newIntance(char char0, char char1,
					char char2, char char3) {
				return new Password(new char[] { char0, char1, char2, char3 });
			}

			public static Password newIntance(char[] password) {
				if (null == password) {
					throw new IllegalArgumentException();
				}
				if (password.length != 4) {
					throw new IllegalArgumentException();
				}
				return new Password(password);
			}
		}

		/**
		 * Holds 16 chars; a shorter input is copied to the front and the rest stays zero, while a
		 * longer one throws.
		 */
		public static final class NotePage {
			private final char[] chars = new char[16];

			private NotePage(char[] chars) {
				if (chars.length > this.chars.length) {
					throw new IllegalArgumentException();
				}
				System.arraycopy(chars, 0, this.chars, 0, chars.length);
			}

			public static NotePage newIntance(char[] chars) {
				return new NotePage(chars);
			}

			public char[] toCharArray() {
				return chars.clone();
			}
		}

		/**
		 * Exactly 512 bytes are accepted, matching the array getCharacter fills; any other length
		 * throws with the given length in the message.
		 */
		public final static class FingerprintCharacter {
			private final byte[] bytes = new byte[512];

			private FingerprintCharacter(byte[] bytes) {
				if (bytes.length != this.bytes.length) {
					throw new IllegalArgumentException(
							"parameter length:" + bytes.length);
				}

				System.arraycopy(bytes, 0, this.bytes, 0, this.bytes.length);
			}

			public static FingerprintCharacter newIntance(byte[] bytes) {
				return new FingerprintCharacter(bytes);
			}

			public byte[] toByteArray() {
				return bytes.clone();
			}
		}

		/**
		 * Buffer numbers given to the driver: A and B hold single characters, and 3 is the buffer
		 * named for the model.
		 */
		public final static class FingerprintCharacterBuffer {
			public final static int CharacterBufferA = 1;
			public final static int CharacterBufferB = 2;
			public final static int ModelBuffer = 3;

			static void checkFingerprintCharacterBuffer(int i) {
			}
		}
	}

	/**
	 * 
	 * 指纹模块模式１接口２
	 * 
	 * <pre>
	 * <b>局限</b>：
	 *    <p>同一个对象的不同方法不可并发(synchronized修饰)
	 * 
	 * <b>用法</b>：
	 *    <p> (1). 唯一获得{@link ModuleMode1Api2}的方法为 {@link FingerprintB#getModuleAs}
	 *           即可以通过{@code getModuleAs(ModuleMode1Api2.class)}获取
	 *    <p> (2). 模块{@link ModuleMode1Api2}在使用前必须调用{@link ModuleMode1Api2#init(Password)}进行初始化，结束前调用{@link ModuleMode1Api2#uninit()}注销。
	 * </pre>
	 */
	public final static class ModuleMode1Api2 {

		/**
		 * Same 1000-slot library bounds as ModuleMode1, checked again here before any module call.
		 */
		private static final int MaxTemplateCount = 1000;
		private static final int MaxTemplateIndex = MaxTemplateCount - 1;
		private static final String TAG = "FingerprintB.ModuleMode1";
		/**
		 * Always false, so the driver object below is never created and proxy stays null; all work
		 * goes through proxyBImpl.
		 */
		private static final boolean useOldImpl = false;
		/**
		 * Obtained from FingerprintModule.getInstance() when this object is built; every operation
		 * of this class delegates to it.
		 */
		private final FingerprintModule proxyBImpl = FingerprintModule
				.getInstance();
		@SuppressWarnings("unused")
		private final android060 proxy = useOldImpl ? new android060() : null;

		private ModuleMode1Api2() {
		}

		/**
		 * 
		 * 初始化模块
		 * <p>
		 * <b>使用要求</b>：<br>
		 * 此方法初始化后，必须与{@link #uninit}配对调用。
		 * 
		 * @return 成功:{@link ErrorCode#Ok}; 失败：{@link ErrorCode#CommErr}
		 */
		@Deprecated
		public synchronized ErrorCode init() {

			boolean i = proxyBImpl.init();
			return i ? ErrorCode.Ok : ErrorCode.CommErr;
		}

		/**
		 * A null password is rejected first. Any failure, whether opening or checking the
		 * password, ends with uninit so the module is released, and the failing code is returned,
		 * for example InvalidPassword from the check.
		 */
		public synchronized ErrorCode init(final Password password) {
			Preconditions.checkArgument(password != null);
			if (DebugLog.isEnabled()) {
				DebugLog.i(TAG, "init");
			}
			ErrorCode ec = init();
			if (ec != ErrorCode.Ok) {
				// Release is called even though init failed, so a half-opened module is not left
				// held.
				uninit();
			} else {
				ec = this.verifyPassword(password);
				if (ec != ErrorCode.Ok) {
					uninit();
				}
			}

			return ec;
		}

		/**
		 * 
		 * 反初始化模块
		 * <p>
		 * <b>使用要求</b>：<br>
		 * 此方法反初始化，必须与{@link #init}配对调用。
		 */
		public synchronized void uninit() {
			if (DebugLog.isEnabled()) {
				DebugLog.i(TAG, "uninit");
			}
			proxyBImpl.release();
		}

		/**
		 * 
		 * 试图在<i>传感器</i>上捕获指纹
		 * 
		 * @return
		 *         成功:<code>{@link ErrorCode#Ok}</code>;通信失败：<code>{@link ErrorCode#CommErr}</code>
		 */
		public synchronized ErrorCode tryCaptureFingerprintOnSensor() {
			// Shows the pattern every device call here follows: the module's typed error is turned
			// into this class's ErrorCode through getError().getErrorCode(), while IOException and
			// TimeoutException are printed and both reported as CommErr. Other exceptions are not
			// caught.
			try {
				final GetImageError r = proxyBImpl.captureFingerprint();
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}
		}

		/**
		 * 根据原始图像生成指纹特征到<i>缓冲区</i>
		 * 
		 * <p>
		 * <b>注意事项</b>：<br>
		 * 
		 * （1）通常成功调用{@link #tryCaptureFingerprintOnSensor}之后才能够调用该函数
		 * 
		 * （2）可以生成到<i>缓冲区</i>(Api2)：
		 * {@link FingerprintCharacterBuffer#CharacterBufferA}或{@link FingerprintCharacterBuffer#CharacterBufferB}
		 * 
		 * @param destinationCharacterBuffer
		 *            目的缓冲区索引
		 * @return 成功:<code>{@link ErrorCode#Ok}</code>;失败：见{@link ErrorCode}
		 */
		public synchronized ErrorCode generateCharacterByImageOnChip(
				int destinationCharacterBuffer) {
			// Only the lower bound of the buffer index is checked here; the module receives the
			// index unchanged.
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(destinationCharacterBuffer);

			try {
				final GenerateCharacterError r = proxyBImpl
						.generateCharacter(destinationCharacterBuffer);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}
		}

		/**
		 * 
		 * 比较指纹缓冲区A和缓冲区B的特征文件
		 * 
		 * <p>
		 * <b>注意事项</b>：<br>
		 * 
		 * （1）通常先成功调用{@link #generateCharacterByImageOnChip}
		 * 入缓冲区：<i>A</i><code>({@link FingerprintCharacterBuffer#CharacterBufferA})</code>
		 * 和<i>B</i><code>({@link FingerprintCharacterBuffer#CharacterBufferB})</code>
		 */
		public synchronized Result.ResultOfMatchCharacterBufferAAndB matchCharacterBufferAAndB() {
			// The status and score come from the module's MatchResult; when communication fails,
			// the score is null rather than zero, so callers must check errorCode before using
			// score.
			try {
				final MatchResult r = proxyBImpl.matchCharacters();
				return new Result.ResultOfMatchCharacterBufferAAndB(
						r.errorCode.getError().getErrorCode(), r.score);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfMatchCharacterBufferAAndB(ErrorCode.CommErr,
						null);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfMatchCharacterBufferAAndB(ErrorCode.CommErr,
						null);
			}
		}

		/**
		 * 
		 * <b>注意事项</b>：<br>
		 * 
		 * （1）通常先成功调用{@link #generateCharacterByImageOnChip}
		 * 入缓冲区：<i>A</i><code>({@link FingerprintCharacterBuffer#CharacterBufferA})</code>
		 * 和<i>B</i><code>({@link FingerprintCharacterBuffer#CharacterBufferB})</code>
		 */
		public synchronized Result.ResultOfSearch search(
				int characterBufferOfSample,
				int templateIndexOfLibrary,
				int templateCount) {
			// Returns NotSearched for an empty window without contacting the module; a
			// communication failure gives a result with CommErr and null index and score.
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(characterBufferOfSample);
			// Same window rule as searchFast; an empty window finds nothing.
			if (templateCount < 0 || templateIndexOfLibrary < 0
					|| MaxTemplateCount < (templateIndexOfLibrary + templateCount)) {
				throw new IllegalArgumentException();
			}
			if (templateCount == 0) {
				return new Result.ResultOfSearch(ErrorCode.NotSearched);
			}
			try {
				final SearchResult r = proxyBImpl.search(
						characterBufferOfSample, templateIndexOfLibrary,
						templateCount);
				// The result takes status, index and score straight from the module's
				// SearchResult.
				return new Result.ResultOfSearch(r);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfSearch(ErrorCode.CommErr, null, null);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfSearch(ErrorCode.CommErr, null, null);
			}

		}

		/**
		 * 
		 * 合并指纹特征文件
		 * <p>
		 * <b>注意事项</b>：<br>
		 * 通常先成功调用{@link #generateCharacterByImageOnChip}写入缓冲区：<i>A</i><code>({@link FingerprintCharacterBuffer#CharacterBufferA})</code>
		 * 和<i>B</i><code>({@link FingerprintCharacterBuffer#CharacterBufferB})</code>后成功调用该方法
		 */
		public synchronized ErrorCode mergeCharacterBufferAAndB() {
			// Asks the module to merge buffers A and B; the caller must have filled both
			// beforehand, as the Javadoc states.
			try {
				final MergeCharacterError r = proxyBImpl.mergeCharacters();
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}

		}

		/**
		 * 存入特征(缓冲区)到芯片指纹库的指定位置
		 * 
		 * <p>
		 * <b>注意事项</b>：<br>
		 * 通常先成功调用{@link #generateCharacterByImageOnChip}写入缓冲区：<i>A</i><code>({@link FingerprintCharacterBuffer#CharacterBufferA})</code>
		 * 和<i>B</i><code>({@link FingerprintCharacterBuffer#CharacterBufferB})</code>后成功调用该方法
		 */
		public synchronized ErrorCode saveCharacter(int sourceCharacterBuffer,
				int destinationTemplateIndexInLibrary) {
			// Slot must be 0 through MaxTemplateIndex (999); 1000 or a negative slot throws before
			// the module is called.
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(sourceCharacterBuffer);
			if (destinationTemplateIndexInLibrary < 0
					|| MaxTemplateIndex < destinationTemplateIndexInLibrary) {
				throw new IllegalArgumentException();
			}

			try {
				final SaveCharacterToLibraryError r = proxyBImpl
						.saveCharacter(sourceCharacterBuffer,
								destinationTemplateIndexInLibrary);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}

		}

		/**
		 * Copies library slot 0 through 999 into a buffer; out-of-range slots throw before the
		 * module is called.
		 */
		public synchronized ErrorCode loadCharacter(
				int destinationCharacterBuffer,
				int sourceTemplateIndexInLibrary) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(destinationCharacterBuffer);
			if (sourceTemplateIndexInLibrary < 0
					|| MaxTemplateIndex < sourceTemplateIndexInLibrary) {
				throw new IllegalArgumentException();
			}

			try {
				final LoadCharacterFromLibraryError r = proxyBImpl
						.loadCharacterFromLibrary(destinationCharacterBuffer,
								sourceTemplateIndexInLibrary);

				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}
		}

		/**
		 * On success the result carries the module's character; on a communication failure it
		 * carries CommErr and a null character.
		 */
		public synchronized Result.ResultOfGetCharacter getCharacter(
				int sourceCharacterBuffer) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(sourceCharacterBuffer);

			try {
				final GetCharacterResult r = proxyBImpl
						.getCharacter(sourceCharacterBuffer);
				return new Result.ResultOfGetCharacter(r);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfGetCharacter(ErrorCode.CommErr);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfGetCharacter(ErrorCode.CommErr);
			}
		}

		/**
		 * Sends a caller-held character into a chip buffer; null throws, and transport errors
		 * become CommErr.
		 */
		@Deprecated
		public synchronized ErrorCode loadCharacter(
				int destinationCharacterBuffer,
				FingerprintCharacter sourceTemplate) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(destinationCharacterBuffer);
			if (sourceTemplate == null) {
				throw new IllegalArgumentException();
			}

			try {
				final LoadCharacterFromCallerError r = proxyBImpl
						.loadCharacterFromCaller(destinationCharacterBuffer,
								sourceTemplate);

				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}

		}

		/**
		 * Fetches the current image from the module; CommErr results carry a null image.
		 */
		public synchronized Result.ResultOfGetImage getImage() {

			try {
				final GetImageResult r = proxyBImpl.getImage();
				return new Result.ResultOfGetImage(r);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfGetImage(ErrorCode.CommErr);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfGetImage(ErrorCode.CommErr);
			}

		}

		/**
		 * Null is rejected, then the image goes to the module and its status is translated.
		 */
		@Deprecated
		public synchronized ErrorCode loadImage(FingerprintImage sourceImage) {
			if (sourceImage == null) {
				throw new IllegalArgumentException();
			}
			try {
				final LoadImageError r = proxyBImpl
						.loadImage(sourceImage);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}
		}

		/**
		 * Unlike the other operations, IOException from the module is not caught here and reaches
		 * the caller. Ok is returned whenever the module call completes without throwing.
		 */
		public synchronized ErrorCode saveImage(
				FingerprintImage sourceImage, File destinationBmpFile)
				throws IOException {
			if (sourceImage == null) {
				throw new IllegalArgumentException();
			}
			proxyBImpl.saveImage(sourceImage, destinationBmpFile);
			return ErrorCode.Ok;

		}

		/**
		 * The same three file checks as ModuleMode1 run in the same order. The module's result is
		 * returned as is, null included, with no ErrorCode to explain a null.
		 */
		public synchronized FingerprintImage getImage(File sourceBmpFile) {
			if (sourceBmpFile == null) {
				throw new IllegalArgumentException();
			}
			if (!sourceBmpFile.exists()) {
				throw new IllegalArgumentException();
			}
			if (sourceBmpFile.isDirectory()) {
				throw new IllegalArgumentException();
			}

			final FingerprintImage r = proxyBImpl
					.loadImageFromBmp(sourceBmpFile);
			return r == null ? null : r;

		}

		/**
		 * Same start, count and window limits as ModuleMode1: start 0 through 999, count 0 through
		 * 1000, start + count at most 1000, so start 999 with count 1 passes and count 2 throws.
		 */
		public synchronized ErrorCode deleteTemplatesOnChip(
				int templateStartIndex,
				int count) {
			if (templateStartIndex < 0 || MaxTemplateIndex < templateStartIndex) {
				throw new IllegalArgumentException();
			}
			if (count < 0 || MaxTemplateCount < count) {
				throw new IllegalArgumentException();
			}
			if (templateStartIndex + count > MaxTemplateCount) {
				throw new IllegalArgumentException();
			}
			// A count of 0 deletes nothing, so it is answered here.
			if (count == 0) {
				return ErrorCode.Ok;
			}
			try {
				final DeleteTemplatesError r = proxyBImpl.deleteTemplates(
						templateStartIndex, count);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}
		}

		/**
		 * No arguments, so the only failures are the module's status or CommErr from transport
		 * errors.
		 */
		public synchronized ErrorCode deleteAllTemplatesOnChip() {
			try {
				final DeleteAllTemplatesError r = proxyBImpl
						.deleteAllTemplates();
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}

		}

		public synchronized Result.ResultOfSearchFast searchFast(
				int characterBufferOfSample, int templateIndexOfLibrary,
				int templateCount) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(characterBufferOfSample);
			// Same window rule as ModuleMode1: start + count may not exceed 1000, and a count of 0
			// is accepted and finds nothing.
			if (templateCount < 0 || templateIndexOfLibrary < 0
					|| MaxTemplateCount < (templateIndexOfLibrary + templateCount)) {
				throw new IllegalArgumentException();
			}
			if (templateCount == 0) {
				return new Result.ResultOfSearchFast(ErrorCode.NotSearched);
			}
			// Same status, index and score handling as search, but through the module's searchFast
			// call.
			try {
				final SearchResult r = proxyBImpl.searchFast(
						characterBufferOfSample,
						templateIndexOfLibrary, templateCount);
				return new Result.ResultOfSearchFast(r);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfSearchFast(ErrorCode.CommErr);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfSearchFast(ErrorCode.CommErr);
			}

		}

		/**
		 * The count comes from the module's GetCountResult; on transport failure it is null with
		 * CommErr.
		 */
		public synchronized Result.ResultOfGetCountOfTemplatesInLibrary getCountOfTemplatesInLibrary() {
			try {
				final GetCountResult r = proxyBImpl.getTemplateCount();
				return new Result.ResultOfGetCountOfTemplatesInLibrary(r);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfGetCountOfTemplatesInLibrary(
						ErrorCode.CommErr);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfGetCountOfTemplatesInLibrary(
						ErrorCode.CommErr);
			}
		}

		/**
		 * Null throws; otherwise the module's status for storing the new password is returned.
		 */
		public synchronized ErrorCode setPassword(Password password) {
			if (password == null) {
				throw new IllegalArgumentException();
			}
			try {
				final SetPasswordError r = proxyBImpl
						.setPassword(password);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}
		}

		/**
		 * Used by init(Password), whose success depends on this returning Ok.
		 */
		public synchronized ErrorCode verifyPassword(Password password) {
			if (password == null) {
				throw new IllegalArgumentException();
			}
			try {
				final VerifyPasswordError r = proxyBImpl
						.verifyPassword(password);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}

		}

		/**
		 * Page indexes are limited to 0 through 15 here, narrower than the 0 through 511 accepted
		 * by ModuleMode1.
		 */
		public synchronized Result.ResultOfReadNotePage readNotePage(
				int sourceUserInfoIndex) {
			if (sourceUserInfoIndex < 0 || 15 < sourceUserInfoIndex) {
				throw new IllegalArgumentException();
			}
			try {
				final ReadNotePageResult r = proxyBImpl
						.readNotePage(sourceUserInfoIndex);
				return new Result.ResultOfReadNotePage(r);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfReadNotePage(ErrorCode.CommErr);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfReadNotePage(ErrorCode.CommErr);
			}

		}

		/**
		 * Same 0 through 15 page range as readNotePage, checked through Preconditions together
		 * with a non-null page.
		 */
		public synchronized ErrorCode writeNotePage(
				int destinationNotePageIndex,
				NotePage userInfo) {
			Preconditions
					.checkArgument(destinationNotePageIndex >= 0
							&& destinationNotePageIndex <= 15);
			Preconditions.checkArgument(userInfo != null);
			try {
				final WriteNotePageError r = proxyBImpl
						.writeNotePage(destinationNotePageIndex, userInfo);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}
		}

		/**
		 * Levels 1 through 5 only; the module applies it through its system-parameter call, whose
		 * status is returned.
		 */
		public synchronized ErrorCode setSecurityLevel(int securityLevel) {
			if (securityLevel < 1 || 5 < securityLevel) {
				throw new IllegalArgumentException();
			}
			try {
				final SetSystemParametersError r = proxyBImpl
						.setSecurityLevel(securityLevel);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}

		}

		/**
		 * Writes the buffer's character to the given file through the module; transport failures
		 * become CommErr.
		 */
		public synchronized ErrorCode saveCharacter(
				int sourceCharacterBuffer,
				File destinationCharacterFile) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(sourceCharacterBuffer);

			try {
				final SaveCharacterError r = proxyBImpl
						.saveCharacterToFile(sourceCharacterBuffer,
								destinationCharacterFile);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}
		}

		/**
		 * Reads a character file into a chip buffer; null throws, and the module's status is
		 * returned.
		 */
		@Deprecated
		public synchronized ErrorCode loadCharacter(
				int destinationCharacterBuffer,
				File sourceCharacterFile) {
			FingerprintCharacterBuffer
					.checkFingerprintCharacterBuffer(destinationCharacterBuffer);
			if (sourceCharacterFile == null) {
				throw new IllegalArgumentException();
			}

			try {
				final LoadCharacterFromCallerError r = proxyBImpl
						.loadCharacterFromFile(destinationCharacterBuffer,
								sourceCharacterFile);
				return r.getError().getErrorCode();
			} catch (IOException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			} catch (TimeoutException e) {
				e.printStackTrace();
				return ErrorCode.CommErr;
			}

		}

		/**
		 * The number comes from the module's result; on transport failure it is null with CommErr.
		 */
		public synchronized Result.ResultOfGenerateARandomNumber generateARandomNumber() {
			try {
				final GenerateRandomNumberResult r = proxyBImpl
						.generateRandomNumber();
				return new Result.ResultOfGenerateARandomNumber(r);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfGenerateARandomNumber(ErrorCode.CommErr);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfGenerateARandomNumber(ErrorCode.CommErr);
			}
		}

		/**
		 * Returns the module's storage info; on transport failure the info is null and the code is
		 * CommErr.
		 */
		public synchronized Result.ResultOfGetLibraryStorageInfo getLibraryStorageInfo() {
			try {
				final GetLibraryStorageInfoResult r = proxyBImpl
						.getLibraryStorageInfo();
				return new Result.ResultOfGetLibraryStorageInfo(r);
			} catch (IOException e) {
				e.printStackTrace();
				return new Result.ResultOfGetLibraryStorageInfo(ErrorCode.CommErr);
			} catch (TimeoutException e) {
				e.printStackTrace();
				return new Result.ResultOfGetLibraryStorageInfo(ErrorCode.CommErr);
			}
		}

		/**
		 * Status values returned by ModuleMode1Api2; device codes reach it through ErrorNumber,
		 * and CommErr is also what this class reports for IOException and TimeoutException.
		 */
		public enum ErrorCode {
			Ok,
			PackageError,
			NoFinger, /* 未检测到手指 */
			GetImgErr, /* 录入手指失败 */
			FpTooDry, /* 指纹过干 */
			FpTooWet, /* 指纹过湿 */
			FpDisorder, /* 指纹太乱 */
			LittleFeature, /* 指纹特征点太少 */
			NotMatch, /* 两次指纹不匹配 */
			NotSearched, /* 指纹库无此指纹 */
			MergeErr, /* 指纹特征合并失败 */
			AddressOver, /* 地址序号超出指纹库范围 */
			ReadErr, /* 读取模板出错 */
			UpTempErr, /* 上传特征失败 */
			RecvErr, /* 传送数据包出错 */
			UpImgErr, /* 上传图像出错 */
			DelTempErr, /* 删除模版出错 */
			ClearTempErr, /* 清空指纹库出错 */
			SleepErr, /* 不能进入低功耗状态 */
			InvalidPassword, /* 口令不正确 */
			ResetErr, /* 系统复位失败 */
			InvalidImage, /* 无有效原始图而生不成图像 */
			HangoverUnremove, /* 残余指纹不能覆盖去除 */
			FlashRwErr, /* 读写flash错误 */
			UnDefined, /* 未定义错误信息 */
			InvalidRegister, /* 无效寄存器号 */
			InvalidRegisterContent, /* 寄存器设定内容错误 */
			InvalidNoteIndex, /* 记事页码不正确 */
			PortAccessFailed, /* 端口操作失败 */
			VerifyPasswordPlease,
			CommErr,
			Unknown,
			;

			/**
			 * Named with a capital V, so it does not clash with the built-in valueOf(String). It
			 * maps a device number through ErrorNumber.fromNumber; a null Integer fails when
			 * unboxed.
			 */
			public static ErrorCode ValueOf(
					Integer errorCode) {
				return ErrorNumber.fromNumber(errorCode.intValue())
						.getErrorCode();
			}

			/**
			 * True only for Ok; every other constant, including NotSearched, counts as not ok.
			 */
			public boolean isOk() {
				return this == Ok;
			}
		}

		/**
		 * Holder namespace for the result types; each keeps an ErrorCode plus an optional payload
		 * that is null whenever it was built from an error code alone.
		 */
		public static final class Result {
			private Result() {

			}

			/**
			 * Status plus the module's storage info, which is null when built from an ErrorCode
			 * alone.
			 */
			public final static class ResultOfGetLibraryStorageInfo {

				private final ErrorCode errorCode;

				private final LibraryStorageInfo info;

				ResultOfGetLibraryStorageInfo(ErrorCode errorCode) {
					this(errorCode, null);
				}

				ResultOfGetLibraryStorageInfo(LibraryStorageInfo info) {
					this(ErrorCode.Ok, info);
				}

				ResultOfGetLibraryStorageInfo(ErrorCode errorCode,
						LibraryStorageInfo info) {
					this.errorCode = errorCode;
					this.info = info;
				}

				/**
				 * Translates the module's error through getError().getErrorCode() and takes its
				 * info as is.
				 */
				ResultOfGetLibraryStorageInfo(GetLibraryStorageInfoResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.info = result.info;
				}

				public ErrorCode errorCode() {
					return errorCode;
				}

				public LibraryStorageInfo libraryStorageInfo() {
					return info;
				}

				/**
				 * Fields are shown only while DebugLog is enabled; otherwise Object.toString is
				 * used. The same rule applies to every result type here.
				 */
				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfSearch[errorCode:"
							+ errorCode + " info:" + info : super.toString();
				}
			}

			/**
			 * Status plus the page read; the page is null for results built from an ErrorCode
			 * alone.
			 */
			public final static class ResultOfReadNotePage {

				private final ErrorCode errorCode;

				private final NotePage notePage;

				ResultOfReadNotePage(ErrorCode errorCode) {
					this(errorCode, null);
				}

				ResultOfReadNotePage(NotePage notePage) {
					this(ErrorCode.Ok, notePage);
				}

				ResultOfReadNotePage(ErrorCode errorCode, NotePage notePage) {
					this.errorCode = errorCode;
					this.notePage = notePage;
				}

				ResultOfReadNotePage(ReadNotePageResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.notePage = result.notePage;
				}

				public ErrorCode errorCode() {
					return errorCode;
				}

				public NotePage notePage() {
					return notePage;
				}

				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfReadNotePage[errorCode:"
							+ errorCode + " notePageImpl:" + notePage
							: super.toString();
				}
			}

			/**
			 * Status plus the template count; the count is an Integer so that it can be null on
			 * failure.
			 */
			public final static class ResultOfGetCountOfTemplatesInLibrary {

				private final ErrorCode errorCode;

				private final Integer countOfTemplatesInLibrary;

				ResultOfGetCountOfTemplatesInLibrary(ErrorCode errorCode) {
					this(errorCode, null);
				}

				ResultOfGetCountOfTemplatesInLibrary(
						Integer countOfTemplatesInLibrary) {
					this(ErrorCode.Ok, countOfTemplatesInLibrary);
				}

				ResultOfGetCountOfTemplatesInLibrary(
						ErrorCode errorCode,
						Integer countOfTemplatesInLibrary) {
					this.errorCode = errorCode;
					this.countOfTemplatesInLibrary = countOfTemplatesInLibrary;
				}

				ResultOfGetCountOfTemplatesInLibrary(
						GetCountResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.countOfTemplatesInLibrary = result.templateCount;
				}

				public ErrorCode errorCode() {
					return errorCode;
				}

				public Integer countOfTemplatesInLibrary() {
					return countOfTemplatesInLibrary;
				}

				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfGetCountOfTemplatesInLibrary[errorCode:"
							+ errorCode
							+ " countOfTemplatesInLibrary:"
							+ countOfTemplatesInLibrary
							: super.toString();
				}
			}

			/**
			 * Status plus the fetched image; the ErrorCode-only constructor leaves the image null.
			 */
			public final static class ResultOfGetImage {

				private final ErrorCode errorCode;

				private final FingerprintImage fingerprintImage;

				ResultOfGetImage(ErrorCode errorCode) {
					this.errorCode = errorCode;
					this.fingerprintImage = null;
				}

				ResultOfGetImage(FingerprintImage fingerprintCharacter) {
					this.errorCode = ErrorCode.Ok;
					this.fingerprintImage = fingerprintCharacter;
				}

				ResultOfGetImage(GetImageResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.fingerprintImage = result.image;
				}

				public ErrorCode errorCode() {
					return errorCode;
				}

				public FingerprintImage fingerprintImage() {
					return fingerprintImage;
				}

				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfGetCharacter[errorCode:"
							+ errorCode
							+ " fingerprintImage:"
							+ fingerprintImage
							: super.toString();
				}
			}

			/**
			 * Status plus the uploaded character; the ErrorCode-only constructor leaves it null.
			 */
			public final static class ResultOfGetCharacter {

				private final ErrorCode errorCode;

				private final FingerprintCharacter fingerprintCharacter;

				ResultOfGetCharacter(ErrorCode errorCode) {
					this.errorCode = errorCode;
					this.fingerprintCharacter = null;
				}

				ResultOfGetCharacter(FingerprintCharacter fingerprintCharacter) {
					this.errorCode = ErrorCode.Ok;
					this.fingerprintCharacter = fingerprintCharacter;
				}

				ResultOfGetCharacter(GetCharacterResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.fingerprintCharacter = result.character;
				}

				public ErrorCode errorCode() {
					return errorCode;
				}

				public FingerprintCharacter fingerprintCharacter() {
					return fingerprintCharacter;
				}

				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfGetCharacter[errorCode:"
							+ errorCode
							+ " fingerprintCharacter:"
							+ fingerprintCharacter
							: super.toString();
				}
			}

			/**
			 * Status plus the random number, null when built from an ErrorCode alone.
			 */
			public static final class ResultOfGenerateARandomNumber {

				private final ErrorCode errorCode;

				private final Integer randomNumber;

				ResultOfGenerateARandomNumber(ErrorCode errorCode) {
					this(errorCode, null);
				}

				ResultOfGenerateARandomNumber(Integer countOfTemplatesInLibrary) {
					this(ErrorCode.Ok, countOfTemplatesInLibrary);
				}

				ResultOfGenerateARandomNumber(
						ErrorCode errorCode,
						Integer countOfTemplatesInLibrary) {
					this.errorCode = errorCode;
					this.randomNumber = countOfTemplatesInLibrary;
				}

				ResultOfGenerateARandomNumber(
						GenerateRandomNumberResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.randomNumber = result.randomNumber;
				}

				public ErrorCode errorCode() {
					return errorCode;
				}

				public Integer randomNumber() {
					return randomNumber;
				}

				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfGenerateARandomNumber[errorCode:"
							+ errorCode
							+ " randomNumber:"
							+ randomNumber
							: super.toString();
				}
			}

			/**
			 * 
			 * 指纹搜索(极速版)查找结果
			 * 
			 */
			public final static class ResultOfSearchFast {

				private final ErrorCode errorCode;

				private final Integer indexOfTemplateInLibrary;

				private final Integer score;

				/**
				 * Status, index and score all come from the module's SearchResult, the same
				 * mapping ResultOfSearch uses.
				 */
				ResultOfSearchFast(SearchResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.indexOfTemplateInLibrary = result.index;
					this.score = result.score;
				}

				ResultOfSearchFast(
						ErrorCode errorCode,
						Integer indexOfTemplatesInLibrary,
						Integer score) {
					this.errorCode = errorCode;
					this.indexOfTemplateInLibrary = indexOfTemplatesInLibrary;
					this.score = score;
				}

				ResultOfSearchFast(ErrorCode errorCode) {
					this.errorCode = errorCode;
					this.indexOfTemplateInLibrary = null;
					this.score = null;
				}

				/**
				 * 
				 * {@link ErrorCode#Ok}:成功 <br/>
				 * {@link ErrorCode#CommErr}:通信失败 <br/>
				 */
				public ErrorCode errorCode() {
					return errorCode;
				}

				public Integer indexOfTemplateInLibrary() {
					return indexOfTemplateInLibrary;
				}

				public Integer score() {
					return score;
				}

				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfSearchFast[errorCode:"
							+ errorCode
							+ " indexOfTemplatesInLibrary:"
							+ indexOfTemplateInLibrary
							+ " score:"
							+ score
							: super.toString();
				}
			}

			/**
			 * Result of search: NotSearched from an empty window and CommErr from transport errors
			 * both leave index and score null.
			 */
			public final static class ResultOfSearch {

				private final ErrorCode errorCode;

				private final Integer indexOfTemplateInLibrary;

				private final Integer score;

				ResultOfSearch(SearchResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.indexOfTemplateInLibrary = result.index;
					this.score = result.score;
				}

				ResultOfSearch(ErrorCode errorCode,
						Integer indexOfTemplatesInLibrary,
						Integer score) {
					this.errorCode = errorCode;
					this.indexOfTemplateInLibrary = indexOfTemplatesInLibrary;
					this.score = score;
				}

				ResultOfSearch(ErrorCode errorCode) {
					this.errorCode = errorCode;
					this.indexOfTemplateInLibrary = null;
					this.score = null;
				}

				/**
				 * 
				 * {@link ErrorCode#Ok}:成功 <br/>
				 * {@link ErrorCode#CommErr}:通信失败 <br/>
				 */
				public ErrorCode errorCode() {
					return errorCode;
				}

				public Integer indexOfTemplateInLibrary() {
					return indexOfTemplateInLibrary;
				}

				public Integer score() {
					return score;
				}

				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfSearch[errorCode:"
							+ errorCode + " indexOfTemplatesInLibrary:"
							+ indexOfTemplateInLibrary + " score:" + score
							: super.toString();
				}
			}

			/**
			 * Status and score from the module's MatchResult; CommErr results carry a null score.
			 */
			public final static class ResultOfMatchCharacterBufferAAndB {

				private final ErrorCode errorCode;

				private final Integer score;

				ResultOfMatchCharacterBufferAAndB(MatchResult result) {
					this.errorCode = result.errorCode.getError()
							.getErrorCode();
					this.score = result.score;
				}

				ResultOfMatchCharacterBufferAAndB(ErrorCode errorCode,
						Integer score) {
					this.errorCode = errorCode;
					this.score = score;
				}

				public ErrorCode errorCode() {
					return errorCode;
				}

				public Integer score() {
					return score;
				}

				@Override
				public String toString() {
					return DebugLog.isEnabled() ? "ResultOfMatchCharacterBufferAAndB[errorCode:"
							+ errorCode + " score:" + score
							: super.toString();
				}
			}

		}

		/**
		 * The constructor check admits only NotePageImpl as a subclass, so every NotePage in use
		 * is built by NotePageImpl.fromBytes.
		 */
		public abstract static class NotePage {
			protected NotePage() {
				Preconditions.checkState(this instanceof NotePageImpl);
			}

			public static NotePage newIntance(byte[] chars) {
				return NotePageImpl.fromBytes(chars);
			}

			public abstract byte[] toByteArray();
		}

		/**
		 * Same rule: only FingerprintImageImpl may extend this, and newIntance delegates to its
		 * fromBytes.
		 */
		public abstract static class FingerprintImage {
			protected FingerprintImage() {
				Preconditions.checkState(this instanceof FingerprintImageImpl);
			}

			public static FingerprintImage newIntance(byte[] bytes) {
				return FingerprintImageImpl.fromBytes(bytes);
			}

			public abstract byte[] toByteArray();
		}

		/**
		 * Only PasswordImpl may extend this; each factory builds a four-byte array in argument
		 * order and passes it to PasswordImpl.fromBytes.
		 */
		public abstract static class Password {
			protected Password() {
				Preconditions.checkState(this instanceof PasswordImpl);
			}

			public static Password newInstanceOfDefaultPassword1() {
				return PasswordImpl.fromBytes(new byte[] { -1, -1, -1, -1 });
			}

			public static Password newInstanceOfDefaultPassword2() {
				return PasswordImpl.fromBytes(new byte[] { 0, 0, 0, 0 });
			}

			public static Password newInstance(byte byte0, byte byte1,
					byte byte2, byte byte3) {
				return PasswordImpl.fromBytes(new byte[] { byte0, byte1, byte2, byte3 });
			}
		}

		/**
		 * Only LibraryStorageInfoImpl may extend this; it exposes the used and unused library slot
		 * indexes as int arrays.
		 */
		public abstract static class LibraryStorageInfo {
			protected LibraryStorageInfo() {
				Preconditions.checkState(this instanceof LibraryStorageInfoImpl);
			}

			public abstract int[] indexesUnusedInLibrary();

			public abstract int[] indexesUsedInLibrary();
		}

		/**
		 * Only FingerprintCharacterImpl may extend this; byte conversion in both directions is
		 * left to that class.
		 */
		public abstract static class FingerprintCharacter {
			protected FingerprintCharacter() {
				Preconditions.checkState(this instanceof FingerprintCharacterImpl);
			}

			public static FingerprintCharacter newIntance(byte[] bytes) {
				return FingerprintCharacterImpl.fromBytes(bytes);
			}

			public abstract byte[] toByteArray();
		}

		/**
		 * Buffer numbers for this API; there is no model buffer constant here.
		 */
		public final static class FingerprintCharacterBuffer {
			public final static int CharacterBufferA = 1;
			public final static int CharacterBufferB = 2;

			/**
			 * Only the lower bound is enforced: 0 or a negative index throws, while 1, 2 and any
			 * larger value pass on to the module.
			 */
			static void checkFingerprintCharacterBuffer(
					int destinationCharacterBuffer) {
				if (destinationCharacterBuffer < CharacterBufferA) {
					throw new IllegalArgumentException(
							"destinationCharacterBuffer[1,3]:"
									+ destinationCharacterBuffer);
				}
			}
		}
	}

}
