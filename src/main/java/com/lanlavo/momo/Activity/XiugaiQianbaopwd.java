/*
 * Shows the activity_xiugaiqianbaomima layout and wires only the title back image, which finishes
 * the activity; no other control reacts in this screen.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lanlavo.momo.R;

public class XiugaiQianbaopwd extends BaseActivity implements OnClickListener {
	private ImageView im_title_fanhui;
	private Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaiqianbaomima);
		init();
	}

	private void init() {
		// act is kept for use as a context, in the same way as the other screens in this package.
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		default:
			break;
		}
	}
}
