// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus
// (not served; not the real SDK, no network): only the members the app calls.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    /**
     * Status of each mediation adapter, keyed by adapter class name.
     */
    Map<String, AdapterStatus> getAdapterStatusMap();
}
