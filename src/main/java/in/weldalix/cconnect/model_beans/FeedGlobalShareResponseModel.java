/*
 * Holds the code, status and message of a share reply as Gson decodes them from JSON. There is no
 * data payload, so callers get only these three values.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

public class FeedGlobalShareResponseModel {

    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("status")
    private String mStatus;


    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getStatus() {
        return mStatus;
    }


    public void setCode(int code) {
        this.mCode = code;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

}
