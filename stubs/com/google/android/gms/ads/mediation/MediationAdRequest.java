// Stand-in for Google Mobile Ads' MediationAdRequest, the request a custom event is handed; the
// custom events here read nothing from it.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
