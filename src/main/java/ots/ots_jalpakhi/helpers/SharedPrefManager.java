/*
 * Keeps the device token and the user's details in one private SharedPreferences file through a
 * single shared instance. getInstance creates that instance on its first call and stores the given
 * context in a static field, so every later call reuses that first context whatever it passes.
 * Each save commits through apply, each getter returns null for a key never saved, and
 * clearUserInfo removes user keys without touching the token.
 */
package ots.ots_jalpakhi.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "OTSJALPAKHI";

    private static final String TAG_TOKEN = "tagtoken";

    /**
     * These keys match the values in ApplicationConstants apart from island, which exists only
     * here.
     */
    private static final String DB_ENDPOINT_UID = "userId";
    private static final String DB_ENDPOINT_UCODE = "code";
    private static final String DB_ENDPOINT_HOTEL = "hotel";
    private static final String DB_ENDPOINT_DATE = "valid";
    private static final String DB_ENDPOINT_ISLAND = "island";



    private static Context mCtx;
    private static SharedPrefManager mInstance;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }
//Shared Preferences for Device Token...
    public void saveDeviceToken(String token){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN,token);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getDeviceToken already sees the new token.
        editor.apply();
    }
    public String getDeviceToken(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TOKEN,null);
    }

    //Shared Preferences for User Info...
    public void saveUserInfo(String uid,String code,String hotel,String date,String island){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( DB_ENDPOINT_UID,uid);
        editor.putString( DB_ENDPOINT_UCODE,code);
        editor.putString( DB_ENDPOINT_HOTEL,hotel);
        editor.putString( DB_ENDPOINT_DATE,date);
        editor.putString( DB_ENDPOINT_ISLAND,island);
        editor.apply();
    }
    public String[] getUserInfo(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        // Element order is uid, code, hotel, date, island, the same as saveUserInfo's parameters;
        // callers index the array by position.
        return new String[]{sharedPreferences.getString( DB_ENDPOINT_UID,null),
                sharedPreferences.getString( DB_ENDPOINT_UCODE,null),
                sharedPreferences.getString( DB_ENDPOINT_HOTEL,null),
                sharedPreferences.getString( DB_ENDPOINT_DATE,null),
                sharedPreferences.getString( DB_ENDPOINT_ISLAND,null),};
    }
    public void clearUserInfo(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // After this, getUserInfo returns null for the uid, code, hotel and island slots.
        editor.remove(DB_ENDPOINT_UID);
        editor.remove(DB_ENDPOINT_UCODE);
        editor.remove(DB_ENDPOINT_HOTEL);
        editor.remove(DB_ENDPOINT_ISLAND);
        editor.apply();
    }
}
