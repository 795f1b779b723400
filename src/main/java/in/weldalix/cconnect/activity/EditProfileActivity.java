package in.weldalix.cconnect.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.CropImageIntentBuilder;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.ProfileBasicDetailsFragment;
import in.weldalix.cconnect.fragments.ProfileOfficeDetailsFragment;
import in.weldalix.cconnect.model_beans.MasterDataBean;
import in.weldalix.cconnect.model_beans.ProfileBean;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.MultipartRequest;
import in.weldalix.cconnect.utils.VolleyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class lets the user edit the profile.
 */

public class EditProfileActivity extends AppCompatActivity {

    private static String emptyText = "";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    private TextView saveText;
    private TextView messageText;
    private ImageView backButton;
    private TextView retryText;
    private RelativeLayout changePicLayout;
    private boolean panelOpen;
    private RelativeLayout errorContainer;
    private LinearLayout profileLayout;
    private boolean picSelected;
    /**
     * Request codes used here: 1 gallery, 2 camera, 6 and 7 follow-ups, 3, 4 and 5 permissions.
     * They must not overlap.
     */
    private int galleryRequestCode = 1;
    /**
     * launchCamera writes the photo under this name and the result handlers read it back.
     */
    private final String photoFileName = "photo.jpg";
    private final String picFolderName = "picFolder";
    private Bitmap originalBitmap = null;
    private Bitmap selectedBitmap = null;
    private String imageStatus = "nochange";

    /**
     * The fields after progressBar are static and shared across instances. contactTitleNames and
     * cityNames stay null until a master-data response includes those lists.
     */
    public ProgressBar progressBar;
    public static ProfileBean profile;
    public static ArrayList<MasterDataBean.ContactTitle> contactTitles;
    public static String[] contactTitleNames;
    public static ArrayList<MasterDataBean.City> cities;
    public static String[] cityNames;

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        viewPager = (ViewPager) findViewById(R.id.view_pager_fragment);
        profileLayout = (LinearLayout) findViewById(R.id.lin_profile_main);
        saveText = (TextView) findViewById(R.id.text_save_profile);
        backButton = (ImageView) findViewById(R.id.image_back);
        changePicLayout = (RelativeLayout) findViewById(R.id.changePicList);
        errorContainer = (RelativeLayout) findViewById(R.id.error_message_container);
        messageText = (TextView)findViewById(R.id.message_textView);
        retryText = (TextView)findViewById(R.id.retry_text);
        LinearLayout blankLayout = (LinearLayout) findViewById(R.id.blank_layout);
        // Any touch on the blank area closes the panel. Returning true consumes every touch, even
        // when the panel is already closed.
        blankLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (panelOpen) {
                    Animation animate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                    changePicLayout.startAnimation(animate);
                    changePicLayout.setVisibility(View.GONE);
                    panelOpen = false;
                }
                return true;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        AppUtils.trackPageVisitStart(getApplicationContext(),getString(R.string.scr_edit_profile));
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // The caller must put a Serializable "profile" extra in the intent. The value goes
            // into a static field, so each new instance overwrites it.
            profile = (ProfileBean)getIntent().getExtras().getSerializable("profile");

            initViews();

