package com.norrenia.yscms.business;

/**
 * A server call that failed: no answer, an error status or a reply that is not the expected JSON.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

}
