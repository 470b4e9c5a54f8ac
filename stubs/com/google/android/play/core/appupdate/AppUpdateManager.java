/*
 * Stand-in for Play in-app updates (store service, not rebuilt): the update manager. Starting
 * the update flow starts the store's update screen for a result.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    public static final String UPDATE_ACTION = "com.google.android.play.core.appupdate.UPDATE";

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("play_update", Context.MODE_PRIVATE);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        SharedPreferences preferences = preferences(context);
        return new Task<>(new AppUpdateInfo(preferences.getInt("availability", UpdateAvailability.UPDATE_NOT_AVAILABLE), preferences.getInt("priority", 0)));
    }

    // Starts the update flow of the given AppUpdateType.
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(updateType)) {
            return false;
        }
        // Starts an implicit UPDATE_ACTION intent rather than sending the store's intent sender,
        // and the same info can start the flow again, which the library refuses.
        activity.startActivityForResult(new Intent(UPDATE_ACTION).putExtra("updateType", updateType), requestCode);
        return true;
    }
}
