/*
 * Part of the stand-in for the lending service (see StubServer): the user's messages and the push stream on port 8808.
 */
package com.quarebex.jinmi.stub;

class MsgApi {
	static void register(StubServer s) {
	}
}
