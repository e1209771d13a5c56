// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** ViewUtils.inject 把这个方法 (参数是 View) 设为这些 id 的点击监听 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int[] value();
}
