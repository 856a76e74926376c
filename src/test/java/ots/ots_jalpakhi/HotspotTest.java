/*
 * Robolectric tests of the two hotspot screens. Each test starts from fresh preferences and a
 * preset access point configuration. switchOn registers a phone number, sets the WRITE_SETTINGS
 * app op, builds HotspotActivity and taps its switch; the tests then read the shown SSID and key,
 * the status image and any started intent. The expected SSID is default_ssid followed by digits,
 * and assertRandomKey checks the form of every key. The toggle screen writes its configuration to
 * WifiManager on creation, and the panel test compares the two lists of the device scan.
 */
package ots.ots_jalpakhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ots.ots_jalpakhi.helpers.WiFiAccessManager;

/** The hotspot switch screen, the toggle screen, the instructions and the device scan. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {

    /**
     * The application's WifiManager: the toggle screen writes its configuration here, and the
     * tests read it back.
     */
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
        // Sets the mode for this app's own uid and package, the pair the permission check looks
        // up.
        shadowOf(Screens.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), Screens.app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static ActivityController<HotspotActivity> switchOn(String number, boolean allowed) {
        Screens.registered(number);
        writeSettings(allowed);
        ActivityController<HotspotActivity> screen = Robolectric.buildActivity(HotspotActivity.class).setup();
        // performClick toggles the switch and fires its listener; idle then runs the work that
        // listener posted.
        screen.get().findViewById(R.id.mySwitch).performClick();
        Screens.idle();
        return screen;
    }

    /** A WPA key, 8 to 63 letters or digits, that neither the SSID nor the number gives away. */
    private static String assertRandomKey(String key, String number) {
        // Only letters and digits, 8 to 63 of them, so "abc" fails on length and a key with a
        // space fails on the character set.
        assertTrue(key, key.matches("[A-Za-z0-9]{8,63}"));
        // A key containing the number fails: with number 1234567, "x1234567y" is rejected, as is
        // the exact value 1password.
        assertFalse(key, key.contains(number) || key.equals("1password"));
        return key;
    }

    private static int image(Activity activity) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so images are
        // compared with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(R.id.hotspotimg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchWithoutWriteSettingsOpensItsPage() {
        ActivityController<HotspotActivity> screen = switchOn("1234567", false);
        HotspotActivity activity = screen.get();
        // Without the permission, the tap opens the system page for managing write settings,
        // addressed to this package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:ots.ots_jalpakhi", settings.getDataString());
        // The grey image shows that the hotspot was not turned on.
        assertEquals(R.drawable.wifi_grey_hr, image(activity));

        // Back from the settings page, the switch shows the real state and nothing is toggled.
        screen.pause().resume();
        // Lets the work posted by resume run before the switch state is checked.
        Screens.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(((Switch) activity.findViewById(R.id.mySwitch)).isChecked());
    }

    @Test
    public void switchShowsSsidFromSavedNumberAndRandomKey() {
        HotspotActivity activity = switchOn("1234567", true).get();
        // A seven-digit number is appended whole to default_ssid.
        assertEquals(activity.getString(R.string.default_ssid) + "1234567", Screens.text(activity, R.id.apssid));
        assertRandomKey(Screens.text(activity, R.id.appass), "1234567");
        assertEquals(R.drawable.wifi_orange_hr, image(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shortNumberTakesFixedSsidAndAKeyOfItsOwn() {
        HotspotActivity activity = switchOn("12345", true).get();
        // A five-digit number does not give its own suffix; the expected SSID ends in "1234".
        assertEquals(activity.getString(R.string.default_ssid) + "1234", Screens.text(activity, R.id.apssid));
        String key = assertRandomKey(Screens.text(activity, R.id.appass), "12345");
        // A second screen for the same number must show a different key, so the key cannot be
        // derived from the number.
        assertNotEquals(key, Screens.text(switchOn("12345", true).get(), R.id.appass));
    }

    @Test
    public void toggleScreenWritesConfigurationAndOpensInstructions() {
        Screens.registered("7654321");
        writeSettings(true);
        HotspotNewActivity activity = Robolectric.buildActivity(HotspotNewActivity.class).setup().get();
        String ssid = activity.getString(R.string.default_ssid) + "7654321";
        // The configuration is written when the screen is created, with no switch tapped.
        WifiConfiguration written = wifi.getWifiApConfiguration();
        assertEquals(ssid, written.SSID);
        assertRandomKey(written.preSharedKey, "7654321");
        assertEquals(ssid, Screens.text(activity, R.id.apssid));
        // The screen shows exactly the key it wrote.
        assertEquals(written.preSharedKey, Screens.text(activity, R.id.appass));

        // A short number, on a device that gives no hotspot configuration, takes the fixed SSID.
        Screens.registered("12345");
        // A null configuration, together with the five-digit number saved above, drives the case
        // checked next.
        wifi.setWifiApConfiguration(null);
        Robolectric.buildActivity(HotspotNewActivity.class).setup();
        // The expected suffix is neither the saved 12345 nor the earlier 7654321.
        assertEquals(activity.getString(R.string.default_ssid) + "1234567", wifi.getWifiApConfiguration().SSID);
        assertRandomKey(wifi.getWifiApConfiguration().preSharedKey, "12345");

        Screens.click(activity.getWindow().getDecorView(), "使い方");
        HotspotInstructionsActivity instructions = Screens.next(activity, HotspotInstructionsActivity.class);
        assertEquals(activity.getString(R.string.hotspot_instructions), Screens.text(instructions, R.id.pagetext));
    }

    @Test
    public void panelsAndScanCountMatchListedDevices() {
        Screens.registered("1234567");
        HotspotActivity activity = Robolectric.buildActivity(HotspotActivity.class).setup().get();
        Screens.click(activity.getWindow().getDecorView(), "使い方");
        // The 使い方 button shows the instructions panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instructions_layout).getVisibility());
        // showdevscan swaps the panels: the instructions go and the device list shows.
        activity.findViewById(R.id.showdevscan).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.instructions_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devices_layout).getVisibility());

        Screens.click(activity.getWindow().getDecorView(), "スキャン");
        String ips = Screens.text(activity, R.id.listof_ips);
        String macs = Screens.text(activity, R.id.listof_macs);
        // "".split("\n") gives one empty element, so an empty list is counted as 0 explicitly;
        // "a\nb" counts as 2.
        int listed = ips.isEmpty() ? 0 : ips.split("\n").length;
        assertEquals(listed, macs.isEmpty() ? 0 : macs.split("\n").length);
        // The count label is the numofdev text followed directly by the count.
        assertEquals(activity.getString(R.string.numofdev) + listed, Screens.text(activity, R.id.numofdev));
    }
}
