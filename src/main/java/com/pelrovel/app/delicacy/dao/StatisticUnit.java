/*
 * Holds one store's counts: thumbs, messages, photos, normal and needs-improvement ratings, and
 * average price. It derives a store score from the thumb, normal and needs-improvement counts
 * alone.
 */
package com.pelrovel.app.delicacy.dao;

import com.pelrovel.app.delicacy.common.UserCommentHandler;

 public class StatisticUnit {
		private int thumbNum=0;// 讚
		private int msgNum=0;//評論
		private int photoNum=0;//照片數量
		private int normalNum=0;//普通評分
		private int notGoodNum=0;//應改進評分
		private int itemPrice=0;//平均單價
		
		public StatisticUnit(int thumbN, int msgN, int photoN, int normalN,
				int notGoodN, int price) {
			thumbNum = thumbN;
			msgNum = msgN;
			photoNum = photoN;
			normalNum = normalN;
			notGoodNum = notGoodN;
			setItemPrice(price);
		}

		public int getNormalNum() {
			return normalNum;
		}

		public void setNormalNum(int normalNum) {
			this.normalNum = normalNum;
		}

		public int getNotGoodNum() {
			return notGoodNum;
		}

		public void setNotGoodNum(int notGoodNum) {
			this.notGoodNum = notGoodNum;
		}

		public void setPhotoNum(int photoNum) {
			this.photoNum = photoNum;
		}

		public int getPhotoNum() {
			return photoNum;
		}

		public void setThumbNum(int thumbNum) {
			this.thumbNum = thumbNum;
		}

		public int getThumbNum() {
			return thumbNum;
		}

		public void setMsgNum(int msgNum) {
			this.msgNum = msgNum;
		}

		public int getMsgNum() {
			return msgNum;
		}

		public void setItemPrice(int itemPrice) {
			this.itemPrice = itemPrice;
		}

		public int getItemPrice() {
			return itemPrice;
		}
		
		/**
		 * Recomputed on every call, so changes made through the setters show up at once; message,
		 * photo and price counts do not enter the score.
		 */
		public int getStoreScore(){
			return UserCommentHandler.getGoodStoreScore(thumbNum, normalNum,
					notGoodNum);
		}
	} // End of class StatisticUnit 商家統計數據
