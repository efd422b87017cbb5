/*
 * A ListView that offers each touch event first to an optional gesture detector and falls back to
 * normal list handling when the detector does not consume it.
 */
package com.pelrovel.app.delicacy.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class DrawableListView extends ListView {
	private GestureDetector gesDetector = null;

	public DrawableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retv = false;
		if (gesDetector != null)
			retv = gesDetector.onTouchEvent(event);
		// When the detector consumes the event, the ListView's own scrolling and click handling
		// are skipped for it.
		return retv ? true : super.onTouchEvent(event);
	}
}
