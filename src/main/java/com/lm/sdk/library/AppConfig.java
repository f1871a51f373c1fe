// Settings of the SDK's library layer.
package com.lm.sdk.library;

public class AppConfig {

    /** System property naming the web service's base URL. */
    public static final String BASE_URL_PROPERTY = "com.lm.sdk.baseUrl";

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1/";

    /** The web service's base URL, ending in "/": the {@value #BASE_URL_PROPERTY} property, or loopback. */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }
}
