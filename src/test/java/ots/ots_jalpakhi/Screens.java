/*
 * Helpers that let Robolectric tests act on screens as a user would: reset and seed the
 * SharedPrefManager singleton, find and tap views by text or tag, answer the latest alert dialog,
 * and follow the activities a screen starts. Every tap or dialog answer is followed by idling the
 * main looper, so work posted by the click runs before the test looks again. waitFor covers
 * replies that arrive on other threads by polling and idling. Call freshPrefs before registered,
 * so the seeded user lands in this test's application.
 */
package ots.ots_jalpakhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ots.ots_jalpakhi.helpers.SharedPrefManager;

/** Drives the screens as a user would, for the tests. */
final class Screens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** SharedPrefManager keeps its first context for the whole run: each test starts it anew. */
    static SharedPrefManager freshPrefs() throws Exception {
        // Reflection clears the static mInstance so the next getInstance builds a new one on the
        // current application; this breaks if that field is renamed.
        Field instance = SharedPrefManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SharedPrefManager.getInstance(app());
    }

    static void registered(String number) {
        // Seeds a stored user with the given number and fixed other values; StartTest shows that
        // this makes the launch land on MainActivity.
        SharedPrefManager.getInstance(app()).saveUserInfo(number, "abc1234", "ワイキキのホテル", "2027-1-1", "オアフ島");
    }

    /** Taps the shown view that bears text, or whose tag is text, under root. */
    static void click(View root, String text) {
        View view = find(root, text);
        // The assertion message is the searched text, so a failed tap names what was missing.
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        // A hidden or gone view returns at once, so nothing beneath an invisible parent is ever
        // found, even if it matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The tag is checked on any view, while text is checked only on TextViews (buttons
        // included) and must equal the whole shown text.
        if (text.equals(view.getTag())
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order and the first match wins, so with duplicate
            // texts the earliest in layout order is tapped.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a button of the dialog showing last. */
    static void answer(int button) {
        // button is a DialogInterface button constant such as BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OkHttp answers on its own thread and the code posts to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds, idling each round so replies posted to the
        // main looper run; the final assertion fails the test if done never turned true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the screen that from asked for, checking it is of type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup brings the new screen through create, start and resume to visible, using the
        // intent the previous screen sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
