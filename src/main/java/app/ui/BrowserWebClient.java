/*
 * Routes WebView callbacks for two kinds of owner, chosen by mode: mode 0 treats owner as a
 * BrowserActivity, and any other mode treats it as a BrowserHost. Navigation requests are filtered
 * through an allow list or a chain of URL prefix checks. Each request is then loaded in the view,
 * handed to another app, or dropped. When a page finishes, the activity mode tints the status bar
 * and injects scripts taken from AppSettings or decoded through decodeScript and DecodeUtils. The
 * host mode hides its progress bar and shows its content instead. SSL errors are cancelled in
 * every mode.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.AppUtils;
import app.browser.BrowserHost;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import config.AppSettings;

public final class BrowserWebClient extends WebViewClient {

    /**
     * Selects the behaviour of every callback and fixes the expected type of owner, so a
     * mismatched pair fails with ClassCastException at the first cast.
     */
    public final int mode;
    public final Object owner;

    public BrowserWebClient(int mode, Object owner) {
        super();
        this.mode = mode;
        this.owner = owner;
        blankText();
    }

    /**
     * Returns an empty string; onPageFinished uses it as the not-set value when checking
     * statusBarColor and customScript.
     */
    public static String blankText() {
        return ("");
    }

    public static void placeholder(String start, String end) {
    }

    /**
     * Base64-decodes script and keeps element 1 of a split of the decoded text, then applies a
     * series of replacements. Escaped single quotes become plain quotes before the other
     * replacements run. Any failure while decoding or indexing, such as invalid Base64 or a split
     * with fewer than two parts, returns the input unchanged instead of throwing.
     */
    public static String decodeScript(final String script) {
        String body;
        try {
            String decoded = new String(Base64.decode(script, Base64.DEFAULT));
            blankText();
            placeholder("", "");
            body = decoded.split("")[1];
        } catch (Exception ignored) {
            blankText();
            return script;
        }
        blankText();
        blankText();
        placeholder("'", "'");
        String unescaped = body.replace("\\'", "'");
        blankText();
        placeholder("", "");
        blankText();
        placeholder("\n", "\n");
        unescaped = unescaped.replace("", "\n");
        blankText();
        placeholder("", "");
        blankText();
        placeholder("", "");
        String result = unescaped.replace("", "");
        blankText();
        return result;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                final BrowserActivity browser = (BrowserActivity) owner;
                boolean loaded = true;
                // Web URLs go through the allow list. Anything else goes to startIntentUrl, and
                // true is returned so the view does not load it.
                if (BrowserActivity.isWebUrl(browser, url.toLowerCase())) {
                    final String allowed = AppSettings.allowedUrlList;
                    blankText();
                    // An empty allow list lets every web URL load in the view. Otherwise each
                    // entry is matched as a case-insensitive substring: with the list "shop,news",
                    // a URL containing "News" matches the second entry and falls through to return
                    // false.
                    if (!allowed.equals("")) {
                        final String list = AppSettings.allowedUrlList;
                        blankText();
                        placeholder(",", ",");
                        final String[] entries = list.split(",");
                        final int entryCount = entries.length;
                        int index = 0;
                        // URLs matching no listed entry are opened outside the app
                        while (true) {
                            if (index >= entryCount) {
                                BrowserActivity.openInOtherBrowser(browser.currentActivity, url);
                                return loaded;
                            }
                            final String entry = entries[index];
                            if (url.toLowerCase().contains(entry.toLowerCase())) {
                                break;
                            }
                            ++index;
                        }
                    }
                    // Reached on a match or with an empty list; false tells the WebView to load
                    // the URL itself.
                    loaded = false;
                } else {
                    BrowserActivity.startIntentUrl(browser, url);
                }
                return loaded;
            }
            default: {
                final BrowserHost host = (BrowserHost) owner;
                // Every exit by break from this labelled block reaches the progress reset below,
                // which returns false so the view loads the URL. Such exits cover the early prefix
                // matches, ftp URLs, URLs without a scheme, and any exception while parsing.
                loadInView: {
                    Uri uri;
                    boolean matchesFirst;
                    try {
                        blankText();
                        if (url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                            break loadInView;
                        }
                        blankText();
                        placeholder("", "");
                        if (url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                            break loadInView;
                        }
                        blankText();
                        placeholder("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        // Parsed once here and reused as the data of the Intent built further
                        // down.
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        blankText();
                        placeholder("", "");
                        matchesFirst = url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    blankText();
                    String lastPrefix = DecodeUtils.decodeBase64Text(decodeScript(""));
                    try {
                        // A URL matching any prefix in this chain skips ahead to the Intent
                        // branch. A URL matching none of them reaches the innermost return true
                        // and is neither loaded nor handed off.
                        if (!matchesFirst) {
                            blankText();
                            if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                blankText();
                                if (!url.startsWith("")) {
                                    blankText();
                                    if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                        blankText();
                                        placeholder("", "");
                                        if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                            blankText();
                                            if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                                blankText();
                                                if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                                    blankText();
                                                    if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        blankText();
                                                        placeholder("", "");
                                                        if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(lastPrefix);
                        blankText();
                        String action = DecodeUtils.decodeBase64Text(decodeScript(""));
                        // hand the URL to an external app
                        Intent intent = new Intent(action, uri);
                        // If startActivity throws, for example ActivityNotFoundException when no
                        // app handles the Intent, the exception is caught and the URL is loaded in
                        // the view instead.
                        host.activity.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                        // fall back to loading the URL in the view
                    }
                }
                // Resets the host's progress value and shows the bar at zero before returning
                // false, so the load that follows is tracked from the start.
                host.progress = 0;
                ProgressBar bar = host.progressBar;
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
                host.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only mode 1 sends request-based navigation through the string overload. Mode 0 uses the
        // superclass default here, so its allow list runs only when the string overload is called.
        if (mode == 1) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Both branches cancel the handler, so a page with a certificate error is never shown.
        switch (mode) {
            case 0:
                handler.cancel();
                blankText();
                break;
            default:
                handler.cancel();
                blankText();
                break;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            // Only mode 1 reports the starting URL to the linked BrowserActivity, and it skips the
            // call when host.browser is null.
            case 1: {
                final BrowserHost host = (BrowserHost) owner;
                final BrowserActivity browser = host.browser;
                if (browser != null) {
                    browser.setUrlAndLoad(url);
                }
                blankText();
                break;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                blankText();
                break;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                final String statusBarColor = AppSettings.statusBarColor;
                String empty = blankText();
                final BrowserActivity browser = (BrowserActivity) owner;
                // without a configured color, take it from the rendered page
                if (empty.equals(statusBarColor)) {
                    // If the drawing cache is null, the status bar colour is left unchanged.
                    // Otherwise the pixel at x 100, y 3 near the top edge is sampled, so the
                    // bitmap must be at least 101 pixels wide or getPixel throws.
                    final Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        int color = bitmap.getPixel(100, 3);
                        AppUtils.applyStatusBarColor(browser, color);
                    }
                }
                // Posts message 0 to the activity's delayHandler five seconds after each finished
                // page.
                browser.delayHandler.sendEmptyMessageDelayed(0, 5000L);

                // Build.VERSION.SDK holds the API level as a string; parsing it limits
                // updateNavButtons to API 16 and later.
                final int sdk = Integer.parseInt(Build.VERSION.SDK);
                if (sdk >= 16) {
                    browser.updateNavButtons();
                }
                // The custom script from settings runs first, then the init script unless
                // skipInitScript is set.
                if (!empty.equals(AppSettings.customScript)) {
                    browser.x5WebView.evaluateJavascript(AppSettings.customScript, null);
                }

                if (!AppSettings.skipInitScript) {
                    browser.x5WebView.evaluateJavascript(DecodeUtils.decodeBase64Text(decodeScript(blankText())), null);
                }
                final WebView webView = browser.x5WebView;
                empty = blankText();
                placeholder(empty, empty);

                // The final script has a leading part, a middle part present only when
                // extraScriptEnabled is set, and a trailing part. All three run in one
                // evaluateJavascript call on x5WebView rather than on the callback's view.
                String combined = DecodeUtils.decodeBase64Text(decodeScript(blankText()));
                StringBuilder sb = new StringBuilder(combined);
                if (AppSettings.extraScriptEnabled) {
                    combined = blankText();
                    placeholder(combined, combined);
                    combined = DecodeUtils.decodeBase64Text(decodeScript(blankText()));
                } else {
                    combined = "";
                }

                sb.append(combined);
                combined = blankText();
                placeholder(combined, combined);

                sb.append(DecodeUtils.decodeBase64Text(decodeScript(blankText())));
                webView.evaluateJavascript(sb.toString(), null);
                blankText();
                break;
            }
            default: {
                // Hides the progress bar shown by shouldOverrideUrlLoading and reveals the content
                // frame. Unlike onPageStarted, this passes the page title rather than the URL to
                // setUrlAndLoad.
                final BrowserHost host = (BrowserHost) owner;
                host.progressBar.setVisibility(View.GONE);
                host.contentFrame.setVisibility(View.VISIBLE);
                final BrowserActivity browser = host.browser;
                if (browser != null) {
                    browser.setUrlAndLoad(view.getTitle());
                }
                super.onPageFinished(view, url);
                blankText();
                break;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            // Mode 1 never intercepts; returning null lets the WebView fetch each resource itself.
            case 1: {
                blankText();
                return null;
            }
            default: {
                // Other modes defer to the superclass for resource interception.
                WebResourceResponse resp = super.shouldInterceptRequest(view, url);
                blankText();
                return resp;
            }
        }
    }
}
