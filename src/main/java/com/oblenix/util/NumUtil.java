/*
 * Formats one shared Random's draw below 100 with two digits, so 7 becomes "07".
 */
package com.oblenix.util;

import java.util.Random;

public class NumUtil {
	private static Random random = new Random();

	/**
	 * Two random digits, "00" to "99".
	 */
	public static String getTwoRandomNum() {
		return String.format("%02d", random.nextInt(100));
	}
}
