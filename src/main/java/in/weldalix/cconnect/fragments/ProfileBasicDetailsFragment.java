/*
 * Shows and edits the basic part of a user's profile: picture, title, name, designation, mobile
 * number and email, filled in from EditProfileActivity.profile when the view is created. The
 * widgets and the chosen title live in public static fields, so they are reachable without a
 * reference to the fragment. Mobile verification runs from the verify link through sendOtp, whose
 * successful POST opens VerifyOtpActivity. Its result comes back in onActivityResult and sets
 * mobileVerify, which the text watcher then reads to show or hide the link. A title is picked in
 * TitleActivity and returned through the same callback.
 */
package in.weldalix.cconnect.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.hdodenhof.circleimageview.CircleImageView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.EditProfileActivity;
import in.weldalix.cconnect.activity.TitleActivity;
import in.weldalix.cconnect.activity.VerifyOtpActivity;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.VolleyManager;

import org.json.JSONObject;

public class ProfileBasicDetailsFragment extends android.support.v4.app.Fragment {

    /**
     * Static view references are overwritten each time bindViews runs, so they point at the most
     * recently created view.
     */
    public static CircleImageView profileImageView;
    public static TextView changeImageText, designationTitleText, verifyText;
    public static EditText firstNameEdit, lastNameEdit, designationEdit, mobileEdit, emailEdit;
    public static ProgressBar progressBar;
    /**
     * The selected title's name and id start from the profile, change when TitleActivity returns,
     * and are reset in onCreateView.
     */
    public static String titleName = "";
    /**
     * Holds the number an OTP was last sent to, and stays empty until sendOtp gets the success
     * code.
     */
    public static String pendingMobile = "";
    public static int titleId = 0;
    View rootView;
    RelativeLayout titleLayout;
    /**
     * These request codes are compared with resultCode in onActivityResult below.
     */
    private int titleRequestCode = 222;
    private int otpRequestCode = 333;
    /**
     * Holds 1 when the mobile number is verified and 0 when it is not, as read by the visibility
     * checks. It starts from the profile's flag and is replaced by the OTP screen's result.
     */
    private int mobileVerify = 0;

