/*
 * Wraps one page of comments: the list, a paging value under the key "getNextPage", and the total
 * count, all filled by Gson from JSON.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedCommentsDataModel {

    @SerializedName("comments")
    private ArrayList<FeedCommentModel> mFeedComments;

    @SerializedName("getNextPage")
    private String mNextPage;

    /**
     * The total arrives as a String, so a caller that needs a number must parse it and handle null
     * or non-numeric text.
     */
    @SerializedName("total_comments")
    private String mTotalComments;

    public ArrayList<FeedCommentModel> getFeedComments() {
        return mFeedComments;
    }

    public String getNextPage() {
        return mNextPage;
    }

    public String getTotalComments() {
        return mTotalComments;
    }

    public void setFeedComments(ArrayList<FeedCommentModel> mFeedComments) {
        this.mFeedComments = mFeedComments;
    }

    public void setNextPage(String nextPage) {
        this.mNextPage = nextPage;
    }

    public void setTotalComments(String mTotalComments) {
        this.mTotalComments = mTotalComments;
    }
}
