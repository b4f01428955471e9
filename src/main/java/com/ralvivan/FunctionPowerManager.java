/*
 * Coordinates power for five peripheral functions (barcode, fingerprint, Lf, Uhf, FarIr): who may
 * use a function, which sysfs pins to drive, which serial node to open and which stored build mode
 * applies. A caller takes a handle from getBarcodeFunction or getHandleProvider and calls
 * obtainOrCollision, where an empty set means it may go on. It then calls powerOn, uses the device
 * path or serial config, and finishes with powerOff and relinquish. PowerFunction flags are
 * checked under the shared FLAG_LOCK. Some pins are shared: XT_SCAN_EN by barcode and FarIr, and
 * XT_VBAT_OUT_EN by Uhf, Lf and FarIr through a reference count kept in files.
 */
package com.ralvivan;

import com.ralvivan.AppContext.HandleProvider;
import com.ralvivan.AppContext.HandleProvider.FarIrHandle;
import com.ralvivan.AppContext.HandleProvider.FarIrHandle.FarIrBuildMode;
import com.ralvivan.AppContext.HandleProvider.FingerPrintHandle;
import com.ralvivan.AppContext.HandleProvider.LfHandle;
import com.ralvivan.AppContext.HandleProvider.LfHandle.LfBuildMode;
import com.ralvivan.AppContext.HandleProvider.LfHandle.TransceiverModel;
import com.ralvivan.AppContext.HandleProvider.UhfHandle;
import com.ralvivan.AppContext.HandleProvider.UhfHandle.UhfBuildMode;
import com.ralvivan.AppContext.PowerType;
import com.ralvivan.PinAccess.PinControl;
import com.ralvivan.config.ConfigValue;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.TimedRetry;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 用于加锁以及上电下电管理,并提供当前配置下的功能配置信息
 */

public class FunctionPowerManager extends PowerControlBase {


	/* ************************************************************************************************
	 * 
	 * inner class for pinControl
	 * 
	 * ************************************************************************************************
	 */
	public static enum SysfsPin implements PinControl {
		/**
		 * Each constant pairs a sysfs directory with a node name, and the node name also names
		 * that pin's counter file.
		 */
		XT_DC_IN_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dc_in_en"),
		XT_GPIO_112("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_112"),
		XT_GPIO_114("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_114"),
		XT_GPIO_118("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_118"),
		XT_GPIO_119("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_119"),
		XT_GPIO_49("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_49"),
		XT_LF_EN("/sys/devices/soc.0/xt_dev.68/", "xt_lf_en"),
		XT_UART1_START("/sys/devices/soc.0/xt_dev.68/", "xt_uart1_start"),
		XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
		XT_VCC_3V3_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vcc_3v3_en"),
		XT_SCAN_EN("/sys/devices/soc.0/xt_dev.68/", "xt_scan_en");

		private final SysFileNode sysfsPath;
		private final FlagStore pinCounter;

		private SysfsPin(final String sysfsPrefix, final String keyword) {
			sysfsPath = SysFileNode.create(sysfsPrefix, keyword);
			// A counter file such as pin_xt_vbat_out_en under DATA_DIR is made for every pin, but
			// setOutput consults it only for XT_VBAT_OUT_EN.
			pinCounter = FlagStore.create(DATA_DIR, "pin_" + keyword);
		}

		/**
		 * XT_VBAT_OUT_EN 由多个使用者共用，其电平通过 DATA_DIR 下的计数文件进行引用计数
		 */

