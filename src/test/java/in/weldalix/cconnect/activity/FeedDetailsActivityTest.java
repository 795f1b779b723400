/*
 * Robolectric tests for the post details screen opened from a home feed row, against the stub
 * server the home tests start. Each test signs in, taps a row, takes the intent the dashboard
 * started for a result and builds the details activity from it. The dashboard, its home list and
 * that intent are kept in fields so a test can hand the details result back. The tests cover
 * counts and paged comments, adding, removing and reporting comments, and like and share with
 * their return to the row. They also cover attachment download, a post without media and video
 * playback.
 */
package in.weldalix.cconnect.activity;

import static in.weldalix.cconnect.activity.ProfileScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.HomeFragmentTest;
import in.weldalix.cconnect.model_beans.FeedDataBean;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailsActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        HomeFragmentTest.server();
    }

    private CII_Dashboard dash;
    private RecyclerView home;
    private Intent opened;

    /** Signs in, taps the home row at position and starts the details screen the row asks for. */
    private FeedDetailsActivity open(int position) {
        dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        home = HomeFragmentTest.allRows(dash);
        Host.row(home, position).findViewById(R.id.feeds_main_container).performClick();
        // The dashboard's start is only recorded, not run, so the details activity is built here
        // from the same intent and set up through resume.
        opened = shadowOf(dash).getNextStartedActivityForResult().intent;
        FeedDetailsActivity details = Robolectric.buildActivity(FeedDetailsActivity.class, opened).setup().get();
        // Waits for the first comments, but returns after the limit either way; the tests make
        // their own assertions.
        Host.idleUntil(() -> comments(details).getAdapter().getItemCount() > 0, 5000);
        return details;
    }

    private static RecyclerView comments(FeedDetailsActivity details) {
        return details.findViewById(R.id.feed_comments_recyclerView);
    }

    private static boolean showsLiked(FeedDetailsActivity details) {
        // Liked state is read from the resource the like icon was created from, where
        // ic_like_active means liked.
        return shadowOf(((ImageView) details.findViewById(R.id.engagment_like)).getDrawable()).getCreatedFromResId() == R.drawable.ic_like_active;
    }

    @Test
    public void rowOpensThePostWithItsCountsAndPagedComments() {
        FeedDetailsActivity details = open(0);
        View row = Host.row(home, 0);
        assertEquals("Auto component exports rise 12%", text(details, R.id.feed_title_text));
        assertEquals("Automotive", text(details, R.id.feed_sector_textView));
        assertEquals("PDF", text(details, R.id.feed_attachment_textView));
        // Like, share and comment counts on the details screen must match the row that opened it.
        for (int id : new int[]{R.id.engagment_like_count, R.id.engagment_share_count, R.id.engagment_comment_count}) {
            assertEquals(HomeFragmentTest.text(row, id), text(details, id));
        }
        // Glide shows the loaded thumbnail as a GlideDrawable, faded in from the placeholder when not cached.
        ImageView thumb = details.findViewById(R.id.feed_imageView);
        assertTrue(Host.idleUntil(() -> thumb.getDrawable() instanceof TransitionDrawable || thumb.getDrawable() instanceof GlideDrawable, 5000));

        // The comment count is the server's total. After row 4 is fetched, the list must grow to
        // that full count, which takes a second request.
        int all = Integer.parseInt(text(details, R.id.engagment_comment_count));
        RecyclerView list = comments(details);
        Host.row(list, 4);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == all, 5000));
        List<JsonObject> asked = Host.calls("Engagement/getComments");
        // The first page is requested without a page field and the next one with page 2, as
        // checked on the last two getComments calls.
        assertFalse(asked.get(asked.size() - 2).has("page"));
        assertEquals(2, asked.get(asked.size() - 1).get("page").getAsInt());
        assertEquals("Great numbers. Is the report split by region?", HomeFragmentTest.text(Host.row(list, all - 1), R.id.comment_description));
    }

    @Test
    public void commentIsAddedThenRemovedAndAnEmptyOneIsIgnored() {
        FeedDetailsActivity details = open(0);
        int count = Integer.parseInt(text(details, R.id.engagment_comment_count));
        int sent = Host.calls("Engagement/saveEngagement").size();
        TextView input = details.findViewById(R.id.edit_search);
        // Whitespace-only input is not sent: the saveEngagement call count is unchanged after the
        // tap.
        input.setText("   ");
        details.findViewById(R.id.image_send).performClick();
        Host.idleUntil(() -> false, 500);
        assertEquals(sent, Host.calls("Engagement/saveEngagement").size());

        input.setText("Is the regional split online?");
        details.findViewById(R.id.image_send).performClick();
        // A sent comment raises the count by one, clears the input and appears first in the list.
        // It is marked Remove because it is the user's own.
        assertTrue(Host.idleUntil(() -> text(details, R.id.engagment_comment_count).equals(String.valueOf(count + 1)), 5000));
        assertEquals("", input.getText().toString());
        RecyclerView list = comments(details);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() > 0, 5000));
        View mine = Host.row(list, 0);
        assertEquals("Is the regional split online?", HomeFragmentTest.text(mine, R.id.comment_description));
        assertEquals("Remove", HomeFragmentTest.text(mine, R.id.comment_action_text));

        mine.findViewById(R.id.comment_action_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog deletes the comment: the count falls back, and row 0 no longer
        // shows it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> text(details, R.id.engagment_comment_count).equals(String.valueOf(count)), 5000));
        assertFalse(HomeFragmentTest.text(Host.row(list, 0), R.id.comment_description).equals("Is the regional split online?"));
    }

    @Test
    public void reportingAnothersCommentAsksFirst() {
        FeedDetailsActivity details = open(0);
        // Row 0 here is another user's comment, so its action reads Report.
        View theirs = Host.row(comments(details), 0);
        assertEquals("Count me in.", HomeFragmentTest.text(theirs, R.id.comment_description));
        assertEquals("Report", HomeFragmentTest.text(theirs, R.id.comment_action_text));
        int sent = Host.calls("Engagement/abuseComment").size();

        // Cancelling the confirmation sends nothing. Confirming sends abuseComment with that
        // comment's id, 7 in the stub data, and shows the thank-you toast.
        theirs.findViewById(R.id.comment_action_text).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> false, 500);
        assertEquals(sent, Host.calls("Engagement/abuseComment").size());

        theirs.findViewById(R.id.comment_action_text).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> "Thank you, the comment has been reported for review".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(7, Host.calls("Engagement/abuseComment").get(sent).get("commentId").getAsInt());
    }

    @Test
    public void likeAndShareFollowTheServerAndBackUpdatesTheRow() {
        // The like toggles. The expected count is one less when the post starts liked and one more
        // otherwise, so 5 liked becomes 4.
        FeedDetailsActivity details = open(2);
        int likes = Integer.parseInt(text(details, R.id.engagment_like_count));
        boolean liked = showsLiked(details);
        details.findViewById(R.id.engagment_like_container).performClick();
        String expected = String.valueOf(liked ? likes - 1 : likes + 1);
        assertTrue(Host.idleUntil(() -> text(details, R.id.engagment_like_count).equals(expected), 5000));
        assertEquals(!liked, showsLiked(details));

        int shares = Integer.parseInt(text(details, R.id.engagment_share_count));
        details.findViewById(R.id.engagment_share_container).performClick();
        // The share count rises at once, before any response, and a chooser is started for the
        // share.
        assertEquals(String.valueOf(shares + 1), text(details, R.id.engagment_share_count));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Runs queued work before closing so the like and share changes are settled.
        Host.idleUntil(() -> false, 1000);

        details.findViewById(R.id.image_close).performClick();
        assertTrue(details.isFinishing());
        // Closing sets a result, which is handed back on the original intent. The dashboard then
        // updates row 2 with the new like and share counts.
        shadowOf(dash).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Host.idleUntil(() -> false, 300);
        View row = Host.row(home, 2);
        assertEquals(expected, HomeFragmentTest.text(row, R.id.engagment_like_count));
        assertEquals(String.valueOf(shares + 1), HomeFragmentTest.text(row, R.id.engagment_share_count));
        row.findViewById(R.id.engagment_like_container).performClick();
        // Liking from the row toggles back, returning the count to the value first read on the
        // details screen.
        assertTrue(Host.idleUntil(() -> HomeFragmentTest.text(Host.row(home, 2), R.id.engagment_like_count).equals(String.valueOf(likes)), 5000));
    }

    @Test
    public void attachmentGoesToDownloadManagerAndCompletionIsShown() {
        FeedDetailsActivity details = open(0);
        details.findViewById(R.id.feed_attachment_container).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        // The attachment asks for permissions first. The test grants what was asked and answers
        // with two grants, after which one download request is queued for the PDF's URL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        DownloadManager manager = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getUri().toString().endsWith("files/annual_report.pdf"));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        // A completion broadcast carrying download id 0 makes the screen show Download complete.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Host.idleUntil(() -> false, 300);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWithoutMediaStillLoadsItsCommentsAndCloses() {
        dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        Host.row(HomeFragmentTest.allRows(dash), 0).findViewById(R.id.feeds_main_container).performClick();
        opened = shadowOf(dash).getNextStartedActivityForResult().intent;
        FeedDataBean.Feed feed = opened.getParcelableExtra("FEED_DATA");
        // The feed parcel is taken from the intent, stripped of media and put back, so the screen
        // is built for a post with no media.
        feed.getEntities().setMedia(null);
        FeedDetailsActivity details = Robolectric.buildActivity(FeedDetailsActivity.class, opened.putExtra("FEED_DATA", feed)).setup().get();
        // Waits for the adapter to exist as well as fill, so a screen without media must still set
        // up its comment list.
        assertTrue(Host.idleUntil(() -> comments(details).getAdapter() != null && comments(details).getAdapter().getItemCount() > 0, 5000));
        details.findViewById(R.id.image_close).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void videoPostOpensThePlayerOnItsUrl() {
        FeedDetailsActivity details = open(1);
        // Row 1 is a video post: the play icon is shown, and tapping the image starts the player
        // with the clip's URL as VIDEO_URL.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ic_play_image).getVisibility());
        details.findViewById(R.id.feed_imageView).performClick();
        CustomVideoPlayerScreen player = (CustomVideoPlayerScreen) Host.next(2000);
        assertTrue(player.getIntent().getStringExtra("VIDEO_URL").endsWith("files/launch_clip.mp4"));
    }
}
