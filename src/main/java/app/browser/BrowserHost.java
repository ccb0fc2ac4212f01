/*
 * The constructor does all the wiring at once. It installs a BrowserChromeClient, then a JsBridge
 * that pages reach as "android", and passes each of them this host. It then starts the bar toward
 * 95 over 400 ms. The progress, loading-view and custom-view fields are there for those helpers to
 * fill.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import app.webview.BrowserActivity;
import app.webview.widget.CustomWebView;

/**
 * Joins the X5 web view to its chrome client and JS bridge, and animates the progress bar.
 */
public final class BrowserHost {

    public final Activity activity;
    public final CustomWebView webView;
    public final ProgressBar progressBar;
    public final BrowserActivity browser;
    /**
     * This is the web view itself, not a separate container.
     */
    public final View contentFrame;
    public int progress;
    public ValueAnimator animator;
    public View loadingView;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public BrowserHost(Activity activity, CustomWebView webView, ProgressBar progressBar, BrowserActivity browser) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.browser = browser;
        this.contentFrame = webView;
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.addJavascriptInterface(new JsBridge(this), "android");
        animateProgress(0, 95, 400);
    }

    public void animateProgress(int from, int to, long duration) {
        // Cancelling the previous animator first stops two animations from moving the bar at once,
        // and the cancel also notifies that animator's cleanup listener.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        // The 1 marks the X5 host in the shared listener classes, while SystemBrowserHost passes 0
        // for the same classes.
        animator.addUpdateListener(new ProgressAnimatorUpdateListener(1, this));
        animator.addListener(new AnimatorCleanupListener(1, this));
        animator.start();
    }
}
