/*
 * Static settings that the rest of the app reads at start-up and while browsing. No field is
 * final, so any code may change them while the app runs; the tests assign them directly and put
 * the defaults back afterwards.
 */
package config;

import java.util.Hashtable;

/**
 * The app's settings: one static field each, read where the app starts and browses.
 */
public abstract class AppSettings {

    // Pages and web views
    public static String homeUrl = "https://www.example.com/";   // one URL, or several separated by commas (one is picked at random)
    /**
     * AppStartTest checks both values: true puts a CustomWebView in webContainer, and false makes
     * webContainer the nativeWebView itself.
     */
    public static boolean useX5 = true;                          // X5 web view; false: the system WebView
    public static boolean webEnabled = true;                     // false: no web view, only the start screen
    public static boolean alternateLayout = false;               // the web view inside pull-to-refresh
    /**
     * With this true, BrowsingTest shows that a pull-to-refresh before any page has a URL still
     * calls reload.
     */
    public static boolean skipHomeLoad = false;                  // false: load home as soon as the web view is set up
    public static String allowedUrlList = "";                    // X5: comma-separated parts a URL must contain to stay in the app
    public static String allowedHosts = "";                      // system WebView: the same rule
    public static boolean externalOpenEnabled = true;            // downloads and links to other apps allowed
    /**
     * BrowsingTest finds this text passed to evaluateJavascript after onPageFinished on the X5
     * page.
     */
    public static String customScript = "";                      // X5: script run when a page finishes
    public static String customScriptSystem = "";                // system WebView: script run when a page finishes
    public static boolean skipInitScript = false;
    public static boolean skipInitScriptSystem = false;
    public static boolean extraScriptEnabled = false;
    public static boolean appendExtra = false;

    // Screen
    public static boolean immersive = false;                     // full screen without system bars
    /**
     * With "#FFFFFF" the bar turns white and the light-status-bar flag is set, because icon
     * darkness follows the colour's luminance.
     */
    public static String statusBarColor = "";                    // "#rrggbb"; empty: read from the page
    public static String orientation = "";                       // empty: free
    public static boolean allowScreenshots = true;
    public static boolean showHomeButton = true;
    public static boolean showMenuButton = true;
    /**
     * When false, the first press shows a toast and a second press within two seconds finishes and
     * exits, as BrowsingTest checks.
     */
    public static boolean confirmExit = false;                   // exit asks in a dialog; false: press back twice
    public static boolean backNavigation = true;                 // back key after full-screen video goes back in history
    public static boolean allowCopy = true;                      // false: long presses swallowed, clipboard cleared every 2 s
    public static boolean imageMenu = true;                      // image menu on a long press

    // Start screens
    public static boolean splashEnabled = false;
    public static boolean splashLocked = false;                  // a tap on the splash does not skip it
    public static boolean showSkip = true;                       // the countdown text
    public static boolean showStartupDialog = false;
    public static String startupMessage = "";
    public static String startupUrl = "";
    public static boolean startupCancelable = true;              // false: the notice's exit button ends the app

    // Update check: an XML version file at updateUrl
    public static boolean checkUpdate = false;
    public static String updateUrl = "";
    public static boolean silentUpdate = false;                  // false: checked at most once a day

    // Licence code gate: noticeUrl is the licence server
    public static boolean noticeEnabled = true;
    public static String noticeTitle = "";
    public static String noticeUrl = "http://localhost:8089/check";

    // Analytics and permissions
    public static String analyticsKey = "";                      // Umeng key; empty: no analytics
    public static boolean requestPermissions = false;
    /**
     * Four comma-separated flags, all "false" by default.
     */
    public static String permissionList = "false,false,false,false";

    // Video
    public static boolean fakeVideo = false;
    public static String videoRotate = "landscape";               // empty: a full-screen video turns to portrait
    public static boolean fullscreen = false;                    // full screen kept after a video
    public static boolean popup = false;                         // orientation popup over a video

    // Values saved at run time (the agreement's answer)
    public static Hashtable values = new Hashtable();
}
