/*
 * Serializable holder for an uploaded picture's path, read through getPicUrl.
 */
package com.lanlavo.momo.bean;

import java.io.Serializable;

// 上传图片返回: 图片在服务器上的路径
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String PicUrl;

	public String getPicUrl() {
		return PicUrl;
	}
}
