/*
 * Checks where the launch lands: with cleared preferences a new user reaches RegistrationActivity,
 * and a seeded registered user reaches MainActivity showing メッセージ. setUp resets the preferences
 * singleton before each test so stored users don't carry over.
 */
package ots.ots_jalpakhi;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
    }

    @Test
    public void newUserLandsOnRegistration() {
        String screen = Start.launch();
        assertTrue(screen, screen.startsWith("Screen: RegistrationActivity"));
    }

    @Test
    public void savedUserLandsOnHomeScreen() {
        Screens.registered("1234567");
        String screen = Start.launch();
        assertTrue(screen, screen.startsWith("Screen: MainActivity") && screen.contains("メッセージ"));
    }
}
