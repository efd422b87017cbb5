/*
 * Swaps every 2 with 3 and every 1 with 4. A swap is its own inverse, so both public methods are
 * identical and each undoes the other: "1234" becomes "4321" and back.
 */
package com.pelrovel.app.delicacy.common;

public class StrUtils {
	
	public static String getMagicStr(String input){
		String r1 = exchange(input, "2", "3");
		String r2 = exchange(r1, "1", "4");
		return r2;
	}
	
	public static String getDeMagicStr(String input){
		String r1 = exchange(input, "2", "3");
		String r2 = exchange(r1, "1", "4");
		return r2;
	}

	/**
	 * The temporary marker stops characters already turned into str1 from being swapped straight
	 * back.
	 */
	private static String exchange(String input, String str1, String str2) {
		input = input.replace(str1, "@.@");
		input = input.replace(str2, str1);
		input = input.replace("@.@", str2);
		return input;
	}
	
}
