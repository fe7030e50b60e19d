/*
 * Replacement for OkHttpUtils' PersistentCookieStore (see OkHttpUtils): keeps cookies per host in
 * the app's SharedPreferences, one "Set-Cookie" line each, so they outlive a restart.
 */
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    public void add(HttpUrl url, List<Cookie> cookies) {
        Set<String> stored = new HashSet<>(cookiePrefs.getStringSet(url.host(), new HashSet<String>()));
        for (Cookie cookie : cookies) {
            for (String line : new ArrayList<>(stored)) {
                Cookie old = Cookie.parse(url, line);
                if (old == null || old.name().equals(cookie.name())) {
                    stored.remove(line);
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                stored.add(cookie.toString());
            }
        }
        cookiePrefs.edit().putStringSet(url.host(), stored).apply();
    }

    public List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String line : cookiePrefs.getStringSet(url.host(), new HashSet<String>())) {
            Cookie cookie = Cookie.parse(url, line);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
