/*
 * Gathers the app's network calls and small format and validation helpers. The four send methods
 * differ only in the path prefix and in whether the callback's OnBefore and OnAfter run. Each one
 * goes through post, which blocks the calling thread on a synchronous call, parses the reply as a
 * JSON object and reports success or failure. getWeatherInfo also fetches and parses
 * synchronously, then maps the condition text to one of four icons. The other methods are
 * stateless checks and conversions for time zones, e-mail and MAC strings, the version name,
 * recursive deletion and clock times.
 */
package com.evsaza.solar.solarcharger.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evsaza.solar.solarcharger.R;
import com.evsaza.solar.solarcharger.network.MyHttpCallback;
import com.evsaza.solar.solarcharger.protocol.Api;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Tools {
    private static final String TAG = "Tools";
    public static final String SERVER_URL = "http://203.0.113.1:10001";
    public static final String APP_UPDATE = "/AppUpdate";
    public static final String WEATHER_URL = "http://wttr.in/";
    /**
     * The media type of every request body built in post.
     */
    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * Posts params as JSON to the cloud at Api.PREFIX + endpoint, on the calling thread, and hands
     * the reply to the callback between OnBefore and OnAfter.
     */
    public static void sendHttpMsg(Context context, Map<String, Object> params, String endpoint, MyHttpCallback callback) {
        post(SERVER_URL + Api.PREFIX + endpoint, params, callback, true);
    }

    /**
     * Same request as sendHttpMsg, but OnBefore and OnAfter are not called, so only OnSuccess or
     * OnFailure reaches the callback.
     */
    public static void sendHttpMsgWithoutLoading(Context context, Map<String, Object> params, String endpoint, MyHttpCallback callback) {
        post(SERVER_URL + Api.PREFIX + endpoint, params, callback, false);
    }

    /**
     * Uses the Api.PREFIX_RX path prefix instead of Api.PREFIX.
     */
    public static void sendRxHttpMsg(Context context, Map<String, Object> params, String endpoint, MyHttpCallback callback) {
        post(SERVER_URL + Api.PREFIX_RX + endpoint, params, callback, true);
    }

    /**
     * Posts to the fixed APP_UPDATE endpoint instead of a caller-given one.
     */
    public static void sendHttpMsgForUpdate(Context context, Map<String, Object> params, MyHttpCallback callback) {
        post(SERVER_URL + Api.PREFIX + APP_UPDATE, params, callback, true);
    }

    private static void post(String url, Map<String, Object> params, MyHttpCallback callback, boolean loading) {
        // With loading set, the callback sees OnBefore first. Once the blocking call returns, it
        // sees OnSuccess or OnFailure, then OnAfter last.
        if (callback != null && loading) {
            callback.OnBefore();
        }
        // json stays null on any failure, such as a network error, a null body or a reply that is
        // not a JSON object, and that null is what routes to OnFailure. The HTTP status is not
        // checked, so an error status with a JSON object body still reaches OnSuccess.
        JSONObject json = null;
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, new Gson().toJson(params))).build();
        // try-with-resources closes the response, and with it the body, whether parsing succeeds
        // or throws.
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            json = new JSONObject(response.body().string());
        } catch (Exception e) {
            Log.e(TAG, url + ": " + e.getMessage());
        }
        if (callback != null) {
            if (json != null) {
                callback.OnSuccess(json);
            } else {
                callback.OnFailure();
            }
            if (loading) {
                callback.OnAfter();
            }
        }
    }

    /**
     * Asks the weather service for the place nearest to lat/lon and its current condition, on the
     * calling thread.
     */
    public static void getWeatherInfo(Context context, double lat, double lon, WeatherInfoCallback callback) {
        // The coordinates go into the path as lat,lon using Java's default double formatting. The
        // reply is expected to be JSON, which the lines below parse.
        Request request = new Request.Builder().url(WEATHER_URL + lat + "," + lon + "?format=j1").build();
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // Only the first element of each array is read. A missing key or an empty array
            // throws, and the catch turns that into OnFailure.
            String city = json.getJSONArray("nearest_area").getJSONObject(0)
                    .getJSONArray("areaName").getJSONObject(0).getString("value");
            String weather = json.getJSONArray("current_condition").getJSONObject(0)
                    .getJSONArray("weatherDesc").getJSONObject(0).getString("value");
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), weatherIcon(weather));
            callback.OnSuccess(city, icon);
        } catch (Exception e) {
            Log.e(TAG, "weather: " + e.getMessage());
            callback.OnFailure();
        }
    }

    /**
     * Groups are checked in order and the first match wins. For example, "Light rain and snow"
     * contains snow, so it maps to snowy before rain is tested. Text that matches no keyword, such
     * as "Clear", maps to sunny. Locale.US keeps the lowercasing independent of the device locale.
     */
    private static int weatherIcon(String weather) {
        String w = weather.toLowerCase(Locale.US);
        if (w.contains("snow") || w.contains("blizzard") || w.contains("sleet") || w.contains("ice")) {
            return R.mipmap.snowy;
        } else if (w.contains("rain") || w.contains("drizzle") || w.contains("shower") || w.contains("thunder")) {
            return R.mipmap.rainy;
        } else if (w.contains("cloud") || w.contains("overcast") || w.contains("fog") || w.contains("mist")) {
            return R.mipmap.cloudy;
        }
        return R.mipmap.sunny;
    }

    public static boolean isWifiConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the Wi-Fi network's state counts. A phone online through mobile data alone returns
        // false.
        return wifi != null && wifi.isConnected();
    }

    /**
     * The time zone sent with the daily queries, e.g. "GMT+08:00".
     */
    public static String getCurrentTimeZone() {
        // The offset includes any daylight saving in effect now, and dividing millis by 60000
        // gives minutes. For example, UTC-03:30 gives -210 minutes: the sign is "-", 210 / 60 = 3
        // and 210 % 60 = 30, so the result is "GMT-03:30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static boolean mailChecker(String mail) {
        // Needs a local part of letters, digits and ._%+-, at least one dotted domain label, and a
        // final label of two or more letters. A null address returns false instead of throwing.
        return mail != null && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", mail);
    }

    /**
     * A device ID is its MAC as the charger reports it: six hex pairs joined by colons.
     */
    public static boolean macChecker(String mac) {
        // A null value returns false, and separators other than colons, such as hyphens, do not
        // match.
        return mac != null && Pattern.matches("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$", mac);
    }

    public static String packageVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package manager cannot find this package.
            return "";
        }
    }

    /**
     * Deletes depth-first, so each directory is emptied before its own delete. listFiles returns
     * null for a plain file, which ends the recursion. The boolean result of delete is not
     * checked.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Millis to "HH:mm", e.g. for the timer's T1 and T2.
     */
    public static String longToDate(long millis) {
        // Formats in the device's default time zone, so the same millis can show different clock
        // times in different zones. Each call builds its own SimpleDateFormat, so no formatter
        // instance is shared between threads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
