/*
 * Lock screen for the model A reader; all locking behaviour comes from the shared base class, and
 * this subclass only restricts targeting to a UII.
 */
package com.ralvivan.demo.uhf.modelA;

import com.ralvivan.demo.uhf.common.Activity4LockCommonAbstractABC;
import com.ralvivan.demo.uhf.common.DestinationTagSpecifics;

/**
 * UHF标签加锁
 */
public final class Activity4Lock extends Activity4LockCommonAbstractABC {

	@Override
	protected DestinationTagSpecifics.TargetTagType[] getDestinationType() {
		return new DestinationTagSpecifics.TargetTagType[] { DestinationTagSpecifics.TargetTagType.SpecifiedTag };
	}
}
