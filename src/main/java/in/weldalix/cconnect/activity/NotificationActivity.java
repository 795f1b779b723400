/*
 * Shows the notifications saved on the device in a vertical list. onCreate loads them once from
 * AppPreferences, hands the list to a NotificationAdapter and shows the no-data text only when the
 * list is empty.
 */
package in.weldalix.cconnect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.adapter.NotificationAdapter;
import in.weldalix.cconnect.model_beans.NotificationBean;
import in.weldalix.cconnect.utils.AppPreferences;

import java.util.ArrayList;

/**
 * Lists the notifications this device has received, as stored in AppPreferences, or a no-data
 * text when there are none.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView notificationList = (RecyclerView) findViewById(R.id.recycle_list);
        TextView noDataText = (TextView) findViewById(R.id.feed_no_data_available);
        // Loaded once per onCreate, so notifications saved while the screen is open appear only
        // when it is opened again.
        ArrayList<NotificationBean> notifications = AppPreferences.getNotifications(this);
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the same list object whose size decides the empty text below.
        notificationList.setAdapter(new NotificationAdapter(this, notifications));
        // The empty text and the list are both in the layout; only the text's visibility changes,
        // and the list stays attached even when empty.
        noDataText.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
