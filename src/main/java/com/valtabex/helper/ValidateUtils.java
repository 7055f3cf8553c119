package com.valtabex.helper;

import java.util.ArrayList;

/**
 * Provides static checks for strings, lists and arrays, plus a lenient integer parser.
 */
public class ValidateUtils {

	/**
	 * Returns true only for a non-null string other than ""; the overloads likewise return true
	 * only for a non-null list or array with at least one element.
	 */
	public static boolean isEmpty(String value) {
		if (value != null && !value.equals("")) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(@SuppressWarnings("rawtypes") ArrayList value) {
		if (value != null && value.size() > 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isEmpty(Object[] value) {
		if (value != null && value.length > 0) {
			return true;
		}
		return false;
	}

	public static boolean isNegative(double value) {
		if (value < 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Removes dots and spaces first, so 1.234 parses as 1234; any failure, including null, gives
	 * 0.
	 */
	public static int parseInteger(String txt) {
		int amt = 0;
		try {
			amt = Integer.valueOf(txt.trim().replace(".", "").replaceAll(" ", "").trim());
		} catch (Exception e) {
		}
		return amt;
	}

}
