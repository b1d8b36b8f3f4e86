// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.AdapterStatus (not
// served; not the real SDK, no network): only the members the app calls.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    String getDescription();

    int getLatency();
}
