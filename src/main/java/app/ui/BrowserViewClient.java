/*
 * Connects WebView callbacks to one of two host types, chosen by an integer mode. In mode 0 the
 * target is a BrowserActivity: page finishes schedule a delayed message, refresh the navigation
 * buttons and run scripts built from AppSettings and decoded payloads, and links are filtered
 * against AppSettings.allowedHosts. In the other modes the target is a SystemBrowserHost: a
 * progress bar is shown while a page loads, and each URL either loads in the view or is sent out
 * through an Intent. onPageStarted, shouldInterceptRequest and the request-based
 * shouldOverrideUrlLoading treat any mode except 1 like mode 0. Every SSL error cancels the load.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import app.browser.SystemBrowserHost;
import config.AppSettings;

public final class BrowserViewClient extends WebViewClient {
    /**
     * Selects the branch in each callback, and fixes which type the target is cast to.
     */
    public final int mode;
    /**
     * Must be a BrowserActivity for mode 0 and a SystemBrowserHost otherwise; a mismatch shows up
     * as a ClassCastException in the first callback that casts it.
     */
    public final Object target;

    /**
     * The pairing of mode and target is not checked here.
     */
    public BrowserViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        marker();
    }

    public static void trace(String encoded, String decoded) {
        
    }

    public static String marker() {
        return "";
    }

    // Decodes a Base64 payload, takes its second segment and unescapes it.
    public static String decodeScript(String encoded) {
        String chunk;
        try {
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which is
            // handled by the catch below.
            String raw = new String(Base64.decode(encoded, 0));
            marker();
            trace("", "");
            chunk = raw.split("")[1];
        } catch (Exception ex) {
            marker();
            // This also covers a payload with fewer than two segments, since indexing [1] then
            // throws; the caller gets its own input back unchanged.
            return encoded;
        }
        marker();
        marker();
        String unescapedQuotes = chunk.replace("\\'", "'");
        marker();
        trace("", "");
        marker();
        String unescapedNewlines = unescapedQuotes.replace("", "\n");
        marker();
        trace("", "");
        marker();
        String result = unescapedNewlines.replace("", "");
        marker();
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (this.mode) {
            case 0:
            default:
                super.onPageStarted(view, url, favicon);
                marker();
                return;
            case 1:
                // Mode 1 passes each starting URL to the attached BrowserActivity, and does
                // nothing when the host has none.
                BrowserActivity browser = ((SystemBrowserHost) this.target).browser;
                if (browser != null) {
                    browser.setUrlAndLoad(url);
                }
                marker();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (this.mode) {
            case 0: {
                super.onPageFinished(view, url);
                BrowserActivity browser = (BrowserActivity) this.target;
                // Posts message 0 to delayHandler 5000 ms after every finished page, so it fires
                // again after each later navigation.
                browser.delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so the navigation buttons are
                // refreshed only on API 16 or later.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    browser.updateNavButtons();
                }
                String customScriptSystem = AppSettings.customScriptSystem;
                marker();
                String injectedScript = "";
                // Scripts are evaluated in a fixed order: the custom script when it is set, then
                // the init script unless skipInitScriptSystem, then the combined script below.
                if (!"".equals(customScriptSystem)) {
                    browser.nativeWebView.evaluateJavascript(AppSettings.customScriptSystem, null);
                }
                if (!AppSettings.skipInitScriptSystem) {
                    WebView webView = browser.nativeWebView;
                    marker();
                    webView.evaluateJavascript(DecodeUtils.decodeBase64Text(decodeScript("")), null);
                }
                WebView webView2 = browser.nativeWebView;
                marker();
                // The combined script is the decoded base, then the extra part only when
                // appendExtra is set, then a decoded tail, all joined and run in one
                // evaluateJavascript call.
                String script = DecodeUtils.decodeBase64Text(decodeScript(""));
                StringBuilder builder = new StringBuilder(script);
                if (AppSettings.appendExtra) {
                    marker();
                    trace("", "");
                    injectedScript = DecodeUtils.decodeBase64Text(decodeScript(""));
                }
                StringBuilder builder2 = builder.append(injectedScript);
                marker();
                // The callback is null, so the scripts' results are discarded.
                webView2.evaluateJavascript(builder2.append(DecodeUtils.decodeBase64Text(decodeScript("")))
                        .toString(), null);
                marker();
                return;
            }
            default: {
                // For the host modes this hides the progress bar that shouldOverrideUrlLoading
                // showed and reveals the content view.
                SystemBrowserHost host = (SystemBrowserHost) this.target;
                ProgressBar progress = host.progressBar;
                progress.setVisibility(View.GONE);
                View contentView = host.contentView;
                contentView.setVisibility(View.VISIBLE);
                BrowserActivity browser = host.browser;
                if (browser != null) {
                    String title = view.getTitle();
                    // The page title, not the URL, is what gets passed to the browser here.
                    browser.setUrlAndLoad(title);
                }
                super.onPageFinished(view, url);
                marker();
                return;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (this.mode) {
            case 0:
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                marker();
                return response;
            case 1:
                marker();
                // Returning null lets the WebView fetch every resource itself.
                return null;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // All three branches cancel, so the mode has no effect on SSL failures.
        switch (this.mode) {
            case 0:
                handler.cancel();
                marker();
                return;
            case 1:
                handler.cancel();
                marker();
                return;
            default:
                handler.cancel();
                marker();
                return;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.mode) {
            case 0:
            default:
                return super.shouldOverrideUrlLoading(view, request);
            case 1:
                // Sends the request's URL to the String overload, so newer and older WebView
                // callbacks reach the same decision.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode) {
            case 0: {
                // Returning true keeps the URL out of the WebView, and false lets it load there.
                String lowerUrl = url.toLowerCase();
                BrowserActivity browser = (BrowserActivity) this.target;
                boolean isWeb = BrowserActivity.isWebUrl(browser, lowerUrl);
                boolean shouldBlock = true;
                if (isWeb) {
                    String allowedHosts = AppSettings.allowedHosts;
                    marker();
                    // An empty allowedHosts puts no limit on web URLs, so each one loads in the
                    // view.
                    if (!allowedHosts.equals("")) {
                        String allowedString = AppSettings.allowedHosts;
                        marker();
                        trace(",", ",");
                        String[] allowed = allowedString.split(",");
                        boolean containsDomain = false;
                        for (String domain : allowed) {
                            if (url.toLowerCase().contains(domain.toLowerCase())) {
                                containsDomain = true;
                                break;
                            }
                        }
                        // URLs matching none of the listed hosts are handed to another browser
                        if (!containsDomain) {
                            BrowserActivity.openInOtherBrowser(browser.currentActivity, url);
                            return shouldBlock;
                        }
                    }
                    // An allowed web URL returns false, and the WebView loads it in place.
                    shouldBlock = false;
                } else {
                    // A URL that is not a web URL is handed to startIntentUrl, and true stops the
                    // WebView from trying it.
                    BrowserActivity.startIntentUrl(browser, url);
                }
                return shouldBlock;
            }
            default: {
                SystemBrowserHost host = (SystemBrowserHost) this.target;
                // Leaving this block loads the URL in the view with a fresh progress bar
                loadInView: {
                    Uri uri;
                    boolean prefixMatched;
                    try {
                        marker();
                        trace("", "");
                        // Two decoded prefixes, "ftp", a URL with no scheme, or any exception in
                        // this stage all send the URL into the view.
                        if (url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                            break loadInView;
                        }
                        marker();
                        trace("", "");
                        if (url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                            break loadInView;
                        }
                        marker();
                        trace("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        // For example, "example.com/page" parses with no scheme, so it loads in
                        // the view.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        marker();
                        trace("", "");
                        prefixMatched = url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")));
                    } catch (Exception ex) {
                        break loadInView;
                    }
                    marker();
                    String fallbackPrefix = DecodeUtils.decodeBase64Text(decodeScript(""));
                    try {
                        // A URL that matches none of the remaining decoded prefixes or
                        // fallbackPrefix returns true, so it is neither loaded nor launched.
                        if (!prefixMatched) {
                            marker();
                            if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                marker();
                                trace("", "");
                                if (!url.startsWith("")) {
                                    marker();
                                    if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                        marker();
                                        if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                            marker();
                                            if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                                marker();
                                                if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))) {
                                                    marker();
                                                    trace("", "");
                                                    if (!url.startsWith(DecodeUtils.decodeBase64Text(decodeScript("")))
                                                            && !url.startsWith(fallbackPrefix)) {
                                                        marker();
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
                        url.startsWith(fallbackPrefix);
                        marker();
                        trace("", "");
                        String action = DecodeUtils.decodeBase64Text(decodeScript(""));
                        // The Intent pairs a decoded action with the parsed URI. If no activity
                        // can handle it, startActivity throws and the catch below sends the URL
                        // back to the view.
                        Intent intent = new Intent(action, uri);
                        host.activity.startActivity(intent);
                        return true;
                    } catch (Exception ex) {
                        // fall through and load the URL in the view
                    }
                }
                // The progress bar is reset to zero and shown before loading, and onPageFinished
                // hides it again.
                host.progress = 0;
                ProgressBar bar = host.progressBar;
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
                host.animateProgress(0, 95, 400);
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        }
    }
}
