package com.lm.sdk.library.http;

import Of.g_2;

import java.util.List;

import okhttp3.j_2;

public interface CookieStore {

    void add(j_2 uri, List<g_2> cookie);

    List<g_2> get(j_2 uri);

    List<g_2> getCookies();

    boolean remove(j_2 uri, g_2 cookie);

    boolean removeAll();
}
