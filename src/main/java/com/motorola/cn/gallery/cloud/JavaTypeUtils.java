/*
 * Static helpers that turn strings into numbers or booleans without throwing, plus small
 * formatting helpers for dates, hex and rounding.
 */
package com.motorola.cn.gallery.cloud;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class JavaTypeUtils {

	private JavaTypeUtils() {
	}
	
	public static boolean bytesEmpty(byte[] data){
		return (null == data || 0 == data.length);
	}

	/**
	 * parseBoolean returns true only for "true" in any case after trimming. Any other text, or a
	 * null value through the caught exception, gives false.
	 */
	public static boolean convertBoolean(String value, boolean defaultbool) {
		boolean ret = false;
		try {
			ret = Boolean.parseBoolean(value.trim());
		} catch (Exception e) {
			
		}

		return ret;
	}

	/**
	 * Returns 0 when the value is null or not a number.
	 */
	public static float convertFloat(String value) {
		float ret = 0f;
		try {
			ret = Float.parseFloat(value.trim());
		} catch (Exception e) {
			
		}

		return ret;
	}

	public static int convertInteger(String value) {
		return convertInteger(value, 0);
	}

	/**
	 * Trims and parses the value, falling back to defaultnum on null or bad input. For example, "
	 * 42 " gives 42 and "abc" gives defaultnum.
	 */
	public static int convertInteger(String value, int defaultnum) {
		int ret = 0;
		try {
			ret = Integer.valueOf(value.trim()).intValue();
		} catch (Exception e) {
			ret = defaultnum;
		}
		return ret;
	}

	public static long convertLong(String value) {
		return convertLong(value, 0L);
	}

	public static long convertLong(String value, long defaultnum) {
		long ret = 0L;
		try {
			ret = Long.valueOf(value.trim()).longValue();
		} catch (Exception e) {
			ret = defaultnum;
		}
		return ret;
	}
	
	/**
	 * Uses the default locale and time zone. Returns a single space if formatting throws.
	 */
	public static String formatDate(long lTime) {
		String tempString = " ";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			tempString = sdf.format(new Date(lTime));
		} catch (Exception e) {
		}

		return tempString;
	}

	/**
	 * Left-pads with zeros but never truncates. For example, (255, 4) gives "00ff", and a negative
	 * value always gives eight hex digits.
	 */
	public static String intToHexString(int value, int strLen) {
		String valueStr = Integer.toHexString(value);
		int len = valueStr.length();

		for (int i = 0; i < strLen - len; ++i) {
			valueStr = '0' + valueStr;
		}

		return valueStr;
	}
	

	/**
	 * Also treats the literal text "null", in any letter case, as empty.
	 */
	public static boolean isEmptyOrNull(String value) {
		return (TextUtils.isEmpty(value) || (value.equalsIgnoreCase("null")));
	}
	
	/**
	 * The BigDecimal takes the double's exact binary value. So 2.675 at precision 2 with
	 * ROUND_HALF_UP gives 2.67, because 2.675 is stored slightly below itself.
	 */
	public static double round(double value, int precision, int roundingMode){
		BigDecimal bigDecimal = new BigDecimal(value);
		return bigDecimal.setScale(precision, roundingMode).doubleValue();
	}

}
