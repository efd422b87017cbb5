// Stand-in for Play services' GooglePlayServicesRepairableException (Play services present but in
// need of an update), which callers catch; the stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
