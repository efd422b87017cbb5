// Stand-in for the ad SDK's missing com.vm5.adplay.player.Adplayer, the client of the SDK's cloud
// game streams. The streaming service is not rebuilt: this player never connects, so it is never
// ready and the activity shows its bad-network card when play is asked for.
package com.vm5.adplay.player;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class Adplayer {

    public static final class Factory {
        public static Adplayer newInstance(Context context, DefaultRenderBuilder builder, Handler handler) {
            return new Adplayer();
        }
    }

    private Adplayer() {
    }

    public void setSurface(Surface surface) {
    }

    public void prepare() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
    }

    public void onFrameUpdated() {
    }

    public void setAudioPlaying(boolean playing) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean isQualified() {
        return false;
    }

    public boolean isRendering() {
        return false;
    }

    // No stream, so no touch input goes anywhere.
    public Object getInputTrackRenderer() {
        return null;
    }
}
