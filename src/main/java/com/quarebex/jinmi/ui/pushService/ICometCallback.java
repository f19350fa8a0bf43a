/*
 * Receives each PushMessage that ICometClient parses from the stream.
 */
package com.quarebex.jinmi.ui.pushService;

import com.quarebex.jinmi.ui.pushService.message.PushMessage;

public interface ICometCallback {
	public void onMsgArrived(PushMessage message);
}
