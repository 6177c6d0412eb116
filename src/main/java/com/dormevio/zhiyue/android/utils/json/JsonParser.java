/*
 * Reads JSON into a class with the shared mapper or a given one. getValue wraps any failure in
 * DataParserException naming the target class, while getValueEx lets the mapper's own exception
 * through.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON text to objects through the shared mapper.
 */
public class JsonParser {

	public static <T> T getValue(ObjectMapper mapper, String json, Class<T> cls) throws DataParserException {
		try {
			return mapper.readValue(json, cls);
		} catch (Exception e) {
			// The cause is kept, so Jackson's own message about the failure stays available.
			throw new DataParserException("cannot parse " + cls.getSimpleName(), e);
		}
	}

	public static <T> T getValue(String json, Class<T> cls) throws DataParserException {
		return getValue(JsonObjectMapper.getObjectMapper(), json, cls);
	}

	public static <T> T getValueEx(String json, Class<T> cls) throws Exception {
		return JsonObjectMapper.getObjectMapper().readValue(json, cls);
	}
}
