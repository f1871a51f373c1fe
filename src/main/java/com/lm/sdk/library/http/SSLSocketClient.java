package com.lm.sdk.library.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory and host check matching the accept-any-certificate trust manager that
 * ServerAPIClient hands to OkHttp together with this factory; the factory comes from the SSL
 * context ServerAPIClient.initSslContext sets up just before.
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory() {
        return ServerAPIClient.sslContext.getSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> true;
    }
}
