/*
 * Collects photos for an order. The add button offers camera or album, and PhotoActivity2 returns
 * a file path. Each path is kept in order and shown below the earlier ones as a scaled preview.
 * Upload sends OrderID and every file to BAODANUPLOADPIC, and the reply comes back through
 * onSuccessResult with flag 1.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseResult;
import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.PublicWay;
import com.lanlavo.momo.utils.URLs;
import com.lanlavo.momo.utils.Util;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单照片: 拍照或从相册选图 (最多 PublicWay.num 张), "isupdata" 为 true 时可上传到 BaoDanUploadPic
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for the two sheet choices; PhotoActivity2 learns which source to use from the
	 * type string instead.
	 */
	private static final int XIANGJI = 0x00;
	private static final int XIANGCE = 0x01;
	private Activity act;
	private ImageView im_title_fanhui;
	private TextView title;
	private LinearLayout ll_photo;
	private Button bt_add;
	private Button bt_upload;
	private String OrderID;
	/**
	 * Kept in the same order as the previews in ll_photo and the upload part names.
	 */
	private List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		init();
	}

	private void init() {
		act = this;
		OrderID = getIntent().getStringExtra("OrderID");
		boolean isupdata = getIntent().getBooleanExtra("isupdata", false);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		title = (TextView) findViewById(R.id.title);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_upload = (Button) findViewById(R.id.bt_upload);
		im_title_fanhui.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		bt_upload.setOnClickListener(this);
		// 不是上传时只看照片
		if (!isupdata) {
			title.setText("照片");
			bt_upload.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.bt_add:
			// Checked before the sheet opens, so no picker starts once PublicWay.num photos are
			// held.
			if (paths.size() >= PublicWay.num) {
				MyUtils.showToast(act, "最多" + PublicWay.num + "张照片");
				return;
			}
			new ActionSheetDialog(act).builder()
					.setTitle("请选择图片", 16)
					.addSheetItem("摄像头拍摄", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									xuanTu("1", XIANGJI);
								}
							})
					.addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									xuanTu("0", XIANGCE);
								}
							}).show();
			break;
		case R.id.bt_upload:
			if (paths.isEmpty()) {
				MyUtils.showToast(act, "请先添加照片");
				return;
			}
			RequestParams rp = MyApplication.getInstance().getParams_2();
			rp.addBodyParameter("OrderID", OrderID);
			// Three photos become the parts photo0, photo1 and photo2.
			for (int i = 0; i < paths.size(); i++) {
				rp.addBodyParameter("photo" + i, new File(paths.get(i)));
			}
			// Flag 1 selects the upload branch in onSuccessResult.
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.BAODANUPLOADPIC, rp, new MyRequestCallBack(this, 1));
			break;
		}
	}

	private void xuanTu(String type, int requestCode) {
		Intent intent = new Intent(act, PhotoActivity2.class);
		intent.putExtra("type", type);
		// No cropping is requested.
		intent.putExtra("isZoom", false);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so camera and album results are handled alike; a
		// cancelled pick or a missing path adds nothing.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("imagePhoto") != null) {
			String path = data.getStringExtra("imagePhoto");
			paths.add(path);
			ImageView iv = new ImageView(act);
			iv.setAdjustViewBounds(true);
			iv.setPadding(0, 0, 0, 10);
			// Only the preview is downscaled; the upload reads the original file at the path.
			iv.setImageBitmap(Util.revitionImageSize(path));
			ll_photo.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onSuccessResult(String json, int flag) {
		super.onSuccessResult(json, flag);
		switch (flag) {
		case 1:
			// An unparsable reply shows that the upload failed. Success shows msg and closes the
			// screen. A refused upload shows msg and stays open so the user can try again.
			BaseResult result = BaseResult.parseToT(json, BaseResult.class);
			if (result == null) {
				MyUtils.showToast(act, "上传失败");
			} else if (result.getSuccess()) {
				MyUtils.showToast(act, result.getMsg());
				finish();
			} else {
				MyUtils.showToast(act, result.getMsg());
			}
			break;
		}
	}
}
