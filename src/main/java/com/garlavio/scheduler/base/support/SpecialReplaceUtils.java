package com.garlavio.scheduler.base.support;

/**
 * Turns a value into a SQL literal.
 */
public class SpecialReplaceUtils {

	/**
	 * A string becomes a quoted literal with \ and ' escaped, e.g. it's becomes 'it\'s'.
	 */
	public static Object specialValue(Object value) {
		// Anything else, null included, goes back unchanged.
		if (!(value instanceof String)) {
			return value;
		}
		// Backslashes are escaped first, so those added before quotes are not doubled again.
		String str = ((String) value).replace("\\", "\\\\").replace("'", "\\'");
		return "'" + str + "'";
	}
}
