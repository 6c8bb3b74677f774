/*
 * Joins two strings in case-insensitive alphabetical order, e.g. "bob" and "Alice" give
 * "Alicebob".
 */
package com.garsaza.android.utils;

import java.util.Arrays;

public class StringUtils {
	
	public static String orderingASC(String a, String b) {
		DebugLogger.i("test", "orderingASC a : " + a + ", b : " + b);
		String[] temp = new String[2];
		temp[0] = a;
		temp[1] = b;
		
		// Arrays.sort on objects is stable, so strings that are equal ignoring case keep argument
		// order, a then b.
		Arrays.sort(temp, String.CASE_INSENSITIVE_ORDER);
		
		DebugLogger.i("test", "orderingASC return : " + temp[0] + temp[1]);
		
		return temp[0] + temp[1];
	}
	
}
