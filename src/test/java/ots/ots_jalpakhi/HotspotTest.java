package ots.ots_jalpakhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ots.ots_jalpakhi.helpers.WiFiAccessManager;

/** The hotspot switch screen, the toggle screen, the instructions and the device scan. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {

    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
        wifi = Screens.app().getSystemService(WifiManager.class);
        // A real device always has a hotspot configuration; Robolectric's starts with none.
        wifi.setWifiApConfiguration(WiFiAccessManager.getWifiApConfiguration("DeviceAP", "devicekey1"));
    }

    /** WRITE_SETTINGS is granted through app ops on the device. */
    private static void writeSettings(boolean allowed) {
        shadowOf(Screens.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), Screens.app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static HotspotActivity switchOn(String number, boolean allowed) {
        Screens.registered(number);
        writeSettings(allowed);
        HotspotActivity activity = Robolectric.buildActivity(HotspotActivity.class).setup().get();
        activity.findViewById(R.id.mySwitch).performClick();
        Screens.idle();
        return activity;
    }

    private static int image(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.hotspotimg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchWithoutWriteSettingsOpensItsPage() {
        HotspotActivity activity = switchOn("1234567", false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:ots.ots_jalpakhi", settings.getDataString());
        assertEquals(R.drawable.wifi_grey_hr, image(activity));
    }

    @Test
    public void switchShowsSsidAndKeyFromSavedNumber() {
        HotspotActivity activity = switchOn("1234567", true);
        assertEquals(activity.getString(R.string.default_ssid) + "1234567", Screens.text(activity, R.id.apssid));
        assertEquals("11234567", Screens.text(activity, R.id.appass));
        assertEquals(R.drawable.wifi_orange_hr, image(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shortNumberTakesFixedSsidAndKey() {
        HotspotActivity activity = switchOn("12345", true);
        assertEquals(activity.getString(R.string.default_ssid) + "1234", Screens.text(activity, R.id.apssid));
        assertEquals("1password", Screens.text(activity, R.id.appass));
    }

    @Test
    public void toggleScreenWritesConfigurationAndOpensInstructions() {
        Screens.registered("7654321");
        writeSettings(true);
        HotspotNewActivity activity = Robolectric.buildActivity(HotspotNewActivity.class).setup().get();
        String ssid = activity.getString(R.string.default_ssid) + "7654321";
        WifiConfiguration written = wifi.getWifiApConfiguration();
        assertEquals(ssid, written.SSID);
        assertEquals("17654321", written.preSharedKey);
        assertEquals(ssid, Screens.text(activity, R.id.apssid));
        assertEquals("17654321", Screens.text(activity, R.id.appass));

        Screens.click(activity.getWindow().getDecorView(), "使い方");
        HotspotInstructionsActivity instructions = Screens.next(activity, HotspotInstructionsActivity.class);
        assertEquals(activity.getString(R.string.hotspot_instructions), Screens.text(instructions, R.id.pagetext));
    }

    @Test
    public void panelsAndScanCountMatchListedDevices() {
        Screens.registered("1234567");
        HotspotActivity activity = Robolectric.buildActivity(HotspotActivity.class).setup().get();
        Screens.click(activity.getWindow().getDecorView(), "使い方");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instructions_layout).getVisibility());
        activity.findViewById(R.id.showdevscan).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.instructions_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devices_layout).getVisibility());

        Screens.click(activity.getWindow().getDecorView(), "スキャン");
        String ips = Screens.text(activity, R.id.listof_ips);
        String macs = Screens.text(activity, R.id.listof_macs);
        int listed = ips.isEmpty() ? 0 : ips.split("\n").length;
        assertEquals(listed, macs.isEmpty() ? 0 : macs.split("\n").length);
        assertEquals(activity.getString(R.string.numofdev) + listed, Screens.text(activity, R.id.numofdev));
    }
}
