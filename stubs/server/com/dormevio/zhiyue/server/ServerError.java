package com.dormevio.zhiyue.server;

/**
 * Part of the stand-in for the product's server (stubs/server, not the product's code): a refused
 * request, answered with this HTTP status and {"code": status, "message": message}.
 */
class ServerError extends Exception {

	final int status;

	ServerError(int status, String message) {
		super(message);
		this.status = status;
	}
}
