/*
 * Connection event listener; ICometClient calls onFail with the exception's message or text.
 */
package com.quarebex.jinmi.ui.pushService;

public interface IConnCallback {
	public void onFail(String msg);

	public abstract void onDisconnect();

	public abstract void onStop();
}
