/*
 * Computes an age from birth year, month and day against the current calendar, clamping negative
 * results to 0. Within the birth year, one is added once the month and day are reached. The mo
 * argument is compared with Calendar.MONTH, which counts from 0.
 */
package com.ds.sm.util;

import java.util.Calendar;

/**
 * 生日计算年龄
 */
public class TextUtils {
	public static int getAge(int ye, int mo, int da) {
		final Calendar calendar = Calendar.getInstance();
		int age = 0;

		if (calendar.get(Calendar.YEAR) == ye) {
			if (calendar.get(Calendar.MONTH) == mo) {
				if (calendar.get(Calendar.DATE) >= da) {
					age = calendar.get(Calendar.YEAR) - ye + 1;
				} else {
					age = calendar.get(Calendar.YEAR) - ye;
				}

			} else if (calendar.get(Calendar.MONTH) > mo) {
				age = calendar.get(Calendar.YEAR) - ye + 1;
			} else {
				age = calendar.get(Calendar.YEAR) - ye;
			}
		} else {
			age = calendar.get(Calendar.YEAR) - ye;
		}

		age = age < 0 ? 0 : age;// 异常情况返回0
		return age;
	}

}
