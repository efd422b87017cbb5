/*
 * SAX handler that turns each campaign element's attributes into an AdCampaign and collects them
 * in document order for getCampaignList; element text and all other elements are ignored.
 */
package com.pelrovel.app.delicacy.ad;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdXmlHandler extends DefaultHandler {

    private List<AdCampaign> list = new ArrayList<>();


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Matches the qualified name exactly, so an element with a namespace prefix would not be
        // counted.
        if (qName.equals("campaign")) {
            AdCampaign c = new AdCampaign();
            try {
                // A missing or non-numeric time, or a missing icon path, throws before list.add.
                // That campaign is skipped and parsing continues.
                c.fromPeriod = Long.parseLong(attributes.getValue("fromPeriodTime"));
                c.toPeriod = Long.parseLong(attributes.getValue("toPeriodTime"));
                c.name = attributes.getValue("name");
                c.normalIconPath = attributes.getValue("normalIcon");
                c.pressedIconPath = attributes.getValue("pressedIcon");
                // Keeps the part after the last slash, so "img/ad_n.png" gives "ad_n.png". With no
                // slash, lastIndexOf returns -1 and the whole path is kept.
                c.normalIcon = new String(c.normalIconPath.substring(c.normalIconPath.lastIndexOf("/") + 1, c.normalIconPath.length()));
                c.pressedIcon = new String(c.pressedIconPath.substring(c.pressedIconPath.lastIndexOf("/") + 1, c.pressedIconPath.length()));
                c.type = attributes.getValue("type");
                c.url = attributes.getValue("url");
                // Only the exact value "true" sets the flag; any other value, or a missing
                // attribute, leaves it false.
                if ("true".equals(attributes.getValue("isSecond"))) {
                    c.isSecond = true;
                }
                list.add(c);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }


    public List<AdCampaign> getCampaignList() {
        return list;
    }
}
