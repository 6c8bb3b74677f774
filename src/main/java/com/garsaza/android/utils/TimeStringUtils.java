/*
 * Formats and reshapes "yyyy-MM-dd HH:mm[:ss]" date strings for display. It builds the current
 * time in that form, finds the localized weekday name for a date, trims the seconds or the time
 * part, and rewrites the hour in 12-hour form with localized am/pm strings. Localized text comes
 * from the application context's string resources.
 */
package com.garsaza.android.utils;

import com.garsaza.android.R;
import com.garsaza.android.SerendipityApplication;

import java.util.Calendar;

public class TimeStringUtils {
	
	public static String getCurrentMessageTime(){
		
		Calendar cal = Calendar.getInstance();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar months are zero-based, so January is 0 and the +1 gives "01".
        String month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
        String day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
        String hour = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%02d", cal.get(Calendar.MINUTE));
        String second = String.format("%02d", cal.get(Calendar.SECOND));
        // Example: 11 July 2014, 16:33:28 gives "2014-07-11 16:33:28".
        String timeString = String.format("%s-%s-%s %s:%s:%s", year, month, day, hour, minute, second);
		
		return timeString;
	}
	
	/**
	 * The three parses run outside the try, so a non-numeric part throws NumberFormatException to
	 * the caller instead of returning "".
	 */
	public static String getDayOfWeek(String y, String m, String d){
		String dayOfWeekText = "";
		int dayString = 0;
		
		// for year
		int y1 = Integer.parseInt(y);
		
		// for month
		int m1 = Integer.parseInt(m);
		
		// for day
		int d1 = Integer.parseInt(d);
		
		DebugLogger.i("test", "getDayOfWeek dayString 1 : " + y1);
		DebugLogger.i("test", "getDayOfWeek dayString 2 : " + m1);
		DebugLogger.i("test", "getDayOfWeek dayString 3 : " + d1);
		
		try {
			Calendar cal = Calendar.getInstance();
			// The month is converted back to zero-based; the Calendar is lenient by default, so
			// month 13 rolls into the next year instead of failing.
			cal.set(y1, m1 - 1, d1);
			dayString = cal.get(Calendar.DAY_OF_WEEK);
			
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; if an exception is caught, the
			// result stays "".
			switch (dayString) {
			case 1:
				// "일"
				dayOfWeekText = SerendipityApplication.getContext().getString(R.string.sunday);
				break;
			case 2:
				// "월"
				dayOfWeekText = SerendipityApplication.getContext().getString(R.string.monday);
				break;
			case 3:
				// "화"
				dayOfWeekText = SerendipityApplication.getContext().getString(R.string.tuesday);
				break;
			case 4:
				// "수"
				dayOfWeekText = SerendipityApplication.getContext().getString(R.string.wednesday);
				break;
			case 5:
				// "목"
				dayOfWeekText = SerendipityApplication.getContext().getString(R.string.thursday);
				break;
			case 6:
				// "금"
				dayOfWeekText = SerendipityApplication.getContext().getString(R.string.friday);
				break;
			case 7:
				// "토"
				dayOfWeekText = SerendipityApplication.getContext().getString(R.string.saturday);
				break;
			}
		} catch (Exception e) {
			DebugLogger.i("test", "getDayOfWeek Exception : " + e.getMessage());
		}
		DebugLogger.i("test", "getDayOfWeek dayOfWeekText : " + dayOfWeekText);
		return dayOfWeekText;
	}
	
	/**
	 * Drops everything from the last colon: "2014-07-11 16:33:28" gives "2014-07-11 16:33". With
	 * no colon, lastIndexOf returns -1 and substring throws.
	 */
	public static String cutSecondTime(String time){
		// 2014-07-11 16:33:28
		int secondSplitIndex = time.lastIndexOf(":");
		return time.substring(0, secondSplitIndex);
	}
	
	/**
	 * Keeps the text before the first space: "2014-07-11 16:33:28" gives "2014-07-11".
	 */
	public static String cutDayTime(String time){
		// 2014-07-11 16:33:28
		return time.split(" ")[0];
	}
	
	/**
	 * Trace for "2014-07-11 16:33": "-" splits it into "2014", "07" and "11 16:33", the space
	 * splits off "16:33", and the colon gives hour 16 and minute 33. Hour 16 is pm and becomes 4,
	 * so the result is "2014-07-11 <pm> 04:33". Hour 12 stays 12 with pm, and hour 0 stays "00"
	 * with am. Any split or parse failure returns the input unchanged.
	 */
	public static String getDateTime(String dateString){
		
		// 2014-07-11 16:33
		
		String returnString;
		
		try {
			String[] temp = dateString.split("-");
			String[] temp2 = temp[2].split(" ");
			String[] temp3 = temp2[1].split(":");
			
			int month = Integer.valueOf(temp[1].trim());
			int day = Integer.valueOf(temp2[0].trim());
			int hour = Integer.valueOf(temp3[0].trim());
			int minute = Integer.valueOf(temp3[1].trim());
			String amPmString;
			
			if (hour >= 0 && hour < 12) {
				// am
				amPmString = SerendipityApplication.getContext().getString(R.string.am);
			} else {
				// pm
				if (hour > 12) {
					hour = hour - 12;
				}
				amPmString = SerendipityApplication.getContext().getString(R.string.pm);
			}
			
			String monthString = String.format("%02d", month);
			String dayString = String.format("%02d", day);
			String hourString = String.format("%02d", hour);
			String minuteString = String.format("%02d", minute);
			
			returnString = String.format("%s-%s-%s %s %s:%s", temp[0].trim(),
					monthString, dayString, amPmString, hourString, minuteString);
		} catch (Exception e) {
			DebugLogger.i("test", "getDateTime Exception : " + e.getMessage());
			returnString = dateString;
		}

		return returnString;
		
	}
	
	/**
	 * Same parsing as getDateTime but returns only the time part: "2014-07-11 16:33" gives "<pm>
	 * 04:33". Malformed input is returned unchanged.
	 */
	public static String getMsgTime(String dateString){
		
		// 2014-07-11 16:33
		
		String returnString;
		
		try {
			String[] temp = dateString.split("-");
			String[] temp2 = temp[2].split(" ");
			String[] temp3 = temp2[1].split(":");
			
			int hour = Integer.valueOf(temp3[0].trim());
			int minute = Integer.valueOf(temp3[1].trim());
			String ampm;
			
			if (hour >= 0 && hour < 12) {
				// am
				ampm = SerendipityApplication.getContext().getString(R.string.am);
			} else {
				// pm
				if (hour > 12) {
					hour = hour - 12;
				}
				ampm = SerendipityApplication.getContext().getString(R.string.pm);
			}
			
			String hourString = String.format("%02d", hour);
			String minuteString = String.format("%02d", minute);
			
			returnString = String.format("%s %s:%s", ampm, hourString, minuteString);

		} catch (Exception e) {
			DebugLogger.i("test", "getDateTime Exception : " + e.getMessage());
			returnString = dateString;
		}

		return returnString;
		
	}
	
	/**
	 * Exact, case-sensitive comparison; a null aTime throws NullPointerException.
	 */
	public static boolean compareEachTimeString(String aTime, String bTime){
		boolean same = false;
		
		if(aTime.equals(bTime)){
			same = true;
		}

		return same;
	}

}
