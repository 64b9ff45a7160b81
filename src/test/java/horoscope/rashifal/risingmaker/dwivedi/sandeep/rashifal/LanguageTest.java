/*
 * Tests the language choice on the main screen: a first start shows a two-item dialog, and picking
 * an item stores "hi" or "en" under My_Language in the Settings preferences and brings up a new
 * MainActivity with texts in that language. The helpers work through the ActivityController, whose
 * get() returns whatever activity is current after a recreate. The dialog can be reopened from the
 * settings menu or the drawer's language item.
 */
package horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal;

import static horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal.MainActivityTest.tapDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** Picks item 0 (हिंदी) or 1 (English) in the language dialog that is showing, and lets the screen come back. */
    static MainActivity choose(ActivityController<MainActivity> controller, int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Position and id are both the item index; the click runs the dialog's item listener as a
        // tap on that row would.
        dialog.getListView().performItemClick(null, item, item);
        // Runs the work the choice posted, so controller.get() afterwards returns the replacing
        // activity, not the one that showed the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void assertTexts(MainActivity activity, String appName, String mesh) {
        assertEquals(appName, activity.getSupportActionBar().getTitle());
        assertEquals(mesh, ((Button) activity.findViewById(R.id.mesh)).getText());
    }

    @Test
    public void languageDialogShowsOnTheFirstStartOnly() {
        MainActivityTest.launch();
        // Robolectric clears preferences between tests, so this is a first start; the second
        // launch must add no dialog, keeping the count at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Select Language\nअपनी भाषा चुनें", 
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        MainActivityTest.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void choosingALanguageSavesItAndShowsItsTexts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        MainActivity hindi = choose(controller, 0);
        // A choice replaces the activity, so the text checks must use the new instance.
        assertNotSame(first, hindi);
        assertEquals("hi", hindi.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("My_Language", ""));
        assertTexts(hindi, "राशिफल", "मेष");

        shadowOf(hindi).clickMenuItem(R.id.action_settings);
        MainActivity english = choose(controller, 1);
        assertEquals("en", english.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("My_Language", ""));
        assertTexts(english, "Rashifal", "Aries");

        tapDrawerItem(english, R.id.nav_language);
        choose(controller, 0);
        // A fresh launch with no dialog choice still shows Hindi, so the last choice is read back
        // from the preferences.
        assertTexts(MainActivityTest.launch(), "राशिफल", "मेष");
    }
}
