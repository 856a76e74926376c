/*
 * Registers the user from a form of number, code, island, hotel and date. The island spinner's
 * selection decides which hotel list fills the hotel spinner. On submit, RegisterUser checks the
 * phone-state permission and connectivity, builds a server code from the island and hotel
 * positions, and validates the inputs. storeRegIdinSharedPref then saves the details locally and
 * shows the progress dialog, and storeRegIdinServer posts them with the device token through
 * OkHttp. POST's callback runs off the main thread, and it moves to MainActivity only when the
 * server's JSON reports insert as true.
 */
package ots.ots_jalpakhi;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ots.ots_jalpakhi.helpers.ConnectionStatus;
import ots.ots_jalpakhi.helpers.SharedPrefManager;

public class RegistrationActivity extends AppCompatActivity {

    EditText pnumET, codeET;

    TextView dateTV;

    protected OkHttpClient httpClient;

    /**
     * Not cancelable, so the user cannot dismiss it while a request is in flight; within this
     * class it is shown only through showDialog and dismissed through hideDialog or finish.
     */
    protected ProgressDialog pDialog;
    private RelativeLayout parent;

    /**
     * Overwritten with the device token just before the server call; it is the value sent as
     * regId.
     */
    String regId = "";

    Calendar currentDate;
    /**
     * mMonth is Calendar's zero-based month and mShowMonth the one-based month for display; all
     * four are set once in initComponents and seed the date picker.
     */
    int mDay, mMonth, mShowMonth, mYear;

    Spinner island_selection, hotel_selection;

