/*
 * Sends the app's JSON and image requests through the shared HttpManager client and reports each
 * outcome to one OnResponseListener, tagged with the caller's flag. doGet and doPost go through
 * doHttpRequest. It adds the common client, format and session_key parameters, shows and dismisses
 * a progress dialog, and sorts replies by their return field into onSuccess, onFail or onNetError.
 * When a reply says the session has expired, control runs getSessionKey, then autoLogin, then
 * doHttpRequest again with the replaying field set, so the repeat cannot start another login. If
 * the stored login is rejected or the account is reported abnormal, the stored login data is
 * cleared and RegistAct is opened. Image requests go through doLoadImageRequest, which decodes the
 * downloaded file into a Drawable and skips the dialog and the return-code checks.
 */
package com.quarebex.jinmi.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarebex.jinmi.ui.activity.login.RegistAct;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 项目网络管理类
 * 
 */
public class CustomHttpClient {
	private final String TAG = "CustomHttpClient";
	private Context context;
	/**
	 * Built once per instance and shared by every doHttpRequest call on it; image requests never
	 * show it.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * May be null; every callback checks it first, so requests still go out but report nothing.
	 */
	private OnResponseListener onResponseListener;
	// Set by autoLogin for the replay it sends, so that the replay does not log in again.
	private boolean replaying;

	/**
	 * 
	 * 描述：关于CustomHttpClient初始化的描述
	 * 
	 * @param context
	 * @param onResponseListener
	 */
	public CustomHttpClient(Context context,
			OnResponseListener onResponseListener) {
		this.context = context;
		this.onResponseListener = onResponseListener;
		progressDialog = new CustomProgressDialog(context);
		// The back key may cancel the dialog but outside touches do not; no cancel listener is set
		// here, so cancelling does not stop the request.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 
	 * 描述：关于doGet的描述
	 * 
	 * @param flag
	 *            请求标志
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param showProgress
	 *            是否显示等待框
	 */
	public void doGet(int flag, String url, HashMap<String, String> params,
			boolean showProgress) {
		// Passes the lowercase method name that doHttpRequest compares against.
		doHttpRequest(flag, url, "get", params, showProgress);
	}

	/**
	 * 
	 * 描述：关于doGet的描述
	 * 
	 * @param flag
	 * @param url
	 * @param params
	 */
	public void doGet(int flag, String url, HashMap<String, String> params) {
		// Shows the progress dialog by default.
		doGet(flag, url, params, true);
	}

	/**
	 * 
	 * 描述：关于doPost的描述
	 * 
	 * @param flag
	 *            请求标志
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param showProgress
	 *            是否显示等待框
	 */
	public void doPost(int flag, String url, Map<String, String> params,
			boolean showProgress) {
		doHttpRequest(flag, url, "post", params, showProgress);
	}

	/**
	 * 
	 * 描述：关于doPost的描述
	 * 
	 * @param flag
	 *            请求标志
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 */
	public void doPost(int flag, String url, Map<String, String> params) {
		// Same default as doGet: the dialog is shown.
		doPost(flag, url, params, true);
	}

	/**
	 * 
	 * 描述：关于getSessionKey的描述
	 * 获取sessionKey
	 * @param flag
	 * @param url
	 * @param requestMethod
	 */
	private void getSessionKey(final int flag, final String url, final String requestMethod,
			final Map<String, String> requestParams, final boolean showProgress) {
		// This is the first step of a silent re-login. A new session key is fetched and passed to
		// autoLogin. An empty key or a transport failure reports onNetError with the original
		// flag, so the caller sees its own request fail.
		Logs.v(TAG, "---------getSessionKey------");
		// Sends only client and format; no session_key goes with it, as the key is what this call
		// fetches.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client", AndroidUtils.getStringByKey(context, "client"));
		params.put("format", "json");
		// Calls HttpManager directly instead of doHttpRequest, so no dialog is shown and an
		// expired-session reply here cannot start another login.
		HttpManager.get(AndroidUtils.getStringByKey(context, "base_url")
				+ "/user/session_key", new RequestParams(params),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (onResponseListener != null) {
							onResponseListener.onNetError(flag, "网络请求失败");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String responseString, Throwable throwable) {
						// A reply that is not JSON, such as an error page, fails as a JSON one does.
						onFailure(arg0, arg1, throwable, (JSONObject) null);
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// optString yields an empty string when session_key is absent, which takes
						// the else branch.
						String tempSessionKey = response.optString("session_key");
						if (!Utility.isEmpty(tempSessionKey)) {
							autoLogin(flag,tempSessionKey,url,requestMethod,requestParams,showProgress);
						} else {
							if (onResponseListener != null) {
								onResponseListener.onNetError(flag, "网络请求失败");
							}
						}
					}
				});
	}

