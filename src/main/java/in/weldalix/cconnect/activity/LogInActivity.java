/*
 * Runs the login screen. It can pre-fill saved credentials and colours the sign-in button once
 * both fields hold at least three characters. Sign-in posts the credentials as JSON through
 * Volley. When the login succeeds, it saves the login state, the user code and the remembered
 * credentials in AppPreferences, then requests the user's profile. The dashboard opens only after
 * that profile request succeeds. onCreate must read the intent extra before bindViews, because
 * bindViews uses isRememberMe to decide whether to pre-fill. The activity joins the EventBus in
 * onStart and leaves it in onDestroy, and a "finish" message closes it.
 */
package in.weldalix.cconnect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.events.MessageEvent;
import in.weldalix.cconnect.model_beans.LoginBean;
import in.weldalix.cconnect.model_beans.ProfileBean;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.RemoteService;
import in.weldalix.cconnect.utils.VolleyManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends AppCompatActivity {

    private EditText usernameEditText, passwordEditText;
    private TextView apiMessageText;

    private CheckBox rememberCheckBox;
    /**
     * Mirrors the remember checkbox. bindViews sets it to true on both of its paths, and the
     * checkbox listener keeps it updated after that. The login success handler reads it to decide
     * whether the username and password are saved or cleared.
     */
    private boolean isRememberChecked = false;

    private TextView signInText, forgotPasswordText;
    private TextView termsText;
    private TextView privacyText;

    private ProgressBar progressBar;
    /**
     * These lengths are kept by the two text watchers so that each watcher can check the other
     * field without reading that field's view. bindViews seeds them from the pre-filled text,
     * because setText there runs before the watchers are attached and so fires neither watcher.
     */
    private int usernameLength = 0, passwordLength = 0;
    /**
     * Taken from the boolean intent extra "IS_REMEMBER", which defaults to false. When true,
     * bindViews fills both fields from AppPreferences.
     */
    private boolean isRememberMe = false;

    /**
     * Posts {"userName": ..., "password": ...} to the login URL. The request is queued
     * asynchronously, so this method returns at once and the listeners below handle the result on
     * the UI thread. Callers have already trimmed both values and checked that each is at least
     * three characters long. The progress bar is shown and any earlier server message is hidden
     * before the request goes out.
     */
    private void login(String username, String password) {
        try {
            hideKeyboard();
            RequestQueue requestQueue = VolleyManager.getInstance(LogInActivity.this).getRequestQueue();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userName", username);
            jsonBody.put("password", password);

            progressBar.setVisibility(View.VISIBLE);

            apiMessageText.setVisibility(View.INVISIBLE);

            // The URL is the base URL, the login path and the verify endpoint joined with no
            // separator added, so each constant has to carry its own slashes.
            String loginUrl = AppConstants.baseUrl + ApiConstants.loginPath + ApiConstants.verifyLoginEndpoint;

            CustomJsonRequest jsonObjReq = new CustomJsonRequest(Request.Method.POST, loginUrl, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject serverResponse) {

                    try {

                        if (serverResponse != null) {
                            Gson gson = new Gson();
                            // Gson maps the whole response onto LoginBean. The bean's code field
                            // decides success, not the HTTP status, which the error listener
                            // handles separately.
                            LoginBean serverLoginBean = gson.fromJson(serverResponse.toString(), LoginBean.class);

                            if (serverLoginBean != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                                apiMessageText.setVisibility(View.VISIBLE);

                                // Success means the body's code equals AppConstants.httpOk. Either
                                // way, the server's message is shown in apiMessageText and an
                                // analytics event records success or failure.
                                if (AppConstants.httpOk == serverLoginBean.getCode()) {
                                    String message = serverLoginBean.getMessage();
                                    apiMessageText.setText(message);

                                    AppPreferences.setLoggedIn(LogInActivity.this, true);
                                    AppPreferences.setUserCode(LogInActivity.this, serverLoginBean.getData().getUserCode());

                                    // With "remember" checked, the raw credentials are written to
                                    // preferences for the next pre-fill. Otherwise the flag is
                                    // cleared and both values are overwritten with empty strings,
                                    // so a later remembered launch fills blank fields.
                                    if (isRememberChecked) {
                                        AppPreferences.setRememberMe(LogInActivity.this, true);
                                        AppPreferences.setUsername(LogInActivity.this, username);
                                        AppPreferences.setPassword(LogInActivity.this, password);

                                    } else {
                                        AppPreferences.setRememberMe(LogInActivity.this, false);
                                        AppPreferences.setUsername(LogInActivity.this, "");
                                        AppPreferences.setPassword(LogInActivity.this, "");
                                    }
                                    // The profile fetch and the push-token update run only when a
                                    // usable network is present. Navigation to the dashboard
                                    // happens only inside fetchProfile's success path, so without
                                    // a network a successful login stays on this screen.
                                    // identifyUser still runs whenever a user code is stored.
                                    if (AppPreferences.getUserCode(LogInActivity.this) != null) {

                                        if (AppUtils.hasUsableNetwork(LogInActivity.this)) {
                                            fetchProfile(LogInActivity.this);
                                            RemoteService.updateFirebaseToken(LogInActivity.this);
                                        }
                                        AppUtils.identifyUser(LogInActivity.this);

                                    }
                                    AppUtils.sendAnalyticsEvent(LogInActivity.this, getResources().getString(R.string.interaction),
                                            getResources().getString(R.string.scr_login_action),
                                            serverLoginBean.getData().getUserCode(),
                                            username,
                                            getResources().getString(R.string.scr_login),
                                            getResources().getString(R.string.success_action),serverLoginBean.getMessage(),null,null,null,null,null,null,null,null,null);
                                } else {
                                    String message = serverLoginBean.getMessage();
                                    apiMessageText.setText(message);

                                    AppUtils.sendAnalyticsEvent(LogInActivity.this, getResources().getString(R.string.interaction),
                                            null,
                                            serverLoginBean.getData().getUserCode(),
                                            username,
                                            getResources().getString(R.string.scr_login),
                                            getResources().getString(R.string.fail_action),serverLoginBean.getMessage(),null,null,null,null,null,null,null,null,null);


                                }
                            }


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors, such as a timeout or a non-2xx status, end the spinner and
                    // show one generic failure string instead of any server message.
                    progressBar.setVisibility(View.INVISIBLE);
                    apiMessageText.setVisibility(View.VISIBLE);
                    apiMessageText.setText(getResources().getString(R.string.api_failure_string));
                }
            });

            // Caching is turned off so a repeat login always reaches the server. The timeout comes
            // from AppConstants, and the retry count and backoff use Volley's defaults.
            jsonObjReq.setShouldCache(false);
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjReq);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void readRememberExtra() {
        try {
            Intent intent = getIntent();
            isRememberMe = intent.getBooleanExtra("IS_REMEMBER", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {


        usernameEditText = (EditText) findViewById(R.id.login_username_edttxt);
        passwordEditText = (EditText) findViewById(R.id.login_passwword_edttxt);

        rememberCheckBox = (CheckBox) findViewById(R.id.login_remeber_checkbox);

        signInText = (TextView) findViewById(R.id.login_sign_in_text);
        forgotPasswordText = (TextView) findViewById(R.id.login_forgot_text);
        apiMessageText = (TextView) findViewById(R.id.api_response_messsage);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        termsText = (TextView) findViewById(R.id.login_terms_text);
        privacyText = (TextView) findViewById(R.id.login_privacy_text);

        // Pre-fill path. The lengths and the active sign-in colour are set by hand here because
        // the text watchers are not attached yet and will not fire for these setText calls.
        if (isRememberMe) {

            String username = AppPreferences.getUsername(this);
            String password = AppPreferences.getPassword(this);

            usernameEditText.setText(username);
            passwordEditText.setText(password);

            usernameLength = username.length();
            passwordLength = password.length();

            rememberCheckBox.setChecked(true);
            rememberCheckBox.setTextColor(getResources().getColor(R.color.color_black));
            signInText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            isRememberChecked = true;
        } else {
            // The checkbox starts checked on this path as well, so "remember" defaults to on. The
            // sign-in button keeps its layout colour until the user types.
            rememberCheckBox.setChecked(true);
            rememberCheckBox.setTextColor(getResources().getColor(R.color.color_black));
            isRememberChecked = true;

        }

        // This listener is attached after setChecked(true) above, so the initial check does not
        // fire it. From here on it keeps isRememberChecked and the label colour (black or light
        // grey) in step with the box.
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    rememberCheckBox.setTextColor(getResources().getColor(R.color.color_black));
                    isRememberChecked = true;
                } else {
                    isRememberChecked = false;
                    rememberCheckBox.setTextColor(getResources().getColor(R.color.light_grey));
                }
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgotPassword();
            }
        });

        // The click reads both fields with whitespace trimmed and logs a view event. It then calls
        // login only when both values have at least three characters and a network is usable.
        // Otherwise it shows a no-internet toast, or does nothing for short or empty input.
        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password, username;
                username = usernameEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                try {
                    AppUtils.sendAnalyticsEvent(LogInActivity.this, getResources().getString(R.string.interaction),
                            getResources().getString(R.string.scr_login_action),
                            null,
                            null,
                            getResources().getString(R.string.scr_login),
                            getResources().getString(R.string.view),null,null,null,null,null,null,null,null,null,null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both empty, or either shorter than three characters, falls through silently. For
                // example, "ab" with "secret" gives no request and no message. The watchers count
                // untrimmed characters, so " ab " colours the button active while this check still
                // rejects it.
                if (username.length() == 0 && password.length() == 0) {

                } else if (username.length() < 3 || password.length() < 3) {

                } else {

                    if (AppUtils.hasUsableNetwork(getApplicationContext()))
                        login(username, password);
                    else {

                        AppUtils.showToast(getApplicationContext(), getString(R.string.no_internet_connection));
                    }

                }
            }
        });


        // Colours the sign-in button primary only when the new username has at least three
        // characters and the stored password length is at least three; otherwise it is light grey.
        // The username's own length is stored after the check, for the password watcher to use.
        // For example, typing "abc" while passwordLength is 5 turns the button primary.
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() >= 3 && passwordLength >= 3) {
                    signInText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    signInText.setBackgroundColor(getResources().getColor(R.color.light_grey));
                }
                usernameLength = charSequence.length();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This is the mirror of the username watcher. The new password length is compared against
        // the stored usernameLength, and then passwordLength is updated.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (usernameLength >= 3 && charSequence.length() >= 3) {
                    signInText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                } else {
                    signInText.setBackgroundColor(getResources().getColor(R.color.light_grey));
                }
                passwordLength = charSequence.length();

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        // Terms and privacy both open WebViewActivity, with only the "TITLE" extra telling them
        // apart. They open only when a network is usable; otherwise a toast is shown.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (AppUtils.hasUsableNetwork(LogInActivity.this)) {
                        AppUtils.sendAnalyticsEvent(LogInActivity.this, getResources().getString(R.string.interaction),
                                getResources().getString(R.string.scr_web_action),
                                null,
                                null,
                                getResources().getString(R.string.scr_login),
                                getResources().getString(R.string.click_action),null,null,null,null,null,null,null,null,null,null);
                        Intent intent = new Intent(LogInActivity.this, WebViewActivity.class);
                        intent.putExtra("TITLE", getResources().getString(R.string.terms_service));
                        startActivity(intent);
                    } else {

                        AppUtils.showToast(LogInActivity.this, getResources().getString(R.string.no_internet_connection));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (AppUtils.hasUsableNetwork(LogInActivity.this)) {
                        AppUtils.sendAnalyticsEvent(LogInActivity.this, getResources().getString(R.string.interaction),
                                getResources().getString(R.string.scr_web_action),
                                null,
                                null,
                                getResources().getString(R.string.scr_login),
                                getResources().getString(R.string.click_action),null,null,null,null,null,null,null,null,null,null);

                        Intent intent = new Intent(LogInActivity.this, WebViewActivity.class);
                        intent.putExtra("TITLE", getResources().getString(R.string.privacy_policy));
                        startActivity(intent);
                    } else {

                        AppUtils.showToast(LogInActivity.this, getResources().getString(R.string.no_internet_connection));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void openForgotPassword() {
        try {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls finish before starting the dashboard, so this screen leaves the back stack.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing dashboard instance if one is already in the task.
     */
    private void openDashboard() {
        try {
            finish();
            Intent intent = new Intent(this, CII_Dashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the stored user code to the profile endpoint. This method depends on login having
     * saved that code first. On a success code, the interested-sectors list is serialised back to
     * a JSON string, stored in preferences, and then the dashboard opens. Any other code shows the
     * server's message in a toast, and a network error shows the generic failure toast.
     */
    public void fetchProfile(final Context context) {
        String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.getUserProfileEndpoint;
        try {
            RequestQueue requestQueue = VolleyManager.getInstance(context).getRequestQueue();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userCode", AppPreferences.getUserCode(context));

            CustomJsonRequest customJsonRequest = new CustomJsonRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject serverResponse) {


                    if (serverResponse != null) {
                        try {
                            Gson gson = new Gson();

                            ProfileBean serverProfileBean = gson.fromJson(serverResponse.toString(), ProfileBean.class);
                            if (AppConstants.httpOk == serverProfileBean.getCode()) {
                                String sectors = gson.toJson(serverProfileBean.getData().getInterested_sectors());



                                AppPreferences.setInterestedSectors(context, sectors);

                                openDashboard();

                            } else {
                                AppUtils.showToast(LogInActivity.this, serverProfileBean.getMessage());
                            }

                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.showToast(LogInActivity.this, getResources().getString(R.string.api_failure_string));
                }
            });
            customJsonRequest.setShouldCache(false);
            customJsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(customJsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * If no view has focus, getCurrentFocus returns null. The resulting exception is caught and
     * printed, and the keyboard is left as it is.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the layout must be set before any findViewById call, and the remember
     * extra must be read before bindViews branches on it. The page-visit timer started here is
     * stopped in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        readRememberExtra();

        bindViews();
        AppUtils.trackPageVisitStart(getApplicationContext(),getString(R.string.scr_login));
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onStart before the activity is torn down.
        EventBus.getDefault().unregister(LogInActivity.this);
        super.onDestroy();

        AppUtils.trackPageVisitStop(getApplicationContext(),getString(R.string.scr_login));
    }


    // Called on the main thread when a MessageEvent is posted; a "finish" message closes this screen
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The comparison ignores case, so "FINISH" and "Finish" also close the screen.
        if(event.message.equalsIgnoreCase("finish")){
            finish();
        }

    }


    // Registers this activity with the event bus if it is not registered yet
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Does nothing beyond the framework call. The EventBus registration is kept across stop and
     * released only in onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

    }

}
