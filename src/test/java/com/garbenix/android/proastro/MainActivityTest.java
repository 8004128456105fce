/*
 * Runs MainActivity under Robolectric against a loopback HTTP server that is started once per
 * class from stubs/pages and made the JVM's HTTP proxy, so page loads reach local files. Each test
 * builds and fully sets up its own activity, drives it through the two side menus' list views and
 * the action bar, and checks views, started intents, shared preferences and the log lines that the
 * ad and analytics classes write. Page callbacks are posted to the main looper, so tests idle it
 * before reading loaded content. Redirect routes added by a test are removed after it, because the
 * server is shared.
 */
package com.garbenix.android.proastro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.HoroscopeServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] SIGNS = {"ARIES", "TAURUS", "GEMINI", "CANCER", "LEO", "VIRGO",
        "LIBRA", "SCORPIO", "SAGITTARIUS", "CAPRICORN", "AQUARIUS", "PISCES"};

    private static HttpServer site;

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh controller and
     * activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    /**
     * Paths given redirect handlers during this test, so that dropRedirects can remove them.
     */
    private final List<String> redirected = new ArrayList<>();

    @BeforeClass
    public static void startSite() throws IOException {
        // Port 0 lets the OS pick a free port, and start() points http.proxyHost and
        // http.proxyPort at it.
        site = HoroscopeServer.start(Paths.get("stubs/pages"));
    }

    @AfterClass
    public static void stopSite() {
        site.stop(0);
    }

    @After
    public void dropRedirects() {
        // Without this, a 302 handler would keep shadowing the "/" page for every later test in
        // the class.
        redirected.forEach(site::removeContext);
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible.
        activity = controller.setup().get();
    }

    private ListView list(int menu) {
        // Both menus hold a list with id android.R.id.list, so the search starts inside the chosen
        // menu to pick the right one.
        return activity.findViewById(menu).findViewById(android.R.id.list);
    }

    private void tap(int menu, int row) {
        ListView list = list(menu);
        // performItemClick calls the item listener directly with position and id both equal to
        // row, even while the menu is hidden and without checking isEnabled.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private float size(int id) {
        // Returns pixels, which the asserts compare with the sp steps directly, so they rely on a
        // density scale of 1.
        return ((TextView) activity.findViewById(id)).getTextSize();
    }

    private static List<String> log(String tag) {
        // Each logging class writes one line per call under its tag, so this list is that class's
        // ordered call history for the test.
        return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg).collect(Collectors.toList());
    }

    private long lastTime() {
        // Returns 0 when the key is absent, so a positive value shows that the activity wrote it.
        return PreferenceManager.getDefaultSharedPreferences(activity).getLong("lasttime", 0);
    }

    @Test
    public void startShowsTheSignTitleAtTheDefaultSizeWithAdsMenusAndActionBar() {
        assertEquals("SIGNS", activity.getTitle().toString());
        assertEquals("PLEASE SELECT A SIGN", text(R.id.signtitletextview));
        assertEquals(22f, size(R.id.signtitletextview), 0);
        assertEquals(22f, size(R.id.signcontenttextview), 0);
        // At start the only interstitial line is the one from loadAd.
        assertEquals(1, log("InterstitialAd").size());
        assertTrue(log("AdView").contains("loadAd"));
        assertFalse(activity.findViewById(R.id.activity_menu_left).isShown());
        assertFalse(activity.findViewById(R.id.activity_menu_right).isShown());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void leftMenuListsTheTwelveSignsInOrderWithTheirIcons() throws ReflectiveOperationException {
        ListView list = list(R.id.activity_menu_left);
        assertEquals(12, list.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(SIGNS[i], ((TextView) row.findViewById(R.id.row_title)).getText().toString());
            ImageView icon = row.findViewById(R.id.row_icon);
            // Reflection maps row i to R.drawable.sign(i+1), so row 0, ARIES, must use sign1.
            assertEquals(R.drawable.class.getField("sign" + (i + 1)).getInt(null),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void rightMenuHasEightRowsOfWhichOnlyTheLabelledOnesReact() {
        ListView list = list(R.id.activity_menu_right);
        ListAdapter adapter = list.getAdapter();
        assertEquals(8, adapter.getCount());
        for (int i = 0; i < 8; i++) {
            String label = ((TextView) adapter.getView(i, null, list).findViewById(R.id.row_title)).getText().toString();
            // The label is the failure message, and a row must be enabled exactly when its label
            // is non-empty.
            assertEquals(label, !label.isEmpty(), adapter.isEnabled(i));
            if (label.isEmpty()) {
                // Since the tap bypasses isEnabled, this checks that the listener itself ignores
                // blank rows: nothing is started and the size stays 22.
                tap(R.id.activity_menu_right, i);
            }
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(22f, size(R.id.signcontenttextview), 0);
    }

    @Test
    public void actionBarHomeTogglesTheLeftMenuAndOptionsOpensTheRightMenu() {
        View left = activity.findViewById(R.id.activity_menu_left);
        View right = activity.findViewById(R.id.activity_menu_right);
        // Home flips between the left menu and the content, while options shows the right menu
        // alone.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(left.isShown());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(left.isShown());
        shadowOf(activity).clickMenuItem(R.id.action_options);
        assertTrue(right.isShown());
        assertFalse(left.isShown());
        RoboMenu menu = new RoboMenu(activity);
        // Builds the options menu into a RoboMenu to read the item's title.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals("OPTIONS", menu.findItem(R.id.action_options).getTitle().toString());
    }

    @Test
    public void analyticsSessionAndBannerFollowTheActivity() {
        assertEquals(List.of("onStartSession"), log("FlurryAgent"));
        assertEquals(List.of("loadAd", "resume"), log("AdView"));
        // The asserts below require the analytics session to end and the banner to pause once
        // each.
        controller.pause().stop();
        assertEquals(List.of("onStartSession", "onEndSession"), log("FlurryAgent"));
        assertEquals(List.of("loadAd", "resume", "pause"), log("AdView"));
    }

    @Test
    public void pickingASignShowsItsPageWhileTheProgressDialogCoversTheLoad() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        tap(R.id.activity_menu_left, 0);
        assertEquals("ARIES", text(R.id.signtitletextview));
        assertFalse(activity.findViewById(R.id.activity_menu_left).isShown());
        // Nothing has run yet, because the load's callbacks wait on the main looper.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // After idling, the page has finished, so the dialog exists but is already dismissed.
        assertFalse(progress.isShowing());
        assertTrue(text(R.id.signcontenttextview).startsWith("Aries: a bold first step"));

        tap(R.id.activity_menu_left, 4);
        shadowOf(getMainLooper()).idle();
        assertEquals("LEO", text(R.id.signtitletextview));
        assertTrue(text(R.id.signcontenttextview).startsWith("Leo: others notice your work."));

        // A Location header reaches shouldOverrideUrlLoading instead of being followed. These
        // asserts show that a target on the horoscope host is loaded (taurus yields the gemini
        // page), while another host leaves the content blank.
        redirect("/aries.html", "http://elsewhere.example/leo.html");
        redirect("/taurus.html", "http://iphone.horoscope.example/gemini.html");
        tap(R.id.activity_menu_left, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("", text(R.id.signcontenttextview).trim());
        tap(R.id.activity_menu_left, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(text(R.id.signcontenttextview).startsWith("Gemini:"));
    }

    private void redirect(String path, String location) {
        // HttpServer picks the longest matching path, so this context wins over "/" for that page.
        site.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Location", location);
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirected.add(path);
    }

    @Test
    public void interstitialIsShownAtMostOnceAnHour() {
        tap(R.id.activity_menu_left, 0);
        long first = lastTime();
        assertTrue(first > 0);
        tap(R.id.activity_menu_left, 1);
        assertEquals(first, lastTime());
        assertEquals(1, log("InterstitialAd").size());

        // 3601000 ms is one hour and one second, which puts the last show just outside the
        // one-hour window.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("lasttime", first - 3601000).commit();
        tap(R.id.activity_menu_left, 2);
        // The second log line is now a show.
        assertTrue(log("InterstitialAd").get(1).startsWith("show"));
        // The show stores the current time again, which is at least the first one.
        assertTrue(lastTime() >= first);
    }

    @Test
    public void textSizeStepsByTwoWithinBoundsAndIsUsedAtTheNextStart() {
        // Row 2 raises both texts by 2, from 22 to 24.
        tap(R.id.activity_menu_right, 2);
        assertEquals(24f, size(R.id.signtitletextview), 0);
        assertEquals(24f, size(R.id.signcontenttextview), 0);
        // 26, 28, 30, then 30 again: the upper bound is 30.
        for (int i = 0; i < 4; i++) {
            tap(R.id.activity_menu_right, 2);
        }
        assertEquals(30f, size(R.id.signcontenttextview), 0);
        // Row 3 steps down: 28, 26, 24, 22, 20, 18, and the seventh tap stays at 18, the lower
        // bound.
        for (int i = 0; i < 7; i++) {
            tap(R.id.activity_menu_right, 3);
        }
        assertEquals(18f, size(R.id.signtitletextview), 0);
        assertEquals(18f, size(R.id.signcontenttextview), 0);
        assertEquals(18, PreferenceManager.getDefaultSharedPreferences(activity).getInt("textsize", 0));
        // A new activity reads the stored size back at start.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(18f, size(R.id.signcontenttextview), 0);
    }

    @Test
    public void shareInvitesBeforeASignIsChosenAndSendsItsHoroscopeAfter() {
        // Row 5 with no sign chosen sends an invite that links to the app's store page.
        tap(R.id.activity_menu_right, 5);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("Read your daily horoscopes on your mobile", invite.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));

        tap(R.id.activity_menu_left, 1);
        shadowOf(getMainLooper()).idle();
        tap(R.id.activity_menu_right, 5);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("Today Horoscope for TAURUS", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Taurus: patience brings"));
        // Each share, invite or horoscope, logs SEND_EMAIL once.
        assertEquals(List.of("onStartSession", "logEvent SEND_EMAIL", "logEvent SEND_EMAIL"), log("FlurryAgent"));
    }

    @Test
    public void likeOpensTheAppsMarketPage() {
        tap(R.id.activity_menu_right, 7);
        Intent like = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        // The store URI is built from the package name.
        assertEquals("market://details?id=com.garbenix.android.proastro", like.getDataString());
    }
}
