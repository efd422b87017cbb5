/*
 * Supplies the stock UI flow for an ad. Each card factory except the tutorial one hands off to the
 * AbstractUiFlow implementation. initTutorialCard returns null, so this flow builds no tutorial
 * card. The constructor passes the context, window size, orientation and handler straight to the
 * base class.
 */
package com.vm5.adplay.ui;

import android.content.Context;
import android.os.Handler;

/**
 * 预设UiFlow
 * 
 */
public class DefaultUiFlow extends AbstractUiFlow{
	private final static String TAG = DefaultUiFlow.class.getSimpleName();
	public DefaultUiFlow(Context ctx, int window_width, int window_height,
			int orientation, Handler handler) {
		super(ctx, window_width, window_height, orientation, handler);
	}
	
	/* (non-Javadoc)
	 * @see com.vm5.adplay.ui.AbstractUiFlow#initAdCard()
	 */
	@Override
	public BaseAdplayCard initAdCard() {
		return super.initAdCard();
	}
	
	/* (non-Javadoc)
	 * @see com.vm5.adplay.ui.AbstractUiFlow#initIntroCard()
	 */
	@Override
	public BaseAdplayCard initIntroCard() {
		return super.initIntroCard();
	}
	
	/* (non-Javadoc)
	 * @see com.vm5.adplay.ui.AbstractUiFlow#initTutorialCard()
	 */
	@Override
	public BaseAdplayCard initTutorialCard() {
		// No tutorial card is built here; this is the only factory that skips the base
		// implementation.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.vm5.adplay.ui.AbstractUiFlow#initEndCard()
	 */
	@Override
	public BaseAdplayCard initEndCard() {
		return super.initEndCard();
	}
	
	/* (non-Javadoc)
	 * @see com.vm5.adplay.ui.AbstractUiFlow#initIntroExceptionCard()
	 */
	@Override
	public BaseAdplayCard initIntroExceptionCard() {
		return super.initIntroExceptionCard();
	}
	
	/* (non-Javadoc)
	 * @see com.vm5.adplay.ui.AbstractUiFlow#initExceptionCard()
	 */
	@Override
	public BaseAdplayCard initExceptionCard() {
		return super.initExceptionCard();
	}
}
