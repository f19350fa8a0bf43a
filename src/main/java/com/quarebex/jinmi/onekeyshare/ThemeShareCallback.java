/*
 * Callback receiving share data keyed by platform, each value a map of named entries.
 */
package com.quarebex.jinmi.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
	void doShare(HashMap<Platform, HashMap<String, Object>> data);
}
