// Stand-in for Play services' Api, the token naming a service a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
}
