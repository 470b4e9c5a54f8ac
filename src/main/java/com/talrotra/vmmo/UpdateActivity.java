/*
 * Before the game starts, on creation it saves a default server for dual-language builds when none
 * is stored, and records the current version code. On every resume, on Google Play installs
 * running Lollipop or later, it asks Play Core for update info. It launches an immediate update
 * for top-priority releases, or resumes one already in progress. onActivityResult only reports a
 * failed or declined flow with a toast.
 */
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

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateActivity extends Activity {

    private static final String TAG = "UpdateActivity";

    private static final int UPDATE_REQUEST_CODE = 101414;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppConfig.isTrue(AppConfig.ConfigKey.FEATURE_DUAL_LANG) && ConnectionUtils.getDefaultServer(this) == null) {
            // A first install gets the configured default language, and an existing install
            // without a saved server gets "RU".
            final String lang = InstallState.isFirstInstall(this) ? AppConfig.getDefaultLang() : "RU";
            ConnectionUtils.saveDefaultServer(this, lang);
        }
        // The previous saved version is logged before the new version code overwrites it below.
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


        final AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
        // The listener runs later and only on success. A failed lookup is silently ignored.
        updateManager.getAppUpdateInfo().addOnSuccessListener(updateInfo -> {
                Log.i(TAG, "updateAvailability=" + updateInfo.updateAvailability()
                        + " updatePriority=" + updateInfo.updatePriority());

                // Play Core priorities run from 0 to 5, so only releases at the top priority force
                // an immediate update. Lower priorities are skipped here.
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                        && updateInfo.updatePriority() >= 5 /* if High priority */) {
                    try {
                        updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, UpdateActivity.this, UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Cannot init app update", e);
                    }
                }

                // A flow that the app started earlier and that was interrupted is resumed as an
                // immediate update whatever its priority.
                if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // an interrupted update is resumed
                    try {
                        updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, UpdateActivity.this, UPDATE_REQUEST_CODE);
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
                // Any result other than OK, including the user declining, only shows a toast
                // asking them to update next time, and the activity continues.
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
