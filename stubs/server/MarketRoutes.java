// Part of the backend replacement (see Backend.java): the endpoints of the night markets and their comments.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class MarketRoutes {

    static void register(final Backend backend) {
        // Per market id: its comments, oldest first (seeded, then those the app adds).
        final Map<String, JSONArray> comments = new LinkedHashMap<String, JSONArray>();
        final JSONArray markets = backend.seed.optJSONArray("markets");
        for (int i = 0; i < markets.length(); i++) {
            JSONObject market = markets.optJSONObject(i);
            comments.put(market.optString("market_id"), market.optJSONArray("comments"));
        }

        // The markets of one area, each with the number of comments it has now.
        backend.routes.put("/api/foods/get_markets_with_area.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONArray found = new JSONArray();
                for (int i = 0; i < markets.length(); i++) {
                    JSONObject market = markets.getJSONObject(i);
                    if (market.getString("market_area").equals(request.param("area"))) {
                        JSONObject row = new JSONObject(market.toString());
                        row.remove("comments");
                        row.put("market_comment_num", comments.get(market.getString("market_id")).length());
                        found.put(row);
                    }
                }
                return found;
            }
        });

        // The comments of one market, newest first.
        backend.routes.put("/api/foods/get_comment_with_marketid.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONArray kept = comments.get(request.param("marketid"));
                JSONArray newest = new JSONArray();
                for (int i = kept == null ? -1 : kept.length() - 1; i >= 0; i--) {
                    newest.put(kept.get(i));
                }
                return newest;
            }
        });

        // Keeps a comment the app posts for a market that exists; answers the comment as kept.
        backend.routes.put("/api/markets/set_market_add_comment.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONArray kept = comments.get(request.param("MARKET_ID"));
                if (kept == null || request.param("COMMENT").isEmpty()) {
                    return null;
                }
                JSONObject comment = new JSONObject();
                comment.put("user_name", request.param("USER_NAME"));
                comment.put("comment", request.param("COMMENT"));
                comment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                comment.put("like_num", 0);
                kept.put(comment);
                return comment;
            }
        });
    }
}
