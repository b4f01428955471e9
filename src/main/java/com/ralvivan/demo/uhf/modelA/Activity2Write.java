/*
 * Writes data into one memory bank of a UHF tag through the model A reader, by entered UII or to
 * whichever single tag responds. The base activity calls onWrite with bank, word pointer and
 * bytes. The write runs on a background thread with the write button disabled. Input longer than
 * one word is refused, and any exception becomes a toast.
 */
package com.ralvivan.demo.uhf.modelA;

import android.widget.Toast;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.common.Activity2WriteCommonAbstract;
import com.ralvivan.demo.uhf.common.DestinationTagSpecifics;
import com.ralvivan.support.openapi.StUhf;

/**
 * UHF标签内存数据写入
 */
public final class Activity2Write extends Activity2WriteCommonAbstract {

	@Override
	protected DestinationTagSpecifics.TargetTagType[] getDestinationType() {
		return new DestinationTagSpecifics.TargetTagType[] { DestinationTagSpecifics.TargetTagType.SpecifiedTag, DestinationTagSpecifics.TargetTagType.SingleTag };
	}

	@Override
	protected final void onWrite(final StUhf.Bank bank, final int ptr,
			final byte[] data2W) {
		// Read before the thread starts, so the targeting mode is fixed at the moment the user
		// pressed write.
		final boolean isUiiSepcified = getDestinationTagSpecifics().isOrderedUii();
		enableBtnWrite(false);
		new Thread() {
			@Override
			public void run() {
				try {
					// Two bytes make one 16-bit word; a four-byte input is rejected here. The
					// button is re-enabled before returning because the enable at the end would be
					// skipped.
					if(data2W.length>2) {
						showToast(getString(R.string.CurrentModuleOnlySupportSingleWordWrite));
						enableBtnWrite(true);
						return;
					}
					StUhf.Result.WriteResult rr;
					if(isUiiSepcified)
						rr = App.uhfInterfaceAsModelA().writeWordDataByUii(getDestinationTagSpecifics().getAccessPassword(), bank,
							ptr, data2W, getDestinationTagSpecifics().getDstTagUiiIfOrdered());
					else
						rr = App.uhfInterfaceAsModelA().writeWordDataToSingleTag(getDestinationTagSpecifics().getAccessPassword(),
														bank, ptr, data2W);
					if (rr != null  && rr.isSucceeded()) {
						addNewMassageToListview(rr.getUii(),
								rr.getWrittenWordsNum());
					} else
						showToast(getString(R.string.WriteFailure),
								Toast.LENGTH_SHORT);
				} catch (final Exception e) {
					// Catching every exception keeps the thread alive long enough to re-enable the
					// button below.
					showToast(e.getMessage(), Toast.LENGTH_SHORT);
				}
				enableBtnWrite(true);
			}
		}.start();
	}
}
