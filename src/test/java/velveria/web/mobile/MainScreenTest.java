/*
 * Drives the main activity through Robolectric from a launcher intent, then checks the welcome
 * dialog, the screen each button opens, the large-screen layout, and the dialogs and intents that
 * follow the sign-in callbacks. The helpers chain together: start builds the activity,
 * answerWelcome answers the latest dialog and runs the main looper, and started clicks a button
 * and reads the intent it launched. Robolectric's record of shown dialogs is kept across starts
 * within a test. That is why the remembered-welcome check resets it before starting again.
 */
package velveria.web.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.janrain.android.engage.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: the welcome dialog, each button's screen, both layouts and the sign-in callbacks. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static Json3dExplorerActivity start() {
        return Robolectric.buildActivity(Json3dExplorerActivity.class, launcher()).setup().get();
    }

    /**
     * Formats the launched intent as its short class name and its "public" int extra, using -1
     * when the extra is absent; the gallery button, for example, yields
     * ".Json3dExplorerTFTWebActivity 1". getNextStartedActivity takes the intent off Robolectric's
     * queue, so each click must be read before the next.
     */
    static String started(Json3dExplorerActivity main, int button) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getIntExtra("public", -1);
    }

    /**
     * Only the gallery button is expected to pass the "public" extra, with value 1; the other
     * three leave it absent.
     */
    static void assertButtonsStartTheirScreens(Json3dExplorerActivity main) {
        assertEquals(".Json3dExplorerTFTWebActivity 1", started(main, R.id.tftgallery_button));
        assertEquals(".Json3dExplorerFilesActivity -1", started(main, R.id.explorer_button));
        assertEquals(".Json3dExplorerSettingsActivity -1", started(main, R.id.settings_button));
        assertEquals(".Json3dExplorerAboutActivity -1", started(main, R.id.about_button));
    }

    /**
     * A button value of 0 means cancel the dialog rather than press a button, which works because
     * DialogInterface's button constants are negative. Idling the main looper runs the posted
     * click or cancel handling before the caller checks the outcome.
     */
    static void answerWelcome(int button) {
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        if (button == 0) welcome.cancel();
        else welcome.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedWelcomeIsRememberedAndEachButtonStartsItsScreen() {
        Json3dExplorerActivity main = start();
        // No sign-in key ships, and the lite build has custom storage: neither button shows.
        assertEquals(View.GONE, main.findViewById(R.id.tftuser_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tftweb_button).getVisibility());
        answerWelcome(DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.isFinishing());
        assertButtonsStartTheirScreens(main);

        // After the reset, any dialog found can only come from the second start, so a null result
        // shows that the accepted welcome was remembered.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void declinedOrCancelledWelcomeClosesTheAppAndIsAskedAgain() {
        // The 0 entry is the cancel case in answerWelcome. Both the decline path and the cancel
        // path must finish the activity and leave the acceptance flag false.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, 0}) {
            Json3dExplorerActivity main = start();
            answerWelcome(button);
            assertTrue(main.isFinishing());
            assertFalse(((BaseApplication) main.getApplication()).isEulaAccepted());
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheDashboardWhoseButtonsDoTheSame() {
        Json3dExplorerActivity main = start();
        // With the large qualifier, the buttons sit inside a DashboardLayout, and the sign-in and
        // web buttons there carry no click listeners.
        assertTrue(main.findViewById(R.id.tftgallery_button).getParent() instanceof DashboardLayout);
        assertFalse(main.findViewById(R.id.tftuser_button).hasOnClickListeners());
        assertFalse(main.findViewById(R.id.tftweb_button).hasOnClickListeners());
        answerWelcome(DialogInterface.BUTTON_POSITIVE);
        assertButtonsStartTheirScreens(main);
    }

    @Test
    public void signInCallbacksOpenTheGalleryOrExplain() {
        Json3dExplorerActivity main = start();
        com.janrain.android.engage.a.a.a info = new com.janrain.android.engage.a.a.a();
        // The third argument is the result text. After "Ok:abc", the test expects the next started
        // intent to carry key "abc" with public 0, while the error texts below are expected to
        // produce dialogs.
        main.a("json3d", info, "Ok:abc");
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals("abc", gallery.getStringExtra("key"));
        assertEquals(0, gallery.getIntExtra("public", -1));

        main.a("json3d", info, "Error:3");
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // For "Error:3", the title is the identificationFailed string followed by the code in
        // brackets, and the dialog's view is a TextView holding exactly one link; for "Error:7",
        // the title is the raw text alone.
        assertEquals(main.getString(R.string.identificationFailed) + "(Error:3)", shadowOf(help).getTitle().toString());
        TextView link = (TextView) shadowOf(help).getView();
        assertEquals(1, link.getUrls().length);
        main.a("json3d", info, "Error:7");
        assertEquals("Error:7", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The one-argument form is checked with a configuration failure: the dialog's message is
        // the detail text and its title is the configurationFailed string.
        main.a(new d_2("configurationFailed", "no key"));
        assertEquals("no key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(main.getString(R.string.configurationFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
