/*
 * Four integer codes, 0 to 3, identifying store score filter levels.
 */
package com.pelrovel.app.delicacy.common;

public class StatusConstant {

	// Store scores
	public static int STORE_SCORE_LEVEL_ALL = 0;
	public static int STORE_SCORE_LEVEL_90_TO_70 = 1;
	public static int STORE_SCORE_LEVEL_70_TO_50 = 2;
	public static int STORE_SCORE_LEVEL_50_TO_30 = 3;

}
