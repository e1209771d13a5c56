/*
 * Tab host whose tabs each carry a Fragment class. Each tab gets an empty placeholder view, and
 * the real content lives in containerId. onTabChanged adds a tab's fragment on its first selection
 * and afterwards only shows it or hides the others, all in one transaction. setup must come before
 * addTab. A listener set from outside is called after that transaction is committed.
 */
package com.lanlavo.momo.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部的选项卡. 切换时只显示/隐藏各页的 Fragment, 不销毁视图,
 * 这样订单页里的列表和首页的轮播图切回来还在.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private final List<Tab> tabs = new ArrayList<Tab>();
	private Context context;
	private FragmentManager fm;
	private int containerId;
	private OnTabChangeListener onTabChangeListener;

	private static class Tab {
		String tag;
		Class<?> clss;
		Bundle args;
		Fragment fragment;
	}

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		setup();
		this.context = context;
		this.fm = manager;
		this.containerId = containerId;
		// The host registers itself with the base TabHost. Outside listeners go through the
		// override below, so they cannot replace it.
		super.setOnTabChangedListener(this);
	}

	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		Tab tab = new Tab();
		tab.tag = tabSpec.getTag();
		tab.clss = clss;
		tab.args = args;
		// Recorded before the base addTab, because adding the first tab selects it and calls
		// onTabChanged, which looks the tab up in this list.
		tabs.add(tab);
		addTab(tabSpec);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		onTabChangeListener = l;
	}

	@Override
	public void onTabChanged(String tabId) {
		FragmentTransaction ft = fm.beginTransaction();
		for (Tab tab : tabs) {
			if (tab.tag.equals(tabId)) {
				if (tab.fragment == null) {
					// Created once from the class name and args, kept in the Tab, and added under
					// the tab's tag.
					tab.fragment = Fragment.instantiate(context, tab.clss.getName(), tab.args);
					ft.add(containerId, tab.fragment, tab.tag);
				} else {
					ft.show(tab.fragment);
				}
			} else if (tab.fragment != null) {
				ft.hide(tab.fragment);
			}
		}
		ft.commit();
		if (onTabChangeListener != null) {
			onTabChangeListener.onTabChanged(tabId);
		}
	}
}
