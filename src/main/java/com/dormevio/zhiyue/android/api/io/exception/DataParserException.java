package com.dormevio.zhiyue.android.api.io.exception;

/**
 * Thrown when a server answer or other JSON cannot be read into an object.
 */
public class DataParserException extends Exception {

	public DataParserException(String message) {
		super(message);
	}

	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
