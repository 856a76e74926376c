/*
 * Home screen that sends each button press to its screen. onCreate first checks the saved user
 * info. With no user id it leaves for registration before any layout is set, so nothing below
 * runs. Otherwise it builds the progress dialog and HTTP client that the inherited logout flow
 * needs. onButtonPressed maps a button id to an activity class and hands the options button to
 * optionsPrompt instead.
 */
package ots.ots_jalpakhi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;

import okhttp3.OkHttpClient;

import ots.ots_jalpakhi.helpers.SharedPrefManager;

/**
 * Home screen. A user without a saved user id is sent to registration first.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Index 0 of the saved user info is the user id; the tests expect it to be null after a
        // refused registration or a logout.
        if (SharedPrefManager.getInstance(this).getUserInfo()[0] == null) {
            // finish takes this screen off the back stack, so pressing back on registration does
            // not lead to an empty home; the return keeps the layout and client from being built.
            finish();
            startActivity(new Intent(this, RegistrationActivity.class));
            return;
        }
        setContentView(R.layout.activity_main);

        // The logout path in BaseActivity uses both.
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the spinner while a logout request runs.
        pDialog.setCancelable(false);
        httpClient = new OkHttpClient();
    }

    /**
     * Ids outside the listed buttons are ignored.
     */
    public void onButtonPressed(View v) {
        // Every case that falls through to startActivity sets this; the options and default cases
        // return first.
        Class<?> screen;
        switch (v.getId()) {
            case R.id.btn_messages:
                screen = MessagesActivity.class;
                break;
            case R.id.btn_call:
                screen = CallActivity.class;
                break;
            case R.id.btn_apps:
                screen = AppActivity.class;
                break;
            case R.id.btn_weblinks:
                screen = WebLinkActivity.class;
                break;
            case R.id.btn_hotspot:
                screen = HotspotActivity.class;
                break;
            case R.id.btn_hotspotnew:
                screen = HotspotNewActivity.class;
                break;
            case R.id.btn_options:
                optionsPrompt();
                return;
            default:
                return;
        }
        // Any exception from the start shows a snackbar on the pressed view instead of ending the
        // app.
        try {
            startActivity(new Intent(v.getContext(), screen));
        } catch (Exception e) {
            final Snackbar snackbar = Snackbar.make(v, "Error opening activity!", Snackbar.LENGTH_LONG);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }
}
