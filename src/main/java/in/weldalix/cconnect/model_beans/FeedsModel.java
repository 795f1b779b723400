/*
 * Holds one feed item read from JSON through Gson's SerializedName keys, and lets it cross Android
 * component boundaries as a Parcelable. The Parcel constructor and writeToParcel move the same
 * nineteen fields in the same order. The nested entities, user and engagement objects are
 * parcelled through their own classes, and CREATOR rebuilds instances on the receiving side. The
 * rest is plain getters and setters that store and return values with no checks.
 */
package in.weldalix.cconnect.model_beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Only the fields declared here go into the parcel, so any state inherited from BaseBean is not
 * carried across by writeToParcel.
 */
public class FeedsModel extends BaseBean implements Parcelable {

    /**
     * Two identifiers arrive separately: key id fills mId and key _id fills _id. They are
     * parcelled independently, and getId/setId and get_id/set_id reach different fields.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("type")
    private String mType;

    /**
     * created_time and created_at are separate raw strings, and nothing here parses or formats
     * either one.
     */
    @SerializedName("created_time")
    private String mCreatedTime;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("message")
    private String mMessage;
    @SerializedName("entities")
    private EntitiesModel mEntities;

    @SerializedName("user")
    private UserFeedModel mUser;

    /**
     * Has no SerializedName, so under Gson's default naming it is matched by its field name,
     * engagement.
     */
    private FeedEngagementmodel engagement;

    /**
     * likes, comments and shares are held as strings exactly as received, so any numeric use needs
     * parsing by the caller.
     */
    @SerializedName("likes")
    private String mLikes;

    @SerializedName("comments")
    private String mComments;

    @SerializedName("shares")
    private String mShares;

    @SerializedName("cover_image")
    private String mCoverImage;

    @SerializedName("_id")
    private String _id;

    @SerializedName("storeId")
    private String storeId;

    /**
     * The int fields stay 0 when their keys are absent from the JSON, because the no-arg
     * constructor leaves them at their defaults. They are parcelled with writeInt, so "absent" and
     * 0 cannot be told apart.
     */
    @SerializedName("is_exclusive")
    private int isExclusive;

    @SerializedName("is_liked")
    private int isLiked;

    @SerializedName("live_feed")
    private int live_feed;

    @SerializedName("duration")

    private int duration;

    public FeedsModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. A single out-of-place read shifts every
     * later one; for example, swapping the mTitle and mType reads would put the title into type. A
     * new field must be added at the same position in both methods.
     */
    protected FeedsModel(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mType = in.readString();
        mCreatedTime = in.readString();
        mCreatedAt = in.readString();
        mMessage = in.readString();
        // readParcelable is given each nested class's loader so its CREATOR can be found, and a
        // null written by writeParcelable comes back as null.
        mEntities = in.readParcelable(EntitiesModel.class.getClassLoader());
        mUser = in.readParcelable(UserFeedModel.class.getClassLoader());
        engagement = in.readParcelable(FeedEngagementmodel.class.getClassLoader());
        mLikes = in.readString();
        mComments = in.readString();
        mShares = in.readString();
        mCoverImage = in.readString();
        _id = in.readString();
        storeId = in.readString();
        isExclusive = in.readInt();
        isLiked = in.readInt();
        live_feed = in.readInt();
        duration = in.readInt();
    }

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild one item and newArray to
     * allocate a typed array when several items are unparcelled.
     */
    public static final Creator<FeedsModel> CREATOR = new Creator<FeedsModel>() {
        @Override
        public FeedsModel createFromParcel(Parcel in) {
            return new FeedsModel(in);
        }

        @Override
        public FeedsModel[] newArray(int size) {
            return new FeedsModel[size];
        }
    };

    public String getComments() {
        return mComments;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public String getCreated_at() {
        return mCreatedAt;
    }

    public String getCreated_time() {
        return mCreatedTime;
    }

    public int getDuration() {
        return duration;
    }

    public FeedEngagementmodel getEngagement() {
        return engagement;
    }

    public EntitiesModel getEntities() {
        return mEntities;
    }

    public String getId() {
        return mId;
    }

    public int getIsExclusive() {
        return isExclusive;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public String getLikes() {
        return mLikes;
    }

    public int getLive_feed() {
        return live_feed;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getShares() {
        return mShares;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public UserFeedModel getUser() {
        return mUser;
    }

    public String get_id() {
        return _id;
    }

    public void setComments(String Comments) {
        this.mComments = Comments;
    }

    public void setCoverImage(String coverImage) {
        this.mCoverImage = coverImage;
    }

    public void setCreated_at(String created_at) {
        this.mCreatedAt = created_at;
    }

    public void setCreated_time(String created_time) {
        this.mCreatedTime = created_time;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEngagement(FeedEngagementmodel engagement) {
        this.engagement = engagement;
    }

    public void setEntities(EntitiesModel entities) {
        this.mEntities = entities;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setLikes(String likes) {
        this.mLikes = likes;
    }

    public void setLive_feed(int live_feed) {
        this.live_feed = live_feed;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setShares(String shares) {
        this.mShares = shares;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setUser(UserFeedModel user) {
        this.mUser = user;
    }

    public void set_id(String id) {
        this._id = id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mType);
        dest.writeString(mCreatedTime);
        dest.writeString(mCreatedAt);
        dest.writeString(mMessage);
        // flags are passed through so that the nested Parcelables are written in the same context
        // as this object.
        dest.writeParcelable(mEntities, flags);
        dest.writeParcelable(mUser, flags);
        dest.writeParcelable(engagement, flags);
        dest.writeString(mLikes);
        dest.writeString(mComments);
        dest.writeString(mShares);
        dest.writeString(mCoverImage);
        dest.writeString(_id);
        dest.writeString(storeId);
        dest.writeInt(isExclusive);
        dest.writeInt(isLiked);
        dest.writeInt(live_feed);
        dest.writeInt(duration);
    }
}
