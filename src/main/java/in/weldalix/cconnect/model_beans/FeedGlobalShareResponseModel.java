package in.weldalix.cconnect.model_beans;

import com.google.a.a.c;

/**
 * Holds only code, message and status, with no data payload. mCode reads 0 until set.
 */
public class FeedGlobalShareResponseModel {

    @c(a = "code")
    private int mCode;

    @c(a = "message")
    private String mMessage;

    @c(a = "status")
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
