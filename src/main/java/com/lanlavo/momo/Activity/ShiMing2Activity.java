/*
 * Collects real-name details for the logged-in user (name, ID card number, front and back ID
 * photos, a region, a home address and a trade) and submits them to the server. onCreate lays out
 * the screen, injects views and prefills them from the cached login user and from the "xxdj"
 * preferences, while onResume refreshes the trade from the same preferences. Child screens return
 * photo paths and an address through onActivityResult, keyed by the ZHENG, FAN and DIZHI request
 * codes. The submit button validates input, posts the region, then posts the details with any new
 * photos; a successful reply to the second post stores region and address, updates the saved user
 * and closes the screen.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.User;
import com.lanlavo.momo.bean.UserResult;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lanlavo.momo.utils.ToastUtil;
import com.lanlavo.momo.utils.URLs;
import com.lanlavo.momo.utils.Util;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.io.File;

public class ShiMing2Activity extends BaseActivity {

	@ViewInject(R.id.tv_gz)
	private TextView tv_gz;
	@ViewInject(R.id.et_XingMing)
	private EditText edName;
	@ViewInject(R.id.et_shenfenzheng)
	private EditText etIDK;
	@ViewInject(R.id.iv_sfz_zheng)
	private ImageView iv_sfz_zheng;
	@ViewInject(R.id.iv_sfz_fan)
	private ImageView iv_sfz_fan;
	@ViewInject(R.id.ed_beizhu)
	private EditText ed_beizhu;
	@ViewInject(R.id.tv_xianqu)
	private TextView tv_xianqu;

	/**
	 * Preferences file "xxdj", opened in onCreate; region and address are written here, while the
	 * trade under "GongZhong" is only read.
	 */
	private SharedPreferences sp;

	private Context con;

	private Activity act;
	User user;
	String dizhi;
	String name;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * which field the returned data fills.
	 */
	private static final int ZHENG = 0;
	private static final int FAN = 1;
	private static final int DIZHI = 2;

	/**
	 * Local file paths returned by PhotoActivity2 under "imagePhoto"; null until a photo is picked
	 * on this screen, and baocun attaches a file only when the path is set.
	 */
	String zhengPhoto;
	String fanPhoto;
	String gz;

	/**
	 * address holds the stored home address; province, city and district come from the stored
	 * values or the latest picker choice and can still be null at submit time if neither gave a
	 * value.
	 */
	String address;
	String province;
	String city;
	String district;

	/**
	 * The annotation binds these ids when init calls ViewUtils.inject; imageView1 and tv_dizhi
	 * share one case, so both open the address screen.
	 */
	@OnClick({ R.id.rl_gongzhong, R.id.rl_quyu, R.id.iv_sfz_zheng,
			R.id.iv_sfz_fan, R.id.tv_title_ok, R.id.imageView1, R.id.tv_dizhi,
			R.id.im_title_fanhui })
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 区域选择
		case R.id.rl_quyu:
			citypicker2();
			break;
		case R.id.rl_gongzhong:
			Intent intent2 = new Intent(act, FuwuGongzhongActivity.class);
			startActivity(intent2);
			break;
		// 地址
		case R.id.imageView1:
		case R.id.tv_dizhi:
			startActivityForResult(new Intent(act, DiZhiActivity.class), DIZHI);
			break;
		// 拍摄身份证正面
		case R.id.iv_sfz_zheng:
			new ActionSheetDialog(this)
					.builder()
					.setTitle("请选择图片", 16)
					.addSheetItem("摄像头拍摄", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent photoIntent = new Intent(act,
											PhotoActivity2.class);
									photoIntent.putExtra("type", "1");
									photoIntent.putExtra("isZoom", false);
									// ZHENG makes onActivityResult store this result as the front
									// photo. The camera item sends type "1" and the album item
									// sends "0".
									startActivityForResult(photoIntent, ZHENG);
								}
							}).addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent photoIntent = new Intent(act,
									PhotoActivity2.class);
							photoIntent.putExtra("type", "0");
							photoIntent.putExtra("isZoom", false);
							startActivityForResult(photoIntent, ZHENG); } })
			         .show();

			break;
		// 拍摄身份证反面
		case R.id.iv_sfz_fan:
			new ActionSheetDialog(this)
					.builder()
					.setTitle("请选择图片", 16)
					.addSheetItem("摄像头拍摄", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent photoIntent = new Intent(act,
											PhotoActivity2.class);
									photoIntent.putExtra("type", "1");
									photoIntent.putExtra("isZoom", false);
									// FAN routes this result to the back photo.
									startActivityForResult(photoIntent, FAN);
								}
							})
					.addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent photoIntent = new Intent(act,
											PhotoActivity2.class);
									photoIntent.putExtra("type", "0");
									photoIntent.putExtra("isZoom", false);
									startActivityForResult(photoIntent, FAN);
								}
							}).show();
			break;

		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.tv_title_ok:
			// Checks run in order and stop at the first failure, so with an empty name only the
			// name toast shows and nothing is sent. A photo side passes if the user already has a
			// server image or a new local path is set.
			if (TextUtils.isEmpty(edName.getText().toString())) {
				ToastUtil.showLongToast(act, "请输入姓名");
			} else if (TextUtils.isEmpty(etIDK.getText().toString())) {
				ToastUtil.showLongToast(act, "请输入身份证号码");
			} else if (TextUtils.isEmpty(user.getSfzImg())
					&& TextUtils.isEmpty(zhengPhoto)) {
				ToastUtil.showLongToast(act, "请输入拍摄身份证正面");
			} else if (TextUtils.isEmpty(user.getSfzImg1())
					&& TextUtils.isEmpty(fanPhoto)) {
				ToastUtil.showLongToast(act, "请输入拍摄身份证反面");
			}

			else {
				RequestParams params = MyApplication.getInstance()
						.getParams_2();
				params.addBodyParameter("Sheng", province);
				params.addBodyParameter("Shi", city);
				params.addBodyParameter("Xian", district);
				// The region reply has its own code 2, so only the save in baocun goes through
				// the save branch of onSuccessResult.
				MyApplication.getHttpUtilsInstance().send(
						HttpRequest.HttpMethod.POST, URLs.QUYU, params,
						new MyRequestCallBack(this, 2));

				// Sent right after the region request without waiting for its reply, so the two
				// posts run independently of each other.
				baocun();
			}

			break;

		}
	}

	/**
	 * Opens with 江苏省, 常州市 and 天宁区 preselected; onSelected reads indices 0 to 2 and relies on all
	 * three levels being shown, which onlyShowProvinceAndCity(false) requests.
	 */
	private void citypicker2() {
		CityPicker cityPicker = new CityPicker.Builder(ShiMing2Activity.this)
				.textSize(20)
				.title("地址选择")
				.backgroundPop(0xa0000000)
				.titleBackgroundColor("#234Dfa")
				.titleTextColor("#000000")
				.backgroundPop(0xa0000000)
				.confirTextColor("#000000")
				.cancelTextColor("#000000")
				.province("江苏省")
				.city("常州市")
				.district("天宁区")
				.textColor(Color.parseColor("#000000"))
				.provinceCyclic(true)
				.cityCyclic(false)
				.districtCyclic(false)
				.visibleItemsCount(7)
				.itemPadding(10).onlyShowProvinceAndCity(false)
				.build();

		cityPicker.show();

		cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
			@Override
			public void onSelected(String... citySelected) {
				province = citySelected[0];
				city = citySelected[1];
				district = citySelected[2];
				// The three parts are joined with no separator, e.g. 江苏省, 常州市 and 天宁区 show as
				// 江苏省常州市天宁区.
				if (!TextUtils.isEmpty(province + city + district)) {
					tv_xianqu.setText(province + city + district);
				}

			}

			@Override
			public void onCancel() {
				Toast.makeText(ShiMing2Activity.this, "已取消", Toast.LENGTH_LONG)
						.show();

			}
		});

	}

	/**
	 * 上传并保存
	 */
	private void baocun() {
		// Starts from the app's base params from getParams_2. JiaTingDiZhi takes the ed_beizhu
		// text, not the tv_dizhi label filled from DiZhiActivity.
		RequestParams params = MyApplication.getInstance().getParams_2();
		params.addBodyParameter("XingMing", edName.getText().toString());
		params.addBodyParameter("ShenFenZheng", etIDK.getText().toString());
		params.addBodyParameter("JiaTingDiZhi", ed_beizhu.getText().toString());

		// When no new photo was picked the part is left out, so a user who passed validation with
		// an existing server image sends no file for that side.
		if (!TextUtils.isEmpty(zhengPhoto)) {
			params.addBodyParameter("zheng", new File(zhengPhoto));
		}

		if (!TextUtils.isEmpty(fanPhoto)) {
			params.addBodyParameter("fan", new File(fanPhoto));
		}
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				URLs.SHIMING, params, new MyRequestCallBack(this, 1));
	}

	@Override
	public void onSuccessResult(String str, int what) {
		super.onSuccessResult(str, what);
		switch (what) {
		// 保存
		case 1:
			// what 1 is the SHIMING save; on success result.getJsondata().getJsondata() is the
			// updated user, logged and passed to saveUser, and the raw reply is cached under the
			// URLs.LOGIN key.
			UserResult result = UserResult.parseToT(str, UserResult.class);
			if (result.getSuccess()) {
				// These are the same keys onCreate reads, so the saved region and address come
				// back when the screen is opened again.
				sp.edit().putString("Sheng", province).commit();
				sp.edit().putString("shi", city).commit();
				sp.edit().putString("xian", district).commit();
				sp.edit().putString("dizhi", ed_beizhu.getText().toString())
						.commit();
				MyLog.showLog(result.getJsondata().getJsondata().toString()
						+ "--------------------");
				MyApplication.getInstance().saveUser(
						result.getJsondata().getJsondata());
				ToastUtil.showLongToast(act, "保存成功");
				CacheUtils.saveCache(act, URLs.LOGIN, str);
				finish();
			} else {
				// On failure the server's message is shown and the screen stays open so the user
				// can submit again.
				ToastUtil.showLongToast(act, result.getMsg());
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before init, because ViewUtils.inject looks up the annotated
		// views in this layout and the reads below write into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shimingrenzheng2);
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		init();

		// Read once here, not on every return from a child screen, so an unsaved picker choice
		// and address are kept.
		address = sp.getString("dizhi", null);
		district = sp.getString("xian", null);
		province = sp.getString("Sheng", null);
		city = sp.getString("shi", null);

		// Region text is set only when all three parts were stored; a partial set leaves the label
		// as the layout defines it.
		if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
			tv_xianqu.setText(province + city + district);
		}
		if (!TextUtils.isEmpty(address)) {
			ed_beizhu.setText(address);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs again on every return from a child screen, so trades saved there are shown.
		gz = sp.getString("GongZhong", null);

		if (!TextUtils.isEmpty(gz)) {
			tv_gz.setText(gz);
		}

	}

	@ViewInject(R.id.tv_dizhi)
	private TextView tv_dizhi;

	private void init() {
		ViewUtils.inject(this);
		act = this;
		con = this;
		// The cached login user prefills name, address label, ID number and both photos; its image
		// fields are also what the submit check falls back on when no new photo is picked.
		user = MyApplication.getInstance().getLogin();

		if (!TextUtils.isEmpty(user.getXingMing()))
			edName.setText(user.getXingMing());
		if (!TextUtils.isEmpty(user.getJiaTingDiZhi()))
			tv_dizhi.setText(user.getJiaTingDiZhi());
		if (!TextUtils.isEmpty(user.getShenFenZheng()))
			etIDK.setText(user.getShenFenZheng());
		if (!TextUtils.isEmpty(user.getSfzImg())) {
			// Full URLs are shown as they are.
			if (user.getSfzImg().startsWith("http")) {
				MyApplication.getInstance()
						.getBitmapUtilsInstance()
						.display(iv_sfz_zheng, user.getSfzImg());

			} else {
				// Relative paths are joined onto URLs.HOST, so a value such as img/a.jpg loads
				// HOST followed by img/a.jpg.
				MyApplication.getInstance().getBitmapUtilsInstance()
						.display(iv_sfz_zheng, URLs.HOST + user.getSfzImg());

			}
		}
		if (!TextUtils.isEmpty(user.getSfzImg1())) {
			if (user.getSfzImg1().startsWith("http")) {
				MyApplication.getInstance().getBitmapUtilsInstance()
						.display(iv_sfz_fan, user.getSfzImg1());
			} else {
				MyApplication.getInstance().getBitmapUtilsInstance()
						.display(iv_sfz_fan, URLs.HOST + user.getSfzImg1());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens leave the current paths and images untouched, and each case also
		// ignores a null data intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 身份证正面
			case ZHENG:
				if (data != null) {
					// The path is kept for upload in baocun, and the ImageView shows the bitmap
					// Util.revitionImageSize builds from it.
					zhengPhoto = data.getStringExtra("imagePhoto");
					iv_sfz_zheng.setImageBitmap(Util
							.revitionImageSize(zhengPhoto));
				}
				break;
			// 身份证反面
			case FAN:
				if (data != null) {
					fanPhoto = data.getStringExtra("imagePhoto");
					iv_sfz_fan
							.setImageBitmap(Util.revitionImageSize(fanPhoto));
				}
				break;
			// 地址
			case DIZHI:
				if (data != null) {
					// Only the label is updated; the returned address is not stored in a field or
					// sent by baocun.
					tv_dizhi.setText(data.getStringExtra("dizhi"));
				}
				break;

			}
		}
	}
}
