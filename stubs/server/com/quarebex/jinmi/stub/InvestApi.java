/*
 * Part of the stand-in for the lending service (see StubServer): the user's investments, their details and contracts.
 */
package com.quarebex.jinmi.stub;

class InvestApi {
	static void register(StubServer s) {
	}
}
