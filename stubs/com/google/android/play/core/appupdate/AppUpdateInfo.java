/*
 * Stand-in for Play in-app updates (store service, not rebuilt): what the store says of an update.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {

    private final int availability;
    private final int priority;

    AppUpdateInfo(int availability, int priority) {
        this.availability = availability;
        this.priority = priority;
    }

    // Whether an update of the given AppUpdateType can start: one is available or in progress.
    public boolean isUpdateTypeAllowed(int updateType) {
        // The update type is ignored here, while the library can allow one type of flow and not
        // the other.
        return availability == UpdateAvailability.UPDATE_AVAILABLE
                || availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
    }

    public int updateAvailability() {
        return availability;
    }

    // The update's priority, 0 to 5.
    public int updatePriority() {
        return priority;
    }
}
