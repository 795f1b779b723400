package in.weldalix.cconnect.interfaces;

import in.weldalix.cconnect.model_beans.EngagementBean;

/**
 * Same as EngagementCallback, plus the affected item's position.
 */
public interface EngagementPositionCallback {

    void onItemLiked(String postId, EngagementBean engagementBean, int position);
    void onItemUnliked(String postId, EngagementBean engagementBean, int position);
}