	/**
	 * 
	 * 描述：用户自动登录
	 * @param flag
	 * @param session_key
	 */
	private void autoLogin(final int flag,String session_key,final String url,final String requestMethod, final Map<String, String> requestParams,final boolean showProgress) {
		Logs.v(TAG, "---------AutoLogin------");
		// doHttpRequest only gets here after finding a non-empty stored account.
		String account = AndroidUtils.getStringByKey(context, "account");
		String auto_psw = AndroidUtils.getStringByKey(context, "auto_pwd");
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", auto_psw);
		// The fresh key from getSessionKey is sent, not the one in storage.
		params.put("session_key", session_key);
		params.put("client", AndroidUtils.getStringByKey(context, "client"));
		params.put("format", "json");
		HttpManager.post(AndroidUtils.getStringByKey(context, "base_url")
				+ "/user/auth", new RequestParams(params),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(arg0, arg1, throwable, errorResponse);
						if (onResponseListener != null) {
							onResponseListener.onNetError(flag, "网络请求失败");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String responseString, Throwable throwable) {
						// A reply that is not JSON, such as an error page, fails as a JSON one does.
						onFailure(arg0, arg1, throwable, (JSONObject) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Logs.v("robin", "---AutoLogin---"+response.toString());
						// optInt accepts a number or a numeric string; a missing or non-numeric
						// value gives 0, which counts as a failed login.
						int returnVal = response.optInt("return");
						if (returnVal == 1) {
							//获自动登录成功,把登录的信息保存起来
							Utility.saveLoginInfo(context,response);
							// Set immediately before doHttpRequest, which reads and clears it
							// first, so this replay cannot trigger a second login.
							replaying = true;
							doHttpRequest(flag, url, requestMethod, requestParams, showProgress);
						} else {
							//自动登录失败,加载登录页面
							goForwardLoginAct();
						}
					}
				});
	}

	/**
	 * 
	 * 描述：去访登录的界面
	 * 
	 */
	private void goForwardLoginAct() {
		//清除登录的相关信息
		clearLoginInfo();
		// No listener callback is made on this path, so the request that led here gets no reply.
		Intent intent = new Intent(context, RegistAct.class);
		context.startActivity(intent);
	}

	/**
	 * 
	 * 描述：清除本地登录信息
	 * 
	 */
	private void clearLoginInfo() {
		// Clears the stored account among other keys, so later expired-session replies go to
		// onFail instead of logging in again.
		AndroidUtils.saveBooleanByKey(context, "loginState", false);
		AndroidUtils.deleteStringByKey(context, "uid");
		AndroidUtils.deleteStringByKey(context, "uname");
		AndroidUtils.deleteStringByKey(context, "session_key");
		AndroidUtils.deleteStringByKey(context, "auto_pwd");
		AndroidUtils.deleteStringByKey(context, "account");
		// Tells any receivers registered for the login_out action that the user has been logged
		// out.
		context.sendBroadcast(new Intent("login_out"));
	}

