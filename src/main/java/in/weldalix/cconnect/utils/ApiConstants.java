/*
 * Holds the relative URL pieces for server calls. Each segment ends in a slash and each endpoint
 * name has none, so a segment followed by an endpoint forms a path: "Login/" plus "verifyLogin"
 * gives "Login/verifyLogin". Every field is public, static and not final, so any code can reassign
 * one at run time, and every later reader sees the new value.
 */
package in.weldalix.cconnect.utils;

public class ApiConstants {
    // API path segments
    public static String loginPath = "Login/";
    public static String masterDataPath = "MasterData/";
    public static String feedbackPath = "FeedBack/";
    public static String userPath = "User/";
    public static String feedPath = "Feed/";
    public static String engagementPath= "Engagement/";
    public static String messagePath = "Message/";
    public static String chunkDataPath = "chunkData/";

    // API endpoints
    public static String verifyLoginEndpoint = "verifyLogin";
    public static String sendForgotPasswordOtpEndpoint = "sendForgotPasswordOtp";
    public static String resendForgotPasswordOtpEndpoint = "resendForgotPasswordOtp";
    public static String verifyForgotPasswordOtpEndpoint = "verifyForgotPasswordOtp";
    public static String changePasswordEndpoint = "changePassword";

    public static String getConfigEndpoint = "getConfig";
    public static String getUsersEndpoint = "getUsers";
    public static String getFeedsEndpoint = "getFeeds";
    public static String getMasterDataEndpoint = "getMasterData";

    public static String getUserProfileEndpoint = "getUserProfile";

    public static String sendMessageEndpoint = "sendMessage";

    public static String getCommentsEndpoint = "getComments";
    /**
     * Not an endpoint name and not a path segment, since it has no trailing slash; it is a plain
     * value kept among the endpoints, so edit it on its own terms.
     */
    public static String feedVersion = "feed_1_0";

    public static String saveEngagementEndpoint = "saveEngagement";
    public static String removeCommentEndpoint ="removeComment";
    public static String abuseCommentEndpoint = "abuseComment";

    public static String saveUserInterestedSectorsEndpoint = "saveUserInterestedSectors";
    public static String sendOtpEndpoint = "sendOtp";
    public static String verifyOtpEndpoint = "verifyOtp";
    public static String resendOtpEndpoint = "resendOtp";
    public static String saveProfileEndpoint = "saveProfile";
    public static String saveFeedbackEndpoint = "saveFeedback";

    public static String updateTokenEndpoint = "updateToken";
}
