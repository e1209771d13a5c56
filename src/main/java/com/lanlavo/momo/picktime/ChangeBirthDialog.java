/*
 * Builds a DatePicker and a confirm button in code. setDate must run before the dialog is first
 * shown, because onCreate reads the stored fields.
 */
package com.lanlavo.momo.picktime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

/**
 * 选择日期的对话框. 调用处传入 年-1, 回调后再把年 +1,
 * 所以这里显示 year+1, 回调时给出 显示的年-1, 选的哪天就约哪天.
 */
public class ChangeBirthDialog extends Dialog {

	private DatePicker datePicker;
	private int year, month, day;
	private OnBirthListener onBirthListener;

	public ChangeBirthDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择日期");
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(getContext());
		// DatePicker months run 0-11, so month 5 from setDate becomes index 4.
		datePicker.updateDate(year + 1, month - 1, day);
		layout.addView(datePicker);
		Button bt_ok = new Button(getContext());
		bt_ok.setText("确定");
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the button only closes the dialog.
				if (onBirthListener != null) {
					// The month index is turned back to 1-12 and padded to two digits: index 0
					// gives "01", and day 9 gives "09".
					onBirthListener.onClick(String.valueOf(datePicker.getYear() - 1),
							two(datePicker.getMonth() + 1), two(datePicker.getDayOfMonth()));
				}
				dismiss();
			}
		});
		layout.addView(bt_ok);
		setContentView(layout);
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	// 月份 1-12
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}
}
