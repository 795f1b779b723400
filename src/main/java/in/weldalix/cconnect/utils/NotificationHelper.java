package in.weldalix.cconnect.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.SplashScreen;
import in.weldalix.cconnect.model_beans.NotificationBean;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Posts push notifications on one channel, created on Android 8+ with the given name (the app's
 * label when null) and importance. A tap opens SplashScreen. Each one is kept for the
 * notification list (AppPreferences.getNotifications).
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "cconnect_notifications";

    private Context context;
    private String channelId;

    public NotificationHelper(Context context, String channelId, String channelName, int importance) {
        this.context = context;
        this.channelId = channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = channelName != null ? channelName : context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, name, importance));
        }
    }

    /**
     * Shows imageUrl as a big picture when it loads, otherwise the description as big text. Runs
     * the image download on the calling thread, so it must not be the main thread.
     */
    public void sendNotification(String title, String description, String ticker, String imageUrl, String deepLink, String notificationId) {
        Intent intent = new Intent(context, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = Integer.parseInt(notificationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(description)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Bitmap picture = null;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            try {
                InputStream input = new URL(imageUrl).openStream();
                picture = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(description));
        } else if (description != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
        AppPreferences.addNotification(context, new NotificationBean(title, description, imageUrl,
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date())));
    }
}
