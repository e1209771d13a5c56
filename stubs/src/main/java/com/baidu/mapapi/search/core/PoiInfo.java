// Stand-in for Baidu's PoiInfo (map service, not rebuilt): one place, with the fields the app reads.
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
	public String address;
	public String city;

	public PoiInfo(String name, String address, String city) {
		this.name = name;
		this.address = address;
		this.city = city;
	}
}
