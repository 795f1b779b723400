package in.weldalix.cconnect.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The channel push notifications are posted on, created on Android 8+ with the given name (the
 * app's label when null) and importance.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "cconnect_notifications";

    public NotificationHelper(Context context, String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = channelName != null ? channelName : context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, name, importance));
        }
    }
}
