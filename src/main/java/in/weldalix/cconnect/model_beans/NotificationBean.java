/*
 * Holds one notification as stored on the device, mapped through Gson field names. It can be built
 * by the constructor or read back from JSON, and it is never changed afterwards.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the notification list. date is text in the form dd-MM-yyyy HH:mm:ss.
 */
public class NotificationBean {

    @SerializedName("notification_image_url")
    private String mNotificationImageUrl;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    /**
     * Kept as text; the format is fixed by whoever writes it, and nothing here checks it.
     */
    @SerializedName("date")
    private String mDate;

    /**
     * The argument order, title, description, image URL, date, differs from the field order, so
     * callers must pass the URL third.
     */
    public NotificationBean(String title, String description, String notificationImageUrl, String date) {
        mTitle = title;
        mDescription = description;
        mNotificationImageUrl = notificationImageUrl;
        mDate = date;
    }

    /**
     * Null when the notification came without an image.
     */
    public String getNotificationImageUrl() {
        return mNotificationImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDate() {
        return mDate;
    }
}
