package in.weldalix.cconnect.interfaces;

import in.weldalix.cconnect.model_beans.EngagementBean;

/**
 * Notified of a like or unlike on a post, with its EngagementBean.
 */
public interface EngagementCallback {


    void onLiked(String postId, EngagementBean engagementBean);
    void onUnliked(String postId, EngagementBean engagementBean);
}
