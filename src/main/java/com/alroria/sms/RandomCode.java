/*
 * Returns a random number from 0 to 999999, zero-padded to six digits.
 */
package com.alroria.sms;

import java.security.SecureRandom;

/** 六位数字验证码 */
public class RandomCode {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String getSecurityCode() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}
}
