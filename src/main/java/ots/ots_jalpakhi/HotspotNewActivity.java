/*
 * Acts on the Wi-Fi hotspot once per creation of this screen and shows the stored SSID and key,
 * with an image for the on/off state. setAPState fills the fields from WiFiAccessManager's stored
 * config. It runs before that one-time action in onCreate and again in onResume. The action turns
 * the hotspot off if it is on; otherwise it stores a config with the derived SSID and a fresh key,
 * replacing the displayed values only when it writes. Instructions open in a separate activity,
 * and the device panel lists clients read from the ARP table.
 */
package ots.ots_jalpakhi;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ots.ots_jalpakhi.helpers.SharedPrefManager;
import ots.ots_jalpakhi.helpers.WiFiAccessManager;

@TargetApi(Build.VERSION_CODES.M)
public class HotspotNewActivity extends AppCompatActivity {

    ImageView hotspotimg;
    LinearLayout devlayout;
    private TextView ssid;
    private TextView pass;
    private ImageButton caret;
    /**
     * Read once, at construction. Index 0 sets the SSID suffix.
     */
    String[] userprefs = SharedPrefManager.getInstance(this).getUserInfo();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspotnew2);
        hotspotimg = findViewById(R.id.hotspotimg);
        caret = findViewById(R.id.showdevscan);
        ssid = findViewById(R.id.apssid);
        pass = findViewById(R.id.appass);
        devlayout = findViewById(R.id.devices_layout);
        //Switch hotspot ON or OFF
        setAPState();
        // Runs on every creation, so opening this screen flips the hotspot: if it is on, it is
        // turned off; if it is off, it is configured with the derived SSID and a random key.
        // Without WRITE_SETTINGS the user is sent to grant it and nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(getApplicationContext());
            if (!settingsCanWrite) {
                Intent changeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getApplicationContext().getPackageName()));
                // After the user returns, onResume refreshes the display through setAPState. The
                // toggle below does not run again until the activity is created anew.
                startActivityForResult(changeSettingsIntent, 200);
            } else {
                boolean wasHotspotTurnedOn = WiFiAccessManager.isWifiApEnabled(getApplicationContext());
                if (wasHotspotTurnedOn) { // wasHotspotTurnedOn is TRUE when Access Point is ON
                    WiFiAccessManager.setWifiApState(getApplicationContext(), false, "", "");
                    switchState(false);
                } else {
                    String pnum = userprefs[0];
                    if(pnum.length()>5){
                        String setssid = getResources().getString(R.string.default_ssid) + pnum;
                        // A new key is drawn each time the hotspot is found off, so every written
                        // config gets a fresh password.
                        String setpass = WiFiAccessManager.newKey();
                        // The config is written only when there is none or its SSID differs. A
                        // config with the same SSID but a different key is kept, and the fields
                        // keep what setAPState showed.
                        WifiConfiguration wc = WiFiAccessManager.getCurrentWAPConfiguration(this);
                        if(wc == null || !setssid.equals(wc.SSID)){
                            ssid.setText(setssid);
                            pass.setText(setpass);
                            WiFiAccessManager.setWifiApConfig(getApplicationContext(), true, setssid, setpass);
                        }
                        // Writing the config does not switch the hotspot on, so the image keeps
                        // the state read above.
                        switchState(wasHotspotTurnedOn);
                    }
                    else {
                        // Fallback SSID for numbers of 5 characters or fewer, so every such device
                        // gets this same name.
                        String setssid = getResources().getString(R.string.default_ssid)+ "1234567";
                        String setpass = WiFiAccessManager.newKey();
                        WifiConfiguration wc = WiFiAccessManager.getCurrentWAPConfiguration(this);
                        if(wc == null || !setssid.equals(wc.SSID)){
                            ssid.setText(setssid);
                            pass.setText(setpass);
                            WiFiAccessManager.setWifiApConfig(getApplicationContext(), true, setssid, setpass);
                        }
                        switchState(wasHotspotTurnedOn);
                    }
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        setAPState();
    }

    //Open the hotspot instructions activity
    public void showInstructions(View v) {
        // Starts the instructions screen from the view's context. If startActivity throws, a
        // Snackbar reports the error, and its OK action dismisses it.
        Intent myIntent = new Intent(v.getContext(), HotspotInstructionsActivity.class);
        try {
            startActivity(myIntent);
        } catch (Exception ex) {
            final Snackbar snackbar = Snackbar
                    .make(v, "Error opening Hotspot Instructions activity!", Snackbar.LENGTH_LONG);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }

    }

    /**
     * Opens or closes the device panel and flips the caret image to match.
     */
    public void showDevScan(View v) {
        if (devlayout.getVisibility() == View.VISIBLE) {
            devlayout.setVisibility(View.GONE);
            caret.setImageResource(R.drawable.dropdown);
        } else {
            devlayout.setVisibility(View.VISIBLE);
            caret.setImageResource(R.drawable.dropdown_rev);
        }

    }

    /**
     * Each tap clears the three views, rescans the ARP table and appends one entry per line, so
     * the IP and MAC lists line up row for row.
     */
    public void devScan(View v) {
        TextView numofdev = findViewById(R.id.numofdev);
        TextView scanned_ip = findViewById(R.id.listof_ips);
        TextView scanned_mac = findViewById(R.id.listof_macs);
        List<String> IPs = new ArrayList<String>();
        List<String> MACs = new ArrayList<String>();
        //Clear text views
        numofdev.setText("");
        scanned_ip.setText("");
        scanned_mac.setText("");
        int devcount = getClientList(IPs, MACs, 800);
        String devicecount = getResources().getString(R.string.numofdev) + devcount;
        numofdev.setText(devicecount);
        for (String s : IPs) {
            scanned_ip.append(s + "\n");
        }
        for (String s : MACs) {
            scanned_mac.append(s + "\n");
        }
    }

    /**
     * Adds column 0 and column 3 of each /proc/net/arp row that has at least four
     * whitespace-separated columns, six colon-separated pairs in column 3, and 0x2 in column 2.
     * The header row stops at column 3, where it holds the word "type". Errors are printed, and
     * the count gathered so far is returned.
     */
    private int getClientList(List<String> ip, List<String> macaddr, int reachableTimeout) {

        BufferedReader reader = null;
        int macCount = 0;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));

            String line;
            while ((line = reader.readLine()) != null) {
                String[] splitted = line.split("\\s+");
                if (splitted != null && splitted.length >= 4) {
                    String macAdd = splitted[3];
                    if (macAdd.matches("..:..:..:..:..:..")) {
                        String flag = splitted[2];
                        if (flag.equals("0x2")) { //Only entries with ARP flag 0x2
                            ip.add(splitted[0]);
                            macaddr.add(macAdd);
                            macCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return macCount;
    }

    /**
     * The fields show the stored config whether the hotspot is on or off, and then the image
     * follows isWifiApEnabled. Any exception ends the method, so the steps after it are not done.
     */
    public void setAPState()
    {
        try {
            WifiConfiguration wc = WiFiAccessManager.getCurrentWAPConfiguration(this);
            this.ssid.setText(wc.SSID);
            this.pass.setText(wc.preSharedKey);
            boolean wasHotspotTurnedOn = WiFiAccessManager.isWifiApEnabled(this);
            if (wasHotspotTurnedOn) { // wasHotspotTurnedOn is TRUE when Access Point is ON
                this.switchState(true);
            } else {
                this.switchState(false);
            }
        }
        catch (Exception ex){
        }
    }

    /**
     * Touches no switch; only the orange or grey image shows the state.
     */
    public void switchState(Boolean enable)
    {
        try {
            if(enable){
                hotspotimg.setImageResource(R.drawable.wifi_orange_hr);
            }else{
                hotspotimg.setImageResource(R.drawable.wifi_grey_hr);
            }
        }
        catch (Exception ex){}
    }
}
