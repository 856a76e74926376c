/*
 * Provides shared activity behaviour: a progress dialog helper, snackbars, an options dialog and a
 * password-gated logout. Logout runs as a chain: logoutPrompt checks the typed password, the
 * stored device token and the network, then shows pDialog and calls unRegisterUser. That method
 * checks the phone-state permission and the connection, reads the subscriber id and calls
 * removeRegIdinServer, which posts a form through httpClient in LOGOUT. A reply with delete set to
 * true leads to removeLocalInfo, which clears stored user data and messages and moves to the
 * registration screen, while each failure on the way reports a toast.
 */
package ots.ots_jalpakhi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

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
import ots.ots_jalpakhi.helpers.DatabaseHandler;
import ots.ots_jalpakhi.helpers.SharedPrefManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Used only by LOGOUT to send the request asynchronously. It is not created in this class, so
     * it has to be assigned before logout runs.
     */
    protected OkHttpClient httpClient;
    /**
     * Progress dialog shared by the logout chain. showDialog, hideDialog and finish each check it
     * for null, so those calls do nothing when it is unset.
     */
    protected ProgressDialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Checking isShowing here and in hideDialog makes repeated calls harmless: a second show or
     * dismiss is skipped instead of acting on the dialog twice.
     */
    protected void showDialog() {
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }
    }

    protected void hideDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * The given layout anchors the snackbar, and the OK action closes it before the long timeout
     * ends.
     */
    public void createSnackbar(String msg, RelativeLayout rl){
        final Snackbar snackbar = Snackbar.make(rl, msg, Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Builds a fresh dialog from the options layout on each call. Every button first dismisses it
     * and then runs its action, so the menu is gone before the next screen or dialog appears.
     */
    public void optionsPrompt(){
        // inflate the options dialog view
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_options, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set the view to the alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // A transparent window background lets the inflated layout's own background show in place
        // of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button aboutButton = promptsView.findViewById(R.id.about);
        Button wifiButton = promptsView.findViewById(R.id.wifi);
        Button logoutButton = promptsView.findViewById(R.id.logout);
        ImageButton close = promptsView.findViewById(R.id.closedialog);
        Button userInfoButton = promptsView.findViewById(R.id.userinfo);

        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                showAbout();
            }
        });

        wifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                // Opens the system Wi-Fi settings screen on top of this activity.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                logoutPrompt();
            }
        });

        userInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                showUserInfo();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /////PROMPT PASSWORD TO LOGOUT
    public void logoutPrompt() {
        // inflate the password dialog view
        LayoutInflater li = LayoutInflater.from(this);
        // Builds the password dialog. setCancelable(false) below means back presses and outside
        // taps do not close it, so only its two buttons end it.
        View promptsView = li.inflate(R.layout.dialog_password, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set the view to the alertdialog builder
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView.findViewById(R.id.user_input);

        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("ログアウト",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The typed text must equal a fixed string exactly, with no
                                // trimming, before logout goes ahead; any other input goes to the
                                // error dialog below.
                                if (userInput.getText().toString().equals("1970")) {
                                    // A null device token leaves nothing to unregister on the
                                    // server, so logout stops here with a toast.
                                    String rid = SharedPrefManager.getInstance(BaseActivity.this).getDeviceToken();
                                    if (rid == null){
                                        Toast.makeText(BaseActivity.this, "何かが間違った", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        if (isNetworkAvailable(BaseActivity.this)) {
                                            // The progress dialog stays up until a later step in
                                            // the chain calls hideDialog.
                                            pDialog.setMessage("Logging out...");
                                            showDialog();
                                            //call json for logout here
                                            unRegisterUser();
                                        }
                                        else{
                                            Toast.makeText(BaseActivity.this, "インターネット接続が見つかりません!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                                    builder.setTitle(Html.fromHtml("<font color='#777777'>エラー</font>"));
                                    builder.setMessage(Html.fromHtml("<font color='#777777'>パスワードが違います。<br>もう一度お試しください!</font>"));
                                    builder.setPositiveButton("閉める", null);

                                    //RETRY
                                    builder.setNegativeButton("再試行する", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry builds a new password dialog; the failed one
                                            // has already closed, because dialog buttons dismiss
                                            // it when pressed.
                                            logoutPrompt();
                                        }
                                    });

                                    AlertDialog ad = builder.create();
                                    ad.show();
                                    // getButton returns the buttons only after show has created
                                    // them, so this styling must come after show().
                                    ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
                                    ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(20);
                                    ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.orange1));
                                    ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.orange1));
                                }
                            }
                        })
                .setPositiveButton("閉じる",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // Same styling as the error dialog, again applied only after show.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.orange1));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.orange1));
    }


    /////ABOUT
    public void showAbout(){
        // Passes txtsel as the string "1" to the text screen; if the start fails, a short toast
        // appears instead of a crash.
        Intent myIntent = new Intent(getApplicationContext(), TextActivity.class);
        myIntent.putExtra("txtsel", "1");
        try {
            startActivity(myIntent);
        }
        catch(Exception e){
            Toast.makeText(this,"Error opening About Activity!", Toast.LENGTH_SHORT).show();
        }
    }

    /////USERINFO ACTIVITY
    public void showUserInfo(){
        Intent myIntent = new Intent(getApplicationContext(), UserInfoActivity.class);
        try {
            startActivity(myIntent);
        }
        catch(Exception e){
            Toast.makeText(this,"Error opening User Info Activity!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true whenever the system reports an active network; a null NetworkInfo means there
     * is none. Being static, it works with any Context.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public void unRegisterUser() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // getSubscriberId below needs READ_PHONE_STATE. Without it, the dialog is hidden and, on
        // API 23 and later, a runtime request with code 100 is made; on older versions nothing
        // more happens here.
        int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            hideDialog();
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 100);
            }
        }
        else {
            if (ConnectionStatus.isConnectionAvailable(getApplicationContext())) {

                // A null subscriber id is still passed on; only a null token stops the logout at
                // this point.
                String imsi = telephonyManager.getSubscriberId();
                String rid = SharedPrefManager.getInstance(this).getDeviceToken();
                if (rid != null) {
                    //call method to remove imsi and regid in server
                    removeRegIdinServer(rid, imsi);
                } else {
                    //missing device token => stop logout
                    hideDialog();
                    Toast.makeText(this, "Logout Error: Empty Values!", Toast.LENGTH_LONG).show();
                }
            }
            else {
                hideDialog();
                Toast.makeText(this, "Please connect to the internet!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void removeRegIdinServer(String rid, String imsi) {
        // The connection is checked once more just before posting. The form from
        // createLogoutRequestBody goes to the server's delete-user script, and LOGOUT handles the
        // reply.
        if (ConnectionStatus.isConnectionAvailable(this)) {
            RequestBody requestBody = createLogoutRequestBody(rid, imsi);
            Request request = new Request.Builder().url("https://api.example/smartwifirouter/jpi-hi/gcm/deleteuser.php").post(requestBody).build();
            LOGOUT(request);
        }
        else {
            hideDialog();
            Toast.makeText(this, "Connection Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private RequestBody createLogoutRequestBody(String rid, String imsi) {
        // The server reads the form fields regId and imsi; a device without a subscriber id sends
        // an empty imsi.
        return new FormBody.Builder().add("regId", rid).add("imsi", imsi != null ? imsi : "").build();
    }

    /**
     * enqueue returns at once and OkHttp runs these callbacks on a background thread, so each
     * toast is posted to the main looper through a Handler.
     */
    protected void LOGOUT(Request request) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Logout error!", Toast.LENGTH_LONG).show();
                    }
                });
                hideDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body must be a JSON object with a delete field. A non-JSON body, a
                    // missing field, or a value that cannot be read as a boolean throws
                    // JSONException and lands in the missing-values branch.
                    String responseBody = response.body().string();
                    JSONObject responseJSON = new JSONObject(responseBody);
                    boolean del = responseJSON.getBoolean("delete");

                    // Example: a body of {"delete":true} shows the first success toast and clears
                    // local data, while {"delete":false} shows the try-again toast and leaves
                    // local data untouched.
                    if (del) {
                        try {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Successfully logged out [1/2]...", Toast.LENGTH_LONG).show();
                                }
                            });

                            // Any exception while clearing local data is caught below and reported
                            // as a logout error, even though the server has already answered
                            // delete true.
                            removeLocalInfo();
                        } catch (Exception e) {
                            hideDialog();

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Logout error!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        hideDialog();

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Logout failed! Please try again!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    hideDialog();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Logout failed! Missing values!", Toast.LENGTH_LONG).show();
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
     * Runs only after the server has confirmed deletion. It clears the saved user info and every
     * stored message before leaving this screen.
     */
    private void removeLocalInfo(){
        hideDialog();

        //clear shared pref
        SharedPrefManager.getInstance(this).clearUserInfo();
        // delete all rows in a table
        DatabaseHandler db = new DatabaseHandler(this);
        db.deleteAllMessages();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Successfully logged out [2/2]...", Toast.LENGTH_LONG).show();
            }
        });

        //goto registration activity
        Intent myIntent = new Intent(this, RegistrationActivity.class);
        // finish comes first, so this activity, whose dialog the finish override dismisses, leaves
        // the back stack before the registration screen starts.
        finish();
        startActivity(myIntent);
    }

    @Override
    public void finish()
    {
        // Dismissing the progress dialog before the activity goes away keeps its window from
        // outliving the activity.
        if (pDialog != null) {
            pDialog.dismiss();
        }

        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means pressing back never closes an activity of this class; all
        // other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
