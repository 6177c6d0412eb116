package com.dormevio.zhiyue.android.api.io.exception;

/**
 * Thrown when an object cannot be written as JSON.
 */
public class JsonFormaterException extends Exception {

	public JsonFormaterException(String message) {
		super(message);
	}

	public JsonFormaterException(String message, Throwable cause) {
		super(message, cause);
	}
}
