/*
 * Groups an item's hashtags, URL models and media models. @SerializedName maps the JSON keys
 * hashtags, urls and media onto the m-prefixed fields for Gson. As a Parcelable it writes the
 * three lists in order and reads them back in the same order.
 */
package in.weldalix.cconnect.model_beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntitiesModel implements Parcelable{

    @SerializedName("hashtags")
    private ArrayList<String> mHashTags;
    @SerializedName("urls")
    private ArrayList<FeedUrlModel> mUrls;
    @SerializedName("media")
    private ArrayList<FeedMediaModel> mMedia;

    /**
     * Package-private and reached through CREATOR. A list written as null comes back as null
     * rather than empty.
     */
    EntitiesModel(Parcel in) {
        mHashTags = in.createStringArrayList();
        mUrls=in.createTypedArrayList(FeedUrlModel.CREATOR);
        mMedia=in.createTypedArrayList(FeedMediaModel.CREATOR);
    }

    /**
     * Leaves all three lists null until they are set.
     */
    public EntitiesModel(){}

    public static final Creator<EntitiesModel> CREATOR = new Creator<EntitiesModel>() {
        @Override
        public EntitiesModel createFromParcel(Parcel in) {
            return new EntitiesModel(in);
        }

        @Override
        public EntitiesModel[] newArray(int size) {
            return new EntitiesModel[size];
        }
    };

    public ArrayList<String> getHashtags() {
        return mHashTags;
    }

    public ArrayList<FeedMediaModel> getMedia() {
        return mMedia;
    }

    public ArrayList<FeedUrlModel> getUrls() {
        return mUrls;
    }

    public void setHashtags(ArrayList<String> tags) {
        mHashTags = tags;
    }

    public void setMedia(ArrayList<FeedMediaModel> media) {
        mMedia = media;
    }

    public void setUrls(ArrayList<FeedUrlModel> urlModels) {
        mUrls = urlModels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay hashtags, urls, media to match the Parcel constructor.
        dest.writeStringList(mHashTags);
        dest.writeTypedList(mUrls);
        dest.writeTypedList(mMedia);
    }
}
