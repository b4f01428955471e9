/*
 * Reads words from one memory bank of a UHF tag through the model A reader, targeting either the
 * tag whose UII the user entered or whichever single tag responds. The base activity supplies
 * bank, word pointer and word count to onRead. The read runs on a background thread with the read
 * button disabled, then adds the UII and data to the list or shows a failure toast.
 */
package com.ralvivan.demo.uhf.modelA;

import android.widget.Toast;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.common.Activity1ReadCommonAbstract;
import com.ralvivan.demo.uhf.common.DestinationTagSpecifics;
import com.ralvivan.support.openapi.StUhf;

/**
 * UHF标签内存数据读取
 */
public final class Activity1Read extends Activity1ReadCommonAbstract {

	@Override
	protected DestinationTagSpecifics.TargetTagType[] getDestinationType() {
		// Only these two targeting modes are offered, and onRead handles exactly these two.
		return new DestinationTagSpecifics.TargetTagType[] { DestinationTagSpecifics.TargetTagType.SpecifiedTag, DestinationTagSpecifics.TargetTagType.SingleTag };
	}

	@Override
	protected void onRead(final StUhf.Bank bank, final int ptr,
			final int wordcnt) {
		enableBtnRead(false);
		new Thread() {
			@Override
			public void run() {
				StUhf.Result.ReadResult rr = null;
				// A target type outside both cases leaves rr null, which falls through to the
				// failure toast.
				switch (getDestinationTagSpecifics().getCurrentTargetTagType()) {
				case SpecifiedTag:
					// The word count is narrowed to a byte, so only its low eight bits reach the
					// reader, e.g. 300 becomes 44.
					rr = App.uhfInterfaceAsModelA().readDataByUii(getDestinationTagSpecifics().getAccessPassword(), bank, ptr,
							(byte) wordcnt, getDestinationTagSpecifics().getDstTagUiiIfOrdered());
					break;
				case SingleTag:
					rr = App.uhfInterfaceAsModelA().readDataFromSingleTag(getDestinationTagSpecifics().getAccessPassword(),
							bank, ptr, (byte) wordcnt);
					break;
				}
				if (rr != null && rr.isSucceeded())
					addNewMassageToListview(rr.getUii(), rr.getData());
				else
					showToast(getString(R.string.ReadDataFailure),
							Toast.LENGTH_SHORT);
				// Re-enabled on both the success and failure paths, so the button cannot stay
				// disabled after a completed read.
				enableBtnRead(true);
			}
		}.start();
	}
}
