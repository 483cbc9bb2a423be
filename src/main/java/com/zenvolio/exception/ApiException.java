/*
 * Checked exception that carries only a message; callers must declare or catch it.
 */
package com.zenvolio.exception;

public class ApiException extends Exception{

	public ApiException(String message) {
		super(message);
	}
}
