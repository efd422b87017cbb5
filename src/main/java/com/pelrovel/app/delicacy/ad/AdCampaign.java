/*
 * Plain data holder for one ad campaign, filled by AdXmlHandler and matched by AdManager on its
 * time window and type.
 */
package com.pelrovel.app.delicacy.ad;

public class AdCampaign {
    public long fromPeriod;
    public long toPeriod;
    public String name;
    public String normalIcon;
    public String pressedIcon;
    public String normalIconPath;
    public String pressedIconPath;
    public String url;
    public String type;
    public boolean isSecond = false;
}
