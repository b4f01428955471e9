/*
 * Unlocks a UHF tag by sending a lock command whose parameter has every flag false. It goes
 * through the general App.uhf() interface, by the entered UII or to a single tag. Success shows
 * the tag's UII as text in a toast.
 */
package com.ralvivan.demo.uhf.modelA;

import android.widget.Toast;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.common.Activity5UnlockCommonAbstract;
import com.ralvivan.demo.uhf.common.DestinationTagSpecifics;
import com.ralvivan.demo.uhf.util.DataTransfer;
import com.ralvivan.support.openapi.StUhf;

/**
 * UHF标签解锁
 */
public final class Activity5Unlock extends Activity5UnlockCommonAbstract {
	@Override
	protected DestinationTagSpecifics.TargetTagType[] getDestinationType() {
		return new DestinationTagSpecifics.TargetTagType[] { DestinationTagSpecifics.TargetTagType.SpecifiedTag };
	}

	@Override
	protected void onUnlock() {
		// Every boolean argument is false and every other argument null; this all-cleared
		// parameter is what makes the lock call act as an unlock.
		final StUhf.LockParameter lp = StUhf.LockParameter
				.getNewInstance(false, null,false, null,false, null,null, null,false, null);
		final StUhf.Result.LockResult rslt;
		// Targeting is chosen by whether a UII was entered, although getDestinationType offers
		// only SpecifiedTag.
		if (getDestinationTagSpecifics().isOrderedUii())
			rslt = App.uhf().lockMemByUii(getDestinationTagSpecifics().
					getAccessPassword(), lp, getDestinationTagSpecifics()
					.getDstTagUiiIfOrdered());
		else
			rslt = App.uhf().lockMemFromSingleTag(getDestinationTagSpecifics()
					.getAccessPassword(), lp);
		// A null result counts as failure, the same as an unsuccessful one.
		if (rslt != null && rslt.isSucceeded())
			Toast.makeText(
					Activity5Unlock.this,
					getString(R.string.UnLockSuccess)
							+ DataTransfer.xGetString(rslt.getUii()
									.getBytes()) + getString(2131099813),
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(Activity5Unlock.this, R.string.UnLockFailure,
					Toast.LENGTH_SHORT).show();
	}
}
