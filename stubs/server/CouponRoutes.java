// Part of the backend replacement (see Backend.java): the endpoints of the coupon service: coupons, orders, payment pages, points.
package server;

class CouponRoutes {

    static void register(final Backend backend) {
    }
}
