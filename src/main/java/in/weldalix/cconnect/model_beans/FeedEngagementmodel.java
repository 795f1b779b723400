/*
 * Holds engagement data for a feed item and passes it through a Parcel: like, share, comment and
 * view counts as strings, plus an int liked flag. writeToParcel and the Parcel constructor share
 * one fixed order, the four strings first and is_liked last. FeedDataBean.Engagement puts its flag
 * first, so the two parcel layouts cannot be swapped for each other.
 */
package in.weldalix.cconnect.model_beans;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedEngagementmodel implements Parcelable {

    public static final Creator<FeedEngagementmodel> CREATOR = new Creator<FeedEngagementmodel>() {
        @Override
        public FeedEngagementmodel createFromParcel(Parcel in) {
            return new FeedEngagementmodel(in);
        }

        @Override
        public FeedEngagementmodel[] newArray(int size) {
            return new FeedEngagementmodel[size];
        }
    };
    private String like_count;
    private String share_count;
    private String comment_count;
    private String view_count;
    private int is_liked;

    public FeedEngagementmodel() {
    }

    protected FeedEngagementmodel(Parcel in) {
        like_count = in.readString();
        share_count = in.readString();
        comment_count = in.readString();
        view_count = in.readString();
        // Read last because writeToParcel writes it last; moving this line ahead of the strings
        // would make every value come from the wrong slot.
        is_liked = in.readInt();
    }

    public String getCommentCount() {
        return comment_count;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public String getLikeCount() {
        return like_count;
    }

    public String getShareCount() {
        return share_count;
    }

    public String getViewCount() {
        return view_count;
    }

    public void setCommentCount(String comment_count) {
        this.comment_count = comment_count;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public void setLikeCount(String like_count) {
        this.like_count = like_count;
    }

    public void setShareCount(String share_count) {
        this.share_count = share_count;
    }

    public void setViewCount(String view_count) {
        this.view_count = view_count;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(like_count);
        dest.writeString(share_count);
        dest.writeString(comment_count);
        dest.writeString(view_count);
        dest.writeInt(is_liked);
    }
}
