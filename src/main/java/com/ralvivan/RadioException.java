/*
 * Checked exception carrying a MacErrorCode; its printStackTrace first logs the constant's name
 * and number through DebugLog, then prints the usual trace.
 */
package com.ralvivan;

import com.ralvivan.support.util.DebugLog;

public class RadioException extends Exception {
	private static final long serialVersionUID = -1714881367814468932L;

	private final MacErrorCode macError;

	public RadioException(MacErrorCode macError) {
		this.macError = macError;
	}

	public MacErrorCode getMacError() {
		return macError;
	}
	@Override
	public void printStackTrace() {
		DebugLog.error("MacErrorException",
				"macError:" + macError + "macErrorCode:" + macError.getCode());
		super.printStackTrace();
	}
	
}
