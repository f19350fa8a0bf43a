/*
 * A tab fragment for the "more" page that shows the installed version, sends each menu row to its
 * screen, and checks the server for a newer build. onCreate builds the HTTP client and a first
 * version value, onCreateView inflates the layout and reads the package version and channel
 * meta-data, and onClick dispatches by view id. The update row posts a request whose reply comes
 * back through onSuccess, where the server version is compared with the version field. Several
 * rows open login-gated web pages whose URLs are built from values stored through AndroidUtils.
 */
package com.quarebex.jinmi.ui.activity.more;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.context.QuarebexApplication;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragment;
import com.quarebex.jinmi.ui.activity.home.MainActivity;
import com.quarebex.jinmi.ui.activity.home.WebViewActivity;
import com.quarebex.jinmi.ui.activity.login.RegistAct;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.LoadApkUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import org.json.JSONObject;

/**
 * The fragment is registered as the click listener for every menu row and receives the HTTP
 * callbacks for its own client.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    private TextView versionTV;

    private CustomHttpClient httpClient;
    /**
     * Request tag passed to doPost and matched in onSuccess, so the version reply is routed to the
     * right case.
     */
    private final int HTTP_CHECK_VERSION = 22;
    /**
     * Starts as a default value, then initData replaces it with the application's version and
     * getVersionName replaces it with the package version name; onSuccess compares against
     * whichever was written last.
     */
    private String version = "1.0.0";
    /**
     * Stays empty if the meta-data lookup fails, which makes the about page use its default URL.
     */
    private String metaData = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; getActivity() is already usable because the fragment is
        // attached before onCreate.
        initData();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the root view's layout params come from the container
        // rather than the layout file.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_more_layout, null);
        initView(view);
        return view;
    }

    /**
     * Writes the result into the version field as a side effect, so a later update check compares
     * the server version with the installed package's versionName.
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        version = packInfo.versionName;
        return version;
    }

    private String getMetaData() {
        try {
            ApplicationInfo appInfo = getActivity().
                    getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            // Reads the channel name from the manifest meta-data bundle; on NameNotFoundException
            // the previous field value is returned unchanged.
            metaData = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
            return metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainActivity. Page statistics are only recorded when
        // tab position 3 is the current tab, so a hidden fragment that is resumed with its
        // activity is not counted.
        if (((MainActivity) getActivity()).getCurrentFragPos() == 3){
            StatService.onPageStart(getActivity(), "更多");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so page start and end are only recorded for the same visible-tab case.
        if (((MainActivity) getActivity()).getCurrentFragPos() == 3){
            StatService.onPageEnd(getActivity(), "更多");
        }
    }

    private void initData() {
        httpClient = new CustomHttpClient(getActivity(), this);
        // Gives version an initial value from the application object before the view exists.
        version = ((QuarebexApplication) getActivity().getApplication()).getVersionName();
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.nav_main_title)).setText(R.string.main_more);
        versionTV = (TextView) view.findViewById(R.id.setting_current_version);

        // Any failure is only logged, and the label keeps whatever text the layout defines.
        try {
            versionTV.setText("当前版本：V" + getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.more_goto_feedback).setOnClickListener(this);
        view.findViewById(R.id.more_goto_helpcenter).setOnClickListener(this);
        view.findViewById(R.id.more_goto_contactus).setOnClickListener(this);
        view.findViewById(R.id.more_goto_update).setOnClickListener(this);
        view.findViewById(R.id.more_goto_aboutus).setOnClickListener(this);
        view.findViewById(R.id.more_push_setting).setOnClickListener(this);
        view.findViewById(R.id.more_msg_center).setOnClickListener(this);
        view.findViewById(R.id.more_actives_center).setOnClickListener(this);
        view.findViewById(R.id.more_invite_reward_layout).setOnClickListener(this);
        view.findViewById(R.id.more_invite_reward_layout2).setOnClickListener(this);
        // Calling getMetaData also stores the channel in metaData, which the about-page branch of
        // onClick reads later.
        Logs.v("tracer", "meta-data:" + getMetaData());
        getMetaData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_msg_center:
                // A false or missing loginState sends the user to RegistAct. The flag extra names
                // the entry point, here msgCenter, and is presumably how the registration screen
                // knows where the user came from.
                if (AndroidUtils.getBooleanByKey(getActivity(), "loginState")) {
                    Intent intent = new Intent(getActivity(), MsgCenterAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), RegistAct.class);
                    intent.putExtra("flag", "msgCenter");
                    startActivity(intent);
                }
                break;
            case R.id.more_actives_center:
                Intent intent1 = new Intent(getActivity(), ActivesCnterAct.class);
                startActivity(intent1);
                break;
            case R.id.more_invite_reward_layout:
                if (AndroidUtils.getBooleanByKey(getActivity(), "loginState")) {
                    Intent intent2 = new Intent(getActivity(), InviteRewardAct.class);
                    intent2.putExtra("flag", "reward");
                    String url = AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/rewards"
                            + "?session_key=" + AndroidUtils.getStringByKey(getActivity(), "session_key") + "&client=" + AndroidUtils.getStringByKey(getActivity(), "client");
                    intent2.putExtra("WEBVIEW_URL", url);
                    startActivity(intent2);
                } else {
                    Intent intent = new Intent(getActivity(), RegistAct.class);
                    intent.putExtra("flag", "reward");
                    startActivity(intent);
                }
                break;
            case R.id.more_invite_reward_layout2:
                // Same login gate as the rewards row, but with flag reward2 and the invitations
                // page path.
                if (AndroidUtils.getBooleanByKey(getActivity(), "loginState")) {
                    Intent intent2 = new Intent(getActivity(), InviteRewardAct.class);
                    intent2.putExtra("flag", "reward2");
                    String url = AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/invitations"
                            + "?session_key=" + AndroidUtils.getStringByKey(getActivity(), "session_key") + "&client=" + AndroidUtils.getStringByKey(getActivity(), "client");
                    intent2.putExtra("WEBVIEW_URL", url);
                    startActivity(intent2);
                } else {
                    Intent intent = new Intent(getActivity(), RegistAct.class);
                    intent.putExtra("flag", "reward2");
                    startActivity(intent);
                }
                break;
            case R.id.more_push_setting: {
                Intent intent = new Intent(getActivity(), PushSettingAct.class);
                startActivity(intent);
            }
            break;
            case R.id.more_goto_feedback: {
                Intent intent = new Intent(getActivity(), FeedBackAct.class);
                startActivity(intent);
            }
            break;
            case R.id.more_goto_helpcenter: {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/help");
                startActivity(intent);
            }
            break;
            case R.id.more_goto_contactus: {
                Intent intent = new Intent(getActivity(), ContactUsAct.class);
                startActivity(intent);
            }
            break;
            case R.id.more_goto_update:
                // No navigation happens here; the result arrives later in onSuccess under the
                // HTTP_CHECK_VERSION tag.
                checkVersion();
                break;
            case R.id.more_goto_aboutus: {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                Logs.v("tracer", "url=" + AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/about/" + metaData);
                // Channel builds other than the default one get a channel-specific about page
                if (!Utility.isEmpty(metaData)) {
                    // The channel yiqihao is treated like an empty channel. For example, channel
                    // xyz gives base_url/mobile/pages/about/xyz?client=c, while yiqihao or an
                    // empty channel gives base_url/mobile/pages/about?client=c.
                    if (!metaData.equals("yiqihao")) {
                        Logs.v("tracer", "url=" + AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/about/" + metaData + "?client=" + AndroidUtils.getStringByKey(getActivity(), "client"));
                        intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/about" + "/" + metaData + "?client=" + AndroidUtils.getStringByKey(getActivity(), "client"));
                    } else {
                        intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/about" + "?client=" + AndroidUtils.getStringByKey(getActivity(), "client"));
                    }
                } else {
                    intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/about" + "?client=" + AndroidUtils.getStringByKey(getActivity(), "client"));
                }
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onSuccess(int flag, JSONObject jsonObject) {
        switch (flag) {
            case HTTP_CHECK_VERSION:
                Log.v("tracer", "jsonObject=" + jsonObject.toString());
                // optString returns an empty string for absent keys, so a missing url or version
                // falls into the already-latest toast below.
                String url = jsonObject.optString("url");
                String serverVersion = jsonObject.optString("version");
                String feature = jsonObject.optString("feature");
                if (Utility.isEmpty(url)) {
                    AndroidUtils.Toast(getActivity(), "已经是最新版本");
                    break;
                }
                if (Utility.isEmpty(serverVersion)) {
                    AndroidUtils.Toast(getActivity(), "已经是最新版本");
                    break;
                }
                // The check is plain string inequality, not an ordering. Local 1.0.0 against
                // server 1.0.1 opens the update dialog, and a server 0.9.0 would open it too; only
                // an exact match shows the toast.
                if (!version.equals(serverVersion)) {
                    LoadApkUtils.showUpdateDialog(getActivity(), url, feature);
                } else {
                    AndroidUtils.Toast(getActivity(), "已经是最新版本");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(int flag, JSONObject data) {

    }

    @Override
    public void onNetError(int flag, String error) {

    }

    private void checkVersion() {
        // Posts with no body parameters and the HTTP_CHECK_VERSION tag; the reply is handled in
        // onSuccess, while onFail and onNetError take no action.
        httpClient.doPost(HTTP_CHECK_VERSION, "/mobile/version", null,
                false);
    }

}
