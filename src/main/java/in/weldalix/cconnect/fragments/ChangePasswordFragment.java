/*
 * Lets a user set a new password in one of two modes, chosen by a display-type argument: the
 * settings mode, which also asks for the current password, and a non-settings mode, which sends
 * the user name from the arguments. onCreateView reads the arguments first, then binds the views
 * and installs two text watchers. The watchers share the rule flags and passwordValid, and they
 * decide when the save button is enabled. Save posts JSON through Volley to one of two endpoints.
 * On success, settings mode stores the new password and closes; the other mode stores the argument
 * userCode, syncs interested sectors and lets sessionListener update the stored credentials and
 * open the dashboard.
 */
package in.weldalix.cconnect.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.CII_Dashboard;
import in.weldalix.cconnect.activity.ForgotPasswordActivity;
import in.weldalix.cconnect.events.MessageEvent;
import in.weldalix.cconnect.interfaces.RefreshListener;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.RemoteService;
import in.weldalix.cconnect.utils.VolleyManager;

import org.json.JSONObject;

/**
 * The mode stored in loginType decides which fields are shown, which endpoint is called and what
 * happens after a successful change.
 */
public class ChangePasswordFragment extends Fragment {

    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private ImageView firstValidationIcon;
    private ImageView secondValidationIcon;
    private ImageView thirdValidationIcon;
    private ImageView fourthValidationIcon;
    private ImageView confirmPasswordIcon;
    private ImageView wrongPasswordIcon;
    private TextView saveButton;
    private ProgressBar progressBar;
    private LinearLayout progressContainer;
    private TextView apiResponseText;
    private TextView cancelText;
    private View currentPasswordDivider;
    private EditText currentPasswordField;
    private TextView titleText;
    private TextView subtitleText;
    private TextView backText;

    /**
     * True only when updateValidationIcons finds an uppercase letter, a lowercase letter, a digit
     * and the minimum length. The confirm watcher reads it, but it is only recomputed when the
     * new-password field changes.
     */
    private boolean passwordValid = false;
    private boolean hasLowercase = false;
    private boolean hasUppercase = false;
    private boolean hasDigit = false;
    /**
     * Set by the new-password watcher before updateValidationIcons runs, because that method reads
     * it without recomputing it.
     */
    private boolean hasMinimumLength = false;
    /**
     * Read from the arguments only outside settings mode; otherwise they stay null.
     */
    private String userName;
    private String userCode;
    private int loginType = 0;
    private TextWatcher newPasswordWatcher;
    private TextWatcher confirmPasswordWatcher;
    /**
     * Trimmed text captured on save so the success handler and sessionListener can store it
     * afterwards.
     */
    private String newPassword;
    /**
     * Stored user code as it was before a successful change overwrote it; sessionListener compares
     * it with userCode.
     */
    private String savedUserCode;

    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout's root layout params are not applied from a
        // container.
        View view = inflater.inflate(R.layout.frgament_password_change_layout, null);

        // Must run before bindViews, which reads loginType to pick the title texts and whether the
        // current-password field is shown.
        readArguments();

        bindViews(view);

