/*
 * Works out a banner's pixel size from the screen size read once in the constructor. Width is the
 * override if positive. Otherwise it is the screen width, or the screen height when the banner is
 * expandable and the device is not in portrait. Height scales that width by the 320:50 base ratio,
 * unless setFixedHeight pins both dimensions. Orientation is read from the context on each call.
 */
package com.valriria.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class AdSizeCalculator {
	private int baseWidth = 320;
	private int baseHeight = 50;
	private int fixedWidth;
	private int fixedHeight;
	private boolean fixedSizeSet;
	int overrideWidth = 0;
	private Context context;
	private boolean expandable;
	private int screenWidth;
	private int screenHeight;

	public AdSizeCalculator(Context context) {
		this.context = context;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) context;
			// Works only for an Activity context; any other context throws and goes to the
			// fallback below.
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		} catch (Exception ex) {
			Logger.logException(ex);

			// Fall back to the window service when the context is not an Activity
			if (Build.VERSION.SDK_INT >= 13)
				try {
					WindowManager windowManager = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);
					Display d = windowManager.getDefaultDisplay();
					Point size = new Point();
					d.getSize(size);
					screenWidth = size.x;
					screenHeight = size.y;
				} catch (Exception ex2) {
					Logger.logException(ex2);

				}
		}
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int computeWidth() {
		// Example: with no override, expandable, in landscape, and a screen read as 1280x720, this
		// returns 720.
		return (overrideWidth > 0) ? overrideWidth : (isLandscapeOverride() ? getScreenHeight() : getScreenWidth());
	}

	public int computeHeight() {
		return (fixedSizeSet) ? fixedHeight : scaleToHeight(computeWidth(), baseWidth, baseHeight);
	}

	private int scaleToHeight(float width, int baseWidth, int baseHeight) {
		// Example: a width of 640 gives 640 / 320 * 50 = 100. Float division keeps fractions until
		// the final truncation.
		return (int) (width / baseWidth * baseHeight);
	}

	public void setFixedHeight(int height) {
		fixedSizeSet = true;
		// Example: a height of 100 gives a width of 100 / 50 * 320 = 640. Both values then
		// override the computed ones.
		fixedWidth = (int) ((float) height / baseHeight * baseWidth);
		fixedHeight = height;
	}

	public int getWidth() {
		return fixedSizeSet ? fixedWidth : computeWidth();
	}

	public int getHeight() {
		return fixedSizeSet ? fixedHeight : computeHeight();
	}

	public boolean isPortrait() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public void setOverrideWidth(int overrideWidth) {
		this.overrideWidth = overrideWidth;
	}

	private boolean isLandscapeOverride() {
		return expandable && !isPortrait();
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public boolean isExpandable() {
		return expandable;
	}
}
