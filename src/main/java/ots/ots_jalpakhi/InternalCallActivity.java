/*
 * Shows one of four call-list screens, chosen by the "selection" extra. When a number button is
 * tapped, it asks for confirmation and dials a number looked up from string resources by the
 * button's tag. onButtonPressed relies on onCreate having set a layout whose buttons carry such
 * tags.
 */
package ots.ots_jalpakhi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class InternalCallActivity extends AppCompatActivity {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = getIntent().getStringExtra("selection");
        // The values "1" to "4" each pick a layout and its matching title. Any other value sets no
        // layout.
        switch (value)
        {
            case "1":
                setContentView(R.layout.activity_call_oahu);
                ((TextView) findViewById(R.id.pagetitle)).setText(R.string.btn_oahu);
                break;
            case "2":
                setContentView(R.layout.activity_call_hawaii);
                ((TextView) findViewById(R.id.pagetitle)).setText(R.string.btn_hawaii);
                break;
            case "3":
                setContentView(R.layout.activity_call_maui);
                ((TextView) findViewById(R.id.pagetitle)).setText(R.string.btn_maui);
                break;
            case "4":
                setContentView(R.layout.activity_call_kauai);
                ((TextView) findViewById(R.id.pagetitle)).setText(R.string.btn_kauai);
                break;
            default:
                break;
        }
    }

    public void onButtonPressed(View v)
    {
        String taginfo = (String) v.getTag();
        // The tag's last character is the number index and the rest is the area name. Example: tag
        // "maui3" gives num "3", taginfo "maui" and resource call_maui_num3. replace removes every
        // occurrence of that character, so the index must not appear elsewhere in the tag, and
        // only indices 0 to 9 fit.
        String num = taginfo.substring(taginfo.length() - 1);
        taginfo = taginfo.replace(taginfo.substring(taginfo.length() - 1), "");
        int resourceId = getResources().getIdentifier("call_"+taginfo+"_num"+num, "string", this.getPackageName());
        final String pnum = getResources().getString(resourceId);
        new AlertDialog.Builder(this)
                .setTitle(R.string.jap_ctitle)
                .setMessage(R.string.jap_cmessage)
                .setIcon(R.drawable.andphonecall)
                .setPositiveButton(R.string.jap_cyes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Without CALL_PHONE, the permission is requested on API 23 and up, and
                        // this tap places no call.
                        if(ContextCompat.checkSelfPermission(InternalCallActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
                            }
                        } else {
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                            // The tel: URI carries the number looked up above. ACTION_CALL dials
                            // directly instead of opening the dialer.
                            phoneIntent.setData(Uri.parse("tel: " + pnum));
                            startActivity(phoneIntent);
                        }
                    }
                })
                .setNegativeButton(R.string.jap_cno, null).show();
    }
}
