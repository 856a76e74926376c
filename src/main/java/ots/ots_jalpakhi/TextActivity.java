/*
 * Fills the shared text layout according to the extra txtsel; only "1" is recognised, and it gives
 * the about title and text.
 */
package ots.ots_jalpakhi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows a page of text chosen by the extra "txtsel": "1" is the about page.
 */
public class TextActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        // The constant comes first, so a missing extra compares false instead of throwing; any
        // other value leaves the layout's own text.
        if ("1".equals(getIntent().getStringExtra("txtsel"))) {
            ((TextView) findViewById(R.id.pagetitle)).setText(R.string.about_title);
            ((TextView) findViewById(R.id.pagetext)).setText(R.string.about_text);
        }
    }
}
