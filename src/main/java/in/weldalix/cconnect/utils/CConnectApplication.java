/*
 * Sets up process-wide services when the app starts. Multidex support is installed first. Then
 * come crash reporting, Firebase, the context CustomJsonRequest needs for timeout toasts, and the
 * two server URLs in AppConstants chosen by AppConstants.environment. onCreate runs before any
 * activity, so every later reader of baseUrl or ip2LocationUrl sees these values.
 */
package in.weldalix.cconnect.utils;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

public class CConnectApplication extends Application {

    // This class used to initialize the app at the start point .

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes in the secondary dex files load once the
        // application and its components start.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());


        FirebaseApp.initializeApp(this);

        CustomJsonRequest.setAppContext(getApplicationContext());

        // Values outside 1 to 4 leave both URLs null unless the system properties below supply
        // them.
        if(AppConstants.environment == 1) {
            AppConstants.baseUrl = "http://203.0.113.10/app_alpha/";
            AppConstants.ip2LocationUrl = "http://192.168.1.174:9875/v6/ip2location/getLocation";
        }
        else if(AppConstants.environment == 2){
           AppConstants.baseUrl = "http://203.0.113.10/app_gamma/";
           AppConstants.ip2LocationUrl = "http://203.0.113.10/v6/ip2location/getLocation";
             }
        else if(AppConstants.environment == 3){
            AppConstants.baseUrl = "http://api-preprod.example/";
            AppConstants.ip2LocationUrl = "http://geo.example/v6/ip2location/getLocation";
        }

        else if(AppConstants.environment == 4){

            AppConstants.baseUrl = "http://api.example/";
            AppConstants.ip2LocationUrl = "http://geo.example/v6/ip2location/getLocation";
           }
        // A run on a development machine points both at a server of its own (see README).
        AppConstants.baseUrl = System.getProperty("cconnect.baseUrl", AppConstants.baseUrl);
        AppConstants.ip2LocationUrl = System.getProperty("cconnect.ip2LocationUrl", AppConstants.ip2LocationUrl);
    }
}
