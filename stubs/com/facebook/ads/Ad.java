// Stand-in for Facebook Audience Network's Ad: what a listener is told about.
package com.facebook.ads;

public interface Ad {
}
