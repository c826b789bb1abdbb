/*
 * Fills in labels on the launcher screen: the app version, a server status line and an
 * active-connections/valid-until line read by reflection from a stored login model, and the device
 * IP plus current weather. apply does the synchronous parts first and writes loading placeholders
 * into the IP and weather labels. It then starts a background thread that asks ip-api.com for the
 * public IP and coordinates, falls back to a local interface address, asks Open-Meteo for the
 * current weather at those coordinates, and posts both results back to the UI thread. All view
 * writes go through setTextIfPresent, and each step catches its own errors, so a failure only
 * leaves a label unchanged or showing a fallback text.
 */
package com.fenvozo.livestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.fenvozo.livestore.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Updates visible labels on the launcher screen:
 * - version label
 * - server status label
 * - active connections / valid until line
 * - device IP and weather result
 */
public final class LandeNexVersionPatcher {

    private LandeNexVersionPatcher() {
    }

    /**
     * Each label is found by one of these ids, and the text written does not follow the id names:
     * the server status goes into txt_username, the IP into txt_url and the weather into
     * txt_expired.
     */
    private static final int ID_VERSION = R.id.txt_version;
    private static final int ID_SERVER_STATUS = R.id.txt_username;
    private static final int ID_DEVICE_INFO = R.id.txt_url;
    private static final int ID_WEATHER = R.id.txt_expired;
    private static final int ID_ACTIVE = R.id.txt_max_connections;

