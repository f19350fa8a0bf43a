package com.quarebex.jinmi.ui.activity.base;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.quarebex.jinmi.net.CustomHttpClient;

import org.json.JSONObject;

/**
 * Base for the tab fragments. The network callbacks are empty, so subclasses override only the
 * ones they need.
 */
public class BaseFragment extends Fragment implements CustomHttpClient.OnResponseListener {

	@Override
	public void onSuccess(int flag, JSONObject response) {

	}

	@Override
	public void onFail(int flag, JSONObject response) {

	}

	@Override
	public void onImageSuccess(int flag, Drawable drawable) {

	}

	@Override
	public void onNetError(int flag, String error) {

	}
}
