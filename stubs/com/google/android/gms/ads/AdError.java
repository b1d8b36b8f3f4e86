// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (not served; not the real SDK,
// no network): only the members the app calls.
package com.google.android.gms.ads;

/**
 * Has no code or message, unlike the SDK's AdError.
 */
public class AdError {
}
