/*
 * Models a config reply: code, message and status wrap a nested Data, which groups two string
 * lists, help links, maintenance details, analytics settings and several id and label strings.
 * Every member is a plain getter or setter with no checks, so a part the source left out reads as
 * null, or 0 for int fields. Data, MaintenanceDetails and HelpUrls are inner (non-static) classes.
 * Each instance is therefore tied to an enclosing AppConfig, and code outside must create one with
 * outer.new.
 */
package in.weldalix.cconnect.model_beans;

import java.util.ArrayList;

public class AppConfig {

    /**
     * Result code; it is 0 when never set, since an int cannot be null.
     */
    private int code;

    private Data data;

    private String message;

    private String status;


    public int getCode(){
        return this.code;
    }

    public Data getData(){
        return this.data;
    }

    public String getMessage(){
        return this.message;
    }

    public String getStatus(){
        return this.status;
    }


    public void setCode(int code){
        this.code=code;
    }

    public void setData(Data data){
        this.data=data;
    }

    public void setMessage(String message){
        this.message=message;
    }

    public void setStatus(String status){
        this.status=status;
    }


    public class Data {

        /**
         * Lists are stored and returned as given, not copied, so callers share them with this
         * object.
         */
        private ArrayList<String> blockApps;

        private ArrayList<String> ciiFilters;

        private HelpUrls helpUrls;

        private String pageId;

        private String storeId;

        /**
         * MaintenanceDetails is declared below in this class, while analyticsDetail uses the
         * top-level AnalyticsDetail.
         */
        private MaintenanceDetails maintenanceDetail;

        private AnalyticsDetail analyticsDetail;

        private String poweredBy;

        private String sharedBy;

        public AnalyticsDetail getAnalyticsDetail() {
            return analyticsDetail;
        }

        public ArrayList<String> getBlockApps() {
            return blockApps;
        }

        public ArrayList<String> getCiiFilters() {
            return ciiFilters;
        }

        public HelpUrls getHelpUrls() {
            return helpUrls;
        }

        public MaintenanceDetails getMaintenanceDetail() {
            return maintenanceDetail;
        }

        public String getPageId() {
            return pageId;
        }

        public String getPoweredBy() {
            return poweredBy;
        }

        public String getSharedBy() {
            return sharedBy;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setAnalyticsDetail(AnalyticsDetail analyticsDetail) {
            this.analyticsDetail = analyticsDetail;
        }

        public void setBlockApps(ArrayList<String> blockApps) {
            this.blockApps = blockApps;
        }

        public void setCiiFilters(ArrayList<String> ciiFilters) {
            this.ciiFilters = ciiFilters;
        }

        public void setHelpUrls(HelpUrls helpUrls) {
            this.helpUrls = helpUrls;
        }

        public void setMaintenanceDetail(MaintenanceDetails maintenanceDetail) {
            this.maintenanceDetail = maintenanceDetail;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPoweredBy(String poweredBy) {
            this.poweredBy = poweredBy;
        }

        public void setSharedBy(String sharedBy) {
            this.sharedBy = sharedBy;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }
    }

    public class MaintenanceDetails {

        /**
         * Int flag, 0 when absent; this class attaches no meaning to particular values.
         */
        private int maintenance_flag;

        private String maintenance_message;

        public int getMaintenance_flag() {
            return maintenance_flag;
        }

        public String getMaintenance_message() {
            return maintenance_message;
        }

        public void setMaintenance_flag(int maintenance_flag) {
            this.maintenance_flag = maintenance_flag;
        }

        public void setMaintenance_message(String maintenance_message) {
            this.maintenance_message = maintenance_message;
        }
    }

    /**
     * Accessors use camelCase names over snake_case fields; for example, getAboutUrl reads
     * about_url. Anything that maps by field name therefore sees the snake_case names.
     */
    public class HelpUrls {

        private String about_url;
        private String faq_url;
        private String privacy_url;
        private String terms_url;

        public String getAboutUrl(){
            return this.about_url;
        }
        public String getFaqUrl(){
            return this.faq_url;
        }
        public String getPrivacyUrl(){
            return this.privacy_url;
        }

        public String getTermsUrl() {
            return this.terms_url;
        }

        public void setAboutUrl(String about_url){
            this.about_url=about_url;
        }

        public void setFaqUrl(String faq_url){
            this.faq_url=faq_url;
        }

        public void setPrivacyUrl(String privacy_url){
            this.privacy_url=privacy_url;
        }

        public void setTermsUrl(String terms_url){
            this.terms_url=terms_url;
        }
    }
}
