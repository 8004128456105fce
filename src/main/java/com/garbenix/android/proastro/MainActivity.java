/*
 * Shows a daily horoscope for one of twelve signs. A tap in the left sliding menu calls
 * selectSign, which loads that sign's page in a WebView. When the page finishes, a JavaScript
 * bridge passes the page body back, and it is rendered as text in a scrollable TextView. The right
 * sliding menu calls the package-private methods that change and save the text size, share the
 * current reading by email and open the store listing. Text size and the last interstitial time
 * are kept in default SharedPreferences, while Flurry receives the session and the share event.
 */
package com.garbenix.android.proastro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Date;

public class MainActivity extends SlidingFragmentActivity {
    
    private static final String TITLE_APPLICATION = "SIGNS";

    public static final String TITLE_SIGN_ARIES = "ARIES";
    public static final String TITLE_SIGN_TAURUS = "TAURUS";
    public static final String TITLE_SIGN_GEMINI = "GEMINI";
    public static final String TITLE_SIGN_CANCER = "CANCER";
    public static final String TITLE_SIGN_LEO = "LEO";
    public static final String TITLE_SIGN_VIRGO = "VIRGO";
    public static final String TITLE_SIGN_LIBRA = "LIBRA";
    public static final String TITLE_SIGN_SCORPIO = "SCORPIO";
    public static final String TITLE_SIGN_SAGITTARIUS = "SAGITTARIUS";
    public static final String TITLE_SIGN_CAPRICORN = "CAPRICORN";
    public static final String TITLE_SIGN_AQUARIUS = "AQUARIUS";
    public static final String TITLE_SIGN_PISCES = "PISCES";

    /**
     * Also marks the state before any sign has been chosen: emailHoroscope compares the title text
     * with this value to choose between a generic invitation and the current reading.
     */
    private static final String TITLE_SELECT_A_SIGN = "PLEASE SELECT A SIGN";

    /**
     * Besides serving the Aries page, this URL's host is the only host the WebViewClient lets
     * navigation continue on.
     */
    private static final String URL_SIGN1 = "http://iphone.horoscope.example/aries.html";
    private static final String URL_SIGN2 = "http://iphone.horoscope.example/taurus.html";
    private static final String URL_SIGN3 = "http://iphone.horoscope.example/gemini.html";
    private static final String URL_SIGN4 = "http://iphone.horoscope.example/cancer.html";
    private static final String URL_SIGN5 = "http://iphone.horoscope.example/leo.html";
    private static final String URL_SIGN6 = "http://iphone.horoscope.example/virgo.html";
    private static final String URL_SIGN7 = "http://iphone.horoscope.example/libra.html";
    private static final String URL_SIGN8 = "http://iphone.horoscope.example/scorpio.html";
    private static final String URL_SIGN9 = "http://iphone.horoscope.example/sagittarius.html";
    private static final String URL_SIGN10 = "http://iphone.horoscope.example/capricorn.html";
    private static final String URL_SIGN11 = "http://iphone.horoscope.example/aquarius.html";
    private static final String URL_SIGN12 = "http://iphone.horoscope.example/pisces.html";

    private ListFragment mLeftMenuFragment;
    private ListFragment mRightMenuFragment;

    private TextView mSignTitle;
    private TextView mSignContent;
    /**
     * Text size applied to both title and content, starting from the saved value or 22;
     * increaseTextSize and reduceTextSize keep it between 18 and 30.
     */
    private int mTextSize;

    private WebView mWebView;

    /**
     * Shown when each page starts loading and dismissed when it finishes; it is not cancelable, so
     * the user waits for the load.
     */
    private ProgressDialog mProgressDialog;

    /**
     * First requested in onCreate and requested again by showInterstitial whenever it reports not
     * loaded.
     */
    private InterstitialAd mInterstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(TITLE_APPLICATION);
        setContentView(R.layout.activity_main);
        
