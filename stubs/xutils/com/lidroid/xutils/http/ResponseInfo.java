// Stand-in for the xUtils HTTP client (com.lidroid.xutils): a successful reply.
package com.lidroid.xutils.http;

/**
 * Holds only the result, while the xUtils ResponseInfo also gives the status code and headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
