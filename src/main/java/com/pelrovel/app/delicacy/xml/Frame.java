/*
 * Holds one frame entry parsed by FrameHandler: name, target type, period labels, period bounds in
 * milliseconds, icon URL with its derived file name, link, priority, title and subtitle.
 * FrameHandler.getFilteredFrameList reads the type and both period times to decide whether the
 * frame is current.
 */
package com.pelrovel.app.delicacy.xml;

public class Frame {
	private String name ;
	private String type ;
	private String fromPeriod ;
	private String toPeriod ;
	private long fromPeriodTime ;
	private long toPeriodTime ;						
	public String normalIcon ;
	public String normalIconName ;
	private String url;
	private String priority ; 
	/**
	 * Title and subtitle start empty rather than null, but their setters store whatever they get,
	 * including null when FrameHandler finds no attribute.
	 */
	private String title = "" ;
	private String subTitle = "" ;

	
	public Frame(){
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
	public void setNormalIcon(String normalIcon) {
		this.normalIcon = normalIcon;	
		try {			
			normalIconName = new String(normalIcon.substring(normalIcon.lastIndexOf("/")+1)) ;
		} catch (Exception ex){
			ex.printStackTrace();
		}		
	}	
	
	public void setTitle(String title){
	  this.title = title ;
	}
	
    public void setSubTitle(String subTitle){
	  this.subTitle = subTitle;
	}
    
    public void setPriority(String priority){
	  this.priority = priority ;
	}
    
    public void setUrl(String url){
    	this.url = url;
    }
	
	public String getPriority(){
	  return this.priority;	
	}
	
	public String getName(){
		return name;
	}
	
	public String getType(){
		return type;
	}
	
	public String getFromPeriod(){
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
	
	public String getNormalIcon() {
		return normalIcon;
	}
	
	public String getUrl(){
		return url ;
	}
	
	public String getNormalIconName() {
		return normalIconName;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getSubTitle(){
		return subTitle ;
	}	
}
