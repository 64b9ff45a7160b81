/*
 * Tests the screen that shows one rashi's rashifal for a period, against a local HTTP server that
 * answers the hindikundli.com rashifal paths. Each test starts its own server and points the JVM's
 * HTTP proxy at it, so the app's page fetch reaches it without change, and the fetch task runs
 * inline. The activity is built from the very intent MainActivity's rashi button starts, so its
 * rashicode and language extras are real ones. Results are read from the HTML last loaded into its
 * web view, the toolbar title and the period buttons' backgrounds.
 */
package horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal;

import static horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal.MainActivityTest.assertOpens;
import static horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal.MainActivityTest.sharedText;
import static horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal.MainActivityTest.tapDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import com.hindikundli.HindiKundliServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RashifalShowTest {
    /**
     * Parallel arrays: index i gives a period button, the period word in the server's path and
     * page text, and the English word in the toolbar title.
     */
    static final int[] PERIOD_BUTTONS = {R.id.bDainik, R.id.bSaptahik, R.id.bMasik, R.id.bVarshik};
    static final String[] PERIODS = {"dainik", "saptahik", "masik", "varshik"};
    static final String[] TITLES = {"Daily", "Weekly", "Monthly", "Yearly"};

    /**
     * A new server per test, so one test stopping it cannot affect another.
     */
    HindiKundliServer site;

    @Before
    public void startSite() throws Exception {
        // Port 0 lets the system pick a free port, read back through port() for the proxy setting.
        site = new HindiKundliServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Plain HTTP requests for any host now go to the local server, which matches on the path
        // alone.
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
        // Runs the page fetch to its end where it is started, so that the test sees its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopSite() {
        site.stop();
        // Cleared so later tests do not send HTTP through a proxy that no longer listens.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** RashifalShow built from the intent that MainActivity's rashi button starts. */
    static ActivityController<RashifalShow> fromMainScreen(int rashiButton) {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(rashiButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built but not created, so a test can change the network state before setup runs the
        // activity's start.
        return Robolectric.buildActivity(RashifalShow.class, intent);
    }

    static RashifalShow open(int rashiButton) {
        RashifalShow activity = fromMainScreen(rashiButton).setup().get();
        // The fetch ran inline during setup, but an AsyncTask hands its result back through the
        // main looper, so idling applies it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String shownPage(RashifalShow activity) {
        // The HTML string last passed to loadData, which is what the page shows.
        return shadowOf(activity.myWebView).getLastLoadData().data;
    }

    static void assertOnlyGreen(RashifalShow activity, int greenButton) {
        for (int id : PERIOD_BUTTONS) {
            // Each period button's background must be a plain color; the cast fails on any other
            // drawable.
            int color = ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
            assertEquals(id == greenButton ? Color.GREEN : Color.TRANSPARENT, color);
        }
    }

    @Test
    public void opensDailyRashifalOfChosenRashi() {
        RashifalShow activity = open(R.id.dhanu);
        assertEquals("Sagittarius Daily Horoscope", activity.getSupportActionBar().getTitle());
        assertOnlyGreen(activity, R.id.bDainik);
        String page = shownPage(activity);
        // The paragraph from the server's lg-content div must reach the page.
        assertTrue(page.contains("dhanu dainik rashifal: the dainik rashifal of dhanu rashi."));
        assertTrue(page.contains("src=\"http://www.hindikundli.com/img/rashi/dhanu.png\""));
        // The heading outside lg-content is left out, so only the content div is shown.
        assertFalse(page.contains("<h1>"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals("Horoscope", shadowOf(progress).getTitle());
        // The progress dialog must be gone once the page has loaded.
        assertFalse(progress.isShowing());
    }

    @Test
    public void periodButtonsLoadTheirPageTitleAndHighlight() {
        RashifalShow activity = open(R.id.mesh);
        // Runs from Yearly down to Daily, so the first click moves away from the Daily page shown
        // at start and the last click returns to it. Trace: i = 3 clicks bVarshik and expects
        // "Aries Yearly Horoscope" and "the varshik rashifal of mesh rashi.".
        for (int i = 3; i >= 0; i--) {
            activity.findViewById(PERIOD_BUTTONS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Aries " + TITLES[i] + " Horoscope", activity.getSupportActionBar().getTitle());
            assertOnlyGreen(activity, PERIOD_BUTTONS[i]);
            assertTrue(shownPage(activity).contains("the " + PERIODS[i] + " rashifal of mesh rashi."));
        }
    }

    @Test
    public void drawerSharesTheShownRashifal() {
        RashifalShow activity = open(R.id.meen);
        activity.findViewById(R.id.bMasik).performClick();
        tapDrawerItem(activity, R.id.nav_share_rashifal);
        String text = sharedText(activity);
        // The rashifal share starts with whatsAppmsg after the link, where the app share uses
        // whatsAppmsg2.
        assertTrue(text.startsWith(activity.getString(R.string.appLink) + "\n" + activity.getString(R.string.whatsAppmsg)));
        // It then carries the rashifal of the period last chosen, here meen's masik one.
        assertTrue(text.contains("meen masik rashifal: the masik rashifal of meen rashi."));
    }

    @Test
    public void sharesTheAppAndOpensLinksAsTheMainScreen() {
        RashifalShow activity = open(R.id.kark);
        String message = activity.getString(R.string.appLink) + "\n" + activity.getString(R.string.whatsAppmsg2);
        assertEquals("Share the app", ((Button) activity.findViewById(R.id.shareButton)).getText());
        activity.findViewById(R.id.shareButton).performClick();
        assertEquals(message, sharedText(activity));
        tapDrawerItem(activity, R.id.nav_share_app);
        assertEquals(message, sharedText(activity));
        assertOpens(activity, R.id.nav_feedback, R.string.appLink);
        assertOpens(activity, R.id.nav_rateStar, R.string.appLink);
        assertOpens(activity, R.id.nav_developerFacebook, R.string.facebookPageRisingmakerLink);
    }

    @Test
    public void recreateWhileLoadingClosesTheOldProgressDialog() {
        List<Runnable> fetches = new ArrayList<>();
        // Queues fetches instead of running them, so the page is still loading and its progress
        // dialog still shows when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<RashifalShow> controller = fromMainScreen(R.id.kumbh).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.recreate();
        // The destroyed activity's dialog must be dismissed by the recreate, not left on screen.
        assertFalse(loading.isShowing());
        // Runs every queued fetch, then lets their results post to the main looper.
        fetches.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity must end up showing the kumbh daily page.
        assertTrue(shownPage(controller.get()).contains("the dainik rashifal of kumbh rashi."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutNetworkAsksToCheckTheInternet() {
        ActivityController<RashifalShow> controller = fromMainScreen(R.id.tula);
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before setup, so the very first load already finds no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        RashifalShow activity = controller.setup().get();
        // Offline, a local message page is loaded instead of a fetched one, along with the toast.
        assertTrue(shownPage(activity).contains("Check Your Internet"));
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void siteThatCannotBeReachedGivesConnectionError() {
        RashifalShow activity = open(R.id.singh);
        // The proxy still points at the closed port, so the next fetch cannot connect.
        site.stop();
        activity.findViewById(R.id.bSaptahik).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed connection must load an error page in place of the previous rashifal.
        assertTrue(shownPage(activity).contains("Internet Connection Error"));
    }

    @Test
    public void showsTextsInTheLanguageTheMainScreenPassed() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .edit().putString("My_Language", "hi").commit();
        RashifalShow activity = open(R.id.dhanu);
        // The main screen passes "hi" on, so the title and period labels, which break over two
        // lines, come in Hindi.
        assertEquals("धनु दैनिक राशिफल", activity.getSupportActionBar().getTitle());
        assertEquals("दैनिक\nराशिफल", ((Button) activity.findViewById(R.id.bDainik)).getText());
        assertEquals("वार्षिक\nराशिफल", ((Button) activity.findViewById(R.id.bVarshik)).getText());
    }
}
