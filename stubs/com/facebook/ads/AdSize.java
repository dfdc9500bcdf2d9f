// Stand-in for Facebook Audience Network's AdSize: a banner's height in dp.
package com.facebook.ads;

public enum AdSize {
	BANNER_320_50(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
