/*
 * Shows a bundled offline error page, picking the Russian or English HTML asset by
 * isRussianLocale.
 */
package com.talrotra.vmmo;

public class ConnectionErrorActivity extends BaseWebViewActivity {

    @Override
    protected String getAssetPath() {
        return (AppConfig.isRussianLocale())
                ? "html/error-page-ru.html"
                : "html/error-page-en.html";
    }
}
