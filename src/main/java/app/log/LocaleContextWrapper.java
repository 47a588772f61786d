/*
 * Wraps a context so it uses a single given locale, and points AppHelper.appResources at the
 * wrapped resources so later lookups through AppHelper use that locale. createLocaleContext also
 * sets the default LocaleList for the whole process, not just for this context.
 */
package app.log;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;

import com.talrotia.library.android.util.AppHelper;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    private static Context createLocaleContext(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        // Both the single locale and the locale list are set, so code that reads either one sees
        // the same locale.
        config.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
        return context.createConfigurationContext(config);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale){
        context = createLocaleContext(context, newLocale);
        ContextWrapper contextWrapper = new LocaleContextWrapper(context);
        // Must run after the wrapper exists, because its resources are what carry the new
        // configuration.
        AppHelper.appResources = contextWrapper.getResources();
        return contextWrapper;
    }
}
