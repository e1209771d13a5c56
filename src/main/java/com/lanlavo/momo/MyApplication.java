/*
 * An application subclass, built on the multidex base, that keeps process-wide state. It holds its
 * own instance, xUtils HTTP, bitmap and database helpers (the bitmap and database helpers are
 * created lazily on first request), and the "xxdj" preferences. Login is tracked two ways: the
 * "denglu" boolean flag in preferences, and a User object written to a private file named "user"
 * with Java serialization. getParams_2 combines both to add the member credentials to requests.
 */
package com.lanlavo.momo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lanlavo.momo.bean.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

/**
 * 自定义Application 存储一些全局常量
 */
public class MyApplication extends MultiDexApplication {

	public static final String TAG = MyApplication.class.getSimpleName();
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MyApplication myapp;
	// 开发模式 开启时输出log信息
	public static final boolean IS_DEVELOP_MODE = false;
	/**
	 * Created eagerly in onCreate; the getter still rebuilds it if it is null.
	 */
	private static HttpUtils httpUtils;
	private static BitmapUtils bitmapUtils;
	private SharedPreferences sp;
	private static DbUtils dbUtils;
	public static String currentUserNick = "";
	/**
	 * Held only in memory and starts as true, so it resets whenever the process restarts.
	 */
	private boolean isDownload = true;

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		myapp = this;
		context = this;
		mContext = this;
		httpUtils = new HttpUtils();
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public static MyApplication getInstance() {
		return myapp;
	}

	public static HttpUtils getHttpUtilsInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	public static BitmapUtils getBitmapUtilsInstance() {
		if (bitmapUtils == null) {
			// Both lazy helpers pass getInstance(), which is only non-null after onCreate has run.
			bitmapUtils = new BitmapUtils(getInstance());
		}
		return bitmapUtils;
	}

	public static DbUtils getDbUtilsInstance() {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(getInstance());
		}
		return dbUtils;
	}

	// 判断一个用户是否登录
	public boolean isLogin() {
		// Activities set this flag to false when the server reports code -2, so it is false both
		// before any login and after a forced logout.
		return sp.getBoolean("denglu", false);
	}

	// 清除登录用户信息
	public void clearLoginUser() {
		// The file is overwritten with a blank User instead of being deleted, so getLogin
		// afterwards returns that empty object, not null.
		saveObject(new User(), "user");
	}

	// 返回当前登录的信息
	public User getLogin() {
		// 从数据缓存中获取登录信息
		return (User) readObject("user");
	}

	// 保存用户的登录信息
	public void saveUser(User user) {
		saveObject(user, "user");
	}

	/**
	 * 保存对象
	 * 
	 * @param ser
	 *            要保存的对象
	 * @param file
	 *            保存的文件名
	 * @return true 保存成功 false 保存失败
	 */
	public boolean saveObject(Object ser, String file) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Private mode replaces any earlier contents. If the object isn't Serializable,
			// writeObject throws and the method returns false.
			fos = openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If opening failed, a stream is still null; its close then throws, and the empty
			// catch swallows it, so cleanup never stops the method.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	/**
	 * 读取对象
	 */
	public Object readObject(String file) {
		// A missing file returns null at once, before any stream is opened.
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			// The finally block still closes both streams before this value reaches the caller.
			return ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 判断缓存是否存在
	 */
	public boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	public RequestParams getParams_2() {
		RequestParams rp = new RequestParams();
		User user = getLogin();
		// Credentials are added only when the "denglu" flag is true and a stored User has a
		// non-empty ID; otherwise the params are empty. The AppPass value is taken from the user's
		// getIMEI().
		if (isLogin() && user!=null && !TextUtils.isEmpty(user.getID())) {
			rp.addBodyParameter("MemberId", user.getID());
			rp.addBodyParameter("AppPass", user.getIMEI());
		}
		return rp;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	/**
	 * Assigned in onCreate; this is the context TrackHandler reads when it shows a toast.
	 */
	private Context mContext = null;

	/**
	 * The application is held through a weak reference, so a queued message does not keep it
	 * alive; handleMessage expects msg.obj to be a String.
	 */
	static class TrackHandler extends Handler
	{
		WeakReference<MyApplication> trackApp;

		TrackHandler(MyApplication trackApplication)
		{
			trackApp = new WeakReference<MyApplication>(trackApplication);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Toast.makeText(trackApp.get().mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
		}
	}

}
