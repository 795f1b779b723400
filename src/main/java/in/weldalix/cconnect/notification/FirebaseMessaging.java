/*
 * For each message, onMessageReceived reads text fields from the data map, appends a timestamped
 * NotificationBean to AppPreferences, downloads an image if one is named, and hands everything to
 * showNotification. showNotification packs the instance fields and title into SplashScreen extras
 * and posts the notification. NotificationIds supplies increasing ints for both the PendingIntent
 * request code and the notify id.
 */
package in.weldalix.cconnect.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.SplashScreen;
import in.weldalix.cconnect.model_beans.NotificationBean;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.NotificationHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns each incoming data message into a notification and opens SplashScreen when one is tapped.
 */
public class FirebaseMessaging extends FirebaseMessagingService {
    /**
     * Reset for each message, so an absent or failed image never shows the previous message's
     * picture.
     */
    private Bitmap largeIcon;
    /**
     * Read by showNotification as intent extras; the ints default to 0 and the strings to null
     * until something assigns them.
     */
    private int parentId, childTabId, storeId;
    private String  notificationId,contentId, clickUrl;

    public FirebaseMessaging() {
    }

    @SuppressLint("NewApi")
    private void showNotification(Bitmap bitmap,String title, String body, String description, String ticker, String deepLink) {

        Intent intent = new Intent(this, SplashScreen.class);
        AppUtils.printMessage("NOTIFICATION BEFORE PUT EXTRA "+parentId+" CH ID "+childTabId+" CONT "+contentId+" storeID "+storeId);

        // If SplashScreen is already in the task, it is brought to the front rather than stacked
        // again.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("child_tab_id", childTabId);
        intent.putExtra("storeId", storeId);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("notification_title", title);
        // A null contentId leaves the extra out; "-1" is sent as "". The field is overwritten, so
        // later calls also see "".
        if (contentId!=null){
            if (contentId.equalsIgnoreCase("-1")){
                contentId="";
            }
            intent.putExtra("content_id", contentId);

        }
        if (clickUrl!=null && ! clickUrl.isEmpty()){
            intent.putExtra("click_to_action_url", clickUrl);
        }

        // Value 1 tells the receiving activity it was launched from a notification tap.
        intent.putExtra("coming_from", 1);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID);
        // Both branches set the same small icon; only Lollipop and later also get the primary
        // accent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        }


        // Title was already put into the intent above, so the "Notification" fallback only affects
        // the displayed text. Ticker and description become "" so the builder and summary never
        // receive null.
        if (body == null || body.isEmpty()) {
            body = "Top Connect";
        }
        if (title == null || title.isEmpty()) {
            title = "Notification";
        }
        if (ticker == null || ticker.isEmpty()) {
            ticker = "";
        }
        if (description == null || description.isEmpty()) {
            description = "";
        }
        notificationBuilder.setContentTitle(title);

        notificationBuilder.setContentText(body);
        notificationBuilder.setTicker(ticker);

        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

        // A fresh request code per notification keeps PendingIntents distinct; with
        // FLAG_UPDATE_CURRENT a shared code would overwrite an earlier notification's extras.
        // FLAG_ONE_SHOT lets it fire once.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, NotificationIds.nextId(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The expanded big-picture view appears only when an image was decoded, with the
        // description as its summary.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            notificationStyle.setSummaryText(description);
            notificationBuilder.setStyle(notificationStyle);
        }

        // A second nextId call, so the notify id differs from the request code: the first message
        // uses 1 and 2, the next 3 and 4. Unique ids let notifications stack instead of replacing
        // each other.
        notificationManager.notify(NotificationIds.nextId(), notificationBuilder.build());
    }


    /**
     * Blocking download on the calling thread. Any exception is printed and yields null, and
     * decodeStream also returns null for data it can't decode.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Built before anything is posted on CHANNEL_ID; the instance itself is not kept.
        new NotificationHelper(getApplicationContext(), NotificationHelper.CHANNEL_ID, null, NotificationManager.IMPORTANCE_MIN);
        // Check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload
        if (remoteMessage.getNotification() != null) {
        }

        // Only the data map is read; a missing key gives null, which showNotification replaces
        // with its defaults.
        String imageUrl = remoteMessage.getData().get("imageUrl");
        String title = remoteMessage.getData().get("contentTitle");
        String contentText = remoteMessage.getData().get("contentText");
        String description = remoteMessage.getData().get("summaryText");
        String tickerText = remoteMessage.getData().get("setTickerText");

        // One notification per message: showNotification posts it on the helper's channel; the
        // message is kept for the notification list.
        AppPreferences.addNotification(this, new NotificationBean(title, description, imageUrl,
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date())));
        largeIcon = null;
        if (imageUrl != null) {
            largeIcon = downloadBitmap(imageUrl);
        }
        showNotification(largeIcon, title, contentText, description, tickerText,"");
    }


    /**
     * Static, so the count is shared by every message in the process and restarts from 1 when the
     * process starts again. incrementAndGet is atomic, so concurrent callers never get the same
     * id.
     */
    public static class NotificationIds {
        private static final AtomicInteger counter = new AtomicInteger(0);

        public static int nextId() {
            return counter.incrementAndGet();
        }
    }
}
