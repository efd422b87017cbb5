/*
 * Checks a store's free-text opening-hours string against the current day and time from
 * DateTimeUtils and yields one of three EnvProperty status codes, or a display label for that
 * code. getOpenStatus splits the text into time patterns and short "公休" closed-day patterns. It
 * applies closed days first, then tests each time pattern through checkSingleTimePattern, which
 * filters by a day token and passes the hour ranges to checkIsOpenHourTime. Any parse failure
 * along this path yields the not-sure status.
 */
package com.pelrovel.app.delicacy.common;

import android.content.Context;

import java.util.ArrayList;

/**
 *               Sunday  Mon  Tues   Wed   Thur  Fri   Sat
 * Open day      1       2    3      4     5     6     7
 */

public class OpenTimeHelper {

	/**
	 * Sentinel outside the day range 1 to 7, meaning the pattern applies to any day.
	 */
	private static int EVERYDAY = 1000;
	
	
	/**
	 * The not-sure status, and any code other than the three checked, maps to an empty string.
	 */
	public static String getOpenStatusString(Context context, String openTime) {
		int getOpenStatus = getOpenStatus(context, openTime);
		
		String openStatus = "";
		if (getOpenStatus == EnvProperty.OPEN_TIME_STATUS_NOT_SURE) {
			openStatus = "";
		} else if (getOpenStatus == EnvProperty.OPEN_TIME_STATUS_CLOSED) {
			openStatus = "休息中";
		} else if (getOpenStatus == EnvProperty.OPEN_TIME_STATUS_OPEN) {
			openStatus = "營業中";
		}
		return openStatus;
	}
	
	/**
	 * Null, empty or "無" input skips all parsing and returns NOT_SURE.
	 */
	public static int getOpenStatus(Context context, String openTime) {
		int openStatus = EnvProperty.OPEN_TIME_STATUS_NOT_SURE;
		
		if (openTime == null || openTime.length() == 0 || openTime.equals("無")) {
		} else {
			openTime = openTime.replaceAll("；", ";");
			openTime = openTime.replaceAll("；", ";");
			
			// Parsing needs at least one "/" time pattern or a closed-day string of at most four
			// characters; anything else stays NOT_SURE.
			if (!openTime.contains("/") && (!openTime.contains("公休") || openTime.length() > 4)) {
				// may composed of non-regular string, cannot parse automatically
			} else {
				// get current time parameters
				int currentDay = DateTimeUtils.getCurrentTimeDay();
				int currentHour = DateTimeUtils.getCurrentTimeHour();
				int currentMin = DateTimeUtils.getCurrentTimeMin();
				
				ArrayList<String> timePattern = new ArrayList<String>();
				ArrayList<String> notOpenDayPattern = new ArrayList<String>();
				
				try {
					if (openTime.contains("公休") && openTime.length() <= 4) {
						notOpenDayPattern.add(openTime);
					} else if (!openTime.contains(";")) {
						timePattern.add(openTime);
					} else {
						// Segments with neither "/" nor a short "公休" form are dropped silently.
						String[] patternArr;
						patternArr = openTime.split(";");
						
						for (String pattern: patternArr) {
							if (pattern.contains("/")) {
								timePattern.add(pattern);
							} else if (pattern.contains("公休") && pattern.length() <= 4) {
								notOpenDayPattern.add(pattern);
							}
						}
					}
					
					// check not open days first, not-open-day has higher priority
					ArrayList<Integer> notOpenArr = getNotOpenDays(notOpenDayPattern);
					
					// A closed-day match wins even if a time pattern would cover the current time.
					if (notOpenArr.contains(currentDay)){
						openStatus = EnvProperty.OPEN_TIME_STATUS_CLOSED;
					} else {
						// check if some time fits current time
						if (timePattern.size() != 0) {
							// The first matching pattern returns OPEN at once, so later patterns
							// are not parsed and cannot raise an exception.
							for (String openTimePattern: timePattern) {
								if (checkSingleTimePattern(openTimePattern, currentDay, currentHour, currentMin)) {
									openStatus = EnvProperty.OPEN_TIME_STATUS_OPEN;
									return openStatus;
								}
							}
							// time patterns exist but none fits current time
							
							openStatus = EnvProperty.OPEN_TIME_STATUS_CLOSED;
						} else {
							// only not-open pattern exist in open_time
							// and current day not contained in not-open-pattern
							// so it may open all day
							openStatus = EnvProperty.OPEN_TIME_STATUS_NOT_SURE;
						}
					}
				} catch (Exception e) {
					// Malformed patterns, such as a missing "/", a missing "-" or non-numeric
					// hours, land here and give NOT_SURE rather than CLOSED.
					e.printStackTrace();
					openStatus = EnvProperty.OPEN_TIME_STATUS_NOT_SURE;
				}
			}
		}
		return openStatus;
	}
	
