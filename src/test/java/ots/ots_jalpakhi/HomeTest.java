/*
 * Robolectric tests of the home screen and the screens it reaches. Every test starts from fresh
 * preferences with a registered user, so MainActivity stays open instead of sending the user to
 * registration. Buttons are found by their visible label through Screens.click on the window's
 * decor view. Started intents are read from the activity's shadow one at a time, since
 * getNextStartedActivity removes the intent it returns. Package manager entries are added by hand
 * so that outside intents resolve.
 */
package ots.ots_jalpakhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The home screen, its options dialog, web links, app shortcuts, the store page and calls. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
        // Without a saved user id, MainActivity finishes itself at once and no button could be
        // pressed.
        Screens.registered("1234567");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The decor view holds the whole window, so a label search covers the action bar and the
     * content alike.
     */
    private static View decor(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Opens the options dialog through its labelled button, presses one dialog button by id and
     * lets queued work run. It returns the dialog so a caller can check whether it closed.
     */
    private AlertDialog options(int button) {
        Screens.click(decor(home), "オプション");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(button).performClick();
        Screens.idle();
        return dialog;
    }

    /**
     * A minimal resolve entry: a package name plus a derived activity name is enough for the
     * package manager to resolve an intent to it.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        // Labels and expected classes are paired by index, so both arrays must keep the same
        // length and order.
        String[] labels = {"メッセージ", "電話", "アプリ", "ウェブリンク", "ホットスポット", "ホットスポット切替"};
        Class<?>[] screens = {MessagesActivity.class, CallActivity.class, AppActivity.class, WebLinkActivity.class,
                HotspotActivity.class, HotspotNewActivity.class};
        for (int i = 0; i < labels.length; i++) {
            Screens.click(decor(home), labels[i]);
            // Each click is checked before the next one, because the next click's intent would
            // otherwise be read in place of this one.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void optionsDialogReachesItsScreens() {
        // About opens TextActivity showing about_text, which it does only for txtsel "1".
        options(R.id.about);
        TextActivity about = Screens.next(home, TextActivity.class);
        assertEquals(about.getString(R.string.about_text), Screens.text(about, R.id.pagetext));

        // Wi-Fi opens the system Wi-Fi settings action rather than a screen of the app.
        options(R.id.wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        options(R.id.userinfo);
        Screens.next(home, UserInfoActivity.class);

        // Logout does not log out at once; it opens a second dialog with a password field.
        options(R.id.logout);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_input));

        // The close button only dismisses: the dialog is no longer showing and nothing was
        // started.
        assertFalse(options(R.id.closedialog).isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void webLinkOpensWebViewOnItsAddress() {
        WebLinkActivity links = Robolectric.buildActivity(WebLinkActivity.class).setup().get();
        // The link button labelled "2" is expected to load the web_link2 address.
        Screens.click(decor(links), "2");
        WebViewActivity web = Screens.next(links, WebViewActivity.class);
        assertEquals(links.getString(R.string.web_link2),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void registrationTitleOpensStorePage() {
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so the store intents below resolve only through the entries added here.
        shadowOf(Screens.app()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(Screens.app().getPackageManager());
        String page = "://details?id=ots.ots_jalpakhi";
        // At first only the https address resolves, so the title click is expected to open the web
        // page.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=ots.ots_jalpakhi")), app("browser"));
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        Screens.click(decor(registration), registration.getString(R.string.app_name));
        assertEquals("https://play.google.com/store/apps/details?id=ots.ots_jalpakhi",
                shadowOf(registration).getNextStartedActivity().getDataString());

        // Once a handler for the market scheme exists, the same click is expected to prefer it
        // over the web address.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market" + page)), app("store"));
        Screens.click(decor(registration), registration.getString(R.string.app_name));
        assertEquals("market" + page, shadowOf(registration).getNextStartedActivity().getDataString());
    }

    @Test
    public void appShortcutOpensInstalledAppOrShowsItsError() {
        // A launcher entry for one installed app. The 海外安全アプリ button's app gets no entry, so it
        // counts as not installed.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        ShadowPackageManager packages = shadowOf(Screens.app().getPackageManager());
        packages.addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(maps, launcher);
        AppActivity apps = Robolectric.buildActivity(AppActivity.class).setup().get();

        Screens.click(decor(apps), "Google マップ");
        assertEquals(maps, shadowOf(apps).getNextStartedActivity().getComponent());

        Screens.click(decor(apps), "海外安全アプリ");
        // The app that is not installed shows jap_mofa_openapp_error in a snackbar and starts
        // nothing.
        assertEquals(apps.getString(R.string.jap_mofa_openapp_error), Screens.text(apps, R.id.snackbar_text));
        assertNull(shadowOf(apps).getNextStartedActivity());
    }

    @Test
    public void islandCallDialsItsNumberOrAsksForPermission() {
        CallActivity calls = Robolectric.buildActivity(CallActivity.class).setup().get();
        // Each island button opens InternalCallActivity with that island's name as the page title.
        Screens.click(decor(calls), calls.getString(R.string.btn_maui));
        InternalCallActivity maui = Screens.next(calls, InternalCallActivity.class);
        assertEquals(maui.getString(R.string.btn_maui), Screens.text(maui, R.id.pagetitle));

        Screens.click(decor(maui), "maui2");
        // Confirming the call dialog without CALL_PHONE requests the permission; whatever is
        // started then is not a direct call.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(maui).getLastRequestedPermission().requestedPermissions);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(maui).getNextStartedActivity().getAction()));

        // With the permission granted, the same confirmation starts ACTION_CALL on call_maui_num2
        // with the "tel: " prefix.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Screens.click(decor(maui), "maui2");
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(maui).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel: " + maui.getString(R.string.call_maui_num2), call.getDataString());
    }
}
