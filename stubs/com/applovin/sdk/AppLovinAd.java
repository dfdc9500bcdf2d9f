// Stand-in for AppLovin's AppLovinAd: a received ad of one size.
package com.applovin.sdk;

public interface AppLovinAd {
	AppLovinAdSize getSize();
}
