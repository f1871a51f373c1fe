/*
 * Stores OkHttp cookies in a CookieStore. Cookies from each response go to the store under that
 * response's URL. Each request gets back only the stored cookies that are still valid and match
 * its URL. Both methods lock the jar, so a save and a load never overlap.
 */
package com.lm.sdk.library.http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {

    private final CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // the store keeps and later extends the list it is given, so it gets a modifiable copy
        cookieStore.add(url, new ArrayList<>(cookies));
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookieStore.get(url)) {
            // Expired cookies are skipped here but stay in the store. A cookie whose expiry equals
            // the current millisecond counts as expired.
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