		@Override
		public synchronized void setOutput(boolean isHigh) {
			// Every pin except XT_VBAT_OUT_EN is written directly, so the last caller to write it
			// decides its level.
			if (this != SysfsPin.XT_VBAT_OUT_EN) {
				DebugLog.info(TAG, getPath() + " enabled:" + isHigh);
				sysfsPath.setOutput(isHigh);
			} else {

				final int localCount;
				int isChanged = -1;
				// The local count is read before the counter lock is taken and must be 0 or 1, so
				// this side holds at most one registration however many of its users want the pin
				// high.
				localCount = pinCounter.getLocalCount();
				Preconditions.checkState(
						localCount == 0 || localCount == 1,
						"localCount!=0&&localCount!=1 current value:"
								+ localCount);
				try {
					// The lock result is kept in isChanged, and the finally block unlocks only
					// when it is above zero; if awaitResult throws, isChanged stays -1 and no
					// unlock is attempted.
					isChanged = TimedRetry.awaitResult(new TimedRetry.Callable2<Integer>() {
						@Override
						public Integer call() throws InterruptedException {
							return pinCounter.lock();
						}
					});
					boolean isNeedEncounter = isHigh;
					if (isNeedEncounter) {
						// A high request registers only when the local count is 0, so two high
						// requests from this side leave one registration, while the pin is written
						// high every time.
						if (localCount == 0) {
							TimedRetry.runBlocking(new TimedRetry.Runnable() {
								@Override
								public void execute() throws InterruptedException {
									pinCounter.register();
								}
							});
						}
						sysfsPath.setOutput(isHigh);
					} else {
						// A low request writes the pin only when countOthers returns 0; with one
						// other registration the pin stays high, and the local registration is
						// still dropped afterwards.
						if (TimedRetry.awaitResult(new TimedRetry.Callable2<Integer>() {
							@Override
							public Integer call() throws InterruptedException {
								return pinCounter.countOthers();
							}
						}) == 0) {
							sysfsPath.setOutput(isHigh);
						}
						if (localCount > 0) {
							TimedRetry.runBlocking(new TimedRetry.Runnable() {
								@Override
								public void execute() throws InterruptedException {
									pinCounter.unregister();
								}
							});
						}
					}
				} finally {
					if (isChanged > 0) {
						pinCounter.unlock();
					}
				}
			}
		}

		@Override
		public Boolean isHigh() {
			return null;
		}

		@Override
		public synchronized String getPath() {
			return sysfsPath.getPath();
		}
	}

	/* ************************************************************************************************
	 * 
	 * inner class for config values
	 * 
	 * ************************************************************************************************
	 */
	private static final class BuildModeRegistry {
		/**
		 * These config values back the build-mode holders and the barcode model. The three indexed
		 * entries pass 0, 1 and 2 as the first argument, and each one's second argument is also in
		 * its candidate array.
		 */
		private static ConfigValue<LfBuildMode> lfBuildModes = ConfigValue.create(0,
				LfBuildMode.DefaultAsBuildIn,
				new LfBuildMode[]{LfBuildMode.DefaultAsBuildIn,
						LfBuildMode.BuildOut});
		private static ConfigValue<AppContext.BarcodeFunction.BarcodeModel> barcodeModels = ConfigValue
				.create(1, AppContext.BarcodeFunction.BarcodeModel.TriggedByPin,
						new AppContext.BarcodeFunction.BarcodeModel[]{
								AppContext.BarcodeFunction.BarcodeModel.MotorolaSE655,
								AppContext.BarcodeFunction.BarcodeModel.MotorolaSE955,
								AppContext.BarcodeFunction.BarcodeModel.HoneywellN4313,
								AppContext.BarcodeFunction.BarcodeModel.NewLandEm3070,
								AppContext.BarcodeFunction.BarcodeModel.NewLandEm3096,
								AppContext.BarcodeFunction.BarcodeModel.MindeouE966,
								AppContext.BarcodeFunction.BarcodeModel.ZebraEm1350,
								AppContext.BarcodeFunction.BarcodeModel.TriggedByPin});

		private static ConfigValue<UhfBuildMode> uhfBuildModes = ConfigValue.create(
				2, UhfBuildMode.DefaultAsBuildOut, new UhfBuildMode[]{
						UhfBuildMode.DefaultAsBuildOut,
						UhfBuildMode.BuildIn});

		/**
		 * FarIr passes null as the first argument and an empty candidate array, unlike the three
		 * entries above.
		 */
		private static ConfigValue<AppContext.HandleProvider.FarIrHandle.FarIrBuildMode> farIrBuildModes = ConfigValue
				.create(null, AppContext.HandleProvider.FarIrHandle.FarIrBuildMode.DefaultAsBuildOut,
						new FarIrBuildMode[0]);
	}

	/**
	 * Serial nodes are shared across functions: Uhf build-out, FarIr and Lf build-out all use
	 * ttysWK2, and Uhf build-in uses ttysWK1 like the fingerprint reader.
	 */
	private enum DevicePath {
		ttysWK0_BarcodeOnly("/dev/ttysWK0"), ttysWK1_FingerPrintOnly(
				"/dev/ttysWK1"), ttysWK2_Uhf_FarIr("/dev/ttysWK2"), ttysWK3_LfOnly(
				"/dev/ttysWK3"),
		;

		private final String path;

