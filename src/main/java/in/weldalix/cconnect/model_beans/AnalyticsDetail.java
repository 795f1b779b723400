/*
 * Plain holder of three strings with one getter and one setter each. Nothing is checked or
 * derived, so a field never set reads as null.
 */
package in.weldalix.cconnect.model_beans;

public class AnalyticsDetail {

    String session_api;
    String event_api;
    String analytics_authorization;

    public String getAnalytics_authorization() {
        return analytics_authorization;
    }

    public String getEvent_api() {
        return event_api;
    }

    public String getSession_api() {
        return session_api;
    }

    public void setAnalytics_authorization(String analytics_authorization) {
        this.analytics_authorization = analytics_authorization;
    }

    public void setEvent_api(String event_api) {
        this.event_api = event_api;
    }

    public void setSession_api(String session_api) {
        this.session_api = session_api;
    }
}
