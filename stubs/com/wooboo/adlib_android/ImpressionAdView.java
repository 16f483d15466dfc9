/*
 * Stand-in for the Wooboo ad SDK's ad view: only the members the game calls. It shows no ad and
 * asks no server; every request is reported to the listener as not received.
 */
package com.wooboo.adlib_android;

import android.content.Context;
import android.widget.RelativeLayout;

public class ImpressionAdView {
	private AdListener listener;

	public ImpressionAdView(Context context, RelativeLayout parent, String pid, int x, int y,
			int textColor, boolean testMode) {
	}

	public void show(int refreshSeconds) {
		if (listener != null)
			listener.onFailedToReceiveAd(this);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}
}
