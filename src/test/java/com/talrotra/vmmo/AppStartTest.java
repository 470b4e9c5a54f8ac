/*
 * Robolectric tests of application start and AppConfig. They check that the shipped config is
 * loaded at start, and that init refuses a missing file or missing or blank required keys. They
 * also check that localized keys follow the stored server language, and how the default language
 * is derived from the default Locale. Tests change the Locale and load other configs, so each one
 * is undone afterwards.
 */
package com.talrotra.vmmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.talrotra.vmmo.AppConfig.ConfigKey;
import com.talrotra.vmmo.util.ConnectionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // Runs after every test. Without resetting the Locale and re-running init on the real
        // application, a later test would inherit a swapped config or a foreign default language.
        Locale.setDefault(Locale.US);
        AppConfig.init(app);
    }

    @Test
    public void appStartLoadsTheShippedConfig() {
        // The application Robolectric created is GamesOnlineApp, and getInstance returns that same
        // object. Its shipped config reports a GooglePlay install with VK enabled.
        assertTrue(app instanceof GamesOnlineApp);
        assertEquals(app, GamesOnlineApp.getInstance());
        assertEquals("GooglePlay", AppConfig.getValue(ConfigKey.INSTALLATION_SOURCE));
        assertTrue(AppConfig.isGooglePlayInstall());
        assertTrue(AppConfig.isTrue(ConfigKey.VK_INTEGRATION_ENABLED));
        // AppMetrica refuses reports until the app start has activated it.
        com.yandex.metrica.YandexMetrica.reportEvent("app_start_test");
    }

    /**
     * Builds a context whose assets come from a temporary zip holding only
     * assets/config.properties with the given text. This lets AppConfig.init be fed any config.
     */
    private static Context withConfig(Context base, String config) throws Exception {
        File apk = File.createTempFile("config", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/config.properties"));
            zip.write(config.getBytes(StandardCharsets.UTF_8));
        }
        // The AssetManager constructor and addAssetPath are not public API, so they are reached by
        // reflection. The zip is laid out like an APK so its assets folder resolves.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new ContextWrapper(base) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    /**
     * Passes only if init throws IllegalStateException whose message contains the expected key. A
     * config that is accepted fails the test through fail.
     */
    private static void assertRefused(Context context, String expectedKey) {
        try {
            AppConfig.init(context);
            fail("config accepted");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expectedKey));
        }
    }

    @Test
    public void initRefusesMissingFileAndMissingOrBlankRequiredKeys() throws Exception {
        // The system AssetManager holds no app assets, so config.properties is missing and the
        // message must mention assets/.
        assertRefused(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return AssetManager.getSystem();
            }
        }, "assets/");
        // A minimal single-language config with every required key. It has no AppMetrica key and a
        // Site install source, which the asserts below read back as null and false.
        String single = "base64.key=k\ninstallation.source=Site\nvk.integration.enabled=false\nfb.integration.enabled=false\n"
                + "oauth.passport.app.id=1\nentry.point=https://game.example/\nurl.home=https://game.example/\n"
                + "url.logout=logout\ncookie.virus.key=v\n";
        AppConfig.init(withConfig(app, single));
        assertEquals("https://game.example/", AppConfig.getValue(ConfigKey.URL_HOME));
        assertNull(AppConfig.getValue(ConfigKey.APP_METRICA_KEY));
        assertFalse(AppConfig.isGooglePlayInstall());
        // A value of a single space counts as blank and is refused.
        assertRefused(withConfig(app, single.replace("cookie.virus.key=v", "cookie.virus.key= ")), "cookie.virus.key");
        // In dual-language mode each localized key needs both variants.
        assertRefused(withConfig(app, single + "feature.dual.lang.enabled=TRUE\n"), "oauth.passport.app.id.ru");
    }

    @Test
    public void localizedKeysFollowTheStoredServerLanguage() {
        // The language is written through ConnectionUtils and read back with no re-init. AppConfig
        // therefore picks the RU or EN variant at read time: RU gives the plain home host and EN
        // the en host.
        ConnectionUtils.saveDefaultServer(app, "RU");
        assertEquals("https://game.example/", AppConfig.getValue(ConfigKey.URL_HOME));
        assertTrue(AppConfig.isRussianLocale());
        ConnectionUtils.saveDefaultServer(app, "EN");
        assertEquals("https://en.game.example/", AppConfig.getValue(ConfigKey.URL_HOME));
        // Keys that are not localized read the bare name whatever the language.
        assertEquals("ptxVirus", AppConfig.getValue(ConfigKey.COOKIE_VIRUS_KEY));
        // No stored language falls back to English.
        ConnectionUtils.saveDefaultServer(app, null);
        // With the stored language removed, isRussianLocale is false.
        assertFalse(AppConfig.isRussianLocale());
    }

    @Test
    public void defaultLanguageTakesTheCountryFirstThenTheLanguage() {
        // The country decides first: en with KZ gives RU, and ru with DE gives EN. Without a
        // country the language decides, so uk gives RU and fr gives EN.
        Locale.setDefault(new Locale("en", "KZ"));
        assertEquals("RU", AppConfig.getDefaultLang());
        Locale.setDefault(new Locale("ru", "DE"));
        assertEquals("EN", AppConfig.getDefaultLang());
        Locale.setDefault(new Locale("uk"));
        assertEquals("RU", AppConfig.getDefaultLang());
        Locale.setDefault(new Locale("fr"));
        assertEquals("EN", AppConfig.getDefaultLang());
    }
}
