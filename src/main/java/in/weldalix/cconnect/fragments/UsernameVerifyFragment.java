/*
 * First step of password recovery: the user types a username and taps a button to have a
 * verification code sent. The button turns the primary color once the field holds three or more
 * characters. A tap with a trimmed length of at least three, and a usable network, disables the
 * button and calls requestVerificationCode, which posts the username to the server. On a success
 * code the server's message is shown and the hosting ForgotPasswordActivity is told to open
 * verification for that username; on any failure the button is enabled again with a message. Back
 * finishes the hosting activity.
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

public class UsernameVerifyFragment extends android.support.v4.app.Fragment {
    private EditText usernameEdit;
    /**
     * responseMessageView shows the server's message or the generic failure text. It is hidden
     * when a request starts and whenever the field drops below three characters.
     */
    private TextView getCodeButton, backButton, responseMessageView;
    private ProgressBar progressBar;
    private LinearLayout progressContainer;

    /**
     * Posts the username to the forgot-password endpoint. The caller disables the button before
     * this runs. It is enabled again on a success code, an error code, a parsing exception or a
     * Volley error; the last two also hide the progress bar and show a failure message.
     */
    private void requestVerificationCode(final String username) {
        // This cast and the one on success require getActivity() to be a ForgotPasswordActivity. Otherwise
        // the exception lands in the outer catch and no request is sent.
        try {
            ((ForgotPasswordActivity) getActivity()).hideKeyboard(getActivity());
            progressBar.setVisibility(View.VISIBLE);
            responseMessageView.setVisibility(View.GONE);
            RequestQueue queue = VolleyManager.getInstance(getActivity()).getRequestQueue();
            JSONObject params = new JSONObject();
            // The trimmed username is sent as "userName", the same string later handed to
            // openVerification.
            params.put("userName", username);
            String url = AppConstants.baseUrl + ApiConstants.loginPath + ApiConstants.sendForgotPasswordOtpEndpoint;
            CustomJsonRequest jsonObjectRequest = new CustomJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            // The status checked is the "code" field of the JSON body. A missing
                            // "code" or "message" key throws and takes the catch path below, which
                            // shows the generic failure text.
                            int code = response.getInt("code");
                            progressBar.setVisibility(View.GONE);
                            if (AppConstants.httpOk == code) {
                                responseMessageView.setVisibility(View.VISIBLE);
                                String message = response.getString("message");
                                responseMessageView.setText(message);
                                ((ForgotPasswordActivity) getActivity()).openVerification(username);
                                getCodeButton.setEnabled(true);
                            } else {
                                responseMessageView.setVisibility(View.VISIBLE);
                                String message = response.getString("message");
                                responseMessageView.setText(message);
                                getCodeButton.setEnabled(true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            responseMessageView.setVisibility(View.VISIBLE);
                            responseMessageView.setText(getResources().getString(R.string.api_failure_string));
                            getCodeButton.setEnabled(true);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    responseMessageView.setVisibility(View.VISIBLE);
                    responseMessageView.setText(getResources().getString(R.string.api_failure_string));
                    getCodeButton.setEnabled(true);
                }
            });
            // With caching off, each tap sends a fresh request instead of reusing an earlier
            // reply.
            jsonObjectRequest.setShouldCache(false);
            // One retry with multiplier 1.0, so the retry waits twice requestTimeoutMs, e.g. 10 s
            // and then 20 s.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1, 1.0F));
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        usernameEdit = (EditText) view.findViewById(R.id.verify_username_edttext);
        getCodeButton = (TextView) view.findViewById(R.id.get_verification_code);
        backButton = (TextView) view.findViewById(R.id.back_button);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressContainer = (LinearLayout) view.findViewById(R.id.main_progress_container);
        responseMessageView = (TextView) view.findViewById(R.id.api_response_messsage);
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The length counted here is untrimmed while the click handler trims. For example,
                // "ab " colors the button primary, but a tap trims it to "ab" and does nothing.
                // Dropping below three characters also hides any earlier server message.
                if (charSequence.length() >= 3) {
                    getCodeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else if (charSequence.length() < 3) {
                    getCodeButton.setBackgroundColor(getResources().getColor(R.color.light_grey));
                    responseMessageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEdit.getText().toString().trim();
                // Short names are ignored without any message; the grey button is the only hint.
                if (username.length() >= 3) {
                    if (AppUtils.hasUsableNetwork(getActivity())) {
                        // Disabled before the request so repeated taps cannot send duplicates
                        // while one is pending. Every callback path re-enables it, and the offline
                        // branch never disables it.
                        getCodeButton.setEnabled(false);
                        requestVerificationCode(username);
                    } else {
                        AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity rather than popping this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root's XML layout parameters take effect only once the
        // container attaches the view.
        View view = inflater.inflate(R.layout.fragment_username_verify_layout, null);
        bindViews(view);
        return view;
    }

}
