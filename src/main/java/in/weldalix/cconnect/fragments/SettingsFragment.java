/*
 * Settings screen for the signed-in member. It shows a profile fetched from the server, a row of
 * links to other screens and a switch that mirrors the system notification state. onCreateView
 * runs bindViews first, which fills the shared view fields and wires the links. It then sets the
 * switch and either calls loadProfile or shows the error container; the retry link repeats that
 * choice. A successful reply fills the profile views and stores the parsed ProfileBean in the
 * profile field, which the edit-profile links pass on. onActivityResult reloads the profile after
 * request codes 100 or 105 report success, and refreshes the switch after 555.
 */
package in.weldalix.cconnect.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import in.weldalix.cconnect.activity.HelpQueryActivity;
import in.weldalix.cconnect.activity.LogInActivity;
import in.weldalix.cconnect.activity.NotificationActivity;
import in.weldalix.cconnect.activity.ProfileChangePasswordActivity;
import in.weldalix.cconnect.activity.SwitchSectorActivity;
import in.weldalix.cconnect.activity.WebViewActivity;
import in.weldalix.cconnect.model_beans.ProfileBean;
import in.weldalix.cconnect.tagview.TagItem;
import in.weldalix.cconnect.tagview.TagView;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.VolleyManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every view field is null until bindViews runs, so loadProfile and refreshNotificationToggle may
 * only be called after onCreateView has bound the views.
 */
public class SettingsFragment extends android.support.v4.app.Fragment {
    private LinearLayout editProfileLayout, signOutLayout, termsLayout, privacyLayout, helpLayout, notificationLayout, changePasswordLayout;
    private CircleImageView profileImage;
    private TextView nameView, designationView, locationView, versionView, retryView, editInterestsView, messageView;
    /**
     * Null until the first successful profile reply. An edit-profile tap before then puts a null
     * "profile" extra into the bundle.
     */
    private ProfileBean profile;
    private RelativeLayout memberContainer, errorContainer;
    private ProgressBar progressBar;
    private TagView tagGroup;
    private ImageView appLogo, editProfileButton;
    private SwitchCompat notificationToggle;

