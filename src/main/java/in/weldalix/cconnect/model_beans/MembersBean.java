/*
 * Maps one page of the member list through Gson and carries single members between screens. The
 * reply nests the list twice under "data": the outer object holds a MemberPage, whose own "data"
 * holds the members and whose "page" gives the paging. Each member reuses ProfileBean's City and
 * Sector types.
 */
package in.weldalix.cconnect.model_beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of members: data holds the list and the page to ask for next (0 when there is none).
 */
public class MembersBean {

    /**
     * The outer "data" is an object, not the member list itself.
     */
    @SerializedName("data")
    private MemberPage mData;

    public MemberPage getData() {
        return mData;
    }

    public static class MemberPage {

        /**
         * The member list sits under the inner "data" key, beside "page".
         */
        @SerializedName("data")
        private ArrayList<Data> mData;

        @SerializedName("page")
        private int mPage;

        public ArrayList<Data> getData() {
            return mData;
        }

        public int getPage() {
            return mPage;
        }
    }

    /**
     * One member. Serializable, so it can be passed as the "member" extra.
     */
    public static class Data implements Serializable {

        @SerializedName("user_code")
        private String mUserCode;

        @SerializedName("name")
        private String mName;

        @SerializedName("profile_url")
        private String mProfileUrl;

        @SerializedName("designation")
        private String mDesignation;

        @SerializedName("company_name")
        private String mCompanyName;

        @SerializedName("about_company")
        private String mAboutCompany;

        /**
         * City and Sector come from ProfileBean and implement Serializable, so a member holding
         * them can still be written as an intent extra.
         */
        @SerializedName("city")
        private ProfileBean.Data.City mCity;

        @SerializedName("interested_sectors")
        private ArrayList<ProfileBean.Data.Sector> mInterestedSectors;

        /**
         * The getter names keep the JSON keys' underscores; callers such as MessageActivity use
         * them as they are.
         */
        public String getUser_code() {
            return mUserCode;
        }

        public String getName() {
            return mName;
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

        public ProfileBean.Data.City getCity() {
            return mCity;
        }

        /**
         * Null if the reply has no "interested_sectors" key.
         */
        public ArrayList<ProfileBean.Data.Sector> getInterested_sectors() {
            return mInterestedSectors;
        }
    }
}
