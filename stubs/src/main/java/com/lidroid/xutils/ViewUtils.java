// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: view injection by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	/** 在 setContentView 之后调用 */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(View view) {
		inject(view, view);
	}

	/**
	 * 在 handler 的类和它的父类（android.* / java.* 以外）里：@ViewInject 字段设为 root.findViewById，
	 * @OnClick 方法设为各 id 的点击监听。找不到的 id 跳过。父类先处理，子类的同一 id 覆盖父类。
	 */
	public static void inject(final Object handler, View root) {
		List<Class<?>> leiList = new ArrayList<>();
		for (Class<?> c = handler.getClass(); c != null && !xiTongLei(c); c = c.getSuperclass()) {
			leiList.add(0, c);
		}
		// Only @ViewInject fields and @OnClick methods are handled here, whereas xUtils 2 also
		// reads other annotations such as @ContentView and @ResInject.
		for (Class<?> c : leiList) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				View v = vi == null ? null : root.findViewById(vi.value());
				if (v != null) {
					try {
						f.setAccessible(true);
						f.set(handler, v);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = root.findViewById(id);
					if (v != null) {
						v.setOnClickListener(dianji -> diaoYong(m, handler, dianji));
					}
				}
			}
		}
	}

	private static boolean xiTongLei(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.");
	}

	private static void diaoYong(Method m, Object handler, View v) {
		try {
			m.invoke(handler, v);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
