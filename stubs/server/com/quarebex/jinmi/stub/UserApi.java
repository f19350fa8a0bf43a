/*
 * Part of the stand-in for the lending service (see StubServer): accounts, sessions, login, registration, SMS codes, captchas, passwords and the user's profile.
 */
package com.quarebex.jinmi.stub;

class UserApi {
	static void register(StubServer s) {
	}
}
