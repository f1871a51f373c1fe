/*
 * Keeps OkHttp cookies in memory, grouped by request host, under the CookieStore contract. add
 * replaces same-named cookies for a host, get hands back the live list for a host, and getCookies
 * flattens the lists of all hosts into a new list.
 */
package com.lm.sdk.library.http;

import okhttp3.Cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
    /**
     * Keys are HttpUrl.host() values, so cookies are not split by path or port.
     */
    private final HashMap<String, List<Cookie>> allCookies;

    public MemoryCookieStore() {
        allCookies = new HashMap<>();
    }

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {

        // Example: stored [a=1, b=2] plus incoming [b=3, c=4] removes b=2 and leaves [a=1, b=3,
        // c=4]; two same-named cookies within one incoming batch are both kept.
        List<Cookie> targetCookies = allCookies.get(uri.host());
        if (targetCookies != null) {
            Iterator<Cookie> newCookies = cookies.iterator();
            while (newCookies.hasNext()) {
                Cookie newCookie = newCookies.next();
                String newCookieName = newCookie.name();
                // drop stored cookies that share a name with the incoming one
                Iterator<Cookie> oldCookies = targetCookies.iterator();
                while (newCookieName != null && oldCookies.hasNext()) {
                    Cookie oldCookie = oldCookies.next();
                    String oldCookieName = oldCookie.name();
                    if (oldCookieName != null) {
                        if (newCookieName.equals(oldCookieName)) {
                            oldCookies.remove();
                        }
                    }
                }
            }
            targetCookies.addAll(cookies);
        } else {
            // The caller's list object itself is stored, so later add calls for this host append
            // into it.
            allCookies.put(uri.host(), cookies);
        }
    }

    @Override
    public List<Cookie> get(HttpUrl uri) {
        List<Cookie> targetCookies = allCookies.get(uri.host());
        if (targetCookies == null) {
            // An empty list is stored so that the returned list stays tied to the map and later
            // additions show up in it.
            targetCookies = new ArrayList<Cookie>();
            allCookies.put(uri.host(), targetCookies);
        }
        return targetCookies;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> allCookiesList = new ArrayList<>();
        for (String uri : allCookies.keySet()) {
            allCookiesList.addAll(allCookies.get(uri));
        }
        return allCookiesList;
    }

    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> targetCookies = allCookies.get(uri.host());
        if (cookie != null) {
            // Matches by Cookie.equals within this host's list only.
            return targetCookies.remove(cookie);
        } else {
            return false;
        }
    }

    @Override
    public boolean removeAll() {
        allCookies.clear();
        return true;
    }
}
