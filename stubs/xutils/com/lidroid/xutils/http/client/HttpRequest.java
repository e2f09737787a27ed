// Stand-in for the xUtils HTTP client (com.lidroid.xutils): request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Has only GET and POST, while xUtils also lists PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
