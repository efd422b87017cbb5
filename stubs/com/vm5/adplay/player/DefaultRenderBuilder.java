// Stand-in for the ad SDK's missing com.vm5.adplay.player.DefaultRenderBuilder: holds the stream
// addresses and media formats a player is built from.
package com.vm5.adplay.player;

import android.media.MediaFormat;

public class DefaultRenderBuilder {

    private final String videoAddress;
    private final String audioAddress;
    private final String ctrlAddress;
    private final MediaFormat videoFormat;
    private final MediaFormat audioFormat;

    public DefaultRenderBuilder(String videoAddress, String audioAddress, String ctrlAddress,
                                MediaFormat videoFormat, MediaFormat audioFormat) {
        this.videoAddress = videoAddress;
        this.audioAddress = audioAddress;
        this.ctrlAddress = ctrlAddress;
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
    }
}
