// Stand-in for the xUtils HTTP client (com.lidroid.xutils): the failure handed to onFailure.
package com.lidroid.xutils.exception;

/**
 * Holds only a message, while the xUtils HttpException also carries an exception code.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
