// Part of the backend replacement (see Backend.java): the endpoints the app calls, by path. The
// same path may stand under several of the app's host names; each is answered the same way.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Routes {

    static void register(final Backend backend) {
        final JSONObject seed = backend.seed;
        ListRoutes.register(backend);
        StoreRoutes.register(backend);
        NoteRoutes.register(backend);
        AccountRoutes.register(backend);
        SettingsRoutes.register(backend);
        CouponRoutes.register(backend);
        MarketRoutes.register(backend);

        // Statistics of every store, from the votes, comments, photos and prices it was given.
        backend.routes.put("/food/api/get_all_statics_x.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONObject all = new JSONObject();
                for (Map.Entry<String, Backend.Shop> each : backend.shops.entrySet()) {
                    all.put(each.getKey(), backend.statistic(each.getValue()));
                }
                return all;
            }
        });

        // The main page's banner frames; each seeded frame runs from a day before to its given
        // number of days after now.
        backend.routes.put("/ad/frame/frame.xml", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                long now = System.currentTimeMillis();
                long day = 24L * 60 * 60 * 1000;
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<frames>\n");
                JSONArray frames = seed.getJSONArray("frames");
                for (int i = 0; i < frames.length(); i++) {
                    JSONObject frame = frames.getJSONObject(i);
                    xml.append("<frame");
                    for (String key : Backend.keys(frame)) {
                        if (!key.equals("days")) {
                            xml.append(' ').append(key).append("=\"").append(escape(frame.getString(key))).append('"');
                        }
                    }
                    xml.append(" fromPeriod=\"\" fromPeriodTime=\"").append(now - day)
                            .append("\" toPeriod=\"\" toPeriodTime=\"").append(now + frame.getInt("days") * day)
                            .append("\"/>\n");
                }
                return xml.append("</frames>\n").toString();
            }
        });

        backend.routes.put("/api/gomaji/stores", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                return seed.getJSONObject("gomaji");
            }
        });

        // The store-owner licence: no account holds one, so the check always answers "1" (not
        // bound; "0" or "-1" would grant), and a board edit, which only a licensed owner may
        // make, is refused the same way and nothing is kept.
        Backend.Route licenceRefused = new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                return "1";
            }
        };
        backend.routes.put("/food/api/CheckAccountBundleLicense.php", licenceRefused);
        backend.routes.put("/food/api/SetBoardInfoById.php", licenceRefused);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
