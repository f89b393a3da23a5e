/*
 * Gives a context whose resources use the language code saved by LanguageActivity, such as "en",
 * "ru" or "zh-hant" (Traditional Chinese). An empty code leaves the context as it is, so the
 * system language applies.
 */
package com.evnotro.socketassistant.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleWrapper {

    public static Context wrap(Context context, String language) {
        if (language.isEmpty()) {
            return context;
        }
        Locale locale = language.equals("zh-hant") ? Locale.TRADITIONAL_CHINESE : new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