		private DevicePath(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

	/**
	 * Each function owns one FlagLock, which marks it as taken; the conflict table decides which
	 * taken functions block a new one.
	 */
	private static enum PowerFunction {
		Barcode(PowerType.Barcode, "Barcode"), FingerPrint(
				PowerType.FingerPrint, "Pon"), Lf(PowerType.Lf,
				"CableTester"), Uhf(PowerType.Uhf, "RedLight"), FarIr(
				PowerType.FarIr, "Lookfor");
		private final PowerType powerType;
		private final FlagLock lock;

		/**
		 * Each row names a function followed by the functions that may run alongside it; a pair
		 * listed in neither direction is a conflict.
		 */
		private enum ConflictTable {
			P1(Barcode, FarIr, FingerPrint, Lf, Uhf),
			P2(FarIr, Barcode, FingerPrint, Lf),
			P3(FingerPrint, Barcode, FarIr, Lf, Uhf),
			P4(Lf, Barcode, FarIr, FingerPrint, Uhf),
			P5(Uhf, Barcode, FingerPrint, Lf),;

			private final PowerFunction function;
			private final PowerFunction[] parallelFunctions;

			private ConflictTable(PowerFunction statement,
								  PowerFunction... parallelFunctions) {
				this.function = statement;
				this.parallelFunctions = parallelFunctions;
			}

			public static final Map<PowerFunction, Map<PowerFunction, Boolean>> CONFLICT_TABLE;

			static {
				// Every pair starts as false, meaning conflicting, and that includes each function
				// paired with itself.
				final Map<PowerFunction, Map<PowerFunction, Boolean>> 冲突配置 = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
				for (final PowerFunction f1 : PowerFunction.values()) {
					Map<PowerFunction, Boolean> map = new HashMap<PowerFunction, Boolean>();
					for (PowerFunction e : PowerFunction.values()) {
						map.put(e, false);
					}
					冲突配置.put(f1, map);
				}

				// Each listed pair is set true in both directions. From the rows above, the only
				// pair of different functions left false is FarIr with Uhf, because row P2 omits
				// Uhf and row P5 omits FarIr.
				for (ConflictTable 并行项 : ConflictTable.values()) {
					PowerFunction 功能配置 = 并行项.function;
					PowerFunction[] 可并行配置数组 = 并行项.parallelFunctions;
					for (int i = 0; i < 可并行配置数组.length; i++) {
						冲突配置.get(功能配置).put(可并行配置数组[i], true);
						冲突配置.get(可并行配置数组[i]).put(功能配置, true);
					}
				}

				// Rows and the outer map are wrapped read-only, so callers of getConflictTable
				// cannot change the table.
				for (PowerFunction p1 : PowerFunction.values()) {
					冲突配置.put(p1, Collections.unmodifiableMap(冲突配置.get(p1)));
				}
				CONFLICT_TABLE = Collections.unmodifiableMap(冲突配置);
			}

			public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getConflictTable() {
				return CONFLICT_TABLE;
			}
		}

		/**
		 * The FlagLock name combines a fixed prefix with the identifier string passed to each
		 * constant.
		 */
		private PowerFunction(PowerType fps, String identifierId) {
			this.powerType = fps;
			lock = new FlagLock("FunctionPowerStatementFlag." + identifierId);
		}

		public static Set<PowerFunction> collidingWith(
				PowerType newFunction) {
			return collidingWith(fromPowerType(newFunction));
		}

		/**
		 * 获得与参数中的功能发生冲突的功能序列。
		 */
		public static Set<PowerFunction> collidingWith(
				PowerFunction newFunctionPowerStatement) {
			// When this function's own flag is already locked, an empty set is returned at once,
			// so asking again about a function already taken reports no collision.
			if (newFunctionPowerStatement.isLocked()) {
				return Collections
						.unmodifiableSet(new HashSet<PowerFunction>());
			} else {
				final Set<PowerFunction> 当前冲突的功能集合 = new HashSet<PowerFunction>();
				try {
					FLAG_LOCK.lock();
					// The row is copied, and only functions marked false that are held here are
					// kept. For example, collidingWith(Uhf) while FarIr is held gives {FarIr},
					// while a held Barcode gives nothing because Barcode and Uhf are marked true.
					final Map<PowerFunction, Boolean> parallellMapForParameterFunctionStatement = new HashMap<PowerFunction, Boolean>();
					parallellMapForParameterFunctionStatement
							.putAll(ConflictTable.getConflictTable().get(
									newFunctionPowerStatement));
					for (PowerFunction statement : parallellMapForParameterFunctionStatement
							.keySet()) {
						if (parallellMapForParameterFunctionStatement
								.get(statement) == null) {
							continue;
						} else if (parallellMapForParameterFunctionStatement
								.get(statement).booleanValue() == false
								&& statement.isHeldHere()) {
							当前冲突的功能集合.add(statement);
						}
					}
				} finally {
					FLAG_LOCK.unlock();
				}

				return Collections.unmodifiableSet(当前冲突的功能集合);
			}
		}

		/**
		 * Only the five listed PowerType values map; any other value throws
		 * IllegalArgumentException, and a null argument fails in the enum switch with
		 * NullPointerException.
		 */
		public static PowerFunction fromPowerType(PowerType function) {
			final PowerFunction result;
			switch (function) {
				case Barcode:
					result = Barcode;
					break;
				case FarIr:
					result = FarIr;
					break;
				case FingerPrint:
					result = FingerPrint;
					break;
				case Lf:
					result = Lf;
					break;
				case Uhf:
					result = Uhf;
					break;
				default:
					throw new IllegalArgumentException();
			}

			return result;
		}

		/**
		 * 用于尝试获得本功能执行权
		 *
		 * @return 如果返回的SET非空，表明与其中的功能存在冲突。
		 */

		public Set<PowerType> obtain() {
			// The flag check, collision check and lock all happen under FLAG_LOCK, so two callers
			// cannot both pass the collision test before either locks. collidingWith and
			// isHeldHere take FLAG_LOCK again while it is already held, so these nested calls rely
			// on FLAG_LOCK letting the same holder lock again.
			try {
				FLAG_LOCK.lock();
				// An already locked flag returns an empty set, the same result as a fresh success,
				// so callers cannot tell the two cases apart.
				if (this.lock.isLocked()) {
					DebugLog.error(TAG, "obtain:", this.powerType.name(),
							" is locked here");
					return new HashSet<PowerType>();
				}
				// On collision the function's own flag is left untouched, and the caller gets the
				// PowerType of each conflicting function.
				final Set<PowerFunction> fpss = collidingWith(this);
				if (fpss.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (PowerFunction fps : fpss) {
						sb.append(" " + fps.name());
					}
					DebugLog.error(TAG, "obtain:" + this.powerType.name()
							+ " failed with collision :" + sb.toString());
					final Set<PowerType> retRaw = new HashSet<PowerType>();
					for (PowerFunction fs : fpss) {
						retRaw.add(fs.powerType);
					}
					return Collections.unmodifiableSet(retRaw);
				}
				DebugLog.info(TAG, "obtain:", this.powerType.name(),
						" is not locked here");
				// If the flag cannot be locked, the returned set holds only the caller's own type,
				// which tells this failure apart from a collision set.
				boolean obtained = this.lock.lock();
				DebugLog.error(TAG,
						"obtain:" + this.powerType.name()
								+ " relock success? " + obtained);
				if (!obtained) {
					DebugLog.error(TAG, "obtain:" + this.powerType.name()
							+ " relock success? " + obtained);
					return Collections.singleton(this.powerType);
				}

				return new HashSet<PowerType>();

			} finally {
				FLAG_LOCK.unlock();
			}
		}

		/**
		 * isHeldHere, isLockedByOthers and isLocked all read the flag under FLAG_LOCK, so they
		 * never overlap an obtain or release in progress.
		 */
		public boolean isHeldHere() {
			try {
				FLAG_LOCK.lock();
				return this.lock.isHeldHere();
			} finally {
				FLAG_LOCK.unlock();
			}
		}

		public boolean isLockedByOthers() {
			try {
				FLAG_LOCK.lock();
				return this.lock.isLockedByOthers();
			} finally {
				FLAG_LOCK.unlock();
			}
		}

		public boolean isLocked() {
			try {
				FLAG_LOCK.lock();
				return this.lock.isLocked();
			} finally {
				FLAG_LOCK.unlock();
			}
		}

		/**
		 * 放弃某一功能占用权
		 */
		public void release() {
			// The flag is unlocked only if it is locked, so calling release twice does nothing the
			// second time.
			try {
				FLAG_LOCK.lock();
				if (this.lock.isLocked()) {
					this.lock.unlock();
				}
			} finally {
				FLAG_LOCK.unlock();
			}
		}
	}

	FunctionPowerManager() {
	}

	private static final String TAG = "SystemCtlMsm8916St917Edition2";

	/**
	 * Guards all PowerFunction flag reads and changes, and FarIr powerOff's check of the Barcode
	 * flag.
	 */
	private static final NamedLock FLAG_LOCK = new NamedLock(
			"FunctionPowerStatementFlag");

	/**
	 * Root directory for the per-pin counter files used by SysfsPin.
	 */
	private static final File DATA_DIR = new File("/data2");

	@Override
	public AppContext.BarcodeFunction getBarcodeFunction() {
		return barcodeHandle;
	}

	@Override
	public HandleProvider getHandleProvider() {
		return powerHandles;
	}

	@Override
	public Set<PowerType> getCollisions(PowerType powerType) {
		// Reports collisions without taking any flag; the result is empty when the function's own
		// flag is already locked.
		HashSet<PowerType> ret = new HashSet<PowerType>();
		Set<PowerFunction> fss = PowerFunction.collidingWith(powerType);
		for (PowerFunction f : fss) {
			ret.add(f.powerType);
		}
		return Collections.unmodifiableSet(ret);
	}

	/**
	 * 扫描系统部分
	 * 
	 * 条码扫描与远红外共用 SysfsPin.XT_SCAN_EN
	 * 
	 * {@link FunctionPowerManager#barcodeHandle}
	 * 
	 * {@link FunctionPowerManager#farIrHandle}
	 */

	private AppContext.BarcodeFunction barcodeHandle = new AppContext.BarcodeFunction() {
		// The adapter stores and reads the barcode model through the registry's barcodeModels
		// value only; nothing here changes power or the device path based on that model.
		AppContext.BarcodeFunction.BarcodeAdapter adapter = new AppContext.BarcodeFunction.BarcodeAdapter() {

			@Override
			public void setBarcodeModel(AppContext.BarcodeFunction.BarcodeModel type) throws IOException {
				BuildModeRegistry.barcodeModels.set(type);
			}

			@Override
			public AppContext.BarcodeFunction.BarcodeModel getBarcodeModel() {
				return BuildModeRegistry.barcodeModels.get();
			}

			@Override
			public void clearBarcodeModel() {
				BuildModeRegistry.barcodeModels.clear();
			}

			@Override
			public boolean isBarcodeModelStored() {
				return BuildModeRegistry.barcodeModels.isStored();
			}
		};

		@Override
		public BarcodeAdapter getBarcodeAdapter() {
			return adapter;
		}

		@Override
		public String getDevicePath() {
			return DevicePath.ttysWK0_BarcodeOnly.getPath();
		}

		@Override
		public int getBaudRate() {
			// The same rate of 9600 is returned whatever barcode model is stored.
			return 9600;
		}

		@Override
		public void powerOn() {
			SysfsPin.XT_SCAN_EN.setOutput(true);
		}

		@Override
		public void powerOff() {
			// XT_SCAN_EN also powers FarIr, so it is left high when the FarIr flag is locked by
			// another holder.
			if (!PowerFunction.FarIr.isLockedByOthers())
				SysfsPin.XT_SCAN_EN.setOutput(false);
		}

		@Override
		public void stopUart() {
			SysfsPin.XT_UART1_START.setOutput(false);
		}

		@Override
		public void startUart() {
			SysfsPin.XT_UART1_START.setOutput(true);
		}

		@Override
		public Set<PowerType> obtainOrCollision() {
			return PowerFunction.Barcode.obtain();
		}

		@Override
		public boolean isObtainedHere() {
			// Reports the flag's isLocked state rather than isHeldHere.
			return PowerFunction.Barcode.isLocked();
		}

		@Override
		public void relinquish() {
			if (PowerFunction.Barcode.isLocked())
				PowerFunction.Barcode.release();
		}

	};

	private final HandleProvider powerHandles = new HandleProvider() {

		@Override
		public FarIrHandle getFarIrHandle() {
			return farIrHandle;
		}

		@Override
		public FingerPrintHandle getFingerPrintHandle() {
			return fingerPrintHandle;
		}

		@Override
		public LfHandle getLfHandle() {
			return lfHandle;
		}

		@Override
		public UhfHandle getUhfHandle() {
			return uhfHandle;
		}

	};

	private final UhfHandle uhfHandle = new UhfHandle() {

		@Override
		public synchronized void powerOn() {
			// The build mode is read from the AppContext handle on every call, so changing it
			// between powerOn and powerOff changes which pins powerOff lowers.
			switch (AppContext.getInstance().getHandleProvider().getUhfHandle().getBuildModeHolder().getBuildMode()) {
				case BuildIn:
					// BuildIn drives XT_VCC_3V3_EN, the same pin that fingerprint powerOn and
					// powerOff drive.
					SysfsPin.XT_VCC_3V3_EN.setOutput(true);
					break;
				case DefaultAsBuildOut:
					SysfsPin.XT_DC_IN_EN.setOutput(true);
					// XT_VBAT_OUT_EN goes through the counted path, and XT_GPIO_112 is driven low
					// here while FarIr powerOn drives it high; FarIr and Uhf are the only pair of
					// different functions the conflict table keeps apart.
					SysfsPin.XT_VBAT_OUT_EN.setOutput(true);
					SysfsPin.XT_GPIO_112.setOutput(false);
					DebugLog.debug(TAG, "uhfHandle:powerOn");
					break;
				default:
					throw new IllegalStateException(
							"Unknown uhf build mode ,update sdk please");
			}
		}

		@Override
		public synchronized void powerOff() {
			switch (AppContext.getInstance().getHandleProvider().getUhfHandle().getBuildModeHolder().getBuildMode()) {
				case BuildIn:
					SysfsPin.XT_VCC_3V3_EN.setOutput(false);
					break;
				case DefaultAsBuildOut:
					// powerOff leaves XT_GPIO_112 at whatever level it was last given.
					SysfsPin.XT_DC_IN_EN.setOutput(false);
					SysfsPin.XT_VBAT_OUT_EN.setOutput(false);
					DebugLog.debug(TAG, "uhfHandle:powerOff");
					break;
				default:
					throw new IllegalStateException(
							"Unknown uhf build mode ,update sdk please");
			}
		}

		@Override
		public synchronized Set<PowerType> obtainOrCollision() {
			Set<PowerType> sf = PowerFunction.Uhf.obtain();
			DebugLog.debug(TAG, "uhfHandle:obtainOrCollision:", sf);
			return sf;
		}

		@Override
		public synchronized void relinquish() {
			DebugLog.debug(TAG, "uhfHandle:relinquish");
			if (PowerFunction.Uhf.isLocked()) {
				PowerFunction.Uhf.release();
				DebugLog.debug(TAG,
						"uhfHandle:relinquish:isObtainedHere==true,relinquish");
			} else {
				DebugLog.debug(TAG,
						"uhfHandle:relinquish:isObtainedHere==false,do nothing");
			}
		}

		@Override
		public synchronized boolean isObtainedHere() {
			boolean isObtainedHere = PowerFunction.Uhf.isLocked();
			DebugLog.debug(TAG, "uhfHandle:isObtainedHere==", isObtainedHere);
			return isObtainedHere;
		}

		@Override
		public UhfBuildModeHolder getBuildModeHolder() {
			return uhfBuildModeHolder;
		}

		// Build mode for Uhf is kept in the registry's uhfBuildModes value, which powerOn,
		// powerOff and getDevicePath read back through AppContext.
		private final UhfBuildModeHolder uhfBuildModeHolder = new UhfBuildModeHolder() {

			@Override
			public UhfBuildMode getBuildMode() {
				return BuildModeRegistry.uhfBuildModes.get();
			}

			@Override
			public void setBuildMode(UhfBuildMode uhfConfiguration) throws IOException {
				BuildModeRegistry.uhfBuildModes.set(uhfConfiguration);
			}

			@Override
			public boolean isBuildModeStored() {
				return BuildModeRegistry.uhfBuildModes.isStored();
			}
		};

		@Override
		public String getDevicePath() {
			// The device path follows the build mode: BuildIn gives ttysWK1, which the fingerprint
			// reader also uses, and DefaultAsBuildOut gives ttysWK2, which FarIr also uses.
			switch (AppContext.getInstance().getHandleProvider().getUhfHandle().getBuildModeHolder().getBuildMode()) {
				case BuildIn:
					return DevicePath.ttysWK1_FingerPrintOnly.getPath();
				case DefaultAsBuildOut:
					return DevicePath.ttysWK2_Uhf_FarIr.getPath();
				default:
					throw new IllegalStateException(
							"Unknown uhf build mode ,update sdk please");
			}
		}
	};

	private final LfHandle lfHandle = new LfHandle() {
		private final LfBuildModeHolder lfBuildModeHolder = new LfBuildModeHolder() {

			@Override
			public LfBuildMode getBuildMode() {
				return BuildModeRegistry.lfBuildModes.get();
			}

			@Override
			public void setBuildMode(LfBuildMode configuration) throws IOException {
				BuildModeRegistry.lfBuildModes.set(configuration);
			}

			@Override
			public boolean isBuildModeStored() {
				return BuildModeRegistry.lfBuildModes.isStored();
			}
		};

		@Override
		public synchronized void powerOn(TransceiverModel transceiverModel) {

			// A null model is rejected before any stored model or pin changes.
			if (transceiverModel == null) {
				throw new IllegalArgumentException();
			}

			// A model that is still powered is switched off first, so moving from model A to model
			// D in BuildOut lowers XT_VBAT_OUT_EN before raising XT_DC_IN_EN.
			if (currentTransceiverModel != null) {
				powerOff();
			}

			// The model is recorded before the pins are written, and powerOff uses it to pick
			// which pin to lower.
			currentTransceiverModel = transceiverModel;

			DebugLog.debug(TAG, "当前低频配置为：",
					AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());
			switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
				// In BuildOut, models A to C use the counted XT_VBAT_OUT_EN and model D uses
				// XT_DC_IN_EN; DefaultAsBuildIn raises XT_LF_EN for every model.
				case BuildOut:
					switch (transceiverModel) {
						case TransceiverModelA:
						case TransceiverModelB:
						case TransceiverModelB2:
						case TransceiverModelC:
							SysfsPin.XT_VBAT_OUT_EN.setOutput(true);
							break;
						case TransceiverModelD:
							SysfsPin.XT_DC_IN_EN.setOutput(true);
							break;
						default:
							throw new IllegalStateException(
									"unknown lf model");
					}
					break;
				case DefaultAsBuildIn:
					SysfsPin.XT_LF_EN.setOutput(true);
					break;
				default:
					throw new UnsupportedOperationException(
							"unknown lf configuration");
			}
		}

		// Null means this handle has nothing powered; the value is read and written only inside
		// this handle's synchronized methods.
		private TransceiverModel currentTransceiverModel;

		@Override
		public synchronized void powerOff() {
			// With no recorded model nothing is written, so a repeated powerOff, or one called
			// before powerOn, does nothing.
			if (currentTransceiverModel != null) {
				DebugLog.debug(TAG, "当前低频配置为：",
						AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());
				switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
					case BuildOut:
						switch (currentTransceiverModel) {
							case TransceiverModelA:
							case TransceiverModelB:
							case TransceiverModelB2:
							case TransceiverModelC:
								SysfsPin.XT_VBAT_OUT_EN.setOutput(false);
								break;
							case TransceiverModelD:
								SysfsPin.XT_DC_IN_EN.setOutput(false);
								break;
							default:
								throw new IllegalStateException(
										"unknown lf model");
						}
						break;

					// In DefaultAsBuildIn every model lowers the same XT_LF_EN pin.
					case DefaultAsBuildIn:
						switch (currentTransceiverModel) {
							case TransceiverModelA:
							case TransceiverModelB:
							case TransceiverModelB2:
								SysfsPin.XT_LF_EN.setOutput(false);
								break;
							case TransceiverModelC:
								SysfsPin.XT_LF_EN.setOutput(false);
								break;
							case TransceiverModelD:
								SysfsPin.XT_LF_EN.setOutput(false);
								break;
							default:
								throw new IllegalStateException(
										"unknown lf model");
						}

						break;
					default:
						throw new UnsupportedOperationException(
								"unknown lf configuration");
				}
				// The recorded model is cleared only after the pin write, so the next powerOn
				// skips its own powerOff step.
				currentTransceiverModel = null;
			}
		}

