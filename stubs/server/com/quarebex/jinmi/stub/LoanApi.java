/*
 * Part of the stand-in for the lending service (see StubServer): loans, their lists and details, bid information, bids and purchase records.
 */
package com.quarebex.jinmi.stub;

class LoanApi {
	static void register(StubServer s) {
	}
}
