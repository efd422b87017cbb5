/*
 * Declares one public integer code constant and a method with an empty body.
 */
package com.pelrovel.app.delicacy.voice;

public class VoiceTaggingHelper {

	
	public static final int ITRI_TAGGING_CODE = 1234;	


	public void doPostVoiceStr(String s) {
	}
}
