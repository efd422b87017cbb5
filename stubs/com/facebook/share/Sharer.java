// Stand-in for the Facebook SDK's Sharer, whose Result a share callback receives.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
