/*
 * Stateless helpers shared across the app: toasts and a share chooser, bitmap sample sizing, date
 * formatting, Firebase topic subscription chosen by AppConstants.environment, and network checks.
 * Analytics events all funnel through sendAnalyticsEvent into AnalyticsManager. hasUsableNetwork
 * combines getNetworkType, hasNoProxy and isVpnActive into one yes/no answer. Any state lives
 * outside the class, in AppConstants, AppPreferences and the Firebase and analytics singletons.
 * sendDeviceInfo and sendLocationInfo both write the same locale JSON, so the later call wins.
 */
package in.weldalix.cconnect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import analytics.AnalyticsManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.CII_Dashboard;
import in.weldalix.cconnect.model_beans.AppConfig;
import in.weldalix.cconnect.model_beans.IpToLocaleBean;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    // This Util class method used to show TOAST .

    public static void showToast(Context context,String message){
        // A failure to build or show the toast is printed and swallowed, so this call never
        // throws.
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // This Util class method used for sample size from Bitmap.

    public static int calculateInSampleSize(BitmapFactory.Options opts, int requiredWidth, int requiredHeight) {
        // opts must already hold the decoded bounds. The result is a power of two, and it is 1
        // when no halving keeps both sides at or above the request.
        int imageHeight = opts.outHeight;
        int imageWidth = opts.outWidth;
        int inSampleSize = 1;

        // Example: 4000x3000 for 1000x750 halves to 2000x1500, doubles to 2 and then to 4, stops
        // at 500 < 1000 and returns 4, which decodes to 1000x750. 1200x500 enters this branch, but
        // its half height 250 is already below 750, so it returns 1.
        if (imageHeight > requiredHeight || imageWidth > requiredWidth) {
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= requiredHeight
                    && (halfWidth / inSampleSize) >= requiredWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    // This Util class method used to load app configration .

    public static AppConfig loadAppConfig(Context context) {
        Gson gson = new Gson();
        // No stored JSON gives null. Otherwise Gson builds a fresh AppConfig on each call, and
        // malformed JSON makes fromJson throw to the caller.
        String appConfig = AppPreferences.getAppConfig(context);
        if (appConfig != null) {
            return gson.fromJson(appConfig, AppConfig.class);
        }
        return null;
    }

    // This Util class method used to format timestamp .

    public static String formatTimestamp(long epochSecond) {
        // Date takes milliseconds, hence the factor 1000. Output uses the device's default time
        // zone and locale, with a 24-hour clock.
        Date time = new Date(epochSecond * 1000);
        SimpleDateFormat sfd = new SimpleDateFormat("dd MMM yyyy,HH:mm");
        return sfd.format(time);
    }

    public static void subscribeTopics(){
        // Values 4, 3 and 2 each pick their own topic names, and any other value, 1 included,
        // takes the last pair. Nothing here unsubscribes from earlier topics.
        if (AppConstants.environment == 4) {
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectPreProd");
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectPreProdAndroid");
        }
        else if (AppConstants.environment == 3) {
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectall");
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectProd");
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectProdAndroid");
        }
        else if (AppConstants.environment == 2) {
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectGamma");
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectGammaAndroid");
        }
        else{
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectBeta");
            FirebaseMessaging.getInstance().subscribeToTopic("TopConnectBetaAndroid");
    }
    }


    // This Util class method used to load app Dashboard .

    public static void openDashboard(Activity activity) {
        Intent intent = new Intent(activity, CII_Dashboard.class);
        // If the dashboard is already in the task, CLEAR_TOP finishes every activity above it
        // rather than stacking a new one on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    // Sends an analytics event; null values are sent as empty strings.

    public static void sendAnalyticsEvent(
            Context context,
            String category,
            String action,
            String buttonName,
            String intractingUserId,
            String feedURL,
            String contentType,
            String mediaType,
            String likeStatus,
            String commentId,
            String commentText,
            String shareURL,
            String privateLinkShare,
            String shareLocation,
            String externalAppName,
            String loginVia,
            String newsletterStatus
    ) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        // A null context skips the event. category is passed without the null-to-empty replacement
        // the other fields get, and exceptions from logEvent are printed and dropped.
        if (context != null){
            try {
                // check if there's null string
                action = (action == null) ? "" : action;
                buttonName = (buttonName == null) ? "" : buttonName;
                intractingUserId = (intractingUserId == null) ? "" : intractingUserId;
                feedURL = (feedURL == null) ? "" : feedURL;
                contentType = (contentType == null) ? "" : contentType;
                mediaType = (mediaType == null) ? "" : mediaType;
                likeStatus = (likeStatus == null) ? "" : likeStatus;
                commentId = (commentId == null) ? "" : commentId;
                commentText = (commentText == null) ? "" : commentText;
                shareURL = (shareURL == null) ? "" : shareURL;
                privateLinkShare = (privateLinkShare == null) ? "" : privateLinkShare;
                shareLocation = (shareLocation == null)? "" : shareLocation;
                externalAppName = (externalAppName == null)? "" : externalAppName;
                loginVia = (loginVia == null)? "" : loginVia;
                newsletterStatus = (newsletterStatus == null)? "" : newsletterStatus;
                // Arguments are positional, so their order must match logEvent's parameters; the
                // page-visit helpers below depend on these slots.
                analyticsManager.logEvent(category,
                        action,
                        buttonName,
                        intractingUserId,
                        feedURL,
                        contentType,
                        mediaType,
                        likeStatus,
                        commentId,
                        commentText,
                        shareURL,
                        privateLinkShare,
                        shareLocation,
                        externalAppName,
                        loginVia,
                        newsletterStatus
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps each "#tag" in a font tag for Html.fromHtml, e.g. "go #abc" with ["abc"] becomes "go
     * <font color=#40a4c4> #abc </font>". Each tag is matched literally and only as a whole tag, and
     * a tag listed twice is wrapped once. A null message stays null, and an empty list returns it
     * unchanged.
     */
    public static String highlightHashtags(String message, ArrayList<String> hashTags) {
        // A null hashTags throws an uncaught NullPointerException here. The set drops repeats
        // while keeping first-seen order.
        for (String tag : new LinkedHashSet<>(hashTags)) {
            if (message != null) {
                // Matcher.quoteReplacement stops a $ or backslash in a tag from being read as a
                // group reference in the replacement.
                message = message.replaceAll("#" + Pattern.quote(tag) + "(?!\\w)", "<font color=#40a4c4> #" + Matcher.quoteReplacement(tag) + " </font>");
            }
        }
        return message;
    }

    public static void showSnackbar(View v, String message) {
        Snackbar.make(v, message, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    public static void printMessage(String message){
        System.out.println(message);
    }

    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in enumeration order, and the first
            // non-loopback IPv4 address wins, so with several networks the result depends on that
            // order. No match, or any exception, gives null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    public static String formatUnixSeconds(String unixSeconds) {
        // Nothing here catches NumberFormatException, so a null or non-numeric string reaches the
        // caller.
        long ts = Long.parseLong(unixSeconds);
        long timestamp = ts * 1000;
        Date date = new Date();

        // 12-hour clock with AM/PM, unlike formatTimestamp's 24-hour pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy,hh:mm a");
        date.setTime(timestamp);
        return sdf.format(date);
    }

    // Opens a chooser to share plain text.
    public static void shareText(Context context, String message) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getText(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity; starting an
        // activity from another kind of context without that flag can throw.
        context.startActivity(Intent.createChooser(sendIntent, "Choose"));
    }

    //This checks for VPN, etc.
    public static boolean hasUsableNetwork(Context context) {
        try {
            String networkType = getNetworkType(context);
            boolean vpnActive = isVpnActive();
            // && binds tighter than ||, so mobile data counts even behind a proxy and Wi-Fi counts
            // only without one. Every other type, NOT_CONNECTED included, fails. An active VPN
            // overrides both, and any exception yields false.
            boolean usableNetwork = "MOBILE_DATA".equals(networkType)
                    || "WIFI".equals(networkType) && hasNoProxy(context);
            return !vpnActive && usableNetwork;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getStringSpacer(){
        String spacer = AppConstants.titlePrefix + " ";
        return spacer;
    }

    public static String increment(String number) {
        // Example: "41" gives "42". Null or non-numeric input throws NumberFormatException, and
        // "2147483647" wraps to "-2147483648" because int addition overflows silently.
        return String.valueOf(Integer.parseInt(number) + 1);
    }

    public static void sendDeviceInfo(Context context){

        JSONObject jsonObject = new JSONObject();

        try {

            // Country and language are fixed values, not read from the device. If a put fails, the
            // keys added before it are still stored.
            jsonObject.put("country", "IN");
            jsonObject.put("platform","android");
            // org.json's put removes the key for a null value, so a null version name leaves
            // version out of the JSON.
            jsonObject.put("version",getAppVersionName(context));
            jsonObject.put("language","en");
            jsonObject.put("segment","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppPreferences.setLocaleJson(context,jsonObject.toString());
    }

    public static void trackPageVisitStart(Context context, String pageName){
        // The page name goes in the feedURL slot and the start label in contentType. context must
        // be non-null, because getString runs before sendAnalyticsEvent's null check.
        sendAnalyticsEvent(context,
                context.getString(R.string.page_visit), null, null,
                null, pageName, context.getString(R.string.analytics_start), null,
                null, null, null, null, null,
                null, null, null, null
        );
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // If the lookup throws NameNotFoundException, the trace is printed and null is
            // returned.
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void trackPageVisitStop(Context context, String pageName){
        // Same slots as trackPageVisitStart; only the contentType label differs.
        sendAnalyticsEvent(context,
                context.getString(R.string.page_visit), null, null,
                null, pageName, context.getString(R.string.analytics_stop), null,
                null, null, null, null, null,
                null, null, null, null
        );
    }

    private static boolean isOldAndroid() {
        // True at API level 14 or lower; hasNoProxy uses it to choose between android.net.Proxy
        // and the JVM proxy properties.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean containsKOrM(String input) {
        boolean result = false;

        // Case-sensitive: "1.2k" and "3m" give true but "1.2K" gives false, and any word holding
        // those letters, such as "like", also gives true. StringUtils.contains returns false for
        // null input.
        if(org.apache.commons.lang3.StringUtils.contains(input, "k")){
            result = true;
        } else if(org.apache.commons.lang3.StringUtils.contains(input, "m")){
            result = true;
        }

        return  result;
    }

    public static int getConfigStoreId(Context context) {
        int storeId2 = 0;
        AppConfig appConfig = AppUtils.loadAppConfig(context);
        // No stored config, or a null or empty storeId, gives 0. "12" gives 12, and a non-numeric
        // storeId throws NumberFormatException to the caller.
        if (appConfig != null) {
            String storeId = appConfig.getData().getStoreId();
            if (storeId != null && !storeId.isEmpty()) {
                storeId2 = Integer.parseInt(storeId);
            }
        }
        return storeId2;
    }

    public static String reformatDate(String dateString){
        Date date = new Date();
        // Unparseable input, null included, is printed and returned unchanged. The parser is
        // lenient by default, so a day such as 32 rolls into the next month instead of failing.
        SimpleDateFormat sdfSource = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            date = sdfSource.parse(dateString);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy,hh:mm a");
            dateString = sdf.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return dateString;
    }

    private static boolean isVpnActive(){
        List<String> networkInterfaces = new ArrayList<String>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if(networkInterface.isUp())
                    networkInterfaces.add(networkInterface.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only interfaces that are up and named exactly "tun0" or "ppp" count. If listing fails
        // partway, the names collected before the failure are still checked.
        return networkInterfaces.contains("tun0")  || networkInterfaces.contains("ppp");
    }

    public static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void identifyUser(Context context){
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        try{
            String userCode = AppPreferences.getUserCode(context);
            // With no stored user code nothing is sent; exceptions from the read or from identify
            // are printed and dropped.
            if (userCode != null) {
                analyticsManager.identify(userCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendLocationInfo(Context context){
        try {

            IpToLocaleBean ipToLocaleBean=AppPreferences.getIpToLocale(context);
            JSONObject jsonObject = new JSONObject();
            // A city name containing "-" forces country IN; otherwise the stored country code is
            // used. If getIpToLocale returns null, the NullPointerException lands in the outer
            // catch and nothing is written.
            if (ipToLocaleBean.getVersions().getCityName().contains("-")) {
                jsonObject.put("country", "IN");
            } else {
                jsonObject.put("country", ipToLocaleBean.getVersions().getCountryCode());
            }
            jsonObject.put("platform", "android");
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String version = pInfo.versionName;
            // Any version name containing "100" is stored as "1.0".
            if(version.contains("100")){
                version = "1.0";
            }
            jsonObject.put("version", version);
            // Language is the device's default locale string, such as "en_US", unlike
            // sendDeviceInfo's fixed "en".
            jsonObject.put("language", Locale.getDefault().toString());
            jsonObject.put("segment","");
            AppPreferences.setLocaleJson(context, jsonObject.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static List<String> getInstalledPackageNames(Context context) {
        List<ApplicationInfo> apps= context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        List<String> installedPackageNames = new ArrayList<>();
        for(ApplicationInfo app :apps){
            installedPackageNames.add(app.packageName);
        }
        return installedPackageNames;
    }

    private static boolean hasNoProxy(Context context) {
        // Starts false, so any failure counts as a proxy and makes Wi-Fi unusable in
        // hasUsableNetwork.
        boolean noProxy = false;
        try {
            if(isOldAndroid()) {
                try {
                    String proxyAddress = Proxy.getHost(context);
                    int proxyPort = Proxy.getPort(context);
                    noProxy = proxyAddress == null || proxyPort == 0;
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                try {
                    String proxyHost = System.getProperty("http.proxyHost");
                    String proxyPort = System.getProperty("http.proxyPort");
                    // No proxy when either property is unset or the port is "0".
                    if(proxyHost == null || proxyPort == null || proxyPort.equals("0")){
                        noProxy = true;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return noProxy;
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String type = "";
        // A null active network gives "NOT_CONNECTED". Any connected type other than Wi-Fi or
        // mobile, such as ethernet, stays "", which hasUsableNetwork also rejects.
        if(null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = "MOBILE_DATA";
            }
        } else {
            type = "NOT_CONNECTED";
        }
        return type;
    }
}
