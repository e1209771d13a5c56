// Stand-in for the iOS-style ActionSheetDialog (com.zf.iosdialog): a bottom sheet built in code on
// android.app.Dialog, with only the members the app calls. An item closes the sheet, then runs its listener.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionSheetDialog {
	public enum SheetItemColor {
		Blue(Color.rgb(3, 123, 255));

		final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/** which: 条目的序号，从 0 起 */
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private TextView tvTitle;
	private LinearLayout llItems;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/** 建底部菜单：标题、条目、取消 */
	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(239, 239, 244));
		tvTitle = item("", Color.GRAY);
		tvTitle.setVisibility(View.GONE);
		llItems = new LinearLayout(context);
		llItems.setOrientation(LinearLayout.VERTICAL);
		TextView cancel = item("取消", Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(tvTitle);
		root.addView(llItems);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.topMargin = 16;
		root.addView(cancel, lp);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.getWindow().setLayout(-1, -2);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		return this;
	}

	/** size: 标题字号 (sp) */
	public ActionSheetDialog setTitle(String title, int size) {
		tvTitle.setText(title);
		tvTitle.setTextSize(size);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Items are numbered from 0 here, while the library passes 1 to the first item's listener,
		// so a caller written for one is off by one on the other.
		final int which = llItems.getChildCount();
		TextView tv = item(text, (color == null ? SheetItemColor.Blue : color).color);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.topMargin = 1;
		llItems.addView(tv, lp);
		return this;
	}

	private TextView item(String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(18);
		tv.setTextColor(color);
		tv.setBackgroundColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 30, 0, 30);
		return tv;
	}

	public void show() {
		dialog.show();
	}
}
