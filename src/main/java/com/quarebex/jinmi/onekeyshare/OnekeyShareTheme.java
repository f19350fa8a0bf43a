/*
 * Enumerates the two selectable share themes, with no fields or behaviour.
 */
package com.quarebex.jinmi.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
