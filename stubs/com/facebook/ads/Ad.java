// Stand-in for Audience Network's com.facebook.ads.Ad (not served; not the real SDK, no network):
// only the members the app calls.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad.
 */
public interface Ad {
}
