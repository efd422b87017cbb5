/*
 * Plays a GIF file in a loop, stretched to a given width and height. loadGifFile must run first:
 * it decodes the file into an android.graphics.Movie and works out separate x and y scale factors.
 * After that, onDraw picks the frame from the elapsed uptime and invalidates itself so it keeps
 * redrawing. release drops the Movie, which stops drawing.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.vm5.adplay.utils.AdLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GifView extends View {
	private Movie movie;
	private long startTime;
	private float mXScale = 1.0f;
	private float mYScale = 1.0f;

	public GifView(Context context) {
		super(context);
	}
	
	public void loadGifFile(String filePath, int screenWidth, int screenHeight) {
		// Movie is drawn on a software layer, since Movie drawing does not work on
		// hardware-accelerated canvases.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		
		InputStream is = null;
		try {
			File gifFile = new File(filePath);
			is = new BufferedInputStream(new FileInputStream(gifFile), 16 * 1024);
			is.mark(16 * 1024);
			movie = Movie.decodeStream(is);
			final int movieWidth = movie.width();
			final int movieHeight = movie.height();
			
			if(movieHeight > 0 && movieWidth > 0) {
				// The axes are scaled independently: a 200x100 GIF shown at 1080x1920 gives
				// mXScale 5.4 and mYScale 19.2.
				mXScale = (float)screenWidth / (1.0f * movieWidth);
				mYScale = (float)screenHeight / (1.0f * movieHeight);
			} else {
				AdLog.e("WTF, movieWidth and movieHeight are 0. Why?");
			}
			
			AdLog.d("mXScale: " + mXScale + ", mYScale: " + mYScale);

			is.close();
		} catch (Exception e) {
			if(AdLog.isErrorLoggingEnabled()) {
				e.printStackTrace();
			}
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public void release() {
		movie = null;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie != null) {
			long curTime = SystemClock.uptimeMillis();
			if (startTime == 0) {
				startTime = curTime;
			}
			
			canvas.scale(mXScale, mYScale);
			int duration = movie.duration();
			int time = 0;
			if(duration > 0) {
				// The elapsed time wraps around the duration. With a 1500 ms duration and 4000 ms
				// elapsed, the frame at 1000 ms is shown. A zero duration stays on frame 0.
				time = (int)((curTime - startTime) % duration);
			}
			movie.setTime(time);
			movie.draw(canvas, 0, 0);
			// Schedules the next draw, so the animation keeps playing for as long as a movie is
			// set.
			invalidate();
		}
	}
}
