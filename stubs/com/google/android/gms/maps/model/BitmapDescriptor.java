// Stand-in for Play services maps' BitmapDescriptor, the image a marker is drawn with. The map
// stand-in draws nothing, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