    /**
     * initComponents must run before the listener is attached, because it assigns island_selection
     * and hotel_selection.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initComponents();

        island_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each island position N loads string array hotel_arrayN; position 0 is the one
                // RegisterUser treats as no island chosen, and any position above 4 leaves the
                // hotel spinner's adapter unchanged.
                switch (position) {
                    case 0:
                        String[] hotels = getResources().getStringArray(R.array.hotel_array0);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                                R.layout.simple_spinner_item, hotels);
                        adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                        hotel_selection.setAdapter(adapter);
                    break;
                    case 1:
                        String[] oa_hotels = getResources().getStringArray(R.array.hotel_array1);
                        ArrayAdapter<String> oa_adapter = new ArrayAdapter<>(getApplicationContext(),
                                R.layout.simple_spinner_item, oa_hotels);
                        oa_adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                        hotel_selection.setAdapter(oa_adapter);
                        break;
                    case 2:
                        String[] hi_hotels = getResources().getStringArray(R.array.hotel_array2);
                        ArrayAdapter<String> hi_adapter = new ArrayAdapter<>(getApplicationContext(),
                                R.layout.simple_spinner_item, hi_hotels);
                        hi_adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                        hotel_selection.setAdapter(hi_adapter);
                        break;
                    case 3:
                        String[] maui_hotels = getResources().getStringArray(R.array.hotel_array3);
                        ArrayAdapter<String> maui_adapter = new ArrayAdapter<>(getApplicationContext(),
                                R.layout.simple_spinner_item, maui_hotels);
                        maui_adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                        hotel_selection.setAdapter(maui_adapter);
                        break;
                    case 4:
                        String[] kauai_hotels = getResources().getStringArray(R.array.hotel_array4);
                        ArrayAdapter<String> kauai_adapter = new ArrayAdapter<>(getApplicationContext(),
                                R.layout.simple_spinner_item, kauai_hotels);
                        kauai_adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                        hotel_selection.setAdapter(kauai_adapter);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    
    public void initComponents() {
        parent = findViewById(R.id.parentlayout);

        pnumET = findViewById(R.id.pnum);
        codeET = findViewById(R.id.code);

        dateTV = findViewById(R.id.date);

        island_selection = findViewById(R.id.island_selection);
        hotel_selection = findViewById(R.id.hotel_selection);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        httpClient = new OkHttpClient();

        currentDate = Calendar.getInstance();
        mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        mMonth = currentDate.get(Calendar.MONTH);
        mYear = currentDate.get(Calendar.YEAR);
        mShowMonth = mMonth+1;
        // Shows today as year-month-day without zero padding, so the fifth of March reads as
        // ...-3-5; this text is exactly what RegisterUser later sends as the date.
        dateTV.setText(mYear + "-" + mShowMonth + "-" + mDay);
    }

    public void onDateClick(View v){
        // Always opens on the date captured in initComponents, not on the last date picked, since
        // mYear, mMonth and mDay are not updated here.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added to match the format set in
                // initComponents.
                dateTV.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
            }
        }, mYear, mMonth, mDay);
        // A minimum of the current time disables past days in the picker.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onTitleClick(View v){
        // Open the app's page in the Google Play Store
        String appPackageName = getPackageName();
        try {
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException
            // and the catch opens the same listing over https instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void RegisterUser(View v) {
        final String pnumID = pnumET.getText().toString();
        final String code = codeET.getText().toString();
        final String date = dateTV.getText().toString();

        // Positions, not labels, drive the server code built below; the labels are kept only for
        // local storage.
        final int island = island_selection.getSelectedItemPosition();
        final int hotel = hotel_selection.getSelectedItemPosition();

        String islandname = island_selection.getSelectedItem().toString();
        String hotelname = hotel_selection.getSelectedItem().toString();
        String islandhotel = "nil";
        // The server code is an island letter followed by the hotel's spinner position, e.g.
        // island 2 with hotel 3 gives "h3". Island 0 or any other position keeps "nil", which
        // still passes the checks below, and both labels become the noselection string.
        switch(island) {
            case 1:
                islandhotel = "o" + Integer.toString(hotel);
                break;
            case 2:
                islandhotel = "h" + Integer.toString(hotel);
                break;
            case 3:
                islandhotel = "m" + Integer.toString(hotel);
                break;
            case 4:
                islandhotel = "k" + Integer.toString(hotel);
                break;
            default:
                islandname = getResources().getString(R.string.noselection);
                hotelname = getResources().getString(R.string.noselection);
                break;
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission this method only requests it (runtime requests exist
        // only above API 22) and returns without registering, so the user must press again after
        // granting.
        int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }
        } else {
            if(ConnectionStatus.isConnectionAvailable(getApplicationContext())) {
                String imsi = telephonyManager.getSubscriberId();
                // The number must be 1 to 7 digits and the code 7 to 10 letters or digits, e.g.
                // "abc1234" passes while "abc123" fails on length; the emptiness checks come first
                // because isDigitsOnly accepts an empty string.
                if(!(TextUtils.isEmpty(pnumID)) && !(TextUtils.isEmpty(code)) && !(TextUtils.isEmpty(islandhotel)) &&
                        !(TextUtils.isEmpty(date)) && (TextUtils.isDigitsOnly(pnumID)) && (pnumID.length() <= 7) &&
                        (Pattern.matches("[a-zA-Z0-9]+", code)) && (code.length() > 6) && (code.length() < 11) &&
                        Pattern.matches("[a-zA-Z0-9 ]+", islandhotel)) {
                    storeRegIdinSharedPref(pnumID, code, islandhotel, date, imsi, islandname, hotelname);
                } else {
                    final Snackbar snackbar = Snackbar.make(v, "Registration Error : Input invalid!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            } else {
                // With no network nothing is stored, and ConnectionStatus shows its own snackbar.
                ConnectionStatus.launchSnackbar(getApplicationContext(), parent);
            }
        }
    }

    /**
     * Without a device token nothing is saved or sent. The hotel argument is the server code,
     * while hotelname and islandname are the labels saved locally; the local save happens before
     * the server replies, and nothing here undoes it if the server then rejects the registration.
     */
    private void storeRegIdinSharedPref(final String pnumID, String code, String hotel, String date, String imsi, String islandname, String hotelname) {
        String token = SharedPrefManager.getInstance(this).getDeviceToken();
        if (token != null){
            pDialog.setMessage("Please wait... \nRegistration in progress...");
            showDialog();
            // The argument order number, code, hotel, date, island matches the indices
            // UserInfoActivity reads back from getUserInfo.
            SharedPrefManager.getInstance(this).saveUserInfo(pnumID, code, hotelname, date, islandname);
            regId = SharedPrefManager.getInstance(this).getDeviceToken();
            storeRegIdinServer(pnumID, regId, code, hotel, date, imsi);
        } else {
            createSnackbar("Token not generated!", parent);
        }
    }

