package com.brirodex.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Checks date texts.
 */
public class JudgeDate {

	/** True when the whole text is a date in the pattern, e.g. "2024-02-30" is not a "yyyy-MM-dd". */
	public static boolean isDate(String text, String pattern) {
		if (text == null || text.length() == 0 || pattern == null || pattern.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(text, position) != null && position.getIndex() == text.length();
	}
}
