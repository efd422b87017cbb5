// Part of the backend replacement (see Backend.java): the endpoints of the store page: votes, comments, dishes, photos, store reports.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class StoreRoutes {

    static void register(final Backend backend) {
        /** The uploaded photos' JPEG bytes, by the last segment of their URL. */
        final Map<String, byte[]> images = new HashMap<String, byte[]>();
        /** The error reports, suggestions and corrections users sent. */
        final JSONArray reports = new JSONArray();

        // A vote (ITEM_GOOD_POINT 1 good, -1 normal, -2 not good); a device's new vote replaces its
        // old one. The store page posts under food/, the comment form without it.
        Backend.Route vote = new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONObject given = request.json();
                backend.shop(given.getString("_id")).votes.put(given.getString("DEVICE_ID"), given.getInt("ITEM_GOOD_POINT"));
                return "ok";
            }
        };
        backend.routes.put("/food/user_response.php", vote);
        backend.routes.put("/user_response.php", vote);

        backend.routes.put("/food/provide_item_price.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONObject given = request.json();
                backend.shop(given.getString("_id")).prices.add(Integer.parseInt(given.getString("ITEM_PRICE")));
                return "ok";
            }
        });

        // The store's comments, oldest first (the app lists them the other way round).
        backend.routes.put("/food/get_user_messages_by_id.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                Backend.Shop shop = backend.shops.get(request.param("_id"));
                return shop == null ? new JSONArray() : shop.comments;
            }
        });

        backend.routes.put("/add_user_message.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONObject given = request.json();
                JSONObject comment = new JSONObject();
                for (String key : new String[] {"ITEM_USER_MESSAGE", "ITEM_USER_NICKNAME", "SEND_TIME"}) {
                    comment.put(key, given.getString(key));
                }
                backend.addComment(given.getString("_id"), comment);
                return "ok";
            }
        });

        // Likes (THUMB_TYPE 1) and take-backs (-1) of comments, sent in one batch.
        backend.routes.put("/food/api/add_thumb_to_user_message.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONArray data = request.json().getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject thumb = data.getJSONObject(i);
                    for (Backend.Shop shop : backend.shops.values()) {
                        addThumb(shop.comments, "pk", thumb.getString("message_id"), thumb.getInt("THUMB_TYPE"));
                    }
                }
                return "ok";
            }
        });

        // The store's must-order dishes; the body is {"_id": store id}.
        backend.routes.put("/food/api/get_suggestion_menu_by_id.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                Backend.Shop shop = backend.shops.get(request.json().getString("_id"));
                return shop == null ? new JSONArray() : shop.dishes;
            }
        });

        backend.routes.put("/food/api/upload_suggestion_menu.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONObject given = request.json();
                backend.addDish(given.getString("_id"), new JSONObject().put("MENU_NAME", given.getString("MENU_NAME"))
                        .put("CREATE_TIME", now()));
                return "ok";
            }
        });

        backend.routes.put("/food/api/add_thumb_to_suggestion_menu.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONObject given = request.json();
                for (Backend.Shop shop : backend.shops.values()) {
                    addThumb(shop.dishes, "menu_id", given.getString("menu_id"), given.getInt("THUMB_TYPE"));
                }
                return "ok";
            }
        });

        // The store's photos, newest first, with the URLs of their small and big images.
        backend.routes.put("/food/get_item_photo.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                Backend.Shop shop = backend.shops.get(request.param("_id"));
                JSONArray answer = new JSONArray();
                for (int i = shop == null ? -1 : shop.photos.length() - 1; i >= 0; i--) {
                    answer.put(shop.photos.get(i));
                }
                return answer;
            }
        });

        // A photo upload: the small and big JPEGs in Base64, and what the poster wrote.
        backend.routes.put("/food/upload_image.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                JSONObject given = request.json();
                String name = String.valueOf(images.size() / 2 + 1);
                JSONObject photo = new JSONObject();
                for (String size : new String[] {"SMALL", "BIG"}) {
                    String file = name + "_" + size.toLowerCase(Locale.US) + ".jpg";
                    images.put(file, Base64.getMimeDecoder().decode(given.getString("ITEM_" + size + "_IMG")));
                    photo.put("ITEM_" + size + "_IMG", "http://img.example/food/photos/" + file);
                }
                for (String key : new String[] {"ITEM_IMG_DES", "ITEM_PRICE", "ITEM_USER_NICKNAME", "SEND_TIME", "_id"}) {
                    photo.put(key, given.getString(key));
                }
                backend.shop(given.getString("_id")).photos.put(photo);
                return "ok";
            }
        });

        backend.routes.put("/food/photos/", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                return images.get(request.path.substring("/food/photos/".length()));
            }
        });

        // Error reports (duplicate, closed, map error), corrections and suggestions of stores are
        // kept as sent; a GET answers the kept reports.
        backend.routes.put("/food/report.php", new Backend.Route() {
            public Object handle(Backend.Request request) throws Exception {
                if (request.method.equals("POST")) {
                    reports.put(request.json());
                }
                return reports;
            }
        });
    }

    /** Adds the like or take-back to the entry whose key has the given id. */
    static void addThumb(JSONArray entries, String key, String id, int thumb) throws Exception {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.getString(key).equals(id)) {
                entry.put("THUMB", String.valueOf(Integer.parseInt(entry.getString("THUMB")) + thumb));
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
