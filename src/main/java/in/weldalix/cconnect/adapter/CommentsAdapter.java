/*
 * Shows a post's comments and lets the current user remove their own comments or report anyone
 * else's. Tapping a row's action text opens a confirm dialog. Confirming sends userCode, postId
 * and commentId through RemoteService with either the delete or the abuse action, and records the
 * row in pendingPosition. Both requests report back to engagementListener. A successful delete
 * removes the row and passes the new comment count to FeedDetailsActivity, so context must be that
 * activity. A successful report, or a failure of either request, shows the server message.
 */
package in.weldalix.cconnect.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.FeedDetailsActivity;
import in.weldalix.cconnect.interfaces.EngagementCallback;
import in.weldalix.cconnect.model_beans.CommentsBean;
import in.weldalix.cconnect.model_beans.EngagementBean;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.RemoteService;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setComments swaps this reference and makes no notify call.
     */
    private ArrayList<CommentsBean.Comment> comments;
    private Context context;
    /**
     * Read once in the constructor. bindComment compares it with each comment's user code to
     * choose between Remove and Report.
     */
    private String userCode;

    /**
     * One listener serves both request types, and the action string tells which one finished.
     */
    public EngagementCallback engagementListener = new EngagementCallback() {
        @Override
        public void onSuccess(String action,EngagementBean bean) {

            if (AppConstants.deleteAction.equals(action)){
                // pendingPosition holds the position from the most recent request sent. The
                // returned count is then cast into FeedDetailsActivity, which fails for any other
                // context.
                comments.remove(pendingPosition);
                // A full refresh is needed because click listeners capture their bind-time
                // position, and the rows after the removed one must rebind with new positions.
                notifyDataSetChanged();
                ((FeedDetailsActivity)context).updateCommentCount(String.valueOf(bean.getData().getEngagement().getCommentCount()));
            } else if (AppConstants.abuseAction.equals(action)){
                AppUtils.showToast(context,bean.getMessage());
            }

        }

        @Override
        public void onFailure(String action,EngagementBean bean) {
            // A failure of either action only shows the server message and leaves the list
            // untouched.
            AppUtils.showToast(context,bean.getMessage());
        }
    };

    private String postId;
    /**
     * Written just before each request so the shared callback knows which row the result belongs
     * to.
     */
    int pendingPosition;

    public CommentsAdapter(Context context,ArrayList<CommentsBean.Comment> comments,String postId){
        this.context = context;
        this.comments = comments;
        // Captured once. A later change to the stored user code is not seen by bindComment.
        this.userCode = AppPreferences.getUserCode(context);
        this.postId = postId;
    }

    /**
     * Reads the user code fresh from preferences for the request body rather than using the field.
     */
    private void requestRemoveComment(int position,int commentId) {

        try {
            String userCode = AppPreferences.getUserCode(context);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userCode",userCode);
            jsonObject.put("postId",postId);
            jsonObject.put("commentId",commentId);

            // Must be set before sending so that the delete callback removes the right row.
            pendingPosition = position;

            RemoteService.sendEngagement(context,jsonObject,AppConstants.deleteAction,engagementListener);

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only recycled for the same
        // position. onCreateViewHolder ignores the type and always inflates the same layout.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment_section_layout, parent,false);

        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder.
        bindComment((CommentViewHolder)holder,position);
    }

    private void bindComment(final CommentViewHolder holder, final int position) {

        try {
            // The position is the bind-time position. The confirm handler below captures it
            // together with this comment.
            final CommentsBean.Comment comment = comments.get(position);

            if (comment != null){

                holder.usernameText.setText(comment.getUser().getName());

                // Java escape sequences stored in the text are turned back into characters. For
                // example, a literal backslash followed by n becomes a line break.
                holder.descriptionText.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(comment.getComment()));
                holder.dateText.setText(comment.getCreatedAt());
                // A filled circle character followed by a space, used as a separator before the
                // action text.
                holder.dotText.setText(Html.fromHtml("\u25CF "));

                // A comment whose user code differs from, or is absent compared with, the stored
                // one gets the Report label in black.
                if (userCode.equals(comment.getUserCode())){
                    holder.actionText.setText(context.getResources().getString(R.string.comment_remove));
                    holder.actionText.setTextColor(context.getResources().getColor(R.color.red_color));
                } else {
                    holder.actionText.setText(context.getResources().getString(R.string.comment_report));
                    holder.actionText.setTextColor(context.getResources().getColor(R.color.color_black));
                }

                // Glide.clear cancels any pending load on a recycled image view before the new URL
                // is loaded. A null URL loads the placeholder itself as the image.
                if (comment.getUser().getProfilePicUrl() != null){
                    Glide.clear(holder.profileImage);
                    Glide.with(context).load(comment.getUser().getProfilePicUrl()).placeholder(R.drawable.profile_placeholder).dontAnimate().into(holder.profileImage);
                } else {
                    Glide.with(context).load(R.drawable.profile_placeholder).placeholder(R.drawable.profile_placeholder).dontAnimate().into(holder.profileImage);
                }

                holder.actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String msg = context.getResources().getString(R.string.comment_dialog_message);

                        showConfirmDialog(msg,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The action is chosen from the label currently shown, matched
                                // with contains. The report label is checked first.
                                if (holder.actionText.getText().toString().contains(context.getResources().getString(R.string.comment_report))){
                                    requestReportComment(position,comment.getId());
                                } else if(holder.actionText.getText().toString().contains(context.getResources().getString(R.string.comment_remove))){
                                    requestRemoveComment(position,comment.getId());
                                }

                            }
                        },new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Both buttons use labels from string resources, and the listeners are supplied by the caller.
     * The cancel listener passed from bindComment does nothing.
     */
    private void showConfirmDialog(String msg,DialogInterface.OnClickListener confirmListener,DialogInterface.OnClickListener cancelListener){
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.comment_confirm),confirmListener)
                .setNegativeButton(context.getResources().getString(R.string.comment_cancel),cancelListener)
                .create().show();
    }

    /**
     * Builds the same body as removal. Only the action differs, so the callback shows a toast
     * instead of removing the row.
     */
    private void requestReportComment(int position,int commentId) {

        try {
            String userCode = AppPreferences.getUserCode(context);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userCode",userCode);
            jsonObject.put("postId",postId);
            jsonObject.put("commentId",commentId);

            // Set here too, although the abuse branch of the callback does not read it.
            pendingPosition = position;

            RemoteService.sendEngagement(context,jsonObject,AppConstants.abuseAction,engagementListener);

        } catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Only replaces the reference. The view refreshes when a notify call is made.
     */
    public void setComments(ArrayList<CommentsBean.Comment> comments) {
        this.comments = comments;
    }

    /**
     * Caches the row's views once per holder so binding does no lookups.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView usernameText;
        private TextView descriptionText;
        private TextView dateText;
        private TextView actionText;
        private CircleImageView profileImage;
        private TextView dotText;

        public CommentViewHolder(View view) {
            super(view);

            usernameText = (TextView)view.findViewById(R.id.comment_username);
            descriptionText = (TextView)view.findViewById(R.id.comment_description);
            dateText = (TextView)view.findViewById(R.id.comment_DTTM_text);
            actionText = (TextView)view.findViewById(R.id.comment_action_text);
            profileImage = (CircleImageView)view.findViewById(R.id.commnets_profile_imageView);
            dotText = (TextView)view.findViewById(R.id.comment_action_dot);
        }
    }
}
