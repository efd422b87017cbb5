// Part of the backend replacement (see Backend.java): the endpoints of the store list, search and map (the voice tagging service).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class ListRoutes {

    static void register(final Backend backend) {
        // The voice search's tagging service: splits the spoken text into the longest place it
        // knows (seed "tagging.places") and the keywords left once the place and the filler
        // words (seed "tagging.fillers") are taken out; either part may be "".
        backend.routes.put("/v1/getEatTag", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONObject tagging = backend.seed.getJSONObject("tagging");
                String text = request.param("queryStr");
                String location = "";
                JSONArray places = tagging.getJSONArray("places");
                for (int i = 0; i < places.length(); i++) {
                    String place = places.getString(i);
                    if (text.contains(place) && place.length() > location.length()) {
                        location = place;
                    }
                }
                String rest = location.isEmpty() ? text : text.replace(location, " ");
                JSONArray fillers = tagging.getJSONArray("fillers");
                for (int i = 0; i < fillers.length(); i++) {
                    rest = rest.replace(fillers.getString(i), " ");
                }
                return new JSONObject().put("location", location)
                        .put("keywords", rest.trim().replaceAll("\\s+", " "));
            }
        });
    }
}
