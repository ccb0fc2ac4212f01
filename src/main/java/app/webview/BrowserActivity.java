/*
 * Hosts a configurable in-app browser that shows pages in either a Tencent X5 view or a system
 * WebView, chosen by whether webContainer is a PullRefreshable, and nearly every method branches
 * on that same test. onCreate applies window settings from AppSettings, wires the toolbar, popup
 * menu and dialogs, and registers with EventBus, whose message handler can later load a URL or
 * start a timer. Page loading runs through loadUrl, which loadHomeUrl, onNewIntent, setUrlAndLoad
 * and the event handler all call. File uploads share callback fields and cameraUri between the
 * chooser code and onActivityResult, so each callback must be answered once and then cleared. Back
 * handling, exit confirmation, permission prompts and fullscreen switching act on the same view
 * fields that onCreate fills in.
 */
package app.webview;

import config.AppSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import alert.DialogBuilder;
import app.webview.widget.CustomWebView;
import app.web.browser.view.SystemWebView;
import app.web.browser.widget.PullRefreshable;
import dialog.DialogParams;
import dialog.PermissionDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import globals.Globals;
import app.browser.GeolocationClickListener;
import tasks.DispatchTask;
import app.ui.CountdownTimer;
import app.ui.CustomDialog;
import app.ui.DialogButtonListener;
import app.ui.DialogCancelListener;
import app.ui.DialogClickListener;
import app.ui.LoadTaskRunnable;
import app.ui.NavButtonListener;
import app.ui.NoOpTouchListener;
import app.ui.SearchBarFocusListener;
import app.ui.SearchTextWatcher;
import app.ui.ToggleClickListener;
import app.ui.UrlEnterKeyListener;
import app.ActionClickListener;
import app.AppUtils;
import app.ExitOnClickListener;
import app.MediaUtils;
import app.UpdateChecker;
import app.ValueHolder;
import app.WebViewHandler;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

public class BrowserActivity extends Activity {
    /**
     * Static, so it is shared by every instance and keeps its value across activity restarts in
     * the same process. It starts at class-load time, so a back press within 2000 ms of that
     * moment already counts as the second press in confirmExit.
     */
    public static long lastBackPressTime = System.currentTimeMillis();
    /**
     * Two strings built once in the static initializer and kept for the life of the process.
     */
    public static final String[] DECODED_VALUES;
    public ImageView iconView;
    public EditText urlInput;
    public URL initialUrl;
    public TextView statusText;
    public Button leftButton;
    public Button centerButton;
    public Button rightButton;
    public View footerView;
    public PermissionDialog permissionDialog;
    /**
     * Set to this in onCreate. confirmExit and setFullscreen reach window and string resources
     * through it, so both depend on onCreate having run first.
     */
    public BrowserActivity currentActivity;
    /**
     * Single-Uri upload callback for the X5 view. onActivityResult answers it with cameraUri for
     * request 11, or with the picked Uri for request 10000, when uploadCallback is not pending.
     */
    public ValueCallback filePathCallback;
    /**
     * Multi-Uri upload callback for the X5 view. handleFileChooserResult, cancelFileCallbacks and
     * the camera branch of onActivityResult each invoke it once and then set it to null.
     */
    public ValueCallback uploadCallback;
    /**
     * Upload callback for the system WebView, handled like uploadCallback. It is only used when
     * webContainer is not a PullRefreshable.
     */
    public android.webkit.ValueCallback uploadCallbackSystem;
    public TextView skipText;
    public FrameLayout splashFrame;
    public WebView systemWebView;
    public FrameLayout adFrame;
    public LinearLayout toolbarLayout; // 工具栏
    public ViewGroup navContainer;
    public PopupWindow menuPopup;
    /**
     * Uri handed to whichever upload callback is pending when request 11 returns RESULT_OK.
     */
    public Uri cameraUri;
    /**
     * Decides which view is active. A PullRefreshable means x5WebView, anything else means
     * nativeWebView. While it is null, loadUrl and onNewIntent do nothing and back presses go
     * straight to confirmExit.
     */
    public ViewGroup webContainer;
    public CustomWebView x5WebView;
    public SystemWebView nativeWebView;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton homeButton;
    public ImageButton menuButton;
    public ImageButton goButton;
    // 引用 MainApplication 的 Handler
    public final Handler mainHandler = MainApplication.mainHandler;
    /**
     * Holds the home URL chosen in loadHomeUrl, with its query parameter added.
     */
    public String currentUrl;
    public ProgressBar progressBar;
    /**
     * Written by requestStoragePermission and by onRequestPermissionsResult for request code 1. It
     * reflects only the most recent of those two writes.
     */
    public boolean permissionGranted;
    /**
     * Created in the constructor with a reference to this activity. onDestroy clears its pending
     * messages so that none arrive after the views are destroyed.
     */
    public final WebViewHandler delayHandler;

    static {
        blank();
        ignore("", "");
        String[] values = new String[2];
        // Each element is decoded in two stages: decodeBase64 unwraps the text, then
        // DecodeUtils.decodeBase64Text produces the final value.
        values[0] = DecodeUtils.decodeBase64Text(decodeBase64(""));
        blank();
        ignore("", "");
        values[1] = DecodeUtils.decodeBase64Text(decodeBase64(""));
        DECODED_VALUES = values;
        blank();
    }

    /**
     * Resets the URL, progress bar and permission flag, and creates delayHandler before onCreate
     * runs.
     */
    public BrowserActivity() {
        blank();
        currentUrl = "";
        progressBar = null;
        permissionGranted = false;
        delayHandler = new WebViewHandler(this);
        blank();
    }

    // 空操作，始终返回空字符串
    public static String blank() {
        return "";
    }

    // 空操作
    public static void ignore(String first, String second) {}

