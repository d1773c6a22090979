/*
 * An alert dialog holding a custom date picker and a 24-hour time picker, whose current values are
 * kept in the start_ fields. Both constructors copy their arguments into those fields and inflate
 * datetimepicker_layout. They register the dialog as the listener of both pickers, so every change
 * overwrites the fields. The positive button passes the five fields to the listener set with
 * setonDateTimeSetListener, if one is set, and then calls dismiss.
 */
package solvimex.Ulit;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import solvimex.emoa.main.R;

/**
 * 日期和时间选择器
 */
public class SolvimexDatetimePickerDialog extends AlertDialog implements
		SolvimexDatePicker.OnDateChangedListener,
		SolvimexTimePicker.OnTimeChangedListener {
	private Context context;
	private Button cancel;
	private Button apply;
	private View view;
	// 开始时间
	private SolvimexDatePicker startDatePicker;
	private SolvimexTimePicker startTimerPicker;
	private int start_year;
	private int start_monthOfYear;
	private int start_dayOfMonth;
	private int start_hour;
	private int start_minute;
	private DatePickerDialog datePickerDialog;
	/**
	 * May remain null, in which case the positive button only dismisses the dialog.
	 */
	private OnDateTimeSetListener onDateTimeSetListener;

	/**
	 * 日期和时间选择器的构造 方法
	 * 
	 * @param context
	 * @param start_year
	 * @param start_monthOfYear
	 * @param start_dayOfMonth
	 * @param start_hour
	 * @param start_minute
	 */
	public SolvimexDatetimePickerDialog(Context context, int start_year,
			int start_monthOfYear, int start_dayOfMonth, int start_hour,
			int start_minute) {
		// The time picker starts at start_hour and start_minute. Unless it changes, the values
		// passed in here are the ones returned.
		super(context);
		this.context = context;
		this.start_year = start_year;
		this.start_monthOfYear = start_monthOfYear;
		this.start_dayOfMonth = start_dayOfMonth;
		this.start_hour = start_hour;
		this.start_minute = start_minute;
		// yesClickListener is a field initializer, which runs before the constructor body, so it
		// is already assigned when passed here.
		setButton(DialogInterface.BUTTON_POSITIVE, "设置", yesClickListener);
		setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getText(R.string.cancel),
				(DialogInterface.OnClickListener) null);
		// This constructor shows the alert icon; the themed constructor passes 0 instead.
		setIcon(android.R.drawable.ic_dialog_alert);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.datetimepicker_layout, null);
		setView(view);
		startDatePicker = (SolvimexDatePicker) view
				.findViewById(R.id.startDatePicker);
		startTimerPicker = (SolvimexTimePicker) view
				.findViewById(R.id.startTimePicker);

		// Passing this makes onDateChanged receive every date change, so the fields always match
		// the picker.
		startDatePicker.init(start_year, start_monthOfYear, start_dayOfMonth,
				this);
		startTimerPicker.setIs24HourView(true);
		startTimerPicker.setCurrentHour(start_hour);
		startTimerPicker.setCurrentMinute(start_minute);
		startTimerPicker.setOnTimeChangedListener(this);
	}

	/**
	 * 日期和时间选择器的构造 方法
	 * 
	 * @param context
	 * @param theme
	 * @param start_year
	 * @param start_monthOfYear
	 * @param start_dayOfMonth
	 * @param start_hour
	 * @param start_minute
	 */
	public SolvimexDatetimePickerDialog(Context context, int theme,
			int start_year, int start_monthOfYear, int start_dayOfMonth,
			int start_hour, int start_minute) {
		// Same setup as the first constructor, but with an explicit theme and no icon.
		super(context, theme);
		this.context = context;
		this.start_year = start_year;
		this.start_monthOfYear = start_monthOfYear;
		this.start_dayOfMonth = start_dayOfMonth;
		this.start_hour = start_hour;
		this.start_minute = start_minute;
		setButton(DialogInterface.BUTTON_POSITIVE, "设置", yesClickListener);
		setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getText(R.string.cancel),
				(DialogInterface.OnClickListener) null);
		setIcon(0);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.datetimepicker_layout, null);
		setView(view);
		startDatePicker = (SolvimexDatePicker) view
				.findViewById(R.id.startDatePicker);
		startTimerPicker = (SolvimexTimePicker) view
				.findViewById(R.id.startTimePicker);

		startDatePicker.init(start_year, start_monthOfYear, start_dayOfMonth,
				this);
		startTimerPicker.setIs24HourView(true);
		startTimerPicker.setCurrentHour(start_hour);
		startTimerPicker.setCurrentMinute(start_minute);
		startTimerPicker.setOnTimeChangedListener(this);
	}

	/**
	 * 设置监听器 点击保存时通过它返回选择好的时间
	 * 
	 * @param onDateTimeSetListener
	 */
	public void setonDateTimeSetListener(
			OnDateTimeSetListener onDateTimeSetListener) {
		this.onDateTimeSetListener = onDateTimeSetListener;
	}

	/**
	 * 保存按钮
	 */
	private OnClickListener yesClickListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reports the values most recently stored by the change callbacks, or the constructor
			// arguments if no change has arrived.
			if (onDateTimeSetListener != null) {
				onDateTimeSetListener.onDateSet(start_year, start_monthOfYear,
						start_dayOfMonth, start_hour, start_minute);
			}
			dismiss();
		}

	};

	/**
	 * Receives year, month, day, hour and minute in the same order as the constructors take them.
	 */
	public interface OnDateTimeSetListener {
		void onDateSet(int start_year, int start_monthofyear,
				int start_dayofmonth, int start_hour, int start_minute);
	}

	// 日期
	@Override
	public void onDateChanged(SolvimexDatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The identity check ignores changes from any other date picker that uses this dialog as
		// its listener.
		if (view == startDatePicker) {
			this.start_year = year;
			this.start_monthOfYear = monthOfYear;
			this.start_dayOfMonth = dayOfMonth;
		}
	}

	// 时间
	@Override
	public void onTimeChanged(SolvimexTimePicker view, int hourOfDay, int minute) {
		// As with the date, only the dialog's own time picker updates the stored hour and minute.
		if (view == startTimerPicker) {
			this.start_hour = hourOfDay;
			this.start_minute = minute;
		}
	}

}
