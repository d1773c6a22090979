/*
 * A date picker built from three NumberPicker wheels. The month wheel shows 1 to 12, but every
 * public value is 0 to 11, matching Calendar.MONTH. One change listener is shared by all three
 * wheels. On any change it first narrows the day wheel to the length of the chosen month, then
 * reports the whole date. The constructor reads the year range from the layout attributes and
 * starts at today with no listener. init later sets both the date and the listener.
 */
package solvimex.Ulit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import solvimex.emoa.main.R;

/**
 * 日期选择控件：年、月、日三个滚轮. The month is 0-based as in java.util.Calendar; the day
 * range follows the chosen year and month. Years run from the startYear to the endYear
 * attribute (styleable DatePicker).
 */
public class SolvimexDatePicker extends FrameLayout {

	public interface OnDateChangedListener {
		void onDateChanged(SolvimexDatePicker view, int year, int monthOfYear,
				int dayOfMonth);
	}

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private OnDateChangedListener onDateChangedListener;

	public SolvimexDatePicker(Context context) {
		this(context, null);
	}

	public SolvimexDatePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SolvimexDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.solvimex_date_picker,
				this, true);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DatePicker);
		// When the layout gives no startYear or endYear, the year wheel runs from 1900 to 2100.
		int startYear = a.getInt(R.styleable.DatePicker_startYear, 1900);
		int endYear = a.getInt(R.styleable.DatePicker_endYear, 2100);
		a.recycle();

		yearPicker = (NumberPicker) findViewById(R.id.year);
		monthPicker = (NumberPicker) findViewById(R.id.month);
		dayPicker = (NumberPicker) findViewById(R.id.day);
		yearPicker.setMaxValue(endYear);
		yearPicker.setMinValue(startYear);
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		// The day wheel starts at 31 and updateDaySpinner narrows it to the real month length.
		dayPicker.setMaxValue(31);
		dayPicker.setMinValue(1);

		// updateDaySpinner runs before the report. NumberPicker pulls its value down to a lowered
		// maximum, so the reported day always fits the month. Example: at 2023-01-31, moving the
		// month wheel to 2 makes the day maximum 28, and the listener gets (2023, 1, 28).
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDaySpinner();
				if (onDateChangedListener != null) {
					onDateChangedListener.onDateChanged(SolvimexDatePicker.this,
							getYear(), getMonth(), getDayOfMonth());
				}
			}
		};
		yearPicker.setOnValueChangedListener(changeListener);
		monthPicker.setOnValueChangedListener(changeListener);
		dayPicker.setOnValueChangedListener(changeListener);

		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is already 0 to 11, which is what init expects. Passing null means no
		// listener is set until a caller's own init.
		init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
	}

	/**
	 * 设置初始日期和监听器
	 * 
	 * @param monthOfYear
	 *            0-11
	 */
	public void init(int year, int monthOfYear, int dayOfMonth,
			OnDateChangedListener onDateChangedListener) {
		yearPicker.setValue(year);
		// Converts the 0 to 11 month into the 1 to 12 value that the wheel shows.
		monthPicker.setValue(monthOfYear + 1);
		// The day maximum must be updated before the day is set, so that min() below sees the new
		// month's length. Example: init(2024, 1, 31, l) makes the maximum 29 and sets day 29.
		updateDaySpinner();
		dayPicker.setValue(Math.min(dayOfMonth, dayPicker.getMaxValue()));
		// Passing null removes any listener set earlier. Calling NumberPicker.setValue does not
		// fire value-change callbacks, so init itself reports nothing.
		this.onDateChangedListener = onDateChangedListener;
	}

	/**
	 * Finds the number of days in the month currently selected. clear() drops the time fields and
	 * day 1 pins the month. For example, 2023 month 1 gives 28 and 2024 month 1 gives 29.
	 */
	private void updateDaySpinner() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(getYear(), getMonth(), 1);
		dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private int getYear() {
		return yearPicker.getValue();
	}

	/**
	 * Converts the wheel's 1 to 12 back to 0 to 11 for Calendar and the listener.
	 */
	private int getMonth() {
		return monthPicker.getValue() - 1;
	}

	private int getDayOfMonth() {
		return dayPicker.getValue();
	}
}