        // Initialize Interstitial
        mInterstitial = new InterstitialAd(this);
        // The ad is requested at startup so it may be ready by the first sign selection;
        // showInterstitial retries if it is not.
        mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adInterstitialRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adInterstitialRequest);

        // Initialize Banner
        AdView adBannerView = (AdView) findViewById(R.id.adView);
        AdRequest adBannerRequest = new AdRequest.Builder().build();
        adBannerView.loadAd(adBannerRequest);

        // The behind view holds the sign list and the secondary menu holds the options. LEFT_RIGHT
        // mode enables both sides, and TOUCHMODE_FULLSCREEN lets a swipe anywhere on the content
        // open them.
        SlidingMenu sm = getSlidingMenu();
        setBehindContentView(R.layout.activity_menu_left);
        FragmentTransaction tl = this.getSupportFragmentManager().beginTransaction();
        mLeftMenuFragment = new MenuLeft();
        tl.replace(R.id.activity_menu_left, mLeftMenuFragment);
        tl.commit();
        sm.setSecondaryMenu(R.layout.activity_menu_right);
        sm.setSecondaryShadowDrawable(R.drawable.shadow_right);
        FragmentTransaction tr = this.getSupportFragmentManager().beginTransaction();
        mRightMenuFragment = new MenuRight();
        tr.replace(R.id.activity_menu_right, mRightMenuFragment);
        tr.commit();
        sm.setMode(SlidingMenu.LEFT_RIGHT);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setFadeDegree(0.35f);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Turns the action bar home button into the left-menu toggle handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSignTitle = (TextView) findViewById(R.id.signtitletextview);
        mSignTitle.setText(TITLE_SELECT_A_SIGN);

        mProgressDialog  = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.setCancelable(false);

        mSignContent = (TextView) findViewById(R.id.signcontenttextview);
        mSignContent.setMovementMethod(new ScrollingMovementMethod());
        // Restores the saved size before any content loads, so title and content start at the
        // user's last choice.
        mTextSize = getSavedTextSize();
        updateTextSize();

        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registered under the name HTMLOUT, which the javascript: URL in onPageFinished calls to
        // pass the page body back to Java.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link to the same host as the sign pages is loaded in this WebView. Because
                // true is returned for every URL, a link to any other host loads nowhere, neither
                // here nor in another app.
                if (Uri.parse(URL_SIGN1).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);

               // Opened for every page start, including the follow-on loads that
               // shouldOverrideUrlLoading allows; onPageFinished closes it.
               mProgressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Runs getContent with document.body.innerHTML. The bridge call does not arrive on
                // the UI thread, so getContent posts it to onPageFinishedLoading through
                // runOnUiThread.
                view.loadUrl("javascript:window.HTMLOUT.getContent(document.body.innerHTML)");
            }
        });
    }

    
    /**
     * Implementation for Flurry
     */
    @Override
    protected void onStart() {
      super.onStart();
      // The Flurry session opens in onStart and closes in onStop, so it spans the time the
      // activity is visible.
      FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed, so a dialog still open during a load is not
        // left attached to it.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Implementation to manage the Banner Ad life 
     */
    @Override
    public void onPause() {
        // The banner is paused while the activity is out of the foreground and resumed in
        // onResume.
        AdView adBannerView = (AdView) findViewById(R.id.adView);
        adBannerView.pause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AdView adBannerView = (AdView) findViewById(R.id.adView);
        adBannerView.resume();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the left menu and action_options opens the right menu. Any other item goes
        // to super, and its result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            this.toggle();
            break;
        case R.id.action_options:
            this.showSecondaryMenu();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * Maps a 1-based sign number (1 = Aries through 12 = Pisces, the same order as MenuLeft) to a
     * title and page URL. The content text is filled in later by the WebView callbacks. Any other
     * number changes nothing, but the menu still closes and the interstitial check still runs.
     */
    public void selectSign (int sign) {
        switch (sign) {
        case 1:
            mSignTitle.setText(TITLE_SIGN_ARIES);
            mWebView.loadUrl(URL_SIGN1);
            break;
        case 2:
            mSignTitle.setText(TITLE_SIGN_TAURUS);
            mWebView.loadUrl(URL_SIGN2);
            break;
        case 3:
            mSignTitle.setText(TITLE_SIGN_GEMINI);
            mWebView.loadUrl(URL_SIGN3);
            break;
        case 4:
            mSignTitle.setText(TITLE_SIGN_CANCER);
            mWebView.loadUrl(URL_SIGN4);
            break;
        case 5:
            mSignTitle.setText(TITLE_SIGN_LEO);
            mWebView.loadUrl(URL_SIGN5);
            break;
        case 6:
            mSignTitle.setText(TITLE_SIGN_VIRGO);
            mWebView.loadUrl(URL_SIGN6);
            break;
        case 7:
            mSignTitle.setText(TITLE_SIGN_LIBRA);
            mWebView.loadUrl(URL_SIGN7);
            break;
        case 8:
            mSignTitle.setText(TITLE_SIGN_SCORPIO);
            mWebView.loadUrl(URL_SIGN8);
            break;
        case 9:
            mSignTitle.setText(TITLE_SIGN_SAGITTARIUS);
            mWebView.loadUrl(URL_SIGN9);
            break;
        case 10:
            mSignTitle.setText(TITLE_SIGN_CAPRICORN);
            mWebView.loadUrl(URL_SIGN10);
            break;
        case 11:
            mSignTitle.setText(TITLE_SIGN_AQUARIUS);
            mWebView.loadUrl(URL_SIGN11);
            break;
        case 12:
            mSignTitle.setText(TITLE_SIGN_PISCES);
            mWebView.loadUrl(URL_SIGN12);
        default:
        }
        // Closes whichever menu is open so the content shows, then runs the hourly interstitial
        // check.
        getSlidingMenu().showContent();
        this.showInterstitial();
    }

    void onPageFinishedLoading(String content) {
        // Html.fromHtml turns the page markup into styled text. Concatenating it with a String
        // keeps only its plain text. The three trailing newlines add space at the end of the
        // scrolled text.
        mSignContent.setText(Html.fromHtml(content) + "\n\n\n");
    }

    void increaseTextSize() {
        // Steps up by 2 and caps at 30: 26 → 28 → 30 → 30. Every press still saves and reapplies
        // the size.
        mTextSize += 2;
        if (mTextSize >= 30) {
            mTextSize = 30;
        }
        saveTextSize();
        updateTextSize();
    }

    void reduceTextSize() {
        // Steps down by 2 and floors at 18: 22 → 20 → 18 → 18. An odd saved value such as 19 gives
        // 17, which is clamped to 18.
        mTextSize -= 2;
        if (mTextSize <= 18) {
            mTextSize = 18;
        }
        saveTextSize();        
        updateTextSize();
    }

    void updateTextSize() {
        mSignTitle.setTextSize(mTextSize);
        mSignContent.setTextSize(mTextSize);        
    }

    void saveTextSize() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("textsize", mTextSize);
        // commit writes synchronously; getSavedTextSize reads the value back on the next onCreate.
        editor.commit();
    }
    
    int getSavedTextSize() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // 22 is used when no size has been saved yet.
        return preferences.getInt("textsize", 22);
    }
    
    void emailHoroscope() {
        FlurryAgent.logEvent("SEND_EMAIL");
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // While the title still shows the placeholder, a generic invitation is shared. Otherwise
        // the subject names the sign and the body carries the current content text.
        if (mSignTitle.getText().equals(TITLE_SELECT_A_SIGN)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Read your daily horoscopes on your mobile");
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "Discover ProAstro Daily Horoscopes for Android\n" +
                    "https://market.android.com/details?id=com.garbenix.android.proastro");
        } else {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Today Horoscope for " + mSignTitle.getText());
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mSignContent.getText() + "\n\n" +
                    "Discover ProAstro Daily Horoscopes for Android\n" +
                    "https://market.android.com/details?id=com.garbenix.android.proastro");
        }
        startActivity(emailIntent);
    }

    void likeThisApp()
    {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The market: URI opens the app's store listing.
      intent.setData(Uri.parse("market://details?id=com.garbenix.android.proastro"));
      startActivity(intent);
    }
    
    void showInterstitial()
    {
        // Requests a new ad whenever none is loaded, so a later call can show it.
        if (!mInterstitial.isLoaded()) {
            AdRequest adInterstitialRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adInterstitialRequest);
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored 0 means no time has been recorded yet. The first call then saves the current
        // time without showing anything, which starts the hour window.
        long lastTime = prefs.getLong("lasttime", 0);
        
        if (lastTime == 0) {
            lastTime = new Date().getTime();
        } else {
            // Example: if the last reset was 3601 s ago, seconds = 3601 > 3600, so the ad shows if
            // loaded and the stored time resets. The reset happens even when no ad is loaded. At
            // 3600 s or less nothing shows and the old time is kept, so the hour counts from the
            // last reset, not from the last call.
            long dif = new Date().getTime() - lastTime;
            int seconds = (int) (dif / 1000);
            if (seconds > 3600) {
                if (mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }

                lastTime = new Date().getTime();
            }
        }
        // The time is written back on every call, even when it has not changed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lasttime", lastTime);
        editor.commit();
    }
    
    public class JavaScriptInterface {
        
        @JavascriptInterface
        public void getContent(final String content) {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MainActivity.this.onPageFinishedLoading(content);
                }
            });
        }
    }
}
