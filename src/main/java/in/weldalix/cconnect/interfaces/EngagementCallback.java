package in.weldalix.cconnect.interfaces;

import in.weldalix.cconnect.model_beans.EngagementBean;

/**
 * Told of the server's reply to an engagement request: success for code 200, failure otherwise.
 */
public interface EngagementCallback {


    void onSuccess(String action, EngagementBean engagementBean);
    void onFailure(String action, EngagementBean engagementBean);
}
