/*
 * Holds one category entry's name, icon URLs, priority and link, and derives each icon's file name
 * from its URL. toXmlTag writes the entry back as one self-closing item element with escaped
 * attribute values. toString gives a tab-indented dump of the same fields.
 */
package com.pelrovel.app.delicacy.xml;

import java.io.UnsupportedEncodingException;

public class CategoryItem {

	public String name ;
	public String normalIcon ;	
	public String pressedIcon ;
	private String normalIconName ;
	private String pressIconName ;
	private String priority ;
	private String url ;
	
	
	public CategoryItem(){
		
	}
	
	public void setNormalIcon(String normalIcon) {
		this.normalIcon = normalIcon;
		try {
			normalIconName = new String(normalIcon.substring(normalIcon.lastIndexOf("/")+1));
		} catch (Exception ex){
			ex.printStackTrace();
		}		
	}

	
	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setPressedIcon(String pressedIcon) {
		this.pressedIcon = pressedIcon;
		try {
			// Same derivation as the normal icon; a null pressedIcon leaves pressIconName
			// unchanged.
			pressIconName = new String(pressedIcon.substring(pressedIcon.lastIndexOf("/")+1)) ;
		}catch (Exception ex){
			ex.printStackTrace();
		}				
	}

	
	public void setName(String name){
		this.name = name;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	public String getNormalIcon(){
		return normalIcon ;
	}
	
	public String getPressedIcon(){
		return pressedIcon; 	
	}
	
	public String getUrl(){
		return url ;
	}

	
	public String getNormalIconName(){
		return normalIconName ;
	}
	
	public String getPressedIconName(){
		return pressIconName;
	}
	
	public String getPriority() {
		return priority;
	}

	public String getName(){
		return name ;
	}
	public String toXmlTag(){
		StringBuilder sb = new StringBuilder() ;
		try {
			// Writes attributes in the order name, normalIcon, pressedIcon, priority, url, with
			// two spaces after the tag name and a trailing newline.
			sb.append("<"+CategoryItemTag.ITEM+"  name=\"" + escapeXml(name) + "\" normalIcon=\""+escapeXml(normalIcon)+"\" pressedIcon=\""+escapeXml(pressedIcon)+"\" priority=\""+escapeXml(priority)+"\" url=\""+escapeXml(url) +"\" />\n") ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString() ;
	}

	private static String escapeXml(String s) {
		// A null value is written as the literal text null.
		if (s == null) return "null";
		// The ampersand is replaced first so the entities added afterwards are not escaped twice.
		// For example, a&"b becomes a&amp;&quot;b.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}
	@Override
	public String toString(){
		String item = "\tItem: " + name + "\n";
		String normalIcon = "\tNormalIcon: " + this.normalIcon + "\n" ;
		String pressedIcon = "\tPressedIcon: " + this.pressedIcon + "\n" ;
		String priority = "\tPriority:" + this.priority +"\n" ;
		String url ="\tURL: " + this.url + "\n" ;  
		return(item+normalIcon+pressedIcon+priority+url);		
	}
}
