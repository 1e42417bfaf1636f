// Replacement for jMythAPI: helpers for recording keys, file sizes and time differences.
package org.jmythapi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EncodingUtils {
	/** The key of a recording: "channelId_yyyyMMddHHmmss" of the recording start. */
	public static String generateId(Integer channelId, Date recStartTime) {
		return channelId + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(recStartTime);
	}

	/** "512 B", "1.5 KB", "3.2 MB", "1.1 GB" (units of 1024). */
	public static String getFormattedFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024d;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.ENGLISH, "%.1f %s", value, units[unit]);
	}

	/** Whole minutes from one date to the other (negative when "to" is earlier). */
	public static int getMinutesDiff(Date from, Date to) {
		return (int) ((to.getTime() - from.getTime()) / 60000);
	}
}