    // Base64 解码后取分隔后的第二段，并还原转义字符；失败时原样返回
    public static String decodeBase64(String text) {
        // Holds element 1 of the split decoded text. Any failure returns the input unchanged,
        // whether the Base64 is malformed or the split yields fewer than two parts
        // (ArrayIndexOutOfBoundsException).
        String part;
        try {
            // Flag 0 is Base64.DEFAULT. The decoded bytes become a String in the platform default
            // charset.
            String decoded = new String(Base64.decode(text, 0));
            blank();
            part = decoded.split("")[1];
        } catch (Exception exception) {
            blank();
            return text;
        }
        blank();
        ignore("\\'", "\\'");
        blank();
        // Replacements run in order, starting with escaped single quotes, which turn back into
        // plain quotes before the later substitutions are applied.
        String str = part.replace("\\'", "'");
        blank();
        ignore("", "");
        blank();
        ignore("\n", "\n");
        str = str.replace("", "\n");
        blank();
        blank();
        str = str.replace("", "");
        blank();
        return str;
    }

    public static boolean isWebUrl(BrowserActivity browser, String url) {
        // getClass() is used only as a null check. A null browser throws NullPointerException
        // before any prefix test runs.
        browser.getClass();
        blank();
        // True when the URL begins with any of four decoded prefixes. The prefixes are tested left
        // to right and the first match ends the test.
        if (url.startsWith(DecodeUtils.decodeBase64Text(decodeBase64(""))) || url.startsWith(DecodeUtils.decodeBase64Text(decodeBase64(""))) || url.startsWith(DecodeUtils.decodeBase64Text(decodeBase64(""))) || url.startsWith(DecodeUtils.decodeBase64Text(decodeBase64("")))) return true;
        return false;
    }

    public static void startIntentUrl(BrowserActivity browser, String url) {
        browser.getClass();
        try {
            // URI_INTENT_SCHEME parses an "intent:" style URI into a full Intent. A malformed URI
            // throws URISyntaxException, which the catch below logs.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // A page may only start what a browsable link can reach
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves only implicit resolution, so the parsed
            // URI cannot name one exact activity to launch.
            intent.setComponent(null);
            intent.setSelector(null);
            // When no activity matches the parsed intent, a fallback intent carrying the original
            // URL as data replaces it. Which fallback is built depends on whether the URL contains
            // a decoded marker string.
            if (browser.getPackageManager().resolveActivity(intent, 0) == null) {
                blank();
                if (url.contains(DecodeUtils.decodeBase64Text(decodeBase64("")))) {
                    blank();
                    ignore("", "");
                    intent = new Intent(DecodeUtils.decodeBase64Text(decodeBase64("")));
                    intent.setData(Uri.parse(url));
                } else {
                    blank();
                    intent = new Intent(DecodeUtils.decodeBase64Text(decodeBase64("")), Uri.parse(url));
                }
            }
            // Runs even when the fallback does not resolve. The ActivityNotFoundException that
            // follows is caught and logged with tag "==".
            browser.startActivity(intent);
        } catch (Exception exception) {
            blank();
            Log.e("==", exception.getMessage());
        }
        blank();
    }

