// Stand-in for Play services' GooglePlayServicesNotAvailableException, thrown when Play services
// are missing; it names the ConnectionResult code.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, code " + errorCode);
    }
}
