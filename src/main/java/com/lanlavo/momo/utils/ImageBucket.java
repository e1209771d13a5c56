/*
 * Holds one album's name, its ImageItem list, and a count field starting at 0.
 */
package com.lanlavo.momo.utils;

import java.util.List;

/**
 * 相册对象
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
