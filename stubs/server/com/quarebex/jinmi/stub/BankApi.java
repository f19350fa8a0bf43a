/*
 * Part of the stand-in for the lending service (see StubServer): the user's bank cards and their branch details.
 */
package com.quarebex.jinmi.stub;

class BankApi {
	static void register(StubServer s) {
	}
}
