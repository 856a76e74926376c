/*
 * Robolectric tests of the account flow: receiving the device token, registering, showing the
 * saved user info and logging out. Requests go to an AppServer started in setUp and stopped after
 * each test. Its client reaches the screen under test through the httpClient field, and
 * server.user(TOKEN) shows what the server holds. answering and dropped swap in a client that
 * never reaches the network, to drive the error paths. Registration and logout answer on another
 * thread, so tests that expect a network result wait with Screens.waitFor, while checks refused
 * before sending assert at once.
 */
package ots.ots_jalpakhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;

import appserver.AppServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ots.ots_jalpakhi.helpers.DatabaseHandler;
import ots.ots_jalpakhi.helpers.Message;
import ots.ots_jalpakhi.helpers.SharedPrefManager;

/** Device token, registration, user info and logout, through the app server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The token newToken hands the service; the server keys its users by it.
     */
    private static final String TOKEN = "device-token-1";
    /**
     * The subscriber id the telephony shadow reports; the server stores it as imsi.
     */
    private static final String IMSI = "440101234567890";

    private AppServer server;
    private OkHttpClient client;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        // freshPrefs returns the SharedPrefManager that the tests read back.
        prefs = Screens.freshPrefs();
        server = new AppServer();
        client = server.client();
        // Granted up front so the screens can read the subscriber id; the last logout test denies
        // it again.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        subscriberId(IMSI);
    }

    @After
    public void tearDown() {
        // An @After method runs even when the test fails, so the server is always stopped.
        server.stop();
    }

    private void subscriberId(String imsi) {
        shadowOf(Screens.app().getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
    }

    /** Firebase's part: hands the service a new token. */
    private void newToken() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(TOKEN);
    }

    /** A client that answers every call with body, in place of the server. */
    private static OkHttpClient answering(final ResponseBody body) {
        // The interceptor answers before any connection is made, so every call gets status 500
        // with the given body, whatever its address.
        return new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(500).message("Internal Server Error").body(body).build()).build();
    }

    /** A body whose connection drops while it is read. */
    private static ResponseBody dropped() {
        // It declares 100 bytes but throws on the first read, so the headers arrive and reading
        // the body fails with IOException, as a reset connection does.
        return ResponseBody.create(null, 100, Okio.buffer(new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }
        }));
    }

    /** Fills the form as a user does, a date picked in the picker, then taps 登録. */
    private RegistrationActivity register(String code) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The screen's own client is replaced before any tap, so the registration request goes to
        // the AppServer or to a swapped-in client.
        activity.httpClient = client;
        ((EditText) activity.findViewById(R.id.pnum)).setText("1234567");
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        ((Spinner) activity.findViewById(R.id.island_selection)).setSelection(2);
        // A Spinner reports a selection through posted work, so idling lets the island's selection
        // be handled before the hotel is chosen.
        Screens.idle();
        ((Spinner) activity.findViewById(R.id.hotel_selection)).setSelection(1);
        activity.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The picker's month index starts at 0, so index 0 is saved as month 1, as the expected
        // user info shows.
        picker.updateDate(2030, 0, 15);
        // Presses OK on the picker, which is the latest dialog.
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        Screens.click(activity.getWindow().getDecorView(), "登録");
        return activity;
    }

    /** A registered user on the home screen, held by the stand-in when held is true. */
    private MainActivity home(boolean held) throws Exception {
        // The token must be saved first, because logout needs it.
        newToken();
        Screens.registered("1234567");
        if (held) {
            // Registers the user on the server directly, so a logout has a user to delete; with
            // held false the server holds none.
            server.client().newCall(new Request.Builder().url("https://www.service.example/smartwifirouter/jpi-hi/gcm/insertuser.php")
                    .post(new FormBody.Builder().add("userId", "1234567").add("regId", TOKEN).add("code", "abc1234")
                            .add("hotel", "o0").add("valid", "2027-1-1").add("imsi", IMSI).build())
                    .build()).execute().close();
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup, replacing the client that onCreate built, so logout requests go to the
        // server.
        home.httpClient = server.client();
        return home;
    }

    private void logout(MainActivity home, String password) {
        Screens.click(home.getWindow().getDecorView(), "オプション");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.user_input)).setText(password);
        // In this dialog the negative button submits the password.
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void newTokenIsSaved() {
        newToken();
        assertEquals(TOKEN, prefs.getDeviceToken());
    }

    @Test
    public void registrationSavesUserAndOpensHomeScreen() throws Exception {
        newToken();
        final RegistrationActivity activity = register("abc1234");
        // The request answers on another thread, and a started activity marks that it has
        // finished.
        Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The server receives the hotel code h1, while the preferences keep the hotel's display
        // name.
        assertEquals("h1", server.user(TOKEN).get("hotel"));
        assertEquals(IMSI, server.user(TOKEN).get("imsi"));
        // The saved order is id, code, hotel, valid date, island.
        assertArrayEquals(new String[] {"1234567", "abc1234", "ワイコロアのホテル", "2030-1-15", "ハワイ島"},
                prefs.getUserInfo());
        Screens.next(activity, MainActivity.class);
    }

    @Test
    public void sixCharacterCodeIsRefused() {
        newToken();
        // A six-character code is refused before any request, so the check runs at once and the
        // server holds nothing.
        RegistrationActivity activity = register("abc123");
        assertEquals("Registration Error : Input invalid!", Screens.text(activity, R.id.snackbar_text));
        assertNull(prefs.getUserInfo()[0]);
        assertNull(server.user(TOKEN));
    }

    @Test
    public void refusedInsertStaysOnRegistration() throws Exception {
        newToken();
        // A device without a SIM gives no subscriber id.
        subscriberId(null);
        final RegistrationActivity activity = register("abc1234");
        Screens.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Registration failed! Please try again!", Screens.text(activity, R.id.snackbar_text));
        // The screen stays open for another try.
        assertFalse(activity.isFinishing());
        assertNull(server.user(TOKEN));
    }

    @Test
    public void droppedAnswerHidesSpinner() throws Exception {
        newToken();
        // Swapped in before register copies the field into the activity.
        client = answering(dropped());
        final RegistrationActivity activity = register("abc1234");
        Screens.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Registration error!", Screens.text(activity, R.id.snackbar_text));
        // The spinner is hidden when reading the answer fails, not only when an answer is read.
        assertFalse(activity.pDialog.isShowing());
    }

    @Test
    public void withoutTokenNothingIsSent() throws Exception {
        // With no newToken, the form is refused at once, so the snackbar is checked without
        // waiting.
        RegistrationActivity activity = register("abc1234");
        assertEquals("Token not generated!", Screens.text(activity, R.id.snackbar_text));
        assertNull(prefs.getUserInfo()[0]);

        Screens.registered("1234567");
        // 1970 is the password accepted in the other tests; without a token, logout only shows a
        // toast.
        logout(Robolectric.buildActivity(MainActivity.class).setup().get(), "1970");
        assertEquals("何かが間違った", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userInfoShowsSavedValues() {
        Screens.registered("1234567");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("1234567", Screens.text(activity, R.id.uinfo_id));
        assertEquals("abc1234", Screens.text(activity, R.id.uinfo_code));
        assertEquals("オアフ島", Screens.text(activity, R.id.uinfo_island));
        assertEquals("ワイキキのホテル", Screens.text(activity, R.id.uinfo_hotel));
        assertEquals("2027-1-1", Screens.text(activity, R.id.uinfo_valid));
    }

    @Test
    public void logoutRemovesUserAndOpensRegistration() throws Exception {
        final MainActivity home = home(true);
        // A stored message, to show that logout also empties the message table.
        new DatabaseHandler(home).addMessage(new Message("t", "b", "", "", "", "2027-01-01 10:00:00"));
        logout(home, "1970");
        Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertNull(server.user(TOKEN));
        assertNull(prefs.getUserInfo()[0]);
        assertTrue(new DatabaseHandler(home).getAllMessages().isEmpty());
        Screens.next(home, RegistrationActivity.class);
    }

    @Test
    public void wrongPasswordShowsError() throws Exception {
        MainActivity home = home(true);
        // 1971 differs from the accepted 1970, so an エラー dialog appears and neither the server nor
        // the preferences lose the user.
        logout(home, "1971");
        assertEquals("エラー", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNotNull(server.user(TOKEN));
        assertEquals("1234567", prefs.getUserInfo()[0]);
    }

    @Test
    public void refusedDeleteKeepsUser() throws Exception {
        // The server holds no user, and with no subscriber id the delete is refused; the user
        // stays saved and nothing is started.
        MainActivity home = home(false);
        subscriberId(null);
        logout(home, "1970");
        Screens.waitFor(() -> "Logout failed! Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1234567", prefs.getUserInfo()[0]);
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void failedLogoutsHideSpinner() throws Exception {
        MainActivity home = home(true);
        // A 500 with an HTML body carries none of the expected values, which gives the
        // missing-values toast.
        home.httpClient = answering(ResponseBody.create(MediaType.parse("text/html"), "<html>Internal Server Error</html>"));
        logout(home, "1970");
        Screens.waitFor(() -> "Logout failed! Missing values!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.pDialog.isShowing());

        // A body that fails while it is read gives the error toast instead.
        home.httpClient = answering(dropped());
        logout(home, "1970");
        Screens.waitFor(() -> "Logout error!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.pDialog.isShowing());

        // A network that is there but not yet connected.
        shadowOf(Screens.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // The connectivity check fails before anything is sent, so the toast is there without
        // waiting.
        logout(home, "1970");
        assertEquals("Please connect to the internet!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.pDialog.isShowing());

        // Without READ_PHONE_STATE, logout still hides the spinner and keeps the user.
        shadowOf(Screens.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        logout(home, "1970");
        assertFalse(home.pDialog.isShowing());
        assertEquals("1234567", prefs.getUserInfo()[0]);
    }
}