            // ViewPager raises any limit below 1 to 1. With two tabs, both fragments therefore
            // stay created, and validateAndSubmit and getParams read static fields from both of
            // them.
            viewPager.setOffscreenPageLimit(0);
            contactTitles = new ArrayList<>();
            cities = new ArrayList<>();

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            saveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (AppUtils.hasUsableNetwork(EditProfileActivity.this)) {
                            validateAndSubmit();
                        } else {
                            AppUtils.showToast(EditProfileActivity.this, getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            if (AppUtils.hasUsableNetwork(EditProfileActivity.this)) {
                errorContainer.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
                loadMasterData();
            } else {
                errorContainer.setVisibility(View.VISIBLE);
                messageText.setText(getResources().getString(R.string.no_internet_connection));
                profileLayout.setVisibility(View.GONE);
            }

            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.hasUsableNetwork(EditProfileActivity.this)) {
                        errorContainer.setVisibility(View.GONE);
                        profileLayout.setVisibility(View.VISIBLE);
                        loadMasterData();
                    } else {
                        errorContainer.setVisibility(View.VISIBLE);
                        messageText.setText(getResources().getString(R.string.no_internet_connection));
                        profileLayout.setVisibility(View.GONE);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the page-visit tracking started in onCreate under the same screen name.
        AppUtils.trackPageVisitStop(getApplicationContext(),getString(R.string.scr_edit_profile));
    }

    //load master data and bind controls
    private void loadMasterData() {
        try {

            progressBar.setVisibility(View.VISIBLE);
            RequestQueue queue = VolleyManager.getInstance(EditProfileActivity.this).getRequestQueue();
            JSONObject master = new JSONObject();
            master.put("contactTitle", "true");
            master.put("city", "true");

            final String url = AppConstants.baseUrl + ApiConstants.masterDataPath + ApiConstants.getMasterDataEndpoint;
            CustomJsonRequest masterDataRequest = new CustomJsonRequest(Request.Method.POST,
                    url, master, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response != null) {
                            Gson gson = new Gson();
                            MasterDataBean masterBean = gson.fromJson(response.toString(), MasterDataBean.class);
                            // The form is shown only when the body's code equals
                            // AppConstants.httpOk. Any other code hides the form and shows the API
                            // failure message.
                            if (AppConstants.httpOk == masterBean.getCode()) {
                                profileLayout.setVisibility(View.VISIBLE);
                                errorContainer.setVisibility(View.GONE);
                                if (masterBean.getData() != null) {
                                    if (masterBean.getData().getContactTitle() != null) {
                                        contactTitles = masterBean.getData().getContactTitle();
                                        // The names array runs parallel to contactTitles: index i
                                        // in one matches index i in the other.
                                        contactTitleNames = new String[contactTitles.size()];
                                        for (int i = 0; i < contactTitles.size(); i++) {
                                            contactTitleNames[i] = contactTitles.get(i).getTitle();
                                        }
                                    }

                                    if (masterBean.getData().getCity() != null) {
                                        cities = masterBean.getData().getCity();
                                        cityNames = new String[cities.size()];
                                        for (int i = 0; i < cities.size(); i++) {
                                            cityNames[i] = cities.get(i).getName();
                                        }
                                    }

                                    // Tabs and fragments are created only after master data
                                    // arrives, so the title and city arrays are filled before
                                    // either fragment exists.
                                    tabAdapter = new TabAdapter(getSupportFragmentManager());
                                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.basic_details)));
                                    ProfileBasicDetailsFragment basicDetailsFragment = new ProfileBasicDetailsFragment();
                                    tabAdapter.addFragment(basicDetailsFragment, getString(R.string.basic_details));
                                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.office_details)));
                                    ProfileOfficeDetailsFragment officeDetailsFragment = new ProfileOfficeDetailsFragment();
                                    tabAdapter.addFragment(officeDetailsFragment, getString(R.string.office_details));


