package com.zennofen.abriiz;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and locale helpers with fixed US formatting.
 */
public class Utils {
	
	/** return format string 12 Hours "h:mm a" */	
	public static String getTimeStr(Date dat) {
		if (dat == null) return "";
		// A new formatter per call, because SimpleDateFormat is not thread-safe. Locale.US keeps
		// AM/PM and digits the same on every device.
		SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
		return formatter.format(dat).toString();
	}

	/** return date formatted with the given pattern */
	public static String getDateStr(Date dat,String formate) {
		if (dat == null) return "";
		SimpleDateFormat formatter = new SimpleDateFormat(formate, Locale.US);
		return formatter.format(dat).toString();
	}
	
	/** return format string "MM/dd/yyyy" */
	public static String getDateStr(Date dat) {
		if (dat == null) return "";
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		return formatter.format(dat).toString();
	}
	
	/** return Boolean type(if date is weekend then return true in other case return false)*/
	public static boolean isWeekEnd(Date date){
		// The date must not be null, unlike in the formatters. The result depends on the default
		// time zone.
		Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int jour = cal.get(Calendar.DAY_OF_WEEK);
        return (jour == Calendar.SATURDAY || jour == Calendar.SUNDAY);
	}
	
	/** get current language code, "es" or else "en" */
	public static String getLanguageCode() {
		String result = Locale.getDefault().getLanguage();
		// Every language other than Spanish falls back to English, so "fr" gives "en".
		if (result == null || !result.equals("es")) result = "en";
		return result;
	}
}
