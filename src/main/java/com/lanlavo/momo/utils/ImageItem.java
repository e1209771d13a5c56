/*
 * Holds one picture's file path in a single public field.
 */
package com.lanlavo.momo.utils;

// 相册里的一张图片
public class ImageItem {
	public String imagePath;
}
