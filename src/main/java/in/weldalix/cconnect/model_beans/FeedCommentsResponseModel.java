/*
 * Models the outer envelope of a comments reply: code, status and message sit beside a data object
 * that Gson decodes into FeedCommentsDataModel.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

public class FeedCommentsResponseModel {

    /**
     * This is an int, so a reply without a "code" key leaves 0 here, which cannot be told apart
     * from a sent 0.
     */
    @SerializedName("code")
    private int mCode;

    @SerializedName("data")
    private FeedCommentsDataModel FeedCommentData;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("status")
    private String mStatus;

    public int getCode() {
        return mCode;
    }

    public FeedCommentsDataModel getFeedCommentData() {
        return FeedCommentData;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public void setFeedCommentData(FeedCommentsDataModel feedCommentData) {
        this.FeedCommentData = feedCommentData;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }
}
