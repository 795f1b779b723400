/*
 * Models a reference-data response: a status envelope of code, message and status around a Data
 * object. Data carries lists of cities, contact titles, feedback types and sectors. Cities nest a
 * State, which nests a Country, and sectors come in a flat form and a parent form whose mappings
 * each embed a ChildSector. Every type is a plain holder whose getters and setters store and
 * return references unchanged, with no validation. All nested types are non-static inner classes,
 * so each instance is tied to an enclosing object.
 */
package in.weldalix.cconnect.model_beans;

import java.util.ArrayList;

/**
 * code is an int and status a String; nothing here ties one to the other or decides success, which
 * is left to callers.
 */
public class MasterDataBean {
    private int code;
    private Data data;
    private String message;
    private String status;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Data is an inner class of MasterDataBean, so code outside it creates one as bean.new Data().
     * The same holds for City, ContactTitle and the other nested types.
     */
    public class Data {

        /**
         * Each list stays null until set, and getters return the stored list itself, so changes
         * made through a getter's result show up in this Data.
         */
        private ArrayList<City> city;

        private ArrayList<ContactTitle> contactTitle;


        private ArrayList<FeedbackType> feedbackType;


        /**
         * Sectors are held in two shapes: sectorWithChild as flat id and sector-string pairs, and
         * sectorWithParent as entries that each carry a list of SectorChildMapping.
         */
        private ArrayList<SectorWithChild> sectorWithChild;

        private ArrayList<SectorWithParent> sectorWithParent;


        public ArrayList<City> getCity() {
            return city;
        }

        public ArrayList<ContactTitle> getContactTitle() {
            return contactTitle;
        }

        public ArrayList<FeedbackType> getFeedbackType() {
            return feedbackType;
        }

        public ArrayList<SectorWithChild> getSectorWithChild() {
            return sectorWithChild;
        }

        public ArrayList<SectorWithParent> getSectorWithParent() {
            return sectorWithParent;
        }

        public void setCity(ArrayList<City> mCity) {
            this.city = mCity;
        }

        public void setContactTitle(ArrayList<ContactTitle> mContactTitle) {
            this.contactTitle = mContactTitle;
        }

        public void setFeedbackType(ArrayList<FeedbackType> mFeedbackType) {
            this.feedbackType = mFeedbackType;
        }

        public void setSectorWithChild(ArrayList<SectorWithChild> mSectorWithChild) {
            this.sectorWithChild = mSectorWithChild;
        }

        public void setSectorWithParent(ArrayList<SectorWithParent> mSectorWithParent) {
            this.sectorWithParent = mSectorWithParent;
        }

    }

    /**
     * Carries both state_id and a nested State, set separately with nothing keeping them in
     * agreement; for example, state_id 5 alongside a State whose id is 7 is accepted as is.
     */
    public class City {

        private int id;
        /**
         * is_active is kept as a raw int, and no method here interprets its value.
         */
        private int is_active;
        private String name;
        private State state;
        private int state_id;

        public int getId() {
            return id;
        }

        public int getIs_active() {
            return is_active;
        }

        public String getName() {
            return name;
        }

        public State getState() {
            return state;
        }

        public int getState_id() {
            return state_id;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public void setIs_active(int mIs_active) {
            this.is_active = mIs_active;
        }

        public void setName(String mName) {
            this.name = mName;
        }

        public void setState(State mState) {
            this.state = mState;
        }

        public void setState_id(int mState_id) {
            this.state_id = mState_id;
        }

    }

    /**
     * Like City, it holds both country_id and a Country object, with no consistency check between
     * them.
     */
    public class State {

        private Country country;
        private int country_id;
        private int id;
        private int is_active;
        private String name;

        public Country getCountry() {
            return country;
        }

        public int getCountry_id() {
            return country_id;
        }

        public int getId() {
            return id;
        }

        public int getIs_active() {
            return is_active;
        }

        public String getName() {
            return name;
        }

        public void setCountry(Country mCountry) {
            this.country = mCountry;
        }

