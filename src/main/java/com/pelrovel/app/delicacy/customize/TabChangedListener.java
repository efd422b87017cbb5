/*
 * Callback that BottomPanel invokes with the newly selected tab's ITEM_* index.
 */
package com.pelrovel.app.delicacy.customize;

public interface TabChangedListener {

	public void onTabSelected(int index);
}
