/*
 * Pairs a URL with its type string, mapped from the JSON keys "url" and "type" by Gson and written
 * to or read from a Parcel as two strings.
 */
package in.weldalix.cconnect.model_beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedUrlModel implements Parcelable {
    public static final Creator<FeedUrlModel> CREATOR = new Creator<FeedUrlModel>() {
        @Override
        public FeedUrlModel createFromParcel(Parcel in) {
            return new FeedUrlModel(in);
        }

        @Override
        public FeedUrlModel[] newArray(int size) {
            return new FeedUrlModel[size];
        }
    };
    @SerializedName("url")
    private String mUrl;
    @SerializedName("type")
    private String mUrlType;

    public FeedUrlModel() {
    }

    /**
     * Reads mUrl then mUrlType, matching writeToParcel; a field that was null when written comes
     * back as null.
     */
    private FeedUrlModel(Parcel in) {
        mUrl = in.readString();
        mUrlType = in.readString();
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUrlType() {
        return mUrlType;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setUrlType(String urlType) {
        this.mUrlType = urlType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mUrl must stay first so it lines up with the first read in the Parcel constructor.
        dest.writeString(mUrl);
        dest.writeString(mUrlType);
    }
}
