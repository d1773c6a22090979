/*
 * A time picker built from an hour wheel, a minute wheel and an AM/PM wheel that is shown only in
 * 12-hour mode. currentHour always holds the 0 to 23 hour and is the single source of truth.
 * updateHourDisplay maps it onto the wheels, and the shared change listener maps the wheels back
 * into it before reporting. Both constructors end in the three-argument one, which starts at the
 * current time in 12-hour mode. setIs24HourView and setCurrentHour redraw the wheels from
 * currentHour.
 */
package solvimex.Ulit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import solvimex.emoa.main.R;

/**
 * 时间选择控件：时、分两个滚轮（12小时制时另有上午/下午）. It starts at the current time unless
 * set; onTimeChanged always reports hourOfDay as 0-23.
 */
public class SolvimexTimePicker extends FrameLayout {

	public interface OnTimeChangedListener {
		void onTimeChanged(SolvimexTimePicker view, int hourOfDay, int minute);
	}

	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private NumberPicker amPmPicker;
	/**
	 * Defaults to false, so the constructor's first updateHourDisplay draws the 12-hour layout.
	 */
	private boolean is24HourView = false;
	// 0-23
	private int currentHour;
	private OnTimeChangedListener onTimeChangedListener;

	/**
	 * Pads values to two digits, so 5 shows as "05". It holds no state, so one static instance
	 * serves both wheels of every picker.
	 */
	private static final NumberPicker.Formatter TWO_DIGIT = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format("%02d", value);
		}
	};

	public SolvimexTimePicker(Context context) {
		this(context, null);
	}

	public SolvimexTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SolvimexTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.solvimex_time_picker,
				this, true);
		hourPicker = (NumberPicker) findViewById(R.id.hour);
		minutePicker = (NumberPicker) findViewById(R.id.minute);
		amPmPicker = (NumberPicker) findViewById(R.id.amPm);
		hourPicker.setFormatter(TWO_DIGIT);
		minutePicker.setFormatter(TWO_DIGIT);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		amPmPicker.setMinValue(0);
		amPmPicker.setMaxValue(1);
		// The labels come from the default locale's symbols. Index 0 is AM and index 1 is PM,
		// matching the 0/1 values used by updateHourDisplay and the listener.
		amPmPicker.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());

		Calendar cal = Calendar.getInstance();
		// currentHour must be set before updateHourDisplay, which reads it.
		currentHour = cal.get(Calendar.HOUR_OF_DAY);
		minutePicker.setValue(cal.get(Calendar.MINUTE));
		updateHourDisplay();

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (is24HourView) {
					currentHour = hourPicker.getValue();
				} else {
					// Converts the 12-hour wheels back to 0 to 23. For example, 12 AM gives 12 %
					// 12 + 0 = 0, 12 PM gives 0 + 12 = 12, and 3 PM gives 3 + 12 = 15.
					currentHour = hourPicker.getValue() % 12 + 12
							* amPmPicker.getValue();
				}
				// Fires on a change of any wheel, minute included, and always passes the 0 to 23
				// hour.
				if (onTimeChangedListener != null) {
					onTimeChangedListener.onTimeChanged(SolvimexTimePicker.this,
							currentHour, minutePicker.getValue());
				}
			}
		};
		hourPicker.setOnValueChangedListener(changeListener);
		minutePicker.setOnValueChangedListener(changeListener);
		amPmPicker.setOnValueChangedListener(changeListener);
	}

	/**
	 * Switching modes keeps the same currentHour and only redraws it in the other form.
	 */
	public void setIs24HourView(boolean is24HourView) {
		this.is24HourView = is24HourView;
		updateHourDisplay();
	}

	/**
	 * Takes a 0 to 23 hour. The listener is not called.
	 */
	public void setCurrentHour(int hourOfDay) {
		currentHour = hourOfDay;
		updateHourDisplay();
	}

	/**
	 * Only moves the minute wheel. currentHour is unchanged and no listener is called.
	 */
	public void setCurrentMinute(int minute) {
		minutePicker.setValue(minute);
	}

	public void setOnTimeChangedListener(
			OnTimeChangedListener onTimeChangedListener) {
		this.onTimeChangedListener = onTimeChangedListener;
	}

	private void updateHourDisplay() {
		if (is24HourView) {
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(23);
			hourPicker.setValue(currentHour);
			// The AM/PM wheel keeps its value while hidden. The listener ignores it in 24-hour
			// mode.
			amPmPicker.setVisibility(View.GONE);
		} else {
			hourPicker.setMaxValue(12);
			hourPicker.setMinValue(1);
			// Example: currentHour 0 shows 12 with AM; 13 shows 1 with PM; 12 shows 12 with PM.
			int hour = currentHour % 12;
			hourPicker.setValue(hour == 0 ? 12 : hour);
			amPmPicker.setValue(currentHour < 12 ? 0 : 1);
			amPmPicker.setVisibility(View.VISIBLE);
		}
	}
}
