package in.weldalix.cconnect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.ChangePasswordFragment;
import in.weldalix.cconnect.utils.AppConstants;

/**
 * Change password from the settings: ChangePasswordFragment with DISPLAY_TYPE displayTypeSettings,
 * which asks for the current password and brings its own back and cancel.
 */
public class ProfileChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_change_password);
        if (savedInstanceState == null) {
            ChangePasswordFragment fragment = new ChangePasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(AppConstants.displayTypeKey, AppConstants.displayTypeSettings);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }
}
