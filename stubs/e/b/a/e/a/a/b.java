/*
 * Stand-in for Play in-app updates (store service, not rebuilt): the update manager. Starting
 * the update flow starts the store's update screen for a result.
 */
package e.b.a.e.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;

public class b {

    public static final String UPDATE_ACTION = "e.b.a.e.a.a.UPDATE";

    private final Context context;

    b(Context context) {
        this.context = context.getApplicationContext();
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("play_update", Context.MODE_PRIVATE);
    }

    // Asks for the update info.
    public UpdateInfoTask a() {
        SharedPreferences preferences = preferences(context);
        return new UpdateInfoTask(new AppUpdateInfo(preferences.getInt("availability", 1), preferences.getInt("priority", 0)));
    }

    // Starts the update flow of the given type.
    public boolean b(AppUpdateInfo info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!info.a(updateType)) {
            return false;
        }
        activity.startActivityForResult(new Intent(UPDATE_ACTION).putExtra("updateType", updateType), requestCode);
        return true;
    }
}
