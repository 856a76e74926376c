/*
 * Shows a menu of four call buttons, each opening the same internal call screen with a different
 * selection value. onCreate loads the layout and sets the page title. onButtonPressed maps the
 * tapped button's id to a selection string from "1" to "4" and starts InternalCallActivity with
 * it. If the start fails, a snackbar anchored to the tapped button reports the error.
 */
package ots.ots_jalpakhi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class CallActivity extends AppCompatActivity {

    /**
     * The system creates activities through a public no-argument constructor; this one adds
     * nothing.
     */
    public CallActivity(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_main);

        TextView pagetitle = findViewById(R.id.pagetitle);
        pagetitle.setText(this.getResources().getString(R.string.jpk_resort));
    }

    /**
     * The selection extra is stored as a String, not an int, so it has to be read back as a string
     * extra. Any id without a case falls to default and starts nothing.
     */
    public void onButtonPressed(View v) {
        switch (v.getId()) {
            case R.id.btn_call_oahu:
                // Example: the first button gives selection "1", and the others in order give "2",
                // "3" and "4"; that value and the error text are the only differences between the
                // four cases.
                Intent myIntent = new Intent(v.getContext(), InternalCallActivity.class);
                myIntent.putExtra("selection", "1");
                try {
                    startActivity(myIntent);
                }
                catch(Exception e){
                    // The error text here is a fixed string instead of a resource, and the OK
                    // action closes the snackbar before its long timeout.
                    final Snackbar snackbar = Snackbar.make(v, "Error opening Oahu Call activity!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
                break;

            case R.id.btn_call_hi:
                Intent myIntent2 = new Intent(v.getContext(), InternalCallActivity.class);
                myIntent2.putExtra("selection", "2");
                try {
                    startActivity(myIntent2);
                }
                catch(Exception e){
                    final Snackbar snackbar = Snackbar.make(v, "Error opening Hawaii Call activity!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
                break;

            case R.id.btn_call_maui:
                Intent myIntent3 = new Intent(v.getContext(), InternalCallActivity.class);
                myIntent3.putExtra("selection", "3");
                try {
                    startActivity(myIntent3);
                }
                catch(Exception e){
                    final Snackbar snackbar = Snackbar.make(v, "Error opening Maui Call activity!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
                break;

            case R.id.btn_call_kauai:
                Intent myIntent4 = new Intent(v.getContext(), InternalCallActivity.class);
                myIntent4.putExtra("selection", "4");
                try {
                    startActivity(myIntent4);
                }
                catch(Exception e){
                    final Snackbar snackbar = Snackbar.make(v, "Error opening Kauai Call activity!", Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
                break;

            default:
                break;
        }
    }
}
