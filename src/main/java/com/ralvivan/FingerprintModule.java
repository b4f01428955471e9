/*
 * Drives a fingerprint module over a serial port. A single shared FingerprintModule powers the
 * device through the application's fingerprint handle, opens a FingerprintSession, and hands each
 * operation to that session under its own lock. Each session method encodes a command frame
 * (header, address, package type, length, data, 16-bit sum) and sends it through the transaction
 * for its command code. It then waits up to 1000 ms for a reply frame that FrameParser cut from
 * the incoming bytes, and maps the reply's first payload byte through ErrorNumber to an error enum
 * for that operation. Images and features longer than one frame travel as runs of Data packets
 * closed by an End packet. Callers must get true from init before any other operation and call
 * release afterwards; until then the session field is null and every operation fails its state
 * check.
 */
package com.ralvivan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.ErrorCode;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.FingerprintCharacter;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.FingerprintImage;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.LibraryStorageInfo;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.NotePage;
import com.ralvivan.function.openapi.unstable.FingerprintB.ModuleMode1Api2.Password;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.Logger;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SerialTransceiver;
import com.ralvivan.support.util.Bytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 *
 * 指纹操作类
 * 通过{@link #init() }进行相关初始化--
 * 通过{@link #release() }回收资源
 *
 */
public class FingerprintModule {
	/********************************************************************************************************/
	/**
	 * 指纹设备的初始化，存在供电冲突时不进行初始化
	 * 
	 * @return 无供电冲突且端口已打开时为true
	 */
	public synchronized boolean init() {
		// Stays false both when a power collision is reported and when the new session cannot
		// start.
		boolean result = false;
		// A non-empty set is treated as a power collision, and init then leaves both the device
		// power and any existing session untouched.
		Set<AppContext.PowerType> collisionPowerCollision = AppContext.getInstance().getHandleProvider().getFingerPrintHandle().obtainOrCollision();
		if (collisionPowerCollision.size() > 0) {
			Logger.warn(TAG, "fingerprint init:collision");
		} else {
			// The 50 ms pause after powering on comes before start opens the serial port.
			AppContext.getInstance().getHandleProvider().getFingerPrintHandle().powerOn();
			SystemClock.sleep(50);
			// A session left from an earlier init is stopped first, so its transceiver is closed
			// before the replacement opens the port.
			if (this.session != null) {
				this.session.stop();
			}
			this.session = new FingerprintSession();
			// On a failed start, release powers the device off and clears the session, so the
			// public operations then fail their initialisation check, and init reports false.
			if (!this.session.start()) {// 启动不成功时
				release();
			} else {
				result = true;
			}
		}
		return result;
	}

	
	/**
	 * 回收资源
	 */
	public synchronized void release() {
		// Only when the handle reports that it is held here does release act. It then stops the
		// session, clears it, powers off and gives up the handle, in that order. Otherwise the
		// call has no effect.
		if (AppContext.getInstance().getHandleProvider().getFingerPrintHandle().isObtainedHere()) {
			this.session.stop();
			this.session = null;
			AppContext.getInstance().getHandleProvider().getFingerPrintHandle().powerOff();
			AppContext.getInstance().getHandleProvider().getFingerPrintHandle().relinquish();
		}
	}

	/**
	 * 指纹芯片尝试读取指纹，并将读取到的指纹图像缓存在芯片缓冲区
	 * 
	 * @return 指纹读取结果
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized GetImageError captureFingerprint() throws IOException, TimeoutException {
		// Like every public operation below, this needs an earlier init that returned true,
		// because the session field is null before init and after release.
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The session sends one capture command and waits up to 1000 ms. A module answer such
			// as NoFinger returns as a GetImageError value rather than an exception, while no
			// answer at all raises TimeoutException.
			GetImageError ret = this.session.captureFingerprint();
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "tryCaptureFingerprintOnSensor:" + ret);
			return ret;
		} catch (IOException ex) {
			// I/O and timeout failures are only logged here and rethrown unchanged. No retry or
			// cleanup happens, so the session stays open for the next call.
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "tryCaptureFingerprintOnSensor:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "tryCaptureFingerprintOnSensor:", ex);
			throw ex;
		}
	}

	/**
	 * 将指纹芯片缓冲区中的指纹图像生成特征保存到指纹芯片缓冲区
	 * 
	 * @param destinationCharacterBuffer 目标指纹芯片缓冲区( [A:1,B:2] )
	 * @return 指纹生成状态
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized GenerateCharacterError generateCharacter(int destinationCharacterBuffer) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The session rejects buffer numbers of zero or below before sending. The number goes
			// out as a single byte cast, so 257 would be sent as 1.
			GenerateCharacterError ret = this.session.generateCharacter(destinationCharacterBuffer);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "generateCharacterByImageOnChip:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "generateCharacterByImageOnChip:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "generateCharacterByImageOnChip:", ex);
			throw ex;
		}
	}

	/**
	 * 
	 * 将指纹芯片缓冲区中的指纹特征作比较
	 * 
	 * @return 是否匹配的结果
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized MatchResult matchCharacters() throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The command carries no arguments, so the module compares whatever earlier calls such
			// as generateCharacter(1) and generateCharacter(2) left in its two buffers.
			MatchResult ret = this.session.matchCharacters();
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "matchCharacterBufferAAndB:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "matchCharacterBufferAAndB:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "matchCharacterBufferAAndB:", ex);
			throw ex;
		}
	}

	/**
	 * 
	 * 以指纹芯片缓冲区中的指纹特征为目标，在指纹仓库的[templateIndexOfLibrary,templateIndexOfLibrary+templateCount)范围中搜索指纹
	 * 
	 * @param characterBufferOfSample 指纹特征缓冲区
	 * @param templateIndexOfLibrary 比较索引，取值范围为[0-999]
	 * @param templateCount 比较次数，取值范围为[1-1000]
	 * @return 找到的相同的指纹索引，和该索引与目标比较分数的组合
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized SearchResult search(int characterBufferOfSample, int templateIndexOfLibrary, int templateCount) throws IOException,
			TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// Arguments are range-checked in the session before anything is sent: start 0..999,
			// count 1..1000, and start plus count at most 1000. For example, start 990 with count
			// 10 passes, while count 11 is rejected.
			SearchResult ret = this.session.search(characterBufferOfSample, templateIndexOfLibrary, templateCount);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "search:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "search:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "search:", ex);
			throw ex;
		}
	}

	/**
	 * 
	 * 将指纹芯片缓冲区中的特征合并生成模板
	 * 
	 * @return 合并状态
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized MergeCharacterError mergeCharacters() throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// Only the command byte is sent, so whatever the two character buffers hold at that
			// moment is what the module merges.
			MergeCharacterError ret = this.session.mergeCharacters();
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "mergeCharacterBufferAAndBToModelBuffer:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "mergeCharacterBufferAAndBToModelBuffer:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "mergeCharacterBufferAAndBToModelBuffer:", ex);
			throw ex;
		}
	}

	/**
	 * 
	 * 将指纹芯片缓冲区中的特征存储到指纹仓库,0为起始计数
	 * 
	 * @param sourceCharacterBuffer 指纹芯片缓冲区编号取值[A:1,B:2]
	 * @param destinationTemplateIndexInLibrary 指纹仓库索引取值范围[0-999]
	 * @return 特征存储的状态
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized SaveCharacterToLibraryError saveCharacter(int sourceCharacterBuffer, int destinationTemplateIndexInLibrary)
			throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The session checks that the buffer number is positive and the slot lies in 0..999.
			// It then sends the buffer as one byte and the slot as a two-byte field.
			SaveCharacterToLibraryError ret = this.session.saveCharacter(sourceCharacterBuffer, destinationTemplateIndexInLibrary);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "saveCharacter:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "saveCharacter:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "saveCharacter:", ex);
			throw ex;
		}
	}

	/**
	 * 
	 * 加载指纹特征
	 * 
	 * @param destinationCharacterBuffer 指纹芯片缓冲区编号取值[A:1,B:2]
	 * @param sourceTemplateIndexInLibrary 指纹仓库索引取值范围[0-999]
	 * @return 加载特征从指纹芯片的状态
	 * @throws IOException
	 * @throws TimeoutException
	 * 
	 */
	public synchronized LoadCharacterFromLibraryError loadCharacterFromLibrary(int destinationCharacterBuffer, int sourceTemplateIndexInLibrary)
			throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// Same argument checks and frame layout as saveCharacter. A code this enum does not
			// list, such as NotMatch, comes back as Unknown.
			LoadCharacterFromLibraryError ret = this.session.loadCharacterFromLibrary(destinationCharacterBuffer, sourceTemplateIndexInLibrary);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "loadCharacter:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "loadCharacter:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "loadCharacter:", ex);
			throw ex;
		}
	}

	/**
	 * 获取指定缓冲区中的指纹特征
	 * 
	 * @param sourceCharacterBuffer 指纹芯片缓冲区编号取值[A:1,B:2]
	 * @return 获取指纹特征的结果
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized GetCharacterResult getCharacter(int sourceCharacterBuffer) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// After an Ok acknowledgement the session keeps reading follow-up packets until an End
			// packet arrives, each with its own 1000 ms wait. So a long transfer can still raise
			// TimeoutException after the module has accepted the command.
			GetCharacterResult ret = this.session.getCharacter(sourceCharacterBuffer);
			if (DebugLog.isEnabled()){
				DebugLog.verbose(TAG, "getCharacter:" + ret); 
			}
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "getCharacter:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "getCharacter:", ex);
			throw ex;
		}
	}

	/**
	 * 从调用者加载特征到指纹芯片缓冲区
	 * 
	 * @param destinationCharacterBuffer
	 *            指纹芯片缓冲区编号取值[A:1 ,B:2]
	 * @param sourceTemplate
	 *            指纹特征内容
	 * @return 加载特征的状态
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized LoadCharacterFromCallerError loadCharacterFromCaller(
			int destinationCharacterBuffer, FingerprintCharacter sourceTemplate) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// If the module refuses the command, its mapped code is returned at once and no
			// feature bytes are sent. A null template is rejected before anything goes out.
			LoadCharacterFromCallerError ret = this.session.loadCharacterFromCaller(destinationCharacterBuffer, sourceTemplate);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "loadCharacter:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "loadCharacter:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "loadCharacter:", ex);
			throw ex;
		}
	}

	/**
	 * 获取芯片图像缓冲区内容
	 * 
	 * @return 获得指纹图像信息
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized GetImageResult getImage() throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The returned image is built from the joined payloads of every Data and End packet.
			// Its length is whatever the module sends, and the session logs that length at debug
			// level.
			GetImageResult ret = this.session.getImage();
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "getImage:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "getImage:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "getImage:", ex);
			throw ex;
		}
	}

	/**
	 * 加载指纹图像到指纹芯片缓存区
	 * 
	 * @param sourceImage 指纹图像内容
	 * @return 加载指纹图像至芯片缓存区的状态
	 * @throws IOException
	 * @throws TimeoutException
	 * 
	 */
	public synchronized LoadImageError loadImage(FingerprintImage sourceImage) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// A null image is rejected. The image bytes go out in packets of at most 128 bytes,
			// and after every eighth Data packet that same packet is sent a second time.
			LoadImageError ret = this.session.loadImage(sourceImage);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "loadImage:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "loadImage:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "loadImage:", ex);
			throw ex;
		}
	}

	/**
	 * 保存图像为bmp文件
	 * 
	 * @param sourceImage 指纹图像内容
	 * @param destinationBmpFile 生成bmp图像
	 * @throws IOException
	 * 
	 */
	public synchronized void saveImage(FingerprintImage sourceImage, File destinationBmpFile) throws IOException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// No command reaches the module here; the BMP is produced by BmpCodec.toBmp and
			// written to the file. The session must still exist because the work lives in the
			// session.
			this.session.saveImage(sourceImage, destinationBmpFile);
			return;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "saveImage:", ex);
			throw ex;
		}
	}

	/**
	 * 根据bmp图像文件，得到指纹图像
	 * 
	 * @param sourceBmpFile 指纹图像内容
	 * @return 根据bmp图像文件解析的到的指纹图像对象，文件无法解码时为null
	 */
	public synchronized FingerprintImage loadImageFromBmp(File sourceBmpFile) {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		// Returns null when the platform decoder cannot read the file. Otherwise the picture is
		// scaled to 256 by 360 and packed two pixels per byte, 46080 bytes in all.
		FingerprintImage ret = this.session.loadImageFromBmp(sourceBmpFile);
		if (DebugLog.isEnabled())
			DebugLog.verbose(TAG, "getImage:" + ret);
		return ret;
	}

	/**
	 * 删除指纹芯片仓库的特征模板
	 * 
	 * @param templateStartIndex 指纹特征索引的开始位置编号
	 * @param count 从startIndex开始的指纹特征量
	 * @return 删除特征模板的状态
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized DeleteTemplatesError deleteTemplates(int templateStartIndex, int count) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The session checks that start lies in 0..999, that count is at least 1 and that
			// start plus count is at most 1000. It sends both values as two-byte fields.
			DeleteTemplatesError ret = this.session.deleteTemplates(templateStartIndex, count);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "deleteTemplatesOnChip:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "deleteTemplatesOnChip:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "deleteTemplatesOnChip:", ex);
			throw ex;
		}
	}

	/**
	 * 清空指纹芯片仓库
	 * 
	 * @return 清空指纹芯片仓库的状态
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized DeleteAllTemplatesError deleteAllTemplates() throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// Only the command byte is sent. The module's answer decides the result, for example
			// ClearTempErr when the module reports that code.
			DeleteAllTemplatesError ret = this.session.deleteAllTemplates();
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "deleteAllTemplatesOnChip:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "deleteAllTemplatesOnChip:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "deleteAllTemplatesOnChip:", ex);
			throw ex;
		}
	}

	/**
	 * 
	 * 以指纹芯片缓冲区中的指纹特征为目标，在指纹仓库的[templateIndexOfLibrary,templateIndexOfLibrary+templateCount)范围中高速搜索指纹
	 * 
	 * @param characterBufferOfSample 指纹芯片缓冲区编号取值[A:1,B:2]
	 * @param templateIndexOfLibrary 指纹仓库索引取值范围[0-999]
	 * @param templateCount 查找的长度
	 * @return 快速查找指纹的结果
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized SearchResult searchFast(int characterBufferOfSample, int templateIndexOfLibrary, int templateCount) throws IOException,
			TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// Same range checks and reply layout as search; only the command code sent to the
			// module differs.
			SearchResult ret = this.session.searchFast(characterBufferOfSample, templateIndexOfLibrary, templateCount);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "searchFast:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "searchFast:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "searchFast:", ex);
			throw ex;
		}
	}

	/**
	 * 获取当前指纹仓库特征模板中存在的特征总数
	 * 
	 * @return 获取当前指纹仓库特征模板中存在特征总数
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized GetCountResult getTemplateCount() throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// A non-Ok code gives a result with a null count. An Ok reply with fewer than three
			// payload bytes throws IllegalStateException instead of returning.
			GetCountResult ret = this.session.getTemplateCount();
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "getCountOfTemplatesInLibrary:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "getCountOfTemplatesInLibrary:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "getCountOfTemplatesInLibrary:", ex);
			throw ex;
		}
	}

	/**
	 * 设置指纹密码
	 * 
	 * @param password
	 *            指纹模组的密码
	 * @return 设置指纹模组的密码状态
	 * @throws IOException
	 * @throws TimeoutException
	 * 
	 */
	public synchronized SetPasswordError setPassword(Password password) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The session rejects null and casts the password to PasswordImpl to get its four
			// bytes, so any other Password subclass fails with ClassCastException before sending.
			SetPasswordError ret = this.session.setPassword(password);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "setPassword:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "setPassword:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "setPassword:", ex);
			throw ex;
		}
	}

	/**
	 * 验证指纹密码
	 * 
	 * @param password
	 *            指纹模组的密码
	 * @throws IOException
	 * @throws TimeoutException
	 * @return 验证指纹模组的密码状态
	 */
	public synchronized VerifyPasswordError verifyPassword(Password password) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// When no reply arrives, the session logs a debug line before it throws
			// TimeoutException. Otherwise the module's confirmation code is returned mapped to
			// VerifyPasswordError.
			VerifyPasswordError ret = this.session.verifyPassword(password);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "verifyPassword:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "verifyPassword:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "verifyPassword:", ex);
			throw ex;
		}
	}

	/**
	 * 读取芯片中的用户数据
	 * 
	 * @param sourceUserInfoIndex
	 *            用户信息数据在指纹模组中的存放区域索引,范围[0,15]
	 * @throws IOException
	 * @throws TimeoutException
	 * @return 读取用户数据的结果
	 */
	public synchronized ReadNotePageResult readNotePage(int sourceUserInfoIndex) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The page index must be 0..15. On Ok the session takes the 32 payload bytes after the
			// confirmation code; on any other code the note page is null.
			ReadNotePageResult ret = this.session.readNotePage(sourceUserInfoIndex);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "readNotePage:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "readNotePage:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "readNotePage:", ex);
			throw ex;
		}
	}

	/**
	 * 写入芯片用户数据
	 * 
	 * @param destinationNotePageIndex
	 *            存放区域的页码,范围[0,15]
	 * @param userInfo
	 *            写入芯片的数据
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized WriteNotePageError writeNotePage(int destinationNotePageIndex, NotePage userInfo) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// After checking the page index is 0..15 and the page is non-null, the session sends
			// the index as one byte followed by the page's bytes.
			WriteNotePageError ret = this.session.writeNotePage(destinationNotePageIndex, userInfo);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "writeNotePage:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "writeNotePage:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "writeNotePage:", ex);
			throw ex;
		}
	}

	/**
	 * 设定指纹识别安全等级
	 * 
	 * @param securityLevel
	 *            安全等级,范围[1,5]
	 * @throws IOException
	 * @throws TimeoutException
	 * @return 设定指纹识别安全等级状态
	 */
	public synchronized SetSystemParametersError setSecurityLevel(int securityLevel) throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// Levels outside 1..5 are rejected. The level is written to system register 5 through
			// setSystemParameters.
			SetSystemParametersError ret = this.session.setSecurityLevel(securityLevel);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "setSecurityLevel:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "setSecurityLevel:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "setSecurityLevel:", ex);
			throw ex;
		}
	}

	/**
	 * 将指纹芯片缓冲区中的特征存储在指纹文件中
	 * 
	 * @param sourceCharacterBuffer 指纹芯片缓冲区编号取值[A:1,B:2]
	 * @param destinationCharacterFile 保存指纹文件(长度为512字节)
	 * @return 保存特征文件的状态
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized SaveCharacterError saveCharacterToFile(int sourceCharacterBuffer, File destinationCharacterFile) throws IOException,
			TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The session fetches the feature with getCharacter and writes the file only when that
			// fetch is Ok. A failed fetch returns its mapped code without creating the file.
			SaveCharacterError ret = this.session.saveCharacterToFile(sourceCharacterBuffer, destinationCharacterFile);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "saveCharacter:ok");
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "saveCharacter:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "saveCharacter:", ex);
			throw ex;
		}
	}

	/**
	 * 
	 * 从指纹文件中加载特征到指纹芯片缓冲区
	 * 
	 * @param destinationCharacterBuffer 指纹芯片缓冲区编号取值[A:1,B:2]
	 * @param sourceCharacterFile 加载指纹文件(长度至少为512字节)
	 * @return 指纹加载的状态
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized LoadCharacterFromCallerError loadCharacterFromFile(int destinationCharacterBuffer, File sourceCharacterFile)
			throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// The file must exist, be a readable regular file and hold at least 512 bytes. Only
			// its first 512 bytes are read, then sent through loadCharacterFromCaller.
			LoadCharacterFromCallerError ret = this.session.loadCharacterFromFile(destinationCharacterBuffer, sourceCharacterFile);
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "loadCharacter:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "loadCharacter:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "loadCharacter:", ex);
			throw ex;
		}
	}

	/**
	 * 生成随机数
	 * 
	 * @return 随机数
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized GenerateRandomNumberResult generateRandomNumber() throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		try {
			// On Ok the number comes from the four payload bytes after the confirmation code;
			// otherwise randomNumber is null.
			GenerateRandomNumberResult ret = this.session.generateRandomNumber();
			if (DebugLog.isEnabled())
				DebugLog.verbose(TAG, "generateARandomNumber:" + ret);
			return ret;
		} catch (IOException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "generateARandomNumber:", ex);
			throw ex;
		} catch (TimeoutException ex) {
			if (DebugLog.isEnabled())
				DebugLog.error(TAG, "generateARandomNumber:", ex);
			throw ex;
		}
	}

	/**
	 * 获取指纹库的存储信息
	 * 
	 * @return 获取当前指纹库的存储信息
	 * @throws IOException
	 * @throws TimeoutException
	 */
	public synchronized GetLibraryStorageInfoResult getLibraryStorageInfo() throws IOException, TimeoutException {
		Preconditions.checkState(this.session != null, "Initialize it first please");
		// One result slot per storage region; the module is asked for regions 0 to 3 in that
		// order.
		GetLibraryStorageInfoResult[] raw = new GetLibraryStorageInfoResult[4];
		// 存储信息分4个区域读取
		for (int index = 0; index < raw.length; index++) {
			// The first failing region stops the loop and its own result, with a null info, is
			// returned, so later regions are never queried.
			raw[index] = this.session.getLibraryStorageInfo(index);
			if (raw[index].errorCode != GetLibraryStorageInfoError.Ok) {
				return raw[index];
			}
		}
		// Each region reply carries 32 bitmap bytes, so the four join into 128 bytes, or 1024
		// bits. LibraryStorageInfoImpl keeps only the first 1000 of them as slot flags.
		return (new GetLibraryStorageInfoResult(new FingerprintData.LibraryStorageInfoImpl(Bytes.concat(raw[0].info.infoBytes,
				raw[1].info.infoBytes, raw[2].info.infoBytes, raw[3].info.infoBytes))));
	}

	/**
	 * 
	 * 搜索指纹的结果
	 * 
	 */
	public static final class SearchResult {
		/**
		 * Taken from the reply's confirmation code; whenever it is not Ok, index and score are
		 * both null.
		 */
		public final SearchError errorCode;
		/**
		 * Library slot of the match, read from payload bytes 1 and 2 of an Ok reply.
		 */
		public final Integer index;
		/**
		 * Match score, read from payload bytes 3 and 4 of an Ok reply.
		 */
		public final Integer score;

		/**
		 * Used for every non-Ok code, leaving index and score null.
		 */
		public SearchResult(SearchError errorCode) {
			this(errorCode, null, null);
		}

		/**
		 * Used only for an Ok reply, which always carries both numbers.
		 */
		public SearchResult(Integer indexOfTemplatesInLibrary, Integer score) {
			this(SearchError.Ok, indexOfTemplatesInLibrary, score);
		}

		public SearchResult(SearchError errorCode, Integer indexOfTemplatesInLibrary, Integer score) {
			this.errorCode = errorCode;
			this.index = indexOfTemplatesInLibrary;
			this.score = score;
		}

		@Override
		public String toString() {
			return "ResultOfSearchInner[errorCode:" + errorCode + " indexOfTemplatesInLibrary:" + index + " score:" + score;
		}
	}

	/**
	 * 与指纹模组的通信会话
	 * 
	 */
	private static final class FingerprintSession {
		/**
		 * One transceiver per session, set up from the fingerprint handle's serial settings when
		 * the session object is created. start and stop open and close it, and every command
		 * travels through it.
		 */
		private final SerialTransceiver<CommandCode, AckType, ResponseFrame> transceiver = SerialTransceiver.create(AppContext.getInstance().getHandleProvider()
				.getFingerPrintHandle().getSerialPortConfig());

		public synchronized boolean start() {
			boolean result = true;
			// Closing before opening means a repeated start on the same session begins from a
			// fresh open.
			this.transceiver.close();
			try {
				this.transceiver.open();
				// One transaction per command code, which every command looks up with lookup
				// before sending.
				for (CommandCode code : CommandCode.values()) {
					this.transceiver.register(code, new CommandTransaction());
				}
				// FrameParser turns the raw incoming bytes into ResponseFrame objects that the
				// transactions later poll.
				this.transceiver.setResponsePicker(new FrameParser());
			} catch (IOException ex) {
				// An open failure is reported only through the false result and a printed stack
				// trace. The transceiver is closed again so nothing stays half open.
				result = false;
				ex.printStackTrace();
				stop();
			}
			return result;
		}

		public void stop() {
			this.transceiver.close();
		}

		/**
		 * 指纹芯片尝试读取指纹，并将读取到的指纹图像缓存在芯片缓冲区
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized GetImageError captureFingerprint() throws IOException, TimeoutException {
			// Every command method follows the same sequence: look up its transaction, reset it,
			// send the encoded frame, then wait up to 1000 ms. A null from the wait is turned into
			// TimeoutException.
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.TryCaptureFingerprintOnSensor);
			transaction.reset();
			// Encodes a Cmd packet whose data is just the command byte. Here the length field is
			// 3, and the checksum is package type 1 plus length bytes summing to 3 plus data byte
			// 1, that is 5.
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.TryCaptureFingerprintOnSensor.code).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			// Only payload byte 0 decides the result; any further payload bytes are ignored.
			return GetImageError.fromError(ret.getErrorNumber());
		}

		/**
		 * 生成特征码
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized GenerateCharacterError generateCharacter(int destinationCharacterBuffer) throws IOException, TimeoutException {
			Preconditions.checkArgument(destinationCharacterBuffer > 0);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.GenerateCharacterByImageOnChip);
			transaction.reset();
			// The buffer number follows the command byte as one byte, so the data is two bytes
			// long and the length field is 4.
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.GenerateCharacterByImageOnChip.code,
					new byte[][] { new byte[] { (byte) (destinationCharacterBuffer) } }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			GenerateCharacterError ec = GenerateCharacterError.fromError(ret.getErrorNumber());
			return ec;
		}

		/**
		 * 精确比对缓冲区A与缓冲区B中的特征
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 * @return 操作的错误代码以及比对得分的组合
		 */
		public synchronized MatchResult matchCharacters() throws IOException, TimeoutException {
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.MatchCharacterBufferAAndB);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.MatchCharacterBufferAAndB.code).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			MatchCharacterError ec = MatchCharacterError.fromError(ret.getErrorNumber());
			// The score follows the confirmation code; a reply holding only the code has none.
			if (ret.payload.length < 3) {
				return new MatchResult(ec);
			}
			// Payload bytes 1 and 2 are combined by Bytes.toInt into the score.
			int score = Bytes.toInt(ret.payload[1], ret.payload[2]);
			return new MatchResult(ec, Integer.valueOf(score));
		}

		public synchronized SearchResult search(int characterBufferOfSample, int templateIndexOfLibrary, int templateCount) throws IOException,
				TimeoutException {

			Preconditions.checkArgument(characterBufferOfSample > 0);
			Preconditions.checkArgument(0 <= templateIndexOfLibrary && templateIndexOfLibrary <= 999);
			Preconditions.checkArgument(1 <= templateCount && templateCount <= 1000);
			// The sum check ties the two ranges together so the searched window never passes slot
			// 999. Start 500 with count 600 passes each separate check but fails here.
			Preconditions.checkArgument(0 <= (templateIndexOfLibrary + templateCount) && (templateIndexOfLibrary + templateCount) <= 1000);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.Search);
			transaction.reset();
			// After the command byte come one byte for the buffer, two for the start and two for
			// the count. That makes 6 data bytes and a length field of 8.
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.Search.code,
					new byte[][] { Bytes.toBytes(characterBufferOfSample, 1), Bytes.toBytes(templateIndexOfLibrary, 2),
							Bytes.toBytes(templateCount, 2) }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			SearchError ec = SearchError.fromError(ret.getErrorNumber());
			if (ec != SearchError.Ok) {
				return new SearchResult(ec);
			} else {
				// An Ok reply is read as code, two-byte slot index and two-byte score, from
				// payload bytes 1 to 4.
				int index = Bytes.toInt(ret.payload[1], ret.payload[2]);
				int score = Bytes.toInt(ret.payload[3], ret.payload[4]);
				return new SearchResult(index, score);
			}
		}

		/**
		 * 合并缓冲区中的特征生成模板
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized MergeCharacterError mergeCharacters() throws IOException, TimeoutException {
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.MergeCharacterBufferAAndBToModelBuffer);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.MergeCharacterBufferAAndBToModelBuffer.code).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			return MergeCharacterError.fromError(ret.getErrorNumber());
		}

		/**
		 * 存储模板到数据库
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized SaveCharacterToLibraryError saveCharacter(int sourceCharacterBuffer, int destinationTemplateIndexInLibrary)
				throws IOException, TimeoutException {
			Preconditions.checkArgument(sourceCharacterBuffer > 0);
			Preconditions.checkArgument(0 <= destinationTemplateIndexInLibrary && destinationTemplateIndexInLibrary <= 999);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.SaveCharacterToLibrary);
			transaction.reset();
			// The data is the buffer as one byte, then the slot as two bytes; the check above
			// keeps the slot within 0..999.
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.SaveCharacterToLibrary.code,
					new byte[][] { Bytes.toBytes(sourceCharacterBuffer, 1), Bytes.toBytes(destinationTemplateIndexInLibrary, 2) }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			return SaveCharacterToLibraryError.fromError(ret.getErrorNumber());
		}

		/**
		 * 从数据库加载特征码
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized LoadCharacterFromLibraryError loadCharacterFromLibrary(int destinationCharacterBuffer, int sourceTemplateIndexInLibrary)
				throws IOException, TimeoutException {
			Preconditions.checkArgument(destinationCharacterBuffer > 0);
			Preconditions.checkArgument(0 <= sourceTemplateIndexInLibrary && sourceTemplateIndexInLibrary <= 999);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.LoadCharacterFromLibraryToBuffer);
			transaction.reset();
			// Same frame layout as saveCharacter; only the command code differs.
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd,
					CommandCode.LoadCharacterFromLibraryToBuffer.code,
					new byte[][] { Bytes.toBytes(destinationCharacterBuffer, 1), Bytes.toBytes(sourceTemplateIndexInLibrary, 2) }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			return LoadCharacterFromLibraryError.fromError(ret.getErrorNumber());
		}

		/**
		 * 读取特征文件
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized GetCharacterResult getCharacter(int sourceCharacterBuffer) throws IOException, TimeoutException {
			Preconditions.checkArgument(sourceCharacterBuffer > 0);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.GetCharacter);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.GetCharacter.code,
					new byte[][] { Bytes.toBytes(sourceCharacterBuffer, 1) }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			// Here Ok only means the module will stream the feature; the feature bytes arrive in
			// later frames.
			GetCharacterError ec = GetCharacterError.fromError(ret.getErrorNumber());
			if (ec == GetCharacterError.Ok) {
				Bytes.Builder bb = Bytes.builder();
				while (true) {
					// Each follow-up frame gets a fresh 1000 ms wait, so the total time grows with
					// the number of packets.
					ResponseFrame fp = transaction.awaitResponse(1000);
					if (fp == null) {
						throw new TimeoutException();
					}
					// The package id is masked to an unsigned value before lookup; an id that
					// matches no PackageType gives null.
					CommandFrame.PackageType pi = CommandFrame.PackageType.fromCode(0xFF & fp.packageId);
					switch (pi) {
					case Data:
						bb.append(fp.payload);
						break;
					case End:
						bb.append(fp.payload);
						break;
					// Other package types, such as a stray Cmd or Ack frame, add nothing and do
					// not end the loop.
					default:

						break;
					}
					// The End packet's payload was appended just above, so the feature is all Data
					// payloads followed by the End payload.
					if (pi == CommandFrame.PackageType.End)
						break;
				}
				return new GetCharacterResult(FingerprintCharacter.newIntance(bb.build()));
			} else {
				return new GetCharacterResult(ec);
			}
		}

		/**
		 * 写入特征文件
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized LoadCharacterFromCallerError loadCharacterFromCaller(
				int destinationCharacterBuffer, FingerprintCharacter sourceTemplate) throws IOException, TimeoutException {
			Preconditions.checkArgument(destinationCharacterBuffer > 0);
			Preconditions.checkArgument(null != sourceTemplate);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.loadCharacterFromCallerToBuffer);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.loadCharacterFromCallerToBuffer.code,
					new byte[][] { new byte[] { (byte) destinationCharacterBuffer } }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			// A refused command returns the mapped code here and sends no feature data.
			LoadCharacterFromCallerError err = LoadCharacterFromCallerError.fromError(ret.getErrorNumber());
			if (LoadCharacterFromCallerError.Ok == err) {
				byte[] data = sourceTemplate.toByteArray();
				// Streams the 512-byte feature to the module after it has accepted the command.
				// Each packet holds at most 128 bytes, the module's packet size as in loadImage,
				// and the last packet is marked End. For 512 bytes this sends three 128-byte Data
				// packets and one 128-byte End. If exactly 128 bytes remain, that packet becomes
				// End. No reply is awaited for the data packets, so Ok here only means every
				// packet was written.
				for (int i = 0; i < data.length;) {
					int left = data.length - i;
					byte[] payload;
					CommandFrame.PackageType pi;
					if (left > 128) {
						payload = Arrays.copyOfRange(data, i, i + 128);
						pi = CommandFrame.PackageType.Data;
						i += 128;
					} else if (left == 128) {
						payload = Arrays.copyOfRange(data, i, i + 128);
						pi = CommandFrame.PackageType.End;
						i += 128;
					} else {
						payload = Arrays.copyOfRange(data, i, i + left);
						pi = CommandFrame.PackageType.End;
						i += left;
					}
					byte[] commandFrame1 = new CommandFrame(pi, new byte[][] { payload }).encode();
					transaction.send(commandFrame1);
				}
				err = LoadCharacterFromCallerError.Ok;
			}
			return err;
		}

		/**
		 * 读取指纹图片
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized GetImageResult getImage() throws IOException, TimeoutException {
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.GetImage);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.GetImage.code).encode();
			transaction.send(commandFrame);
			ResponseFrame rsp = transaction.awaitResponse(1000);
			if (rsp == null) {
				throw new TimeoutException();
			}
			GetImageError ec = GetImageError.fromError(rsp.getErrorNumber());
			if (ec != GetImageError.Ok) {
				return new GetImageResult(ec);
			} else {
				Bytes.Builder bb = Bytes.builder();
				CommandFrame.PackageType pi;
				// Same packet loop as getCharacter, written as a do-while that stops right after
				// the End packet.
				do {
					ResponseFrame fp = transaction.awaitResponse(1000);
					if (fp == null) {
						throw new TimeoutException();
					}
					pi = CommandFrame.PackageType.fromCode(0xFF & fp.packageId);
					switch (pi) {
					case Data:
						bb.append(fp.payload);
						break;
					case End:
						bb.append(fp.payload);
						break;
					default:
						break;
					}
				} while (pi != CommandFrame.PackageType.End);
				// The total length is logged at debug level, which shows how many image bytes the
				// module delivered.
				byte[] simplifiedRet = bb.build();
				if (DebugLog.isEnabled())
					DebugLog.debug(TAG, "收到的数据总长度：" + simplifiedRet.length);
				return new GetImageResult(FingerprintImage.newIntance(simplifiedRet));
			}
		}

		/**
		 * Writes one system register. The frame data is the command byte, the register number and
		 * a one-byte value; setSecurityLevel(3), for example, sends register 5 with value 3.
		 */
		private synchronized SetSystemParametersError setSystemParameters(int id, byte data) throws IOException, TimeoutException {
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.SetSystemParameters);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd,
					CommandCode.SetSystemParameters.code,
					new byte[][] { new byte[] { (byte) id }, new byte[] { data } }).encode();
			transaction.send(commandFrame);
			ResponseFrame rsp = transaction.awaitResponse(1000);
			if (rsp == null) {
				throw new TimeoutException();
			}
			SetSystemParametersError rslt = SetSystemParametersError.fromError(rsp.getErrorNumber());
			return rslt;
		}

		/**
		 * Reads the module's system parameter block. On a timeout or a non-Ok code it returns null
		 * instead of throwing. The payload after the confirmation code must be exactly 16 bytes,
		 * or SystemParameters throws IllegalArgumentException.
		 */
		@SuppressWarnings("unused")
		private synchronized SystemParameters readSystemParameters() throws IOException {
			SystemParameters ret = null;
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.ReadSystemParameters);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd,
					CommandCode.ReadSystemParameters.code).encode();
			transaction.send(commandFrame);
			ResponseFrame rsp = transaction.awaitResponse(1000);
			if (rsp != null) {
				GetCountError ec = GetCountError.fromError(rsp.getErrorNumber());
				if (ec == GetCountError.Ok) {
					byte[] payload = rsp.payload;
					ret = new SystemParameters(Bytes.subArray(payload,
							1,
							payload.length));
					if (DebugLog.isEnabled())
						DebugLog.debug(TAG, ret.toString());
				}
			}
			return ret;
		}

		/**
		 * 写入指纹图片
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized LoadImageError loadImage(FingerprintImage sourceImage) throws IOException, TimeoutException {
			Preconditions.checkArgument(null != sourceImage);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.LoadImage);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.LoadImage.code).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (null == ret) {
				throw new TimeoutException();
			}
			LoadImageError err = LoadImageError.fromError(ret.getErrorNumber());
			if (LoadImageError.Ok == err) {
				byte[] data = sourceImage.toByteArray();
				if (DebugLog.isEnabled())
					DebugLog.debug(TAG, "将要发送的数据总长度：" + data.length);
				// The image is cut into packets of at most 128 bytes. The last one, full or short,
				// is marked End and every earlier one Data.
				for (int i = 0; i < data.length;) {
					int left = data.length - i;
					byte[] payload;
					CommandFrame.PackageType pi;
					if (left > 128) {
						payload = Arrays.copyOfRange(data, i, i + 128);
						pi = CommandFrame.PackageType.Data;
						i += 128;
					} else if (left == 128) {
						payload = Arrays.copyOfRange(data, i, i + 128);
						pi = CommandFrame.PackageType.End;
						i += 128;
					} else {
						payload = Arrays.copyOfRange(data, i, i + left);
						pi = CommandFrame.PackageType.End;
						i += left;
					}
					// i counts the bytes already sent, so i / 128 is the number of packets so far,
					// and the repeat below fires after packets 8, 16, 24 and so on while they are
					// Data. A 46080-byte image makes 360 packets with the last one End, so packets
					// 8 to 352 in steps of 8 go out twice, 44 extra sends in all.
					byte[] commandFrame1 = new CommandFrame(pi, new byte[][] { payload }).encode();
					/*
					 * 逐包发送
					 */
					transaction.send(commandFrame1);
					/*
					 * 每发送8个数据包后,重复发送当前包
					 */
					if (pi == CommandFrame.PackageType.Data && (!(i == 0)) && (((i / 128) % 8) == 0)) {
						if (DebugLog.isEnabled())
							DebugLog.debug(TAG, "将要发送的数据加间8：");
						transaction.send(commandFrame1);
					}
				}
				err = LoadImageError.Ok;
			}
			return err;
		}

		/**
		 * 将指纹图像保存为bmp文件
		 * 
		 * @param destinationBmpFile 保存指纹图片
		 * @throws IOException
		 */
		public synchronized void saveImage(FingerprintImage sourceImage, File destinationBmpFile) throws IOException {
			Preconditions.checkArgument(null != sourceImage);
			Preconditions.checkArgument(null != destinationBmpFile);
			// Opening the stream creates or truncates the file before the BMP is built, so a
			// failure while encoding leaves it empty.
			FileOutputStream fos = new FileOutputStream(destinationBmpFile);
			try {
				fos.write(BmpCodec.toBmp(sourceImage.toByteArray()));
			} finally {
				try {
					// A close failure is printed rather than thrown, so the method can still
					// return normally afterwards.
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * 读取指纹图片为FingerprintImage对象
		 */
		public synchronized FingerprintImage loadImageFromBmp(File sourceBmpFile) {
			Preconditions.checkArgument(null != sourceBmpFile);
			// decodeFile gives null for files the platform cannot decode, which leads to a null
			// result rather than an exception.
			Bitmap bitmap = BitmapFactory.decodeFile(sourceBmpFile.getAbsolutePath());
			FingerprintImage image;
			if (bitmap == null) {
				image = null;
			} else {
				// Scales without filtering, since the last argument is false, to the fixed 256 by
				// 360 size whatever the source's proportions.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 256, 360, false);
				int width = 256;
				int height = 360;
				byte[] bytes = new byte[width * height];
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						int color = scaledBitmap.getPixel(col, row);
						int cr, cg, cb;
						// Red, green and blue come from the ARGB int and alpha is ignored. The
						// gray level is their plain average, e.g. (200 + 100 + 30) / 3 = 110.
						cr = (color >> 16) & 0xff;
						cg = (color >> 8) & 0xff;
						cb = (color >> 0) & 0xff;
						int gray = (cr + cg + cb) / 3;
						// Pixels are stored row by row, top row first, 256 per row.
						bytes[row * width + col] = (byte) gray;
					}
				}
				// Both bitmaps are recycled once their pixels are copied, freeing their native
				// memory before packing.
				bitmap.recycle();
				scaledBitmap.recycle();
				// 每两个像素的高4位合并为一个字节
				byte[] ret = new byte[bytes.length / 2];
				for (int i = 0; i < ret.length; i++) {
					byte b0 = bytes[i * 2];
					byte b1 = bytes[i * 2 + 1];
					// The first pixel keeps its high nibble in the high half and the second's high
					// nibble moves to the low half. 0xA7 and 0x3C give 0xA0 | 0x03 = 0xA3, and
					// both low nibbles are lost.
					b0 = (byte) (b0 & 0xF0);
					// The mask removes the sign bits that >> carries in for gray levels of 128 and
					// up: 0xC8 shifts to 0xFC and masks to 0x0C.
					b1 = (byte) ((b1 >> 4) & 0xf);
					ret[i] = (byte) (b0 | b1);
				}
				image = FingerprintImage.newIntance(ret);
			}
			return image;
		}

		/**
		 * 删除指定模板
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized DeleteTemplatesError deleteTemplates(int templateStartIndex, int count) throws IOException, TimeoutException {
			// The start must lie in 0..999 and, below, start plus count must be at most 1000.
			Preconditions.checkArgument(0 <= templateStartIndex && templateStartIndex <= 999);
			Preconditions.checkArgument(1 <= count && templateStartIndex <= 1000);
			Preconditions.checkArgument(0 <= (templateStartIndex + count) && (templateStartIndex + count) <= 1000);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.DeleteTemplatesOnChip);
			transaction.reset();
			// Start and count go out as two-byte fields after the command byte.
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.DeleteTemplatesOnChip.code,
					new byte[][] { Bytes.toBytes(templateStartIndex, 2), Bytes.toBytes(count, 2) }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			return DeleteTemplatesError.fromError(ret.getErrorNumber());
		}

		/**
		 * 删除所有模板
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized DeleteAllTemplatesError deleteAllTemplates() throws IOException, TimeoutException {
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.DeleteAllTemplatesOnChip);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.DeleteAllTemplatesOnChip.code).encode();
			transaction.send(commandFrame);
			ResponseFrame rsp = transaction.awaitResponse(1000);
			if (rsp == null) {
				throw new TimeoutException();
			}
			return DeleteAllTemplatesError.fromError(rsp.getErrorNumber());
		}

		/**
		 * 以指纹特征在指定范围高速搜索匹配特征
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 * @return 操作的错误代码以及特征的索引、相似度的组合
		 */
		public synchronized SearchResult searchFast(int characterBufferOfSample, int templateIndexOfLibrary, int templateCount) throws IOException,
				TimeoutException {
			// Same range rules as search, so a start of 999 allows only a count of 1.
			Preconditions.checkArgument(characterBufferOfSample > 0);
			Preconditions.checkArgument(0 <= templateIndexOfLibrary && templateIndexOfLibrary <= 999);
			Preconditions.checkArgument(1 <= templateCount && templateCount <= 1000);
			Preconditions.checkArgument(0 <= (templateIndexOfLibrary + templateCount) && (templateIndexOfLibrary + templateCount) <= 1000);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.HiSpeedSearch);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.HiSpeedSearch.code,
					new byte[][] { Bytes.toBytes(characterBufferOfSample, 1), Bytes.toBytes(templateIndexOfLibrary, 2),
							Bytes.toBytes(templateCount, 2) }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			SearchError ec = SearchError.fromError(ret.getErrorNumber());
			if (ec != SearchError.Ok) {
				return new SearchResult(ec);
			} else {
				int index = Bytes.toInt(ret.payload[1], ret.payload[2]);
				int score = Bytes.toInt(ret.payload[3], ret.payload[4]);
				return new SearchResult(index, score);
			}
		}

		/**
		 * 读取有效模板个数
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized GetCountResult getTemplateCount() throws IOException, TimeoutException {
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.GetCountOfTemplatesInLibrary);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.GetCountOfTemplatesInLibrary.code).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			GetCountError rslt = GetCountError.fromError(ret.getErrorNumber());
			if (rslt == GetCountError.Ok) {
				byte[] payload = ret.payload;
				// An Ok reply must carry the two count bytes after the code; a shorter payload
				// throws instead of returning a result.
				if (payload.length < 3) {
					throw new IllegalStateException("unknown payload format,cmd:"
							+ Bytes.toHexString((new byte[] { CommandCode.GetCountOfTemplatesInLibrary.code }))
							+ " payload:" + Bytes.toHexString((payload)));
				} else {
					// The count comes from payload bytes 1 and 2.
					return new GetCountResult(Bytes.toInt(payload[1], payload[2]));
				}
			} else {
				return new GetCountResult(rslt);
			}
		}

		/**
		 * 设置系统密码
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized SetPasswordError setPassword(Password password) throws IOException, TimeoutException {
			Preconditions.checkArgument(null != password);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.SetPassword);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.SetPassword.code,
					new byte[][] { ((FingerprintData.PasswordImpl) FingerprintData.PasswordImpl.class.cast(password)).getBytes() }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			return SetPasswordError.fromError(ret.getErrorNumber());
		}

		/**
		 * 系统验证密码
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized VerifyPasswordError verifyPassword(Password password) throws IOException, TimeoutException {
			Preconditions.checkArgument(null != password);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.VerifyPassword);
			transaction.reset();
			// Built exactly like the setPassword frame, with the verify command code in place of
			// the set code.
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.VerifyPassword.code,
					new byte[][] { ((FingerprintData.PasswordImpl) FingerprintData.PasswordImpl.class.cast(password)).getBytes() }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				if (DebugLog.isEnabled())
					DebugLog.debug(TAG, "system01_verifyPassword:" + (null));
				throw new TimeoutException();
			} else {
				return VerifyPasswordError.fromError(ret.getErrorNumber());
			}
		}

		/**
		 * 读用户信息
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized ReadNotePageResult readNotePage(int sourceUserInfoIndex) throws IOException, TimeoutException {
			Preconditions.checkArgument(sourceUserInfoIndex >= 0 && sourceUserInfoIndex <= 15);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.readNotePage);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.readNotePage.code,
					new byte[][] { Bytes.toBytes(sourceUserInfoIndex, 1) }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			ReadNotePageError ec = ReadNotePageError.fromError(ret.getErrorNumber());
			// On Ok, payload bytes 1 to 32 become the note page, which NotePageImpl copies into
			// its fixed 32-byte array.
			return ec == ReadNotePageError.Ok ? new ReadNotePageResult(FingerprintData.NotePageImpl.fromBytes(Bytes.subArray(ret.payload, 1,
					1 + 32))) : new ReadNotePageResult(ec);
		}

		/**
		 * 写入用户信息
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized WriteNotePageError writeNotePage(int destinationNotePageIndex, NotePage userInfo) throws IOException, TimeoutException {
			Preconditions.checkArgument(destinationNotePageIndex >= 0 && destinationNotePageIndex <= 15);
			Preconditions.checkArgument(null != userInfo);
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.WriteNotePage);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd,
					CommandCode.WriteNotePage.code,
					new byte[][] { Bytes.toBytes(destinationNotePageIndex, 1),
							userInfo.toByteArray() }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			WriteNotePageError ec = WriteNotePageError.fromError(ret.getErrorNumber());
			return ec;
		}

		/**
		 * 指纹识别安全等级
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized SetSystemParametersError setSecurityLevel(int securityLevel) throws IOException, TimeoutException {
			Preconditions.checkArgument(1 <= securityLevel && securityLevel <= 5);
			// 寄存器5为安全等级
			SetSystemParametersError ret = this.setSystemParameters(5, (byte) securityLevel);
			return ret;
		}

		/**
		 * 将特征码保存到文件
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized SaveCharacterError saveCharacterToFile(int sourceCharacterBuffer, File destinationCharacterFile) throws IOException,
				TimeoutException {
			Preconditions.checkArgument(sourceCharacterBuffer > 0);
			Preconditions.checkArgument(null != destinationCharacterFile);
			// Calling getCharacter on this same session is allowed because Java monitors are
			// reentrant.
			GetCharacterResult fp = this.getCharacter(sourceCharacterBuffer);
			if (fp.errorCode != GetCharacterError.Ok) {
				// A failed fetch is mapped through its ErrorNumber, so
				// GetCharacterError.VerifyPasswordPlease becomes
				// SaveCharacterError.VerifyPasswordPlease, and no file is opened.
				return SaveCharacterError.fromError(fp.errorCode.getError());
			}
			// Unlike saveImage, a failure while closing this stream propagates as IOException.
			FileOutputStream fos = new FileOutputStream(destinationCharacterFile);
			try {
				fos.write(fp.character.toByteArray());
			} finally {
				fos.close();
			}
			// The fetch was Ok at this point, so the mapping gives SaveCharacterError.Ok.
			return SaveCharacterError.fromError(fp.errorCode.getError());
		}

		/**
		 * 从特征码文件加载特征码
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized LoadCharacterFromCallerError loadCharacterFromFile(int destinationCharacterBuffer, File sourceCharacterFile)
				throws IOException, TimeoutException {
			Preconditions.checkArgument(destinationCharacterBuffer > 0);
			Preconditions.checkArgument(null != sourceCharacterFile);
			Preconditions.checkArgument(sourceCharacterFile.exists());
			Preconditions.checkArgument(sourceCharacterFile.isFile());
			Preconditions.checkArgument(sourceCharacterFile.canRead());
			// Longer files are accepted; only the first 512 bytes are used.
			Preconditions.checkArgument(512 <= sourceCharacterFile.length());
			FileInputStream fis = new FileInputStream(sourceCharacterFile);
			byte[] fpb = new byte[512];
			int total = 0;
			try {
				do {
					// read may return fewer bytes than asked, so the loop keeps filling from
					// offset total until 512 bytes are in. Reaching end of file first raises
					// IOException.
					int step = fis.read(fpb, total, fpb.length - total);
					if (step < 0) {
						throw new IOException();
					}
					total += step;
				} while (total != fpb.length);
			} finally {
				fis.close();
			}
			FingerprintCharacter fpc = FingerprintCharacter.newIntance(fpb);
			// The nested call runs inside the same reentrant lock and sends the 512 bytes as a
			// caller-supplied feature.
			LoadCharacterFromCallerError ret = this.loadCharacterFromCaller(destinationCharacterBuffer, fpc);
			return ret;
		}

		/**
		 * 生成随机数
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		public synchronized GenerateRandomNumberResult generateRandomNumber() throws IOException, TimeoutException {
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.GenerateARandomNumber);
			transaction.reset();
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd, CommandCode.GenerateARandomNumber.code).encode();
			transaction.send(commandFrame);
			ResponseFrame rsp = transaction.awaitResponse(1000);
			if (rsp == null) {
				throw new TimeoutException();
			}
			GenerateRandomNumberError ec = GenerateRandomNumberError.fromError(rsp.getErrorNumber());
			if (GenerateRandomNumberError.Ok == ec) {
				// Payload bytes 1 to 4 are combined into one int by Bytes.toInt.
				return new GenerateRandomNumberResult(Bytes.toInt(Bytes.subArray(rsp.payload,
						1,
						1 + 4)));
			} else {
				return new GenerateRandomNumberResult(ec);
			}
		}

		/**
		 * 获取芯片的模板使用情况
		 * 
		 * @throws IOException
		 * @throws TimeoutException
		 */
		private synchronized GetLibraryStorageInfoResult getLibraryStorageInfo(int region) throws IOException, TimeoutException {
			final CommandTransaction transaction = (CommandTransaction) this.transceiver.lookup(CommandCode.GetLibraryStorageInfo);
			transaction.reset();
			// The region number goes out as a single byte; the public getLibraryStorageInfo asks
			// for regions 0 to 3.
			byte[] commandFrame = new CommandFrame(CommandFrame.PackageType.Cmd,
					CommandCode.GetLibraryStorageInfo.code,
					new byte[][] { new byte[] { (byte) region } }).encode();
			transaction.send(commandFrame);
			ResponseFrame ret = transaction.awaitResponse(1000);
			if (ret == null) {
				throw new TimeoutException();
			}
			GetLibraryStorageInfoError ec = GetLibraryStorageInfoError.fromError(ret.getErrorNumber());
			// A non-Ok code gives a null info. On Ok, 32 bitmap bytes are taken from payload index
			// 1 onward.
			return ec != GetLibraryStorageInfoError.Ok ? new GetLibraryStorageInfoResult(ec) :
					new GetLibraryStorageInfoResult(new FingerprintData.LibraryStorageInfoImpl(new byte[][] { Bytes.subArray(
							ret.payload, 1, 1 + 32) }));
		}

		/**
		 * Converts the module's packed image, two 4-bit pixels per byte, into an 8-bit grayscale
		 * BMP with a 256-entry gray palette.
		 */
		private static class BmpCodec {

			/**
			 * Expands each byte into two 8-bit pixels: the high nibble stays in place and the low
			 * nibble moves up, so 0xA3 becomes 0xA0 and 0x30. The output is twice the input
			 * length.
			 */
			public static byte[] packNibbles(byte[] bytesOfData) {
				byte[] bytesOfProcessed = new byte[bytesOfData.length * 2];
				for (int i = 0; i < bytesOfData.length; i++) {
					bytesOfProcessed[i * 2] = (byte) (bytesOfData[i] & 0xF0);
					bytesOfProcessed[i * 2 + 1] = (byte) ((bytesOfData[i] & 0xF) << 4);
				}
				return bytesOfProcessed;
			}

			/**
			 * Swaps the two 2-byte halves of each 4-byte group, so 01 02 03 04 becomes 03 04 01
			 * 02. When the length is not a multiple of 4, the last one to three bytes of the
			 * result stay zero.
			 */
			public byte[] swapWords(byte[] bytesOfData) {
				byte[] ret = new byte[bytesOfData.length];
				for (int i = 0; i < bytesOfData.length / 4; i++) {
					ret[i * 4 + 0] = bytesOfData[i * 4 + 2];
					ret[i * 4 + 1] = bytesOfData[i * 4 + 3];
					ret[i * 4 + 2] = bytesOfData[i * 4 + 0];
					ret[i * 4 + 3] = bytesOfData[i * 4 + 1];
				}
				return ret;
			}

			/**
			 * Builds the 54-byte BMP header and a 1024-byte palette, so pixel data starts at
			 * offset 1078, the value written into the data-offset field.
			 */
			public static byte[] bmpHeader(int widthByPix, int hightByPix) {
				ByteBuffer bb = ByteBuffer.allocate(54 + 1024);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb = bb.put((byte) 'B').put((byte) 'M');
				bb.putInt(0);// file size, left 0
				bb.putShort((short) 0).putShort((short) 0);
				bb.putInt(54 + 1024);
				// 40 is the size of the BITMAPINFOHEADER that follows the 14-byte file header.
				bb.putInt(40);
				bb.putInt(widthByPix);
				// A positive height tells BMP readers that rows are stored bottom-up, which is why
				// toBmp flips the rows first.
				bb.putInt(hightByPix);
				bb.putShort((short) 1);// planes
				bb.putShort((short) 8);// bit count
				bb.putInt(0);// compression
				bb.putInt(0);// size of image
				bb.putInt(0);// horizontal resolution
				bb.putInt(0);// vertical resolution
				bb.putInt(0);// use all of color table
				bb.putInt(0);// all color are important
				// Palette entry i is the gray color (i, i, i) with a zero reserved byte, so each
				// pixel byte shows as its own gray level.
				for (int i = 0; i <= 255; i++) {
					bb.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
				}
				return bb.array();
			}

			public static byte[] flipRows(byte[] bs) {
				// Lengths that are not whole 256-byte rows are rejected with
				// IllegalArgumentException.
				if (bs.length % 256 != 0)
					throw new IllegalArgumentException();
				int rows = bs.length / 256;
				byte[] ret = new byte[bs.length];
				for (int row = 0; row < rows; row++) {
					// Row 0 lands at the end and the last row at the start; with 360 rows, row 0
					// goes to position 359.
					System.arraycopy(bs, row * 256, ret, (rows - row - 1) * 256, 256);
				}
				return ret;
			}

			public static byte[] toBmp(byte[] bytesOfData) {
				// A 46080-byte image becomes 92160 pixel bytes, exactly 360 rows of 256.
				byte[] bytesOfProcessed = packNibbles(bytesOfData);
				bytesOfProcessed = flipRows(bytesOfProcessed);
				int rows = bytesOfProcessed.length / 256;
				// Only the header's height is capped at 360 rows; all pixel bytes are still
				// appended after the header.
				if (rows > 360)
					rows = 360;
				byte[] head = bmpHeader(256, rows);
				ByteBuffer bb = ByteBuffer.allocate(head.length + bytesOfProcessed.length);
				bb.put(head);
				bb.put(bytesOfProcessed);
				return bb.array();
			}
		}

		/**
		 * 模块的系统基本参数(16字节)
		 * 
		 */
		private final class SystemParameters {
			/**
			 * Raw 16-byte block, big-endian. Status, identification, library capacity and security
			 * level take two bytes each, then a four-byte address, a two-byte package-size
			 * exponent and a two-byte bit-rate multiplier.
			 */
			private final byte[] bytes = new byte[16];

			public SystemParameters(char status, char identification, char libraryCapacity, char securityLevel, int address,
					int packageSize, int bitRate) {
				ByteBuffer bb = ByteBuffer.wrap(bytes);
				bb.order(ByteOrder.BIG_ENDIAN);
				bb.putChar(status);
				bb.putChar(identification);
				bb.putChar(libraryCapacity);
				bb.putChar(securityLevel);
				bb.putInt(address);
				// The package size is stored as a power-of-two exponent over 32, so 128 gives
				// log2(4) = 2. A size that is not 32 times a power of two, such as 96, is
				// rejected.
				int ps = (int) (Math.log(packageSize / 32) / Math.log(2.0));
				if (packageSize != 32.0 * Math.pow(2.0, ps)) {
					throw new IllegalArgumentException();
				}
				bb.putChar((char) ps);
			}

			public SystemParameters(byte[] bs) {
				if (bs == null) {
					throw new IllegalArgumentException();
				}
				if (bs.length != bytes.length) {
					throw new IllegalArgumentException();
				}
				// The block is copied, so later changes to the caller's array do not affect it.
				System.arraycopy(bs, 0, bytes, 0, bs.length);
			}

			@Override
			public String toString() {
				return "SystemParameters:" + Bytes.toHexString(bytes) + " status:" + getStatus() + " identification:"
						+ getIdentification() + " libraryCapacity:" + getLibraryCapacity() + " securityLevel:" + getSecurityLevel()
						+ " address:" + Bytes.toHexString(Bytes.toBytes(getAddress(), 4)) + " packageSize:" + getPackageSize()
						+ " bitRate:" + getBitRate();
			}

			public int getStatus() {
				// The cast to char keeps the two-byte field unsigned, in 0..65535.
				return (char) Bytes.toInt(bytes[0], bytes[1]);
			}

			public int getIdentification() {
				return (char) Bytes.toInt(bytes[2], bytes[3]);
			}

			public int getLibraryCapacity() {
				return (char) Bytes.toInt(bytes[4], bytes[5]);
			}

			public int getSecurityLevel() {
				return (char) Bytes.toInt(bytes[6], bytes[7]);
			}

			public int getAddress() {
				return Bytes.toInt(bytes[8], bytes[9], bytes[10], bytes[11]);
			}

			public int getPackageSize() {
				// A field value n gives 32 * 2^n, e.g. 2 gives 128.
				return (int) Math.pow(2.0, Bytes.toInt(bytes[12], bytes[13])) * 32;
			}

			public int getBitRate() {
				// A field value n gives n * 9600, e.g. 6 gives 57600.
				return Bytes.toInt(bytes[14], bytes[15]) * 9600;
			}
		}

		/**
		 * 组装的命令序列模型
		 * 
		 */
		private static class CommandTransaction extends SerialTransceiver.Executor<AckType, ResponseFrame, byte[], ResponseFrame> {
			/**
			 * Built to accept the Ack key, which is the key every ResponseFrame reports.
			 */
			public CommandTransaction() {
				super(new AckType[] { AckType.Ack });
			}

			/**
			 * The base class's request-reply entry is not used: execute always throws
			 * UnsupportedOperationException, and commands call reset, send and awaitResponse
			 * instead.
			 */
			@Override
			@Deprecated
			public ResponseFrame execute(byte[] parameter) throws IOException, TimeoutException {
				throw new UnsupportedOperationException();
			}

			/**
			 * Every session command calls this right before encoding and sending its frame.
			 */
			public void reset() {
				prepareSend();
				clearReceived();
			}

			public void send(byte[] commandFrame) throws IOException {
				super.send(commandFrame);
			}

			/**
			 * Callers treat a null from this poll as no frame within timeOut milliseconds.
			 */
			public ResponseFrame awaitResponse(long timeOut) {
				return poll(timeOut);
			}
		}

		/**
		 * 模块发送的回复帧对象
		 * 
		 */
		private static class ResponseFrame extends SerialTransceiver.Frame {
			/**
			 * Raw package-type byte from the frame, e.g. 0x02 for Data or 0x08 for End.
			 */
			private final byte packageId;
			/**
			 * Frame data without header, length or checksum; for an acknowledgement, byte 0 is the
			 * confirmation code.
			 */
			private final byte[] payload;

			/**
			 * Every frame returns the same key, Ack, so the package type is told apart only
			 * through packageId.
			 */
			@Override
			public Object getKey() {
				return this.getType();
			}

			public final AckType getType() {
				return AckType.Ack;
			}

			public ResponseFrame(byte packageId, byte[] payload) {
				if (null == payload)
					throw new IllegalArgumentException();
				this.packageId = packageId;
				// The payload is cloned, so later changes to the parser's array cannot alter the
				// frame.
				this.payload = payload.clone();
			}

			public ErrorNumber getErrorNumber() {
				// The code is read as unsigned, so 0x21 maps to VerifyPasswordPlease and any
				// unlisted value to Unknown.
				return ErrorNumber.fromNumber(0xFF & payload[0]);
			}
		}

		/**
		 * 命令帧组装对象<br>
		 * 帧格式：头标志(EF 01)-地址(4字节)-包标志(1字节)-包长度(2字节)-数据-校验和(2字节)<br>
		 * 包长度为数据长度与校验和长度之和，校验和为包标志、包长度与数据各字节之和
		 * 
		 */
		private static class CommandFrame {
			private static final byte HEADER_BYTE = (byte) 0xEF;// 包头
			private static final byte VERSION_BYTE = 0x01;// 协议版本

			/**
			 * The three shorter constructors all use 0xFFFFFFFF; only the four-argument
			 * constructor takes another address.
			 */
			private final int address;
			private final PackageType packageType;
			private final byte[] data;

			/**
			 * Plain sum of the package type byte, both length bytes and every data byte, each
			 * taken unsigned. For type 0x07, length 00 03 and data 00 it gives 0x0A. The sum can
			 * pass 16 bits, and the parser compares only its low 16 bits.
			 */
			public static final int checksum(byte packageId, byte[] length, byte[] payload) {
				if (length == null) {
					throw new IllegalArgumentException();
				}
				if (payload == null) {
					throw new IllegalArgumentException();
				}
				if (length.length != 2) {
					throw new IllegalArgumentException();
				}
				int crc = 0;
				crc += packageId & 0xFF;
				crc += length[0] & 0xFF;
				crc += length[1] & 0xFF;
				for (int i = 0; i < payload.length; i++) {
					crc += payload[i] & 0xFF;
				}
				return crc;
			}

			/**
			 * 丢弃buffer中所有帧头前的数据，如果buffer中没有帧头或buffer中不够最小数据长度，返回false,
			 * 否则返回true
			 */
			public static boolean alignToHeader(List<Byte> buffer) {
				// Nothing is examined until at least 11 bytes are buffered, so a short buffer
				// returns false without dropping any byte.
				while (buffer.size() >= minFrameLength()) {
					if (buffer.get(0) != HEADER_BYTE) {
						if (DebugLog.isEnabled())
							DebugLog.warn(TAG, "fromBuffer.get(0)!=0xEF,current:"
									+ Bytes.toHexString((new byte[] { buffer.get(0) })));
						// Stray bytes are dropped one at a time until 0xEF leads.
						buffer.remove(0);
						continue;
					} // else 0xEF == buffer.get(0)

					if (buffer.get(1) == VERSION_BYTE) {

						return true;
					} else {
						if (DebugLog.isEnabled())
							DebugLog.warn(TAG, "fromBuffer.get(1)!=0X01,current:"
									+ Bytes.toHexString(new byte[] { buffer.get(0), buffer.get(1) }));
						// 0xEF followed by anything other than 0x01 is dropped as a pair, and the
						// second byte is not rechecked as a possible header.
						buffer.subList(0, 2).clear();
						continue;
					}
				}
				if (buffer.size() > 0 && DebugLog.isEnabled()) {
					DebugLog.verbose(TAG, "数据长度不够最小长度：" + minFrameLength() + " 当前为:" + buffer.size());
				}
				return false;
			}

			/**
			 * 最小的模块返回帧长度
			 */
			public static int minFrameLength() {
				// Header 1 + version 1 + address 4 + package id 1 + length 2 + empty data +
				// checksum 2 = 11 bytes.
				return 1/* header */+ 1/* version */+ 4/* address */+ 1/* packageId */+ 2/* packageLength */+ (0/* data */+ 2)/* checkSum */;
			}

			/**
			 * 从模块返回的帧数据流中获取模块返回帧PackageId的位置内容
			 */
			public static byte getPackageId(List<Byte> mayBeFrame) {
				// Offsets follow the frame layout: address at 2..5, package id at 6, length at
				// 7..8 and data from 9.
				return mayBeFrame.get(6);
			}

			/**
			 * 从模块返回的帧数据流中获取模块返回帧address的位置内容
			 */
			public static byte[] getAddress(List<Byte> mayBeFrame) {
				return Bytes.subArray(mayBeFrame, 2, 6);
			}

			/**
			 * 从模块返回的帧数据流中获取模块返回帧PACKAGE_LENGTH的位置内容 (数据长度 + 校验和长度)
			 */
			public static byte[] getLength(List<Byte> mayBeFrame) {
				byte[] length = Bytes.subArray(mayBeFrame, 7, 9);
				return length;
			}

			/**
			 * 通过模块返回的帧数据流获得模块返回帧的长度
			 */
			public static int getFrameLength(List<Byte> mayBeFrame) {
				// The length field counts data plus checksum, and the 9 bytes before the data are
				// added, so a length of 3 gives a 12-byte frame.
				return Bytes.toInt(getLength(mayBeFrame)) + 9;
			}

			public CommandFrame(PackageType packageType, byte cmd) {
				// Shortcut for a frame whose data is only the command byte.
				this(0xFFFFFFFF, packageType, new byte[][] { { cmd } });
			}

			/**
			 * 第一个字节是起始码, 其后的字节为参数码
			 * 
			 * @param packageType
			 * @param cmd
			 *            起始码
			 * @param data
			 *            参数码
			 */
			public CommandFrame(PackageType packageType, byte cmd, byte[]... data) {
				// The parameter arrays are joined and placed after the command byte, so command
				// 0x06 with {01} and {00 05} gives data 06 01 00 05.
				this(0xFFFFFFFF, packageType, new byte[][] { { cmd }, Bytes.concat(data) });
			}

			public CommandFrame(PackageType packageType, byte[]... data) {
				this(0xFFFFFFFF, packageType, data);
			}

			public CommandFrame(int address, PackageType packageType, byte[]... datum) {
				byte[][] bs;
				if (null != datum)
					bs = datum.clone();
				else
					bs = new byte[0][0];
				byte[] data = Bytes.concat(bs);
				// At most 254 data bytes are allowed; the 128-byte packets used for image and
				// feature transfers fit well inside this limit.
				if (data.length > 254)
					throw new IllegalArgumentException();

				this.address = address;
				this.packageType = packageType;
				this.data = data;
			}

			public byte[] encode() {
				byte[] addressBytes = Bytes.toBytes(this.address, 4);
				final byte packageTypeByte = this.packageType.code;
				// The length field counts the data plus the two checksum bytes.
				byte[] length = Bytes.toBytes(this.data.length + 2, 2);
				return Bytes.builder()
						.append(HEADER_BYTE)
						.append(VERSION_BYTE)
						.append(addressBytes)
						.append(packageTypeByte)
						.append(length)
						.append(this.data)
						.append(Bytes.toBytes(checksum(packageTypeByte, length, this.data), 2))
						.build();
			}

			public enum PackageType {
				Cmd(0x01), // 初始命令序列
				Data(0x02), // 参数序列
				Ack(0x07), // 应答
				End(0x08);// 结束

				private final byte code;

				PackageType(int id) {
					this.code = (byte) id;
				}

				/**
				 * Compares as bytes, so both 0x08 and 0xFFFFFF08 find End; no match gives null.
				 */
				static PackageType fromCode(int id) {
					PackageType[] vs = values();
					for (int i = 0; i < vs.length; i++) {
						if (vs[i].code == (byte) id)
							return vs[i];
					}
					return null;
				}
			}
		}

		/**
		 * The only key, shared by every ResponseFrame and every CommandTransaction.
		 */
		private enum AckType {
			Ack,
		}

		/**
		 * start registers one transaction per constant, so adding a constant also adds its
		 * transaction.
		 */
		private enum CommandCode {
			TryCaptureFingerprintOnSensor(0x01), // 采集一张指纹图像
			VerifyPassword(0x13), // 校验密码
			SetPassword(0x12), // 设置密码
			GetCountOfTemplatesInLibrary(0x1D), // 获取有效模板个数
			ReadSystemParameters(0x0F), // 读取系统基本参数
			DeleteTemplatesOnChip(0x0C), // 指定模板删除
			LoadImage(0x0B), // 向模块缓冲区写入图像
			DeleteAllTemplatesOnChip(0x0D), // 清空指纹库
			Search(0x4), // 将指定模板与指纹库存放指定范围内指纹比较
			HiSpeedSearch(0x1B), // 快速搜索
			GenerateARandomNumber(0x14), // 生成随机数
			GenerateCharacterByImageOnChip(0x2), // 根据原始图像生成指纹特征
			MergeCharacterBufferAAndBToModelBuffer(0x5), // 将缓冲区A和B的特征合并为模板
			SaveCharacterToLibrary(0x6), // 存储模板到数据库
			LoadCharacterFromLibraryToBuffer(0x7), // 加载指纹特征
			loadCharacterFromCallerToBuffer(0x9), // 加载指纹特征
			MatchCharacterBufferAAndB(0x3), // 精确比对两枚指纹特征
			WriteNotePage(0x18), // 向指纹模组的flash写用户信息
			readNotePage(0x19), // 读取指纹模组flash用户信息
			GetCharacter(0x08), // 从模块读特征文件
			GetImage(0x0A), // 从模块读图像
			SetSystemParameters(0x0E), // 设定模块系统基本参数
			GetLibraryStorageInfo(0x1F);// 读取指纹模组特征库存储情况

			/**
			 * Sent as the first data byte of each Cmd frame.
			 */
			private final byte code;

			CommandCode(int cmd) {
				this.code = (byte) cmd;
			}
		}

		/**
		 * 解析模块返回的指令序列帧得到相应的帧对象
		 * 
		 */
		private final static class FrameParser extends SerialTransceiver.Picker<ResponseFrame> {

			/**
			 * Takes out every complete frame now in the buffer, in arrival order, and leaves any
			 * incomplete tail for the next call.
			 */
			@Override
			public void pick(List<Byte> fromBuffer, List<ResponseFrame> outputBuffer) {
				ResponseFrame frame;
				while ((frame = parseFrame(fromBuffer)) != null) {
					outputBuffer.add(frame);
				}
			}

			private ResponseFrame parseFrame(List<Byte> fromBuffer) {
				// Loops because a checksum failure drops a single byte and then searches again for
				// a header.
				while (fromBuffer.size() != 0) {
					if (DebugLog.isEnabled())
						DebugLog.verbose(TAG, "当前待解析数据：" + Bytes.toHexString(Bytes.toArray(fromBuffer)));
					// false means fewer than 11 bytes or no header yet; the remaining bytes stay
					// for the next pick.
					if (!CommandFrame.alignToHeader(fromBuffer)) {
						return null;
					}
					final byte[] address = CommandFrame.getAddress(fromBuffer);
					final byte packageId = CommandFrame.getPackageId(fromBuffer);
					final byte[] fieldLength = CommandFrame.getLength(fromBuffer);
					final int frameLength = CommandFrame.getFrameLength(fromBuffer);
					// A frame whose declared length has not fully arrived is left in place and
					// nothing is consumed.
					if (fromBuffer.size() < frameLength) {
						if (DebugLog.isEnabled())
							DebugLog.verbose(TAG, "fromBuffer.size()<frameLength");
						return null;
					}
					// Data runs from offset 9 to just before the two checksum bytes, e.g. one byte
					// in a 12-byte frame.
					byte[] data = Bytes.subArray(fromBuffer, 9, frameLength - 2);
					final byte[] crcFiled = Bytes.subArray(fromBuffer, frameLength - 2, frameLength);
					if (DebugLog.isEnabled()) {
						DebugLog.verbose(TAG, "address:" + Bytes.toHexString(address) + "  packageId:" + Bytes.toHexString((new byte[] { packageId }))
								+ "  frameLength:" + frameLength + "  dataPureLength:" + data.length
								+ "  data:" + Bytes.toHexString(data) + "  crcFiled:" + Bytes.toHexString(crcFiled));
					}
					final int crcFiledInt = Bytes.toInt(crcFiled);
					// The field holds the low 16 bits of the sum.
					int crc = CommandFrame.checksum(packageId, fieldLength, data) & 0xFFFF;
					if (crc != crcFiledInt) {
						if (DebugLog.isEnabled())
							DebugLog.warn(TAG, "crc!=crcFiledInt" + crc + " vs " + crcFiledInt);
						// Only the leading 0xEF is dropped, so a genuine header further on is
						// still found on the next pass.
						fromBuffer.remove(0);
						continue;
					}
					// The frame's bytes are removed only once its checksum has matched.
					fromBuffer.subList(0, frameLength).clear();// remove frame
					try {
						return new ResponseFrame(packageId, data);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return null;
			}

		}
	}

	/**
	 * Concrete forms of the module's data: password, note page, storage bitmap, image and feature,
	 * plus the char and byte conversions used by the image.
	 */
	public static final class FingerprintData {
		/**
		 * Little-endian, two bytes per char: char 0x1234 becomes 34 12.
		 */
		public static final byte[] charsToBytes(char[] chars) {
			ByteBuffer bb = ByteBuffer.wrap(new byte[chars.length * 2]);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < chars.length; i++) {
				bb.putChar(chars[i]);
			}
			byte[] charBytes = bb.array();
			return charBytes;
		}

		public static final char[] bytesToChars(byte[] bytes) {
			Preconditions.checkArgument(null != bytes);
			ByteBuffer bb = ByteBuffer.wrap(bytes);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			// An odd final byte is ignored because the char count rounds down.
			char[] ret = new char[bytes.length / 2];
			// asCharBuffer takes the little-endian order set just above, so bytes 34 12 read back
			// as 0x1234.
			bb.asCharBuffer().get(ret);
			return ret;
		}

		public static final class PasswordImpl extends Password {
			/**
			 * Always four bytes; fromBytes accepts exactly four, while the private constructor
			 * would zero-pad a shorter array.
			 */
			private final byte[] bytes = new byte[4];

			private PasswordImpl(byte[] bytes) {
				if (bytes.length > this.bytes.length)
					throw new IllegalArgumentException();
				System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
			}

			public byte[] getBytes() {
				// Returns a copy, so callers cannot change the stored password.
				return this.bytes.clone();
			}

			public static PasswordImpl fromBytes(byte[] password) {
				if (null == password)
					throw new IllegalArgumentException();
				if (4 != password.length)
					throw new IllegalArgumentException();
				return new PasswordImpl(password);
			}
		}

		public static final class NotePageImpl extends NotePage {
			/**
			 * Fixed 32-byte page: shorter input is zero-padded at the end and longer input throws
			 * IllegalArgumentException.
			 */
			private final byte[] bytes = new byte[32];

			private NotePageImpl(byte[] bytes) {
				if (bytes.length > this.bytes.length)
					throw new IllegalArgumentException();
				System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
			}

			public static NotePageImpl fromBytes(byte[] bytes) {
				return new NotePageImpl(bytes);
			}

			@Override
			public byte[] toByteArray() {
				return this.bytes.clone();
			}

			@Override
			public String toString() {
				if (DebugLog.isEnabled())
					return "NotePage:[" + Bytes.toHexString(bytes) + "]";
				else
					return super.toString();
			}
		}

		public static final class LibraryStorageInfoImpl extends LibraryStorageInfo {
			/**
			 * All region bitmap bytes joined in order, which getLibraryStorageInfo reads back to
			 * build the four-region result.
			 */
			private byte[] infoBytes;
			/**
			 * One flag per library slot, at most 1000.
			 */
			private boolean[] usedFlags;

			public LibraryStorageInfoImpl(byte[]... infos) {
				ArrayList<Boolean> raw = new ArrayList<Boolean>();
				this.infoBytes = Bytes.concat(infos);
				// 每一位表示一个模板位置是否已使用
				for (int i = 0; i < infoBytes.length; i++) {
					byte b = infoBytes[i];
					for (int k = 0; k < 8; k++) {
						// Bit k of byte i is slot i * 8 + k, lowest bit first, so a first byte of
						// 0x05 marks slots 0 and 2 as used.
						byte bit = (byte) (b >> k);
						if ((bit & 0x1) == 0x1)
							raw.add(true);
						else
							raw.add(false);
					}
				}
				// Bits past slot 999 are dropped: 128 bytes give 1024 bits, and the last 24 are
				// cut.
				if (raw.size() > 1000)
					raw.subList(1000, raw.size()).clear();
				this.usedFlags = Bytes.unboxBooleans(new Boolean[][] { raw.toArray(new Boolean[0]) });
			}

			/**
			 * Slot numbers whose flag is set, in ascending order.
			 */
			@Override
			public int[] indexesUsedInLibrary() {
				ArrayList<Integer> ret = new ArrayList<Integer>();
				final boolean[] flags = this.usedFlags;
				for (int i = 0; i < flags.length; i++) {
					if (flags[i])
						ret.add(i);
				}
				return Bytes.unboxInts(new Integer[][] { ret.toArray(new Integer[0]) });
			}

			/**
			 * Slot numbers whose flag is clear, in ascending order. With fewer than 1000 flags,
			 * the missing slots appear in neither list.
			 */
			@Override
			public int[] indexesUnusedInLibrary() {
				ArrayList<Integer> ret = new ArrayList<Integer>();
				final boolean[] flags = this.usedFlags;
				for (int i = 0; i < flags.length; i++) {
					if (!flags[i])
						ret.add(i);
				}
				return Bytes.unboxInts(new Integer[][] { ret.toArray(new Integer[0]) });
			}
		}

		public static final class FingerprintImageImpl extends FingerprintImage {
			/**
			 * Chars built from byte pairs in little-endian order; the field is public, but the
			 * constructor copies its input.
			 */
			public final char[] chars;

			public FingerprintImageImpl(char[] chars) {
				// Copies the array, so the caller's chars can change without affecting the image.
				this.chars = chars.clone();
			}

			public char[] getChars() {
				return this.chars.clone();
			}

			public static FingerprintImageImpl fromBytes(byte[] bytes) {
				return new FingerprintImageImpl(FingerprintData.bytesToChars(bytes));
			}

			@Override
			public String toString() {
				if (DebugLog.isEnabled())
					return "FingerprintImage:{ length:" + this.chars.length + " content:" + Bytes.toHexString(chars);
				else
					return super.toString();
			}

			/**
			 * Converts back to bytes in little-endian order, the inverse of fromBytes for
			 * even-length input.
			 */
			@Override
			public byte[] toByteArray() {
				return FingerprintData.charsToBytes(this.chars);
			}
		}

		public static final class FingerprintCharacterImpl extends FingerprintCharacter {
			/**
			 * Exactly 512 bytes; the constructor refuses any other length.
			 */
			public final byte[] bytes = new byte[512];

			public FingerprintCharacterImpl(byte[] bytes) {
				if (bytes.length != this.bytes.length)
					throw new IllegalArgumentException("parameter length:" + bytes.length);
				System.arraycopy(bytes, 0, this.bytes, 0, this.bytes.length);
			}

			public static FingerprintCharacterImpl fromBytes(byte[] bytes) {
				return new FingerprintCharacterImpl(bytes);
			}

			@Override
			public byte[] toByteArray() {
				return this.bytes.clone();
			}

			@Override
			public String toString() {
				if (DebugLog.isEnabled())
					return "FingerprintCharacter:[length:" + this.bytes.length + " bytes:" + Bytes.toHexString(bytes) + "]";
				else
					return super.toString();
			}
		}
	}

	/**
	 * 比对缓冲区A与B中特征的结果
	 * 
	 */
	public static final class MatchResult {
		public final MatchCharacterError errorCode;
		public final Integer score;

		/**
		 * Used when the reply carried no score bytes.
		 */
		public MatchResult(MatchCharacterError errorCode) {
			this(errorCode, null);
		}

		public MatchResult(Integer score) {
			this(MatchCharacterError.Ok, score);
		}

		/**
		 * The session fills in the score whenever the reply carries one, even when the code is not Ok.
		 */
		public MatchResult(MatchCharacterError errorCode, Integer score) {
			this.errorCode = errorCode;
			this.score = score;
		}

		@Override
		public String toString() {
			return "ResultOfMatchCharacterBufferAAndBInner[errorCode:" + errorCode + " score:" + score;
		}
	}

	/**
	 * 
	 * 比对缓冲区A与B中特征的错误码
	 * 
	 */
	public enum MatchCharacterError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		NotMatch(ErrorNumber.NotMatch),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private MatchCharacterError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Matches by identity on ErrorNumber. A code this enum does not list, such as NoFinger,
		 * returns Unknown after a debug log.
		 */
		public static MatchCharacterError fromError(ErrorNumber error) {
			MatchCharacterError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfMatchCharacterBufferAAndB not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfMatchCharacterBufferAAndB:" + error;
		}
	}

	/**
	 * 
	 * 指纹模组返回的确认码
	 */
	public enum ErrorNumber {
		/**
		 * Numbers are the module's confirmation codes. 0x16 and 0x1E to 0x20 have no constant, so
		 * they map to Unknown.
		 */
		Ok(0x00, ErrorCode.Ok, "Ok"),
		PackageError(0x01, ErrorCode.PackageError, "PackageError"),
		NoFinger(0x02, ErrorCode.NoFinger, "NoFinger"),
		GetImgErr(0x03, ErrorCode.GetImgErr, "GetImgErr"),
		FpTooDry(0x04, ErrorCode.FpTooDry, "FpTooDry"),
		FpTooWet(0x05, ErrorCode.FpTooWet, "FpTooWet"),
		FpDisorder(0x06, ErrorCode.FpDisorder, "FpDisorder"),
		LittleFeature(0x07, ErrorCode.LittleFeature, "LittleFeature"),
		NotMatch(0x08, ErrorCode.NotMatch, "NotMatch"),
		NotSearched(0x09, ErrorCode.NotSearched, "NotSearched"),
		MergeErr(0x0A, ErrorCode.MergeErr, "MergeErr"),
		AddressOver(0x0B, ErrorCode.AddressOver, "AddressOver"),
		ReadErr(0x0C, ErrorCode.ReadErr, "ReadErr"),
		UpTempErr(0x0D, ErrorCode.UpTempErr, "UpTempErr"),
		RecvErr(0x0E, ErrorCode.RecvErr, "RecvErr"),
		UpImgErr(0x0F, ErrorCode.UpImgErr, "UpImgErr"),// 无法上传图片
		DelTempErr(0x10, ErrorCode.DelTempErr, "DelTempErr"),// 删除模板错误
		ClearTempErr(0x11, ErrorCode.ClearTempErr, "ClearTempErr"),// 清空模板错误
		SleepErr(0X12, ErrorCode.SleepErr, "SleepErr"),
		InvalidPassword(0X13, ErrorCode.InvalidPassword, "InvalidPassword"),
		ResetErr(0X14, ErrorCode.ResetErr, "ResetErr"),
		InvalidImage(0X15, ErrorCode.InvalidImage, "InvalidImage"),
		HangoverUnremove(0X17, ErrorCode.HangoverUnremove, "HangoverUnremove"),
		FlashRwErr(0X18, ErrorCode.FlashRwErr, "FlashRwErr"),
		UnDefined(0X19, ErrorCode.UnDefined, "UnDefined"),
		InvalidRegister(0X1A, ErrorCode.InvalidRegister, "InvalidRegister"),// 无效的寄存器号
		InvalidRegisterContent(0x1B, ErrorCode.InvalidRegisterContent, "InvalidRegisterContent"),// 寄存器内容错误
		InvalidNoteIndex(0x1C, ErrorCode.InvalidNoteIndex, "InvalidNoteIndex"),// 无效的编号
		PortAccessFailed(0x1D, ErrorCode.PortAccessFailed, "PortAccessFailed"),
		VerifyPasswordPlease(0x21, ErrorCode.VerifyPasswordPlease, "VerifyPasswordPlease"),
		Unknown(null, ErrorCode.Unknown, "Unknown");

		/**
		 * null only for Unknown, which fromNumber therefore never matches directly.
		 */
		private final Integer errorNumber;
		private final ErrorCode errorCode;// for exposing
		private final String description;

		private ErrorNumber(Integer errorNumber, ErrorCode errorCode, String description) {
			this.errorNumber = errorNumber;
			this.errorCode = errorCode;
			this.description = description;
		}

		public static ErrorNumber fromNumber(int i) {
			ErrorNumber[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				// The null test skips Unknown before the Integer is unboxed and compared with i.
				if (rs[j].errorNumber != null && rs[j].errorNumber == i)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "undefined error number：" + i);
			return Unknown;
		}

		public ErrorCode getErrorCode() {
			return this.errorCode;
		}

		@Override
		public String toString() {
			return description;
		}
	}

	/**
	 * 删除指纹模组中的模板
	 *
	 */
	public enum DeleteTemplatesError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		DelTempErr(ErrorNumber.DelTempErr),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private DeleteTemplatesError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Only Ok, PackageError, DelTempErr and VerifyPasswordPlease are recognized; any other
		 * code, AddressOver for one, gives Unknown.
		 */
		public static DeleteTemplatesError fromError(ErrorNumber error) {
			DeleteTemplatesError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfDeleteTemplatesOnChip not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfDeleteTemplatesOnChip:" + error;
		}
	}

	/**
	 * 清空指纹模组中的模板
	 *
	 */
	public enum DeleteAllTemplatesError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		ClearTempErr(ErrorNumber.ClearTempErr),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private DeleteAllTemplatesError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Recognizes ClearTempErr besides the common codes; DelTempErr here would give Unknown.
		 */
		public static DeleteAllTemplatesError fromError(ErrorNumber error) {
			DeleteAllTemplatesError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfDeleteAllTemplatesOnChip not classified error number：" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfDeleteAllTemplatesOnChip:" + error;
		}
	}

	/**
	 * 从指纹仓库加载特征到缓冲区
	 * 
	 */
	public enum LoadCharacterFromLibraryError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		AddressOver(ErrorNumber.AddressOver),
		ReadErr(ErrorNumber.ReadErr),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private LoadCharacterFromLibraryError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * AddressOver and ReadErr are recognized here; any unlisted code gives Unknown.
		 */
		public static LoadCharacterFromLibraryError fromError(ErrorNumber error) {
			LoadCharacterFromLibraryError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfLoadCharacterFromLibraryToBuffer not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfLoadCharacterFromLibraryToBuffer:" + error;
		}
	}

	/**
	 * 存储特征到指纹仓库的错误码
	 * 
	 */
	public enum SaveCharacterToLibraryError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		AddressOver(ErrorNumber.AddressOver), // 地址超过指纹库
		FlashRwErr(ErrorNumber.FlashRwErr),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private SaveCharacterToLibraryError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * AddressOver and FlashRwErr are recognized; any other failure code gives Unknown.
		 */
		public static SaveCharacterToLibraryError fromError(ErrorNumber error) {
			SaveCharacterToLibraryError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfSaveCharacterToLibrary not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfSaveCharacterToLibrary:" + error;
		}
	}

	public enum VerifyPasswordError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		InvalidPassword(ErrorNumber.InvalidPassword),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private VerifyPasswordError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * InvalidPassword is recognized only by this enum among the password pair;
		 * SetPasswordError lacks it.
		 */
		public static VerifyPasswordError fromError(ErrorNumber error) {
			VerifyPasswordError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfVerifyPassword not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfVerifyPassword:" + error;
		}
	}

	/**
	 * 设置密码的错误码
	 * 
	 */
	public enum SetPasswordError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private SetPasswordError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Only Ok, PackageError and VerifyPasswordPlease are listed, so any other failure becomes
		 * Unknown.
		 */
		public static SetPasswordError fromError(ErrorNumber error) {
			SetPasswordError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfSetPassword not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfSetPassword:" + error;
		}
	}

	/**
	 * 获取指纹仓库中有效模板个数的结果
	 */
	public static final class GetCountResult {
		public final GetCountError errorCode;
		/**
		 * null unless errorCode is Ok.
		 */
		public final Integer templateCount;

		public GetCountResult(GetCountError errorCode) {
			this(errorCode, null);
		}

		public GetCountResult(Integer countOfTemplatesInLibrary) {
			this(GetCountError.Ok, countOfTemplatesInLibrary);
		}

		public GetCountResult(GetCountError errorCode, Integer countOfTemplatesInLibrary) {
			this.errorCode = errorCode;
			this.templateCount = countOfTemplatesInLibrary;
		}

		@Override
		public String toString() {
			return "ResultOfGetCountOfTemplatesInLibraryInner[errorCode:" + errorCode + " countOfTemplatesInLibrary:" + templateCount;
		}
	}

	public enum GetCountError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private GetCountError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Also used by readSystemParameters to classify its reply.
		 */
		public static GetCountError fromError(ErrorNumber error) {
			GetCountError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfGetCountOfTemplatesInLibrary not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfGetCountOfTemplatesInLibrary:" + error;
		}
	}

	/**
	 * 搜索特征模板的错误码
	 * 
	 */
	public enum SearchError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		NotSearched(ErrorNumber.NotSearched),// 无搜索结果
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private SearchError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * NotSearched is the code for no matching template; any code outside the listed ones gives
		 * Unknown.
		 */
		public static SearchError fromError(ErrorNumber error) {
			SearchError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfSearch not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfSearch:" + error;
		}
	}

	/**
	 * 结果{@link #getLibraryStorageInfo()}
	 */
	public static final class GetLibraryStorageInfoResult {
		public final GetLibraryStorageInfoError errorCode;
		/**
		 * null unless errorCode is Ok; for the merged result it covers all four regions.
		 */
		public final FingerprintData.LibraryStorageInfoImpl info;

		public GetLibraryStorageInfoResult(GetLibraryStorageInfoError errorCode) {
			this(errorCode, null);
		}

		public GetLibraryStorageInfoResult(FingerprintData.LibraryStorageInfoImpl info) {
			this(GetLibraryStorageInfoError.Ok, info);
		}

		public GetLibraryStorageInfoResult(GetLibraryStorageInfoError errorCode, FingerprintData.LibraryStorageInfoImpl info) {
			this.errorCode = errorCode;
			this.info = info;
		}

		@Override
		public String toString() {
			return "ResultOfGetLibraryStorageInfoInner[errorCode:" + errorCode + " info:" + info;
		}
	}

	/**
	 * 需要结合{@link #getLibraryStorageInfo()}
	 * 
	 */
	public enum GetLibraryStorageInfoError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private GetLibraryStorageInfoError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Each region reply is classified separately, and the first non-Ok one ends the public
		 * query.
		 */
		public static GetLibraryStorageInfoError fromError(ErrorNumber error) {
			GetLibraryStorageInfoError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfGetLibraryStorageInfo not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfGetLibraryStorageInfo:" + error;
		}
	}

	/**
	 * 结果{@link #generateRandomNumber()} 
	 */
	public static final class GenerateRandomNumberResult {
		public final GenerateRandomNumberError errorCode;
		/**
		 * Four payload bytes combined into an int; null unless errorCode is Ok.
		 */
		public final Integer randomNumber;

		public GenerateRandomNumberResult(GenerateRandomNumberError errorCode) {
			this(errorCode, null);
		}

		public GenerateRandomNumberResult(Integer countOfTemplatesInLibrary) {
			this(GenerateRandomNumberError.Ok, countOfTemplatesInLibrary);
		}

		public GenerateRandomNumberResult(GenerateRandomNumberError errorCode, Integer countOfTemplatesInLibrary) {
			this.errorCode = errorCode;
			this.randomNumber = countOfTemplatesInLibrary;
		}

		@Override
		public String toString() {
			return "ResultOfGenerateARandomNumber[errorCode:" + errorCode + " randomNumber:" + randomNumber;
		}
	}

	/**
	 * 需要结合{@link #generateRandomNumber()}
	 */
	public enum GenerateRandomNumberError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private GenerateRandomNumberError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Only the common codes are listed; any other failure gives Unknown.
		 */
		public static GenerateRandomNumberError fromError(ErrorNumber error) {
			GenerateRandomNumberError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfGenerateARandomNumber not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfGenerateARandomNumber:" + error;
		}
	}

	/**
	 * 需要结合{@link #loadCharacterFromCaller}
	 * 
	 */
	public enum LoadCharacterFromCallerError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		RecvErr(ErrorNumber.RecvErr),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private LoadCharacterFromCallerError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Also the result type of loadCharacterFromFile, which ends in loadCharacterFromCaller.
		 */
		public static LoadCharacterFromCallerError fromError(ErrorNumber error) {
			LoadCharacterFromCallerError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfLoadCharacterFromCallerToBuffer not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfLoadCharacterFromCallerToBuffer:" + error;
		}
	}

	/**
	 * 
	 * @see #getCharacter(int)
	 */
	public static final class GetCharacterResult {
		public final GetCharacterError errorCode;
		/**
		 * Non-null only when errorCode is Ok.
		 */
		public final FingerprintCharacter character;

		public GetCharacterResult(GetCharacterError errorCode) {
			this.errorCode = errorCode;
			this.character = null;
		}

		public GetCharacterResult(FingerprintCharacter fingerprintCharacter) {
			this.errorCode = GetCharacterError.Ok;
			this.character = fingerprintCharacter;
		}

		@Override
		public String toString() {
			return "ResultOfGetCharacterInner[errorCode:" + this.errorCode + " fingerprintCharacter:" + this.character;
		}
	}

	public enum GetCharacterError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private GetCharacterError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * saveCharacterToFile maps these values onward to SaveCharacterError through their
		 * ErrorNumber.
		 */
		public static GetCharacterError fromError(ErrorNumber error) {
			GetCharacterError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfGetCharacter not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfGetCharacter:" + error;
		}
	}

	/**
	 * 
	 * 保存特征到文件的错误码
	 */
	public enum SaveCharacterError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private SaveCharacterError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Receives codes from GetCharacterError by ErrorNumber; all four GetCharacterError values
		 * have a counterpart here.
		 */
		public static SaveCharacterError fromError(ErrorNumber error) {
			SaveCharacterError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfSaveCharacter not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfSaveCharacter:" + error;
		}
	}

	/**
	 * 将指纹芯片缓冲区中的指纹特征生成模板
	 * 
	 */
	public enum MergeCharacterError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		MergeErr(ErrorNumber.MergeErr),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private MergeCharacterError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * MergeErr is recognized; any other failure code gives Unknown.
		 */
		public static MergeCharacterError fromError(ErrorNumber error) {
			MergeCharacterError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfMergeCharacterBufferAAndBToModelBuffer not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfMergeCharacterBufferAAndBToModelBuffer:" + error;
		}
	}

	/**
	 * 设置系统参数的错误码
	 * 
	 */
	public enum SetSystemParametersError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		InvalidRegister(ErrorNumber.InvalidRegister),// 为26
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private SetSystemParametersError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Only the register-related InvalidRegister is listed; InvalidRegisterContent, for
		 * instance, gives Unknown.
		 */
		public static SetSystemParametersError fromError(ErrorNumber error) {
			SetSystemParametersError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfSetSystemParameters not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfSetSystemParameters:" + error;
		}
	}

	public static final class GetImageResult {
		public final GetImageError errorCode;
		/**
		 * Non-null only when errorCode is Ok.
		 */
		public final FingerprintImage image;

		public GetImageResult(GetImageError errorCode) {
			this.errorCode = errorCode;
			this.image = null;
		}

		public GetImageResult(FingerprintImage fingerprintCharacter) {
			this.errorCode = GetImageError.Ok;
			this.image = fingerprintCharacter;
		}

		@Override
		public String toString() {
			return "ResultOfGetImageInner[errorCode:" + this.errorCode + " fingerprintCharacter:" + this.image;
		}
	}

	public enum GetImageError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		NoFinger(ErrorNumber.NoFinger),
		GetImgErr(ErrorNumber.GetImgErr),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private GetImageError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Serves both captureFingerprint and getImage; NoFinger and GetImgErr are recognized,
		 * others give Unknown.
		 */
		public static GetImageError fromError(ErrorNumber error) {
			GetImageError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfGetImg not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfGetImg:" + error;
		}
	}

	/**
	 * 根据图像生成特征的错误码
	 * 
	 */
	public enum GenerateCharacterError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		FpDisorder(ErrorNumber.FpDisorder),
		FpTooDry(ErrorNumber.FpTooDry),
		InvalidImage(ErrorNumber.InvalidImage),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private GenerateCharacterError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * FpDisorder, FpTooDry and InvalidImage are recognized; LittleFeature or FpTooWet give
		 * Unknown.
		 */
		public static GenerateCharacterError fromError(ErrorNumber error) {
			GenerateCharacterError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfGenerateCharacterByImageOnChip not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfGenerateCharacterByImageOnChip:" + error;
		}
	}

	/**
	 * 加载图像到芯片缓冲区的错误码
	 * 
	 */
	public enum LoadImageError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		RecvErr(ErrorNumber.RecvErr),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private LoadImageError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * RecvErr is recognized; any other failure gives Unknown.
		 */
		public static LoadImageError fromError(ErrorNumber error) {
			LoadImageError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfLoadImage not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfLoadImage:" + error;
		}
	}

	/**
	 * 
	 * 写用户数据页的错误码
	 * 
	 */
	public enum WriteNotePageError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private WriteNotePageError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Only the common codes are listed; InvalidNoteIndex, for instance, gives Unknown.
		 */
		public static WriteNotePageError fromError(ErrorNumber error) {
			WriteNotePageError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfWriteNotePage not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfWriteNotePage:" + error;
		}
	}

	/**
	 * 读用户数据页的结果{@link #readNotePage(int)}
	 * 
	 */
	public static final class ReadNotePageResult {
		public final ReadNotePageError errorCode;
		/**
		 * Non-null only when errorCode is Ok.
		 */
		public final FingerprintData.NotePageImpl notePage;

		public ReadNotePageResult(ReadNotePageError errorCode) {
			this(errorCode, null);
		}

		public ReadNotePageResult(FingerprintData.NotePageImpl notePageImpl) {
			this(ReadNotePageError.Ok, notePageImpl);
		}

		public ReadNotePageResult(ReadNotePageError errorCode, FingerprintData.NotePageImpl notePageImpl) {
			this.errorCode = errorCode;
			this.notePage = notePageImpl;
		}

		@Override
		public String toString() {
			return "ResultOfReadNotePageInner[errorCode:" + errorCode + " notePageImpl:" + notePage;
		}
	}

	/**
	 * 读用户数据页的错误码{@link #readNotePage(int)}
	 * 
	 */
	public enum ReadNotePageError {
		Ok(ErrorNumber.Ok),
		PackageError(ErrorNumber.PackageError),
		VerifyPasswordPlease(ErrorNumber.VerifyPasswordPlease),
		Unknown(ErrorNumber.Unknown);

		private final ErrorNumber error;

		private ReadNotePageError(ErrorNumber error) {
			this.error = error;
		}

		/**
		 * Only the common codes are listed; any other failure gives Unknown.
		 */
		public static ReadNotePageError fromError(ErrorNumber error) {
			ReadNotePageError[] rs = values();
			for (int j = 0; j < rs.length; j++) {
				if (rs[j].error == error)
					return rs[j];
			}
			if (DebugLog.isEnabled())
				DebugLog.debug(TAG, "ErrorNumberOfReadNotePage not classified error number" + error);
			return Unknown;
		}

		public ErrorNumber getError() {
			return error;
		}

		@Override
		public String toString() {
			return "ErrorNumberOfReadNotePage:" + error;
		}
	}

	/**
	 * Log tag shared by every log call in this file, including the nested types.
	 */
	private static final String TAG = "FingerPrintModelBImpl";

	/**
	 * 当前指纹会话，未初始化时为null
	 */
	private FingerprintSession session;

	/**
	 * Created eagerly with the class; getInstance always returns this object, so all callers share
	 * one session and one lock.
	 */
	private static final FingerprintModule INSTANCE = new FingerprintModule();

	/**
	 * 返回硬件对象
	 */
	public static final synchronized FingerprintModule getInstance() {
		return INSTANCE;
	}

	/**
	 * Private, so INSTANCE is the only object of this class.
	 */
	private FingerprintModule() {

	}
}
