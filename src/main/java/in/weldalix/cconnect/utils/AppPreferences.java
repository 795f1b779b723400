/*
 * Keeps the app's session, settings and cached server data in the default SharedPreferences of the
 * application context, with one key per value. Plain values are stored as given. Interested
 * sectors, the IP-to-locale reply, the locale JSON and notifications are stored as JSON text and
 * rebuilt with Gson or org.json when read. Every write goes through commit, so it reaches storage
 * before the setter returns, and reads fall back to null, false or an empty list when a key was
 * never written. Notifications are read, extended and written back whole on each add.
 */
package in.weldalix.cconnect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.weldalix.cconnect.model_beans.IpToLocaleBean;
import in.weldalix.cconnect.model_beans.NotificationBean;
import in.weldalix.cconnect.model_beans.ProfileBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and hold no state of their own. The preferences file is the only shared
 * state, so each setter's key string must match its getter's exactly.
 */
public class AppPreferences {


    /**
     * Stored under USERNAME and read back by getUsername; clearLoginState leaves this key in
     * place.
     */
    public static void setUsername(Context context, String username) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USERNAME", username);

        editor.commit();
    }

    /**
     * Read by isRememberMe, which reports false until this has been called once.
     */
    public static void setRememberMe(Context context, boolean rememberMe) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("REMEMBER_ME", rememberMe);
        editor.commit();
    }

    public static boolean isRememberMe(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("REMEMBER_ME", false);
    }

    /**
     * Stored under PASSWORD; getPassword returns null until this is set, and clearLoginState does
     * not remove it.
     */
    public static void setPassword(Context context, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PASSWORD", password);

        editor.commit();
    }

    /**
     * Paired with isLoggedIn. clearLoginState removes this key, so the flag reads false again
     * afterwards.
     */
    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_LOGGED_IN", isLoggedIn);
        editor.commit();
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getBoolean("IS_LOGGED_IN", false);
    }

    public static String getUsername(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString("USERNAME", null);
    }


    /**
     * The text is kept unchanged; getAppConfig returns it as stored, or null if it was never set.
     */
    public static void setAppConfig(Context context, String appConfig) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("APP_CONFIG", appConfig);
        editor.commit();
    }

    public static String getPassword(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString("PASSWORD", null);
    }

    public static void setUserCode(Context context, String UserCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USERCODE", UserCode);

        editor.commit();
    }

    public static String getAppConfig(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString("APP_CONFIG", null);
    }

    /**
     * RemoteService.updateFirebaseToken reads this value back through getFirebaseToken and sends
     * it to the server.
     */
    public static void setFirebaseToken(Context context, String firebaseToken) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREFERENCE_FIREBASE_TOKEN", firebaseToken);
        editor.commit();
    }

    public static String getUserCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString("USERCODE", null);
    }

    /**
     * Expects the JSON array text of sector objects, as RemoteService.syncInterestedSectors writes
     * it. getInterestedSectors and getInterestedSectorIds parse it back, and clearLoginState
     * removes it.
     */
    public static void setInterestedSectors(Context context, String interestedSectors) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("INTERESTED_SECTORS", interestedSectors);
        editor.commit();
    }

    public static String getFirebaseToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString("PREFERENCE_FIREBASE_TOKEN", null);
    }

    /**
     * Stored as raw text; getLocaleJson parses it again into a new JSONObject on every read.
     */
    public static void setLocaleJson(Context context, String localeJson) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREFERENCE_LOCALE_JSON", localeJson);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored, for example after clearLoginState. Otherwise Gson
     * rebuilds the list from the stored array, and the anonymous TypeToken supplies the element
     * type that generic erasure would otherwise hide.
     */
    public static ArrayList<ProfileBean.Data.Sector> getInterestedSectors(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
                .getApplicationContext());
        ArrayList<ProfileBean.Data.Sector> interestedSectors= null;
        String jsonInterestedSectors = prefs.getString("INTERESTED_SECTORS", null);
        if(jsonInterestedSectors!=null){
            interestedSectors = new Gson().fromJson(jsonInterestedSectors,
                    new TypeToken<ArrayList<ProfileBean.Data.Sector>>(){}.getType());
        }
        return interestedSectors;
    }


    /**
     * Holds the raw JSON reply of the IP lookup, which RemoteService.fetchLocale writes only after
     * the reply's status matches OK.
     */
    public static void setIpToLocale(Context context, String ipToLocale) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IP_TO_LOCALE", ipToLocale);
        editor.commit();
    }

    public static JSONObject getLocaleJson(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String localeJson = prefs.getString("PREFERENCE_LOCALE_JSON", "");
        JSONObject jsonObject = null;
        // If the stored text cannot be parsed as a JSON object, including when the key is missing,
        // the JSONException is printed and null is returned, so callers must check for null.
        try {
            jsonObject = new JSONObject(localeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Removes only the login flag and the cached sectors. Username, password, user code, token,
     * config and notifications all stay stored.
     */
    public static void clearLoginState(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("IS_LOGGED_IN");
        editor.remove("INTERESTED_SECTORS");
        editor.commit();

    }

    /**
     * Parses the same stored array as getInterestedSectors and turns each sector id into text, in
     * stored order. For example, sectors with ids 4 and 9 give ["4", "9"]. Returns null, not an
     * empty list, when nothing is stored.
     */
    public static ArrayList<String> getInterestedSectorIds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
                .getApplicationContext());
        ArrayList<ProfileBean.Data.Sector> interestedSectors;
        ArrayList<String> sectorIds = null;
        String jsonInterestedSectors = prefs.getString("INTERESTED_SECTORS", null);
        if(jsonInterestedSectors!=null){
            sectorIds = new ArrayList<>();
            interestedSectors = new Gson().fromJson(jsonInterestedSectors,
                    new TypeToken<ArrayList<ProfileBean.Data.Sector>>(){}.getType());
            for(int i =0; i< interestedSectors.size();i++){
                sectorIds.add(String.valueOf(interestedSectors.get(i).getId()));

            }

        }
        return sectorIds;

    }

    public static IpToLocaleBean getIpToLocale(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        IpToLocaleBean ipToLocaleBean  = null;
        String jsonIpToLocale = prefs.getString("IP_TO_LOCALE", "");
        // Gson returns null for empty input, so this yields null until setIpToLocale has stored a
        // reply.
        ipToLocaleBean = new Gson().fromJson(jsonIpToLocale, IpToLocaleBean.class);
        return ipToLocaleBean;

    }


    /**
     * Loads the whole list and puts the new entry at index 0 so the newest comes first, then
     * writes the whole list back as JSON. The stored text therefore grows with every notification
     * added.
     */
    public static void addNotification(Context context, NotificationBean notification) {
        ArrayList<NotificationBean> notifications = getNotifications(context);
        notifications.add(0, notification);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NOTIFICATIONS", new Gson().toJson(notifications));
        editor.commit();
    }

    /**
     * The default "[]" makes Gson return an empty list rather than null, which addNotification
     * relies on when it adds the first entry.
     */
    public static ArrayList<NotificationBean> getNotifications(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return new Gson().fromJson(prefs.getString("NOTIFICATIONS", "[]"),
                new TypeToken<ArrayList<NotificationBean>>(){}.getType());
    }
}
