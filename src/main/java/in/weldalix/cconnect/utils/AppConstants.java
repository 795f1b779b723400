/*
 * Shared process-wide settings: an environment number, HTTP status and timeout numbers, media and
 * display-type codes, intent extra keys, engagement and analytics labels, and two server URLs. The
 * URLs start null and are filled in by CConnectApplication.onCreate. Every field is static and
 * mutable, so this class also serves as global state.
 */
package in.weldalix.cconnect.utils;

import java.util.ArrayList;

public class AppConstants {

    public static String titlePrefix = "";
    /**
     * Picks the branch taken for server URLs in CConnectApplication.onCreate and for push topics
     * in AppUtils.subscribeTopics; subscribeTopics sends any value other than 2, 3 or 4 to its
     * last branch.
     */
    public static int environment = 4;


    public static int httpOk = 200;
    public static int httpBadRequest = 400;
    public static int httpCustomError = 603;

    public static int requestTimeoutMs = 15000;
    public static int dividerSpacing = 20;

    public static String mediaImage = "image";
    public static String mediaVideo = "video";
    public static int displayTypeHome = 1;
    public static int displayTypeSearch = 2;
    public static int displayTypeSector = 3;
    public static int displayTypeSettings = 4;

    //Intent extras
    public static String displayTypeKey = "DISPLAY_TYPE";
    public static String searchKeyName = "SEARCH_KEY";
    public static String sectorIdKey = "SECTOR_ID";
    public static String commentsMode = "COMMENTS_MODE";
    public static String requestSourceKey = "REQUEST_SOURCE";
    public static String feedKey = "FEED_DATA";
    public static String positionKey = "POSITION";

    //Engagement types
    public static String likeAction = "like";
    public static String commentAction = "comment";
    public static String shareAction = "share";
    public static String deleteAction = "delete";
    public static String abuseAction = "abuse";

    //Analytic categories

    public static String interactionCategory = "Interaction";
    public static String pageVisitCategory = "Page Visit";
    public static String loginActionCategory = "Login_Action";
    public static String webActionCategory = "Web_Action";
    public static String homeActionCategory = "Home_Action";

    //IP address
    public static String ip2LocationUrl;

    //API base URL
    static public String baseUrl;
    /**
     * One list object for the whole process; it starts empty and is never replaced here.
     */
    public static ArrayList<Long> downloadIds = new ArrayList<>();

}
