/*
 * Lazily created singleton that downloads the ad campaign list from a remote XML file and picks
 * the campaign to show. parse() fills the list through AdXmlHandler. isValid() or isSecondValid()
 * then scans it and records the match that getValidCampaign() returns, so one of them must run
 * after parse() and before getValidCampaign() is read. The static checks decide whether ads are
 * shown at all, based on connectivity and the two purchase flags in EnvProperty.
 */
package com.pelrovel.app.delicacy.ad;

import android.content.Context;

import com.pelrovel.app.delicacy.common.EnvProperty;
import com.pelrovel.app.delicacy.errorhandle.ErrorHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class AdManager {

    private static AdManager adMgr;
    /**
     * Created once along with the singleton; both validity checks read the current time from it.
     */
    private Calendar c = Calendar.getInstance();
    private List<AdCampaign> list = new ArrayList<>();
    private AdXmlHandler xmlHandler;
    private AdCampaign validCampaign;

    private final static String XML_PATH = "https://localfood.example/ad/campaign.xml";


    private AdManager() {

    }

    public static AdManager getInstance() {
        if (adMgr == null) {
            adMgr = new AdManager();
        }
        return adMgr;
    }

    /**
     * Blocks the calling thread while the file downloads and is parsed. On any exception the
     * previous list is kept, and that list is empty before the first successful parse.
     */
    public void parse() {
        SAXParserFactory f = SAXParserFactory.newInstance();
        // Keep external entities of the remote campaign file unresolved where the parser allows it.
        try {
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        try {
            SAXParser parser = f.newSAXParser();
            URL u = new URL(XML_PATH);
            u.openConnection();

            xmlHandler = new AdXmlHandler();
            // Given a URI string, the parser fetches the file itself.
            parser.parse(XML_PATH, xmlHandler);
            list = xmlHandler.getCampaignList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the first campaign in file order whose inclusive window contains now and whose type is
     * "both" or "android". For example, with fromPeriod 1000 and toPeriod 2000, a now of 2000
     * matches. When nothing matches, validCampaign keeps its earlier value.
     */
    public boolean isValid() {
        // Read before the loop because inside it the loop variable c hides this field.
        long now = c.getTimeInMillis();
        boolean result = false;
        for (AdCampaign c : list) {
            if (now >= c.fromPeriod && now <= c.toPeriod) {
                if ("both".equals(c.type) || "android".equals(c.type)) {
                    result = true;
                    validCampaign = c;
                    break;
                }
            }
        }

        return result;
    }


    public void downloadIcons(Context mContext) {
    }

    /**
     * Same scan as isValid with the extra isSecond condition. Both write validCampaign, so
     * whichever check ran last decides what getValidCampaign returns.
     */
    public boolean isSecondValid() {
        long now = c.getTimeInMillis();
        boolean result = false;
        for (AdCampaign c : list) {
            if (now >= c.fromPeriod && now <= c.toPeriod) {
                if ("both".equals(c.type) || "android".equals(c.type)) {
                    if (c.isSecond) {
                        result = true;
                        validCampaign = c;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public List<AdCampaign> getCampaignList() {
        return list;
    }

    public AdCampaign getValidCampaign() {
        return validCampaign;
    }


    /**
     * True only when there is a connection and neither no-ad service has been purchased.
     */
    public static boolean shouldShowAd(Context context) {

        if (ErrorHelper.checkInternetConnection(context)
                && !EnvProperty.IS_NOAD_SERVICE_PURCHASED
                && !EnvProperty.IS_NOAD_SERVICE_PRO_PURCHASED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same purchase test as shouldShowAd, without the connectivity check.
     */
    public static boolean shouldShowAdCheckLicenseOnly() {
        if (!EnvProperty.IS_NOAD_SERVICE_PURCHASED
                && !EnvProperty.IS_NOAD_SERVICE_PRO_PURCHASED) {
            return true;
        } else {
            return false;
        }
    }
}
