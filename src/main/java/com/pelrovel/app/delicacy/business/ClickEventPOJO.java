/*
 * Holds an index string and three int counters (viewed, phoned, detail) behind plain getters and
 * setters. The index starts null and the counters start at zero; the setters store values
 * unchecked.
 */
package com.pelrovel.app.delicacy.business;

public class ClickEventPOJO {
	private String index = null;
	private int viewedCount = 0;
	private int phonedCount = 0;
	private int detailCount = 0;

	public int getViewedCount() {
		return viewedCount;
	}

	public void setViewedCount(int viewedCount) {
		this.viewedCount = viewedCount;
	}

	public int getPhonedCount() {
		return phonedCount;
	}

	public void setPhonedCount(int phonedCount) {
		this.phonedCount = phonedCount;
	}

	public int getDetailCount() {
		return detailCount;
	}

	public void setDetailCount(int detailCount) {
		this.detailCount = detailCount;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
