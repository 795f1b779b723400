package in.weldalix.cconnect.model_beans;

import com.google.a.a.c;

import java.util.ArrayList;

public class FeedCommentsDataModel {

    /**
     * The list is kept as given, not copied, so changes made through the getter's result reach
     * this object.
     */
    @c(a = "comments")
    private ArrayList<FeedCommentModel> mFeedComments;

    @c(a = "getNextPage")
    private String mgetNextPage;

    /**
     * The total is held as a String, for example "12", so callers must parse it before any
     * arithmetic.
     */
    @c(a = "total_comments")
    private String mTotalComments;

    public ArrayList<FeedCommentModel> getFeedComments() {
        return mFeedComments;
    }

    public String getMgetNextPage() {
        return mgetNextPage;
    }

    public String getTotalComments() {
        return mTotalComments;
    }

    public void setFeedComments(ArrayList<FeedCommentModel> mFeedComments) {
        this.mFeedComments = mFeedComments;
    }

    public void setMgetNextPage(String mgetNextPage) {
        this.mgetNextPage = mgetNextPage;
    }

    public void setTotalComments(String mTotalComments) {
        this.mTotalComments = mTotalComments;
    }
}
