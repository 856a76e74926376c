/*
 * Shows a screen of shortcut buttons that open other installed apps. onCreate loads the layout and
 * sets the page title; onButtonPressed takes the tapped view, and its id picks which app to
 * launch. The calculator button tries a fixed component first and then a second package's launch
 * intent, while each other button looks up one package's launch intent. Whenever a launch throws,
 * the tapped view anchors a long snackbar with that app's error string and an OK action that
 * dismisses it.
 */
package ots.ots_jalpakhi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class AppActivity extends AppCompatActivity {

    /**
     * Activities are created by the system through a public no-argument constructor, so this one
     * takes no parameters and does nothing.
     */
    public AppActivity(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        TextView pagetitle = findViewById(R.id.pagetitle);
        pagetitle.setText(this.getResources().getString(R.string.apps));
    }

    /**
     * A public void method taking a View is the form an XML onClick handler needs. Ids that match
     * no case fall to default and do nothing.
     */
    public void onButtonPressed(View v) {
        switch (v.getId()) {
            case R.id.app_calc:
                Intent calcIntent = new Intent(Intent.ACTION_VIEW);
                // Targets one activity directly by package and class name, so startActivity throws
                // if that component is not on the device.
                calcIntent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");

                // Fallback: Samsung popup calculator
                PackageManager manager = this.getPackageManager();
                // Resolved before the first attempt so it is ready for the fallback.
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, and starting a null intent throws, which reaches the inner catch.
                Intent popupCalculatorIntent = manager.getLaunchIntentForPackage("com.sec.android.app.popupcalculator");
                try {
                    startActivity(calcIntent);
                } catch (Exception e) {
                    try{
                        startActivity(popupCalculatorIntent);
                    }
                    catch (Exception e1){
                        // Reached only when both the explicit component and the fallback launch
                        // have failed.
                        final Snackbar snackbar = Snackbar.make(v, this.getResources().getString(R.string.jap_calc_openapp_error), Snackbar.LENGTH_LONG);
                        snackbar.setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbar.dismiss();
                            }
                        });
                        // snackbar_text is the message view inside the design library's Snackbar;
                        // allowing it three lines keeps longer error strings from being cut short.
                        final TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setMaxLines(3);
                        snackbar.show();
                    }
                }

                break;

            case R.id.app_gjap:
                String strAppJap =                  "com.google.android.inputmethod.japanese";             //Google日本語入力

                // Launch the installed app
                final Intent japaneseInputIntent = this.getPackageManager().getLaunchIntentForPackage(strAppJap);
                try {
                    startActivity(japaneseInputIntent);
                } catch (Exception e) {
                    final Snackbar snackbar = Snackbar.make(v, this.getResources().getString(R.string.jap_gjap_openapp_error), Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    final TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setMaxLines(3);
                    snackbar.show();

                }
                break;

            case R.id.app_gmaps:
                String strAppMaps =                 "com.google.android.apps.maps";             //Google Maps

                // Launch the installed app
                final Intent mapsIntent = this.getPackageManager().getLaunchIntentForPackage(strAppMaps);
                try {
                    startActivity(mapsIntent);
                } catch (Exception e) {
                    final Snackbar snackbar = Snackbar.make(v, this.getResources().getString(R.string.jap_gmaps_openapp_error), Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    final TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setMaxLines(3);
                    snackbar.show();

                }
                break;

            case R.id.app_gtrans:
                String strAppGTranslate = "com.google.android.apps.translate";

                // Launch the installed app
                final Intent translateIntent = this.getPackageManager().getLaunchIntentForPackage(strAppGTranslate);
                try {
                    startActivity(translateIntent);
                } catch (Exception e) {
                    final Snackbar snackbar = Snackbar.make(v, this.getResources().getString(R.string.jap_gtrans_openapp_error), Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    final TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setMaxLines(3);
                    snackbar.show();

                }
                break;

            case R.id.app_mofa:
                String strAppMofa = "jp.go.mofa.kaigaianzen01";

                // Launch the installed app
                final Intent mofaIntent = this.getPackageManager().getLaunchIntentForPackage(strAppMofa);
                try {
                    startActivity(mofaIntent);
                }catch(Exception e){
                    final Snackbar snackbar = Snackbar.make(v, this.getResources().getString(R.string.jap_mofa_openapp_error), Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    final TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setMaxLines(3);
                    snackbar.show();

                }
                break;

            default:
                break;
        }
    }


}
