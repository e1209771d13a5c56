/*
 * Holds static shared state: num, set to 9, and activityList, an Activity list that any code may
 * fill or walk.
 */
package com.lanlavo.momo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay
{
	// 总共上传图片的数量
	public static int num = 9;
	// 此集合存放是所有已经存在的acitivity对象，可以通过遍历寻找activity
	public static List<Activity> activityList = new ArrayList<Activity>();
}
