/*
 * Builds the single Jackson mapper used by the JSON reader and writer, once, when the class loads.
 * Only fields are seen, so renaming a field changes its JSON key, and getters or setters run no
 * code during mapping.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared mapper: JSON keys are field names (fields of any visibility, no getters or setters),
 * unknown keys are ignored and null fields are left out.
 */
public class JsonObjectMapper {

	private static final ObjectMapper mapper = createMapper();

	private static ObjectMapper createMapper() {
		ObjectMapper mapper = new ObjectMapper();
		// Every accessor is switched off first, so the next two lines switch on only fields and
		// creators.
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Null fields are left out when writing, so reading such JSON back leaves those fields at
		// their defaults.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		return mapper;
	}

	public static ObjectMapper getObjectMapper() {
		return mapper;
	}
}
