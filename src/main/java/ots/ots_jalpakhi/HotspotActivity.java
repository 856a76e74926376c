/*
 * Lets the user switch the device's Wi-Fi hotspot on and off, shows its SSID and key, and lists
 * clients found in the ARP table. setAPState reads the real hotspot state through
 * WiFiAccessManager and sets the switch and image through switchState. It runs in onCreate and
 * again in onResume, so the screen matches the hotspot again after the write-settings screen
 * returns. The switch listener acts only when the tapped position differs from the real state. It
 * then turns the hotspot off, or on with an SSID built from the stored user number and the key
 * made at construction. devScan fills the device panel from getClientList.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ots.ots_jalpakhi.helpers.SharedPrefManager;
import ots.ots_jalpakhi.helpers.WiFiAccessManager;

@TargetApi(Build.VERSION_CODES.M)
public class HotspotActivity extends AppCompatActivity {

    ImageView hotspotimg;
    LinearLayout devlayout;
    LinearLayout inslayout;
    private TextView ssid;
    private TextView pass;
    private ImageButton caret;
    /**
     * Read once, when the instance is built. Index 0 feeds the SSID suffix below, so a later
     * change to it is seen only after the activity is recreated.
     */
    String[] userprefs = SharedPrefManager.getInstance(this).getUserInfo();
    /**
     * The random key that this screen shows and enables the hotspot with.
     */
    String key = WiFiAccessManager.newKey();
    /**
     * Bound in onCreate. setChecked on it from switchState also fires the listener, which returns
     * early because the position then already matches the hotspot.
     */
    Switch mySwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspotnew);
        hotspotimg = findViewById(R.id.hotspotimg);
        mySwitch = findViewById(R.id.mySwitch);
        caret = findViewById(R.id.showdevscan);
        ssid = findViewById(R.id.apssid);
        pass = findViewById(R.id.appass);
        devlayout = findViewById(R.id.devices_layout);
        inslayout = findViewById(R.id.instructions_layout);
        //Show the current hotspot state
        setAPState();



        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setAPState in onResume also sets the switch; that, and any tap that only brings
                // it back to the real state, toggles nothing.
                boolean wasHotspotTurnedOn = WiFiAccessManager.isWifiApEnabled(getApplicationContext());
                if (isChecked == wasHotspotTurnedOn) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean settingsCanWrite = Settings.System.canWrite(getApplicationContext());
                    // Without WRITE_SETTINGS the user is sent to grant it and the switch stays as
                    // tapped. On return, onResume runs setAPState, which puts the switch back to
                    // the real state, and the early return above ignores that change.
                    if (!settingsCanWrite) {
                        Intent changeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getApplicationContext().getPackageName()));
                        startActivityForResult(changeSettingsIntent, 200);
                    } else {
                        if (wasHotspotTurnedOn) { // wasHotspotTurnedOn is TRUE when Access Point is ON
                            WiFiAccessManager.setWifiApState(getApplicationContext(), false, "", "");
                            // switchState mainly updates the image here: the switch is already
                            // unchecked, and setChecked with an unchanged value fires no new
                            // event.
                            switchState(false);
                        } else {
                            String pnum = userprefs[0];
                            // Example: pnum "0123456" gives SSID default_ssid + "0123456".
                            // Numbers of 5 chars or fewer fall back to a fixed SSID.
                            if(pnum.length()>5){
                                String setssid = getResources().getString(R.string.default_ssid) + pnum;
                                ssid.setText(setssid);
                                // This is the key made at construction, so on/off taps within one
                                // activity instance reuse the same password.
                                pass.setText(key);
                                WiFiAccessManager.setWifiApState(getApplicationContext(), true, setssid, key);
                                switchState(true);
                            }
                            else {
                                // Fixed fallback, so every device without a usable number gets the
                                // same SSID.
                                String setssid = getResources().getString(R.string.default_ssid)+ "1234";
                                ssid.setText(setssid);
                                pass.setText(key);
                                WiFiAccessManager.setWifiApState(getApplicationContext(), true, setssid, key);
                                switchState(true);
                            }
                        }
                    }
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        setAPState();
    }

    /**
     * Shows the instructions panel, or hides it if it is shown. The device panel is hidden in both
     * branches, so at most one panel is open, and the caret keeps its collapsed image.
     */
    public void showInstructions(View v) {
        if (inslayout.getVisibility() == View.VISIBLE) {
            devlayout.setVisibility(View.GONE);
            inslayout.setVisibility(View.GONE);
            caret.setImageResource(R.drawable.dropdown);
        } else {
            devlayout.setVisibility(View.GONE);
            inslayout.setVisibility(View.VISIBLE);
            caret.setImageResource(R.drawable.dropdown);
        }

    }

    /**
     * Toggles the device panel and hides the instructions either way. The caret shows dropdown_rev
     * only while the device panel is open.
     */
    public void showDevScan(View v) {
        if (devlayout.getVisibility() == View.VISIBLE) {
            devlayout.setVisibility(View.GONE);
            inslayout.setVisibility(View.GONE);
            caret.setImageResource(R.drawable.dropdown);
        } else {
            devlayout.setVisibility(View.VISIBLE);
            inslayout.setVisibility(View.GONE);
            caret.setImageResource(R.drawable.dropdown_rev);
        }

    }

    /**
     * Rebuilds the device panel on each tap: clears the three views, fills fresh lists and appends
     * one entry per line. Line n of the IP list and line n of the MAC list come from the same ARP
     * row.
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
        // Example: two matching ARP rows give devcount 2, and the text becomes the numofdev string
        // followed by 2.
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
     * Reads /proc/net/arp line by line. For each row whose flag column is 0x2, it adds the IP from
     * column 0 and the MAC from column 3, then returns how many it added. The header row splits
     * into separate words, so its column 3 is "type", which fails the MAC pattern. On a read error
     * the trace is printed and the count so far is returned, matching what the lists hold.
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
                    // Each dot matches any character, so this checks for six colon-separated pairs
                    // in 17 characters, not for hex digits.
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
            // reader is still null if opening the file failed, so close is tried only on a reader
            // that was opened.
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
     * When the hotspot is on, the fields show its live config. When it is off, they show the SSID
     * and key the next tap would use, but only for numbers longer than 5 characters. switchState
     * runs before the config fields are read, so the switch and image are already set if reading
     * them throws.
     */
    public void setAPState()
    {
        try {
            WifiConfiguration wc = WiFiAccessManager.getCurrentWAPConfiguration(this);
            boolean wasHotspotTurnedOn = WiFiAccessManager.isWifiApEnabled(this);
            if (wasHotspotTurnedOn) { // wasHotspotTurnedOn is TRUE when Access Point is ON
                this.switchState(true);
                this.ssid.setText(wc.SSID);
                this.pass.setText(wc.preSharedKey);
            }
            else{
                this.switchState(false);
                String pnum = userprefs[0];
                if(pnum.length()>5){
                    ssid.setText(getResources().getString(R.string.default_ssid) + pnum);
                    pass.setText(key);
                }
            }
        }
        catch (Exception ex){}
    }

    /**
     * Sets the switch position and the orange or grey image in one step, so both show the same
     * state.
     */
    public void switchState(Boolean enable)
    {
        try {
            if(enable){
                mySwitch.setChecked(true);
                hotspotimg.setImageResource(R.drawable.wifi_orange_hr);
            }else{
                mySwitch.setChecked(false);
                hotspotimg.setImageResource(R.drawable.wifi_grey_hr);
            }
        }
        catch (Exception ex){}
    }



    /**
     * Returns true only if the key is 8 to 63 characters, the SSID is 1 to 32, and both contain
     * only letters and digits. Example: key "abcd1234" passes, "abcd 123" fails on the space, and
     * a 33-character SSID fails on length.
     */
    public boolean sanityCheck(String ssid, String key) {
        boolean sane = true;

        //key Sanity Check
        if (key.length() <= 7 || key.length() >= 64 || !key.matches("[A-Za-z0-9]+")) {
            sane = false;
        }
        //SSID Sanity Check
        if (ssid.length() <= 0 || ssid.length() >= 33 || !ssid.matches("[A-Za-z0-9]+")) {
            sane = false;
        }
        return sane;
    }
}
