/*
 * Robolectric tests for editing a profile opened from the Settings screen. They cover picking a
 * title and a city from lists, saving the text fields, and changing the photo from the gallery or
 * camera through the crop screen. They also cover removing the photo, retrying after the screen's
 * data fails to load, and the order of the save checks. Each test starts with permissions granted
 * and a fresh Edit Profile screen. Child screen results are handed back with answer. What was
 * saved is read from the request Host recorded and from the stub server's user record.
 */
package in.weldalix.cconnect.activity;

import static in.weldalix.cconnect.activity.ProfileScreens.answer;
import static in.weldalix.cconnect.activity.ProfileScreens.openEdit;
import static in.weldalix.cconnect.activity.ProfileScreens.settings;
import static in.weldalix.cconnect.activity.ProfileScreens.text;
import static in.weldalix.cconnect.activity.ProfileScreens.toast;
import static in.weldalix.cconnect.activity.ProfileScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.utils.AppConstants;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private static StubServer server;
    private Activity dash;
    private Activity edit;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    @Before
    public void openEditProfile() {
        // Granted up front so the photo flows reach the chooser and camera intents instead of
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dash = settings("sneha", "Sneha@2024");
        edit = openEdit(dash);
    }

    private void set(int id, String value) {
        ((TextView) edit.findViewById(id)).setText(value);
    }

    private JsonObject save() {
        // Counting calls before the click lets the new request be found at index before. It also
        // proves that exactly one save was sent, even when earlier calls are already recorded.
        int before = Host.calls("User/saveProfile").size();
        edit.findViewById(R.id.text_save_profile).performClick();
        assertTrue(Host.idleUntil(edit::isFinishing, 8000));
        assertEquals(before + 1, Host.calls("User/saveProfile").size());
        return Host.calls("User/saveProfile").get(before);
    }

    @Test
    public void editAndSaveShowsTheNewProfileInSettings() {
        edit.findViewById(R.id.rel_title).performClick();
        Activity titles = Host.next(5000);
        RecyclerView list = titles.findViewById(R.id.recycle_list);
        // The title list is ready once it shows four rows; row 1 is later sent as titleId 2 and
        // shown as Ms.
        Host.idleUntil(() -> list.getChildCount() == 4, 5000);
        list.getChildAt(1).performClick();
        answer(edit, titles);
        assertEquals("Ms.", text(edit, R.id.txt_title_designation));
        set(R.id.edit_firstname, "Snehal");
        set(R.id.edit_lastname, "Kulkarni-Rao");
        assertFalse(edit.findViewById(R.id.edit_designation).isEnabled());
        AutoCompleteTextView city = edit.findViewById(R.id.autoCompleteTextView);
        city.setText("Pun");
        // Typing Pun must narrow the suggestions to one. Selecting position 0 fills the city as
        // well as the state and country fields, and the city is sent as cityId 2.
        assertTrue(Host.idleUntil(() -> city.getAdapter().getCount() == 1, 3000));
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Pune", city.getText().toString());
        assertEquals("Maharashtra", text(edit, R.id.edit_state_name));
        assertEquals("India", text(edit, R.id.edit_country));
        set(R.id.edit_about_company, "Storage and solar.");
        set(R.id.edit_website, "greengrid.example");
        set(R.id.edit_office_address, "Baner Road");
        set(R.id.edit_pincode, "411045");

        JsonObject sent = save();
        assertEquals("2", sent.get("titleId").getAsString());
        assertEquals("Snehal", sent.get("firstName").getAsString());
        assertEquals("2", sent.get("cityId").getAsString());
        assertEquals("411045", sent.get("pinCode").getAsString());
        // nochange marks the photo as untouched; the photo tests below expect modify and remove
        // instead.
        assertEquals("nochange", sent.get("status").getAsString());
        // Passing Edit Profile's result back to Settings makes it show the new name and location.
        answer(dash, edit);
        assertTrue(Host.idleUntil(() -> text(dash, R.id.member_name).equals("Snehal Kulkarni-Rao"), 8000));
        assertEquals("Pune, India", text(dash, R.id.member_location));
    }

    /** The crop screen answers Edit Profile, and the save sends the cropped photo as "modify". */
    private void cropAndSave() {
        Activity crop = Host.next(3000);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        answer(edit, crop);
        assertEquals("modify", save().get("status").getAsString());
        // Both photo tests expect a .jpg profile_url on the server afterwards, whether a PNG or a
        // JPEG was supplied.
        assertTrue(user(server, "sneha").get("profile_url").getAsString().endsWith(".jpg"));
    }

    @Test
    public void photoFromTheGalleryGoesThroughTheCropScreen() throws Exception {
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a 400 by 300 PNG to the cache directory; its file URI is returned as the
            // chooser's result.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.txt_change_image).performClick();
        edit.findViewById(R.id.galleryClick).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndSave();
    }

    @Test
    public void photoFromTheCameraGoesThroughTheCropScreen() throws Exception {
        edit.findViewById(R.id.txt_change_image).performClick();
        edit.findViewById(R.id.cameraClick).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the URI to write to, so the test writes a 300 by 400 JPEG
        // there. It then returns RESULT_OK with no data, as a camera given EXTRA_OUTPUT does.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndSave();
    }

    @Test
    public void removedPhotoIsClearedOnTheServer() {
        edit.findViewById(R.id.txt_change_image).performClick();
        edit.findViewById(R.id.removePic).performClick();
        // Choosing remove hides the photo option list at once.
        assertEquals(View.GONE, edit.findViewById(R.id.changePicList).getVisibility());
        assertEquals("remove", save().get("status").getAsString());
        // After the save, the server's profile_url is a JSON null.
        assertTrue(user(server, "sneha").get("profile_url").isJsonNull());
    }

    @Test
    public void aFailedMasterDataLoadOffersRetry() {
        String base = AppConstants.baseUrl;
        // Only the screen opened here sees the broken URL, because the one from setup has already
        // loaded. The URL is restored before Retry. The city field then existing shows the form
        // was built from the retried load.
        AppConstants.baseUrl = base + "unreachable/";
        dash.findViewById(R.id.linear_edit_profile).performClick();
        Activity failed = Host.next(5000);
        View error = failed.findViewById(R.id.error_message_container);
        assertTrue(Host.idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
        assertEquals(failed.getString(R.string.api_failure_string), text(failed, R.id.message_textView));
        AppConstants.baseUrl = base;
        failed.findViewById(R.id.retry_text).performClick();
        assertTrue(Host.idleUntil(() -> failed.findViewById(R.id.autoCompleteTextView) != null, 8000));
    }

    private String saveSays() {
        edit.findViewById(R.id.text_save_profile).performClick();
        return toast();
    }

    @Test
    public void checksRunInOrderEachWithItsMessage() {
        String mobile = text(edit, R.id.edit_mobile);
        AutoCompleteTextView city = edit.findViewById(R.id.autoCompleteTextView);
        // All the checked fields start invalid at once, and each fix below exposes the next
        // message. This proves the order: first name, last name, mobile format, mobile
        // verification, city.
        int saves = Host.calls("User/saveProfile").size();
        set(R.id.edit_firstname, " ");
        set(R.id.edit_lastname, "");
        set(R.id.edit_mobile, "98200");
        city.setText("");
        // A single space counts as no first name, so this message comes first.
        assertEquals("Please enter your first name", saveSays());
        set(R.id.edit_firstname, "Sneha");
        assertEquals("Please enter your last name", saveSays());
        set(R.id.edit_lastname, "Kulkarni");
        // Five digits fail the format check. A well-formed number other than the stored one is
        // refused as unverified, and putting the stored number back passes.
        assertEquals("Please enter a valid mobile number", saveSays());
        set(R.id.edit_mobile, "9000000001");
        assertEquals("Please verify your mobile number", saveSays());
        set(R.id.edit_mobile, mobile);
        assertEquals("Please select a city", saveSays());
        city.setText("Chennai");
        // Text typed into the city box without choosing a suggestion is still refused. No save
        // request is sent for any of these attempts.
        assertEquals("typed, not picked from the list", "Please select a city", saveSays());
        assertFalse(edit.isFinishing());
        assertEquals(saves, Host.calls("User/saveProfile").size());
    }
}
