// Stand-in for the iOS-style AlertDialog (com.zf.iosdialog): a small dialog built in code on android.app.Dialog,
// with only the members the app calls. A button closes the dialog, then runs its listener.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView tvTitle, tvMsg;
	private LinearLayout llButtons;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/** 建对话框和它的视图 */
	public AlertDialog builder() {
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * dp);
		root.setPadding(pad, pad, pad, pad / 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(10 * dp);
		root.setBackground(bg);
		tvTitle = text(18, Color.BLACK);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvMsg = text(16, Color.DKGRAY);
		tvMsg.setPadding(0, pad / 2, 0, pad / 2);
		llButtons = new LinearLayout(context);
		root.addView(tvTitle);
		root.addView(tvMsg);
		root.addView(llButtons);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8), -2);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		tvMsg.setText(msg);
		tvMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/** 确认按钮在右 */
	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		llButtons.addView(button(text, listener));
		return this;
	}

	/** 取消按钮在左 */
	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		llButtons.addView(button(text, listener), 0);
		return this;
	}

	private TextView text(int size, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(size);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.GONE);
		return tv;
	}

	private TextView button(String text, final View.OnClickListener listener) {
		TextView bt = text(17, Color.rgb(3, 123, 255));
		bt.setText(text);
		bt.setVisibility(View.VISIBLE);
		bt.setPadding(0, 24, 0, 24);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		bt.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
		return bt;
	}

	/**
	 * With no button added none is shown, unlike the library, which then adds a 确定 button that
	 * dismisses the dialog; the library also shows a default title when neither title nor message
	 * is set.
	 */
	public void show() {
		dialog.show();
	}
}
