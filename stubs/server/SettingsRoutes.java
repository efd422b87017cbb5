// Part of the backend replacement (see Backend.java): the endpoints of the settings: the database update.
package server;

class SettingsRoutes {

    static void register(final Backend backend) {
    }
}
