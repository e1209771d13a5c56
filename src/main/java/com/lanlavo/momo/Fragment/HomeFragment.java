/*
 * Builds the home screen: a six-cell grid that opens an activity per cell, and an auto-scrolling
 * banner ViewPager. The first three grid labels append counts read from static fields of
 * MainActivity2, and the static adapter1notify lets other code redraw them once those counts
 * change. The banner adapter reports Integer.MAX_VALUE pages and maps each position modulo the
 * image count onto six reused ImageViews. A Handler loop advances the pager one page at a time
 * while isRunning is true, and onDestroy clears that flag.
 */
package com.lanlavo.momo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavo.momo.Activity.HeZhuoXuZhiActivity;
import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.MyEstimateActivity;
import com.lanlavo.momo.Activity.MyWalletActivity;
import com.lanlavo.momo.Activity.PaifadanActivity;
import com.lanlavo.momo.Activity.QiangdanActivity;
import com.lanlavo.momo.Activity.SouSuoActivity;
import com.lanlavo.momo.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {


	@ViewInject(R.id.gridView)
	private GridView gridView;
	/**
	 * Static so the static adapter1notify can reach it; onCreateView replaces it each time the
	 * view is built.
	 */
	private static MyAdapter adapter1;
	private MyPagerAdapter adapter;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	/**
	 * names and imageIdss are parallel arrays: index i gives the label and icon of grid cell i,
	 * and onItemClick uses the same order. getCount uses names.length, so imageIdss must be at
	 * least as long.
	 */
	private String[] names = { "待接单订单", "待预约订单", "待上门订单", "我的钱包","合作须知","评价中心"};
	private int[] imageIdss = {R.drawable.qdzx,R.drawable.dyyd,R.drawable.pdzx,R.drawable.qianb,R.drawable.hzxz,R.drawable.pjzx};
	/**
	 * Banner images; the pager position is taken modulo this length (6) to pick one of them.
	 */
	private int[] imageIds = {R.drawable.banner1,R.drawable.banner2,R.drawable.banner1,R.drawable.banner2,R.drawable.banner1,R.drawable.banner2};
	private List<ImageView> imageList;	
	
	public static void adapter1notify(){
		// 数量可能在首页第一次创建视图之前返回
		if (adapter1 != null)
			adapter1.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
        setContentView(this, R.layout.frag_home);

		// adapter1 is only assigned here, so adapter1notify does nothing before the first view
		// creation.
		adapter1 = new MyAdapter();
		gridView.setAdapter(adapter1);
		init();
		lunbo();
	}

	private void init() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int PingWidth = metric.widthPixels;
		// Keeps the banner at a 640:300 aspect ratio. For a 1080 px wide screen, 1080*300 = 324000
		// and 324000/640 = 506 after integer division. Multiplying before dividing avoids losing
		// precision.
		int hight = (PingWidth * 300) / 640;
		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		lp.height = hight;
		viewPager.setLayoutParams(lp);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of the names array.
				switch (position) {
				case 0:
					startActivity(new Intent(getActivity(), QiangdanActivity.class));
					break;
				case 1:
					startActivity(new Intent(getActivity(), SouSuoActivity.class));
					break;
				case 2:
					startActivity(new Intent(getActivity(), PaifadanActivity.class));
					break;
				case 3:
					startActivity(new Intent(getActivity(), MyWalletActivity.class));
					break;
				case 4:
					startActivity(new Intent(getActivity(), HeZhuoXuZhiActivity.class));
					break;
				case 5:
					startActivity(new Intent(getActivity(), MyEstimateActivity.class));
					break;
				}
			}
		});
	}

	/**
	 * 宫格
	 * */

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is not reused.
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.grid_item_home, null);
			ImageView image = (ImageView) view.findViewById(R.id.iv_grid_item);
			image.setBackgroundResource(imageIdss[position]);
			TextView name = (TextView) view
					.findViewById(R.id.tv_name_grid_item);
			// The counts are read when getView runs, so the label text only changes after
			// notifyDataSetChanged.
			switch (position) {
			case 0:
				name.setText(names[position] + "(" + MainActivity2.daijiedan + ")");
				break;
			case 1:
				name.setText(names[position] + "(" + MainActivity2.daiyuyue + ")");
				break;
			case 2:
				name.setText(names[position] + "(" + MainActivity2.daishangmen + ")");
				break;
			default:
				name.setText(names[position]);
				break;
			}
			return view;
		}
	}

	/**
	 * 轮询
	 * */
	private Handler handler = new Handler() {
		// Each message moves the pager forward one page and schedules the next message 2000 ms
		// later, forming a loop. The loop ends at the first message handled after isRunning
		// becomes false. The message code 98 is not checked.
		public void handleMessage(Message msg) {
			if (isRunning) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(98, 2000);
			}
		};
	};

	private boolean isRunning = false;

	private void lunbo() {
		// Looks the ViewPager up again by id and assigns it to the same field.
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		imageList = new ArrayList<ImageView>();
		for (int i = 0; i < imageIds.length; i++) {
			ImageView image = new ImageView(getActivity());
			image.setBackgroundResource(imageIds[i]);
			imageList.add(image);
		}

		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);

		// Starts near the middle of the huge range so the user can swipe either way, aligned to a
		// multiple of the image count so that position % 6 is 0 and the first image shows. Worked
		// example: Integer.MAX_VALUE/2 = 1073741823, and 1073741823 % 6 = 3, so the start item is
		// 1073741820.
		viewPager.setCurrentItem((Integer.MAX_VALUE / 2)
				- (Integer.MAX_VALUE / 2 % imageIds.length));// 图片数量的整数倍

		// 自动轮询
		isRunning = true;
		// The first page turn happens after 2500 ms; later turns come every 2000 ms from
		// handleMessage.
		handler.sendEmptyMessageDelayed(98, 2500);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the auto-scroll loop: a message already queued is still delivered but no longer
		// moves the pager or reschedules itself.
		isRunning = false;
	}

	/**
	 * 填充viewpager的数据适配器
	 * */

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps the virtual position onto one of the six reused ImageViews; for example,
			// position 1073741821 gives index 1.
			position = position % imageList.size();
			ImageView image = imageList.get(position);
			// 解决1，image已经有父控件 2，position必须小于imageList.size()
			ViewGroup parent = (ViewGroup) image.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			container.addView(image);
			return image;
		}
	}
}
