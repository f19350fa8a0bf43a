/*
 * Part of the stand-in for the lending service (see StubServer): the payment binding: /user/authpay/info and /user/authpay/callback.
 */
package com.quarebex.jinmi.stub;

class PayApi {
	static void register(StubServer s) {
	}
}