    /**
     * Must run after rootView is inflated, because every lookup is made inside it.
     */
    private void bindViews()
    {
        profileImageView = (CircleImageView) rootView.findViewById(R.id.member_imageView);
        changeImageText = (TextView) rootView.findViewById(R.id.txt_change_image);
        designationTitleText = (TextView) rootView.findViewById(R.id.txt_title_designation);
        verifyText = (TextView) rootView.findViewById(R.id.tv_verify);

        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rel_title);
        firstNameEdit = (EditText) rootView.findViewById(R.id.edit_firstname);
        lastNameEdit = (EditText) rootView.findViewById(R.id.edit_lastname);
        designationEdit = (EditText) rootView.findViewById(R.id.edit_designation);
        mobileEdit = (EditText) rootView.findViewById(R.id.edit_mobile);
        emailEdit = (EditText) rootView.findViewById(R.id.edit_email_id);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

    }

    /**
     * Posts the user code and the typed mobile number. On the success code it records the number
     * and opens VerifyOtpActivity with the number and the server message; otherwise it shows the
     * message as a toast, and a failed request shows the failure text as a toast.
     */
    private void sendOtp()
    {
        try {

            RequestQueue queue = VolleyManager.getInstance(getActivity()).getRequestQueue();
            JSONObject parameters = new JSONObject();
            parameters.put("userCode", AppPreferences.getUserCode(getActivity()));
            parameters.put("mobile", mobileEdit.getText().toString());
            // The progress bar is shown before the request is queued, and either listener hides it
            // again.
            progressBar.setVisibility(View.VISIBLE);
            String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.sendOtpEndpoint;

            CustomJsonRequest jsObjRequest = new CustomJsonRequest( Request.Method.POST,url, parameters, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("response sendotp", response.toString());
                        // The bar is hidden only inside this check, so a null body would leave it
                        // visible.
                        if (response != null)
                        {
                            progressBar.setVisibility(View.GONE);

                            // Success is judged by the "code" field in the JSON body, not by the
                            // HTTP status.
                            if(AppConstants.httpOk == response.getInt("code")) {

                                String message = response.getString("message");
                                // Recorded so the text watcher can tell when the field again holds
                                // the number an OTP was sent for. That number is not verified
                                // until the OTP result says so.
                                pendingMobile = parameters.getString("mobile");
                                mobileVerify = 0;
                                Intent intent = new Intent(getActivity(), VerifyOtpActivity.class);
                                // The number is the one the OTP was sent to, taken from the
                                // request parameters, even if the field was edited meanwhile.
                                intent.putExtra("mobile", pendingMobile);
                                intent.putExtra("message", message);
                                startActivityForResult(intent, otpRequestCode);

                            }else{

                                // For any other code, the server's message is shown as it stands.
                                String message = response.getString("message");
                                AppUtils.showToast(getActivity(), message);

                            }

                        }

                    } catch (Exception e) {
                        // A missing "code" or "message" key lands here and is only printed. The
                        // progress bar has already been hidden by then.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showToast(getActivity(), getResources().getString(R.string.api_failure_string));
                }
            });

            // Not cached, so every tap sends a new request. Each attempt waits requestTimeoutMs, with
            // Volley's default retry count and backoff.
            jsObjRequest.setShouldCache(false);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    AppConstants.requestTimeoutMs,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(jsObjRequest);

        } catch (Exception e)
        {
            // A failure while building the parameters or the request is only printed, and no
            // request is sent.
            e.printStackTrace();
        }
    }

    /**
     * When no view has focus, getCurrentFocus returns null. The resulting exception is caught, and
     * the keyboard stays as it is.
     */
    private void hideKeyboard(){

        try {

            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does a linear search of EditProfileActivity.contactTitles and returns the first title whose
     * id matches. It returns an empty string when none matches, so an id of 0 with no title of id
     * 0 gives "".
     */
    private  String getTitleById(int id){
        String title = "";
        for(int i=0; i<EditProfileActivity.contactTitles.size();i++){
            if(id == EditProfileActivity.contactTitles.get(i).getId())
            {
                title = EditProfileActivity.contactTitles.get(i).getTitle();
                break;
            }
        }

        return title;

    }
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

       // The view is not attached here, because the fragment manager attaches the returned view
       // itself.
       rootView = inflater.inflate(R.layout.fragment_profile_basic_details, container, false);
        try {

            bindViews();

            // These statics outlive each fragment instance, so they are cleared to keep a new view
            // from starting with values left by an earlier one.
            titleName = "";
            pendingMobile = "";
            titleId = 0;
            mobileVerify = 0;

            try {
                // An image is loaded only for a non-empty URL; otherwise the layout's own image
                // stays. This inner try keeps a failed image load from stopping the fields below
                // from being filled.
                if (EditProfileActivity.profile.getData().getProfile_url() != null && !EditProfileActivity.profile.getData().getProfile_url().equalsIgnoreCase("")) {

                    // thumbnail(0.1f) shows a tenth-size version first, and dontAnimate skips the
                    // fade into the view.
                    Glide.with(getActivity()).load(EditProfileActivity.profile.getData().getProfile_url())
                            .placeholder(R.drawable.profile_placeholder)
                            .thumbnail(0.1f).dontAnimate().into(profileImageView);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            mobileVerify = EditProfileActivity.profile.getData().getMobile_verify();
            titleId = EditProfileActivity.profile.getData().getTitle_id();
            titleName = getTitleById(EditProfileActivity.profile.getData().getTitle_id());
            designationTitleText.setText(titleName);
            firstNameEdit.setText(EditProfileActivity.profile.getData().getFirst_name());
            lastNameEdit.setText(EditProfileActivity.profile.getData().getLast_name());
            designationEdit.setText(EditProfileActivity.profile.getData().getDesignation());
            mobileEdit.setText(EditProfileActivity.profile.getData().getMobile());
            emailEdit.setText(EditProfileActivity.profile.getData().getEmail());

            // The verify link shows only while the flag is 0; any other value hides it.
            if(mobileVerify == 0)
            {
                verifyText.setVisibility(View.VISIBLE);
            }else
            {
                verifyText.setVisibility(View.GONE);
            }

            verifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.hasUsableNetwork(getActivity())) {
                        // Only the length is checked: exactly 10 characters. For example, 9 digits
                        // shows the mobile_no_error toast, while 10 letters would still be sent.
                        if(mobileEdit.getText().length() == 10)
                        {
                            hideKeyboard();
                            sendOtp();
                        }else{
                            AppUtils.showToast(getActivity(), getActivity().getString(R.string.mobile_no_error));
                        }

                    } else {

                        AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                    }
                }

            });

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        // Without a usable network, the title list is not opened and a toast is
                        // shown instead.
                        if (AppUtils.hasUsableNetwork(getActivity())) {

                            Intent intent = new Intent(getActivity(), TitleActivity.class);
                            Bundle dataBundle = new Bundle();
                            // The list passed here is TitleActivity.contactTitles, while
                            // getTitleById searches EditProfileActivity.contactTitles.
                            dataBundle.putSerializable("titles", TitleActivity.contactTitles);
                            intent.putExtras(dataBundle);
                            startActivityForResult(intent, titleRequestCode);

                        } else {

                            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                        }

                    }catch (Exception e){e.printStackTrace();}
                }
            });

            // The cast means this fragment only works when hosted by EditProfileActivity; any
            // other host throws a ClassCastException on click.
            changeImageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   ((EditProfileActivity) getActivity()).onChangePicClicked();
                }
            });

            // Decides after every edit whether the verify link shows, by comparing the field with
            // the saved number and with pendingMobile.
            mobileEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    try{
                        // Under 10 characters, the link always shows. The saved profile number
                        // shows or hides it by the profile's flag, and the pending number by
                        // mobileVerify. Any other 10-or-more-character number leaves the link as
                        // it was: with a verified saved number, typing a new number keeps it
                        // hidden, and typing the saved number back hides it again.
                        if(mobileEdit.getText().length() < 10){

                            verifyText.setVisibility(View.VISIBLE);

                        }else if(mobileEdit.getText().toString().equalsIgnoreCase(EditProfileActivity.profile.getData().getMobile())){

                            if(EditProfileActivity.profile.getData().getMobile_verify() == 1)
                            {
                                verifyText.setVisibility(View.GONE);
                            }else{
                                verifyText.setVisibility(View.VISIBLE);
                            }


                        }else if(mobileEdit.getText().toString().equalsIgnoreCase(pendingMobile)){

                            // mobileVerify holds the latest OTP result, which belongs to
                            // pendingMobile, so it only decides visibility for that number.
                            if(mobileVerify == 1)
                            {
                                verifyText.setVisibility(View.GONE);
                            }else{
                                verifyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });

            // Hides the host activity's progress bar once the fields are filled. It has its own
            // try so a failure here is only printed.
            try
            {
                ((EditProfileActivity) getActivity()).progressBar.setVisibility(View.GONE);

            }catch (Exception e){e.printStackTrace();}

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // When data or its extras are null, the exception is caught and the result is ignored.
            if (resultCode == titleRequestCode)
            {
                titleName = data.getExtras().getString("title");
                titleId = data.getExtras().getInt("title_id");
                designationTitleText.setText(titleName);

            }else if(resultCode == otpRequestCode)
            {
                // When "otp_verify" is missing, getInt returns 0, so the number counts as
                // unverified.
                mobileVerify = data.getExtras().getInt("otp_verify");
                if(mobileVerify == 0)
                {
                    verifyText.setVisibility(View.VISIBLE);
                }else
                {
                    verifyText.setVisibility(View.GONE);
                }
            }

        }catch (Exception e){e.printStackTrace();}

    }

}