	/**
	 * 
	 * 描述：Http请求
	 * 
	 * @param flag
	 * @param url
	 * @param requestMethod
	 * @param params
	 * @param showProgress
	 */
	private void doHttpRequest(final int flag, final String url, final String requestMethod,
			Map<String, String> params, final boolean showProgress) {
		// Sends a request with the shared client, format and session_key parameters added. It also
		// turns a session-expired reply into a re-login followed by one replay of this request.
		// A replay that is answered the same way goes to onFail.
		final boolean replay = replaying;
		// Cleared at once so only this call sees the flag; the next request on this instance
		// starts with it false.
		replaying = false;
		// Without a connection nothing is sent and no dialog is shown; the else branch reports
		// onNetError.
		if (Utility.checkConnection(context)) {
			// The isShowing check stops overlapping requests from showing it twice; whichever
			// reply comes first dismisses it.
			if (!progressDialog.isShowing() && showProgress) {
				progressDialog.show();
			}
			// Saved before the null case is replaced, so a replay gets back null or the caller's
			// own map.
			final Map<String, String> requestParams = params;
			if (params == null) {
				params = new HashMap<String, String>();
			}
			// These puts change the caller's map, not a copy; on a replay that map already holds
			// these keys, and put replaces the old session_key with the one stored now.
			params.put("client", AndroidUtils.getStringByKey(context, "client"));
			params.put("format", "json");
			params.put("session_key", AndroidUtils.getStringByKey(context, "session_key"));
			// url is a path appended to the stored base_url; for example /user/auth becomes
			// base_url followed by /user/auth.
			StringBuffer sb = new StringBuffer(AndroidUtils.getStringByKey(
					context, "base_url")).append(url);
			// Only the exact strings get and post send a request; the two branches differ only in
			// HTTP method.
			if (requestMethod.equals("get")) {
				HttpManager.get(sb.toString(), new RequestParams(params),
						new JsonHttpResponseHandler() {

							@Override
							public void onFailure(int arg0, Header[] arg1,
									Throwable throwable, JSONObject errorResponse) {
								super.onFailure(arg0, arg1, throwable,
										errorResponse);
								Log.v("robin", "onFailure---" + throwable.toString());
								// Dismissed on every reply, success or failure, before the
								// listener is told.
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (onResponseListener != null) {
									// Transport failures and non-JSON replies both end here.
									onResponseListener.onNetError(flag, "网络请求失败");
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String responseString, Throwable throwable) {
								// A reply that is not JSON, such as an error page, fails as a JSON one does.
								onFailure(arg0, arg1, throwable, (JSONObject) null);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.v("robin", "onSuccess--response=" + response.toString());
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// Compared as a string with an empty default: a reply whose return
								// is 1 goes to onSuccess, and 0 goes to the error-message checks.
								String returnVal = response.optString("return", "");
								if (returnVal.equals("1")) {
									if (onResponseListener != null) {
										onResponseListener.onSuccess(flag, response);
									}
								} else if (returnVal.equals("0")) {
									// A missing errmsg gives an empty string, which matches
									// neither check below and goes to onFail.
									String errmsg = response.optString("errmsg");
									Logs.v("robin", "is true:" + errmsg.contains("账户状态异常"));
									// Only this exact message starts a re-login, and only when an
									// account is stored and this is not a replay. Otherwise the
									// caller gets onFail.
									if ("用户未登录或会话已过期".equals(errmsg)) {
										// autoLogin needs the stored account; with none, or on a
										// replay, the expired-session reply reaches the caller as
										// onFail.
										if (!replay && !Utility.isEmpty(AndroidUtils.getStringByKey(context, "account"))) {
											// The dialog is already dismissed; the replay shows it
											// again when showProgress is true.
											getSessionKey(flag, url, requestMethod, requestParams, showProgress);
										} else {
											if (onResponseListener != null) {
												onResponseListener.onFail(flag, response);
											}
										}
									} else if (errmsg.contains("账户状态异常")) {//表示账户状态异常，需要跳转到登录的界面
										// Clears the stored login and opens RegistAct; the
										// listener is not called.
										goForwardLoginAct();
									} else if (onResponseListener != null){
										onResponseListener.onFail(flag, response);
									}
								} else {
									// Any other return value, including a missing one, is also
									// passed to onSuccess.
									if (onResponseListener != null) {
										onResponseListener.onSuccess(flag, response);
									}
								}
							}

						});
			} else if (requestMethod.equals("post")) {
				// Handles replies exactly as the get branch does, so a change to reply handling
				// must be made in both.
				HttpManager.post(sb.toString(), new RequestParams(params),
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int arg0, Header[] arg1,
									Throwable throwable, JSONObject errorResponse) {
								super.onFailure(arg0, arg1, throwable,
										errorResponse);
								Log.v("robin", "onFailure---" + throwable.toString());
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (onResponseListener != null) {
									onResponseListener.onNetError(flag, "网络请求失败");
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String responseString, Throwable throwable) {
								// A reply that is not JSON, such as an error page, fails as a JSON one does.
								onFailure(arg0, arg1, throwable, (JSONObject) null);
							}

							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.v("robin", "onSuccess--response="	+ response.toString());
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								String returnVal = response.optString("return", "");
								if (returnVal.equals("1")) {
									if (onResponseListener != null) {
										onResponseListener.onSuccess(flag, response);
									}
								} else if (returnVal.equals("0")) {
									String errmsg = response.optString("errmsg");
									Logs.v("robin", "is true:" + errmsg.contains("账户状态异常"));
									// Same re-login rule as the get branch: at most one replay,
									// and only with a stored account.
									if ("用户未登录或会话已过期".equals(errmsg)) {
										if (!replay && !Utility.isEmpty(AndroidUtils.getStringByKey(context, "account"))) {
											getSessionKey(flag, url, requestMethod, requestParams, showProgress);
										} else {
											if (onResponseListener != null) {
												onResponseListener.onFail(flag, response);
											}
										}
									} else if (errmsg.contains("账户状态异常")) {//表示账户状态异常，需要跳转到登录的界面
										goForwardLoginAct();
									} else if (onResponseListener != null){
										onResponseListener.onFail(flag, response);
									}
								} else {
									if (onResponseListener != null) {
										onResponseListener.onSuccess(flag, response);
									}
								}
							}
						});
			}
		} else {
			// 没有网络
			if (onResponseListener != null) {
				// This no-network message differs from the request-failure one, so the caller can
				// tell the two apart.
				onResponseListener.onNetError(flag, "请检查网络");
			}
		}
	}

	/**
	 * 
	 * 描述：post方式获取图片请求的封装类
	 * 
	 * @param flag
	 * @param url
	 * @param params
	 */
	public void doPostImageRequest(int flag, String url,
			HashMap<String, String> params) {
		// Image requests skip the progress dialog and the return-code handling.
		doLoadImageRequest(flag, url, "post", params);
	}

	/**
	 * 
	 * 描述：Get方式获取图片请求封装类
	 * 
	 * @param flag
	 * @param url
	 * @param params
	 */
	public void doGetImageRequest(int flag, String url,
			HashMap<String, String> params) {
		doLoadImageRequest(flag, url, "get", params);
	}

	/**
	 * 
	 * 描述：获取图片请求的封装类
	 * 
	 * @param flag
	 * @param url
	 * @param requestMethod
	 * @param params
	 */
	public void doLoadImageRequest(final int flag, String url,
			String requestMethod, HashMap<String, String> params) {
		// The body is treated as an image file whatever the server sends; there is no re-login
		// here.
		if (Utility.checkConnection(context)) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			// Like doHttpRequest, this writes into the caller's map.
			params.put("client", AndroidUtils.getStringByKey(context, "client"));
			params.put("format", "json");
			StringBuffer sb = new StringBuffer(AndroidUtils.getStringByKey(
					context, "base_url")).append(url);
			if (requestMethod.equals("get")) {
				// FileAsyncHttpResponseHandler stores the body in a file first; onSuccess reads it
				// back.
				HttpManager.get(sb.toString(), new RequestParams(params),
						new FileAsyncHttpResponseHandler(context) {

							@Override
							public void onFailure(int arg0, Header[] arg1,
									Throwable arg2, File arg3) {
								if (onResponseListener != null) {
									onResponseListener.onNetError(flag, "网络请求失败");
								}

							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, File file) {
								try {
									// Decodes the whole file into one bitmap and closes the stream
									// before calling back.
									FileInputStream fis = new FileInputStream(
											file);
									Drawable drawable = new BitmapDrawable(
											context.getResources(),
											BitmapFactory.decodeStream(fis));
									fis.close();
									if (onResponseListener != null) {
										onResponseListener.onImageSuccess(flag,
												drawable);
									}
								} catch (FileNotFoundException e) {
									// A missing file is only printed; the listener hears nothing.
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									// Other read errors report onNetError with the image-failure
									// message.
									if (onResponseListener != null) {
										onResponseListener.onNetError(flag,
												"获取图片失败");
									}
								}
							}
						});

			} else if (requestMethod.equals("post")) {
				// Only post image requests carry session_key; get ones send just client and
				// format.
				params.put("session_key",
						AndroidUtils.getStringByKey(context, "session_key"));
				Logs.v("robin", "doLoadImageRequest---url:"+sb.toString());
				HttpManager.post(sb.toString(), new RequestParams(params),
						new FileAsyncHttpResponseHandler(context) {
							@Override
							public void onFailure(int arg0, Header[] arg1,
									Throwable arg2, File arg3) {
								if (onResponseListener != null) {
									onResponseListener.onNetError(flag, "网络请求失败");
								}

							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, File file) {
								try {
									FileInputStream fis = new FileInputStream(
											file);
									Drawable drawable = new BitmapDrawable(
											context.getResources(),
											BitmapFactory.decodeStream(fis));
									fis.close();
									if (onResponseListener != null) {
										onResponseListener.onImageSuccess(flag,
												drawable);
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									if (onResponseListener != null) {
										onResponseListener.onNetError(flag,
												"获取图片失败");
									}
								}
							}
						});
			}
		} else {
			// 没有网络
			if (onResponseListener != null) {
				// Same no-network report as doHttpRequest.
				onResponseListener.onNetError(flag, "请检查网络");
			}
		}

	}

	/**
	 * 请求返回的回调
	 */

	public interface OnResponseListener {
		/**
		 * Receives one of three fixed messages: no connection, failed request, or unreadable
		 * image.
		 */
		public void onNetError(int flag, String message);

		/**
		 * Called for return 1 and for any return other than 0; response is the whole reply.
		 */
		public void onSuccess(int flag, JSONObject response);

		/**
		 * Only the image requests call this.
		 */
		public void onImageSuccess(int flag, Drawable drawable);

		/**
		 * Called for return 0 replies that are not handled by re-login or the account-abnormal
		 * redirect.
		 */
		public void onFail(int flag, JSONObject response);
	}

}