                                    tabLayout.setupWithViewPager(viewPager);
                                    viewPager.setAdapter(tabAdapter);


                                } else {
                                    // If there is no data, only the spinner is hidden. The form
                                    // stays visible with no tabs.
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                errorContainer.setVisibility(View.VISIBLE);
                                messageText.setText(getResources().getString(R.string.api_failure_string));
                                profileLayout.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network error is shown like a failure code, with the message and retry.
                    progressBar.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    messageText.setText(getResources().getString(R.string.api_failure_string));
                    profileLayout.setVisibility(View.GONE);
                }
            });

            // Caching is turned off so that each load goes to the server instead of the Volley
            // cache.
            masterDataRequest.setShouldCache(false);
            // DEFAULT_MAX_RETRIES is 1, so after a timeout the POST is sent a second time.
            masterDataRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(masterDataRequest);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //click handler for image change
    public void onChangePicClicked() {
        if (AppUtils.hasUsableNetwork(EditProfileActivity.this)) {
            showImageOptions();

        } else {
            AppUtils.showToast(EditProfileActivity.this, getResources().getString(R.string.no_internet_connection));
        }

    }

    private void showImageOptions() {
        // panelOpen stops the slide-up from replaying on a second tap. The click listeners below
        // are set again on every call and replace the earlier ones.
        if (!panelOpen) {
            Animation animate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            changePicLayout.startAnimation(animate);
            changePicLayout.setVisibility(View.VISIBLE);
            panelOpen = true;
        }
        changePicLayout.setVisibility(View.VISIBLE);

        LinearLayout galleryLayout = (LinearLayout) findViewById(R.id.galleryClick);
        LinearLayout cameraLayout = (LinearLayout) findViewById(R.id.cameraClick);
        LinearLayout removeLayout = (LinearLayout) findViewById(R.id.removePic);
        removeLayout.setVisibility(View.VISIBLE);

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(EditProfileActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission(5);
                } else {
                    openGallery();
                }
            }
        });

        final String picFolder = getPicFolder();
        File myFolder = new File(picFolder);
        // The folder is created when the panel opens, before the camera option is tapped.
        myFolder.mkdirs();
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //runtime permissions are only asked for on Marshmallow and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Camera permission is asked for first (code 4), then storage (code 3). The
                    // camera opens only when both have been granted.
                    if (ActivityCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                        return;
                    } else if (ActivityCompat.checkSelfPermission(EditProfileActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(3);
                        return;
                    } else {
                        launchCamera(picFolder);
                    }
                } else {

                    launchCamera(picFolder);
                }
            }
        });

        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both bitmaps means no file part is sent, and "remove" goes out as the
                // status.
                imageStatus = "remove";
                originalBitmap = null;
                selectedBitmap = null;
                ProfileBasicDetailsFragment.profileImageView.setImageResource(R.drawable.profile_pic);
                picSelected = false;

                if (panelOpen) {
                    changePicLayout.setVisibility(View.GONE);
                    panelOpen = false;
                }
            }
        });
    }

    //request camera permission
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);

    }

    //request storage permission
    private void requestStoragePermission(int code) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);

    }

    //open device gallery
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), galleryRequestCode);
    }

    private final int cameraRequestCode = 2;
    private void launchCamera(String picFolder) {
        // create Intent to take a picture and return control to the calling application
        try {
            // If creating the file fails, the error is ignored and the camera is still launched.
            File photo = new File(picFolder, photoFileName);
            try {
                photo.createNewFile();
            } catch (IOException e) {
                // file not created
            }
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(EditProfileActivity.this, "in.weldalix.cconnect.provider", photo);
            }
            else
            {
                fileUri = Uri.fromFile(photo);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Because EXTRA_OUTPUT is set, the result for code 2 is read from this file rather
            // than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // the camera app writes the photo to this file
            startActivityForResult(intent, cameraRequestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getPicFolder() {
        File myFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!myFolder.exists()) {
            myFolder.mkdirs();
        }

        return myFolder.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == cameraRequestCode) {

            if (resultCode == RESULT_OK) {
                if (panelOpen) {
                    changePicLayout.setVisibility(View.GONE);
                    panelOpen = false;
                }
                String photoFolder = getPicFolder();
                // This is the same file the camera was told to write to in launchCamera.
                Uri sourceUri = Uri.fromFile(new File(photoFolder, photoFileName));
                CropImageIntentBuilder cropApp = new CropImageIntentBuilder(200, 200, sourceUri);
                cropApp.setOutlineCircleColor(0xff03a9f4);
                cropApp.setSourceImage(sourceUri);
                Intent cropIntent = cropApp.getIntent(EditProfileActivity.this);
                startActivityForResult(cropIntent, 6);
            }

        } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {

            if (data != null && data.getData() != null) {

                if (panelOpen) {
                    changePicLayout.setVisibility(View.GONE);
                    panelOpen = false;
                }
                Uri uri = data.getData();
                String photoFolder = getPicFolder();
                // The picked uri is passed on separately. The result for code 7 is later read from
                // photo.jpg, not from uri.
                Uri sourceUri = Uri.fromFile(new File(photoFolder, photoFileName));
                CropImageIntentBuilder cropApp = new CropImageIntentBuilder(200, 200, sourceUri);
                cropApp.setOutlineCircleColor(0xff03a9f4);


                cropApp.setSourceImage(uri);
                Intent cropIntent = cropApp.getIntent(EditProfileActivity.this);
                startActivityForResult(cropIntent, 7);
            }

        }

        // Codes 6 and 7 are the follow-up requests started after a camera shot (6) or a gallery
        // pick (7). Both read the image back from photo.jpg in the picture folder, not from the
        // returned intent. These checks are separate ifs, so they run after the first block has
        // already handled codes 2 and 1.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            String photoFolder = getPicFolder();
            Uri sourceUri = Uri.fromFile(new File(photoFolder, photoFileName));
            try {
                originalBitmap = MediaStore.Images.Media.getBitmap(EditProfileActivity.this.getContentResolver(), sourceUri);
                if (originalBitmap != null) {

                    try {
                        // The file is decoded again at a reduced sample size. If that throws, the
                        // full-size bitmap is kept instead.
                        selectedBitmap = decodeSampledBitmap(sourceUri.getPath());

                    } catch (Exception ex) {
                        selectedBitmap = originalBitmap;
                    }

                    // imageStatus is sent as the "status" field. The three values used here are
                    // "nochange" (the default), "remove" and "modify".
                    imageStatus = "modify";
                    ProfileBasicDetailsFragment.profileImageView.setImageBitmap(selectedBitmap);
                    picSelected = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 7 && resultCode == RESULT_OK) {
            try {
                String photoFolder = getPicFolder();
                Uri sourceUri = Uri.fromFile(new File(photoFolder, photoFileName));
                originalBitmap = MediaStore.Images.Media.getBitmap(EditProfileActivity.this.getContentResolver(), sourceUri);
                if (originalBitmap != null) {

                    try {
                        selectedBitmap = scaleBitmap(originalBitmap, EditProfileActivity.this);

                    } catch (Exception ex) {
                        selectedBitmap = originalBitmap;
                    }
                    imageStatus = "modify";
                    ProfileBasicDetailsFragment.profileImageView.setImageBitmap(selectedBitmap);
                    if (panelOpen) {
                        changePicLayout.setVisibility(View.GONE);
                        panelOpen = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //Validate all form data
    private void validateAndSubmit() {
        try {
            // Checks run in order and only the first one that fails shows a toast. The mobile
            // number needs at least 10 characters after trimming. A visible verify text blocks
            // submission.
            if (ProfileBasicDetailsFragment.titleName.length() == 0) {
                AppUtils.showToast(this, getString(R.string.title_err));
            } else if (ProfileBasicDetailsFragment.firstNameEdit.getText().toString().trim().length() == 0) {
                AppUtils.showToast(this, getString(R.string.fname_err));
            } else if (ProfileBasicDetailsFragment.lastNameEdit.getText().toString().trim().length() == 0) {
                AppUtils.showToast(this, getString(R.string.lname_err));
            }
            else if (ProfileBasicDetailsFragment.mobileEdit.getText().toString().trim().length() < 10){
                AppUtils.showToast(this, getString(R.string.mobile_no_error));
            }

            else if (ProfileBasicDetailsFragment.verifyText.getVisibility() == View.VISIBLE) {
                AppUtils.showToast(this, getString(R.string.verify_mobile_err));
            }
            else if (ProfileOfficeDetailsFragment.companyCitySearch.getText().toString().trim().length() == 0) {
                AppUtils.showToast(this, getString(R.string.city_err));
            }

            else if(!ProfileOfficeDetailsFragment.companyCitySearch.getText().toString().equalsIgnoreCase(ProfileOfficeDetailsFragment.cityName))
            {
                AppUtils.showToast(this, getString(R.string.city_err));
            }
            else {
                submitProfile();//call api to submit profile
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //submit the profile
    private void submitProfile() {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = VolleyManager.getInstance(getApplicationContext()).getRequestQueue();
        String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.saveProfileEndpoint;
        MultipartRequest multiPartRequest = new MultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The charset comes from the Content-Type header. Volley falls back to
                            // ISO-8859-1 when the header has none.
                            String jsonString = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));

                            if (jsonString != null) {
                                JSONObject jsonObj = new JSONObject(jsonString);

                                // If "message" or "code" is missing, a JSONException is thrown and
                                // caught below. The spinner has already been hidden by then.
                                String message = jsonObj.getString("message");

                                if (AppConstants.httpOk == jsonObj.getInt("code")) {
                                    AppUtils.showToast(EditProfileActivity.this, message);
                                    Intent intent = new Intent();
                                    intent.putExtra("UPDATE_SUCCESS", true);
                                    // Success is reported with result code 105 and UPDATE_SUCCESS
                                    // set to true. The caller must check for 105, not RESULT_OK.
                                    setResult(105, intent);
                                    finish();

                                } else {
                                    AppUtils.showToast(EditProfileActivity.this, message);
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
        }) {

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                BitmapDrawable drawable = null;

                // A file part is added only when a bitmap was chosen. "remove" and "nochange"
                // therefore send form fields only.
                if (selectedBitmap != null) {
                    drawable = new BitmapDrawable(getResources(), selectedBitmap);
                }

                // The name is 14 digits plus ".jpg". hh is the 12-hour clock and there is no AM/PM
                // marker, so the name alone does not separate morning from evening.
                SimpleDateFormat dateformat = new SimpleDateFormat("MMddyyyyhhmmss");
                Date currentDate = new Date();
                String fileName = dateformat.format(currentDate) + ".jpg";
                if (drawable != null) {
                    params.put("profile", new MultipartRequest.FilePart(fileName, toJpegBytes(drawable), "image/jpeg"));
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // The map is sent as form fields. The int ids are turned into strings by
                // concatenating with "", so 3 becomes "3".
                Map<String, String> params = new HashMap<>();

                try {

                    params.put("userCode", AppPreferences.getUserCode(EditProfileActivity.this));
                    params.put("status", imageStatus);
                    params.put("titleId", "" + ProfileBasicDetailsFragment.titleId);
                    params.put("firstName", ProfileBasicDetailsFragment.firstNameEdit.getText().toString());
                    params.put("lastName", ProfileBasicDetailsFragment.lastNameEdit.getText().toString());
                    params.put("mobile", ProfileBasicDetailsFragment.mobileEdit.getText().toString());
                    params.put("aboutCompany", ProfileOfficeDetailsFragment.aboutCompanyEdit.getText().toString());
                    params.put("website", ProfileOfficeDetailsFragment.websiteEdit.getText().toString());
                    params.put("officeAddress", ProfileOfficeDetailsFragment.addressEdit.getText().toString());
                    params.put("cityId", "" + ProfileOfficeDetailsFragment.cityId);
                    params.put("pinCode", ProfileOfficeDetailsFragment.pincodeEdit.getText().toString());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return params;
            }
        };

        // The same retry policy applies here, so a save that times out is submitted once more.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(multiPartRequest);
    }

    /**
     * This method will convert drawable image to byte array.
     */
    private byte[] toJpegBytes(Drawable drawable) {
        // The cast needs a BitmapDrawable. The only caller builds one from selectedBitmap.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        // The image is encoded as JPEG at quality 80 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bitmapStream);

        return bitmapStream.toByteArray();
    }


    private static Bitmap scaleBitmap(Bitmap bitmap, Context context) {

        // 180dp is converted to pixels, so the target size depends on screen density. At density
        // 3.0 it is 540 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
        int h;
        int w;
        int src_h = bitmap.getHeight();
        int src_w = bitmap.getWidth();
        // The longer side is scaled to the target and the other side keeps the aspect ratio. For
        // example, 1080x540 at density 3.0 gives x = 2.0, so the result is 540x270. A square
        // source becomes 540x540.
        if (src_w > src_h) {
            w = width;
            float x = (float) src_w / (float) w;
            h = (int) ((float) src_h / x);
        } else if (src_h > src_w) {
            h = height;
            float x = (float) src_h / (float) h;
            w = (int) ((float) src_w / x);
        } else {
            h = height;
            w = width;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        return scaled;
    }

    private static Bitmap decodeSampledBitmap(String path) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image bounds and allocates no pixels. inSampleSize is
        // then worked out from those bounds for a 300x300 target, and the second decode reads the
        // pixels at that reduced size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = AppUtils.calculateInSampleSize(options, 300, 300);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);

    }

    /**
     * fragments and titles are kept parallel by addFragment, so one position indexes both lists.
     */
    class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes: 3 is storage before the camera, 5 is storage before the gallery, 4 is the camera
        // itself. Exactly one permission is requested each time, so a cancelled request, which
        // returns an empty array, fails the length check.
        if (requestCode == 3) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(getPicFolder());

            }

        } else if (requestCode == 5) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();

            }

        } else if (requestCode == 4) {
            // Once the camera is granted, storage is still needed, so the flow continues with code
            // 3 before launching.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(EditProfileActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission(3);
                } else {
                    launchCamera(getPicFolder());
                }
            }
        }
    }
}
