/*
 * Shows a home screen with twelve sign buttons, a navigation drawer, a toolbar menu and a banner
 * ad, and sends each sign tap to RashifalShow with a numeric sign code and the current language.
 * Language is shared state: setLocal applies a locale and saves it under My_Language, loadLocale
 * reads it back at each onCreate, and appLangugae carries it to the next screen. Choosing in the
 * language dialog saves the choice and then calls recreate, so the new onCreate reloads it and
 * sets every label again. Opening a sign page needs a live network, and the share and link actions
 * hand off to other apps through intents.
 */
package horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

/**
 * Registered as the drawer's item listener in onCreate, so drawer taps arrive at
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Button dhanu;
    Button kanya;
    Button kark;
    Button kumbh;
    private AdView mAdView11;
    Button makar;
    Button meen;
    Button mesh;
    Button mithun;
    Button vrischak;
    Button vrishabh;
    Button shareButton;
    Button singh;
    Button tula;
    /**
     * Language code sent to RashifalShow. It starts as en and is replaced by the saved value in
     * loadLocale and by the dialog choice.
     */
    String appLangugae = "en";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loads the saved language into the resources and appLangugae before the button and menu
        // labels are set below.
        loadLocale();

        mAdView11 = (AdView) findViewById(R.id.adView11);
        // A default AdRequest is sent on every onCreate, including each recreate after a language
        // change.
        mAdView11.loadAd(new AdRequest.Builder().build());

        // Each sign button's text is set again from string resources, so after a recreate the
        // labels follow the newly applied locale.
        this.mesh = (Button) findViewById(R.id.mesh);
        this.mesh.setText(getResources().getString(R.string.mesh));
        this.vrishabh = (Button) findViewById(R.id.vrishabh);
        this.vrishabh.setText(getResources().getString(R.string.vrishabh));
        this.mithun = (Button) findViewById(R.id.mithun);
        this.mithun.setText(getResources().getString(R.string.mithun));
        this.kark = (Button) findViewById(R.id.kark);
        this.kark.setText(getResources().getString(R.string.kark));
        this.singh = (Button) findViewById(R.id.singh);
        this.singh.setText(getResources().getString(R.string.singh));
        this.kanya = (Button) findViewById(R.id.kanya);
        this.kanya.setText(getResources().getString(R.string.kanya));
        this.tula = (Button) findViewById(R.id.tula);
        this.tula.setText(getResources().getString(R.string.tula));
        this.vrischak = (Button) findViewById(R.id.vrischak);
        this.vrischak.setText(getResources().getString(R.string.vrischak));
        this.dhanu = (Button) findViewById(R.id.dhanu);
        this.dhanu.setText(getResources().getString(R.string.dhanu));
        this.makar = (Button) findViewById(R.id.makar);
        this.makar.setText(getResources().getString(R.string.makar));
        this.kumbh = (Button) findViewById(R.id.kumbh);
        this.kumbh.setText(getResources().getString(R.string.kumbh));
        this.meen = (Button) findViewById(R.id.meen);
        this.meen.setText(getResources().getString(R.string.meen));
        this.shareButton = (Button) findViewById(R.id.shareButton);
        this.shareButton.setText(getString(R.string.shareToEarnPro));
        // The drawer's share item also goes through shareAppButton, so both paths share the same
        // text.
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.this.shareAppButton();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's menu icon, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);
        Menu navMenu = navigationView.getMenu();
        // Menu titles are set in code so they follow the locale applied by loadLocale.
        navMenu.findItem(R.id.nav_share_app).setTitle(getString(R.string.share_app));
        navMenu.findItem(R.id.nav_feedback).setTitle(getString(R.string.feedback));
        navMenu.findItem(R.id.nav_rateStar).setTitle(getString(R.string.rateStar));
        navMenu.findItem(R.id.nav_language).setTitle(getString(R.string.language));
        navMenu.findItem(R.id.nav_developerFacebook).setTitle(getString(R.string.developerFacebook));
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // FIRSTRUN defaults to true when absent, so the language dialog opens on the first launch.
        // This flag lives in the default shared preferences, apart from the Settings file that
        // holds the language.
        boolean firstRun = preferences.getBoolean("FIRSTRUN", true);
        if (firstRun) {

            showChangeLanguageDialog();
            // Save the state
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("FIRSTRUN", false);
            // The flag is cleared right after the dialog is shown, so when a choice triggers
            // recreate, the next onCreate reads false and does not open the dialog again.
            editor.commit();
        }

    }

    /**
     * Offers two entries with none preselected (-1): index 0 maps to hi and index 1 to en. It
     * opens on first run, from the toolbar settings item and from the drawer language item.
     */
    public void showChangeLanguageDialog() {
        final String[] listItems = {"हिंदी", "English"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Select Language\nअपनी भाषा चुनें");
        mBuilder.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // setLocal saves the code before recreate, so loadLocale in the restarted
                    // activity picks it up.
                    setLocal("hi");
                    appLangugae = "hi";
                    recreate();
                }

                if (which == 1) {
                    setLocal("en");
                    appLangugae = "en";
                    recreate();
                }

                dialog.dismiss();
            }
        });

        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * Sets the process-wide default locale, pushes the locale into the base context's resource
     * configuration, and saves the code with apply, which writes to storage in the background.
     */
    private void setLocal(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        //save data to shared preference
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Language", lang);
        editor.apply();
    }

    /**
     * Reads My_Language from the Settings file and reapplies it through setLocal; onCreate calls
     * this on every start.
     */
    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        String lan = prefs.getString("My_Language", "");
        setLocal(lan);
        appLangugae = lan;
    }

    /**
     * Sign codes run from 1 to 12 in handler order, mesh as 1 through meen as 12, and each goes to
     * RashifalShow as the rashicode string extra.
     */
    public void mesh(View v) {
        gotoRashifalShowPage("1");
    }

    public void vrishabh(View v) {
        gotoRashifalShowPage("2");
    }

    public void mithun(View v) {
        gotoRashifalShowPage("3");
    }

    public void kark(View v) {
        gotoRashifalShowPage("4");
    }

    public void singh(View v) {
        gotoRashifalShowPage("5");
    }

    public void kanya(View v) {
        gotoRashifalShowPage("6");
    }

    public void tula(View v) {
        gotoRashifalShowPage("7");
    }

    public void vrischak(View v) {
        gotoRashifalShowPage("8");
    }

    public void dhanu(View v) {
        gotoRashifalShowPage("9");
    }

    public void makar(View v) {
        gotoRashifalShowPage("10");
    }

    public void kumbh(View v) {
        gotoRashifalShowPage("11");
    }

    public void meen(View v) {
        gotoRashifalShowPage("12");
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives null and therefore false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Builds the intent with both extras but starts it only when online. Offline, it shows a short
     * No Internet toast and the screen stays.
     */
    public void gotoRashifalShowPage(String code) {
        Intent intent = new Intent(this, RashifalShow.class);
        intent.putExtra("rashicode", code);
        intent.putExtra("appLangugae", appLangugae);
        if (isOnline()) {


            startActivity(intent);
        } else {
            Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareAppButton() {
        // The shared text is the app link, then the message on the next line.
        sharefunction(getString(R.string.appLink) + "\n" + getString(R.string.whatsAppmsg2));
    }

    public void sharefunction(String message) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick the receiving app each time, under the title Share...
        startActivity(Intent.createChooser(sendIntent, "Share..."));
    }

    public void webinChrome(final String pageLInk) {
        // ACTION_VIEW opens the parsed URI in whichever app handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageLInk)));
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does the superclass handle
     * it and leave the screen.
     */
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item opens the language dialog; any other id falls through to the
        // superclass.
        if (id == R.id.action_settings) {
            showChangeLanguageDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Feedback and rateStar both open the app link, and the Facebook item opens the developer page
     * link. The drawer closes after any item, and true marks the item as handled.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share_app) {
            shareAppButton();
        } else if (id == R.id.nav_share_app) {
            shareAppButton();
        } else if (id == R.id.nav_feedback) {
            webinChrome(getString(R.string.appLink));
        } else if (id == R.id.nav_rateStar) {
            webinChrome(getString(R.string.appLink));
        } else if (id == R.id.nav_language) {
            showChangeLanguageDialog();
        } else if (id == R.id.nav_developerFacebook) {
            webinChrome(getString(R.string.facebookPageRisingmakerLink));
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }
}