    /**
     * Lists every activity that matches a decoded action and category. It opens the URL in the
     * first one whose lowercased label contains any of three decoded words. If none qualifies, it
     * offers a system chooser.
     */
    public static void openInOtherBrowser(Activity activity, String url) {
        PackageManager packageManager = activity.getPackageManager();
        blank();
        Intent intent = new Intent(DecodeUtils.decodeBase64Text(decodeBase64("")), null);
        blank();
        intent.addCategory(DecodeUtils.decodeBase64Text(decodeBase64("")));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        blank();
        String action = DecodeUtils.decodeBase64Text(decodeBase64(""));
        if (list != null && list.size() > 0) {
            for (ResolveInfo resolveInfo : list) {
                // Locale.ROOT keeps lowercasing the same on every device locale, so the substring
                // checks below do not vary with the user's language.
                String label = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString().toLowerCase(Locale.ROOT);
                blank();
                if (!label.contains(DecodeUtils.decodeBase64Text(decodeBase64(""))) && !label.contains(DecodeUtils.decodeBase64Text(decodeBase64(""))) && !label.contains(DecodeUtils.decodeBase64Text(decodeBase64("")))) {
                    continue;
                }
                Intent intent2 = new Intent();
                intent2.setAction(action);
                intent2.setData(Uri.parse(url));
                // Names the matched package and activity exactly, so the URL goes to that app and
                // not to whatever the default handler is.
                intent2.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                activity.startActivity(intent2);
                blank();
                // Returns after the first qualifying app, so later matches are never tried.
                return;
            }
        }
        Intent intent3 = new Intent();
        intent3.setAction(action);
        intent3.setData(Uri.parse(url));
        // The chooser opens only when at least one activity can handle the intent. Without that
        // check, startActivity would throw for an empty result.
        if (intent3.resolveActivity(activity.getPackageManager()) != null && intent3.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent3, activity.getString(2131492910)));
        }
        blank();
    }

    // 事件处理方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(ValueHolder event) {
        final int code = event.code;
        // Code 33221 loads event.label as a URL. Code 332341 starts a CountdownTimer in mode 1.
        // Both tests are independent, so any other code does nothing.
        if (code == 33221) {
            loadUrl(event.label);
        }
        if (event.code == 332341) {
            new CountdownTimer(this, 1).start();
        }
        blank();
    }

    // 处理文件选择器结果
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        blank();
        ignore("", "");
        String prefix = DecodeUtils.decodeBase64Text(decodeBase64(""));
        // Builds a log line from the request code, result code and returned intent, joined by
        // decoded separators. A null intent appends "null".
        StringBuilder builder = new StringBuilder(prefix).append(requestCode);
        blank();
        ignore("", "");
        StringBuilder builder1 = builder.append(DecodeUtils.decodeBase64Text(decodeBase64(""))).append(resultCode);
        blank();
        String logMessage = builder1.append(DecodeUtils.decodeBase64Text(decodeBase64(""))).append(data).toString();
        blank();
        Log.e("==", logMessage);

        // 取消情况处理
        if (resultCode != Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_CANCELED) {
                cancelFileCallbacks();
            }
        } else {
            // On RESULT_OK, only request code 11 delivers cameraUri. The system view uses
            // uploadCallbackSystem. The X5 view prefers the multi-Uri callback and uses the
            // single-Uri one only if that is absent.
            if (!(webContainer instanceof PullRefreshable)) {
                if (requestCode != 0 && requestCode == 11) {
                    if (uploadCallbackSystem != null) {
                        uploadCallbackSystem.onReceiveValue(new Uri[]{cameraUri});
                        uploadCallbackSystem = null;
                    }
                }
            } else if (requestCode != 0 && requestCode == 11) {
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(new Uri[]{cameraUri});
                    uploadCallback = null;
                } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(cameraUri);
                    filePathCallback = null;
                }
            }
        }

        // 处理文件选择请求
        if (requestCode == 10000) {
            if (webContainer instanceof PullRefreshable) {
                if (filePathCallback == null && uploadCallback == null) {
                    blank();
                    return;
                }
                // The picked Uri, or null when the result is not OK or no intent came back. Only
                // the single-Uri callback uses it. The array callback goes through
                // handleFileChooserResult.
                Uri result = (data != null && resultCode == Activity.RESULT_OK)
                        ? data.getData() : null;
                if (uploadCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            } else {
                if (uploadCallbackSystem == null) {
                    blank();
                    return;
                }
                if (data != null && resultCode == Activity.RESULT_OK) {
                    data.getData();
                }
                if (uploadCallbackSystem != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
        blank();
    }

    // 返回键处理
    @Override
    public final void onBackPressed() {
        // Navigates back in the active view when it has history, otherwise asks to exit. With
        // webContainer still null, the instanceof test fails and the second branch sees null, so
        // confirmExit runs without touching nativeWebView.
        if (webContainer instanceof PullRefreshable) {
            if (webContainer == null || !x5WebView.canGoBack()) {
                confirmExit();
            } else {
                x5WebView.goBack();
            }
        } else {
            if (webContainer == null || !nativeWebView.canGoBack()) {
                confirmExit();
            } else {
                nativeWebView.goBack();
            }
        }
        blank();
    }

    // 应用创建
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        // Immersive mode sets its window flags before setContentView below. requestWindowFeature
        // has to come before content is set, or the framework throws AndroidRuntimeException.
        if (AppSettings.immersive) {
            int currentApiVersion = Build.VERSION.SDK_INT;

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (currentApiVersion >= 28) {
                // From API 28, content may extend into the display cutout on the short edges.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(attributes);
            getWindow().getDecorView().setSystemUiVisibility(5894);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        blank();
        // 设置状态栏颜色
        if (!"".equals(AppSettings.statusBarColor)) {
            AppUtils.applyStatusBarColor(this, Color.parseColor(AppSettings.statusBarColor));
        }
        blank();
        if (!"".equals(AppSettings.orientation)) {
            blank();
            // Portrait is chosen only when the setting equals the decoded value. Any other
            // non-empty setting gives landscape.
            setRequestedOrientation(decodeBase64("").equals(AppSettings.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // 应用启动参数处理
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            blank();
            return;
        }

        Hashtable values = AppSettings.values;
        blank();
        String key = DecodeUtils.decodeBase64Text(decodeBase64(""));
        String value;
        // Reads a flag from AppSettings.values, using a decoded default when the key is absent.
        // agreed is true when it matches a decoded value, and always true when the web part is
        // disabled.
        if (values.containsKey(key)) {
            value = (String) values.get(key);
        } else {
            blank();
            ignore("", "");
            value = decodeBase64("");
        }
        blank();
        boolean agreed = value.equals(decodeBase64(""));
        if (!AppSettings.webEnabled) agreed = true;

        // Analytics setup and the permission prompts in initAnalytics run only once agreed is
        // true.
        if (agreed) {
            initAnalytics();
        }

        setContentView(2131427365);
        View popupView = getLayoutInflater().inflate(2131427369, null);
        menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setOutsideTouchable(true);
        popupView.findViewById(2131230899).setOnClickListener(new NavButtonListener(this, 3));
        popupView.findViewById(2131230900).setOnClickListener(new NavButtonListener(this, 6));

        EventBus eventBus = EventBus.getDefault();
        boolean registered;
        // Checks registration before registering, because EventBus throws if the same subscriber
        // is registered twice.
        synchronized (eventBus) {
            registered = eventBus.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A launch with no data Uri throws NullPointerException here. The catch swallows
                // it and leaves initialUrl null, so loadHomeUrl falls back to the configured home
                // URL.
                String url = intent.getData().toString();
                initialUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        try {
            // Build.VERSION.SDK is the API level as a string. Any parse failure skips hardware
            // acceleration without stopping startup.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ignored) {
        }

        navContainer = (ViewGroup) findViewById(2131230866);
        toolbarLayout = (LinearLayout) findViewById(2131230865);
        if (!AppSettings.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        backButton = (ImageButton) findViewById(2131230852);
        forwardButton = (ImageButton) findViewById(2131230855);
        homeButton = (ImageButton) findViewById(2131230854);
        menuButton = (ImageButton) findViewById(2131230856);
        urlInput = (EditText) findViewById(2131230892);
        goButton = (ImageButton) findViewById(2131230857);
        iconView = (ImageView) findViewById(2131230849);

        // Home and menu visibility come from settings. setFullscreen later changes them only when
        // these settings allow the buttons to be shown.
        findViewById(2131230896).setVisibility(AppSettings.showHomeButton ? View.VISIBLE : View.GONE);
        findViewById(2131230851).setVisibility(AppSettings.showMenuButton ? View.VISIBLE : View.GONE);
        // Each NavButtonListener is given a numeric mode that selects its action. The same
        // listener class serves the toolbar, the popup menu and the splash views.
        backButton.setOnClickListener(new NavButtonListener(this, 4));
        forwardButton.setOnClickListener(new NavButtonListener(this, 5));
        urlInput.setOnKeyListener(new UrlEnterKeyListener(this));
        goButton.setOnClickListener(new NavButtonListener(this, 7));
        urlInput.setOnFocusChangeListener(new SearchBarFocusListener(this, 0));
        urlInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        menuButton.setOnClickListener(new NavButtonListener(this, 8));
        homeButton.setOnClickListener(new NavButtonListener(this, 9));
        iconView.setOnClickListener(new NavButtonListener(this, 10));
        // Queues message 1 on delayHandler 10 ms from now. onDestroy removes it if the activity
        // ends first.
        delayHandler.sendEmptyMessageDelayed(1, 10L);

        if (AppSettings.showStartupDialog) {
            String startupMessage = AppSettings.startupMessage;
            String startupUrl = AppSettings.startupUrl;
            boolean startupCancelable = AppSettings.startupCancelable;
            // The dialog cannot be dismissed by back or an outside touch. The negative button
            // passes startupCancelable to ExitOnClickListener, and the positive button receives
            // startupUrl in mode 2.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(2131492933)).setMessage(startupMessage).setCancelable(false).setNegativeButton(getString(2131492909),
                    new ExitOnClickListener(startupCancelable)).setPositiveButton(getString(2131492911), new GeolocationClickListener(startupUrl, 2, this)).create();
            if (!startupCancelable) {
                alertDialog.setCancelable(false);
            }
            alertDialog.show();
        }
        if (AppSettings.checkUpdate) {
            String updateUrl = AppSettings.updateUrl;
            boolean silentUpdate = AppSettings.silentUpdate;
            if (Build.VERSION.SDK_INT > 21) {
                blank();
                ignore("", "");
                String permission = DecodeUtils.decodeBase64Text(decodeBase64(""));
                // Above API 21, a missing decoded permission triggers a request for two
                // permissions with code 1. The update check then starts on a background thread
                // without waiting for the answer.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    blank();
                    ignore("", "");
                    requestPermissions(new String[]{DecodeUtils.decodeBase64Text(decodeBase64("")), permission}, 1);
                }
            }
            UpdateChecker checker = new UpdateChecker(silentUpdate, this, updateUrl);
            new Thread(checker).start();
        }
        // The label lets the expired-notice branch jump past the rest of the block, skipping the
        // toast and the device check.
        notice:
        {
            if (AppSettings.noticeEnabled) {
                String noticeTitle = AppSettings.noticeTitle;
                String noticeUrl = AppSettings.noticeUrl;
                blank();
                String expiryKey = DecodeUtils.decodeBase64Text(decodeBase64(""));
                blank();
                ignore("", "");
                int globalValue = Globals.value;
                SharedPreferences prefs = getPreferences(0);
                blank();
                ignore("", "");
                String activationKey = DecodeUtils.decodeBase64Text(decodeBase64(""));
                blank();
                ignore("", "");
                // The expiry check runs only after an activation value has been stored. The stored
                // text is parsed with the Date(String) constructor, and a date at or before now
                // counts as expired.
                if (!prefs.getString(activationKey, "").equals("")) {
                    String savedTime = getPreferences(0).getString(expiryKey, "");
                    if (new Date(savedTime).compareTo(new Date()) <= 0) {
                        AlertDialog dialog = new AlertDialog.Builder(this).create();
                        blank();
                        ignore("", "");
                        dialog.setMessage(DecodeUtils.decodeBase64Text(decodeBase64("")));
                        blank();
                        dialog.setTitle(DecodeUtils.decodeBase64Text(decodeBase64("")));
                        dialog.setCancelable(false);
                        ActionClickListener actionListener = new ActionClickListener(this, noticeTitle, noticeUrl);
                        blank();
                        ignore("", "");
                        dialog.setButton(-2, DecodeUtils.decodeBase64Text(decodeBase64("")), actionListener);
                        dialog.show();
                        // After the expired dialog, the block is left entirely, so showInputDialog
                        // is not reached.
                        break notice;
                    }
                    blank();
                    String messageStart = DecodeUtils.decodeBase64Text(decodeBase64(""));
                    StringBuilder builder = new StringBuilder(messageStart);
                    blank();
                    String pattern = DecodeUtils.decodeBase64Text(decodeBase64(""));
                    // SimpleDateFormat with a decoded pattern and the default locale formats the
                    // stored expiry date for the toast. Toast duration 1 is LENGTH_LONG.
                    DateFormat format = new SimpleDateFormat(pattern);
                    String savedTime1 = getPreferences(0).getString(expiryKey, "");
                    StringBuilder builder1 = builder.append(format.format(new Date(savedTime1)));
                    blank();
                    Toast.makeText(this, builder1.append(DecodeUtils.decodeBase64Text(decodeBase64(""))).toString(), 1).show();
                }
                final SharedPreferences sharedPref = getPreferences(0);
                blank();
                String stored = sharedPref.getString(DecodeUtils.decodeBase64Text(decodeBase64("")), "");
                blank();
                ignore("", "");
                // A stored value equal to the decoded marker means a binding exists. The dialog
                // then appears only when the bound id differs from AppUtils.getDeviceId. Any other
                // stored value always shows it.
                if (stored.equals(decodeBase64(""))) {
                    final SharedPreferences prefs2 = getPreferences(0);
                    blank();
                    if (!prefs2.getString(DecodeUtils.decodeBase64Text(decodeBase64("")), "")
                            .equals(AppUtils.getDeviceId(this))) {
                        AppUtils.showInputDialog(this, noticeTitle, noticeUrl);
                    }
                } else {
                    AppUtils.showInputDialog(this, noticeTitle, noticeUrl);
                }
            }
        }
        navContainer.setVisibility(AppSettings.webEnabled ? View.VISIBLE : View.GONE);

        new EditText(this).setOnTouchListener(new NoOpTouchListener(0));
        statusText = (TextView) findViewById(2131230877);
        leftButton = (Button) findViewById(2131230875);
        centerButton = (Button) findViewById(2131230878);
        rightButton = (Button) findViewById(2131230876);
        footerView = findViewById(2131230864);
        if (!AppSettings.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // With the web part disabled, startup ends here. The splash views, their listeners and the
        // countdown are never set up.
        if (!AppSettings.webEnabled) {
            blank();
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(2131230886);
        ImageView toggleImage = (ImageView) findViewById(2131230871);
        systemWebView = (WebView) findViewById(2131230906);
        splashFrame = (FrameLayout) findViewById(2131230870);
        TextView firstTextView = (TextView) findViewById(2131230898);
        TextView secondTextView = (TextView) findViewById(2131230897);
        adFrame = (FrameLayout) findViewById(2131230869);
        TextView skipView = (TextView) findViewById(2131230860);
        skipText = skipView;
        // A user who has not agreed sees the splash frame with the skip view hidden. Otherwise the
        // frame is hidden, and with splash enabled a mismatched settings value restarts this
        // activity and finishes the current one.
        if (!agreed && AppSettings.splashEnabled) {
            if (skipView != null) {
                skipView.setVisibility(View.GONE);
            }
            if (splashFrame != null) {
                splashFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (splashFrame != null) {
                splashFrame.setVisibility(View.GONE);
            }
            if (AppSettings.splashEnabled) {
                Hashtable values1 = AppSettings.values;
                blank();
                ignore("", "");
                String key1 = DecodeUtils.decodeBase64Text(decodeBase64(""));
                String value1;
                if (values1.containsKey(key1)) {
                    value1 = (String) values1.get(key1);
                } else {
                    blank();
                    value1 = decodeBase64("");
                }
                blank();
                if (!value1.equals(decodeBase64(""))) {
                    startActivity(new Intent(this, BrowserActivity.class));
                    finish();
                }
            }
        }
        findViewById(2131230898).setOnClickListener(new NavButtonListener(this, 11));
        findViewById(2131230897).setOnClickListener(new NavButtonListener(this, 12));
        // ToggleClickListener receives the agreed flag, so the toggle image and skip view act on
        // the state computed above.
        findViewById(2131230871).setOnClickListener(new ToggleClickListener(this, agreed, 0));
        findViewById(2131230860).setOnClickListener(new ToggleClickListener(this, agreed, 1));
        findViewById(2131230873).setOnClickListener(new NavButtonListener(this, 13));
        findViewById(2131230874).setOnClickListener(new NavButtonListener(this, 14));
        findViewById(2131230853).setOnClickListener(new NavButtonListener(this, 0));

        skipText.setVisibility(View.GONE);

        // The countdown in mode 0 starts unless the splash is enabled and the user has not agreed.
        // The skip view appears only when showSkip is set.
        if (!AppSettings.splashEnabled || agreed) {
            skipText.setVisibility(AppSettings.showSkip ? View.VISIBLE : View.GONE);
            new CountdownTimer(this, 0).start();
        }

        blank();
    }

    @Override
    public final void onDestroy() {
        Handler handler = delayHandler;
        if (handler != null) {
            // Removing all callbacks and messages first keeps queued work from touching a view
            // after it is destroyed below.
            handler.removeCallbacksAndMessages(null);
        }
        if (webContainer != null) {
            if (webContainer instanceof PullRefreshable) {
                x5WebView.destroy();
            } else {
                nativeWebView.destroy();
            }
        }
        // Balances the register call in onCreate. Without it, EventBus would keep this activity
        // referenced and deliver events to it after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        blank();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back during fullscreen video first leaves fullscreen and restores the configured
        // orientation. Any other key, or back outside video, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && MainApplication.videoFullscreen) {
            MainApplication.videoFullscreen = false;
            String orientation = AppSettings.orientation;
            blank();
            ignore("", "");
            if (!"".equals(orientation)) {
                String currentOrientation = AppSettings.orientation;
                blank();
                setRequestedOrientation(decodeBase64("").equals(currentOrientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setFullscreen(AppSettings.immersive);
            // With backNavigation set, back also steps the active view back when it has history
            // and consumes the key. The API 16 check gates refreshing the toolbar alpha.
            if (AppSettings.backNavigation) {
                ViewGroup container = webContainer;
                if (container instanceof PullRefreshable) {
                    if (container != null && x5WebView.canGoBack()) {
                        x5WebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                            updateNavButtons();
                        }
                        return true;
                    }
                    return super.onKeyDown(keyCode, keyEvent);
                }
                if (container != null && nativeWebView.canGoBack()) {
                    nativeWebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        updateNavButtons();
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, keyEvent);
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Reloads in place when the activity is reused with new data. Before the web view exists,
        // the intent is ignored.
        if (intent != null && webContainer != null && intent.getData() != null) {
            loadUrl(intent.getData().toString());
        }
        blank();
    }

    @Override
    public final void onPause() {
        super.onPause();
        blank();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first entry of the result is checked. Example: a request for two
            // permissions where only the second is denied still sets permissionGranted to true.
            this.permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        blank();
    }

    @Override
    public final void onResume() {
        super.onResume();
        blank();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (AppSettings.immersive) {
            if (hasFocus) {
                // The system can clear the immersive visibility flags while the window is
                // unfocused, so they are applied again each time focus returns.
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        }
        blank();
    }

    /**
     * Dims back and forward to alpha 120 of 255 when the active view cannot move that way, and
     * shows them at full 255 when it can.
     */
    public final void updateNavButtons() {
        if (this.webContainer instanceof PullRefreshable) {
            if (this.x5WebView.canGoBack()) {
                this.backButton.setAlpha(255);
            } else {
                this.backButton.setAlpha(120);
            }
            if (this.x5WebView.canGoForward()) {
                this.forwardButton.setAlpha(255);
            } else {
                this.forwardButton.setAlpha(120);
            }
        } else {
            if (this.nativeWebView.canGoBack()) {
                this.backButton.setAlpha(255);
            } else {
                this.backButton.setAlpha(120);
            }
            if (this.nativeWebView.canGoForward()) {
                this.forwardButton.setAlpha(255);
            } else {
                this.forwardButton.setAlpha(120);
            }
        }
        blank();
    }

    /**
     * Returns true right away when storage access is already granted, or always below API 23. When
     * a dialog is shown instead it returns false, and the caller has to act again after the user
     * responds.
     */
    public final boolean requestStoragePermission() {
        this.permissionGranted = false;
        int currentApiVersion = Build.VERSION.SDK_INT;
        // From API 30, all-files access is tested with Environment.isExternalStorageManager. That
        // dialog has a negative button, while the API 23 to 29 dialog has only a positive one.
        if (currentApiVersion >= 30) {
            if (!Environment.isExternalStorageManager()) {
                // Any earlier permission dialog is dismissed before a new one is created, so at
                // most one is on screen at a time.
                if (this.permissionDialog != null) {
                    this.permissionDialog.dismiss();
                    this.permissionDialog = null;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                DialogParams dialogParams = dialogBuilder.params;
                dialogParams.title = dialogParams.context.getText(2131492933);
                dialogParams.message = dialogParams.context.getText(2131492919);
                DialogButtonListener dialogButtonListener = new DialogButtonListener(0);
                dialogParams.negativeText = dialogParams.context.getText(2131492909);
                dialogParams.negativeListener = dialogButtonListener;
                DialogClickListener dialogClickListener = new DialogClickListener(this, 0);
                dialogParams.positiveText = dialogParams.context.getText(2131492911);
                dialogParams.positiveListener = dialogClickListener;

                this.permissionDialog = dialogBuilder.create();
                this.permissionDialog.show();
            } else {
                this.permissionGranted = true;
            }
        } else if (currentApiVersion >= 23) {
            blank();
            if (ContextCompat.checkSelfPermission(this, DecodeUtils.decodeBase64Text(decodeBase64(""))) != PackageManager.PERMISSION_GRANTED) {
                if (this.permissionDialog != null) {
                    this.permissionDialog.dismiss();
                    this.permissionDialog = null;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                DialogParams dialogParams = dialogBuilder.params;
                dialogParams.title = dialogParams.context.getText(2131492933);
                dialogParams.message = dialogParams.context.getText(2131492919);
                DialogClickListener dialogClickListener = new DialogClickListener(this, 1);
                dialogParams.positiveText = dialogParams.context.getText(2131492911);
                dialogParams.positiveListener = dialogClickListener;

                this.permissionDialog = dialogBuilder.create();
                this.permissionDialog.show();
            } else {
                this.permissionGranted = true;
            }
        } else {
            this.permissionGranted = true;
        }
        return this.permissionGranted;
    }

    public final void clearClipboard() {
        blank();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(DecodeUtils.decodeBase64Text(decodeBase64("")));
        if (clipboardManager != null) {
            try {
                // Re-sets the current clip and then replaces it with empty text. Any exception,
                // including a null clip being rejected, is swallowed.
                clipboardManager.setPrimaryClip(clipboardManager.getPrimaryClip());
                blank();
                ignore("", "");
                clipboardManager.setText("");
            } catch (Exception ignored) { }
        }
        blank();
    }

    public final void enableX5Extension() {
        com.tencent.smtt.sdk.WebView webView = this.x5WebView;
        // Runs only when the X5 core supplies its extension interface. It builds a bundle of two
        // boolean options and one int option, then passes it through invokeMiscMethod.
        if (webView != null && webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            blank();
            bundle.putBoolean(DecodeUtils.decodeBase64Text(decodeBase64("")), true);
            blank();
            bundle.putBoolean(DecodeUtils.decodeBase64Text(decodeBase64("")), false);
            blank();
            ignore("", "");
            bundle.putInt(DecodeUtils.decodeBase64Text(decodeBase64("")), 2);
            IX5WebViewExtension extension = this.x5WebView.getX5WebViewExtension();
            blank();
            extension.invokeMiscMethod(DecodeUtils.decodeBase64Text(decodeBase64("")), bundle);
        }
        blank();
    }

    public final void confirmExit() {
        // Without a confirm dialog, exit needs two back presses within 2000 ms. Example: a press
        // at t=0 shows the toast and stores 0, a press at t=1500 finishes and calls
        // System.exit(0), while a press at t=2500 shows the toast again.
        if (!AppSettings.confirmExit) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(2131492930), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process, not just this activity, so other activities
                // and services in it stop too.
                System.exit(0);
            }
            blank();
            return;
        }
        // With confirmation on, a CustomDialog asks first. Its positive button uses
        // DialogClickListener mode 3 and its negative button uses DialogButtonListener mode 1.
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.bodyText = currentActivity.getString(2131492933);
        customDialog.htmlMessage = getString(2131492914);
        String positiveText = currentActivity.getString(2131492911);
        DialogClickListener dialogClickListener = new DialogClickListener(this, 3);
        customDialog.positiveText = positiveText;
        customDialog.positiveListener = dialogClickListener;
        String negativeText = getString(2131492926);
        DialogButtonListener dialogButtonListener = new DialogButtonListener(1);
        customDialog.negativeText = negativeText;
        customDialog.negativeListener = dialogButtonListener;
        customDialog.show();
        blank();
    }

    public final void initAnalytics() {
        String analyticsKey = AppSettings.analyticsKey;
        blank();
        // The UMConfigure.init call is skipped when no analytics key is configured.
        if (!analyticsKey.equals("")) {
            UMConfigure.init(this, analyticsKey, null, 1, null);
        }
        if (AppSettings.requestPermissions && Build.VERSION.SDK_INT > 21) {
            String permissionList = AppSettings.permissionList;
            blank();
            ignore(",", ",");
            // The list must have exactly four comma-separated flags, or no permissions are
            // requested. Boolean.parseBoolean accepts only "true" in any case. Example:
            // "true,false,TRUE,no" enables the first and third groups.
            String[] flags = permissionList.split(",");
            ArrayList<String> arrayList = new ArrayList<>();
            boolean needsRequest = false;
            if (flags.length == 4) {
                boolean first = Boolean.parseBoolean(flags[0]);
                boolean second = Boolean.parseBoolean(flags[1]);
                boolean third = Boolean.parseBoolean(flags[2]);
                boolean fourth = Boolean.parseBoolean(flags[3]);
                if (first) {
                    blank();
                    ignore("", "");
                    String permission1 = DecodeUtils.decodeBase64Text(decodeBase64(""));
                    int result = ContextCompat.checkSelfPermission(this, permission1);
                    blank();
                    String permission2 = DecodeUtils.decodeBase64Text(decodeBase64(""));
                    // Each enabled group adds its permissions to the list. needsRequest becomes
                    // true if any of them is missing, and then the whole list is requested,
                    // including ones already granted.
                    needsRequest = result != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permission2) != PackageManager.PERMISSION_GRANTED;
                    arrayList.add(permission1);
                    arrayList.add(permission2);
                }
                if (second) {
                    blank();
                    String permission = DecodeUtils.decodeBase64Text(decodeBase64(""));
                    needsRequest = needsRequest || ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
                    arrayList.add(permission);
                }
                if (third) {
                    blank();
                    ignore("", "");
                    String permission = DecodeUtils.decodeBase64Text(decodeBase64(""));
                    needsRequest = needsRequest || ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
                    arrayList.add(permission);
                }
                if (fourth) {
                    blank();
                    ignore("", "");
                    String permission1 = DecodeUtils.decodeBase64Text(decodeBase64(""));
                    blank();
                    String permission2 = DecodeUtils.decodeBase64Text(decodeBase64(""));
                    needsRequest = needsRequest || ContextCompat.checkSelfPermission(this, permission2) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permission1) != PackageManager.PERMISSION_GRANTED;
                    arrayList.add(permission2);
                    arrayList.add(permission1);
                }
            }
            if (needsRequest) {
                // Shares request code 1 with the update-check request, so
                // onRequestPermissionsResult treats both the same way.
                requestPermissions((String[]) arrayList.toArray(new String[0]), 1);
            }
        }
        blank();
    }

    public final void initProgressBar() {
        this.progressBar = (ProgressBar) findViewById(2131230881);
        // Progress runs from 0 to 100. If the custom drawable fails to load, the default look
        // stays.
        this.progressBar.setMax(100);
        try {
            this.progressBar.setProgressDrawable(getResources().getDrawable(2131165293));
        } catch (Exception ignored) { }
        blank();
    }

    public final boolean handleUrl(Activity activity, String url) {
        // With external opening disabled, a message is shown and false is returned before any URL
        // test or network access.
        if (!AppSettings.externalOpenEnabled) {
            MediaUtils.showMessage(activity, activity.getString(2131492924));
            return false;
        }
        blank();
        ignore("", "");
        // URLs with a decoded prefix are not fetched. If they also match a second prefix, a script
        // embedding the URL twice is built and posted to the web container through DispatchTask
        // mode 3. Either way true is returned.
        if (url.startsWith(DecodeUtils.decodeBase64Text(decodeBase64("")))) {
            MediaUtils.showMessage(this, activity.getString(2131492939));
            blank();
            if (url.startsWith(DecodeUtils.decodeBase64Text(decodeBase64("")))) {
                blank();
                ignore("", "");
                String start = DecodeUtils.decodeBase64Text(decodeBase64(""));
                StringBuilder builder = new StringBuilder(start).append(url);
                blank();
                ignore("", "");
                StringBuilder builder1 = builder.append(DecodeUtils.decodeBase64Text(decodeBase64(""))).append(url);
                blank();
                ignore("", "");
                String script = builder1.append(DecodeUtils.decodeBase64Text(decodeBase64(""))).toString();
                blank();
                String scheme = DecodeUtils.decodeBase64Text(decodeBase64(""));
                String command = new StringBuilder(scheme).append(script).toString();
                webContainer.post(new DispatchTask(this, 3, command));
            }
            return true;
        }
        try {
            // getHeaderFields performs the request and blocks the calling thread. A missing
            // header, or one containing a decoded value, returns false, as does any exception.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            blank();
            ignore("GET", "GET");
            connection.setRequestMethod("GET");
            Map<String, List<String>> headers = connection.getHeaderFields();
            blank();
            List<String> headerValues = headers.get(DecodeUtils.decodeBase64Text(decodeBase64("")));
            if (headerValues == null) return false;
            String joined = headerValues.toString();
            blank();
            ignore("", "");
            if (joined.contains(DecodeUtils.decodeBase64Text(decodeBase64("")))) return false;
            blank();
            List<String> headerValues2 = headers.get(DecodeUtils.decodeBase64Text(decodeBase64("")));
            if (headerValues2 != null) {
                // When a second header is present, its values are stored against the URL through
                // MediaUtils.putDownloadName before loading starts.
                MediaUtils.putDownloadName(url, headerValues2.toString());
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        LoadTaskRunnable task = new LoadTaskRunnable(this, activity, url);
        // LoadTaskRunnable runs at once when called on the main thread, and is posted to the main
        // handler otherwise.
        if (MainApplication.mainThreadId == android.os.Process.myTid()) {
            task.run();
        } else {
            MainApplication.mainHandler.post(task);
        }
        return true;
    }

    public final void loadHomeUrl() {
        String homeUrl = currentUrl = AppSettings.homeUrl;
        blank();
        // A comma-separated home setting picks one entry at random. Example: "a,b,c" gives
        // nextInt(3), so each has a one-in-three chance.
        if (homeUrl.contains(",")) {
            String[] urls = currentUrl.split(",");
            int randomIndex = new Random().nextInt(urls.length);
            currentUrl = urls[randomIndex];
        }
        StringBuilder builder = new StringBuilder().append(currentUrl);
        String selectedUrl = currentUrl;
        blank();
        // Uses "&" when the URL already has a query string and "?" otherwise, then appends a
        // decoded parameter name.
        String separator = "?";
        ignore("?", "?");
        if (selectedUrl.contains("?")) {
            blank();
            separator = "&";
            ignore("&", "&");
        }
        StringBuilder builder1 = builder.append(separator);
        blank();
        StringBuilder builder2 = builder1.append(DecodeUtils.decodeBase64Text(decodeBase64("")));
        ContentResolver contentResolver = getContentResolver();
        blank();
        // The parameter value starts as a secure-settings string joined with the package name and
        // Build.SERIAL. It is digested below, and if the algorithm is missing the raw joined text
        // is used instead.
        String androidInfo = Settings.Secure.getString(contentResolver, DecodeUtils.decodeBase64Text(decodeBase64("")))
                + getPackageName() + Build.SERIAL;
        try {
            blank();
            ignore("", "");
            byte[] digestedBytes = MessageDigest.getInstance("").digest(androidInfo.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (int index = 0; index < digestedBytes.length; index++) {
                // Masking with 0xFF keeps signed bytes positive, and single digits are
                // zero-padded. Example: byte -1 gives "ff" and byte 10 gives "0a". Only the first
                // 10 hex characters are kept.
                String hex = Integer.toHexString(digestedBytes[index] & 0xFF);
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            androidInfo = hexString.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        currentUrl = builder2.append(androidInfo).toString();
        toolbarLayout.setVisibility(View.VISIBLE); // 显示工具栏
        // A URL from the launch intent takes precedence over the home URL, but currentUrl is still
        // updated.
        URL url = initialUrl;
        if (url == null) {
            loadUrl(currentUrl);
        } else {
            loadUrl(url.toString());
        }
        navContainer.setVisibility(View.GONE);
        blank();
    }

    public final void loadUrl(String url) {
        try {
            // Does nothing until webContainer exists. Exceptions from either view are swallowed,
            // and focus moves to the container after a successful load.
            if (webContainer == null) {
                blank();
                return;
            }
            if (webContainer instanceof PullRefreshable) {
                x5WebView.loadUrl(url);
            } else {
                nativeWebView.loadUrl(url);
            }
            webContainer.requestFocus();
        } catch (Exception ignored) { }
        blank();
    }

    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;

        // 判断是X5还是系统WebView的回调
        if (webContainer instanceof PullRefreshable) {
            // X5模式
            if (requestCode != 10000 || uploadCallback == null) {
                blank();
                return;
            }

            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Multiple picks arrive as ClipData, which gives one Uri per item. Example: three
                // files with no data string give a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string replaces any ClipData list with a single Uri. When neither is
                // present, or the result is not OK, null is delivered.
                if (dataString != null) {
                    results = new Uri[] { Uri.parse(dataString) };
                }
            }

            uploadCallback.onReceiveValue(results);
            // Clearing after delivery keeps a second result from invoking the same callback twice.
            uploadCallback = null;

        } else {
            // 系统WebView模式
            if (requestCode != 10000 || uploadCallbackSystem == null) {
                blank();
                return;
            }

            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[] { Uri.parse(dataString) };
                }
            }

            uploadCallbackSystem.onReceiveValue(results);
            uploadCallbackSystem = null;
        }

        blank();
    }

    public final void setUrlAndLoad(String str) {
        urlInput.setText(str);
        blank();
        ignore("", "");
        // Tests decoded markers in a fixed order, and the first one found in the text loads its
        // own fixed URL. The input box always shows the text, but without a match nothing is
        // loaded.
        if (!str.contains(DecodeUtils.decodeBase64Text(decodeBase64("")))) {
            blank();
            if (!str.contains(DecodeUtils.decodeBase64Text(decodeBase64("")))) {
                blank();
                ignore("", "");
                if (!str.contains(DecodeUtils.decodeBase64Text(decodeBase64("")))) {
                    blank();
                    if (str.contains(DecodeUtils.decodeBase64Text(decodeBase64("")))) {
                        blank();
                        loadUrl(DecodeUtils.decodeBase64Text(decodeBase64("")));
                    }
                } else {
                    blank();
                    loadUrl(DecodeUtils.decodeBase64Text(decodeBase64("")));
                }
            } else {
                blank();
                loadUrl(DecodeUtils.decodeBase64Text(decodeBase64("")));
            }
        } else {
            blank();
            loadUrl(DecodeUtils.decodeBase64Text(decodeBase64("")));
        }
        blank();
    }

    public final void showMenuDialog() {
        // Device permissions are requested before the three-item menu opens. Item clicks go to
        // DialogClickListener mode 2 and dismissal goes to DialogCancelListener.
        AppUtils.requestDevicePermissions(this);
        String[] strArr = {getString(2131492907), getString(2131492920), getString(2131492905)};
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        DialogClickListener dialogClickListener = new DialogClickListener(this, 2);
        DialogParams dialogParams = dialogBuilder.params;
        dialogParams.items = strArr;
        dialogParams.itemListener = dialogClickListener;
        dialogParams.cancelListener = new DialogCancelListener(this);
        dialogBuilder.create().show();
        blank();
    }

    public final void cancelFileCallbacks() {
        // Every pending callback for the active view is answered with null and cleared, so the
        // page's file request completes and a later one can start.
        if (webContainer instanceof PullRefreshable) {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        } else {
            if (uploadCallbackSystem != null) {
                uploadCallbackSystem.onReceiveValue(null);
                uploadCallbackSystem = null;
            }
        }
        blank();
    }

    public final void setFullscreen(boolean fullscreen) {
        // Home and menu are hidden in fullscreen only if the settings show them at all, so a
        // disabled button is never made visible. The progress bar is always toggled.
        if (AppSettings.showHomeButton) findViewById(2131230896).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        if (AppSettings.showMenuButton) findViewById(2131230851).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        findViewById(2131230881).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        int i = 0;
        if (fullscreen) i = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The mask limits the change to FLAG_FULLSCREEN: passing 0 clears it and passing the flag
        // sets it, leaving other window flags unchanged.
        currentActivity.getWindow().setFlags(i, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        blank();
    }
}
