/*
 * Holds a menu-info string and a board-info string, each with a plain getter and setter; both
 * start as null.
 */
package com.pelrovel.app.delicacy.billing;

public class ItemBoardInfoPOJO {
	private String menuInfo;
	private String boardInfo;

	public String getMenuInfo() {
		return menuInfo;
	}

	public void setMenuInfo(String menuInfo) {
		this.menuInfo = menuInfo;
	}

	public String getBoardInfo() {
		return boardInfo;
	}

	public void setBoardInfo(String boardInfo) {
		this.boardInfo = boardInfo;
	}
}
