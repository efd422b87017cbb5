// Part of the backend replacement (see Backend.java): the endpoints of the account: users, passwords, tokens, cloud favourites.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

class AccountRoutes {

    static void register(final Backend backend) {
        try {
            JSONArray seeded = backend.seed.getJSONArray("users");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject given = seeded.getJSONObject(i);
                Backend.User user = new Backend.User();
                user.email = given.optString("email");
                user.name = given.getString("username");
                user.passwordHash = hash(user.email, given.optString("password"));
                user.favorite = given.optJSONObject("favorite");
                user.blogFavorite = given.optJSONObject("blog_favorite");
                user.couponPoints = given.optInt("coupon_points");
                backend.users.put(given.has("fbid") ? "fb:" + given.getString("fbid") : user.email, user);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // A new e-mail address gets an account that holds the favourites the app sent with it.
        backend.routes.put("/api/auth/register", request -> {
            JSONObject body = request.json();
            String email = body.getString("email");
            if (backend.users.containsKey(email)) {
                return null;
            }
            Backend.User user = new Backend.User();
            user.email = email;
            user.name = body.getString("username");
            user.passwordHash = hash(email, body.getString("password"));
            user.favorite = body.optJSONObject("favorite");
            user.blogFavorite = body.optJSONObject("blog_favorite");
            backend.users.put(email, user);
            return signIn(backend, user);
        });

        backend.routes.put("/api/auth/signin", request -> {
            JSONObject body = request.json();
            Backend.User user = backend.users.get(body.getString("email"));
            if (user == null || !user.passwordHash.equals(hash(user.email, body.getString("password")))) {
                return null;
            }
            return signIn(backend, user);
        });

        // Facebook can't be asked here whether the token is good; the id names the account. A
        // first sign-in makes the account, and an account without cloud favourites takes the ones
        // the app sent.
        backend.routes.put("/api/auth/fb_signin", request -> {
            JSONObject body = request.json();
            String key = "fb:" + body.getString("fbid");
            Backend.User user = backend.users.get(key);
            if (user == null) {
                user = new Backend.User();
                backend.users.put(key, user);
            }
            if (user.favorite == null) {
                user.favorite = body.optJSONObject("favorite");
                user.blogFavorite = body.optJSONObject("blog_favorite");
            }
            return signIn(backend, user);
        });

        backend.routes.put("/api/auth/forget_password", request -> {
            boolean known = backend.users.containsKey(request.json().getString("email"));
            return new JSONObject().put("status", known ? "success" : "fail");
        });

        backend.routes.put("/api/user/set_data", request -> {
            JSONObject body = request.json();
            Backend.User user = backend.tokens.get(body.getString("token"));
            if (user == null) {
                return null;
            }
            user.info = body;
            return new JSONObject().put("status", "success");
        });

        backend.routes.put("/api/user/set_favorite", request -> {
            JSONObject body = request.json();
            Backend.User user = backend.tokens.get(body.getString("token"));
            if (user == null) {
                return null;
            }
            user.favorite = body.getJSONObject("favorite");
            return new JSONObject().put("status", "success");
        });

        backend.routes.put("/api/user/set_blog_favorite", request -> {
            JSONObject body = request.json();
            Backend.User user = backend.tokens.get(body.getString("token"));
            if (user == null) {
                return null;
            }
            user.blogFavorite = body.getJSONObject("blog_favorite");
            return new JSONObject().put("status", "success");
        });

        // The coupon points of the user the token signs in, as a string.
        backend.routes.put("/queryUserCouponPointByToken/", request -> {
            Backend.User user = backend.tokens.get(request.path.substring(request.path.lastIndexOf('/') + 1));
            if (user == null) {
                return null;
            }
            return new JSONObject().put("user_coupon_points", String.valueOf(user.couponPoints));
        });
    }

    /**
     * Issues a new token for the user. The reply holds the token, the user name and the cloud
     * favourites with their update times, which the app compares with its own.
     */
    private static JSONObject signIn(Backend backend, Backend.User user) throws Exception {
        String token = UUID.randomUUID().toString();
        backend.tokens.put(token, user);
        return new JSONObject().put("token", token).put("username", user.name)
                .putOpt("favorite", user.favorite).putOpt("blog_favorite", user.blogFavorite);
    }

    private static String hash(String email, String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((email + ":" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
