/*
 * SAX handler that collects every frame element into a list of Frame objects, reading all
 * attributes in startElement. endElement only clears a flag. getFilteredFrameList then selects the
 * frames meant for this platform whose period covers the current time. The collected list persists
 * across parses until reset clears it.
 */
package com.pelrovel.app.delicacy.xml;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FrameHandler extends DefaultHandler {

	private boolean isCampaign = false ;
	private boolean isFromPeriod = false;	
	private boolean isToPeriod = false ; 
	private boolean isFromPeriodTime = false;
	private boolean isToPeriodTime = false ;
	private boolean isName = false ;
	private boolean isNormal = false ;
	private boolean isPressed = false ;
	private boolean isType = false ;
	private List<Frame> filteredFrameList ;
	private List<Frame> frameList ;
	private Calendar c = Calendar.getInstance();
	
	/**
	 * Creates the list lazily, so reset and getFilteredFrameList work before any element is
	 * parsed.
	 */
	private List<Frame> getFrameList(){
		if(frameList == null){
			frameList = new ArrayList<Frame> ();
		}
		return frameList ;
	}
	
	
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if(qName.equals(ItemTag.FRAME)){
		  isCampaign = false ;	
		} 
		
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(qName.equals(ItemTag.FRAME)){
			isCampaign = true ;
			Frame campaign = new Frame() ;

			campaign.setName(attributes.getValue(ItemTag.NAME));
			campaign.setFromPeriod(attributes.getValue(ItemTag.FROMPERIOD));
			// A missing or non-numeric fromPeriodTime or toPeriodTime makes Long.parseLong throw
			// NumberFormatException out of startElement. That frame is not added, and frames added
			// earlier stay in the list.
			campaign.setFromPeriodTime(Long.parseLong(attributes.getValue(ItemTag.FROMPERIOD_TIME)));
			campaign.setToPeriod(attributes.getValue(ItemTag.TOPERIOD));	
			campaign.setToPeriodTime(Long.parseLong(attributes.getValue(ItemTag.TOPERIOD_TIME)));
			campaign.setNormalIcon(attributes.getValue(ItemTag.NORMAL_ICON));
			campaign.setType(attributes.getValue(ItemTag.TYPE));
			campaign.setUrl(attributes.getValue(ItemTag.URL));
			campaign.setPriority(attributes.getValue(ItemTag.PRIORITY)) ;
			// Title and subtitle are read by literal attribute names; an absent attribute gives
			// null.
			campaign.setTitle(attributes.getValue("title"));
			campaign.setSubTitle(attributes.getValue("subTitle"));
			getFrameList().add(campaign) ;
						
		} 
	}
	
	
	public void reset(){
		getFrameList().clear();
	}
	
	
	/**
	 * now is the instant of this call. Each call builds a new list of the current matches.
	 */
	public List<Frame> getFilteredFrameList(){
		filteredFrameList = new ArrayList<Frame>();
		
		c = Calendar.getInstance();
		long now = c.getTimeInMillis() ;
		
		// keep only frames for this platform whose period covers now
		for(Frame f : getFrameList()){
		  // contains matches substrings, so a type such as "android,ios" also passes. A frame with
		  // no type attribute has a null type and makes this line throw NullPointerException.
		  if ((f.getType().contains("both")) || (f.getType().contains("android"))){
		    // Both bounds are inclusive. With from 1000 and to 2000, now values of 1000 and 2000
		    // are kept, while 999 and 2001 are skipped.
		    if((now < f.getFromPeriodTime()) || (now > f.getToPeriodTime())) continue;
		    filteredFrameList.add(f) ;
		  }			
		}
		return	filteredFrameList;	
	}
}
