// Stand-in for Facebook Audience Network's Ad, any ad that loads.
package com.facebook.ads;

public interface Ad {
}
