/*
 * Resolves string resources by name in the language stored in preferences, and falls back to the
 * name itself when the lookup fails. getLanguageCode chooses the code, and getText builds a
 * context for that locale to look up the resource. setText and translateKnown build on getText,
 * for views looked up by id name and for a few fixed status words.
 */
package com.fenvozo.livestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.fenvozo.livestore.helper.PreferenceHelper;

import java.util.Locale;

public final class LandeNexLocalization {
    private LandeNexLocalization() {}

    public static String getLanguageCode(Context context) {
        String code = new PreferenceHelper(context).getSharedPreferenceLanguageCode();
        // An absent or empty preference defaults to Croatian. The stored code gr is turned into
        // el, the ISO code Locale uses for Greek.
        if (code == null || code.isEmpty()) return "hr";
        if ("gr".equalsIgnoreCase(code)) return "el";
        return code;
    }

    public static String getText(Context context, String name) {
        try {
            String code = getLanguageCode(context);
            Locale locale = new Locale(code);
            // The configuration is copied so the locale change applies only to the temporary
            // context, not to the activity's own resources.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            Context localized = context.createConfigurationContext(configuration);
            // getIdentifier returns 0 when no string with this name exists.
            int resId = localized.getResources().getIdentifier(name, "string", localized.getPackageName());
            if (resId != 0) {
                return localized.getString(resId);
            }
        } catch (Throwable ignored) {
        }
        // On a missing resource or any error, the key itself is returned; for example,
        // "bs_unknown" would be displayed as-is.
        return name;
    }

    public static void setText(Activity activity, String viewIdName, String stringName) {
        try {
            int id = activity.getResources().getIdentifier(viewIdName, "id", activity.getPackageName());
            // An unknown id name, a view that is not a TextView, or any exception leaves the
            // screen unchanged.
            if (id == 0) return;
            View view = activity.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(getText(activity, stringName));
            }
        } catch (Throwable ignored) {
        }
    }

    public static String translateKnown(Context context, String value) {
        if (value == null) return null;
        // Matching ignores case, and any other value is returned unchanged. Both "Unknown" and
        // "Undefined" map to the same key.
        if ("Active".equalsIgnoreCase(value)) return getText(context, "bs_status_active");
        if ("unlimited".equalsIgnoreCase(value)) return getText(context, "bs_unlimited");
        if ("Unknown".equalsIgnoreCase(value) || "Undefined".equalsIgnoreCase(value)) return getText(context, "bs_unknown");
        return value;
    }
}
