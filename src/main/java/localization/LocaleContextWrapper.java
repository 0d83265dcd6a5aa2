/*
 * Switches a context to a locale by copying its current configuration, setting the locale on the
 * copy and creating a new context from it. The original context's resources keep their own locale.
 */
package localization;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use the given locale.
 */
public final class LocaleContextWrapper {

    private LocaleContextWrapper() {
    }

    public static Context wrap(Context context, Locale locale) {
        // This also changes the JVM's default locale, which affects formatting across the whole
        // process, not just the returned context.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
