package com.lm.sdk.library.http;

import Of.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.j_2;

public class MemoryCookieStore implements CookieStore {
    private final HashMap<String, List<g_2>> allCookies;

    public MemoryCookieStore() {
        allCookies = new HashMap<>();
    }

    @Override
    public void add(j_2 uri, List<g_2> cookies) {

        List<g_2> targetCookies = allCookies.get(uri.h());
        if (targetCookies != null) {
            Iterator<g_2> newCookies = cookies.iterator();
            while (newCookies.hasNext()) {
                g_2 newCookie = newCookies.next();
                String newCookieName = newCookie.g();
                // drop stored cookies that share a name with the incoming one
                Iterator<g_2> oldCookies = targetCookies.iterator();
                while (newCookieName != null && oldCookies.hasNext()) {
                    g_2 oldCookie = oldCookies.next();
                    String oldCookieName = oldCookie.g();
                    if (oldCookieName != null) {
                        if (newCookieName.equals(oldCookieName)) {
                            oldCookies.remove();
                        }
                    }
                }
            }
            targetCookies.addAll(cookies);
        } else {
            allCookies.put(uri.h(), cookies);
        }
    }

    @Override
    public List<g_2> get(j_2 uri) {
        List<g_2> targetCookies = allCookies.get(uri.h());
        if (targetCookies == null) {
            targetCookies = new ArrayList<g_2>();
            allCookies.put(uri.h(), targetCookies);
        }
        return targetCookies;
    }

    @Override
    public List<g_2> getCookies() {
        List<g_2> allCookiesList = new ArrayList<>();
        for (String uri : allCookies.keySet()) {
            allCookiesList.addAll(allCookies.get(uri));
        }
        return allCookiesList;
    }

    @Override
    public boolean remove(j_2 uri, g_2 cookie) {
        List<g_2> targetCookies = allCookies.get(uri.h());
        if (cookie != null) {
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