    private void storeRegIdinServer(String pid, String rid, String code, String hotel, String date, String imsi) {
        // Connectivity is checked again here; on failure the progress dialog shown by the caller
        // is hidden before the snackbar.
        if(ConnectionStatus.isConnectionAvailable(getApplicationContext())) {
            // Preparing the Server Request
                RequestBody requestBody = createRequestBody(pid, rid, code, hotel, date, imsi);
                Request request = new Request.Builder()
                        .url("https://www.service.example/smartwifirouter/jpi-hi/gcm/insertuser.php")
                        .post(requestBody)
                        .build();

                // Returns at once; the outcome arrives later in POST's callback.
                POST(request); // Server call
        } else {
            hideDialog();
            ConnectionStatus.launchSnackbar(getApplicationContext(), parent);
        }
    }

    /**
     * Field names are the server's parameter names; "valid" carries the chosen date. A device
     * without a subscriber id sends an empty imsi.
     */
    private RequestBody createRequestBody(String pid, String rid, String code, String hotel, String date, String imsi) {
        return new FormBody.Builder()
                .add("userId", pid)
                .add("regId", rid)
                .add("code", code)
                .add("hotel", hotel)
                .add("valid", date)
                .add("imsi", imsi != null ? imsi : "")
                .build();
    }

    protected void POST(Request request) {
        // enqueue runs the request on OkHttp's worker threads and calls back there, so each
        // snackbar and toast is posted to the main looper to reach the UI.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handler makes the snackbar display on the main UI thread instead of this separate thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        createSnackbar("Registration error!", parent);
                    }
                });
                hideDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reads the whole body as text; a body that is not JSON, or that lacks a
                    // boolean insert, raises JSONException and lands in the missing-value branch.
                    String responseBody = response.body().string();
                    boolean insert = new JSONObject(responseBody).getBoolean("insert");

                    // Only an explicit true from the server completes registration; false falls
                    // through to the retry message.
                    if (insert) {
                        hideDialog();

                        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);

                        try {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Registered successfully [2/2]...", Toast.LENGTH_LONG).show();
                                }
                            });
                            // This goes through the finish override below, which dismisses the
                            // progress dialog before the activity closes and MainActivity starts.
                            finish();
                            startActivity(myIntent);
                        } catch (Exception e) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    createSnackbar("Activity not found!", parent);
                                }
                            });
                        }
                    } else {
                        hideDialog();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                createSnackbar("Registration failed! Please try again!", parent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                            createSnackbar("Registration failed! Missing value!", parent);
                        }
                    });
                } catch (IOException e) {
                    // The connection dropped while the body was read.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * Shows the dialog only if it exists and is not already visible, so a second call does
     * nothing.
     */
    protected void showDialog() {
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Dismisses only a visible dialog, so the several failure paths can each call it with no
     * effect once it is gone.
     */
    protected void hideDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Anchored to the given layout with a long duration; the OK action just dismisses it.
     */
    public void createSnackbar(String msg, RelativeLayout rl) {
        final Snackbar snackbar = Snackbar.make(rl, msg, Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void finish() {
        // Dismiss the progress dialog if there is one
        if (pDialog != null)
            pDialog.dismiss();
        // Dismissing first covers the success path, which finishes the activity while the dialog
        // may still be showing.
        super.finish();
    }

    /**
     * Returning true marks the back key as handled, so the default back behaviour never closes
     * this screen; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // disable the hardware back button on the registration screen
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
}
