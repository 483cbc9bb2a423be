/*
 * Checked exception that carries only a message, separate from ApiException.
 */
package com.zenvolio.exception;

public class ApiResultException extends Exception{

	public ApiResultException(String message) {
		super(message);
	}
}
