/*
 * Picker with no layout of its own. onCreate starts the camera or the album, and onActivityResult
 * turns the reply into a local file path and always finishes. Camera shots go to a new file in app
 * storage, and album picks are copied to the cache by copyToCache. The camera path survives
 * recreation through the saved instance state.
 */
package com.lanlavo.momo.Activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanlavo.momo.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 ("type"="1") 或从相册选图 ("type"="0"), 把图片的本地路径放在 "imagePhoto" 里返回
 */
public class PhotoActivity2 extends BaseActivity {
	private static final int XIANGJI = 0x00;
	private static final int XIANGCE = 0x01;
	private String path;	// 拍照存放的文件
	private boolean isZoom;	// 是否裁剪; 调用处都传 false, 不裁剪

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isZoom = getIntent().getBooleanExtra("isZoom", false);
		if (savedInstanceState != null) {
			// 系统重建时相机/相册已经打开过
			path = savedInstanceState.getString("path");
			return;
		}
		try {
			if ("1".equals(getIntent().getStringExtra("type"))) {
				// Falls back to the cache dir when the external files dir is unavailable.
				File dir = getExternalFilesDir(null);
				if (dir == null) {
					dir = getCacheDir();
				}
				// The timestamp in the name gives each shot its own file.
				path = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
				Uri uri = Uri.fromFile(new File(path));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// 自己给出 ClipData 和读写授权, 系统就不再把 file:// 转成媒体库地址
				intent.setClipData(ClipData.newRawUri("", uri));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(intent, XIANGJI);
			} else {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, XIANGCE);
			}
		} catch (ActivityNotFoundException e) {
			MyUtils.showToast(this, "没有可用的相机或相册");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated instance still knows which file the camera writes to.
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String result = null;
		if (resultCode == RESULT_OK) {
			if (requestCode == XIANGJI) {
				// length() is 0 for a missing or empty file, so a cancelled or failed capture
				// returns no path.
				if (path != null && new File(path).length() > 0) {
					result = path;
				}
			} else if (requestCode == XIANGCE && data != null && data.getData() != null) {
				result = copyToCache(data.getData());
			}
		}
		if (result != null) {
			setResult(RESULT_OK, new Intent().putExtra("imagePhoto", result));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** 相册返回的 content:// 图片复制到缓存目录, 返回文件路径; 失败返回 null */
	private String copyToCache(Uri uri) {
		// A file Uri already names a path, so nothing is copied.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read reports the end of the stream.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
