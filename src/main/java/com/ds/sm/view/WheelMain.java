/*
 * Drives three or four WheelViews as a date or date-time picker. The three-value
 * initDateTimePicker shows year, month and day, sizing the day wheel from the month and leap-year
 * rules and rebuilding it when the year or month turns; getBirth and getTime read that layout. The
 * four-value form reuses the same fields as month, day, hour and minute, and getSelectTime reads
 * them in that role. The year range is static and shared by all instances, and positions are
 * turned back into years by adding START_YEAR.
 */
package com.ds.sm.view;

import android.view.View;

import com.ds.sm.adapter.NumericWheelAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelMain {

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private boolean hasSelectTime;
	public int screenheight;
	/**
	 * Set these before initDateTimePicker: the year wheel stores year minus START_YEAR, so
	 * changing START_YEAR afterwards shifts every year read back from it.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2100;

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	public WheelMain(WheelView clockadd_year, WheelView clockadd_month,
			WheelView clockadd_day, WheelView clockadd_hours) {
		wv_year = clockadd_year;
		wv_month = clockadd_month;
		wv_day = clockadd_day;
		wv_hours = clockadd_hours;
	}

	/**
	 * Leaves wv_hours null; getTime and the four-value initDateTimePicker read it, while
	 * getSelectTime returns an empty string.
	 */
	public WheelMain(WheelView clockadd_year, WheelView clockadd_month,
					 WheelView clockadd_day) {
		wv_year = clockadd_year;
		wv_month = clockadd_month;
		wv_day = clockadd_day;
	}

	public WheelMain(boolean hasSelectTime) {
		super();
	}

	/**
	 * month is a zero-based position, day runs from 1, and h and minute are used directly as wheel
	 * positions.
	 */
	public void initDateTimePicker(int month, int day, int h, int minute) {
		// With no year wheel in this mode, February's length is judged by the current calendar
		// year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// 月大小
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		wv_year.setAdapter(new NumericWheelAdapter(1, 12));
		wv_year.setCyclic(true);
		wv_year.setLabel("月");
		wv_year.setCurrentItem(month);
		wv_month.setCyclic(true);
		// 判断大小月
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_month.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_month.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_month.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_month.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_month.setLabel("日");
		wv_month.setCurrentItem(day - 1);
		wv_month.setVisibility(View.VISIBLE);
		wv_day.setAdapter(new NumericWheelAdapter(0, 23));
		wv_day.setCyclic(true);
		wv_day.setLabel("时");
		wv_day.setCurrentItem(h);

		wv_hours.setAdapter(new NumericWheelAdapter(0, 59));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("分");
		wv_hours.setCurrentItem(minute);
		// 添加"月"监听 (wv_year holds the months here, wv_month the days)
		WheelView.OnWheelChangedListener wheelListener_year = new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Uses the year captured when the picker was set up, not one chosen by the user.
				int year_num = year;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(newValue + 1))) {
					wv_month.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(newValue + 1))) {
					wv_month.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_month.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_month.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// The day wheel changes no other wheel here.
		wv_year.addChangingListener(wheelListener_year);
		int textSize = 0;
		if(hasSelectTime){
			textSize=(screenheight / 100) * 3;
		}else{
			textSize=(screenheight / 100) * 4;
		}
	}

	// 弹出时间的滚轮
	public void initDateTimePicker(int year, int month, int day) {
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 年
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("-");
		wv_year.setCurrentItem(year - START_YEAR);

		// 月
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("-");
		wv_month.setCurrentItem(month);

		// 日
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("");
		wv_day.setCurrentItem(day - 1);

		// 添加"年"监听
		WheelView.OnWheelChangedListener wheelListener_year = new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the day range for the month currently shown; only February actually
				// depends on the year.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		WheelView.OnWheelChangedListener wheelListener_month = new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// The leap-year test uses the year wheel's current position converted back to
					// a year.
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// Only the year and month wheels are watched; moving the day wheel changes nothing else.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		int textSize = 0;
		if(hasSelectTime){
			textSize=(screenheight / 100) * 3;
		}else{
			textSize=(screenheight / 100) * 4;
		}
	}

	/**
	 * Builds yyyyMMddHH followed by "00", taking the hour from wv_hours.
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		String month = (wv_month.getCurrentItem() + 1) + "";
		String mString = "";
		// Adding the int 0 to a string gives "0" plus the digit, so 3 becomes "03" while 12 stays
		// as it is.
		if (month.length() > 1) {
			mString = month;
		} else {
			mString = 0 + month;
		}
		String dayString = (wv_day.getCurrentItem() + 1) + "";
		String day = "";
		if (dayString.length() > 1) {
			day = dayString;
		} else {
			day = 0 + dayString;
		}
		String hoursString = (wv_hours.getCurrentItem()) + "";
		String hours = "";
		if (hoursString.length() > 1) {
			hours = hoursString;
		} else {
			hours = 0 + hoursString;
		}
		sb.append((wv_year.getCurrentItem() + START_YEAR)).append(mString)
				.append(day).append(hours).append("00");
		return sb.toString();
	}

	// 获取所选时间
	public String getSelectTime() {
		StringBuffer sb = new StringBuffer();
		// With only three wheels there is no minute wheel, and the result is an empty string.
		if (wv_hours != null) {

			String month = (wv_year.getCurrentItem() + 1) + "";
			String mString = "";
			if (month.length() > 1) {
				mString = month;
			} else {
				mString = 0 + month;
			}
			String dayString = (wv_month.getCurrentItem() + 1) + "";
			String day = "";
			if (dayString.length() > 1) {
				day = dayString;
			} else {
				day = 0 + dayString;
			}
			// In this layout wv_day holds hours and wv_hours minutes, matching the four-value
			// initDateTimePicker.
			String hoursString = (wv_day.getCurrentItem()) + "";
			String hours = "";
			if (hoursString.length() > 1) {
				hours = hoursString;
			} else {
				hours = 0 + hoursString;
			}
			String minuteString = (wv_hours.getCurrentItem()) + "";
			String minutes = "";
			if (minuteString.length() > 1) {
				minutes = minuteString;
			} else {
				minutes = 0 + minuteString;
			}
			// Produces MMddHHmm with no year; for example, positions 0, 4, 9 and 30 give
			// "01050930".
			sb.append(mString).append(day).append(hours).append(minutes);
		}
		return sb.toString();
	}

	/**
	 * 获取所选生日，格式为 yyyyMMdd
	 *
	 * @return
     */
	public String getBirth() {
		StringBuffer sb = new StringBuffer();
		String month = (wv_month.getCurrentItem() + 1) + "";
		String mString = "";
		if (month.length() > 1) {
			mString = month;
		} else {
			mString = 0 + month;
		}
		String dayString = (wv_day.getCurrentItem() + 1) + "";
		String day = "";
		if (dayString.length() > 1) {
			day = dayString;
		} else {
			day = 0 + dayString;
		}
		// For example, positions 80, 11 and 30 with START_YEAR 1900 give "19801231".
		sb.append(wv_year.getCurrentItem() + START_YEAR).append(mString)
				.append(day);
		return sb.toString();
	}
}
