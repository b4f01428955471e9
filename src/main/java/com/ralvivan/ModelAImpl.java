/*
 * Implements the model A interrogator operations by forwarding each call, arguments unchanged, to
 * a UhfCommander built over the given radio and returning its result as is. Besides that commander
 * the class keeps no state and adds no checks of its own, so argument validation and failure
 * reporting depend entirely on the commander.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;

class ModelAImpl extends UhfProtocolHelpers.ModelABase {
	/**
	 * Created once per instance in the constructor and shared by every operation below; a second
	 * ModelAImpl over the same radio gets its own separate commander.
	 */
	private final UhfCommander adapter;

	ModelAImpl(UhfRadio complexCommander) {
		this.adapter = new UhfCommander(complexCommander);
	}

	@Override
	public StUhf.Result.EraseResult eraseDataByUii(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, byte wordCnt, StUhf.UII uii) {
		// wordCnt is a Java byte, which is signed, so only 0 to 127 words can be given as positive
		// counts; the same holds for cnt in readDataByUii.
		return this.adapter.eraseWithUii(apwd, bank, ptr, wordCnt, uii);
	}

	@Override
	public StUhf.Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(
			StUhf.AccessPassword oldApwd) {
		return this.adapter.readAccessPassword(oldApwd);
	}

	@Override
	public Integer getPower() {
		return this.adapter.getPower();
	}

	@Override
	public StUhf.UII inventorySingleStep() {
		return this.adapter.inventoryOne();
	}

	@Override
	public StUhf.Result.LockResult lockMemByUii(StUhf.AccessPassword apwd,
			StUhf.LockParameter lockParameter, StUhf.UII uii) {
		return this.adapter.lockWithUii(apwd, lockParameter, uii);
	}

	@Override
	public StUhf.Result.ReadResult readDataFromSingleTag(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, int cnt) {
		// Unlike readDataByUii, this read without a UII takes its word count as an int, so larger
		// counts reach the commander unchanged.
		return this.adapter.read(apwd, bank, ptr, cnt);
	}

	@Override
	public StUhf.Result.ReadResult readDataByUii(StUhf.AccessPassword apwd, StUhf.Bank bank,
			int ptr, byte cnt, StUhf.UII uii) {
		return this.adapter.readWithUii(apwd, bank, ptr, cnt, uii);
	}

	@Override
	public boolean setPower(int newPwr) {
		return this.adapter.setPower(newPwr);
	}

	@Override
	public boolean startInventorySingleTag(StUhf.OnNewUiiInventoried lisener) {
		return this.adapter.startInventory(lisener);
	}

	@Override
	public boolean startInventoryWithAntiCollision(StUhf.Q startQ,
			StUhf.OnNewUiiInventoried recevier) {
		// startQ is passed through as the starting anti-collision value; the single-tag start
		// above takes only the listener.
		return this.adapter.startInventoryWithQ(startQ, recevier);
	}

	@Override
	public boolean stopOperation() {
		// stopOperation is the only stop method in this class and both inventory starts rely on
		// it, so changing what it calls affects both.
		return this.adapter.stopInventory();
	}

	@Override
	public StUhf.Result.WriteResult writeWordDataByUii(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, byte[] data, StUhf.UII uii) {
		return this.adapter.writeWithUii(apwd, bank, ptr, data, uii);
	}

	@Override
	public StUhf.Result.WriteResult writeWordDataToSingleTag(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, byte[] data) {
		return this.adapter.write(apwd, bank, ptr, data);
	}

	@Override
	public StUhf.Result.GetKillPasswordResult getKillPasswordFromSingleTag(
			StUhf.AccessPassword oldApwd) {
		return this.adapter.readKillPassword(oldApwd);
	}

	/**
	 * Kill, frequency and version calls are deprecated here but are still forwarded to the
	 * commander exactly as the other methods are.
	 */
	@Deprecated
	@Override
	public StUhf.Result.KillResult killTagByUiiWithKillPassword(
			StUhf.KillPassword killPwd, StUhf.UII uii) {
		return this.adapter.killWithUii(killPwd, uii);
	}

	@Deprecated
	@Override
	public StUhf.Frequency getFrequency() {
		return this.adapter.getFrequency();
	}

	@Deprecated
	@Override
	public boolean setFrequency(StUhf.Frequency freq) {
		return this.adapter.setFrequency(freq);
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public StUhf.Version getVersion() {
		return this.adapter.getVersion();
	}
}
