// Part of the backend replacement (see Backend.java): the endpoints of favourites and food notes.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves the food-note tabs from the seeded "blogs" array, which register shares among both routes
 * it adds. The list route reads the tab from the path and keeps notes by kind ("blog" or "deal"),
 * age in "days" and straight-line degree distance from the device's latitude and longitude. It
 * then sorts them by total_hit, distance or age and answers page p in pages of ten. Under the same
 * prefix, report_restaurant_name/<id> appends the request body to that note's "reports" array in
 * place. shown builds the fields the app reads, turning "days" into a publish time, and
 * CouponRoutes also uses it to attach a store's notes to its coupons.
 */
class NoteRoutes {

    static final int PAGE_SIZE = 10;
    /** "Near" means within this many degrees (about 11 km). */
    static final double NEAR = 0.1;
    static final long DAY = 24L * 60 * 60 * 1000;

    static void register(final Backend backend) {
        // The seeded notes: a "blog" note or a "deal" (a Gomaji offer), published "days" before now.
        final JSONArray notes = backend.seed.optJSONArray("blogs");

        // The note lists of the food-note tabs, page p (from 1) of PAGE_SIZE; past the end, [].
        // Also (POST report_restaurant_name/<id>) a user names the restaurant of a note that has
        // none: kept with the note.
        backend.routes.put("/api/blogs/", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                String kind = request.path.substring("/api/blogs/".length());
                if (kind.startsWith("report_restaurant_name/")) {
                    return report(notes, kind.substring("report_restaurant_name/".length()), request);
                }
                if (!kind.matches("latest|near|weekly_hot|monthly_hot|gomaji_near|search")) {
                    return null;
                }
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (int i = 0; i < notes.length(); i++) {
                    JSONObject note = notes.getJSONObject(i);
                    double distance = distance(note, request);
                    boolean deal = note.getString("kind").equals("deal");
                    int days = note.getInt("days");
                    if (kind.equals("latest") ? !deal
                            : kind.equals("near") ? !deal && distance <= NEAR
                            : kind.equals("weekly_hot") ? !deal && days <= 7
                            : kind.equals("monthly_hot") ? !deal && days <= 30
                            : kind.equals("gomaji_near") ? deal && distance <= NEAR
                            : kind.equals("search") && !deal && matches(note, request)) {
                        found.add(note);
                    }
                }
                final boolean byHits = kind.endsWith("_hot");
                final boolean byDistance = kind.endsWith("near") || kind.equals("search") && !request.param("latitude").isEmpty();
                final Backend.Request from = request;
                Collections.sort(found, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return byHits ? Integer.parseInt(b.optString("total_hit")) - Integer.parseInt(a.optString("total_hit"))
                                : byDistance ? Double.compare(distance(a, from), distance(b, from))
                                : a.optInt("days") - b.optInt("days");
                    }
                });
                int page = Integer.parseInt(request.param("p"));
                JSONArray answer = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
                    answer.put(shown(found.get(i), request));
                }
                return answer;
            }
        });

        // The notes about one store, newest first.
        backend.routes.put("/api/blogs/related", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (int i = 0; i < notes.length(); i++) {
                    if (notes.getJSONObject(i).getString("restaurant_id").equals(request.param("id"))) {
                        found.add(notes.getJSONObject(i));
                    }
                }
                Collections.sort(found, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optInt("days") - b.optInt("days");
                    }
                });
                JSONArray answer = new JSONArray();
                for (JSONObject note : found) {
                    answer.put(shown(note, request));
                }
                return answer;
            }
        });
    }

    static JSONObject report(JSONArray notes, String id, Backend.Request request) throws Exception {
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            if (note.getString("id").equals(id)) {
                if (!note.has("reports")) {
                    note.put("reports", new JSONArray());
                }
                note.getJSONArray("reports").put(request.json());
                return new JSONObject().put("status", "success").put("reports", note.getJSONArray("reports").length());
            }
        }
        return null;
    }

    /** Every given word (keyword, category, area) is in the note's title, author or address. */
    static boolean matches(JSONObject note, Backend.Request request) throws Exception {
        String text = note.getString("title") + " " + note.getString("author") + " " + note.getString("address");
        for (String word : new String[] {request.param("keyword"), request.param("category"), request.param("area")}) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Degrees from the asking device; 0 when it gave no position. */
    static double distance(JSONObject note, Backend.Request request) {
        if (request.param("latitude").isEmpty()) {
            return 0;
        }
        double lat = note.optDouble("latitude") - Double.parseDouble(request.param("latitude"));
        double lng = note.optDouble("longitude") - Double.parseDouble(request.param("longitude"));
        return Math.sqrt(lat * lat + lng * lng);
    }

    /** A note as the app reads it: its publishing time from its age, and its distance. */
    static JSONObject shown(JSONObject note, Backend.Request request) throws Exception {
        JSONObject shown = new JSONObject();
        for (String key : new String[] {"id", "uid", "title", "author", "link", "restaurant_id", "address", "thumb", "total_hit"}) {
            shown.put(key, note.get(key));
        }
        shown.put("publictime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - note.getInt("days") * DAY)));
        if (!request.param("latitude").isEmpty()) {
            shown.put("distance", String.format("%.4f", distance(note, request)));
        }
        return shown;
    }
}
