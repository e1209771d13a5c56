// Stand-in for Baidu's PoiSearch (map service, not rebuilt): searches a small list of places held here by
// city and keyword, and answers on the main thread like the real service would.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	/** 名称|地址|城市 */
	private static final String[] PLACES = {
			"红梅公园|常州市天宁区红梅南路1号|常州市",
			"常州火车站|常州市天宁区北直街|常州市",
			"天宁寺|常州市天宁区延陵东路636号|常州市",
			"常州博物馆|常州市新北区龙城大道1288号|常州市",
			"恐龙园|常州市新北区汉江路1号|常州市",
			"南大街商业步行街|常州市钟楼区南大街|常州市",
			"新街口|南京市秦淮区中山南路|南京市",
			"南京站|南京市玄武区龙蟠路111号|南京市",
			"拙政园|苏州市姑苏区东北街178号|苏州市",
			"天安门|北京市东城区长安街|北京市",
			"中关村|北京市海淀区中关村大街|北京市",
			"外滩|上海市黄浦区中山东一路|上海市",
			"西湖|杭州市西湖区龙井路1号|杭州市",
			"广州塔|广州市海珠区阅江西路222号|广州市" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** city 为空时不限城市，keyword 为空时列出全部；名称或地址含 keyword 即算 */
	public boolean searchInCity(String city, String keyword) {
		final List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (String p : PLACES) {
			String[] f = p.split("\\|");
			boolean inCity = city == null || city.length() == 0 || f[2].equals(city);
			boolean hit = keyword == null || keyword.length() == 0 || f[0].contains(keyword) || f[1].contains(keyword);
			if (inCity && hit) {
				list.add(new PoiInfo(f[0], f[1], f[2]));
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(new PoiResult(list));
				}
			}
		});
		return true;
	}

	/** 之后不再回调 */
	public void destroy() {
		listener = null;
	}
}
