// Stand-in for the offer-wall SDK's missing com.renvelix.request.ServerConfig. The offer wall's
// server is not rebuilt, so there is no server address.
package com.renvelix.request;

public class ServerConfig {

    private static final ServerConfig instance = new ServerConfig();

    public String serverUrl;

    public static ServerConfig getInstance() {
        return instance;
    }
}
