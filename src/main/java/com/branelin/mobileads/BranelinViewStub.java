/*
 * Extends BranelinView with screen-state receiver register and unregister methods whose bodies are
 * empty.
 */
package com.branelin.mobileads;

import android.content.Context;

public class BranelinViewStub extends BranelinView {
	public BranelinViewStub(Context context) {
		super(context);
	}

	public void registerScreenStateBroadcastReceiver() {
	}

	public void unregisterScreenStateBroadcastReceiver() {
	}
}
