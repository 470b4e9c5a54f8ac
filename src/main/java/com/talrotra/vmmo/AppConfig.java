/*
 * Loads key/value settings from a properties file in the app assets and serves them through the
 * ConfigKey enum. init must run first: it fills the static Properties, reads the dual-language
 * flag, and throws IllegalStateException when a required key is empty; getValue throws until init
 * has succeeded. When dual language is on, localized keys resolve to a ".ru" or ".en" variant
 * chosen by isRussianLocale, which reads the saved default server through the application
 * instance. getDefaultLang separately maps the device locale to "RU" or "EN".
 */
package com.talrotra.vmmo;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.talrotra.vmmo.util.ConnectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class AppConfig {

    private static final String CONFIG_FILE_NAME = "config.properties";
    /**
     * Stays null until init succeeds, and is reset to null when reading the asset fails.
     */
    private static Properties properties;
    /**
     * Set only by init; it decides whether localized keys get a language suffix.
     */
    private static boolean dualLangEnabled = false;

    private static final String[] platformCountries = { "AZ", "AM", "BY", "GE", "KZ", "KG", "LV", "LT", "MD", "RU", "TJ", "TM", "UZ", "UA", "EE" };
    private static final Set<String> platformCountrySet = new HashSet<>(Arrays.asList(platformCountries));

    private static final String[] languages = { "ru", "uk", "be", "kk"};
    private static final Set<String> languageSet = new HashSet<>(Arrays.asList(languages));

    //Check that property is present in Config file: property value should be not null or empty
    private static void requireProperty(String key) {
        // Blank values count as missing, so a key set to spaces fails the same way as an absent
        // one.
        String property = properties.getProperty(key);

        if (property == null || property.trim().length() == 0) {
            throw new IllegalStateException("Cannot find property(should be not empty): " + key);
        }
    }

    //Check that property equals "true", ignoring case
    public static boolean isTrue(ConfigKey key) {
        // An absent key reads as null and gives false, as does any text other than "true" in any
        // letter case.
        String value = getValue(key);
        return Boolean.TRUE.toString().equalsIgnoreCase(value);
    }

    /**
     * Each constant holds the property name, whether init must find a non-empty value for it, and
     * whether it has per-language variants. Keys that are not required can read back as null.
     */
    public enum ConfigKey {

        STORE_BASE64_KEY("base64.key", true, false),
        INSTALLATION_SOURCE("installation.source", true, false),
        APP_METRICA_KEY("yandex.app.metrica.key", false, false),
        FEATURE_DUAL_LANG("feature.dual.lang.enabled", false, false),
        FEATURE_RATE_ME_ENABLED("feature.rate.me.enabled", false, false),
        VK_INTEGRATION_ENABLED("vk.integration.enabled", true, false),
        FB_INTEGRATION_ENABLED("fb.integration.enabled", true, false),

        OAUTH_PASSPORT_APP_ID("oauth.passport.app.id", true, true),
        ENTRY_POINT("entry.point", true, true),
        URL_HOME("url.home", true, true),
        URL_HOME_AUTHORIZED("url.home.authorized", false, true),
        URL_HOME_CONTAINS("url.home.authorized.contains", false, true),
        URL_HOME_NOT_AUTHORIZED("url.home.not.authorized", false, true),
        URL_LOGOUT("url.logout", true, false),
        COOKIE_VIRUS_KEY("cookie.virus.key", true, false);

        private final String key;
        private final boolean required;
        private final boolean localized;

        ConfigKey(String key, boolean required, boolean localized) {
            this.key = key;
            this.required = required;
            this.localized = localized;
        }
    }

    public static String getValue(ConfigKey key) {

        if (properties == null) {
            throw new IllegalStateException("Please invoke init method before");
        }

        // With dual language on, ENTRY_POINT resolves to "entry.point.ru" or "entry.point.en", and
        // the plain "entry.point" property is never read.
        if (dualLangEnabled && key.localized) {
            String lang = isRussianLocale() ? ".ru" : ".en";
            return properties.getProperty(key.key + lang);
        } else {
            return properties.getProperty(key.key);
        }
    }

    public static boolean isGooglePlayInstall() {
        return "GooglePlay".equals(AppConfig.getValue(ConfigKey.INSTALLATION_SOURCE));
    }

    //Loads the properties from the Config file and checks that every required key
    //(with ".ru" and ".en" variants for localized keys when dual lang is enabled) has a non-empty value
    public static void init(Context context) {
        AssetManager assetManager = context.getAssets();

        properties = new Properties();
        try (InputStream inputStream = assetManager.open(CONFIG_FILE_NAME)) {
            properties.load(inputStream);

            // Read before the required-key loop because the flag decides which property names that
            // loop checks.
            String dualLang = properties.getProperty(ConfigKey.FEATURE_DUAL_LANG.key);
            dualLangEnabled = Boolean.TRUE.toString().equalsIgnoreCase(dualLang);

        } catch (IOException e) {
            properties = null;
            Log.e("Config", e.toString());
            throw new IllegalStateException("Unable read file assets/CONFIG_FILE_NAME");
        }

        for (ConfigKey key : ConfigKey.values()) {

            if (key.required) {
                if (dualLangEnabled && key.localized) {
                    requireProperty(key.key + ".ru");
                    requireProperty(key.key + ".en");
                } else {
                    requireProperty(key.key);
                }
            }
        }
    }

    /**
     * Country takes priority: a device in "KZ" gives "RU" whatever its language. Only an empty
     * country falls back to the language list, so "be" with no country also gives "RU". Anything
     * else gives "EN".
     */
    public static String getDefaultLang() {
        String country = Locale.getDefault().getCountry();

        if (country != null && !country.isEmpty()) {
            return platformCountrySet.contains(country) ? "RU" : "EN";
        } else {
            String language = Locale.getDefault().getLanguage();
            return languageSet.contains(language) ? "RU" : "EN";
        }
    }

    public static boolean isRussianLocale() {

        // With dual language off, every caller is treated as Russian, including the error and rate
        // pages when they pick their asset.
        if (!dualLangEnabled) {
            return true;
        }

        String serverLang = ConnectionUtils.getDefaultServer(GamesOnlineApp.getInstance());

        // A null server value means no server choice has been saved yet; localized lookups then
        // use the ".en" variant.
        if (serverLang == null) {
            Log.e("Config", "Server Lang can not be NULL. Must init UpdateActivity.onCreate");
            return false;
        } else {
            return "RU".equals(serverLang);
        }
    }

}
