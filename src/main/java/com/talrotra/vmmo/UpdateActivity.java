package com.talrotra.vmmo;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talrotra.vmmo.util.ConnectionUtils;
import com.talrotra.vmmo.util.InstallState;

import e.b.a.e.a.a.b;
import e.b.a.e.a.a.c_2;

public class UpdateActivity extends Activity {

    private static final String TAG = "UpdateActivity";

    private static final int UPDATE_REQUEST_CODE = 101414;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppConfig.isTrue(AppConfig.ConfigKey.FEATURE_DUAL_LANG) && ConnectionUtils.getDefaultServer(this) == null) {
            final String lang = InstallState.isFirstInstall(this) ? AppConfig.getDefaultLang() : "RU";
            ConnectionUtils.saveDefaultServer(this, lang);
        }
        Log.e(TAG, "Last saved version: " + ConnectionUtils.getLastSavedVersion(this));

        super.onCreate(savedInstanceState);

        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ConnectionUtils.saveVersionCode(this, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't get versionCode");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!AppConfig.isGooglePlayInstall()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }


        final b updateManager = c_2.a(this);
        updateManager.a().c(updateInfo -> {
                Log.i(TAG, "updateAvailability=" + updateInfo.c()
                        + " updatePriority=" + updateInfo.d());

                if (updateInfo.c() == 2
                        && updateInfo.a(1)
                        && updateInfo.d() >= 5 /* if High priority */) {
                    try {
                        updateManager.b(updateInfo, 1, UpdateActivity.this, UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Cannot init app update", e);
                    }
                }

                if (updateInfo.c() == 3) {
                    // an interrupted update is resumed
                    try {
                        updateManager.b(updateInfo, 1, UpdateActivity.this, UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Cannot resume app update", e);
                    }
                }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case UPDATE_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    Log.e(TAG, "Update flow failed! Result code: " + resultCode);
                    Toast.makeText(getApplicationContext(), "Пожалуйста обновите игру в следующий раз", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
