/*
 * Runs a UHF reader's tag inventory from one screen in one of two modes. Single step inventories
 * one tag on a short-lived thread; anti-collision runs on a worker thread until App.stop() or a
 * communication error ends it. The on-screen button, the Scan shortcut key and hardware key 222
 * all lead to uiOnInverntryButton, which starts or stops according to the view's inventorying
 * state. A started anti-collision run holds a partial wake lock; stopping, the worker's exit,
 * finishing and destroying release it.
 */
package com.ralvivan.demo.uhf.modelF;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.common.Activity0InventoryCommonAbstract;
import com.ralvivan.demo.uhf.util.PartialWakeLocker;
import com.ralvivan.support.openapi.StKeyManager;
import com.ralvivan.support.openapi.StUhf;

public final class Activity0Inventory extends
		Activity0InventoryCommonAbstract {
	/**
	 * Worker for the anti-collision run; stopInventory polls isAlive() on it, and a stop is only
	 * reached while the view is inventorying, which only a started anti-collision run sets.
	 */
	Thread continousThread;

	private final PartialWakeLocker mPartialWakeLocker;
	{
		mPartialWakeLocker = new PartialWakeLocker(this, "Activity0CmnAbstract");
	}

	/**
	 * Null when the device has no Scan shortcut key; each use below checks for null, so the screen
	 * works without one.
	 */
	StKeyManager.ShortcutKeyMonitor monitorScan = StKeyManager.ShortcutKeyMonitor.isShortcutKeyAvailable(StKeyManager.ShortcutKey.Scan)?StKeyManager.getInstanceOfShortcutKeyMonitor(StKeyManager.ShortcutKey.Scan):null;

	/**
	 * Set on the first key-down and cleared on key-up, so repeated key-down events while the key
	 * is held toggle inventory only once per press.
	 */
	private boolean isScaning;
	StKeyManager.ShortcutKeyMonitor.ShortcutKeyListener listener=new StKeyManager.ShortcutKeyMonitor.ShortcutKeyListener() {
		@Override
		public void onKeyDown(int keycode, int repeatCount, StKeyManager.ShortcutKeyMonitor.ShortcutKeyEvent event) {
			if(!isScaning){
				uiOnInverntryButton();
				isScaning=true;
			}
		}

		@Override
		public void onKeyUp(int keycode, int repeatCount, StKeyManager.ShortcutKeyMonitor.ShortcutKeyEvent event) {
			isScaning=false;
		}


	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only these two modes are offered; startInventory switches on whichever one the view
		// reports as selected.
		getViews().setModes(InventoryMode.SingleStep, InventoryMode.AntiCollision);
		if(monitorScan!=null){
			// Registers the listener only; monitoring itself is started in onResume and stopped in
			// onPause.
			monitorScan.reset(this, listener, null);
		}
	}

	/**
	 * 执行一次单标签盘点。
	 * 
	 * @return 成功盘点到标签时返回其UII--{@link StUhf.UII}<br>
	 *         其它情况下返回null<br>
	 */
	private StUhf.UII inventorySingleStep() {
		final StUhf.InterrogatorModelF.UmfInventoriedTagInfo inventoryResult = App
				.uhfInterfaceAsModelF().inventorySingleTag();
		// A missing result and a result without a UII both count as no tag found, so the caller
		// needs only a null check.
		if (inventoryResult == null || inventoryResult.getUii() == null) {
			return null;
		}
		return inventoryResult.getUii();
	}

	/**
	 * 开启工作线程`并`立即返回。<br><br>
	 * 
	 * 当盘点操作返回时（如调用了App.stop()或通信异常），工作线程结束，随后提示盘点结束及错误码。<br>
	 * 
	 * @return 返回启动工作线程是否成功（读取天线配置失败时返回false）<br>
	 * <br>
	 *         <b>工作线程中的动作：</b><br>
	 *         (1).每盘点到一个标签，将其UII添加到列表<br>
	 *         (2).盘点结束后释放唤醒锁并将界面置为停止状态<br>
	 */
	private boolean startInventoryAntiCollision() {
		// 读取当前天线配置，失败时重试一次
		StUhf.InterrogatorModelF.UmfAntennaConfig aconfig = App.uhfInterfaceAsModelF()
				.getAntennaConfig();
		// A single retry; a second null is reported as a communication error and no run is
		// started.
		if(aconfig==null){
			aconfig=App.uhfInterfaceAsModelF().getAntennaConfig();
		}

		if (aconfig == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("Communication error");
				}
			});
			return false;
		}
		// 盘点参数
		StUhf.InterrogatorModelF.UmfAntennaConfig aconfigNew = StUhf.InterrogatorModelF.UmfAntennaConfig
				.newInstance(aconfig.getPower(), 0L, 0xFFFFFFFFL);

		// 将盘点参数写入机器
		App.uhfInterfaceAsModelF().setAntennaConfig(aconfigNew);
		
		// Disabled on the calling thread and re-enabled first thing in the worker, so the button
		// can then be pressed to stop the run.
		getViews().enableInventoryButton(false);
		// 开启盘点线程
		continousThread = new Thread() {
			@Override
			public void run() {
				getViews().enableInventoryButton(true);
				// 用于退出线程时，Toast制定内容
				final StUhf.InterrogatorModelF.UmfResults.ResultOfInventory rslt = App
						.uhfInterfaceAsModelF().inventory(
								new StUhf.InterrogatorModelF.UmfOnNewUiiInventoried() {
									@Override
									public void onNewTagInventoried(
											StUhf.InterrogatorModelF.UmfInventoriedTagInfo umfInventoriedTagInfo) {
										// Called once per newly inventoried tag while inventory()
										// blocks; null tag infos are skipped.
										if(umfInventoriedTagInfo != null)addNewUiiMassageToListview(umfInventoriedTagInfo.getUii());
									}
								});
				// 上述盘点操作结束后才会返回
				// 线程退出前最终要执行的动作
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// A null result is shown as the text null in place of an error code.
						showToast(getString(R.string.idInventoryFinished_Colon)
								+ (null != rslt ? rslt.errorCode() : "null"));
						// Reached only after inventory() returns, after App.stop() or a communication
						// error. On the UI thread it comes after uiOnInverntryButton has taken the
						// wake lock and marked the view started, and undoes both.
						mPartialWakeLocker.wakeLockRelease();
						getViews().setStateStoped();
					}
				});
			}
		};
		continousThread.start();
		return true;// 当且仅当创建并开启工作线程时，返回true
	}

	/**
	 * 阻塞至确保成功的停止了工作线程（如果存在的话）
	 */
	private boolean stopInventory() {
		// Calls App.stop() again and again until the worker exits, so the calling thread blocks
		// until the run has ended; the method always returns true.
		while (continousThread.isAlive()) {
			App.stop();
		}
		return true;
	}

	private void showSetQActivity() {
		startActivity(new Intent(this, Activity7Settings.class));
	}

	@Override
	protected void uiOnInverntryButton() {
		if (getViews().isStateInventoring()) {
			if (stopInventory()) {
				mPartialWakeLocker.wakeLockRelease();
				getViews().setStateStoped();
			}
		} else {
			// Only a started anti-collision run returns true; a single-step read returns false, so
			// it takes no wake lock and the view is not marked started.
			if (this.startInventory()) {
				mPartialWakeLocker.wakeLockAcquire();
				getViews().setStateStarted();
			}
		}
	}


	private final boolean startInventory() {
		boolean ret = false;
		switch (getViews().getSpecifiedInventoryMode()) {
		case SingleStep:
			// The button stays disabled for the read and is re-enabled from its thread afterwards,
			// whether or not a tag was found.
			enableBtnInventory(false);
			new Thread() {
				public void run() {
					final StUhf.UII uii = inventorySingleStep();
					Log.v("Activity0CmnAbstract", "startInventorySingleStep finished");
					if (uii != null) {
						addNewUiiMassageToListview(uii);
					}
					enableBtnInventory(true);
				}

			}.start();
			break;
		case AntiCollision:
			ret = startInventoryAntiCollision();
			if (!ret) {
				// Tells the reader to stop when the run could not be started because the antenna
				// configuration was unreadable.
				App.stop();
			}
			break;

		default:
			break;
		}
		return ret;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Key 4 is the Android back key: a running inventory is stopped, then super handles the
		// key as usual.
		case 4:
			if (getViews().isStateInventoring()) {
				App.stop();
			}
			break;
		// Key 222 works as press-and-hold: pressing starts an inventory here and releasing stops
		// it in onKeyUp.
		case 222:
			if (!getViews().isStateInventoring()) {
				uiOnInverntryButton();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case 222:
			if (getViews().isStateInventoring()) {
				uiOnInverntryButton();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		{
			// Item id 3 is the one onOptionsItemSelected handles.
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.idSetQ);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == 3) {
			handled = true;
			// Settings open only while no inventory runs.
			if (getViews().isStateInventoring()) {
				showToast(getString(R.string.unPleaseStopInventoryFirst));
			} else {
				showSetQActivity();
			}
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(monitorScan!=null){
			monitorScan.startMonitor();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

		if(monitorScan!=null){
			monitorScan.stopMonitor();
		}
		// A plain pause leaves the wake lock held; it is released here only when the activity is
		// finishing, and again in onDestroy.
		if(isFinishing()) {
			mPartialWakeLocker.wakeLockRelease();
		}

	}

	@Override
	protected void onDestroy() {
		mPartialWakeLocker.wakeLockRelease();
		super.onDestroy();
	}
}
