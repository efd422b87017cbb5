/*
 * Element and attribute names CategoryHandler reads for a category; both time attributes must hold
 * values Long.parseLong accepts.
 */
package com.pelrovel.app.delicacy.xml;

public class CategoryTag {
	public static final String CATEGORY = "category" ;
	public static final String NAME = "name" ; 
	public static final String TYPE = "type";
	public static final String FROMPERIOD = "fromPeriod";
	public static final String FROMPERIOD_TIME = "fromPeriodTime";
	public static final String TOPERIOD = "toPeriod" ;
	public static final String TOPERIOD_TIME = "toPeriodTime" ;
	
}