		@Override
		public synchronized Set<PowerType> obtainOrCollision() {
			Set<PowerType> sf = PowerFunction.Lf.obtain();
			DebugLog.debug(TAG, "lfHandle:obtainOrCollision:", sf);
			return sf;
		}

		@Override
		public synchronized void relinquish() {
			DebugLog.debug(TAG, "lfHandle:relinquish");
			if (PowerFunction.Lf.isLocked()) {
				PowerFunction.Lf.release();
				DebugLog.debug(TAG,
						"lfHandle:relinquish:isObtainedHere==true,relinquish");
			} else {
				DebugLog.debug(TAG,
						"lfHandle:relinquish:isObtainedHere==false,do nothing");
			}
		}

		@Override
		public synchronized boolean isObtainedHere() {
			boolean isObtainedHere = PowerFunction.Lf.isLocked();
			DebugLog.debug(TAG, "lfHandle:isObtainedHere==", isObtainedHere);
			return isObtainedHere;
		}

		@Override
		public String getDevicePath() {
			DebugLog.debug(TAG, "当前低频配置为：",
					AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode());
			// BuildOut gives ttysWK2, the same node as Uhf build-out and FarIr, while
			// DefaultAsBuildIn has ttysWK3 to itself.
			switch (AppContext.getInstance().getHandleProvider().getLfHandle().getBuildModeHolder().getBuildMode()) {
				case BuildOut:
					return DevicePath.ttysWK2_Uhf_FarIr.getPath();
				case DefaultAsBuildIn:
					return DevicePath.ttysWK3_LfOnly.getPath();
				default:
					throw new UnsupportedOperationException();
			}
		}

