/*
 * Takes the launch intent the package manager gives for the app, builds that activity, and keeps
 * following the activity each screen starts until one starts nothing. It then reports the final
 * screen's class name and the visible texts of its view tree, with hints in brackets for empty
 * fields. start prints this report, and StartTest checks its opening line.
 */
package ots.ots_jalpakhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part, as Android would. Launches the manifest's MAIN/LAUNCHER
 * activity under Robolectric, follows the screens it opens, and prints the one left showing with
 * its visible texts. Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        System.out.println(launch());
    }

    /** Returns the screen showing after the launcher ran, with its visible texts. */
    static String launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Redirect chains are followed to the end, so a launcher that only routes to another
        // screen reports that other screen.
        while (intent != null) {
            try {
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Only the first activity a screen starts is followed; anything it starts later is
            // ignored.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // For a new user the report begins "Screen: RegistrationActivity", the prefix StartTest
        // matches.
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint: a field with text prints "  text", an empty one with a hint
            // prints "  [hint]", and an empty one without a hint prints nothing.
            if (text.length() > 0) {
                out.append("  ").append(text).append('\n');
            } else if (hint != null) {
                out.append("  [").append(hint).append("]\n");
            }
        }
        // Because an invisible view returns early, the children of a hidden group are left out
        // too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
