/*
 * Holds one food-note record as a flat string-to-string map, filled either from a JSON object or
 * from the compact text that toString produces. That text form lets an item travel as a plain
 * string, and the search-result activity here rebuilds items from such strings through the String
 * constructor. get reads raw fields by key, and getPhotoUrl derives a resized thumbnail URL from
 * the thumb field.
 */
package com.pelrovel.app.delicacy.foodnote;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class FoodNoteItem
{
    private static final String DEFAULT_PHOTO_SIZE = "90x90";
    public static final String FOODNOTE_COLUMN_NAME_TITLE = "title";
    public static final String FOODNOTE_COLUMN_NAME_AUTHOR = "author";

    private Calendar calendar;
    private Map<String, String> map;

    public FoodNoteItem(JSONObject json)
    {
        init(json);
    }

    public FoodNoteItem(String value)
    {
        init(value);
    }

    private void init(String value)
    {
        map = new HashMap<String, String>();
        calendar = Calendar.getInstance();
        final String DELITIMATOR1 = "**^^";

        try {
            // Each comma-separated entry is one key/value pair. StringTokenizer treats every
            // character of the delimiter as a separator, so "name**^^Pizza" yields "name" and
            // "Pizza". An entry whose key or value holds a '*' or '^' does not give exactly two
            // tokens and is dropped, and a comma inside a value splits the entry.
            String[] array = value.split(",");
            if (array != null) {
                for (String s: array) {
                    StringTokenizer token = new StringTokenizer(s, DELITIMATOR1);
                    if (token.countTokens() == 2) {
                        map.put(token.nextToken(), token.nextToken());
                    }
                }
            }
        }
        catch (Exception ex) {
            // A null value throws after map was created, so the item is left empty instead of
            // construction failing.
            ex.printStackTrace();
        }
    }

    private void init(JSONObject json)
    {
        map = new HashMap<String, String>();
        calendar = Calendar.getInstance();

        try {
            final Iterator iter = json.keys();
            while(iter.hasNext()) {
                final String name = (String)iter.next();
                // Null-valued keys are skipped, so get returns null for them just as it does for
                // absent keys.
                if (!json.isNull(name)) {
                    map.put(name, json.getString(name));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String get(String key)
    {
        return map.containsKey(key) ? map.get(key) : null;
    }

    public String getPhotoUrl(int width, int height)
    {
        try {
            String s = get("thumb");
            if (s != null) {
                s = URLDecoder.decode(s, "UTF-8");
                // Thumbnails state their 90x90 size either as "90x90" or as width/height query
                // parameters. With width 200 and height 150, "..._90x90.jpg" becomes
                // "..._200x150.jpg". A URL in neither form comes back decoded but not resized.
                if (s.contains(DEFAULT_PHOTO_SIZE)) {
                    s = s.replaceAll(DEFAULT_PHOTO_SIZE,
                            width + "x" + height);
                }
                else if (s.contains("width=")) {
                    s = s.replaceAll("width=90&height=90",
                            "width=" + width + "&height=" + height);
                }
            }
            if (s.equals("http://s.pixfs.net/mobile/images/blog/article-image.png")) {
                s = "";
            }
            return s;
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                return "";
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        final String DELITIMATOR1 = "**^^";
        final String DELITIMATOR2 = ",";

        StringBuilder sb = new StringBuilder();
        if (map != null) {
            // HashMap order is unspecified, so entry order in the output can vary, and
            // init(String) does not rely on it.
            for (String key : map.keySet()) {
                sb.append(key + DELITIMATOR1 + map.get(key) + DELITIMATOR2);
            }
            // drop the trailing separator, if any entry was written
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }
}
