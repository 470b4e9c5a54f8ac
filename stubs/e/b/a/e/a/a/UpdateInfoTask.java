/*
 * Stand-in for Play in-app updates (store service, not rebuilt): the pending update info, handed
 * to a success listener.
 */
package e.b.a.e.a.a;

public class UpdateInfoTask {

    public interface OnSuccessListener {
        void onSuccess(AppUpdateInfo info);
    }

    private final AppUpdateInfo info;

    UpdateInfoTask(AppUpdateInfo info) {
        this.info = info;
    }

    // Adds a success listener.
    public UpdateInfoTask c(OnSuccessListener listener) {
        listener.onSuccess(info);
        return this;
    }
}
