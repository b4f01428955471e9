/*
 * Unlocks one tag, chosen as a single or matching tag, with a lock-memory command sent with the
 * configured access password, then shows the outcome in a toast.
 */
package com.ralvivan.demo.uhf.modelF;

import android.widget.Toast;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.common.Activity5UnlockCommonAbstract;
import com.ralvivan.demo.uhf.common.DestinationTagSpecifics;
import com.ralvivan.demo.uhf.util.DataTransfer;
import com.ralvivan.support.openapi.StUhf;

public final class Activity5Unlock extends Activity5UnlockCommonAbstract{
	
	@Override
	protected DestinationTagSpecifics.TargetTagType[] getDestinationType(){
		return new DestinationTagSpecifics.TargetTagType[]{DestinationTagSpecifics.TargetTagType.SingleTag,DestinationTagSpecifics.TargetTagType.MatchTag};
	}
	
	@Override
	protected void onUnlock() {
		// Sets both password permissions to Accessible and the UII and user memory permissions to
		// Writeable. The TID permission is left unchanged.
		final StUhf.InterrogatorModelF.UmfResults.ResultOfLocking rslt =
				App.uhfInterfaceAsModelF().lockMemSingleTag(
						getDestinationTagSpecifics().getAccessPassword(),
						StUhf.InterrogatorModelF.UmfTagPwdPerm.Accessible,
						StUhf.InterrogatorModelF.UmfTagPwdPerm.Accessible,
						StUhf.InterrogatorModelF.UmfTagMemPerm.Writeable,
						StUhf.InterrogatorModelF.UmfTagMemPerm.NoChange,
						StUhf.InterrogatorModelF.UmfTagMemPerm.Writeable);
		// The command runs on the thread that called onUnlock, which waits for the reply. A null
		// result and an unsuccessful one both count as failure; only a success shows the tag's
		// UII, formatted from its bytes by DataTransfer.xGetString, between the two label strings.
		if(null==rslt||!rslt.isSuccessful()){
			Toast.makeText(Activity5Unlock.this, R.string.UnLockFailure
					, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(Activity5Unlock.this, getString(R.string.LabelUnlocked)
					+DataTransfer.xGetString(rslt.getUii().getBytes())+getString(R.string.Rlocked)
					, Toast.LENGTH_SHORT).show();
		}
	}
}
