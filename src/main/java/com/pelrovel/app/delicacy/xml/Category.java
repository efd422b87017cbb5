/*
 * Holds one parsed category: its name, type, period labels and period times in milliseconds as
 * CategoryHandler reads them. It also keeps the CategoryItem entries, appended in the order they
 * are parsed.
 */
package com.pelrovel.app.delicacy.xml;

import java.util.ArrayList;
import java.util.List;

public class Category {
	private String name ;
	private String type ;
	private String fromPeriod ;
	private String toPeriod ;
	private long fromPeriodTime ;
	private long toPeriodTime ;				
	
	/**
	 * getItemList returns this same list, so callers that modify it change the category.
	 */
	private List<CategoryItem> itemList = new ArrayList<CategoryItem>();
	
	public Category(){
	}
	
	public void setName(String name){
		this.name = name;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setFromPeriod(String fromPeriod) {
		this.fromPeriod = fromPeriod;
	}
	public void setToPeriod(String toPeriod) {
		this.toPeriod = toPeriod;
	}
	public void setFromPeriodTime(long fromPeriodTime) {
		this.fromPeriodTime = fromPeriodTime;
	}
	public void setToPeriodTime(long toPeriodTime) {
		this.toPeriodTime = toPeriodTime;
	}
	public void addItem(CategoryItem item){
		itemList.add(item);
	}
	
	/**
	 * Returns null for an index at or past the end instead of throwing. A negative index still
	 * reaches itemList.get and throws IndexOutOfBoundsException.
	 */
	public CategoryItem getItem(int id){
		return id >= itemList.size() ? null : itemList.get(id);			
	}
	
	public List<CategoryItem> getItemList(){
		return itemList;
	}
	
	public String getName(){
		return name;
	}
	public String getType(){
		return type;
	}
	public String getFromPeriod() {
		return fromPeriod;
	}
	
	public String getToPeriod() {
		return toPeriod;
	}
	
	public long getFromPeriodTime() {
		return fromPeriodTime;
	}
	
	public long getToPeriodTime() {
		return toPeriodTime;
	}
	
	
	
}
