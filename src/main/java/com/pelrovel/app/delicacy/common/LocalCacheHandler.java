package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Helpers over the private "settings" preferences file, plus cache-directory size and cleanup.
 * Every write uses commit(), so the value is on disk when the setter returns.
 */
public class LocalCacheHandler {
	
	/**
	 * record current date into local
	 * @param context
	 */
	private static void setCurrentDateToLocal(Context context) {
		String currentDate = DateTimeUtils.getCurrentDate();
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor settingsEditor = settings.edit();
	    settingsEditor.putString("pref_tag_current_date", currentDate);
	    settingsEditor.commit();
	}

	/**
	 * record current date into local for share check
	 * @param context
	 */
	private static void setCurrentDateToLocalForShareCheck(Context context) {
		String currentDate = DateTimeUtils.getCurrentDate();
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor settingsEditor = settings.edit();
	    settingsEditor.putString("pref_tag_current_date_for_share", currentDate);
	    settingsEditor.commit();
	}
	
	/**
	 * retrieve current date from local cache
	 * @param context
	 * @return stored date, or empty string if none
	 */
	private static String getCurrentDateFromLocal(Context context) {
		// A missing key reads as an empty string, so a fresh install compares unequal to any
		// non-empty current date.
		String currentDate = "";
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		if(settings.contains("pref_tag_current_date")) {
			currentDate = settings.getString("pref_tag_current_date", "");
		}
		return currentDate;
	}

	/**
	 * retrieve current date from local cache for share check
	 * @param context
	 */
	private static String getCurrentDateFromLocalForShareCheck(Context context) {
		String currentDate = "";
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		if(settings.contains("pref_tag_current_date_for_share")) {
			currentDate = settings.getString("pref_tag_current_date_for_share", "");
		}
		return currentDate;
	}
	
	/**
	 * set enable or disable board service and read it
	 */
	public static void setBoardServiceEnableFlag(Context context, boolean isBoardEnable) {
		SharedPreferences setting = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = setting.edit();
		settingsEditor.putBoolean("pref_tag_board_service", isBoardEnable);
		settingsEditor.commit();
	}
	public static boolean readBoardServiceEnableFlag(Context context) {
		SharedPreferences setting = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// A flag that was never written reads as false.
		if(setting.contains("pref_tag_board_service")) {
			return setting.getBoolean("pref_tag_board_service", false);
		} else {
			return false;
		}
	}
	
	/**
	 * set enable or disable NO-AD service and read it
	 * @param context
	 * @param isNoADEnable
	 */
	public static void setNoADSevrviceEnableFlag(Context context, boolean isNoADEnable) {
		SharedPreferences setting = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = setting.edit();
		settingsEditor.putBoolean("pref_tag_noad_service", isNoADEnable);
		settingsEditor.commit();
	}
	public static boolean readIsNoADServiceEnableFlag(Context context) {
		SharedPreferences setting = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		if(setting.contains("pref_tag_noad_service")) {
			return setting.getBoolean("pref_tag_noad_service", false);
		} else {
			return false;
		}
	}
	
	/**
	 * set enable or disable NO-AD PRO service and read it
	 * @param context
	 * @param isNoADEnable
	 */
	public static void setNoADSevrviceProEnableFlag(Context context, boolean isNoADEnable) {
		SharedPreferences setting = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = setting.edit();
		settingsEditor.putBoolean("pref_tag_noad_service_pro", isNoADEnable);
		settingsEditor.commit();
	}
	public static boolean readIsNoADServiceProEnableFlag(Context context) {
		SharedPreferences setting = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		if(setting.contains("pref_tag_noad_service_pro")) {
			return setting.getBoolean("pref_tag_noad_service_pro", false);
		} else {
			return false;
		}
	}
	
