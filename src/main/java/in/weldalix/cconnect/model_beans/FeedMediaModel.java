/*
 * Describes one media item (thumbnail URL, media URL and type), filled by Gson through the
 * @SerializedName keys and passed between components as a Parcelable.
 */
package in.weldalix.cconnect.model_beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedMediaModel implements Parcelable {
    @SerializedName("media_thumb_url")
    private String mMediaThumbUrl;

    @SerializedName("media_url")
    private String mMediaUrl;

    @SerializedName("type")
    private String mMediaType;

    /**
     * Private, so instances come from a parcel only through CREATOR. It reads thumbnail, URL, then
     * type, the same order writeToParcel uses.
     */
    private FeedMediaModel(Parcel in) {
        mMediaThumbUrl = in.readString();
        mMediaUrl = in.readString();
        mMediaType = in.readString();
    }

    public FeedMediaModel() {

    }

    public static final Creator<FeedMediaModel> CREATOR = new Creator<FeedMediaModel>() {
        @Override
        public FeedMediaModel createFromParcel(Parcel in) {
            return new FeedMediaModel(in);
        }

        @Override
        public FeedMediaModel[] newArray(int size) {
            return new FeedMediaModel[size];
        }
    };

    /**
     * The getters and setters use underscore names, while the fields keep the m prefix. Gson goes
     * by the annotated fields, so renaming these methods does not change the JSON keys.
     */
    public String getMedia_thumb_url() {

        return mMediaThumbUrl;
    }

    public String getMedia_url() {
        return mMediaUrl;
    }

    public String getType() {

        return mMediaType;
    }

    public void setMedia_thumb_url(String mMediaThumbUrl) {
        this.mMediaThumbUrl = mMediaThumbUrl;
    }

    public void setMedia_url(String mMediaUrl) {
        this.mMediaUrl = mMediaUrl;
    }

    public void setType(String mMediaType) {
        this.mMediaType = mMediaType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMediaThumbUrl);
        dest.writeString(mMediaUrl);
        dest.writeString(mMediaType);
    }
}
