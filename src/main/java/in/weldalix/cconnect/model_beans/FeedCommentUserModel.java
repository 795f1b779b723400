package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

/**
 * The user who wrote a comment. Fields stay null when the reply leaves them out.
 */
public class FeedCommentUserModel {

    @SerializedName("name")
    private String mName;

    @SerializedName("profile_pic_url")
    private String mProfilePicUrl;

    public String getName() {
        return mName;
    }

    public String getProfilePicUrl() {
        return mProfilePicUrl;
    }
}
