/*
 * Runs a code-check screen: onCreateView inflates the layout, stores the user name, then binds
 * views, and all later work starts from listeners. Submitting exactly four trimmed characters with
 * a usable network disables the submit text and posts the user name and code. Resend posts only
 * the user name and clears the input. Both requests share the progress bar and the response
 * message view, show the server's "message" for any reply they can parse, and re-enable controls
 * from their callbacks. When the code equals AppConstants.httpOk, the verify reply's userCode goes
 * to the host's openChangePassword.
 */
package in.weldalix.cconnect.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.ForgotPasswordActivity;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.VolleyManager;

import org.json.JSONObject;

/**
 * Forgot-password step that takes a 4-character code for the user name passed in arguments under
 * "USERNAME", verifies it, and on success opens the change-password step. getActivity() is cast to
 * ForgotPasswordActivity throughout, so any other host throws ClassCastException.
 */
public class AccountVerificationFragment extends android.support.v4.app.Fragment {

    private TextView changeUsernameText ,getCodeText,responseMessage,resendCodeText;
    private EditText codeInput;
    private LinearLayout progressContainer;
    private ProgressBar progressBar;
    /**
     * Filled once by loadUsername and read at click time. It is sent as "userName" by both
     * requests and passed to openChangePassword, and it is null when the arguments lacked it.
     */
    private String userName;

    /**
     * Shows the progress bar, hides any earlier message and posts {"userName", "otp"} as JSON. The
     * caller has already disabled getCodeText. Both reply branches, the parse-failure catch and
     * the error listener each re-enable it.
     */
    private void verifyOtp(final String otp, final String userName) {
        try {

            ((ForgotPasswordActivity)getActivity()).hideKeyboard(getActivity());


            progressBar.setVisibility(View.VISIBLE);
            responseMessage.setVisibility(View.GONE);

            RequestQueue mRequestQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();
            JSONObject obj = new JSONObject();
            obj.put("userName", userName);
            obj.put("otp", otp);

            String url = AppConstants.baseUrl + ApiConstants.loginPath + ApiConstants.verifyForgotPasswordOtpEndpoint;

            CustomJsonRequest request = new CustomJsonRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {

                    // Runs for every reply Volley delivers, before parsing, so the spinner goes
                    // away and resend is enabled again even if the reply cannot be read.
                    progressBar.setVisibility(View.GONE);
                    resendCodeText.setEnabled(true);
                    try {
                        if (response != null) {
                            // getInt throws when "code" is absent or not numeric. That lands in
                            // the catch below, which re-enables getCodeText without showing any
                            // message.
                            int statusCode = response.getInt("code");
                            if (AppConstants.httpOk == statusCode) {
                                String message = response.getString("message");
                                responseMessage.setVisibility(View.VISIBLE);
                                responseMessage.setText(message);
                                // getJSONObject and getString throw rather than return null when
                                // "data" or "userCode" is missing. Control then jumps to the
                                // catch, so openChangePassword is called only when data.userCode
                                // is present.
                                String userCode=response.getJSONObject("data") !=null ? response.getJSONObject("data").getString("userCode"):"";
                                // Verified: continue to the change password step with the returned user code
                                ((ForgotPasswordActivity)getActivity()).openChangePassword(AccountVerificationFragment.this.userName,userCode);
                                getCodeText.setEnabled(true);
                            } else {
                                // A non-OK code shows the server's message and re-enables submit
                                // so the user can try another code, and the screen stays where it
                                // is.
                                String message = response.getString("message");
                                responseMessage.setVisibility(View.VISIBLE);
                                responseMessage.setText(message);
                                getCodeText.setEnabled(true);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getCodeText.setEnabled(true);
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failure or timeout: the message view has been hidden since the start
                    // of this call, so no text appears and only the submit control is enabled
                    // again.
                    progressBar.setVisibility(View.GONE);
                    getCodeText.setEnabled(true);
                }
            });
            // Stops Volley from serving or storing a cached reply, so every submission reaches the
            // server.
            request.setShouldCache(false);
            // The timeout comes from AppConstants. With Volley's default retry count a timed-out
            // POST can be sent again, so the server may receive the same code more than once.
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(request);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads "USERNAME" through getArguments(). If that throws, the exception is swallowed and userName stays
     * null.
     */
    private void loadUsername(){
        try{
            // getArguments() is null when no Bundle was set, and the resulting
            // NullPointerException is what the catch absorbs. A Bundle without the key simply
            // yields null.
            userName=getArguments().getString("USERNAME");
        }catch (Exception e){
            // Missing arguments leave userName unset
        }
    }

    /**
     * Looks up every view and attaches the four listeners. It must run before any request is sent,
     * since the callbacks dereference these fields.
     */
    private void bindViews(View view){
        changeUsernameText=(TextView) view.findViewById(R.id.change_password_text);
        getCodeText=(TextView) view.findViewById(R.id.get_verification_code);
        codeInput=(EditText) view.findViewById(R.id.verify_username_edttext);
        progressBar=(ProgressBar) view.findViewById(R.id.progress_bar);
        progressContainer=(LinearLayout) view.findViewById(R.id.main_progress_container);
        responseMessage=(TextView) view.findViewById(R.id.api_response_messsage);
        resendCodeText=(TextView) view.findViewById(R.id.resend_verification_code);

        // Only recolours the submit control and does not enable or disable it, so the length
        // checks in its click listener remain the real gate.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Highlight the submit button once a full 4-digit code is entered
                if (s.length() == 4) {
                    // The length here is untrimmed while the click handler trims. For example, "
                    // 123" turns the button primary-coloured, yet a tap does nothing because the
                    // trimmed code has three characters.
                    getCodeText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    getCodeText.setBackgroundColor(getResources().getColor(R.color.light_grey));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        changeUsernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ForgotPasswordActivity)getActivity()).popBackStack();
            }
        });


        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String otp=codeInput.getText().toString().trim();

