/*
 * Checks a four-character OTP for the stored user code against the server and lets the user ask
 * for new OTPs a limited number of times. The mobile number and prompt message arrive as intent
 * extras. verifyOtp posts the code and, when the server reports success, returns result 333 with
 * otp_verify=1 to the caller and closes. Resends go through onResendClick, which greys out and
 * detaches the resend link, and resendOtp, whose response counts the resend and starts a 45-second
 * timer that re-enables the link while fewer than three resends have been answered. resendCount
 * and resendTimer are shared by these callbacks.
 */
package in.weldalix.cconnect.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.VolleyManager;

import org.json.JSONObject;

public class VerifyOtpActivity extends Activity {

    EditText otpInput;
    ImageView sendOtpImage;
    private ProgressBar progressBar;
    TextView resendOtpView, messageView;
    String mobile = "", message = "";
    /**
     * Result code handed to setResult on a verified OTP; the caller must check for 333, not
     * RESULT_OK.
     */
    int resultCode = 333;
    /**
     * Holds the running 45-second countdown so a later response or onDestroy can cancel it.
     */
    private CountDownTimer resendTimer;
    /**
     * Number of answered resend requests; once it reaches 3 the link stays disabled.
     */
    int resendCount = 0;

    private void initViews() {
        otpInput = findViewById(R.id.et_otp);
        resendOtpView = findViewById(R.id.tv_resend_otp);
        messageView = findViewById(R.id.tv_message);
        sendOtpImage = findViewById(R.id.iv_send_otp);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        // Both extras are read without a null check on the bundle, so the caller must supply them;
        // message becomes the screen's prompt.
        mobile = getIntent().getExtras().getString("mobile");
        message = getIntent().getExtras().getString("message");
        initViews();

        // Each new instance starts with the full allowance of three resends.
        resendCount = 0;


        messageView.setText(message);

        sendOtpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an entry of exactly four characters is sent; anything else shows the
                // otp_error toast without a request.
                if ((otpInput.getText().length() > 0) && (otpInput.getText().length() == 4)) {
                    verifyOtp();
                } else {
                    AppUtils.showToast(VerifyOtpActivity.this, getString(R.string.otp_error));
                }
            }
        });

        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResendClick();
            }
        });
    }

    // Disables the resend link and requests a new OTP while under the resend limit
    public void onResendClick() {
        try {
            resendOtpView.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
            // Detaching the listener before the request stops repeated taps from queuing several
            // resends; resendOtp's callbacks or timer reattach it. Once resendCount is 3 the link
            // stays disabled and nothing is sent.
            resendOtpView.setOnClickListener(null);
            if (resendCount < 3) {
                resendOtp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts userCode and the typed OTP to the verify endpoint; the code field in the JSON body,
     * not the HTTP status, decides success, and the server's message is toasted either way.
     */
    private void verifyOtp() {
        try {
            RequestQueue queue = VolleyManager.getInstance(this).getRequestQueue();

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("userCode", AppPreferences.getUserCode(this));
            jsonObject.put("otp", otpInput.getText().toString());

            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

            String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.verifyOtpEndpoint;

            CustomJsonRequest customJsonRequest = new CustomJsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        JSONObject jObj = (JSONObject) response;

                        Log.d("response verifyotp", jObj.toString());

                        // The spinner is hidden only for a parsed response; on success the result
                        // is set before finish so the caller receives it in onActivityResult.
                        if (jObj != null) {
                            progressBar.setVisibility(View.GONE);

                            String message = jObj.getString("message");
                            int code = jObj.getInt("code");
                            if (AppConstants.httpOk == code) {
                                AppUtils.showToast(VerifyOtpActivity.this, message);
                                try {
                                    Intent intent = new Intent();
                                    intent.putExtra("otp_verify", 1);
                                    setResult(resultCode, intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppUtils.showToast(VerifyOtpActivity.this, message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            // Caching is off so each POST reaches the server; the timeout comes from
            // AppConstants.requestTimeoutMs with Volley's default retry count and backoff.
            customJsonRequest.setShouldCache(false);
            customJsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(customJsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts userCode and the stored mobile number to the resend endpoint. On a parsed response the
     * old timer is cancelled and, below three, the count rises and a fresh timer starts, so the
     * link stays disabled until that timer ends. Errors and exceptions re-enable the link at once
     * without counting. Example: three answered resends move the count 0, 1, 2, 3, and the third
     * timer's onFinish leaves the link grey for good.
     */
    private void resendOtp() {
        try {
            RequestQueue queue = VolleyManager.getInstance(this).getRequestQueue();

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("userCode", AppPreferences.getUserCode(this));
            jsonObject.put("mobile", mobile);

            progressBar.setVisibility(View.VISIBLE);

            String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.resendOtpEndpoint;

            CustomJsonRequest customJsonRequest = new CustomJsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        JSONObject jObj = (JSONObject) response;
                        Log.d("response resendotp", jObj.toString());

                        if (jObj != null) {
                            // Cancelling first keeps only one countdown alive, so two timers
                            // cannot both re-enable the link.
                            if (resendTimer != null) {
                                resendTimer.cancel();
                            }

                            // The count rises whatever code the server returns, so a rejected
                            // resend still uses one of the three.
                            if (resendCount < 3) {
                                resendCount++;
                                startResendTimer();
                            }

                            String message = jObj.getString("message");
                            int code = jObj.getInt("code");
                            if (AppConstants.httpOk == code) {

                                AppUtils.showToast(VerifyOtpActivity.this, message);
                            } else {
                                AppUtils.showToast(VerifyOtpActivity.this, message);
                            }
                        } else {
                            // With no response object no timer is started, so the black, clickable
                            // link is restored here.
                            resendOtpView.setTextColor(ContextCompat.getColor(VerifyOtpActivity.this, R.color.color_black));
                            resendOtpView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onResendClick();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception while reading the response also hands the link back so the
                        // user can retry.
                        resendOtpView.setTextColor(ContextCompat.getColor(VerifyOtpActivity.this, R.color.color_black));
                        resendOtpView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onResendClick();
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        progressBar.setVisibility(View.GONE);
                        // A failed request is not counted, so the link is re-enabled immediately
                        // rather than after a countdown.
                        resendOtpView.setTextColor(ContextCompat.getColor(VerifyOtpActivity.this, R.color.color_black));
                        resendOtpView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onResendClick();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            customJsonRequest.setShouldCache(false);
            customJsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(customJsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending countdown so its onFinish does not touch the views of a destroyed
        // activity.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * Runs for 45 seconds with one-second ticks that do nothing; only onFinish matters. It
     * re-enables the link while fewer than three resends are counted, otherwise greys it and
     * removes the listener, which ends resending for this screen.
     */
    private void startResendTimer() {
        resendTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (resendCount < 3) {
                    resendOtpView.setTextColor(ContextCompat.getColor(VerifyOtpActivity.this, R.color.color_black));
                    resendOtpView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onResendClick();
                        }
                    });
                } else {
                    resendOtpView.setTextColor(ContextCompat.getColor(VerifyOtpActivity.this, R.color.light_grey));
                    resendOtpView.setOnClickListener(null);
                }
            }
        }.start();
    }
}
