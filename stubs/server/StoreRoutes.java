// Part of the backend replacement (see Backend.java): the endpoints of the store page: votes, comments, dishes, photos, store reports.
package server;

class StoreRoutes {

    static void register(final Backend backend) {
    }
}
