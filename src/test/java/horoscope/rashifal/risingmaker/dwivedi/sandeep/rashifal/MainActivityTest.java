/*
 * Tests the main screen in its default English texts: the toolbar title, the twelve rashi buttons,
 * the share button, the drawer items and the snackbar from the floating button, then what each
 * control starts. Starts are read from Robolectric's queue of started activities, and each
 * getNextStartedActivity call takes one intent off it, so the helpers check intents in the order
 * the taps made them. The static helpers are reused by the language and RashifalShow tests, which
 * tap the same drawer items and share buttons on their screens.
 */
package horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Parallel arrays in zodiac order: index i is the button that sends rashicode i + 1, so mesh
     * sends "1" and meen "12", and RASHI_NAMES holds that button's label at the same index.
     */
    static final int[] RASHI_BUTTONS = {R.id.mesh, R.id.vrishabh, R.id.mithun, R.id.kark, R.id.singh, R.id.kanya,
            R.id.tula, R.id.vrischak, R.id.dhanu, R.id.makar, R.id.kumbh, R.id.meen};
    static final int[] RASHI_NAMES = {R.string.mesh, R.string.vrishabh, R.string.mithun, R.string.kark, R.string.singh,
            R.string.kanya, R.string.tula, R.string.vrischak, R.string.dhanu, R.string.makar, R.string.kumbh, R.string.meen};

    static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so its views, drawer and
        // any dialog exist when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects a drawer item as a tap on it does, through the NavigationView's own menu. */
    static void tapDrawerItem(android.app.Activity activity, int id) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The call is false when no item with that id handled the action, so a wrong id fails here
        // instead of passing silently.
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    /** The text that the last share chooser offers, after checking that it shares text/plain. */
    static String sharedText(android.app.Activity activity) {
        // Takes the oldest unread started intent off the queue, so a second call checks the next
        // share rather than this one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static void assertOpens(android.app.Activity activity, int drawerItem, int link) {
        tapDrawerItem(activity, drawerItem);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The drawer item must open exactly the link held in the given string resource.
        assertEquals(activity.getString(link), view.getDataString());
    }

    @Test
    public void startShowsToolbarButtonsDrawerAndSnackbar() {
        MainActivity activity = launch();
        assertEquals("Rashifal", activity.getSupportActionBar().getTitle());
        for (int i = 0; i < RASHI_BUTTONS.length; i++) {
            assertEquals(activity.getString(RASHI_NAMES[i]), ((Button) activity.findViewById(RASHI_BUTTONS[i])).getText());
        }
        // The default locale gives English labels, so mesh reads Aries.
        assertEquals("Aries", ((Button) activity.findViewById(R.id.mesh)).getText());
        assertEquals("Share the app", ((Button) activity.findViewById(R.id.shareButton)).getText());
        assertNotNull(activity.findViewById(R.id.adView11));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Share App", drawer.findItem(R.id.nav_share_app).getTitle());
        assertEquals("Feedback", drawer.findItem(R.id.nav_feedback).getTitle());
        assertEquals("Rate Us", drawer.findItem(R.id.nav_rateStar).getTitle());
        assertEquals("Language", drawer.findItem(R.id.nav_language).getTitle());
        assertEquals("Developer on Facebook", drawer.findItem(R.id.nav_developerFacebook).getTitle());

        activity.findViewById(R.id.fab).performClick();
        // The snackbar appears through posted work, so the looper is run before the window is
        // searched for its text.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Replace with your own action", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view with the placeholder text means one snackbar is showing.
        assertEquals(1, found.size());
    }

    @Test
    public void eachRashiButtonStartsRashifalShowWithItsCode() {
        MainActivity activity = launch();
        for (int i = 0; i < RASHI_BUTTONS.length; i++) {
            activity.findViewById(RASHI_BUTTONS[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(RashifalShow.class.getName(), started.getComponent().getClassName());
            // Trace: the fifth pass, i = 4, clicks singh and expects rashicode "5".
            assertEquals(String.valueOf(i + 1), started.getStringExtra("rashicode"));
            // The button also forwards the activity's appLangugae field, which the RashifalShow
            // language test relies on.
            assertEquals(activity.appLangugae, started.getStringExtra("appLangugae"));
        }
    }

    @Test
    public void rashiButtonWithoutNetworkShowsToastAndStartsNothing() {
        MainActivity activity = launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state the click is expected to detect.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.dhanu).performClick();
        // Offline, the click must start nothing and only raise the toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonAndDrawerShareTheAppLink() {
        MainActivity activity = launch();
        // Both share paths must send the app link, a newline, then whatsAppmsg2.
        String message = activity.getString(R.string.appLink) + "\n" + activity.getString(R.string.whatsAppmsg2);
        activity.findViewById(R.id.shareButton).performClick();
        assertEquals(message, sharedText(activity));
        tapDrawerItem(activity, R.id.nav_share_app);
        // This read takes the drawer's chooser; the button's one was taken just above.
        assertEquals(message, sharedText(activity));
    }

    @Test
    public void drawerOpensFeedbackRatingAndFacebookLinks() {
        MainActivity activity = launch();
        assertOpens(activity, R.id.nav_feedback, R.string.appLink);
        assertOpens(activity, R.id.nav_rateStar, R.string.appLink);
        assertOpens(activity, R.id.nav_developerFacebook, R.string.facebookPageRisingmakerLink);
    }

    @Test
    public void backClosesOpenDrawerThenLeaves() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open before the first back press.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The drawer slides shut as it is drawn: let its slide run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Advances the drawer's settling slide, which on a device runs as part of drawing.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; the activity stays.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the drawer shut, back reaches the default handling and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
