package com.google.android.gms.ads.initialization;

import java.util.Map;

/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK): no ad service is reachable here,
 * so it serves no ads.
 */
public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
