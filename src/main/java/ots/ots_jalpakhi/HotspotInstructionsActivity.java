/*
 * Opens the shared text layout and fills it with the fixed heading 使い方 as the title and the
 * hotspot_instructions string as the body; it reads no extras and does nothing else.
 */
package ots.ots_jalpakhi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The hotspot instructions, the same text as HotspotActivity's instructions panel.
 */
public class HotspotInstructionsActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        ((TextView) findViewById(R.id.pagetitle)).setText("使い方");
        ((TextView) findViewById(R.id.pagetext)).setText(R.string.hotspot_instructions);
    }
}
