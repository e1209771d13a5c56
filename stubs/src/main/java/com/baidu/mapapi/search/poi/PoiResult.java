// Stand-in for Baidu's PoiResult (map service, not rebuilt): the places a PoiSearch found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
	private final List<PoiInfo> allPoi;

	PoiResult(List<PoiInfo> allPoi) {
		this.allPoi = allPoi;
	}

	/** 找到的地点，没有时为空表（不为 null） */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
