/*
 * Holds the user attached to a feed item, read from JSON through Gson's SerializedName keys, and
 * is Parcelable so it can travel inside a parcelled FeedsModel. All five fields are strings,
 * written and read in the same fixed order.
 */
package in.weldalix.cconnect.model_beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserFeedModel implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("user_name")
    private String mUserName;

    @SerializedName("picture")
    private String mPicture;

    /**
     * is_verified is kept as a string rather than a boolean, so callers must compare its text
     * themselves.
     */
    @SerializedName("is_verified")
    private String mIsVerified;

    public UserFeedModel() {
    }

    /**
     * Package-private and used by CREATOR. It must read the fields in the exact order
     * writeToParcel writes them, mId through mIsVerified, or values land in the wrong fields.
     */
    UserFeedModel(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mUserName = in.readString();
        mPicture = in.readString();
        mIsVerified = in.readString();
    }

    public static final Creator<UserFeedModel> CREATOR = new Creator<UserFeedModel>() {
        @Override
        public UserFeedModel createFromParcel(Parcel in) {
            return new UserFeedModel(in);
        }

        @Override
        public UserFeedModel[] newArray(int size) {
            return new UserFeedModel[size];
        }
    };

    public String getId() {
        return mId;
    }

    public String getIs_verified() {
        return mIsVerified;
    }

    public String getName() {
        return mName;
    }

    public String getPicture() {
        return mPicture;
    }

    public String getUser_name() {
        return mUserName;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setIs_verified(String isVerified) {
        this.mIsVerified = isVerified;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPicture(String picture) {
        this.mPicture = picture;
    }

    public void setUser_name(String userName) {
        this.mUserName = userName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mUserName);
        dest.writeString(mPicture);
        dest.writeString(mIsVerified);
    }
}
