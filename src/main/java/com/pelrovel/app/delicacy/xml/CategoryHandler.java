/*
 * SAX handler that turns category elements into Category objects and item elements into
 * CategoryItem entries. Each opening category tag starts a new Category, and the item tags that
 * follow are attached to it. The closing category tag appends that Category to the list. The list
 * keeps growing across parses until reset is called, and getList returns it directly.
 */
package com.pelrovel.app.delicacy.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryHandler extends DefaultHandler {

	private Category category;
	private boolean isCampaign = false ;
	private boolean isFromPeriod = false;	
	private boolean isToPeriod = false ; 
	private boolean isFromPeriodTime = false;
	private boolean isToPeriodTime = false ;
	private boolean isName = false ;
	private boolean isNormal = false ;
	private boolean isPressed = false ;
	private boolean isType = false ;
	private List<Category> list = new ArrayList<Category>();
	
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// The null check skips a closing category tag seen before any opening one.
		if(qName.equals(CategoryTag.CATEGORY) && category != null){
			list.add(category);
		} 
		
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(qName.equals(CategoryTag.CATEGORY)){
			isCampaign = true ;
			category = new Category() ;
			category.setName(attributes.getValue(CategoryTag.NAME));
			category.setFromPeriod(attributes.getValue(CategoryTag.FROMPERIOD));
			// Long.parseLong throws NumberFormatException when fromPeriodTime or toPeriodTime is
			// missing or not numeric, which aborts the parse.
			category.setFromPeriodTime(Long.parseLong(attributes.getValue(CategoryTag.FROMPERIOD_TIME)));
			category.setToPeriod(attributes.getValue(CategoryTag.TOPERIOD));	
			category.setToPeriodTime(Long.parseLong(attributes.getValue(CategoryTag.TOPERIOD_TIME)));
			category.setType(attributes.getValue(CategoryTag.TYPE));
		} 
		else if(qName.equals(CategoryItemTag.ITEM)){
			CategoryItem item = new CategoryItem();
			item.setName(attributes.getValue(CategoryItemTag.NAME));
			item.setNormalIcon(attributes.getValue(CategoryItemTag.NORMAL_ICON));	
			item.setPressedIcon(attributes.getValue(CategoryItemTag.PRESS_ICON));
			item.setPriority(attributes.getValue(CategoryItemTag.PRIORITY));
			item.setUrl(attributes.getValue(CategoryItemTag.URL));
			
			// Items before the first category are dropped. Later items go to the most recent
			// category, even after its closing tag, because endElement does not clear category.
			if(category != null){
				category.addItem(item);
			}
		}
	}

	public void reset(){
		list.clear();
	}
	
	public List<Category> getList() {
		return list;
	}

}
