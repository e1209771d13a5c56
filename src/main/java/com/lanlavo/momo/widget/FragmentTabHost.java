package com.lanlavo.momo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页底部的选项卡, 即 support-v4 的 FragmentTabHost
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
