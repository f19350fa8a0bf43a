/*
 * Part of the stand-in for the lending service (see StubServer): the funds record and withdrawals.
 */
package com.quarebex.jinmi.stub;

class FundsApi {
	static void register(StubServer s) {
	}
}
