/*
 * Callback receiving a platform and its share parameters, so callers can customize the shared
 * content.
 */
package com.quarebex.jinmi.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 自定义分享文本内容的回调 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
