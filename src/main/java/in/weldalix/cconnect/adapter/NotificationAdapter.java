/*
 * Shows notifications in a RecyclerView, one row_notification_list row each. onBindViewHolder
 * hands each row to bindNotification, which reads the image URL, title, description and date from
 * the bean and fills the NotificationViewHolder's views. It loads the image with Glide and
 * reformats the date through AppUtils. The notification field is shared by all rows and ends up
 * holding whichever item was last bound or clicked.
 */
package in.weldalix.cconnect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.model_beans.NotificationBean;
import in.weldalix.cconnect.utils.AppUtils;

import java.util.ArrayList;

/**
 * Notification Adapter
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<NotificationBean> notifications;
    /**
     * Overwritten on every bind and every click, so it only reflects the most recent of those.
     */
    NotificationBean notification;

    public NotificationAdapter(Context context, ArrayList<NotificationBean> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    // Item count
    @Override
    public int getItemCount() {
        return notifications.size();
    }

    // Binds the notification at the given position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only returns NotificationViewHolder.
        bindNotification(((NotificationViewHolder) holder), position);
    }

    public void bindNotification(NotificationViewHolder holder, int position) {

        notification = notifications.get(position);
        String imageUrl = notification.getNotificationImageUrl();
        String title = notification.getTitle();
        String description = notification.getDescription();
        String date = notification.getDate();


        // The image view is hidden when the URL is null or empty. Only a non-empty URL shows it
        // and starts a load.
        if (imageUrl != null) {
            if (!imageUrl.isEmpty()) {
                holder.imageView.setVisibility(View.VISIBLE);
                // thumbnail(0.1f) shows a tenth-size version first while the full image loads.
                Glide.with(context).load(notifications.get(position).getNotificationImageUrl())
                        .thumbnail(0.1f).into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        // A null title, description or date leaves that view as it was, so a reused row keeps the
        // text of the item it showed before.
        if (title != null)
            holder.titleView.setText(title);

        if (description != null)
            holder.descriptionView.setText(description);

        if (date != null)
            holder.dateView.setText(AppUtils.reformatDate(date));

        bindView(holder.itemView, position);
        // The click handler uses the position captured at bind time, re-reads that notification
        // into the shared field and prints a message; the store id returned by getConfigStoreId is
        // not kept.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getConfigStoreId(context);
                notification = notifications.get(position);
                AppUtils.printMessage("Notificatin list clicked");
            }
        });
    }

    private void bindView(View view, int position) {
    }

    // Item id
    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids follow row positions, not notification content.
        return i;

    }

    // Creates the view holder for a row
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification_list, parent, false);
        return new NotificationViewHolder(v);
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView descriptionView, titleView, dateView;

        public NotificationViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.img_notification);
            titleView = (TextView) view.findViewById(R.id.tv_content_title);
            descriptionView = (TextView) view.findViewById(R.id.tv_content_description);
            dateView = (TextView) view.findViewById(R.id.tv_date_time);
        }
    }
}
