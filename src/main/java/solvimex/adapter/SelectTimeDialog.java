/*
 * Shows an alert dialog holding a date picker and a 24-hour time picker, both seeded from the
 * constructor's start values. The five start_* fields track the current selection, and the
 * pickers' change callbacks overwrite them. The positive button passes them to the optional
 * OnDateTimeSetListener, dismisses the dialog and then calls timeCheange on the Ordering_new the
 * dialog was built with. The negative button has no listener and only closes the dialog.
 */
package solvimex.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import solvimex.Ulit.SolvimexDatePicker;
import solvimex.Ulit.SolvimexTimePicker;
import solvimex.emoa.main.R;
import solvimex.main.Ordering_new;

public class SelectTimeDialog extends AlertDialog implements
		SolvimexDatePicker.OnDateChangedListener,
		SolvimexTimePicker.OnTimeChangedListener {

	private Context context;
	private SolvimexDatePicker startDatePicker;// 开始日期对象
	private SolvimexTimePicker startTimerPicker;// 开始时间选择对象
	private View view;// 控件
	
	private Button cancel; // 取消选项
	private Button apply; // 应用按钮
	private Ordering_new ordering;

	/**
	 * Current selection, seeded by the constructor. The month is passed through unchanged, so its
	 * base is whatever the picker uses.
	 */
	private int start_year;
	private int start_monthOfYear;
	private int start_dayOfMonth;
	private int start_hour;
	private int start_minute;
	
	private DatePickerDialog datePickerDialog;

	private OnDateTimeSetListener onDateTimeSetListener;

	/**
	 * Runs on the positive button. The listener is optional, but ordering.timeCheange runs on
	 * every confirm, so ordering must be non-null. The dialog is dismissed before timeCheange is
	 * called.
	 */
	private OnClickListener yesClickListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (onDateTimeSetListener != null) {
				onDateTimeSetListener.onDateSet(start_year, start_monthOfYear, start_dayOfMonth, start_hour,
						start_minute);
			}
			dismiss();
			
			ordering.timeCheange();
		}
	};

	public SelectTimeDialog(Context context, int start_year,  int start_monthOfYear,
			int start_dayOfMonth, int start_hour, int start_minute,Ordering_new ordering) {
		super(context);

		this.context = context;

		this.start_year = start_year;
		this.start_monthOfYear = start_monthOfYear;
		this.start_dayOfMonth = start_dayOfMonth;
		this.start_hour = start_hour;
		this.start_minute = start_minute;
		
		this.ordering = ordering;

		// The positive label is a literal, while the negative label comes from resources.
		setButton(BUTTON_POSITIVE, "设置", yesClickListener);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);

		// This constructor uses the platform alert icon; the themed constructor below passes 0
		// instead.
		setIcon(android.R.drawable.ic_dialog_alert);

		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.datetimepicker_layout, null);
		setView(view);

		startDatePicker = (SolvimexDatePicker) view
				.findViewById(R.id.startDatePicker);
		startTimerPicker = (SolvimexTimePicker) view
				.findViewById(R.id.startTimePicker);
		
		// Both pickers receive the initial values here. The time fields start from the
		// constructor arguments and change only through onTimeChanged.
		startDatePicker.init(start_year, start_monthOfYear, start_dayOfMonth,
				this);
		
		startTimerPicker.setIs24HourView(true);
		startTimerPicker.setCurrentHour(start_hour);
		startTimerPicker.setCurrentMinute(start_minute);
		startTimerPicker.setOnTimeChangedListener(this);
	}
	
	/**
	 * Same setup as the first constructor, with an explicit dialog theme and icon 0. A change to
	 * one constructor has to be copied to the other.
	 */
	public SelectTimeDialog(Context context, int theme, int start_year,  int start_monthOfYear,
			int start_dayOfMonth, int start_hour, int start_minute,Ordering_new ordering) {
		super(context, theme);

		this.context = context;

		this.start_year = start_year;
		this.start_monthOfYear = start_monthOfYear;
		this.start_dayOfMonth = start_dayOfMonth;
		this.start_hour = start_hour;
		this.start_minute = start_minute;
		
		this.ordering = ordering;

		setButton(BUTTON_POSITIVE, "设置", yesClickListener);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);

		setIcon(0);

		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.datetimepicker_layout, null);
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
	 * A null listener is allowed; the confirm handler checks for it.
	 */
	public void setonDateTimeSetListener(
			OnDateTimeSetListener onDateTimeSetListener) {
		this.onDateTimeSetListener = onDateTimeSetListener;
	}

	/**
	 * Receives the final selection in the same order and with the same meaning as the
	 * constructor's start arguments.
	 */
	public interface OnDateTimeSetListener {
		public void onDateSet(int start_year,  int start_monthOfYear,
				int start_dayOfMonth, int start_hour, int start_minute);
	}
	
	@Override
	public void onDateChanged(SolvimexDatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The identity check ignores callbacks from any picker other than this dialog's own.
		if (view == startDatePicker) {
			start_year = year;
			start_monthOfYear = monthOfYear;
			start_dayOfMonth = dayOfMonth;
		}
	}
	
	@Override
	public void onTimeChanged(SolvimexTimePicker view, int hourOfDay, int minute) {
		if (view == startTimerPicker) {
			start_hour = hourOfDay;
			start_minute = minute;
		}
	}
}
