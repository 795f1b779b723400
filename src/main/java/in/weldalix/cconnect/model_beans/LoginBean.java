/*
 * Maps a login reply through Gson. Only the result code, the message and the user code inside data
 * are read; any other keys in the reply are ignored.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply: code, message and the signed-in user's code under data.
 */
public class LoginBean {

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

        /**
         * The JSON key here is camel case "userCode", unlike the snake case user_code in other
         * replies.
         */
        @SerializedName("userCode")
        private String mUserCode;

        public String getUserCode() {
            return mUserCode;
        }
    }
}
