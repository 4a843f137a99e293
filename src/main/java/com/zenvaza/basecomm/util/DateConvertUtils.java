package com.zenvaza.basecomm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateConvertUtils {

	/**
	 * 获取UTC 时间戳（精确到秒）
	 */
	public static long getCurrentTimeMillis() {
		// Truncates to whole seconds, e.g. 1700000123456 becomes 1700000123000.
		return System.currentTimeMillis() / 1000 * 1000;
	}
	/**
	 * UTC转任何格式
	 * @param utcTime
	 * @param customDataFormat
	 * @return
	 */
	public static String convertUTCToUser(long utcTime, String customDataFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(customDataFormat,
				Locale.US);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(utcTime);
		return formatter.format(cal.getTime());
	}

	/**
	 * Returns milliseconds, and 0 if parsing fails.
	 */
	public static long convertUserToUTCMill(String date, String customFormat) {
		long millis = 0l;
		SimpleDateFormat parser = new SimpleDateFormat(customFormat, Locale.US);
		try {
			millis = parser.parse(date)
					.getTime();// parse转化
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}
	/**
	 * 年月计算环比
	 *
	 * @param baseDate 由年月日组成的整型日期(例：20140501)
	 * @param n 向后的月偏移量(例：后一个月n=1,后两个月n=2)
	 * @return 偏移后月份1号的整型日期
	 */
	public static int getNextMonth(int baseDate, int n) {// 20140601
		// Day is always reset to 1. For 20141101 with n=1 the result is 20141201; with n=3 it is
		// 20150201.
		int year = baseDate / 10000; //2014
		int month_this_year =(baseDate / 100) % 100;//06
		int add_year = 0;
		int new_month = 0;
		int new_year  = 0;

		add_year = (month_this_year + n) / 12;

		if((month_this_year + n) >= 12)
		{
			new_month = (month_this_year + n) % 12;
			// A month sum that is a multiple of 12 means December of the year before add_year.
			if(new_month == 0)
			{
				new_year = year +add_year -1;
			}
			else
			{
				new_year = year +add_year;
			}
			if(new_month == 0) new_month = 12;
		}
		else
		{
			new_month = month_this_year + n;
			new_year= year;
		}

		return new_year*10000+new_month*100+1;
	}
	/**
	 * 计算n天的前天或者后天
	 *
	 * @param baseDate 基准日期
	 * @param n 间隔的天数
	 * @return yyyyMMdd格式的日期
	 */
	public static String getNextOrPreDay(int baseDate, int n) {
		int year = baseDate / 10000; //2014
		// Calendar months are zero-based, so June (06) becomes 5.
		int month_this_year =((baseDate % 10000) / 100) - 1;//06 最小是从0开始的
		int day  =baseDate % 100;//01

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Calendar calendar=Calendar.getInstance();
		// Calendar is lenient, so overflowing days roll into the next month. Time of day is
		// dropped by the yyyyMMdd output.
		calendar.set(year,month_this_year,day);
		// A negative n moves to earlier days.
		calendar.add(Calendar.DAY_OF_MONTH,n);

		return formatter.format(calendar.getTime());
	}

	/**
	 * 计算两个日期之间有多少个月
	 *
	 * @param sDate
	 * @param eDate
	 * @param pattern
	 * @throws ParseException
	 */
	public static int countMonths(String sDate, String eDate, String pattern)
			throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
		Calendar startDateCal = Calendar.getInstance(), endDateCal = Calendar
				.getInstance();
		startDateCal.setTime(fmt.parse(sDate));
		endDateCal.setTime(fmt.parse(eDate));

		int yearDuration = endDateCal.get(Calendar.YEAR)
				- startDateCal.get(Calendar.YEAR);

		// Counts months inclusively: January to March of one year gives 3. If the end year is
		// earlier, the reverse span is counted instead.
		if (yearDuration < 0) {
			// 结束年份早于开始年份
			return -yearDuration
					* 12
					+ startDateCal.get(Calendar.MONTH)
					- endDateCal.get(Calendar.MONTH)
					+ 1;
		}
		return yearDuration * 12 + endDateCal.get(Calendar.MONTH)
				- startDateCal.get(Calendar.MONTH) + 1;
	}

	/**
	 * 获取两个日期之间共有多少天
	 * 
	 * @param sDateMillis
	 *            开始日期
	 * @param eDateMillis
	 *            结束日期
	 * @return 共有多少天
	 */
	public static int countDay(long sDateMillis, long eDateMillis) {
		// The format/parse round trip snaps each instant to local midnight. Dividing by 1000 keeps
		// the seconds within int range; rounding keeps a daylight-saving hour from dropping a day.
		int startUTCSeconds = (int) (convertUserToUTCMill(
				convertUTCToUser(sDateMillis, "yyyyMMdd"), "yyyyMMdd") / 1000);
		int endUTCSeconds = (int) (convertUserToUTCMill(
				convertUTCToUser(eDateMillis, "yyyyMMdd"), "yyyyMMdd") / 1000);
		int result = Math.round((endUTCSeconds - startUTCSeconds) / 86400f);
		// Inclusive count: the same day gives 1 and the next day gives 2. An end before the start
		// also gives 1.
		if (result < 0)
			return 1;
		return result + 1;
	}

}
