/*
 * Maps the reply of an IP-to-location lookup through Gson. The top level carries the status and a
 * nested Versions object with the city name and the country code.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the IP-to-location lookup. statusCode is text, for example "200".
 */
public class IpToLocaleBean {

    /**
     * The status is a string, so it has to be compared as text, for example against "200".
     */
    @SerializedName("statusCode")
    private String mStatusCode;

    /**
     * Despite its key, this object holds the location fields; it is null if the key is missing.
     */
    @SerializedName("versions")
    private Versions mVersions;

    public String getStatusCode() {
        return mStatusCode;
    }

    public Versions getVersions() {
        return mVersions;
    }

    public static class Versions {

        @SerializedName("cityName")
        private String mCityName;

        @SerializedName("countryCode")
        private String mCountryCode;

        public String getCityName() {
            return mCityName;
        }

        public String getCountryCode() {
            return mCountryCode;
        }
    }
}
