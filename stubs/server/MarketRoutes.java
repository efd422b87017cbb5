// Part of the backend replacement (see Backend.java): the endpoints of the night markets and their comments.
package server;

class MarketRoutes {

    static void register(final Backend backend) {
    }
}
