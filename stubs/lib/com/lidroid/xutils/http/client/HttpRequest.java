/*
 * Part of the small xUtils replacement (see HttpUtils): the request methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
