/*
 * Runs the forgot-password flow as fragments swapped into one container: a username screen, then
 * account verification, then password change. openVerification and openChangePassword are the
 * public entry points. Each builds the next fragment, passes "USERNAME" (plus "USERCODE" for the
 * last step) as arguments, and pushes it onto the back stack. While the change-password fragment
 * is present, the system back button is ignored, and popBackStack pops the top entry on request.
 */
package in.weldalix.cconnect.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.AccountVerificationFragment;
import in.weldalix.cconnect.fragments.ChangePasswordFragment;
import in.weldalix.cconnect.fragments.UsernameVerifyFragment;

/**
 * Hosts the forgot-password fragments in R.id.username_container. The username screen is shown
 * first on every fresh create.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private void showVerificationFragment(String userName) {
        AccountVerificationFragment fragment = new AccountVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", userName);

        // set Fragmentclass Arguments
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.username_container, fragment);
        // Added to the back stack so that back from verification returns to the username screen.
        transaction.addToBackStack("Verification_Fragment");
        transaction.commit();
    }

    private void showChangePasswordFragment(String userName, String userCode) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", userName);
        bundle.putString("USERCODE", userCode);

        // set Fragmentclass Arguments
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // onBackPressed looks up this tag to block back while this step is showing.
        transaction.replace(R.id.username_container, fragment, "TAG_CHANGE_PASSWORD");
        transaction.addToBackStack("TAG_CHANGE_PASSWORD");
        transaction.commit();
    }

    private void showStartScreen() {
        showInitialFragment();
    }

    private void showInitialFragment() {
        UsernameVerifyFragment firstFragment = new UsernameVerifyFragment();

        /** Getting the fragment manager and starting a transaction */
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Not added to the back stack, so back from the first screen leaves the activity.
        transaction.replace(R.id.username_container, firstFragment);
        transaction.commit();
    }

    /**
     * Hides the soft keyboard from the focused view's window. With no focused view the lookup
     * throws, and the exception is only printed.
     */
    public void hideKeyboard(Context context){
        try{
            InputMethodManager inputMethodManager = (InputMethodManager)  context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        // A recreated screen gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            showStartScreen();
        }
    }

    public void openVerification(String userName) {
        showVerificationFragment(userName);
    }

    public void openChangePassword(String userName, String userCode) {
        showChangePasswordFragment(userName, userCode);
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Back is passed on only when no fragment with the change-password tag is found; otherwise
        // the press is dropped.
        Fragment changePasswordFragment = getSupportFragmentManager().findFragmentByTag("TAG_CHANGE_PASSWORD");
        if(changePasswordFragment == null) {
            super.onBackPressed();
        }
    }
}