        public void setCountry_id(int mCountry_id) {
            this.country_id = mCountry_id;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public void setIs_active(int mIs_active) {
            this.is_active = mIs_active;
        }

        public void setName(String mName) {
            this.name = mName;
        }


        /**
         * Country is an inner class of State, so creating one from outside needs an existing
         * State, as in state.new Country(). Its fields are package-private rather than private.
         */
        public class Country {

            int id;
            int is_active;
            String name;

            public int getId() {
                return id;
            }

            public int getIs_active() {
                return is_active;
            }

            public String getName() {
                return name;
            }

            public void setId(int mId) {
                this.id = mId;
            }

            public void setIs_active(int mIs_active) {
                this.is_active = mIs_active;
            }

            public void setName(String mName) {
                this.name = mName;
            }

        }

    }

    public class ContactTitle {

        /**
         * Fields are package-private, so other classes in model_beans can read and write them
         * without going through the accessors.
         */
        int id;
        String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public void setTitle(String mTitle) {
            this.title = mTitle;
        }

    }

    public class FeedbackType {

        /**
         * As in ContactTitle, fields are package-private, and type is an arbitrary string with no
         * fixed set of values enforced here.
         */
        int id;
        String type;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public void setType(String mType) {
            this.type = mType;
        }

    }

    /**
     * Flat form of a sector: only id and the sector string, with no parent or child links.
     */
    public class SectorWithChild {

        private int id;
        private String sector;

        public int getId() {
            return id;
        }

        public String getSector() {
            return sector;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public void setSector(String mSector) {
            this.sector = mSector;
        }

    }

    /**
     * sector_child_mapping holds SectorChildMapping entries, each naming a parent_sector_id and a
     * child_sector_id and embedding a ChildSector. Its getter and setter are named
     * SectorChildMapping while the field keeps the underscore name.
     */
    public class SectorWithParent {

        private int id;
        private String sector;
        private ArrayList<SectorChildMapping> sector_child_mapping;

        public int getId() {
            return id;
        }

        public String getSector() {
            return sector;
        }

        public ArrayList<SectorChildMapping> getSectorChildMapping() {
            return sector_child_mapping;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public void setSector(String mSector) {
            this.sector = mSector;
        }

        public void setSectorChildMapping(ArrayList<SectorChildMapping> mSectorChildMapping) {
            this.sector_child_mapping = mSectorChildMapping;
        }
    }


    /**
     * Referenced from SectorChildMapping.child_sector. parent_id repeats a link the mapping also
     * holds in parent_sector_id, and nothing checks that the two match.
     */
    public class ChildSector {

        private int id;
        private int is_active;
        private int parent_id;
        private String sector;

        public int getId() {
            return id;
        }

        public int getIsActive() {
            return is_active;
        }

        public int getParentId() {
            return parent_id;
        }

        public String getSector() {
            return sector;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public void setIsActive(int mIsActive) {
            this.is_active = mIsActive;
        }

        public void setParentId(int mParentId) {
            this.parent_id = mParentId;
        }

        public void setSector(String mSector) {
            this.sector = mSector;
        }
    }

    /**
     * Joins a parent_sector_id to a child_sector_id and also embeds the child as a ChildSector
     * object. created_at is kept as a raw string and created_by as an int.
     */
    public class SectorChildMapping {

        private ChildSector child_sector;
        private int child_sector_id;
        private String created_at;
        private int created_by;
        private int id;
        private int is_active;
        private int parent_sector_id;

        public ChildSector getChildSector() {
            return child_sector;
        }

        public int getChildSectorId() {
            return child_sector_id;
        }

        public String getCreatedAt() {
            return created_at;
        }

        public int getCreatedBy() {
            return created_by;
        }

        public int getId() {
            return id;
        }

        public int getIsActive() {
            return is_active;
        }

        public int getParentSectorId() {
            return parent_sector_id;
        }

        public void setChildSector(ChildSector mChildSector) {
            this.child_sector = mChildSector;
        }

        public void setChildSectorId(int mChildSectorId) {
            this.child_sector_id = mChildSectorId;
        }

        public void setCreatedAt(String mCreatedAt) {
            this.created_at = mCreatedAt;
        }

        public void setCreatedBy(int mCreatedBy) {
            this.created_by = mCreatedBy;
        }

        public void setId(int mId) {
            this.id = mId;
        }

        public void setIsActive(int mIsActive) {
            this.is_active = mIsActive;
        }

        public void setParentSectorId(int mParentSectorId) {
            this.parent_sector_id = mParentSectorId;
        }

    }
}
