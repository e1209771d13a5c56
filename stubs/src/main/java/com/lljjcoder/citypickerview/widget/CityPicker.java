// Stand-in for the city picker (com.lljjcoder.citypickerview): a dialog built in code with three NumberPickers
// (province / city / district) over a small region list held here, and 取消 / 确定. Only the members the app calls.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Offers only the provinces, cities and districts written in DATA, whereas the library ships
 * region data for all of China; a preset province, city or district not found in DATA falls back
 * to the first entry.
 */
public class CityPicker {
	/** 省:市=区,区|市=区 ... 各省以 ; 隔开; 与后台替代品的地区表一致 (stubs/server/data.json) */
	private static final String DATA = "广东省:深圳市=南山区,福田区,宝安区,龙岗区|广州市=天河区,越秀区,海珠区|东莞市=莞城区,南城区,东城区;"
			+ "浙江省:杭州市=西湖区,上城区,滨江区|宁波市=海曙区,鄞州区,北仑区;"
			+ "江苏省:南京市=玄武区,鼓楼区,建邺区|苏州市=姑苏区,吴中区,相城区|常州市=天宁区,钟楼区,新北区,武进区";

	public interface OnCityItemClickListener {
		/** 省、市、区（onlyShowProvinceAndCity 时只有省、市） */
		void onSelected(String... citySelected);

		void onCancel();
	}

	public static class Builder {
		private final Context context;
		private String title = "", province, city, district;
		private int titleBg = Color.rgb(35, 77, 250), titleColor = Color.WHITE, confirmColor = Color.BLACK,
				cancelColor = Color.BLACK;
		private boolean provinceCyclic = true, cityCyclic = true, districtCyclic = true, onlyProvinceAndCity;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder title(String v) { title = v; return this; }
		public Builder titleBackgroundColor(String v) { titleBg = Color.parseColor(v); return this; }
		public Builder titleTextColor(String v) { titleColor = Color.parseColor(v); return this; }
		public Builder confirTextColor(String v) { confirmColor = Color.parseColor(v); return this; }
		public Builder cancelTextColor(String v) { cancelColor = Color.parseColor(v); return this; }
		public Builder province(String v) { province = v; return this; }
		public Builder city(String v) { city = v; return this; }
		public Builder district(String v) { district = v; return this; }
		public Builder provinceCyclic(boolean v) { provinceCyclic = v; return this; }
		public Builder cityCyclic(boolean v) { cityCyclic = v; return this; }
		public Builder districtCyclic(boolean v) { districtCyclic = v; return this; }
		public Builder onlyShowProvinceAndCity(boolean v) { onlyProvinceAndCity = v; return this; }
		// 以下只管外观，这里的选择器不用
		public Builder textSize(int v) { return this; }
		public Builder textColor(int v) { return this; }
		public Builder backgroundPop(int v) { return this; }
		public Builder visibleItemsCount(int v) { return this; }
		public Builder itemPadding(int v) { return this; }

		public CityPicker build() {
			return new CityPicker(this);
		}
	}

	private final String[] provinces;
	private final String[][] cities;
	private final String[][][] districts;
	private final Dialog dialog;
	private final NumberPicker npProvince, npCity, npDistrict;
	private final Builder b;
	private OnCityItemClickListener listener;

	private CityPicker(Builder builder) {
		b = builder;
		String[] ps = DATA.split(";");
		provinces = new String[ps.length];
		cities = new String[ps.length][];
		districts = new String[ps.length][][];
		for (int i = 0; i < ps.length; i++) {
			provinces[i] = ps[i].split(":")[0];
			String[] cs = ps[i].split(":")[1].split("\\|");
			cities[i] = new String[cs.length];
			districts[i] = new String[cs.length][];
			for (int j = 0; j < cs.length; j++) {
				cities[i][j] = cs[j].split("=")[0];
				districts[i][j] = cs[j].split("=")[1].split(",");
			}
		}
		Context c = b.context;
		npProvince = new NumberPicker(c);
		npCity = new NumberPicker(c);
		npDistrict = new NumberPicker(c);
		int p = Math.max(0, indexOf(provinces, b.province));
		int ci = Math.max(0, indexOf(cities[p], b.city));
		fill(npProvince, provinces, p, b.provinceCyclic);
		fill(npCity, cities[p], ci, b.cityCyclic);
		fill(npDistrict, districts[p][ci], Math.max(0, indexOf(districts[p][ci], b.district)), b.districtCyclic);
		// 换省换市时刷新下一级
		npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(npCity, cities[newVal], 0, b.cityCyclic);
				fill(npDistrict, districts[newVal][0], 0, b.districtCyclic);
			}
		});
		npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(npDistrict, districts[npProvince.getValue()][newVal], 0, b.districtCyclic);
			}
		});

		LinearLayout bar = new LinearLayout(c);
		bar.setBackgroundColor(b.titleBg);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(text("取消", b.cancelColor, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}
		}));
		TextView tvTitle = text(b.title, b.titleColor, null);
		bar.addView(tvTitle, new LinearLayout.LayoutParams(0, -2, 1));
		bar.addView(text("确定", b.confirmColor, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					int sp = npProvince.getValue();
					int sc = Math.min(npCity.getValue(), cities[sp].length - 1);
					String[] ds = districts[sp][sc];
					if (b.onlyProvinceAndCity) {
						listener.onSelected(provinces[sp], cities[sp][sc]);
					} else {
						listener.onSelected(provinces[sp], cities[sp][sc], ds[Math.min(npDistrict.getValue(), ds.length - 1)]);
					}
				}
			}
		}));
		LinearLayout pickers = new LinearLayout(c);
		pickers.setBackgroundColor(Color.WHITE);
		for (NumberPicker np : new NumberPicker[] { npProvince, npCity, npDistrict }) {
			np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			pickers.addView(np, new LinearLayout.LayoutParams(0, -2, 1));
		}
		npDistrict.setVisibility(b.onlyProvinceAndCity ? View.GONE : View.VISIBLE);
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(bar);
		root.addView(pickers);
		dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.getWindow().setLayout(-1, -2);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// 点外面、返回键也算取消
		dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface d) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	private static int indexOf(String[] arr, String s) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	private static void fill(NumberPicker np, String[] values, int index, boolean cyclic) {
		np.setDisplayedValues(null);
		np.setMinValue(0);
		np.setMaxValue(values.length - 1);
		np.setDisplayedValues(values);
		np.setValue(index);
		np.setWrapSelectorWheel(cyclic);
	}

	private TextView text(String s, int color, View.OnClickListener l) {
		TextView tv = new TextView(b.context);
		tv.setText(s);
		tv.setTextSize(17);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(30, 24, 30, 24);
		if (l != null) {
			tv.setOnClickListener(l);
		}
		return tv;
	}

	public void setOnCityItemClickListener(OnCityItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}
