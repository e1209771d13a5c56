// Stand-in for Baidu's POI search callback (map service, not rebuilt).
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);
}
