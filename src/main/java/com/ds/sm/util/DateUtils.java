/*
 * Converts between compact yyyyMMdd date strings, Date objects and display text. getDate swallows
 * parse errors and falls back to the current time. parseDate instead lets the ParseException reach
 * the caller. getDateTime reformats yyyyMMdd as yyyy-MM-dd. formatDate renders epoch milliseconds
 * with Android's locale-aware formatter.
 */
package com.ds.sm.util;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class containing some static utility methods.
 */
public class DateUtils {
	public static Date getDate(String dateString){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static Date parseDate(String dateString) throws ParseException{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.parse(dateString);
	}
	
	public static String getDateTime(String date){//yyyyMMdd
		String dateTime = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ;
		try {
			// On unparseable input the method returns an empty string rather than throwing.
			dateTime = sdf.format(new SimpleDateFormat("yyyyMMdd").parse(date));
		} catch (ParseException e) {
			Log.d("", "sgsdsdg");
			e.printStackTrace();
		}		
		return dateTime;		
	}

	public static String formatDate(Context context,long date){
		// Shows both date and time, abbreviates names, capitalises AM/PM and suppresses the words
		// noon and midnight.
		int format_flags = android.text.format.DateUtils.FORMAT_SHOW_TIME
				| android.text.format.DateUtils.FORMAT_SHOW_DATE
				| android.text.format.DateUtils.FORMAT_CAP_AMPM
				| android.text.format.DateUtils.FORMAT_NO_NOON_MIDNIGHT
				| android.text.format.DateUtils.FORMAT_ABBREV_ALL;
		return android.text.format.DateUtils.formatDateTime(context, date, format_flags);
		
	}
}
