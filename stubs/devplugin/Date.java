/*
 * Stand-in for TV-Browser: a calendar day (month 1-12).
 */
package devplugin;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Date implements Comparable<Date> {
	private final int year;
	private final int month;
	private final int dayOfMonth;

	public Date(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
	}

	public static Date getCurrentDate() {
		return fromCalendar(Calendar.getInstance());
	}

	private static Date fromCalendar(Calendar cal) {
		return new Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public Date addDays(int days) {
		Calendar cal = getCalendar();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return fromCalendar(cal);
	}

	/** A new calendar at midnight of this day. */
	public Calendar getCalendar() {
		return new GregorianCalendar(year, month - 1, dayOfMonth);
	}

	public int compareTo(Date other) {
		return Integer.compare(year * 10000 + month * 100 + dayOfMonth,
				other.year * 10000 + other.month * 100 + other.dayOfMonth);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Date && compareTo((Date) obj) == 0;
	}

	@Override
	public int hashCode() {
		return year * 10000 + month * 100 + dayOfMonth;
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, dayOfMonth);
	}
}
