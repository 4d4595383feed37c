/*
 * Email check: trims the input, needs a local part, @ and a dotted domain; null gives false.
 */
package com.example.wordhi.tools;

import java.util.regex.Pattern;

public class DataValidationUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
