/*
 * Integer helpers that count decimal digits and truncate values to powers of ten.
 */
package com.evrovan.map.mobile.engine.utils;

public class NumberUtils {
	public static int getDecimalDigitCount(int a) {
		return (int) Math.log10(a) + 1;
	}

	public static int getDecimalNormal(int a, int n) {
		int tempN = 1;
		for (int i = 0; i < n; i++) {
			tempN = tempN * 10;
		}

		// 判断是否越界
		int tempNv = tempN * tempN;
		if (tempNv == 0) {
			return Integer.MAX_VALUE;
		}

		// For a=1234, n=2: 1234/100=12, times 100 gives 1200.
		return (a / tempN) * tempN;
	}
}
