/*
 * Implements the model B interrogator operations by forwarding each call unchanged to a
 * UhfCommander built over the given radio. Beyond the operations it shares with model A, it adds
 * selection filters kept by index, block writes, setting the access and kill passwords, and
 * locking without a UII. Its commander is separate from model A's even when both are built over
 * the same radio. Results, including nulls and exceptions, come back exactly as the commander
 * gives them.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;

class ModelBImpl extends UhfProtocolHelpers.ModelBBase {
	/**
	 * Set once in the constructor and used by every method; this class keeps no other state.
	 */
	private final UhfCommander adapter;

	ModelBImpl(UhfRadio complexCommander) {
		this.adapter = new UhfCommander(complexCommander);
	}

	@Override
	public boolean addFilter(int sIndex,
			StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand sCommand) {
		// sIndex names the criterion slot that sCommand is written to; the slot is passed as is,
		// with no range check here.
		return this.adapter.setSelectCriterion(sIndex, sCommand);
	}

	@Override
	public Boolean deleteFilterByIndex(int sIndex) {
		// Maps deletion to the commander's disable call for that slot. The boxed Boolean is passed
		// through unchanged, and a caller that unboxes a null result gets a NullPointerException.
		return this.adapter.disableSelectCriterion(sIndex);
	}

	@Override
	public StUhf.Result.EraseResult eraseDataFromSingleTag(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, byte wordCnt) {
		return this.adapter.eraseNoUii(apwd, bank, ptr, wordCnt);
	}

	@Override
	public StUhf.InterrogatorModelB.UmbSelectionRecord[] getFilterByIndex(int startIndex, int totleNum) {
		// Forwards the first slot and the record count that delimit the returned range of
		// selection records.
		return this.adapter.getSelectCriteria(startIndex, totleNum);
	}

	@Override
	public Boolean selectFilterByIndex(int startIndex, int rangeNum) {
		// Forwards a start slot and a count, which together choose the range of criteria used for
		// selection.
		return this.adapter.setSelectCriteriaRange(startIndex, rangeNum);
	}

	@SuppressWarnings("deprecation")
	@Override
	public StUhf.Result.WriteResult writeBlockDataByUii(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, byte[] data, StUhf.UII uii) {
		// The block write by UII goes to the commander's checked UII write, whereas
		// writeWordDataByUii below goes to the plain UII write, so the two paths differ at the
		// commander.
		return this.adapter.writeWithUiiChecked(apwd, bank, ptr, data, uii);
	}

	@Override
	public StUhf.Result.WriteResult writeBlockDataToSingleTag(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, byte[] data) {
		// The block write without a UII goes to writeNoUii, while writeWordDataToSingleTag uses
		// write.
		return this.adapter.writeNoUii(apwd, bank, ptr, data);
	}

	@Override
	public StUhf.Result.SetKillPasswordResult setKillPasswordToSingleTag(
			StUhf.AccessPassword oldApwd, StUhf.KillPassword newKpwd) {
		// The current access password and the new kill password are forwarded in that order.
		return this.adapter.setKillPassword(oldApwd, newKpwd);
	}

	@Override
	public StUhf.Result.SetAccessPasswordResult setAccessPasswordToSingleTag(
			StUhf.AccessPassword oldApwd, StUhf.AccessPassword newApwd) {
		return this.adapter.setAccessPassword(oldApwd, newApwd);
	}

	@Override
	public StUhf.Result.LockResult lockMemFromSingleTag(StUhf.AccessPassword apwd,
			StUhf.LockParameter lockdata) {
		// This lock without a UII takes only the password and lock data; lockMemByUii below also
		// passes a UII.
		return this.adapter.lock(apwd, lockdata);
	}

	@Override
	public StUhf.Result.EraseResult eraseDataByUii(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, byte wordCnt, StUhf.UII uii) {
		// From here through getKillPasswordFromSingleTag the methods forward to the same commander
		// calls as model A, only through this instance's own commander.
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
		return this.adapter.startInventoryWithQ(startQ, recevier);
	}

	@Override
	public boolean stopOperation() {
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

	@Deprecated
	@Override
	public boolean enterSleepMode() throws IllegalStateException {
		// The declared IllegalStateException is not caught here, so if the commander throws it, it
		// reaches the caller.
		return this.adapter.enterSleepMode();
	}

	@Deprecated
	@Override
	public StUhf.Result.KillResult killSingleTagWithKillPassword(
			StUhf.KillPassword killPwd) {
		return this.adapter.killTag(killPwd);
	}

	@Deprecated
	@Override
	public StUhf.Result.KillResult killTagByUiiWithKillPassword(
			StUhf.KillPassword killPwd, StUhf.UII uii) {
		return this.adapter.killWithUii(killPwd, uii);
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public StUhf.Result.ReadResult readDataByUiiAfterIndex(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int offsetIndex, StUhf.UII realUii) {
		// offsetIndex and realUii are passed straight to the commander's UII read from an index.
		return this.adapter.readAtUii(apwd, bank, offsetIndex, realUii);
	}

	@Deprecated
	@Override
	public StUhf.Result.ReadResult readDataFromSingleTagAfterIndex(
			StUhf.AccessPassword apwd, StUhf.Bank bank, int offsetIndex) {
		// The counterpart of readDataByUiiAfterIndex that forwards no UII.
		return this.adapter.readAtIndex(apwd, bank, offsetIndex);
	}

	@Deprecated
	@Override
	public StUhf.InterrogatorModelB.UmbUniqueIdentifier readUniqueIdentifier() {
		return this.adapter.getUmbUii();
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public boolean startReadUserAndTidData(StUhf.Bank containerBank1,
			int startIndex1, int indexNumber1, StUhf.Bank containerBank2,
			Integer startIndex2, Integer indexNumber2, StUhf.Q antiCollisionFactor,
			StUhf.InterrogatorModelB.UmbUserTidReadDataLisener lisener) {
		// The second bank's start and count are boxed Integers while the first bank's are ints, so
		// only the second pair can be passed as null, and it reaches the commander unchanged.
		return this.adapter.readUserTid(containerBank1, startIndex1,
				indexNumber1, containerBank2, startIndex2, indexNumber2,
				antiCollisionFactor, lisener);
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
