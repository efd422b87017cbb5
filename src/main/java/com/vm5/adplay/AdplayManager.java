/*
 * Process-wide entry point for ads: a lazily created singleton that owns one
 * AdplayCentralController and forwards each public call to it. getObject hands that controller
 * only to an AdplayActivity or AdnView caller, which is how the activity reaches the state that
 * init, prepare and show set up.
 */
package com.vm5.adplay;

import android.content.Context;

import com.vm5.adn.api.AdnView;
import com.vm5.adplay.core.AdplayCentralController;

public class AdplayManager {
	private static final String ADPLAY_MANAGER_TAG = "AdplayManager";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built manager to
	 * other threads.
	 */
	private static volatile AdplayManager instance = null;
	private AdplayCentralController centralController = null;
	
	protected AdplayManager() {
		centralController = new AdplayCentralController();
	}

	public static AdplayManager getInstance() {
		if (instance == null) {
			synchronized (AdplayManager.class) {
				if (instance == null) {
					instance = new AdplayManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context, String store_id, String game_token) {
		centralController.init(context, store_id, game_token);
	}

	public boolean isReady() {
		return centralController.isReady();
	}

	public int prepare(String ad_id) {
		return centralController.prepare(ad_id);
	}
	
	public int show() {
		return centralController.show();
	}

	public void setLanguage(String language) {
		centralController.setLanguage(language);
	}

	public void setListener(AdplayListener adplayListener) {
		centralController.setListener(adplayListener);
	}

	public Object getObject(String className, Object caller) {
		// Any other class name or caller gets null.
		if (className.equals(AdplayCentralController.class.getName()) && ((caller instanceof AdplayActivity) || (caller instanceof AdnView))) {
			return centralController;
		}
		return null;
	}
}
