/*
 * Part of the small xUtils replacement (see HttpUtils): the answer of a request.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
}
