package in.weldalix.cconnect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import in.weldalix.cconnect.R;

/**
 * Shown by SplashScreen in place of the app while the server is under maintenance; it only shows
 * the SERVER_MESSAGE extra.
 */
public class ServerStateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_state);
        TextView messageView = findViewById(R.id.message_textView);
        messageView.setText(getIntent().getStringExtra("SERVER_MESSAGE"));
    }
}