		@Override
		public LfBuildModeHolder getBuildModeHolder() {
			return lfBuildModeHolder;
		}
	};

	private final FarIrHandle farIrHandle = new FarIrHandle() {
		// Build mode for FarIr is kept in farIrBuildModes, but none of FarIr's power or serial
		// methods read it.
		private final FarIrBuildModeHolder farIrBuildModeHolder = new FarIrBuildModeHolder() {

			@Override
			public FarIrBuildMode getBuildMode() {
				return BuildModeRegistry.farIrBuildModes.get();
			}

			@Override
			public void setBuildMode(FarIrBuildMode farIrBuildMode)
					throws IOException {
				BuildModeRegistry.farIrBuildModes.set(farIrBuildMode);
			}

			@Override
			public boolean isBuildModeStored() {
				return BuildModeRegistry.farIrBuildModes.isStored();
			}

		};

		@Override
		public synchronized void powerOn() {
			// Raises the scan pin that barcode shares, the counted battery output and XT_GPIO_112,
			// the pin that Uhf build-out drives low.
			SysfsPin.XT_SCAN_EN.setOutput(true);
			SysfsPin.XT_VBAT_OUT_EN.setOutput(true);
			SysfsPin.XT_GPIO_112.setOutput(true);
		}

		@Override
		public synchronized void powerOff() {
			// FLAG_LOCK is held so that the Barcode flag check and the XT_SCAN_EN write happen
			// together, without a flag change in between.
			FLAG_LOCK.lock();
			try {
				if (!PowerFunction.Barcode.isLockedByOthers())
					SysfsPin.XT_SCAN_EN.setOutput(false);
				// The battery output goes through the counted path, and XT_GPIO_112 is lowered
				// without any check.
				SysfsPin.XT_VBAT_OUT_EN.setOutput(false);
				SysfsPin.XT_GPIO_112.setOutput(false);
			} finally {
				FLAG_LOCK.unlock();
			}
		}

		@Override
		public synchronized Set<PowerType> obtainOrCollision() {
			return PowerFunction.FarIr.obtain();
		}

		@Override
		public synchronized void relinquish() {
			if (PowerFunction.FarIr.isLocked())
				PowerFunction.FarIr.release();
		}

		@Override
		public synchronized boolean isObtainedHere() {
			return PowerFunction.FarIr.isLocked();
		}

		@Override
		public SerialPort.Config getSerialPortConfig() {
			// Opens ttysWK2 at 1200 baud with 8 data bits, the given parity setting and one stop
			// bit; 386 is passed to create as it stands.
			return SerialPort.Config.create(
					DevicePath.ttysWK2_Uhf_FarIr.getPath(), 1200, 386,
					SerialPort.CharSize.CSize8,
					SerialPort.Parity.Event,
					SerialPort.StopBits.StopBits1);
		}

		@Override
		public FarIrBuildModeHolder getBuildModeHolder() {
			return farIrBuildModeHolder;
		}

	};

	private final FingerPrintHandle fingerPrintHandle = new FingerPrintHandle() {

		@Override
		public synchronized void powerOn() {
			// XT_VCC_3V3_EN is written directly with no count, so fingerprint powerOff lowers it
			// even while Uhf build-in is also using it.
			SysfsPin.XT_VCC_3V3_EN.setOutput(true);
		}

		@Override
		public synchronized void powerOff() {
			SysfsPin.XT_VCC_3V3_EN.setOutput(false);
		}

		@Override
		public synchronized Set<PowerType> obtainOrCollision() {
			return PowerFunction.FingerPrint.obtain();
		}

		@Override
		public synchronized void relinquish() {
			if (PowerFunction.FingerPrint.isLocked())
				PowerFunction.FingerPrint.release();
		}

		@Override
		public synchronized boolean isObtainedHere() {
			return PowerFunction.FingerPrint.isLocked();
		}

		@Override
		public SerialPort.Config getSerialPortConfig() {
			// Fingerprint uses ttysWK1 at 115200 baud, and the number 386 is passed to create just
			// as in the FarIr config.
			return SerialPort.Config.create(DevicePath.ttysWK1_FingerPrintOnly.getPath(), 115200, 386);
		}

	};

}
