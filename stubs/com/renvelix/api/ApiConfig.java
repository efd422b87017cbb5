// Stand-in for the offer-wall SDK's missing com.renvelix.api.ApiConfig. The offer wall's server is
// not rebuilt, so there are no server addresses.
package com.renvelix.api;

public class ApiConfig {

    private static final ApiConfig instance = new ApiConfig();

    public String baseUrl;
    public String trackUrl;

    public static ApiConfig getInstance() {
        return instance;
    }
}
