/*
 * Fragment base that routes onCreateView to a hook taking only the Bundle. The subclass builds its
 * view by calling setContentView, which inflates into the saved container without attaching and
 * then injects the annotated members of the given handler. findViewById then searches that view,
 * so it works only after setContentView.
 */
package com.lanlavo.momo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lidroid.xutils.ViewUtils;

/**
 * Fragment 基类: 子类在 onCreateView(Bundle) 里调用 setContentView(this, layout), 布局加载后立刻注入
 */
public class BaseFragment extends Fragment implements MyRequestCallBack.SuccessResult {

	private LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		onCreateView(savedInstanceState);
		// Null unless the hook called setContentView.
		return contentView;
	}

	protected void onCreateView(Bundle savedInstanceState) {
	}

	public void setContentView(Object handler, int layoutId) {
		contentView = inflater.inflate(layoutId, container, false);
		ViewUtils.inject(handler, contentView);
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	public void onClick(View v) {
	}

	@Override
	public void onSuccessResult(String json, int flag) {
	}

	@Override
	public void onFaileResult(String msg, int flag) {
	}
}
