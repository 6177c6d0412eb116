package com.dormevio.zhiyue.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the product's server (stubs/server, not the product's code): the
 * parameters of one request (query string and form body, UTF-8). A missing parameter reads as "".
 */
class Form {

	private final Map<String, String> values = new HashMap<String, String>();

	void add(String encoded) throws UnsupportedEncodingException {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	String get(String name) {
		String value = values.get(name);
		return value == null ? "" : value;
	}
}
