/*
 * Maps a content type string to one of the Constants CONTENT_TYPE_* codes, returning -1 for any
 * value it does not recognise.
 */
package com.vm5.advideo.utils;

/**
 * Util for converting content type strings
 *
 */
public class AdSize
{
	private static final String	TAG				= "AdSize";
	public static final int	BANNER			= 0;
	public static final int	INTERSTITIAL	= 1;
	private static final String REFERER_TYPE = "referer";
	private static final String EXPAND_TYPE = "expand";
	private static final String VIDEO_TYPE = "video";
	private static final String INTERSTITIAL_TYPE = "interstitial";
	
	public static int convertSizeStringToInt(String content_type)
	{
		int type = Constants.CONTENT_TYPE_VIDEO;
		VM5Log.i(TAG, "content_type = "+content_type);
		// Each comparison trims and ignores case, so " Expand " gives CONTENT_TYPE_EXPEND (2) and
		// "interstitial" gives CONTENT_TYPE_VIDEO (0). A null argument throws NullPointerException
		// at trim, and every branch overwrites the initial default.
		if (content_type.trim().equalsIgnoreCase(REFERER_TYPE))
		{
			type = Constants.CONTENT_TYPE_URL;
		} else if (content_type.trim().equalsIgnoreCase(EXPAND_TYPE))
		{
			type = Constants.CONTENT_TYPE_EXPEND;
		} else if (content_type.trim().equalsIgnoreCase(VIDEO_TYPE)||content_type.trim().equalsIgnoreCase(INTERSTITIAL_TYPE))
		{
			type = Constants.CONTENT_TYPE_VIDEO;
		} else
		{
			type = -1;
		}
		return type;
	}
}
