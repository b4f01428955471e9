/*
 * Checked exception that carries no message or cause, only its type.
 */
package com.ralvivan;

public class ReaderException extends Exception {

	private static final long serialVersionUID = 1403983128026370874L;

	public ReaderException() {
	}
}
