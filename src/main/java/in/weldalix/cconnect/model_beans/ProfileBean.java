/*
 * Maps the profile reply through Gson and carries the profile between screens by Java
 * serialization. The top level holds the result code, the message and Data, which holds the
 * personal, company and address fields, the city chain and the sectors of interest. Every nested
 * class implements Serializable, so writing a ProfileBean also writes everything under it. The
 * country name is reached through City, then State, then Country, and any step is null when the
 * reply leaves that object out.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Profile reply. Serializable, so the whole profile can travel as an Intent extra. Sector and City
 * are also used by MembersBean.Data.
 */
public class ProfileBean implements Serializable {

    /**
     * Gson leaves these fields at their default, 0 or null, when a key is missing.
     */
    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("data")
    private Data mData;

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Data getData() {
        return mData;
    }

    public static class Data implements Serializable {

        /**
         * The title is sent as a numeric id, not as text.
         */
        @SerializedName("title_id")
        private int mTitleId;

        @SerializedName("first_name")
        private String mFirstName;

        @SerializedName("last_name")
        private String mLastName;

        /**
         * The reply carries a combined name beside first_name and last_name; nothing here builds
         * one from the others.
         */
        @SerializedName("name")
        private String mName;

        @SerializedName("email")
        private String mEmail;

        /**
         * The number is kept as text, so leading zeros and a plus sign are preserved.
         */
        @SerializedName("mobile")
        private String mMobile;

        /**
         * 1 when the mobile number is verified, 0 when not.
         */
        @SerializedName("mobile_verify")
        private int mMobileVerify;

        @SerializedName("profile_url")
        private String mProfileUrl;

        @SerializedName("designation")
        private String mDesignation;

        @SerializedName("company_name")
        private String mCompanyName;

        @SerializedName("about_company")
        private String mAboutCompany;

        @SerializedName("website")
        private String mWebsite;

        @SerializedName("address")
        private String mAddress;

        /**
         * The postal code is text, not a number.
         */
        @SerializedName("pin")
        private String mPin;

        /**
         * The city arrives twice: as a numeric id here and as the nested object below.
         */
        @SerializedName("city_id")
        private int mCityId;

        @SerializedName("city")
        private City mCity;

        /**
         * ArrayList is Serializable, so the sector list can be written along with the profile.
         */
        @SerializedName("interested_sectors")
        private ArrayList<Sector> mInterestedSectors;

        public int getTitle_id() {
            return mTitleId;
        }

        public String getFirst_name() {
            return mFirstName;
        }

        public String getLast_name() {
            return mLastName;
        }

        public String getName() {
            return mName;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getMobile() {
            return mMobile;
        }

        public int getMobile_verify() {
            return mMobileVerify;
        }

        public String getProfile_url() {
            return mProfileUrl;
        }

        public String getDesignation() {
            return mDesignation;
        }

        public String getCompany_name() {
            return mCompanyName;
        }

        public String getAbout_company() {
            return mAboutCompany;
        }

        public String getWebsite() {
            return mWebsite;
        }

        public String getAddress() {
            return mAddress;
        }

        public String getPin() {
            return mPin;
        }

        public int getCity_id() {
            return mCityId;
        }

        public City getCity() {
            return mCity;
        }

        public ArrayList<Sector> getInterested_sectors() {
            return mInterestedSectors;
        }

        /**
         * One sector of interest. The list of these is also stored in preferences as JSON.
         */
        public static class Sector implements Serializable {

            /**
             * The id is a number, while the same sector's id travels as a string in other places
             * such as the sector feed screen.
             */
            @SerializedName("id")
            private int mId;

            @SerializedName("name")
            private String mName;

            public int getId() {
                return mId;
            }

            public String getName() {
                return mName;
            }
        }

        /**
         * The state is only a step on the way to the country's name.
         */
        public static class City implements Serializable {

            @SerializedName("name")
            private String mName;

            /**
             * Null when the reply has no state; the country can then not be reached from this
             * city.
             */
            @SerializedName("state")
            private State mState;

            public String getName() {
                return mName;
            }

            public State getState() {
                return mState;
            }
        }

        /**
         * Holds only the country; the state's own name is not mapped.
         */
        public static class State implements Serializable {

            @SerializedName("country")
            private Country mCountry;

            public Country getCountry() {
                return mCountry;
            }
        }

        /**
         * The end of the chain City, State, Country; only its name is mapped.
         */
        public static class Country implements Serializable {

            @SerializedName("name")
            private String mName;

            public String getName() {
                return mName;
            }
        }
    }
}
