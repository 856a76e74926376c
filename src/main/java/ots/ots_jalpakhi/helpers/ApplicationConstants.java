/*
 * Holds the fixed server addresses for registering and removing push-notification users and for
 * validation searches, plus a set of key-name strings. Every member is a public static final
 * String, so callers read them directly without creating an instance.
 */
package ots.ots_jalpakhi.helpers;

public class ApplicationConstants {

    //App Server - Push Notifications user registration
    public static final String APP_SERVER_INSERTUSER = "http://www.appserver.example/smartwifirouter/jpi-hi/gcm/insertuser.php";
    public static final String APP_SERVER_DELETEUSER = "http://www.appserver.example/smartwifirouter/jpi-hi/gcm/deleteuser.php";


    //Database

    //validation
    public static final String APP_SERVER_VALIDATION = "http://www.appserver.example/smartwifirouter/jpi-hi/search.php";

    public static final String DB_SEARCH = "keyword";
    public static final String DB_ENDPOINT_UID = "userId";
    public static final String DB_ENDPOINT_UCODE = "code";
    public static final String DB_ENDPOINT_HOTEL = "hotel";
    public static final String DB_ENDPOINT_DATE = "valid";
    public static final String DB_ENDPOINT_IMSI = "imsi";
    public static final String DB_ENDPOINT_RID = "regId";

}
