package com.dormevio.zhiyue.android.utils;

/**
 * Null-safe string checks: isBlank, isNotBlank, equals and the rest of commons-lang's StringUtils.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
