/*
 * Sorts lists of ItemPOJO in place by stored distance, store score, good-thumb count or
 * not-good-thumb count, and returns the same list it was given. Distance ordering can first fill
 * each item's distance from a given LatLng. Score and thumb orders look values up in
 * UserCommentHandler by each item's index string, so that data must be loaded before sorting.
 * Collections.sort is stable, so items that compare equal keep their previous relative order.
 */
package com.pelrovel.app.delicacy.sort;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.location.GeoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SortHelper {
	
	//for order distance, only distances under 3000 are stored on the item
	public static ArrayList<ItemPOJO> setDistanceToArr(Context context, ArrayList<ItemPOJO> originArr, LatLng specifyGeo) {
		
		ItemPOJO item;
		double dist;

		
		Iterator<ItemPOJO> arrIterator = originArr.iterator();
        while( arrIterator.hasNext() ) {
        	item = arrIterator.next();
        	dist = GeoHelper.getDistanceFromSpecifiedTo(context, Double.parseDouble(item.getLongtude()), Double.parseDouble(item.getLatitude()), specifyGeo);
        	if (dist < 3000.0) {
        		item.setDistance(dist);
        	}
        }
		
		return originArr;
		
	}
	
	
	/**
	 * With a null point, the sort uses the distances already stored on the items; otherwise those
	 * distances are refreshed first. In both cases the passed list itself is reordered, nearest
	 * first.
	 */
	public static ArrayList<ItemPOJO> orderByDistance(Context context, ArrayList<ItemPOJO> originArr, LatLng specifyGeo) {
		
		DistanceComparator disComparator = new DistanceComparator();
		if (specifyGeo == null) {
			Collections.sort(originArr, disComparator);
		}
		else {
			ArrayList<ItemPOJO> arrWithDis = setDistanceToArr(context, originArr, specifyGeo);
			Collections.sort(arrWithDis, disComparator);
			return arrWithDis;
		}
		return originArr;
	}
	
	public static ArrayList<ItemPOJO> orderByThumb(ArrayList<ItemPOJO> originArr) {
		
		ThumbComparator thumbComparator = new ThumbComparator();
		Collections.sort(originArr, thumbComparator);
		return originArr;
	}
	
	public static ArrayList<ItemPOJO> orderByNotGoodThumb(ArrayList<ItemPOJO> originArr) {
		
		NotGoodThumbComparator notGoodComparator = new NotGoodThumbComparator();
		Collections.sort(originArr, notGoodComparator);
		return originArr;
	}
	
	public static ArrayList<ItemPOJO> orderByScore(ArrayList<ItemPOJO> originArr) {
		
		ScoreComparator scoreComparator = new ScoreComparator();
		Collections.sort(originArr, scoreComparator);
		return originArr;
	}
	
	/**
	 * Descending order: scores 7 and 4 give -1, so the item scoring 7 comes first.
	 */
	private static class ScoreComparator implements Comparator {
	    public int compare(Object e1, Object e2)
	    {
	    	ItemPOJO item1 = (ItemPOJO)e1;
	    	ItemPOJO item2 = (ItemPOJO)e2;
	        int score1 = UserCommentHandler.getStoreScoreByIndex(item1.getIndex());
	        int score2 = UserCommentHandler.getStoreScoreByIndex(item2.getIndex());
	        return score1 > score2 ? -1 : score1 < score2 ? 1 : 0;
	    }
	}
	
	/**
	 * Ascending order, unlike the other three comparators, so the smallest stored distance comes
	 * first.
	 */
	private static class DistanceComparator implements Comparator {
	    public int compare(Object e1, Object e2)
	    {
	    	ItemPOJO item1 = (ItemPOJO)e1;
	    	ItemPOJO item2 = (ItemPOJO)e2;
	        Double dis1 = item1.getDistance();
	        Double dis2 = item2.getDistance();
	        return dis1 > dis2 ? 1 : dis1 < dis2 ? -1 : 0;
	    }
	}
	
	/**
	 * Descending by not-good count, so the item with the most not-good thumbs leads.
	 */
	private static class NotGoodThumbComparator implements Comparator {
	    public int compare(Object e1, Object e2)
	    {
	    	ItemPOJO item1 = (ItemPOJO)e1;
	    	ItemPOJO item2 = (ItemPOJO)e2;
	    	int thumbNum1 = UserCommentHandler.getThumbsNotGoodNum(item1.getIndex());
	    	int thumbNum2 = UserCommentHandler.getThumbsNotGoodNum(item2.getIndex());
	        return thumbNum1 > thumbNum2 ? -1 : thumbNum1 < thumbNum2 ? 1 : 0;
	    }
	}
	
	private static class ThumbComparator implements Comparator {
	    public int compare(Object e1, Object e2)
	    {
	    	ItemPOJO item1 = (ItemPOJO)e1;
	    	ItemPOJO item2 = (ItemPOJO)e2;
	    	int thumbNum1 = UserCommentHandler.getThumbsGoodNum(item1.getIndex());
	    	int thumbNum2 = UserCommentHandler.getThumbsGoodNum(item2.getIndex());
	        return thumbNum1 > thumbNum2 ? -1 : thumbNum1 < thumbNum2 ? 1 : 0;
	    }
	}
	
}
