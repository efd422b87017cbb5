// Part of the backend replacement (see Backend.java): the endpoints of the coupon service: coupons, orders, payment pages, points.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class CouponRoutes {

    static final long DAY = 24L * 60 * 60 * 1000;

    /** One order. Its usable date is kept as ORDER_USABLE_DATE reads ("yyyy/MM/dd"). */
    static class Order {
        String id;
        JSONObject coupon;
        Backend.User user;
        String date;
        int status;
        String buyTime = "";
        String consumeTime = "";
        String transferTime = "";
        int points;
        int cash;
        /** What the buyer gave: e-mail and invoice, and at the store the people and spend. */
        final JSONObject given = new JSONObject();
    }

    static void register(final Backend backend) {
        // Each seeded coupon's COUPON_FUTURE_REMAIN is its stock for today and the days after;
        // what remains is that stock less the orders for the day that did not fail.
        final JSONArray coupons = backend.seed.optJSONArray("coupons");
        final JSONArray notes = backend.seed.optJSONArray("blogs");
        final List<Order> orders = new ArrayList<Order>();
        try {
            JSONArray seeded = backend.seed.getJSONArray("orders");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject given = seeded.getJSONObject(i);
                Order order = new Order();
                order.id = String.valueOf(orders.size() + 1001);
                order.coupon = find(coupons, given.getString("coupon"));
                order.user = backend.users.get(given.getString("user"));
                order.date = day(given.getInt("day"));
                order.status = given.getInt("status");
                order.buyTime = time(System.currentTimeMillis() + (given.getInt("day") - 3) * DAY);
                order.cash = order.coupon.getInt("COUPON_SALE_PRICE");
                orders.add(order);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        backend.routes.put("/queryAllCoupon", request -> {
            JSONArray all = new JSONArray();
            for (int i = 0; i < coupons.length(); i++) {
                all.put(shown(coupons.getJSONObject(i), orders, notes, request));
            }
            return all;
        });

        // Every coupon with its distance in km from the given place, nearest first.
        backend.routes.put("/queryNearbyCoupon", request -> {
            List<JSONObject> near = new ArrayList<JSONObject>();
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject coupon = shown(coupons.getJSONObject(i), orders, notes, request);
                coupon.put("INFO_DISTANCE", km(coupon.getDouble("INFO_LATITUDE"), coupon.getDouble("INFO_LONGITUDE"),
                        Double.parseDouble(request.param("INFO_LATITUDE")), Double.parseDouble(request.param("INFO_LONGITUDE"))));
                near.add(coupon);
            }
            Collections.sort(near, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(a.optDouble("INFO_DISTANCE"), b.optDouble("INFO_DISTANCE"));
                }
            });
            return new JSONArray(near);
        });

        backend.routes.put("/querySingleCouponByIndex/", request -> {
            JSONObject coupon = find(coupons, last(request, 0));
            return coupon == null ? new JSONArray() : new JSONArray().put(shown(coupon, orders, notes, request));
        });

        // Whether the token's user may buy the coupon for the day (yyyyMMdd), and what it costs:
        // the user's points pay what they can, the rest is cash.
        backend.routes.put("/getOrderInfoBeforeBuy/", request -> {
            Backend.User user = backend.tokens.get(last(request, 0));
            JSONObject coupon = find(coupons, last(request, 2));
            String refusal = refusal(coupon, user, last(request, 1), orders);
            if (refusal != null) {
                return new JSONObject().put("status", "FAIL").put("description", refusal);
            }
            int price = coupon.getInt("COUPON_SALE_PRICE");
            int points = Math.min(user.couponPoints, price);
            return new JSONObject().put("status", "SUCCESS").put("data", new JSONObject()
                    .put("PayByPoint", String.valueOf(points)).put("PayByCash", String.valueOf(price - points)));
        });

        // The order is made unpaid, the points it uses are taken, and the payment page is answered;
        // a refused order leads to the failed result.
        backend.routes.put("/createOrder", request -> {
            Backend.User user = backend.tokens.get(request.param("token"));
            JSONObject coupon = find(coupons, request.param("couponID"));
            String refusal = refusal(coupon, user, request.param("orderDate"), orders);
            if (refusal != null) {
                return page("<p>" + refusal + "</p>", "https://payment.example/orderResult?Status=FAIL");
            }
            Order order = new Order();
            order.id = String.valueOf(orders.size() + 1001);
            order.coupon = coupon;
            order.user = user;
            String date = request.param("orderDate");
            order.date = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6);
            order.buyTime = time(System.currentTimeMillis());
            order.points = Math.min(user.couponPoints, coupon.getInt("COUPON_SALE_PRICE"));
            order.cash = coupon.getInt("COUPON_SALE_PRICE") - order.points;
            user.couponPoints -= order.points;
            for (String key : new String[] {"email", "CarrierType", "CarrierNum", "LoveCode"}) {
                order.given.put(key, request.param(key));
            }
            orders.add(order);
            return paymentPage(order);
        });

        backend.routes.put("/resumeOrder/", request -> {
            Order order = order(orders, last(request, 1));
            return order == null || order.user != backend.tokens.get(last(request, 0)) || order.status != 0
                    ? null : paymentPage(order);
        });

        // The card payment: a card number that passes the Luhn check pays the order, any other
        // fails it and gives its points back. The page leads to the result.
        backend.routes.put("/pay", request -> {
            Order order = order(orders, request.param("OrderID"));
            if (order == null || order.status != 0) {
                return null;
            }
            boolean paid = luhn(request.param("CardNo"));
            if (paid) {
                order.status = 1;
            } else {
                fail(order);
            }
            return page("<p>處理中</p>", "https://payment.example/orderResult?OrderID=" + order.id
                    + "&Status=" + (paid ? "SUCCESS" : "FAIL"));
        });

        backend.routes.put("/orderResult", request -> page(
                "<p>" + (request.param("Status").equals("SUCCESS") ? "付款成功" : "付款失敗") + "</p>",
                "https://payment.example/orderReturn"));

        backend.routes.put("/orderReturn", request -> page("<p>交易結束，請回到食在方便</p>", null));

        // The user leaves the payment: the user's unpaid orders of the coupon fail and give their
        // points back. Answers the ids of the orders cancelled.
        backend.routes.put("/cancelOrder/", request -> {
            Backend.User user = backend.tokens.get(last(request, 0));
            JSONArray cancelled = new JSONArray();
            for (Order order : orders) {
                if (order.user == user && order.status == 0
                        && order.coupon.getString("INFO_COUPON_ID").equals(last(request, 1))) {
                    fail(order);
                    cancelled.put(order.id);
                }
            }
            return cancelled;
        });

        backend.routes.put("/queryOrderListByToken/", request -> {
            Backend.User user = backend.tokens.get(last(request, 0));
            if (user == null) {
                return null;
            }
            JSONArray list = new JSONArray();
            for (Order order : orders) {
                if (order.user == user) {
                    age(order);
                    JSONObject shown = shown(order.coupon, orders, notes, request);
                    shown.put("ORDER_ID", order.id).put("ORDER_USER_ID", user.email)
                            .put("ORDER_COUPON_ID", order.coupon.getString("INFO_COUPON_ID"))
                            .put("ORDER_SALE_PRICE", order.coupon.getString("COUPON_SALE_PRICE"))
                            .put("ORDER_BUY_TIME", order.buyTime).put("ORDER_USABLE_DATE", order.date)
                            .put("ORDER_STATUS", order.status).put("ORDER_CONSUME_TIME", order.consumeTime)
                            .put("ORDER_TRANSFER_TIME", order.transferTime)
                            .put("ORDER_PAY_POINTS", String.valueOf(order.points))
                            .put("ORDER_PAY_CASH", String.valueOf(order.cash));
                    list.put(shown);
                }
            }
            return list;
        });

        // The store redeems the order: it must be the user's, usable, and today must be its day.
        backend.routes.put("/confirmOrderConsumed", request -> {
            Order order = order(orders, request.param("ORDER_ID"));
            String refusal = order == null || order.user != backend.tokens.get(request.param("DELICACY_TOKEN")) ? "查無此訂單"
                    : order.status == 3 ? "此券已使用過"
                    : order.status != 1 ? "此券不是可使用的狀態"
                    : !order.date.equals(day(0)) ? "今天不是此券的可用日" : null;
            if (refusal != null) {
                return new JSONObject().put("status", "FAIL").put("description", refusal);
            }
            order.status = 3;
            order.consumeTime = time(System.currentTimeMillis());
            order.given.put("ORDER_CUSTOMER_NUM", request.param("ORDER_CUSTOMER_NUM"))
                    .put("ORDER_CUSTOMER_SPEND", request.param("ORDER_CUSTOMER_SPEND"));
            return new JSONObject().put("status", "SUCCESS");
        });
    }

    /**
     * Why the user may not buy the coupon for the day (yyyyMMdd), or null: none left that day,
     * three orders of it that day already (given up ones too), or a live order of it within
     * seven days.
     */
    static String refusal(JSONObject coupon, Backend.User user, String date, List<Order> orders) throws Exception {
        if (user == null) {
            return "請重新登入";
        }
        int[] remain = coupon == null ? new int[0] : remain(coupon, orders);
        String day = null;
        for (int i = 0; i < remain.length; i++) {
            if (remain[i] > 0 && day(i).replace("/", "").equals(date)) {
                day = day(i);
            }
        }
        if (day == null) {
            return "今日優惠券沒有囉";
        }
        int thatDay = 0;
        boolean near = false;
        for (Order order : orders) {
            if (order.user == user && order.coupon == coupon) {
                long apart = Math.abs(new SimpleDateFormat("yyyy/MM/dd").parse(order.date).getTime()
                        - new SimpleDateFormat("yyyy/MM/dd").parse(day).getTime());
                thatDay += order.date.equals(day) ? 1 : 0;
                near |= order.status != -1 && apart < 7 * DAY;
            }
        }
        return thatDay >= 3 ? "指定日期當天有三張訂單" : near ? "七日內已購買過此優惠" : null;
    }

    /** What remains of each day's stock, from today on. */
    static int[] remain(JSONObject coupon, List<Order> orders) throws Exception {
        JSONArray stock = new JSONArray(coupon.getString("COUPON_FUTURE_REMAIN"));
        int[] remain = new int[stock.length()];
        for (int i = 0; i < remain.length; i++) {
            remain[i] = stock.getInt(i);
            for (Order order : orders) {
                if (order.coupon == coupon && order.status != -1 && order.date.equals(day(i))) {
                    remain[i]--;
                }
            }
        }
        return remain;
    }

    /** A coupon as the app reads it: what remains, and the store's food notes. */
    static JSONObject shown(JSONObject coupon, List<Order> orders, JSONArray notes, Backend.Request request) throws Exception {
        JSONObject shown = new JSONObject(coupon.toString());
        int[] remain = remain(coupon, orders);
        JSONArray future = new JSONArray();
        for (int each : remain) {
            future.put(Math.max(each, 0));
        }
        shown.put("COUPON_FUTURE_REMAIN", future.toString());
        shown.put("COUPON_TODAY_REMAIN", String.valueOf(future.getInt(0)));
        JSONArray storeNotes = new JSONArray();
        for (int i = 0; notes != null && i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            if (note.getString("kind").equals("blog") && note.getString("restaurant_id").equals(coupon.getString("INFO_MAPPING_INDEX"))) {
                storeNotes.put(NoteRoutes.shown(note, request));
            }
        }
        shown.put("SOCIAL_FOODNOTE_INFO", storeNotes.toString());
        return shown;
    }

    /** A paid order's day passed: it has expired; the day after, its price becomes the user's points. */
    static void age(Order order) throws Exception {
        if ((order.status == 1 || order.status == 2) && order.date.compareTo(day(-1)) < 0) {
            order.status = 4;
            order.transferTime = time(System.currentTimeMillis());
            order.user.couponPoints += order.coupon.getInt("COUPON_SALE_PRICE");
        } else if (order.status == 1 && order.date.compareTo(day(0)) < 0) {
            order.status = 2;
        }
    }

    static void fail(Order order) {
        order.status = -1;
        order.user.couponPoints += order.points;
        order.points = 0;
    }

    /** The card payment page of an unpaid order. */
    static String paymentPage(Order order) throws Exception {
        return page("<h3>" + order.coupon.getString("INFO_NAME") + " " + order.coupon.getString("COUPON_NAME") + " 1份</h3>"
                + "<p>可用日 " + order.date + "，信用卡付款 $" + order.cash + "</p>"
                + "<form method=\"post\" action=\"https://payment.example/pay\">"
                + "<input type=\"hidden\" name=\"OrderID\" value=\"" + order.id + "\">"
                + "卡號 <input name=\"CardNo\"> <input type=\"submit\" value=\"付款\"></form>", null);
    }

    /** An HTML page; with a next URL it goes on there at once. */
    static String page(String body, String next) {
        return "<html><head><meta charset=\"utf-8\">"
                + (next == null ? "" : "<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\">")
                + "</head><body>" + body + "</body></html>";
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{16}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            int digit = number.charAt(15 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    static JSONObject find(JSONArray coupons, String id) throws Exception {
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("INFO_COUPON_ID").equals(id)) {
                return coupons.getJSONObject(i);
            }
        }
        return null;
    }

    static Order order(List<Order> orders, String id) {
        for (Order order : orders) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** The path's segment counted from its end (0 is the last). */
    static String last(Backend.Request request, int fromEnd) {
        String[] parts = request.path.split("/", -1);
        return parts[parts.length - 1 - fromEnd];
    }

    /** Today and the days after (or before), as ORDER_USABLE_DATE reads. */
    static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(millis));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000) / 1000.0;
    }
}
