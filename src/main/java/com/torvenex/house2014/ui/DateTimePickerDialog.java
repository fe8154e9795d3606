package com.torvenex.house2014.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torvenex.house2014.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and a time for a text view holding "yyyy-MM-dd HH:mm".
 */
public class DateTimePickerDialog {
	private Activity activity;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the pickers at the view's time (now when its text does not parse). OK writes the
	 * chosen time back into the view; cancel leaves it. The caller passes 0 for n, which is not
	 * read.
	 */
	public void dateTimePickDialog(final TextView inputDate, int n) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(inputDate.getText().toString()));
		} catch (ParseException e) {
			// keep now
		}
		View view = activity.getLayoutInflater().inflate(R.layout.datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(activity).setTitle(inputDate.getText())
				.setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(format.format(c.getTime()));
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