                // Empty input and any length other than four are ignored with no message shown;
                // for example, "12345" is dropped here.
                if (otp.length()!=0){
                    if (otp.length()==4) {
                        // Checked before disabling, so offline taps show a toast and leave submit
                        // enabled for another try.
                        if (AppUtils.hasUsableNetwork(getActivity())) {
                            // Blocks repeat taps while the request is in flight; verifyOtp's
                            // callbacks turn it back on.
                            getCodeText.setEnabled(false);
                            verifyOtp(otp,userName);
                        } else {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                        }
                    }
                }
            }
        });


        resendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasUsableNetwork(getActivity())) {
                    resendOtp(userName);
                    // Clearing the field fires onTextChanged with length 0, which turns the submit
                    // control grey.
                    codeInput.setText("");
                    resendCodeText.setEnabled(false);
                } else {
                    AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * Same pattern as verifyOtp, but it sends only "userName" to the resend endpoint and restores
     * resendCodeText instead of getCodeText.
     */
    private void resendOtp(final String userName) {
        try {

            ((ForgotPasswordActivity)getActivity()).hideKeyboard(getActivity());

            progressBar.setVisibility(View.VISIBLE);
            responseMessage.setVisibility(View.GONE);

            RequestQueue mRequestQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();
            JSONObject obj = new JSONObject();
            obj.put("userName", userName);

            String url = AppConstants.baseUrl + ApiConstants.loginPath + ApiConstants.resendForgotPasswordOtpEndpoint;

            CustomJsonRequest request = new CustomJsonRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {

                    if (response!=null){
                        try {
                        int statusCode = response.getInt("code");
                        progressBar.setVisibility(View.GONE);
                        // Both branches do the same work, so a non-OK reply shows its message and
                        // re-enables resend exactly like success.
                        if (AppConstants.httpOk == statusCode) {
                            responseMessage.setVisibility(View.VISIBLE);
                            String message = response.getString("message");
                            responseMessage.setText(message);
                            resendCodeText.setEnabled(true);
                        } else {
                            responseMessage.setVisibility(View.VISIBLE);
                            String message = response.getString("message");
                            responseMessage.setText(message);
                            resendCodeText.setEnabled(true);
                        }
                    }catch (Exception e){
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            resendCodeText.setEnabled(true);

                        }
                }
            }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    resendCodeText.setEnabled(true);
                }
            });
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(request);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflated with a null parent, so the layout's root gets no LayoutParams from the
        // container. The fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_account_verification_layout, null);

        loadUsername();

        bindViews(view);
        return view;
    }
}
