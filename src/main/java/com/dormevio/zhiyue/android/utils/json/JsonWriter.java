/*
 * Writes an object as JSON with the shared mapper, so null fields are left out.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;

/**
 * Objects to JSON text through the shared mapper.
 */
public class JsonWriter {

	public static String writeValue(Object value) throws JsonFormaterException {
		try {
			return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
		} catch (Exception e) {
			// The message uses the value's toString, which is "null" for a null value.
			throw new JsonFormaterException("cannot write " + value, e);
		}
	}
}
