/*
 * Switches the device's Wi-Fi hotspot on or off, sets its network name and key, and reads its
 * state, by looking up WifiManager methods by name at run time and invoking them. setWifiApState
 * and setWifiApConfig build their settings with getWifiApConfiguration, and newKey makes a random
 * key that can be passed in as that key. Exceptions from the reflective calls are caught: the
 * setters only print the stack trace, and the readers fall back to false or null.
 */
package ots.ots_jalpakhi.helpers;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.security.SecureRandom;

public class WiFiAccessManager {

    public static void setWifiApState(final Context context, final boolean enabled,final String ssid,final String key) {
        try {
            final WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (enabled) {
                // Station Wi-Fi is turned off before the hotspot call; any failure in this block
                // is printed and the remaining steps are skipped.
                mWifiManager.setWifiEnabled(false);

                WifiConfiguration conf = getWifiApConfiguration(ssid,key);

                Method setConfigMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                setConfigMethod.invoke(mWifiManager, conf, enabled);
            } else {

                Method setConfigMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

                // Switching off passes a null configuration, so ssid and key are ignored when
                // enabled is false.
                setConfigMethod.invoke(mWifiManager, null, enabled);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setWifiApConfig(final Context context, final boolean enabled,final String ssid,final String key) {
        try {
            final WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiConfiguration wifiConfig = getWifiApConfiguration(ssid,key);
            // Stores the configuration only; unlike setWifiApState it does not switch the hotspot
            // on or off.
            Method setConfigMethod = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            setConfigMethod.invoke(mWifiManager, wifiConfig);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isWifiApEnabled(Context context) {

        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean apEnabled = false;
        try {
            // getDeclaredMethod with setAccessible reaches the method even if it is not public;
            // catching Throwable makes a missing method, a refused call or a null result all
            // report false.
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled", new Class[0]);
            method.setAccessible(true);
            apEnabled = (Boolean)method.invoke(wifimanager);
        }
        catch (Throwable e)
        {
            return false;
        }
        return apEnabled;
    }

    public static WifiConfiguration getCurrentWAPConfiguration(final Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfig = null;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            wifiConfig = (WifiConfiguration)method.invoke(mWifiManager);
        }
        catch (Exception e)
        {
            // hidden API unavailable; no configuration is returned
        }

        // Null means either no configuration or a failed lookup or call; callers cannot tell
        // which.
        return wifiConfig;
    }

    /**
     * A random key of 12 letters and digits, so that nobody can tell it from the SSID, the guest's
     * number or another device.
     */
    public static String newKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        while (key.length() < 12) {
            // nextInt(36) gives 0 to 35, and in radix 36 each is a single character, 0-9 then a-z,
            // e.g. 10 becomes "a" and 35 "z", so each pass adds one character and the loop runs
            // twelve times.
            key.append(Integer.toString(random.nextInt(36), 36));
        }
        return key.toString();
    }

    public static WifiConfiguration getWifiApConfiguration(String ssid,String pw)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Sets up WPA and WPA2 personal security accepting both CCMP and TKIP ciphers; the SSID
        // and key are stored exactly as passed.
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        wifiConfig.SSID = ssid;
        wifiConfig.preSharedKey = pw;

        return wifiConfig;
    }


}
