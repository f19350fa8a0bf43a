/*
 * Account settings screen that shows the user's avatar, phone, real-name status and bank-card
 * status, and routes taps to password, gesture, bank-card and binding screens. Each onResume sends
 * a /user/info GET, and notifyUI fills the views from the parsed reply. Logout is confirmed in a
 * dialog, posted to /user/logout, and only on success are the stored login keys cleared and a
 * "login_out" broadcast sent. A new avatar goes through an ActionSheet choice of camera or album,
 * then the system crop activity, a resize to 200x200, a local display and a multipart upload. A
 * receiver registered in onCreate and unregistered in onDestroy closes the screen when an
 * "edit_login_pwd" broadcast arrives.
 */
package com.quarebex.jinmi.ui.activity.myProf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.AccountInfoModel;
import com.quarebex.jinmi.model.UserInfoModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.login.BindBankAct;
import com.quarebex.jinmi.ui.activity.myProf.gesturePwd.GesturePwdAct;
import com.quarebex.jinmi.ui.view.actionSheet.ActionSheet;
import com.quarebex.jinmi.ui.view.roundImg.RoundedImageView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.SDCardFileUtils;
import com.quarebex.jinmi.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyInfoSettingAct extends BaseFragmentActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {

	/**
	 * Request code shared by the camera and the album launches; onActivityResult tells them apart
	 * only by whether the result carries a data Uri.
	 */
	private static final int PHOTO_SELETED = 0x1f;
	/**
	 * Request code for the crop activity, whose result carries the cropped bitmap under the extras
	 * key "data".
	 */
	private static final int PHOTO_SCROP = 0x20;
	
	/**
	 * Flags passed to doGet/doPost and matched again in onSuccess and onFail to tell which request
	 * answered.
	 */
	private final int HTTP_LOGIN_OUT = 0x137;
	private final int HTTP_USER_INFO = 0x142;
	private Button loginOutBtn;
	private RoundedImageView avatarImg;
	private TextView userNameText;
	private TextView userPhoneText;
	private RelativeLayout modifyLoginPwdLayout;
	private RelativeLayout modifyPayPwdLayout;
	private RelativeLayout gesturePwdLayout;
	private TextView bindIDCardText;
	private TextView bankcardNum;
	//我的银行卡 layout
	private RelativeLayout myBankLayout;

	private CustomHttpClient httpClient;
	/**
	 * Read from the "accountInfo" intent extra and may be null, in which case initView leaves the
	 * avatar and phone unset until /user/info returns.
	 */
	private AccountInfoModel accountInfoModel;
	/**
	 * Stays null until the first /user/info success, so the ID-card tap is ignored before then.
	 */
	private UserInfoModel userInfoModel;

	// 头像缓存支持
	private DisplayImageOptions options;
	
	/**
	 * Unregistering pairs with the single registration in onCreate; Android throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//解除广播
		unregisterReceiver(broadcastReceiver);
	}
	//注册广播
	private void registerBroadcast() {
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("edit_login_pwd");
		registerReceiver(broadcastReceiver, filter);
	}
	
	// 修改登录密码后清除登录信息并退出当前页面
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("edit_login_pwd")) {

				// A login password changed elsewhere invalidates the stored session, so local
				// login data is wiped and this screen closes.
				clearLoginInfo();
				
				MyInfoSettingAct.this.finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		setTheme(R.style.ActionSheetStyleIOS7);

		// 注册图片缓存
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		httpClient = new CustomHttpClient(this, this);
		// Initial values for the views come from this model before the network reply replaces
		// them.
		accountInfoModel = (AccountInfoModel) getIntent().getSerializableExtra(
				"accountInfo");
		initView();
		//执行注册广播
		// Registered once, as onDestroy unregisters it once.
		registerBroadcast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume lets status changes made in the binding or bank screens show
		// up on return.
		getUserInfo();
	}

	private void initView() {

		TextView title = (TextView) findViewById(R.id.nav_main_title);
		title.setText("账号设置");

		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView leftImg = (ImageView) findViewById(R.id.nav_left_img);
		leftImg.setVisibility(View.VISIBLE);

		loginOutBtn = (Button) findViewById(R.id.myinfo_login_out_btn);
		loginOutBtn.setOnClickListener(this);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyInfoSettingAct.this.finish();
			}
		});

		avatarImg = (RoundedImageView) findViewById(R.id.myinfo_setting_user_avatar);
		userNameText = (TextView) findViewById(R.id.myinfo_setting_user_name);
		userPhoneText = (TextView) findViewById(R.id.myinfo_setting_user_phone);
		modifyLoginPwdLayout = (RelativeLayout) findViewById(R.id.myinfo_setting_modify_login_pwd_layout);
		modifyPayPwdLayout = (RelativeLayout) findViewById(R.id.myinfo_setting_modify_pay_pwd_layout);
		gesturePwdLayout = (RelativeLayout) findViewById(R.id.myinfo_setting_gesture_pwd_layout);
		bindIDCardText = (TextView) findViewById(R.id.myinfo_setting_idcard_auth);
		bankcardNum = (TextView) findViewById(R.id.myinfo_setting_bankcard);
		//我的银行卡 layout
		myBankLayout = (RelativeLayout) findViewById(R.id.myinfo_setting_bankcard_layout);
		modifyLoginPwdLayout.setOnClickListener(this);
		modifyPayPwdLayout.setOnClickListener(this);
		gesturePwdLayout.setOnClickListener(this);
		// The avatar load is skipped when no "base_url" is stored, since the image URL is built
		// through Utility.getImageUrl.
		if (accountInfoModel != null) {
			if (!Utility.isEmpty(AndroidUtils.getStringByKey(this, "base_url")))
				ImageLoader.getInstance().displayImage(
						Utility.getImageUrl(this,
								accountInfoModel.getAvatar_url()), avatarImg, options);
			userPhoneText.setText(accountInfoModel.getUmobile());
		}
		avatarImg.setOnClickListener(this);
		bindIDCardText.setOnClickListener(this);
		//点击我的银行卡 跳转到银行卡页面
		myBankLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.myinfo_setting_user_avatar:
			// 选择本地图片或拍照
			showActionSheet();
			break;
		case R.id.myinfo_setting_idcard_auth:
			// 实名认证跳到绑定银行卡页面
			if (userInfoModel == null) {
				// Taps before the user info has loaded do nothing.
				return;
			}
			// 未实名认证时才跳转
			if (userInfoModel.getAuth_idcard().equals("0")) {
				Intent mIntent = new Intent(this, BindBankAct.class);
				mIntent.putExtra("flag", "setting");
				startActivity(mIntent);

			}
			break;
			//点击我的银行卡 跳转到银行卡页面  分别根据有没绑卡跳转到 绑卡流程以及 银行卡页面
		case R.id.myinfo_setting_bankcard_layout:
			// The bank-card state is read from stored preferences, not from userInfoModel: any
			// value other than "0" opens MybankAct, and "0" starts binding with flag "myBank".
			if (!AndroidUtils.getStringByKey(this, "auth_bankcard").equals("0")) {
				Intent mIntent = new Intent (this , MybankAct.class);
				startActivity(mIntent);
			}else {
				Intent mIntent = new Intent(this, BindBankAct.class);
				mIntent.putExtra("flag", "myBank");
				startActivity(mIntent);
			}
			break;
		case R.id.myinfo_setting_modify_login_pwd_layout:
			intent = new Intent(this, ModifyLoginPwdAct.class);
			startActivity(intent);
			break;
		case R.id.myinfo_setting_modify_pay_pwd_layout:
			intent = new Intent(this, ModifyPayPwdAct.class);
			startActivity(intent);
			break;
		case R.id.myinfo_setting_gesture_pwd_layout:
			//跳转手势密码页面
			intent = new Intent(this,GesturePwdAct.class);
			startActivity(intent);
			break;
		case R.id.myinfo_login_out_btn:
           //退出登录
			new AlertDialog.Builder(this).setMessage("确定退出登录吗？")
					.setNegativeButton("取消",null)
					.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
						@Override 
						public void onClick(DialogInterface dialog, int which) {
							loginOut();
							dialog.dismiss();
						}
					}).create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送获取用户信息请求
	 */
	private void getUserInfo() {
		// Reply arrives in onSuccess or onFail under HTTP_USER_INFO.
		httpClient.doGet(HTTP_USER_INFO, "/user/info", null);
	}
	
	/**
	 * 显示actionSheet
	 */
	private void showActionSheet() {
		// Button indices follow this order: 0 is the camera and 1 is the album, as handled in
		// onOtherButtonClick.
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "相册")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * 退出登录
	 */
	private void loginOut() {
		// Local login data is not touched here; it is cleared only when the server reports
		// success.
		httpClient.doPost(HTTP_LOGIN_OUT, "/user/logout", null);
	}

	@Override
	public void onSuccess(int flag, JSONObject data) {
		super.onSuccess(flag, data);
		switch (flag) {
		// Logout succeeded: wipe local login data, show the server's "msg", and close the screen.
		case HTTP_LOGIN_OUT:
			// 清空登录信息
			clearLoginInfo();
			// 显示提示语
			AndroidUtils.Toast(this, data.optString("msg"));
			this.finish();
			break;
		case HTTP_USER_INFO:
			// The "data" object of the reply is mapped onto UserInfoModel with fastjson.
			userInfoModel = JSON.parseObject(
					data.optJSONObject("data").toString(), UserInfoModel.class);
			notifyUI(userInfoModel);
			break;
		}
	}

	/**
	 * Each auth flag equal to "0" selects the red "not done" text, and any other value selects the
	 * green "done" text.
	 */
	private void notifyUI(UserInfoModel userInfoModel) {
        if (!Utility.isEmpty(AndroidUtils.getStringByKey(this, "base_url")))
        	ImageLoader.getInstance().displayImage(
        		Utility.getImageUrl(this, userInfoModel.getAvatar()), avatarImg, options);
		if (!userInfoModel.getAuth_idcard().equals("0")) {
			bindIDCardText.setText("已实名认证");
			// The real name is shown only for verified users and blanked otherwise.
			userNameText.setText(userInfoModel.getRealname());
		
			bindIDCardText.setTextColor(getResources().getColor(R.color.text_green));
		} else {
			bindIDCardText.setText("未实名认证");
			userNameText.setText("");
			bindIDCardText.setTextColor(getResources().getColor(R.color.text_red));
		}
		if (!userInfoModel.getAuth_bankcard().equals("0")) {
			bankcardNum.setTextColor(getResources().getColor(R.color.text_green));
			String bankcard_tail = userInfoModel.getBankcard_tail();
			// Shows only the last four characters of the tail, e.g. "6222021234" gives "已绑定 尾号
			// 1234".
			bankcardNum.setText("已绑定 尾号 " + bankcard_tail.substring(bankcard_tail.length()-4, bankcard_tail.length()));
		} else {
			bankcardNum.setText("未绑卡");
			bankcardNum.setTextColor(getResources().getColor(R.color.text_red));
		}
		if (!Utility.isEmpty(AndroidUtils.getStringByKey(this, "base_url"))) {
			ImageLoader.getInstance().displayImage(
					Utility.getImageUrl(this,userInfoModel.getAvatar()), avatarImg,
					options);
		}
	}

	/**
	 * 清除登录信息
	 */
	private void clearLoginInfo() {
		// 清楚登录状态
		AndroidUtils.saveBooleanByKey(this, "loginState", false);
		// Clears the session keys saved at login so other screens read the user as logged out.
		AndroidUtils.deleteStringByKey(this, "uid");
		AndroidUtils.deleteStringByKey(this, "uname");
		AndroidUtils.deleteStringByKey(this, "session_key");
		// 清除自动登录密码
		AndroidUtils.deleteStringByKey(this, "auto_pwd");
		// 清除存储信息
		AndroidUtils.deleteStringByKey(this, "account");
		// 发送登出广播
		sendBroadcast(new Intent("login_out"));
	}

	@Override
	public void onFail(int flag, JSONObject data) {
		super.onFail(flag, data);
		switch (flag) {
		// Both request types report failure the same way, through the server's "errmsg" text.
		case HTTP_LOGIN_OUT:
			AndroidUtils.Toast(this, data.optString("errmsg"));
			break;
		case HTTP_USER_INFO:
			AndroidUtils.Toast(this, data.optString("errmsg"));
			break;
		default:
			break;
		}

	}

	@Override
	public void onNetError(int flag, String error) {
		super.onNetError(flag, error);
		// Any transport-level error, whatever the flag, is shown as a toast.
		AndroidUtils.Toast(this, error);
	}

	/**
	 * 头像选择actionSheet
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 用一个临时文件名保存起来
			SharedPreferences settings = getSharedPreferences("temp",
					Context.MODE_PRIVATE);
			// The previous temporary photo, whose name is kept under "tempName", is deleted before
			// a new one is named.
			SDCardFileUtils.deletePhotoAtPathAndName(Environment
					.getExternalStorageDirectory().getAbsolutePath(), settings
					.getString("tempName", ""));
			// The name is the current time in milliseconds plus ".jpg", so each capture gets a new
			// file.
			String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("tempName", fileName);
			// commit writes synchronously, so the name is saved before the camera starts;
			// onActivityResult reads it back to find the photo.
			editor.commit();
			Uri imageUri = Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), fileName));
			// With EXTRA_OUTPUT set, the camera writes to this file and its result usually carries
			// no data Uri.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, PHOTO_SELETED);
			break;
		case 1:
			// The album is opened for any image under external media; its result carries the
			// picked image's Uri.
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(openAlbumIntent, PHOTO_SELETED);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from the camera, album or cropper are ignored.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			// 调用照相后，进行裁剪
			case PHOTO_SELETED:
				Uri uri;
				// No result data Uri means the camera wrote to the EXTRA_OUTPUT file, so the Uri is
				// rebuilt from the name saved under "tempName" before the camera was launched.
				// Both camera and album use PHOTO_SELETED and are told apart only by this check.
				if (data != null && data.getData() != null) {// 有数据时，为快速选照
					uri = data.getData();
					Logs.v("jdoe", "Data");

				} else {// 当没有数据时，为拍照
					Logs.v("jdoe", "File");
					SharedPreferences settings = getSharedPreferences("temp",
							Context.MODE_PRIVATE);
					String fileName = settings.getString("tempName", "");
					Logs.v("jdoe", "fileName=" + fileName);
					uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				// 裁剪图片，宽高都设置为200
				cropImage(uri, 200, 200, PHOTO_SCROP);
				break;
			case PHOTO_SCROP:
				if (bitmap == null && data != null) {
					// The cropper returns pixels in the extras because cropImage sets
					// "return-data" to true.
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bitmap = (Bitmap) bundle.getParcelable("data");
						if (bitmap == null) {
							break;
						}
						Logs.v("jdoe", "width1:" + bitmap.getWidth()
								+ "--height1:" + bitmap.getHeight());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						Logs.v("jdoe", "width2:" + bitmap.getWidth()
								+ "--height2:" + bitmap.getHeight());
					}
				}
				// 裁剪没有返回图片时不处理
				if (bitmap == null) {
					break;
				}
				// The cropped bitmap is forced to exactly 200x200 before upload and display.
				Bitmap newBitmap = getAssignSizePhoto(bitmap, 200, 200);
				// 上传头像
				uploadPhoto(newBitmap);
				// The new avatar is shown right away; the upload result only produces a toast.
				avatarImg.setImageBitmap(newBitmap);
				break;
			default:
				break;
			}
		}
	}

	private void uploadPhoto(Bitmap bitmap) {
		// 上传头像
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("avatar",
				SDCardFileUtils.Bitmap2InputStream(bitmap), getPhotoFileName());
		params.put("type", "file");
		params.put("name", "avatar");
		params.put("session_key",
				AndroidUtils.getStringByKey(this, "session_key"));
		params.put("format", "json");
		params.put("client",
				AndroidUtils.getStringByKey(this, "client"));
		client.post(
				new StringBuffer(AndroidUtils.getStringByKey(this, "base_url"))
						.append("/user/avatar").toString(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						AndroidUtils.Toast(MyInfoSettingAct.this, "网络请求失败！");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// "return" 0 shows "errmsg" and 1 shows "msg"; a missing field reads as 0
						// through optInt, and other values show nothing.
						int val = response.optInt("return");
						if (val == 0) {
							AndroidUtils.Toast(MyInfoSettingAct.this,
									response.optString("errmsg"));
						} else if (val == 1) {
							AndroidUtils.Toast(MyInfoSettingAct.this,
									response.optString("msg"));
						}
					}
				});
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so names look like IMG_yyyyMMdd_HHmmss.jpg filled with
		// the current time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Width and height are scaled separately, so a 400x300 input gives factors 0.5 and about 0.667
	 * and comes out 200x200, stretching images that are not square.
	 */
	private Bitmap getAssignSizePhoto(Bitmap photo, int newWidth, int newHeight) {
		int height = photo.getHeight();
		int width = photo.getWidth();
		float scaleHeight = ((float) newHeight) / height;
		float scaleWidth = ((float) newWidth) / width;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(photo, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * Asks the system crop action for a 1:1 selection of the given image, scaled to outputX by
	 * outputY as JPEG, with the bitmap returned in the result extras under the given request code.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
}
