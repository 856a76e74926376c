/*
 * Shows a page of link buttons whose shared click handler turns a button's tag into a string
 * resource and hands that text to WebViewActivity under the extra "choice".
 */
package ots.ots_jalpakhi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class WebLinkActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblink);

        TextView title = findViewById(R.id.pagetitle);

        title.setText(R.string.weblinks);
    }

    public void onButtonPressed(View v) {
        String taginfo = (String)v.getTag();
        // The resource name is "web_link" plus the tag, so a tag of "2" reads web_link2;
        // getIdentifier returns 0 when no such string exists, and getString then throws outside
        // the try below, so every button's tag needs a matching resource.
        int resourceId = getResources().getIdentifier("web_link" + taginfo, "string", getPackageName());
        String weblink = getResources().getString(resourceId);

        Intent myIntent = new Intent(v.getContext(), WebViewActivity.class);
        myIntent.putExtra("choice", weblink);
        try {
            // Request code 0; a failure to start the activity is shown in a snackbar anchored to
            // the pressed button.
            startActivityForResult(myIntent, 0);
        } catch (Exception e) {
            final Snackbar snackbar = Snackbar.make(v, "Error opening Web View activity!", Snackbar.LENGTH_LONG);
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
