/*
 * Holds one comment as Gson maps it from JSON. Each field's @SerializedName gives the key it reads
 * and writes, and the getters and setters only pass values through. The commenting user is decoded
 * into its own FeedCommentUserModel object rather than flattened into these fields.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

public class FeedCommentModel {

    @SerializedName("comment")
    private String mComment;

    /**
     * Both timestamps are kept as the raw strings received; created_at and created_time are
     * separate keys, and nothing here converts or reconciles them.
     */
    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("id")
    private String mId;

    /**
     * Gson leaves a field unset when its key is absent, so callers must handle null here.
     */
    @SerializedName("in_reply_to_post_id")
    private String mInReplyToPostId;

    @SerializedName("user")
    private FeedCommentUserModel mUserCommented;

    @SerializedName("created_time")
    private String mCreatedTime;

    public String getComment() {
        return mComment;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getId() {
        return mId;
    }

    public String getInReplyToPostId() {
        return mInReplyToPostId;
    }

    public FeedCommentUserModel getUserCommented() {
        return mUserCommented;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setInReplyToPostId(String inReplyToPostId) {
        this.mInReplyToPostId = inReplyToPostId;
    }

    public void setUserCommented(FeedCommentUserModel mUserCommented) {
        this.mUserCommented = mUserCommented;
    }

    public void setCreatedTime(String mCreatedTime) {
        this.mCreatedTime = mCreatedTime;
    }
}
