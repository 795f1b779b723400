/*
 * Reports success or failure of an engagement action along with the position of the affected item.
 */
package in.weldalix.cconnect.interfaces;

import in.weldalix.cconnect.model_beans.EngagementBean;

public interface EngagementPositionCallback {

    void onItemSuccess(String action, EngagementBean engagementBean, int position);
    void onItemFailure(String action, EngagementBean engagementBean, int position);
}
