/*
 * Opaque ARGB colour constants; each name is the RGB hex value, with full alpha added in front.
 */
package com.example.wordhi.constant;

public class ColorFinal {
	public static final int C_333 = 0xFF333333;
	public static final int C_999 = 0xFF999999;
	public static final int C_E0E0E0 = 0xFFE0E0E0;
	public static final int C_FFCC00 = 0xFFFFCC00;
	public static final int C_FFE781 = 0xFFFFE781;
}
