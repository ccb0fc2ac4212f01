/*
 * Mirrors BrowserHost for the system web view. The constructor installs a SystemChromeClient and a
 * WebBridge that pages reach as "android", and hands each of them this host. It then starts the
 * bar toward 95 over 400 ms. The progress, loading-view and custom-view fields are for those
 * helpers.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import app.web.browser.view.SystemWebView;
import app.webview.BrowserActivity;
import browser.SystemChromeClient;

/**
 * Joins the system web view to its chrome client and JS bridge, and animates the progress bar.
 */
public final class SystemBrowserHost {

    public final Activity activity;
    public final SystemWebView webView;
    public final ProgressBar progressBar;
    public final BrowserActivity browser;
    public final View contentView;
    public int progress;
    public ValueAnimator animator;
    public View loadingView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public SystemBrowserHost(Activity activity, SystemWebView webView, ProgressBar progressBar, BrowserActivity browser) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.browser = browser;
        // The web view itself serves as the content view.
        this.contentView = webView;
        webView.setWebChromeClient(new SystemChromeClient(this));
        webView.addJavascriptInterface(new WebBridge(this), "android");
        animateProgress(0, 95, 400);
    }

    public void animateProgress(int from, int to, long duration) {
        // Cancelling the running animator first stops an older animation from moving the bar after
        // the new one has started.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        // The 0 marks the system host in the shared listener classes.
        animator.addUpdateListener(new ProgressAnimatorUpdateListener(0, this));
        animator.addListener(new AnimatorCleanupListener(0, this));
        animator.start();
    }
}