	/**
	 * A pattern has the form day/HH:MM-HH:MM, optionally with a second range after a comma; only
	 * the first two comma pieces are used.
	 */
	private static boolean checkSingleTimePattern(String openTimePattern, int currentDay, int currentHour, int currentMin) throws Exception {
		boolean isOpen = false;
		
		String[] openTimeElements;
		openTimeElements = openTimePattern.split("/");
		
		String firstTimeElement = null;
		String secondTimeElement = null;
		
		// check day first
		String firstElement = openTimeElements[0];
		if (openTimeElements[1].contains(",")) {
			String[] arr = openTimeElements[1].split(",");
			firstTimeElement = arr[0];
			secondTimeElement = arr[1];
		} else {
			firstTimeElement = openTimeElements[1];
		}
		
		// The weekend token matches only days 7 and 1, and the weekday token matches every other
		// day.
		if (firstElement.equals("假日")) {
			if (currentDay != 7 && currentDay != 1) {
				return false;
			}
		} else if (firstElement.equals("平日")) {
			if (currentDay == 7 || currentDay == 1) {
				return false;
			}
		} else {
			// An unrecognised day token becomes EVERYDAY, so it matches the current day
			// unconditionally.
			int firstTimeElementInt = getIntFromTimeFirstElement(firstElement);
			if ((firstTimeElementInt != EVERYDAY) && (currentDay != firstTimeElementInt)) {
				return false;
			}
		}
		
		// With two ranges, the store counts as open if either range contains the current time.
		if (secondTimeElement == null) {
			isOpen = checkIsOpenHourTime(firstTimeElement, currentHour, currentMin);
		} else {
			if (checkIsOpenHourTime(firstTimeElement, currentHour, currentMin)
					|| checkIsOpenHourTime(secondTimeElement, currentHour, currentMin)) {
				isOpen = true;
			}
		}
		return isOpen;
	}
	
	/*
	 * return true if we are in that the time pattern, otherwise false
	 */
	private static boolean checkIsOpenHourTime(String hourTime, int currentHour, int currentMin) throws Exception {
		boolean isOpen = true;
		
		String[] openTimeArr = hourTime.split("-");
		String openTime = openTimeArr[0];
		String closeTime = openTimeArr[1];
		
		int openHour = Integer.parseInt(openTime.split(":")[0].trim());
		int openMin = Integer.parseInt(openTime.split(":")[1].trim());

		int closedHour = Integer.parseInt(closeTime.split(":")[0].trim());
		int closedMin = Integer.parseInt(closeTime.split(":")[1].trim());
		
		int currentTimeTotalMins = currentHour * 60 + currentMin;
		int openTimeTotalMins = openHour * 60 + openMin;
		int closedTimeTotalMins = closedHour * 60 + closedMin;
		
		// For a same-day range both ends are exclusive: "11:00-14:00" is open at 12:30 (750 lies
		// between 660 and 840) but closed at exactly 11:00.
		if (openTimeTotalMins < closedTimeTotalMins) {
			if (currentTimeTotalMins <= openTimeTotalMins || currentTimeTotalMins >= closedTimeTotalMins) {
				isOpen = false;
			}
		} else {
			// When the close time is not later than the open time, the range wraps past midnight.
			// For "18:00-02:00" (1080, 120), 01:00 (60) is open and 03:00 (180) is closed. Equal
			// times never close.
			if (currentTimeTotalMins > closedTimeTotalMins && currentTimeTotalMins < openTimeTotalMins) {
				isOpen = false;
			}
		}
		
		return isOpen;
	}
	
	/*
	 * return day int, if not a weekday return EVERYDAY
	 */
	private static int getIntFromTimeFirstElement(String element) {
		
		// "周" is normalised to "週" so both spellings match the comparisons below.
		if (element.contains("周")) {
			element = element.replaceAll("周", "週");
		}
		
		if (element.equals("週一"))	{
			return 2;
		} else if (element.equals("週二")) {
			return 3;
		} else if (element.equals("週三")) {
			return 4;
		} else if (element.equals("週四")) {
			return 5;
		} else if (element.equals("週五")) {
			return 6;
		} else if (element.equals("週六")) {
			return 7;
		} else if (element.equals("週日")) {
			return 1;
		} else {
			return EVERYDAY;
		}
	}

	// return array to tell which day is not open
	private static ArrayList<Integer> getNotOpenDays(ArrayList<String> notOpenDayPatternArr) throws Exception {
		// Each recognised closed-day string adds its day number. Unrecognised strings add nothing,
		// and duplicates are harmless because the caller only uses contains.
		ArrayList<Integer> notOpenArr = new ArrayList<Integer>();
		
		for (String notOpenDayPattern: notOpenDayPatternArr) {
			if (notOpenDayPattern.equals("週一公休")) {
				notOpenArr.add(2);
			} else if (notOpenDayPattern.equals("週二公休")) {
				notOpenArr.add(3);
			} else if (notOpenDayPattern.equals("週三公休")) {
				notOpenArr.add(4);
			} else if (notOpenDayPattern.equals("週四公休")) {
				notOpenArr.add(5);
			} else if (notOpenDayPattern.equals("週五公休")) {
				notOpenArr.add(6);
			} else if (notOpenDayPattern.equals("週六公休")) {
				notOpenArr.add(7);
			} else if (notOpenDayPattern.equals("週日公休")) {
				notOpenArr.add(1);
			} else if (notOpenDayPattern.equals("假日公休")) {
				notOpenArr.add(7);
				notOpenArr.add(1);
			}
		}
		
		return notOpenArr;
	}
	
	public static int composeOpenTimeStr(int openDay) {
		return 0;
	}
}
