package com.mivetec.es.communicate.utils;

public class StringUtils {

	/**
	 * True for null, the empty string and a string of whitespace only.
	 */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}
}
