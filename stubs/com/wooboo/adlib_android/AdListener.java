/*
 * Stand-in for the Wooboo ad SDK (com.wooboo.adlib_android), which is not served here: only the
 * members the game calls. Ad services are not rebuilt.
 */
package com.wooboo.adlib_android;

public interface AdListener {
	void onReceiveAd(Object ad);

	void onFailedToReceiveAd(Object ad);
}
