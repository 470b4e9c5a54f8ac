/*
 * Stand-in for androidx.core (NotificationCompat, served only outside Maven Central): the
 * notification builder, on android.app.Notification.Builder with the given channel.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class i_2 {

    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        // The small icon; a notification without one is refused.
        public e_2 o(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // The title.
        public e_2 k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        // The text.
        public e_2 j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        // Cancel on tap.
        public e_2 f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        // What a tap opens.
        public e_2 i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
