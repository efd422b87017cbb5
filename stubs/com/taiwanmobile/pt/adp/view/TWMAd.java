// Stand-in for the Taiwan Mobile ad SDK's TWMAd, any of its ads (banner, interstitial, native).
package com.taiwanmobile.pt.adp.view;

public interface TWMAd {
}
