// Part of the backend replacement (see Backend.java): the endpoints of favourites and food notes.
package server;

class NoteRoutes {

    static void register(final Backend backend) {
    }
}
