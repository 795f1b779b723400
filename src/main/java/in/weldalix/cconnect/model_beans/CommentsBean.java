/*
 * Maps one page of a post's comments from the server's JSON through Gson. The top level has the
 * result code and message, Data holds the comment list and the page number, and each Comment holds
 * the text, time, author code and author details.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a post's comments: data holds the comments and the next page (0 when there is none).
 */
public class CommentsBean {

    /**
     * Gson leaves an int field at 0 when its key is missing from the reply.
     */
    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("data")
    private Data mData;

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Data getData() {
        return mData;
    }

    public static class Data {

        @SerializedName("comments")
        private ArrayList<Comment> mComments;

        @SerializedName("page")
        private int mPage;

        /**
         * Null if the reply has no "comments" key.
         */
        public ArrayList<Comment> getComments() {
            return mComments;
        }

        public int getPage() {
            return mPage;
        }
    }

    /**
     * user_code is the commenter's code, compared with the viewer's to offer Remove or Report.
     */
    public static class Comment {

        @SerializedName("id")
        private int mId;

        @SerializedName("comment")
        private String mComment;

        /**
         * The time is kept as the server's text; no parsing is done here.
         */
        @SerializedName("created_at")
        private String mCreatedAt;

        @SerializedName("user_code")
        private String mUserCode;

        /**
         * The author's name and picture come from this nested object, not from user_code.
         */
        @SerializedName("user")
        private FeedCommentUserModel mUser;

        public int getId() {
            return mId;
        }

        public String getComment() {
            return mComment;
        }

        public String getCreatedAt() {
            return mCreatedAt;
        }

        public String getUserCode() {
            return mUserCode;
        }

        public FeedCommentUserModel getUser() {
            return mUser;
        }
    }
}
