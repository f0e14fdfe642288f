/*
 * Captures the calendar fields of a millisecond timestamp once, at construction, in the device's
 * default time zone. It formats them either as a zero-padded date with a separator chosen by the
 * caller or as a 24-hour time.
 */
package com.lorritia.longan.voicechanger.entity;

import java.io.Serializable;
import java.util.Calendar;

public class LeyiDate implements Serializable {

	private static final long serialVersionUID = 2969011015835193015L;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	public LeyiDate(long longTimeMillis) {
		init(longTimeMillis);
	}

	private void init(long longTimeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longTimeMillis);
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
	}

	public String getDate(String split) {
		StringBuilder stringBuilder = new StringBuilder();
		// Month and day are padded to two digits, e.g. month 3 and day 5 with "." end in ".03.05".
		// The year is written as is.
		stringBuilder.append(year).append(split).append(month < 10 ? "0" + month : month).append(split).append(day < 10 ? "0" + day : day);
		return stringBuilder.toString();
	}

	public String getTime() {
		StringBuilder stringBuilder = new StringBuilder();
		// Uses HOUR_OF_DAY, so hour 9, minute 5 and second 30 give "09:05:30", and afternoon hours
		// run up to 23.
		stringBuilder.append(hour < 10 ? "0" + hour : hour).append(":").append(minute < 10 ? "0" + minute : minute).append(":").append(second < 10 ? "0" + second : second);
		return stringBuilder.toString();
	}

	@Override
	public String toString() {
		return "LeyiDate [year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour + ", minute=" + minute + ", second=" + second + "]";
	}
}
