// Part of the backend replacement (see Backend.java): the endpoints of the account: users, passwords, tokens, cloud favourites.
package server;

class AccountRoutes {

    static void register(final Backend backend) {
    }
}
