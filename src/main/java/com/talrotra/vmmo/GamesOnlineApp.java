/*
 * Application entry that prepares shared state before any activity runs. It publishes itself as a
 * static instance and loads AppConfig. It then activates Yandex Metrica when a key is configured,
 * and VK when enabled.
 */
package com.talrotra.vmmo;

import android.app.Application;
import android.util.Log;

import com.talrotra.vmmo.AppConfig.ConfigKey;
import com.talrotra.vmmo.util.ConnectionUtils;
import com.talrotra.vmmo.util.InstallState;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKTokenExpiredHandler;

public class GamesOnlineApp extends Application {

    private static GamesOnlineApp currentInstance;

    public static GamesOnlineApp getInstance() {
        return currentInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppConfig.init so that later code reaching the app through getInstance, such
        // as AppConfig.isRussianLocale, finds it.
        currentInstance = this;

        AppConfig.init(getApplicationContext());

        // The key is optional; a null value leaves Metrica off.
        String appMetricaKey = AppConfig.getValue(AppConfig.ConfigKey.APP_METRICA_KEY);
        if (appMetricaKey != null) {
            // Activations after the first install are reported as updates.
            com.yandex.metrica.YandexMetricaConfig config = com.yandex.metrica.YandexMetricaConfig.newConfigBuilder(appMetricaKey)
                    .handleFirstActivationAsUpdate(!InstallState.isFirstInstall(this))
                    .build();

            com.yandex.metrica.YandexMetrica.activate(getApplicationContext(), config);
            com.yandex.metrica.YandexMetrica.enableActivityAutoTracking(this);
        }

        if (AppConfig.isTrue(ConfigKey.VK_INTEGRATION_ENABLED)) {
            VK.addTokenExpiredHandler(new VKTokenExpiredHandler() {
                @Override
                public void onTokenExpired() {
                    // Clearing the saved token stops MainWebActivity from signing in with it,
                    // since that path needs a stored token.
                    ConnectionUtils.saveVkToken(GamesOnlineApp.this.getApplicationContext(), null);
                    Log.d("VKTokenExpiredHandler", "VKTokenExpiredHandler.onTokenExpired fired");
                }
            });

            VK.initialize(getApplicationContext());
        }
    }
}
