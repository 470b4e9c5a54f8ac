/*
 * Stand-in for Play in-app updates (store service, not rebuilt): what the store says of an update.
 */
package e.b.a.e.a.a;

public class AppUpdateInfo {

    private final int availability;
    private final int priority;

    AppUpdateInfo(int availability, int priority) {
        this.availability = availability;
        this.priority = priority;
    }

    // Whether the update type (0 flexible, 1 immediate) can start: an update is available or in
    // progress.
    public boolean a(int updateType) {
        return availability == 2 || availability == 3;
    }

    // The availability: 1 none, 2 available, 3 in progress.
    public int c() {
        return availability;
    }

    // The update's priority, 0 to 5.
    public int d() {
        return priority;
    }
}