    /**
     * A null activity does nothing. Version and footer touch views directly on the calling thread,
     * so apply has to run on the UI thread.
     */
    public static void apply(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            setVersion(activity);
            setAccountFooter(activity);
            // Loading state for IP/weather until the background update finishes.
            setTextIfPresent(activity, ID_WEATHER, LandeNexLocalization.getText(activity, "bs_weather_loading"));
            setTextIfPresent(activity, ID_DEVICE_INFO, LandeNexLocalization.getText(activity, "bs_device_ip_loading"));
            // Started only after the placeholders are written, so the background result always
            // replaces them and is never overwritten by them.
            startNetworkUpdate(activity);
        } catch (Throwable ignored) {
        }
    }

    private static void setVersion(Activity activity) {
        try {
            // Flags 0 asks for basic package info only; a versionName of "2.3" shows as "v2.3",
            // and a missing or empty one leaves the label untouched.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (info != null && info.versionName != null && info.versionName.length() > 0) {
                setTextIfPresent(activity, ID_VERSION, "v" + info.versionName);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setAccountFooter(Activity activity) {
        // Declared outside the try so the expiry step can reuse the login object; any failure in
        // the first try returns, so login and both counts are always set once the expiry step
        // runs.
        Object login;
        String activeConnections;
        String maxConnections;
        try {
            // PreferenceHelper is loaded and constructed by reflection with the activity as its
            // Context; a missing class, constructor or getter returns before the status line is
            // written.
            Class<?> prefClass = Class.forName("com.fenvozo.livestore.helper.PreferenceHelper");
            Object preferenceHelper = prefClass.getConstructor(Context.class).newInstance(activity);
            Method getLogin = prefClass.getMethod("getSharedPreferenceLoginModel");
            login = getLogin.invoke(preferenceHelper);
            if (login == null) {
                return;
            }

            // A missing, null or empty status becomes "Unknown" before translateKnown maps it.
            String status = stringMethod(login, "getStatus", "Unknown");
            status = LandeNexLocalization.translateKnown(activity, status);
            setTextIfPresent(activity, ID_SERVER_STATUS, LandeNexLocalization.getText(activity, "bs_server_response") + "  " + status);

            // With both getters missing the footer shows "-/-"; with 3 active and 5 max it shows
            // "3/5".
            activeConnections = stringMethod(login, "getActive_cons", "-");
            maxConnections = stringMethod(login, "getMax_connections", "-");
        } catch (Throwable ignored) {
            return;
        }
        String validUntil = "Undefined";
        try {
            // getDate is looked up with a Long parameter, so invoke only succeeds when getExp_date
            // yields a Long; any other type or any failure keeps "Undefined".
            Method getExp = login.getClass().getMethod("getExp_date");
            Object expDate = getExp.invoke(login);
            if (expDate != null) {
                Class<?> utils = Class.forName("com.fenvozo.livestore.utils.Utils");
                Method getDate = utils.getMethod("getDate", Long.class);
                // getDate is static, so the receiver passed to invoke is null.
                Object date = getDate.invoke(null, expDate);
                if (date != null && date.toString().length() > 0) {
                    validUntil = date.toString();
                }
            }
        } catch (Throwable ignored) {
        }
        // The "Undefined" fallback goes through the same translation as a real date.
        validUntil = LandeNexLocalization.translateKnown(activity, validUntil);
        try {
            setTextIfPresent(activity, ID_ACTIVE, LandeNexLocalization.getText(activity, "bs_active") + "  " + activeConnections + "/" + maxConnections + "  " + LandeNexLocalization.getText(activity, "bs_valid_until") + "  " + validUntil);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Calls a public no-argument method by name and returns its toString; a missing method, a
     * thrown exception, a null result or empty text all yield defaultValue.
     */
    private static String stringMethod(Object source, String methodName, String defaultValue) {
        try {
            Method method = source.getClass().getMethod(methodName);
            Object value = method.invoke(source);
            if (value == null) {
                return defaultValue;
            }
            String text = value.toString();
            return text.length() > 0 ? text : defaultValue;
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    private static void startNetworkUpdate(final Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both coordinates start as NaN, which means no location; the weather request runs
                // only if both were parsed.
                String ip = null;
                String city = null;
                double lat = Double.NaN;
                double lon = Double.NaN;
                try {
                    String ipResponse = httpGet("http://ip-api.com/json/?fields=status,message,query,city,lat,lon,countryCode");
                    JSONObject ipJson = new JSONObject(ipResponse);
                    // Fields are read only when the response status is "success"; otherwise ip
                    // stays null and the local fallback runs.
                    if ("success".equalsIgnoreCase(ipJson.optString("status"))) {
                        ip = ipJson.optString("query", null);
                        city = ipJson.optString("city", null);
                        lat = ipJson.optDouble("lat", Double.NaN);
                        lon = ipJson.optDouble("lon", Double.NaN);
                    }
                } catch (Throwable ignored) {
                }

                // Fallback order: public IP from the service, then the first non-loopback local
                // IPv4, then the fixed "Unavailable".
                if (ip == null || ip.length() == 0) {
                    ip = getLocalIPv4();
                }
                if (ip == null || ip.length() == 0) {
                    ip = "Unavailable";
                }

                String weather = null;
                try {
                    if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
                        // Locale.US keeps a dot as decimal separator, so the query stays valid on
                        // devices whose locale uses a comma; %.4f turns 52.52 into 52.5200.
                        String url = String.format(
                                Locale.US,
                                "https://api.open-meteo.com/v1/forecast?latitude=%.4f&longitude=%.4f&current_weather=true",
                                lat,
                                lon
                        );
                        String weatherResponse = httpGet(url);
                        JSONObject weatherJson = new JSONObject(weatherResponse);
                        JSONObject current = weatherJson.optJSONObject("current_weather");
                        if (current != null) {
                            // A missing temperature is NaN and Math.round(NaN) is 0, so it shows
                            // as 0°C; a missing code is -1, which gives the cloud symbol and the
                            // label "Weather".
                            double temp = current.optDouble("temperature");
                            int code = current.optInt("weathercode", -1);
                            String condition = weatherLabel(code);
                            // A known city replaces the condition text; for example code 61, 12.6
                            // degrees and no city give the rain symbol followed by "13°C  Rain".
                            if (city != null && city.length() > 0) {
                                weather = weatherIcon(code) + " " + Math.round(temp) + "°C  " + city;
                            } else {
                                weather = weatherIcon(code) + " " + Math.round(temp) + "°C  " + condition;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                // Covers missing coordinates, a failed request and a response without
                // current_weather.
                if (weather == null || weather.length() == 0) {
                    weather = "☁ Weather unavailable";
                }

                final String finalIp = ip;
                final String finalWeather = weather;
                // Views may only be changed on the UI thread, so both results are posted there;
                // the finals above let the inner class capture them.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTextIfPresent(activity, ID_DEVICE_INFO, LandeNexLocalization.getText(activity, "bs_device_ip") + "  " + finalIp);
                        setTextIfPresent(activity, ID_WEATHER, finalWeather);
                    }
                });
            }
        }, "LandeNexWeatherIp");
        thread.start();
    }

    /**
     * Returns the whole response body as one string with line breaks dropped, which the JSON
     * parsing in callers does not need. Connect and read each time out after 6000 ms; an HTTP
     * error status makes getInputStream throw, and every exception reaches the caller after the
     * finally block closes what was opened.
     */
    private static String httpGet(String target) throws Exception {
        HttpURLConnection connection = null;
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(target);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "LandeNex/4.1 AndroidTV");
            stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            // Each close is guarded on its own so one failure doesn't skip the rest.
            try {
                if (reader != null) reader.close();
            } catch (Throwable ignored) {
            }
            try {
                if (stream != null) stream.close();
            } catch (Throwable ignored) {
            }
            try {
                if (connection != null) connection.disconnect();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
     * none exists or enumeration fails; getNetworkInterfaces may return null, which
     * Collections.list rejects with an exception caught here.
     */
    private static String getLocalIPv4() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> items = Collections.list(interfaces);
            for (NetworkInterface item : items) {
                List<InetAddress> addresses = Collections.list(item.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Maps an Open-Meteo weather code to a symbol using the ranges of weatherLabel, except that
     * code 3 and the fog codes 45 and 48 share the cloud; unmatched codes such as -1, 68 to 70 or
     * 83 to 94 fall back to the cloud.
     */
    private static String weatherIcon(int code) {
        if (code == 0) return "☀";
        if (code == 1 || code == 2) return "🌤";
        if (code == 3 || code == 45 || code == 48) return "☁";
        if ((code >= 51 && code <= 67) || (code >= 80 && code <= 82)) return "🌧";
        if (code >= 71 && code <= 77) return "❄";
        if (code >= 95) return "⛈";
        return "☁";
    }

    /**
     * Every code from 95 up counts as thunderstorm, so 96 and 99 also give "Thunderstorm";
     * unmatched codes give "Weather".
     */
    private static String weatherLabel(int code) {
        if (code == 0) return "Clear";
        if (code == 1 || code == 2) return "Partly cloudy";
        if (code == 3) return "Cloudy";
        if (code == 45 || code == 48) return "Fog";
        if ((code >= 51 && code <= 67) || (code >= 80 && code <= 82)) return "Rain";
        if (code >= 71 && code <= 77) return "Snow";
        if (code >= 95) return "Thunderstorm";
        return "Weather";
    }

    /**
     * A null text leaves the view as it is, and ids that are missing or belong to a non-TextView
     * are ignored. A label that is found is also made visible, so a label hidden in the layout
     * appears once text arrives.
     */
    private static void setTextIfPresent(Activity activity, int id, String text) {
        if (activity == null || text == null) {
            return;
        }
        try {
            View view = activity.findViewById(id);
            if (view instanceof TextView) {
                view.setVisibility(View.VISIBLE);
                ((TextView) view).setText(text);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Wraps apply so it can be queued wherever a Runnable is accepted; it holds the activity until
     * it runs.
     */
    public static final class ApplyRunnable implements Runnable {
        private final Activity activity;

        public ApplyRunnable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            LandeNexVersionPatcher.apply(activity);
        }
    }
}