	/**
	 * check if this app is the first run today, if yes
	 * then record current date into local cache
	 * @param context
	 * @return true or false
	 */
	public static boolean isFirstLaunchToday(Context context) {
		// This is a read-then-write check. Only the first call on a given date returns true,
		// because that call stores the date. Later calls that day return false.
		boolean isFirstLaunchToday = false;
		String currentDate = LocalCacheHandler.getCurrentDateFromLocal(context);
		if(currentDate.equals(DateTimeUtils.getCurrentDate())) {
			isFirstLaunchToday = false;
		} else {
			isFirstLaunchToday = true;
			LocalCacheHandler.setCurrentDateToLocal(context);
		}
		return isFirstLaunchToday;
	}
	
	/**
	 * check if share twice in one-day, if no
	 * then return false and record current date as shared
	 * @param context
	 * @return true or false
	 */
	public static boolean isAlreadyShareToday(Context context) {
		// This uses the same pattern under a separate key, so share checks and launch checks never
		// consume each other. The first call each day returns false and marks the day, and every
		// later call that day returns true.
		boolean isAlreadyShareToday = false;
		String currentDate = LocalCacheHandler.getCurrentDateFromLocalForShareCheck(context);
		if (currentDate.equals(DateTimeUtils.getCurrentDate())) {
			isAlreadyShareToday = true;
		} else {
			isAlreadyShareToday = false;
			LocalCacheHandler.setCurrentDateToLocalForShareCheck(context);
		}
		return isAlreadyShareToday;
	}
	
	/**
	 * check if this app is the first run today without recording current date
	 * @param context
	 * @return true or false
	 */
	public static boolean isFirstLaunchTodayCheckOnly(Context context) {
		// This does not store the date, so it can run before isFirstLaunchToday without using up
		// that day's true result.
		String currentDate = LocalCacheHandler.getCurrentDateFromLocal(context);
		return !currentDate.equals(DateTimeUtils.getCurrentDate());
	}
	
	/**
	 * This reads the launch-date key, so the cache counts as fresh only after isFirstLaunchToday
	 * has recorded today's date.
	 */
	public static boolean isDailyCacheExpired(Context context) {
		String currentDate = LocalCacheHandler.getCurrentDateFromLocal(context);
		if(currentDate.equals(DateTimeUtils.getCurrentDate())) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return folder size in MB
	 */
	public static long getFolderSize(File file) {
	    // Integer division truncates to whole MB (1048576 = 1024 * 1024). For example, 1,500,000
	    // bytes gives 1, and anything under 1 MB gives 0.
	    return getFolderSizeInBytes(file)/1048576;
	}

	/**
	 * This is a recursive sum in which only regular files' lengths count. Directory entries
	 * themselves add nothing.
	 */
	private static long getFolderSizeInBytes(File file) {
	    long size = 0;
	    if (file.isDirectory()) {
	        for (File child : file.listFiles()) {
	            size += getFolderSizeInBytes(child);
	        }
	    }
	    else {
	        size = file.length();
	    }
	    return size;
	}

	public static void cleanUselessLocalCache(Context context) {
		try {
    		File file = new File(context.getCacheDir().getAbsolutePath());
    		// The cache directory itself is removed as well as its contents. Exceptions are
    		// printed and not rethrown.
    		deleteDir(file);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean deleteDir(File dir) {
	    // Children go first because File.delete() removes only empty directories. The first
	    // failure stops the walk and returns false, and the remaining entries stay in place.
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
	/**
	 * The caller picks the preferences file. Passing "settings" shares the file with the flags
	 * above.
	 */
	public static void setStrToLocalPref( Context context, String pref_name, String pref_tag, String str) {
        SharedPreferences pref = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(pref_tag, str);
        editor.commit();
    }
    
    public static String getStrFromLocalPref(Context context, String pref_name, String pref_tag) {
        String str;
        
        SharedPreferences pref = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE );
        // A missing key and a stored empty string both return "", so callers cannot tell them
        // apart.
        if( pref.contains(pref_tag)) {
            str = pref.getString(pref_tag, "");
        } else {
            str = "";
        }
        
        return str;
    }

}