        return view;
    }

    /**
     * If getArguments() returns null, the NullPointerException is caught and loginType keeps its
     * default of 0.
     */
    private void readArguments() {
        try {
            loginType = getArguments().getInt(AppConstants.displayTypeKey, 0);
            if (AppConstants.displayTypeSettings != loginType) {
                userName = getArguments().getString("USERNAME");
                userCode = getArguments().getString("USERCODE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        newPasswordField = (EditText) view.findViewById(R.id.login_username_edttxt);
        confirmPasswordField = (EditText) view.findViewById(R.id.login_password_edttxt);

        firstValidationIcon = (ImageView) view.findViewById(R.id.first_validation_image);
        secondValidationIcon = (ImageView) view.findViewById(R.id.second_validation_image);
        thirdValidationIcon = (ImageView) view.findViewById(R.id.third_validation_image);
        fourthValidationIcon = (ImageView) view.findViewById(R.id.fourth_validation_image);
        confirmPasswordIcon = (ImageView) view.findViewById(R.id.ic_confirm_password);
        wrongPasswordIcon = (ImageView) view.findViewById(R.id.ic_wrong_password);

        saveButton = (TextView) view.findViewById(R.id.save_pasword_text);
        // Stays disabled until the watchers see a valid new password that matches the confirm
        // field.
        saveButton.setEnabled(false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressContainer = (LinearLayout) view.findViewById(R.id.main_progress_container);

        apiResponseText = (TextView) view.findViewById(R.id.api_response_messsage);
        cancelText = (TextView) view.findViewById(R.id.api_cancel_text);
        currentPasswordDivider = view.findViewById(R.id.current_password_divider);
        currentPasswordField = (EditText) view.findViewById(R.id.login_current_username_edttxt);
        titleText = (TextView) view.findViewById(R.id.please_set_a_title);
        subtitleText = (TextView) view.findViewById(R.id.set_new_password);
        backText = (TextView) view.findViewById(R.id.change_password_back);

        // Runs after each edit of the new-password field. It refreshes the length tick and the
        // other rule ticks, then re-checks the match against the confirm field.
        newPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();

                // For example, "Ab12c" has 5 characters, so the length tick is hidden and
                // hasMinimumLength is false, whatever the other rules say.
                if (password.length() >= 6) {
                    firstValidationIcon.setVisibility(View.VISIBLE);
                    hasMinimumLength = true;
                } else if (password.length() < 6) {
                    hasMinimumLength = false;
                    firstValidationIcon.setVisibility(View.INVISIBLE);
                }

                // Called only after hasMinimumLength is updated, since passwordValid depends on
                // it.
                updateValidationIcons(password);

                // When the confirm field is empty, neither branch touches the button or the match
                // icons, so they keep their previous state.
                if (passwordValid) {
                    if (password.equals(confirmPasswordField.getText().toString())) {
                        saveButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        saveButton.setEnabled(true);
                        confirmPasswordIcon.setVisibility(View.VISIBLE);
                        wrongPasswordIcon.setVisibility(View.GONE);
                    } else if (confirmPasswordField.getText().toString().trim().length() > 0) {
                        saveButton.setBackgroundColor(getResources().getColor(R.color.light_grey));
                        saveButton.setEnabled(false);
                        confirmPasswordIcon.setVisibility(View.GONE);
                        wrongPasswordIcon.setVisibility(View.VISIBLE);
                    }
                } else if (confirmPasswordField.getText().toString().trim().length() > 0) {
                    saveButton.setBackgroundColor(getResources().getColor(R.color.light_grey));
                    saveButton.setEnabled(false);
                    confirmPasswordIcon.setVisibility(View.GONE);
                    wrongPasswordIcon.setVisibility(View.VISIBLE);
                }
            }
        };

        // Uses onTextChanged, where s is already the new confirm text. It is compared with the
        // trimmed new password while s itself is not trimmed, so "Abc123 " in the confirm field
        // does not match "Abc123".
        confirmPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // passwordValid reflects the last edit of the new-password field, not this one.
                if (passwordValid) {
                    if (newPasswordField.getText().toString().trim().equals(s.toString())) {
                        wrongPasswordIcon.setVisibility(View.GONE);
                        confirmPasswordIcon.setVisibility(View.VISIBLE);
                        saveButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        saveButton.setEnabled(true);
                    } else {
                        saveButton.setBackgroundColor(getResources().getColor(R.color.light_grey));
                        confirmPasswordIcon.setVisibility(View.GONE);
                        if (s.length() > 0) {
                            wrongPasswordIcon.setVisibility(View.VISIBLE);
                        } else {
                            wrongPasswordIcon.setVisibility(View.GONE);
                        }
                        saveButton.setEnabled(false);
                    }
                } else {
                    // With an invalid new password, the save button is left as it was and only the
                    // match icons change: both hidden for empty input, the wrong mark otherwise.
                    if (s.length() == 0) {
                        wrongPasswordIcon.setVisibility(View.GONE);
                        confirmPasswordIcon.setVisibility(View.GONE);
                    } else if (passwordValid == false) {
                        confirmPasswordIcon.setVisibility(View.GONE);
                        wrongPasswordIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        newPasswordField.addTextChangedListener(newPasswordWatcher);
        confirmPasswordField.addTextChangedListener(confirmPasswordWatcher);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before sending, so leading and trailing spaces never
                // reach the server.
                newPassword = newPasswordField.getText().toString().trim();

                String confirmPassword = confirmPasswordField.getText().toString().trim();

                // Outside settings mode no current password is asked for; the only checks are the
                // button state and the network.
                if (loginType != AppConstants.displayTypeSettings) {
                    if (AppUtils.hasUsableNetwork(getActivity())) {
                        // Disabled so a second tap cannot queue a second request; the response,
                        // error and exception paths turn it back on.
                        saveButton.setEnabled(false);
                        changePassword(userName, newPassword, confirmPassword, loginType);
                    } else {
                        AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                    }
                } else {
                    String currentPassword = currentPasswordField.getText().toString().trim();

                    // Needs at least 3 characters; for example "ab" only shows the validation
                    // toast and nothing is sent.
                    if (currentPassword != null && currentPassword.length() >= 3) {
                        if (AppUtils.hasUsableNetwork(getActivity())) {
                            saveButton.setEnabled(false);
                            changePassword(userName, newPassword, confirmPassword, loginType);
                        } else {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                        }
                    } else {
                        AppUtils.showToast(getActivity(), getResources().getString(R.string.text_charecters_validation_err));
                    }

                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Settings mode shows the current-password row and a back link. The other mode hides both,
        // so the user can only leave through the activity or the cancel text.
        if (loginType == AppConstants.displayTypeSettings) {
            currentPasswordField.setVisibility(View.VISIBLE);
            currentPasswordDivider.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.change_password_text1));
            subtitleText.setText(getResources().getString(R.string.change_password_text2));
            backText.setVisibility(View.VISIBLE);
        } else {
            currentPasswordField.setVisibility(View.GONE);
            currentPasswordDivider.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.please_set_a));
            subtitleText.setText(getResources().getString(R.string.new_password));
            backText.setVisibility(View.INVISIBLE);
        }

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }


    /**
     * Builds the request body for the mode, shows progress and enqueues a POST. The listeners
     * update the UI and preferences when the server answers.
     */
    private void changePassword(final String userName, final String userPassword, String confirmPassword, int loginType) {
        // The code already in preferences. It is used in the settings body and in analytics, and
        // is separate from the argument userCode field.
        final String userCode = AppPreferences.getUserCode(getActivity());
        try {
            // Outside settings mode the host is cast to ForgotPasswordActivity to hide the
            // keyboard, so this mode expects that activity as host.
            if (this.loginType != AppConstants.displayTypeSettings) {
                ((ForgotPasswordActivity) getActivity()).hideKeyboard(getActivity());
            }

            // Hides any earlier server message and the cancel text so only the spinner shows while
            // waiting.
            progressBar.setVisibility(View.VISIBLE);
            apiResponseText.setVisibility(View.GONE);
            cancelText.setVisibility(View.GONE);


            RequestQueue requestQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("newPassword", userPassword);
            jsonObject.put("confirmPassword", confirmPassword);

            String changePasswordApiUrl;

            // Settings mode sends the current password and stored user code to the user path; the
            // other mode sends the user name to the login path. Both use the same endpoint suffix.
            if (loginType == AppConstants.displayTypeSettings) {
                jsonObject.put("currentPassword", currentPasswordField.getText().toString().trim());
                jsonObject.put("userCode", userCode);
                changePasswordApiUrl = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.changePasswordEndpoint;
            } else {
                jsonObject.put("userName", userName);
                changePasswordApiUrl = AppConstants.baseUrl + ApiConstants.loginPath + ApiConstants.changePasswordEndpoint;
            }

            CustomJsonRequest customJsonRequest = new CustomJsonRequest(Request.Method.POST,
                    changePasswordApiUrl,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                // The outcome comes from the "code" field in the JSON body and is
                                // compared with httpOk. A missing field throws and lands in the
                                // catch below.
                                int code = response.getInt("code");
                                if (response != null) {
                                    if (AppConstants.httpOk == code) {
                                        AppUtils.sendAnalyticsEvent(getActivity(),
                                                getString(R.string.interaction),
                                                getString(R.string.scr_profile_action),
                                                userCode,
                                                userName,
                                                getString(R.string.scr_change_password),
                                                getString(R.string.analytics_change_password),
                                                getString(R.string.success_action), null, null, null, null, null, null, null, null, null);

                                        String successMesssage = response.getString("message");
                                        apiResponseText.setVisibility(View.VISIBLE);
                                        apiResponseText.setText(successMesssage);

                                        // Qualified with the outer instance because the method
                                        // parameter of the same name is not final and cannot be
                                        // read here.
                                        if (ChangePasswordFragment.this.loginType != AppConstants.displayTypeSettings) {
                                            // Saved before the next line overwrites it, so
                                            // sessionListener can tell whether the same user is
                                            // continuing. null becomes "" so that the equals call
                                            // there has a receiver.
                                            savedUserCode = AppPreferences.getUserCode(getActivity());
                                            if (savedUserCode == null) {
                                                savedUserCode = "";
                                            }
                                            // Stores the user code from the arguments as the
                                            // current user before the sectors sync runs.
                                            AppPreferences.setUserCode(getActivity(), ChangePasswordFragment.this.userCode);

                                            if (ChangePasswordFragment.this.userCode != null) {
                                                // sessionListener is the callback; its onRefresh
                                                // finishes the login work and leaves this screen.
                                                RemoteService.syncInterestedSectors(getActivity(), sessionListener);
                                            }
                                            saveButton.setEnabled(true);
                                        } else {
                                            // In settings mode the stored password is updated to
                                            // the new one and the host activity closes right away.
                                            AppPreferences.setPassword(getActivity(), newPassword);
                                            saveButton.setEnabled(true);
                                            getActivity().finish();
                                        }
                                    } else {
                                        String errorMessage = response.getString("message");
                                        AppUtils.sendAnalyticsEvent(getActivity(),
                                                getString(R.string.interaction),
                                                getString(R.string.scr_profile_action),
                                                userCode,
                                                userName,
                                                getString(R.string.scr_change_password),
                                                getString(R.string.analytics_change_password),
                                                errorMessage, null, null, null, null, null, null, null, null, null);
                                        apiResponseText.setVisibility(View.VISIBLE);
                                        apiResponseText.setText(errorMessage);
                                        saveButton.setEnabled(true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                saveButton.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network or HTTP failures show a generic failure text and bring back the cancel
                // text so the user can leave.
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    apiResponseText.setVisibility(View.VISIBLE);
                    apiResponseText.setText(getResources().getString(R.string.api_failure_string));
                    cancelText.setVisibility(View.VISIBLE);
                    saveButton.setEnabled(true);
                }
            });

            // Not cached, so every save goes to the server.
            customJsonRequest.setShouldCache(false);

            // Uses the app's timeout with Volley's default retry count and backoff multiplier, so
            // a slow POST may be sent again.
            customJsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(customJsonRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows a tick for each satisfied password rule and records whether all rules pass.
    private void updateValidationIcons(String password) {
        // An empty password hides all four ticks, including the length tick, and marks the
        // password invalid.
        if (password.length() == 0) {
            firstValidationIcon.setVisibility(View.INVISIBLE);
            secondValidationIcon.setVisibility(View.INVISIBLE);
            thirdValidationIcon.setVisibility(View.INVISIBLE);
            fourthValidationIcon.setVisibility(View.INVISIBLE);

            passwordValid = false;
        } else {
            boolean containsLower = false;
            boolean containsUpper = false;
            boolean containsDigit = false;

            // Each character counts toward at most one rule, checked in the order digit,
            // uppercase, lowercase; symbols count toward none. The icons are reset on every pass,
            // but since the flags only ever become true, the final state covers the whole string.
            // For example, "aB3" ends with all three ticks shown.
            for (int i = 0; i < password.length(); i++) {

                char c = password.charAt(i);
                if (Character.isDigit(c)) {
                    containsDigit = true;
                } else if (Character.isUpperCase(c)) {
                    containsUpper = true;
                } else if (Character.isLowerCase(c)) {
                    containsLower = true;
                }

                if (containsUpper) {
                    secondValidationIcon.setVisibility(View.VISIBLE);
                    hasUppercase = true;
                } else {
                    hasUppercase = false;
                    secondValidationIcon.setVisibility(View.INVISIBLE);
                }
                if (containsLower) {
                    hasLowercase = true;
                    thirdValidationIcon.setVisibility(View.VISIBLE);
                } else {
                    hasLowercase = false;
                    thirdValidationIcon.setVisibility(View.INVISIBLE);
                }

                if (containsDigit) {
                    hasDigit = true;
                    fourthValidationIcon.setVisibility(View.VISIBLE);
                } else {
                    hasDigit = false;
                    fourthValidationIcon.setVisibility(View.INVISIBLE);
                }
            }

            // Combines the three character rules with the length flag set by the caller; "abcdef1"
            // fails because it has no uppercase letter.
            if (hasUppercase && hasLowercase && hasDigit && hasMinimumLength) {
                passwordValid = true;
            } else {
                passwordValid = false;
            }
        }
    }

    /**
     * Passed to RemoteService.syncInterestedSectors only from the non-settings success path, after
     * savedUserCode has been set.
     */
    public RefreshListener sessionListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            // userCode here is the argument value, which was already written to preferences before
            // the sync.
            if (userCode != null) {
                AppPreferences.setUserCode(getActivity(), userCode);
                AppPreferences.setLoggedIn(getActivity(), true);

                // Same user as before: the remembered credentials are refreshed only if
                // remember-me is on. A different user clears remember-me and the stored
                // credentials, then calls AppUtils.identifyUser.
                if (savedUserCode.equals(userCode)) {
                    if (AppPreferences.isRememberMe(getActivity())) {
                        AppPreferences.setPassword(getActivity(), newPassword);
                        AppPreferences.setUsername(getActivity(), userName);
                    }
                } else {
                    AppPreferences.setRememberMe(getActivity(), false);
                    AppPreferences.setPassword(getActivity(), "");
                    AppPreferences.setUsername(getActivity(), "");
                    AppUtils.identifyUser(getActivity());
                }


                // Opens the dashboard and closes the host activity; a failure here is only logged,
                // but the event below is still posted.
                try {
                    Intent intent = new Intent(getActivity(), CII_Dashboard.class);
                    startActivity(intent);
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Posts a "finish" MessageEvent on the default EventBus so that its subscribers
                // can react.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("finish"));
            }
        }
    };
}
