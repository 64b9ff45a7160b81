/*
 * Shows the horoscope of one sign, picked by an integer code in the launching intent, by scraping
 * a web page and loading the result into a WebView. onCreate restores the saved language, reads
 * the "rashicode" and "appLangugae" extras and calls showRashifal. showRashifal maps the code to a
 * display name and four period URLs, then starts a fetch of the daily one. Each period button
 * stores its URL in the shared getWebsiteUrl field and starts a new Description task, which reads
 * that field, extracts the content block, and writes both the HTML shown and the plain text used
 * by the share action. Language choices are saved in the "Settings" preferences and applied again
 * on each start through loadLocale.
 */
package horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Registers itself as the drawer's item listener in onCreate, so drawer taps arrive at
 * onNavigationItemSelected.
 */
public class RashifalShow extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * getWebsiteUrl is the page the next Description task loads; showRashifal and the four period
     * handlers overwrite it before each execute. summary is a viewport meta tag prepended to every
     * scraped page so it scales to the device width. rashifalToshare stays empty until a fetch
     * finishes, so an earlier share carries only the links and messages.
     */
    String appLangugae ="en", rashiName ="धनु", dainikRashiUrl="http://www.hindikundli.com/rashifal/masik/dhanu-rashifal.asp", saptahikRahiUrl,masikRashiUrl,varshikRahiUrl,
            rashifalToshare ="", rashicode,getWebsiteUrl="http://www.hindikundli.com/rashifal/masik/dhanu-rashifal.asp", summary ="<meta name=\"viewport\" content =\"width=device-width,initial-scale=1,user-scalable=yes\" />";
    WebView myWebView;
    private ProgressDialog mProgressDialog;
    /**
     * htmlCodeString holds the last scraped HTML or the error markup; it is written on the
     * background thread and read in the runnable posted to the UI thread.
     */
    String htmlCodeString, htmlBackGround1 = "<body style=\"background-color:#FF4081;\">", htmlBackGround2 ="</body>";
    Button shareButton, bDainik, bSaptahik, bMasik, bVarshik;
    private AdView mAdView11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rashifal_show);
        // Applies the language last saved under "My_Language"; the intent's language, applied
        // further down, replaces it and is saved in turn.
        loadLocale();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list shows the drawer icons in their own colours instead of a single tint.
        navigationView.setItemIconTintList(null);
        Menu m = navigationView.getMenu();
        // Titles are read from resources again here, after loadLocale has updated the
        // configuration, because the menu was inflated by setContentView before that.
        m.findItem(R.id.nav_share_rashifal).setTitle(getString(R.string.share_rashifal));
        m.findItem(R.id.nav_share_app).setTitle(getString(R.string.share_app));
        m.findItem(R.id.nav_feedback).setTitle(getString(R.string.feedback));
        m.findItem(R.id.nav_rateStar).setTitle(getString(R.string.rateStar));
        m.findItem(R.id.nav_developerFacebook).setTitle(getString(R.string.developerFacebook));

        mAdView11 = (AdView) findViewById(R.id.adView11);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView11.loadAd(adRequest);

        Intent intent = getIntent();
        // The intent must carry "rashicode" as a decimal string, because parseInt below throws
        // NumberFormatException when it is absent or not a number.
        rashicode = intent.getStringExtra("rashicode");
        appLangugae = intent.getStringExtra("appLangugae");
        // setLocal also saves this code, so the next loadLocale starts from the language passed in
        // here.
        setLocal(appLangugae);

        // This thread policy permits every operation on the main thread, network access included.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        bDainik = (Button) findViewById(R.id.bDainik);
        bSaptahik = (Button) findViewById(R.id.bSaptahik);
        bMasik = (Button) findViewById(R.id.bMasik);
        bVarshik = (Button) findViewById(R.id.bVarshik);

        // Each label is the period word and the common word on two lines, read after the locale
        // has been applied.
        bDainik.setText(getResources().getString(R.string.dainik)+"\n"+getResources().getString(R.string.rashifal));
        bSaptahik.setText(getResources().getString(R.string.saptahik)+"\n"+getResources().getString(R.string.rashifal));
        bMasik.setText(getResources().getString(R.string.masik)+"\n"+getResources().getString(R.string.rashifal));
        bVarshik.setText(getResources().getString(R.string.varshik)+"\n"+getResources().getString(R.string.rashifal));


        // Must run after the four buttons are found, because showRashifal and clearBackgrounds
        // change the colour of all of them.
        showRashifal(Integer.parseInt(rashicode));

        //share button
        shareButton = (Button) findViewById(R.id.shareButton);
        shareButton.setText(getString(R.string.shareToEarnPro));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppButton();
            }
        });
    }

    /**
     * Fills the name and four URL fields from string resources for codes 1 to 12. For example, 9
     * loads R.string.dhanu and the four ...Dhanu URLs. A code outside that range matches no case,
     * so the fields keep their earlier values: the initial name and daily URL, and null for the
     * other three URLs.
     */
    public void showRashifal(int rashi){

        clearBackgrounds();
        // The daily view is always the first one shown, so its button is marked as selected.
        bDainik.setBackgroundColor(Color.GREEN);

        switch (rashi) {

            case 1:
                rashiName =getResources().getString(R.string.mesh);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlMesh);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlMesh);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlMesh);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlMesh);
                break;
            case 2:
                rashiName =getResources().getString(R.string.vrishabh);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlVrishabh);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlVrishabh);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlVrishabh);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlVrishabh);
                break;
            case 3:
                rashiName =getResources().getString(R.string.mithun);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlMithun);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlMithun);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlMithun);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlMithun);
                break;
            case 4:
                rashiName =getResources().getString(R.string.kark);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlKark);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlKark);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlKark);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlKark);
                break;
            case 5:
                rashiName =getResources().getString(R.string.singh);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlSingh);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlSingh);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlSingh);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlSingh);
                break;
            case 6:
                rashiName =getResources().getString(R.string.kanya);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlKanya);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlKanya);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlKanya);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlKanya);
                break;
            case 7:
                rashiName =getResources().getString(R.string.tula);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlTula);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlTula);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlTula);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlTula);
                break;
            case 8:
                rashiName =getResources().getString(R.string.vrischak);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlVrischik);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlVrischik);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlVrischik);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlVrischik);
                break;
            case 9:
                rashiName =getResources().getString(R.string.dhanu);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlDhanu);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlDhanu);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlDhanu);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlDhanu);
                break;
            case 10:
                rashiName =getResources().getString(R.string.makar);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlMakar);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlMakar);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlMakar);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlMakar);
                break;
            case 11:
                rashiName =getResources().getString(R.string.kumbh);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlKumbh);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlKumbh);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlKumbh);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlKumbh);
                break;
            case 12:
                rashiName =getResources().getString(R.string.meen);
                dainikRashiUrl =getResources().getString(R.string.dainikRashiUrlMeen);
                saptahikRahiUrl =getResources().getString(R.string.saptahikRahiUrlMeen);
                masikRashiUrl =getResources().getString(R.string.masikRashiUrlMeen);
                varshikRahiUrl =getResources().getString(R.string.varshikRahiUrlMeen);
                break;
        }

        setTitle(rashiName + " " + getResources().getString(R.string.dainik) + " " + getResources().getString(R.string.rashifal));
        // Copies the daily URL into the shared field that the task reads when it runs.
        getWebsiteUrl = dainikRashiUrl;

        // Connectivity is checked only on this first load. When offline, a message is loaded into
        // the WebView and no task starts. The period handlers start the task without checking, and
        // a failed fetch then shows the task's error markup.
        boolean internetAvailable = isOnline();
        if (internetAvailable == true) {
            new Description().execute();
        } else {
            myWebView = (WebView) findViewById(R.id.webview);
            myWebView.loadData("<h1 style=\"color: #2e6c80;\">Check Your Internet</h1>", "text/html; charset=utf-8", "utf-8");
            Toast.makeText(RashifalShow.this, "No Internet", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Takes a View so it can act as a click handler. Like the other three period handlers, it sets
     * the URL before execute because the task reads getWebsiteUrl only once it runs.
     */
    public void dainikRashifal(View view) {
        getWebsiteUrl = dainikRashiUrl;
        clearBackgrounds();
        bDainik.setBackgroundColor(Color.GREEN);
        setTitle(rashiName + " " + getResources().getString(R.string.dainik) + " " + getResources().getString(R.string.rashifal));
        new Description().execute();
    }

    public void saptahikRashifal(View view) {
        // This URL is null when showRashifal matched no case; any exception from the fetch is
        // turned into error markup by the task.
        getWebsiteUrl = saptahikRahiUrl;
        clearBackgrounds();
        bSaptahik.setBackgroundColor(Color.GREEN);
        setTitle(rashiName + " " + getResources().getString(R.string.saptahik) + " " + getResources().getString(R.string.rashifal));
        new Description().execute();
    }

    public void masikRashifal(View view) {
        getWebsiteUrl = masikRashiUrl;
        clearBackgrounds();
        bMasik.setBackgroundColor(Color.GREEN);
        setTitle(rashiName + " " + getResources().getString(R.string.masik) + " " + getResources().getString(R.string.rashifal));
        new Description().execute();
    }

    public void varshikRashifal(View view) {
        getWebsiteUrl = varshikRahiUrl;
        clearBackgrounds();
        bVarshik.setBackgroundColor(Color.GREEN);
        setTitle(rashiName + " " + getResources().getString(R.string.varshik) + " " + getResources().getString(R.string.rashifal));
        new Description().execute();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;

    }

    /**
     * Takes no parameters and returns no result. It reads its input from getWebsiteUrl and reports
     * through htmlCodeString, rashifalToshare and the WebView. onPreExecute shows the dialog,
     * doInBackground fetches and posts the UI update, and onPostExecute dismisses the dialog.
     */
    private class Description extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(RashifalShow.this);
            mProgressDialog.setTitle(getResources().getString(R.string.horoscopeLoading));
            mProgressDialog.setMessage(getResources().getString(R.string.loading));
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            isOnline();

            StringBuilder builder = new StringBuilder();
            try {

                // The [class=lg-content] selector matches only elements whose whole class
                // attribute equals that value. When nothing matches, html() is empty and the
                // WebView receives only the viewport tag.
                Document doc = Jsoup.connect(getWebsiteUrl).get();
                String title = doc.title();
                Elements elements = doc.select("div[class=lg-content]");
                elements.select("p");
                builder.append(title).append("\n");

                // html() joins the inner HTML of every matched element, one after another.
                htmlCodeString = elements.html().toString();

            } catch (IOException e) {
                htmlCodeString = "<h1>Internet Connection Error Please Check Internet and Refresh</h1>";
            } catch (Exception e) {
                htmlCodeString = "<h1>Internet Connection Error Please Check Internet and Refresh</h1>";
            }


            // The WebView may only be touched on the UI thread, so the display work is posted
            // there. The runnable reads htmlCodeString when it runs, not when it is posted.
            runOnUiThread(new Runnable() {
                public void run() {
                    Document doc = Jsoup.parse(htmlCodeString);
                    // The body's visible text without tags becomes the text that
                    // shareRashifalButton sends.
                    String valueText = doc.body().text().toString();
                    rashifalToshare = valueText;

                    myWebView = (WebView) findViewById(R.id.webview);
                    // loadData has no base URL, so relative image paths would not resolve. Every
                    // "/img" is therefore prefixed with the site's host, turning src="/img/a.png"
                    // into an absolute address.
                    myWebView.loadData(summary + htmlCodeString.replace("/img","http://www.hindikundli.com/img"), "text/html; charset=utf-8", "utf-8");
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Close progressdialog
            mProgressDialog.dismiss();

        }
    }

    @Override
    protected void onDestroy() {
        // Close the progressdialog of a fetch still loading, so that it does not outlive this screen
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * No item is preselected (-1). Choosing index 0 stores "hi" and index 1 stores "en". recreate
     * then rebuilds the activity so its onCreate reads the resources again in that language.
     */
    public void showChangeLanguageDialog(){
        final String[] listItems = {"हिंदी", "English"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(RashifalShow.this);
        mBuilder.setTitle("Select Language\nअपनी भाषा चुनें");
        mBuilder.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which ==0){
                    setLocal("hi");
                    appLangugae="hi";
                    recreate();
                }
                if (which==1){
                    setLocal("en");
                    appLangugae="en";
                    recreate();
                }

                // Dismisses the dialog after the recreate request, which takes effect once this
                // click handler returns.
                dialog.dismiss();
            }
        });

        AlertDialog mdialog = mBuilder.create();
        mdialog.show();
    }

    /**
     * Sets the JVM default locale, updates the base context's resource configuration so later
     * getString calls use the language, and saves the code. apply() writes the preference
     * asynchronously.
     */
    private void setLocal(String laguangeCode){
        Locale locale = new Locale(laguangeCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration,getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Language",laguangeCode);
        editor.apply();
    }

    public void loadLocale(){
        SharedPreferences prefers = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
        // Falls back to an empty string when no language has been saved yet.
        String languange = prefers.getString("My_Language","");
        setLocal(languange);
    }

    @SuppressLint("ResourceAsColor")
    public void clearBackgrounds(){
        bDainik.setBackgroundColor(Color.TRANSPARENT);
        bSaptahik.setBackgroundColor(Color.TRANSPARENT);
        bMasik.setBackgroundColor(Color.TRANSPARENT);
        bVarshik.setBackgroundColor(Color.TRANSPARENT);
    }


    ///
    ///share functions
    ///
    public void shareRashifalButton(){
        // The message is the app link and message, then the scraped text, then the link and
        // message again. The text is empty until a fetch has finished.
        sharefunction(getString(R.string.appLink)+"\n"+getString(R.string.whatsAppmsg)+"\n"+rashifalToshare+"\n"+getString(R.string.appLink)+"\n"+getString(R.string.whatsAppmsg));
    }
    public void shareAppButton(){
        sharefunction(getString(R.string.appLink)+"\n"+getString(R.string.whatsAppmsg2));
    }

    /**
     * Sends s as plain text through the system chooser, so the user picks the receiving app.
     */
    public void sharefunction(String s){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,s);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share..."));
    }

    /**
     * ACTION_VIEW opens the URI in whichever app handles it, not in one fixed browser;
     * startActivity throws ActivityNotFoundException when no app does.
     */
    public void webinChrome(String update){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(update));
        startActivity(i);
    }

    ///
    ///Navigation Drawer fuctions
    ///
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so Back leaves the screen only when the drawer is
        // already shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rashifal_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without taking any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Feedback and rating both open the app link. The drawer closes after any item, and
        // returning true marks the item as handled.
        if (id == R.id.nav_share_rashifal) {
            shareRashifalButton();
        } else if (id == R.id.nav_share_app) {
            shareAppButton();
        } else if (id == R.id.nav_feedback) {
            webinChrome(getString(R.string.appLink));
        } else if (id == R.id.nav_rateStar) {
            webinChrome(getString(R.string.appLink));
        } else if (id == R.id.nav_developerFacebook) {
            webinChrome(getString(R.string.facebookPageRisingmakerLink));
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
