/*
 * Checked exception wrapping a Gson failure when converting between objects and JSON text.
 */
package com.ralvalor.platform.util.json;

/**
 * JSON序列化或反序列化失败时抛出的异常
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}

}