    /**
     * Sends the stored user code as a POST and returns at once; the listeners update the views
     * later, when the reply or error arrives. Each call builds a new request, so a retry or a
     * reload after an edit repeats the whole fetch and redraws every profile view from the new
     * reply.
     */
    private void loadProfile() {
        try {
            RequestQueue queue = VolleyManager.getInstance(getActivity()).getRequestQueue();
            JSONObject param = new JSONObject();
            param.put("userCode", AppPreferences.getUserCode(getActivity()));
            // The bar is shown only after the JSON parameter is built, so a failure in put() never
            // leaves it spinning. Both a non-null reply and a Volley error hide it again.
            progressBar.setVisibility(View.VISIBLE);
            String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.getUserProfileEndpoint;
            CustomJsonRequest jsonObjectRequest = new CustomJsonRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("response profile", response.toString());
                        if (response != null) {
                            // Hidden before the code is checked, so both the success and the
                            // failure branch leave the bar gone.
                            progressBar.setVisibility(View.GONE);
                            int code = response.getInt("code");
                            // The status compared here is the "code" field inside the JSON body,
                            // not the HTTP status. A missing "code" key throws and ends up in the
                            // outer catch of this callback.
                            if (AppConstants.httpOk == code) {
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                // The whole reply is parsed, so ProfileBean's fields map onto the
                                // reply's top-level keys. Reassigning the field means the next
                                // edit-profile tap sends this newer copy.
                                profile = gson.fromJson(response.toString(), ProfileBean.class);
                                memberContainer.setVisibility(View.VISIBLE);
                                errorContainer.setVisibility(View.GONE);
                                // The getter chains below throw if a part is missing (the
                                // location line checks its city and state first). The
                                // exception ends this block, so the later steps (tags, saved
                                // interests) are skipped for that reply while the member container
                                // stays visible.
                                try {
                                    if (profile.getData().getProfile_url() != null) {
                                        // Glide shows the placeholder while loading and first
                                        // draws a thumbnail at a tenth of full size. dontAnimate
                                        // skips the fade-in, which circular image views commonly
                                        // need. With a null URL the image keeps whatever it showed
                                        // before.
                                        Glide.with(getActivity()).load(profile.getData().getProfile_url()).placeholder(R.drawable.profile_placeholder).thumbnail(0.1f).dontAnimate().into(profileImage);
                                    }
                                    nameView.setText(profile.getData().getName());
                                    // Company and designation are joined only when both are
                                    // non-empty. For example, designation "Manager" with company
                                    // "X" gives "Manager, X", and an empty designation gives just
                                    // "X". With no company, the designation is set alone, even
                                    // when it is null or empty.
                                    if (profile.getData().getCompany_name() != null && !profile.getData().getCompany_name().equalsIgnoreCase("")) {
                                        if (profile.getData().getDesignation() != null && !profile.getData().getDesignation().equalsIgnoreCase("")) {
                                            designationView.setText(profile.getData().getDesignation() + ", " + profile.getData().getCompany_name());
                                        } else {
                                            designationView.setText(profile.getData().getCompany_name());
                                        }
                                    } else {
                                        designationView.setText(profile.getData().getDesignation());
                                    }
                                    // The state is only walked through to reach the country, so
                                    // the line shows city and country, e.g. "Pune, India". A
                                    // profile without a city or state leaves the line as it is.
                                    if (profile.getData().getCity() != null && profile.getData().getCity().getState() != null) {
                                        locationView.setText(profile.getData().getCity().getName() + ", " + profile.getData().getCity().getState().getCountry().getName());
                                    }
                                    // Sector names become tags, and entries with a null name are
                                    // skipped. A null or empty sector list yields an empty list,
                                    // which still clears the tags shown before.
                                    final ArrayList<TagItem> sectorItems = new ArrayList<>();
                                    if (profile.getData().getInterested_sectors() != null && profile.getData().getInterested_sectors().size() > 0) {
                                        for (int i = 0; i < profile.getData().getInterested_sectors().size(); i++) {
                                            if (profile.getData().getInterested_sectors().get(i).getName() != null) {
                                                sectorItems.add(new TagItem(profile.getData().getInterested_sectors().get(i).getName()));
                                            }

                                        }
                                    }
                                    // The tags replace the shown ones 100 ms later through a Handler
                                    // bound to the thread running this callback. sectorItems is
                                    // final, so the runnable sees the list built above.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            tagGroup.removeAllViews();
                                            tagGroup.addTags(sectorItems);
                                        }
                                    }, 100);
                                    // The full sector objects, not just their names, are written
                                    // back as JSON into preferences. Other screens can then read
                                    // the member's interests without fetching the profile again.
                                    String interestedSectorsString = gson.toJson(profile.getData().getInterested_sectors());
                                    AppPreferences.setInterestedSectors(getActivity(), interestedSectorsString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any code other than httpOk swaps the member views for the error
                                // container with the generic failure text. The retry link there
                                // calls loadProfile again.
                                errorContainer.setVisibility(View.VISIBLE);
                                messageView.setText(getResources().getString(R.string.api_failure_string));
                                memberContainer.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the bar is hidden on a network or timeout error. onCreateView or retry
                    // had already made the member container visible, so it stays shown with its
                    // previous contents and no error message appears.
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Caching is off, so Volley neither serves this POST from its cache nor stores the
            // reply. Every call reaches the server.
            jsonObjectRequest.setShouldCache(false);
            // One retry at the same timeout base. With multiplier 1.0, the second attempt's
            // timeout is twice the first.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1, 1.0F));
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the switch from the system's notifications-enabled state. It is called when the view is
     * built, on request 555, and from onResume().
     */
    private void refreshNotificationToggle() {
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
            if (notificationManagerCompat.areNotificationsEnabled()) {
                notificationToggle.setChecked(true);
            } else {
                notificationToggle.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds each view by id and attaches the click handlers. Any exception in here is logged and
     * skips every step after it, so handlers attached later in the method would then be missing.
     */
    private void bindViews(View view) {
        try {
            profileImage = (CircleImageView) view.findViewById(R.id.member_imageView);
            nameView = (TextView) view.findViewById(R.id.member_name);
            memberContainer = (RelativeLayout) view.findViewById(R.id.rel_member);
            designationView = (TextView) view.findViewById(R.id.member_designation);
            locationView = (TextView) view.findViewById(R.id.member_location);
            versionView = (TextView) view.findViewById(R.id.tv_version);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            tagGroup = (TagView) view.findViewById(R.id.tag_group);
            editProfileLayout = (LinearLayout) view.findViewById(R.id.linear_edit_profile);
            signOutLayout = (LinearLayout) view.findViewById(R.id.linear_signout);
            termsLayout = (LinearLayout) view.findViewById(R.id.linear_terms);
            privacyLayout = (LinearLayout) view.findViewById(R.id.linear_privacy);
            helpLayout = (LinearLayout) view.findViewById(R.id.linear_help);
            appLogo = (ImageView) view.findViewById(R.id.tv_app_name);
            notificationLayout = (LinearLayout) view.findViewById(R.id.linear_notification);
            notificationToggle = (SwitchCompat) view.findViewById(R.id.toggel_notification);
            errorContainer = (RelativeLayout) view.findViewById(R.id.error_message_container);
            messageView = (TextView) view.findViewById(R.id.message_textView);
            retryView = (TextView) view.findViewById(R.id.retry_text);
            editInterestsView = (TextView) view.findViewById(R.id.tc_edit_interests);
            editProfileButton = (ImageView) view.findViewById(R.id.iv_edit_profile);
            changePasswordLayout = (LinearLayout) view.findViewById(R.id.linear_change_pwd);
            // Kept hidden until onCreateView decides, from the network check, which container to
            // show.
            memberContainer.setVisibility(View.GONE);
            PackageInfo packageInfo = null;
            try {
                // Reads this app's own package info to build the version label, which is the
                // localized version string, a space and versionName.
                packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = packageInfo.versionName;
            versionView.setText(getString(R.string.version) + " " + versionName);
            // The edit icon and the edit-profile row below behave the same. Online, they send the
            // current profile as a serializable extra under request code 105, and onActivityResult
            // reloads only if the editor returns UPDATE_SUCCESS true. Offline, they only show a
            // toast.
            editProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppUtils.hasUsableNetwork(getActivity())) {
                            Intent editProfile = new Intent(getActivity(), EditProfileActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("profile", profile);
                            editProfile.putExtras(bundle);
                            startActivityForResult(editProfile, 105);
                        } else {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The app logo opens the web view with the localized About title as its TITLE extra.
            // It needs a usable network, as do the terms and privacy rows.
            appLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.hasUsableNetwork(getActivity())) {
                        try {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("TITLE", getResources().getString(R.string.about));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                    }

                }
            });
            // Sign-out logs an analytics event, clears the stored login and starts the login
            // screen with CLEAR_TASK plus NEW_TASK. That pair removes every activity in the
            // current task, so Back cannot return to this screen.
            signOutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.sendAnalyticsEvent(getActivity(), getString(R.string.interaction),
                                getString(R.string.signout_action), null, null, getString(R.string.scr_settings),
                                getString(R.string.analytics_signout), null, null, null, null, null, null, null, null, null, null);
                        AppPreferences.clearLoginState(getActivity());
                        // The remember-me flag is read after clearLoginState, so the login screen
                        // receives whatever value that call leaves in place.
                        boolean isRemmeber = AppPreferences.isRememberMe(getActivity());
                        Intent intent = new Intent(getActivity(), LogInActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("IS_REMEMBER", isRemmeber);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            editProfileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppUtils.hasUsableNetwork(getActivity())) {
                            Intent editProfile = new Intent(getActivity(), EditProfileActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("profile", profile);
                            editProfile.putExtras(bundle);
                            startActivityForResult(editProfile, 105);

                        } else {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The interests editor opens with FROM_SCREEN 1 under request code 100, and with no
            // network check, unlike the other links. A result with UPDATE_SUCCESS true triggers a
            // profile reload.
            editInterestsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SwitchSectorActivity.class);
                    intent.putExtra("FROM_SCREEN", 1);
                    startActivityForResult(intent, 100);
                }
            });
            termsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppUtils.hasUsableNetwork(getActivity())) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("TITLE", getResources().getString(R.string.terms_service));
                            startActivity(intent);
                        } else {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            privacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppUtils.hasUsableNetwork(getActivity())) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("TITLE", getResources().getString(R.string.privacy_policy));
                            startActivity(intent);
                        } else {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The help analytics event is only sent when the network check passes, so offline taps
            // record nothing.
            helpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppUtils.hasUsableNetwork(getActivity())) {
                            AppUtils.sendAnalyticsEvent(getActivity(), getString(R.string.interaction),
                                    getString(R.string.help_action), null, null, getString(R.string.scr_help),
                                    getString(R.string.click), null, null, null, null, null, null, null, null, null, null);
                            Intent intent = new Intent(getActivity(), HelpQueryActivity.class);
                            startActivity(intent);
                        } else {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The notifications list opens without a network check or a result code.
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent notification = new Intent(getActivity(), NotificationActivity.class);
                        startActivity(notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Password change is started without a result code, so returning from it never reloads
            // the profile.
            changePasswordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.hasUsableNetwork(getActivity())) {
                        Intent profileChangePwd = new Intent(getActivity(), ProfileChangePasswordActivity.class);
                        startActivity(profileChangePwd);
                    } else {
                        AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with no parent, so the root's layout parameters from the XML are
        // not applied until the fragment's container attaches the view.
        View view = inflater.inflate(R.layout.fragment_settings_layout, null);
        bindViews(view);
        // The switch is set from the system state before the listener is attached. A setChecked
        // that changes the state fires the listener.
        refreshNotificationToggle();
        // A change that takes the switch away from the system state, as a user's flip does, opens
        // this app's system details page. refreshNotificationToggle's setChecked brings the switch
        // back in line with the real state and so opens nothing.
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Notifications are switched in the system settings screen of this app
                try {
                    if (isChecked == NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    // Request code 555 makes onActivityResult re-read the system state on return,
                    // whatever the settings page's result code is. The switch then snaps to the
                    // real value.
                    startActivityForResult(intent, 555);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The member container is made visible before the request starts, so the progress bar and
        // the previous contents show while loading. A failing reply code later replaces them with
        // the error container.
        if (AppUtils.hasUsableNetwork(getActivity())) {
            memberContainer.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
            loadProfile();
        } else {
            memberContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.no_internet_connection));
        }

        // Retry repeats the startup choice: with a network it reloads, and without one it shows
        // the no-internet message again.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasUsableNetwork(getActivity())) {
                    memberContainer.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);
                    loadProfile();
                } else {
                    memberContainer.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    messageView.setText(getResources().getString(R.string.no_internet_connection));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 100: interests edited, 105: profile edited, 555: back from notification settings
            if (100 == requestCode || requestCode == 105) {
                // A cancelled editor usually returns null data, and then no reload happens. Only
                // an explicit UPDATE_SUCCESS true refetches the profile.
                if (data != null && data.getBooleanExtra("UPDATE_SUCCESS", false)) {
                    loadProfile();
                }
            } else if (555 == requestCode) {
                refreshNotificationToggle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the system notification state each time onResume() runs, alongside the 555 result
        // path.
        refreshNotificationToggle();
    }
}
