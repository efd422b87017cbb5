/*
 * Rewrites a search string using the words_convert_array resource, whose entries have the form
 * "a,b:x or y", and each entry must contain a colon. Entries apply in order, each to the result of
 * the previous one. Within one entry, only the first listed source word found in the string is
 * replaced.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.util.Log;

import com.pelrovel.app.delicacy.R;

public class WordConverter {
	// Do some convert, in order to get good search
	public static String doConvert(Context activity, String originStr) {
		String[] convertArray = activity.getResources().getStringArray(
				R.array.words_convert_array);
		for (String word : convertArray) {
			String[] array = word.split(":");
			String originWord = array[0];
			String convertedWord = array[1];
			String[] originWordArr = originWord.split(",");
			for (String str : originWordArr) {
				// Matching is by substring. With the entry "a:x or y", input "ab" becomes "xb or
				// yb", one alternative per target joined by " or ". Input exactly "a" becomes "x
				// or y".
				if (originStr.contains(str)) {
					if (!originStr.equals(str)) {
						String[] convertedWordArr = convertedWord.split(" or ");
						String tmpStr = "";
						for (String element : convertedWordArr) {
							tmpStr += originStr.replace(str, element) + " or " ;
						}
						originStr = tmpStr.substring(0, tmpStr.length() - " or ".length());
					} else {
						originStr = originStr.replace(str, convertedWord);
					}
					Log.d("dd", originStr);
					break;
				}
			}
		}
		return originStr;
	}
}
