package com.lanlavo.momo.bean;

import java.io.Serializable;

/**
 * 实体基类: 用户信息用 ObjectOutputStream 缓存, 所以要可序列化
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
