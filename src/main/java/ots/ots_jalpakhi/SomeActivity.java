/*
 * An AppCompatActivity subclass with no members of its own.
 */
package ots.ots_jalpakhi;

import android.support.v7.app.AppCompatActivity;

public class SomeActivity extends AppCompatActivity {
}
