/*
 * Limits the inherited lock screen to single-tag and matching-tag targets; all other behaviour
 * comes from the base class.
 */
package com.ralvivan.demo.uhf.modelF;

import com.ralvivan.demo.uhf.common.Activity4LockCommonAbstractABC;
import com.ralvivan.demo.uhf.common.DestinationTagSpecifics;

public final class Activity4Lock extends Activity4LockCommonAbstractABC{
	@Override
	protected DestinationTagSpecifics.TargetTagType[] getDestinationType(){
		return new DestinationTagSpecifics.TargetTagType[]{DestinationTagSpecifics.TargetTagType.SingleTag,DestinationTagSpecifics.TargetTagType.MatchTag};
	}
	
}
