// Part of the backend replacement (see Backend.java): the endpoints of the store list, search and map (the voice tagging service).
package server;

class ListRoutes {

    static void register(final Backend backend) {
    }
}
