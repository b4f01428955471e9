/*
 * Writes data into one tag's memory bank on a worker thread, targeting a single or matching tag
 * with the configured access password. A success lists the tag's UII with the number of words
 * written; a null or failed result gives a failure toast, and any exception shows its message. The
 * write button is disabled for the duration and re-enabled on each of these paths.
 */
package com.ralvivan.demo.uhf.modelF;

import android.widget.Toast;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.common.Activity2WriteCommonAbstract;
import com.ralvivan.demo.uhf.common.DestinationTagSpecifics;
import com.ralvivan.support.openapi.StUhf;

public final class Activity2Write extends Activity2WriteCommonAbstract{
	@Override
	protected DestinationTagSpecifics.TargetTagType[] getDestinationType() {
		return new DestinationTagSpecifics.TargetTagType[]{DestinationTagSpecifics.TargetTagType.SingleTag, DestinationTagSpecifics.TargetTagType.MatchTag};
	}
	
	@Override
	protected final void onWrite(final StUhf.Bank bank,final int ptr, final byte[] data) {
		enableBtnWrite(false);
		new Thread() {
			@Override
			public void run() {
				try {
					final StUhf.InterrogatorModelF.UmfResults.ResultOfWriting rslt =
							App.uhfInterfaceAsModelF().writeDataToSingleTag(
									getDestinationTagSpecifics().getAccessPassword(),
									bank, ptr, data);
					if (null != rslt && rslt.isSuccessful()) {
						addNewMassageToListview(
								rslt.getUii(), rslt.getWrittenWordsNum());
					} else {
						showToast(getString(R.string.WriteFailure), Toast.LENGTH_SHORT);
					}
					enableBtnWrite(true);
				} catch (Exception e) {
					showToast(e.getMessage(), Toast.LENGTH_SHORT);
					enableBtnWrite(true);
				}
			}
		}.start();
	}
}
