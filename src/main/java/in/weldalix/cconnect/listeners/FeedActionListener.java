/*
 * Declares the callbacks a feed row uses to report taps on its parts. It extends EngagementMarker,
 * so an implementer also takes on that type's methods.
 */
package in.weldalix.cconnect.listeners;

import in.weldalix.cconnect.interfaces.EngagementMarker;
import in.weldalix.cconnect.model_beans.FeedDataBean;

/**
 * Taps on a feed row, handed to FeedsAdapter.
 */
public interface FeedActionListener extends EngagementMarker {

    /**
     * Comment and engagement taps also carry the row position; the other callbacks get only the
     * feed.
     */
    void onCommentClicked(FeedDataBean.Feed feed, int position);

    void onAuthorNameClicked(FeedDataBean.Feed feed);

    void onImageClicked(FeedDataBean.Feed feed);

    void onDownloadClicked(FeedDataBean.Feed feed);

    void onEngagementClicked(FeedDataBean.Feed feed, int position);
}
