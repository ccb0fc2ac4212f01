/*
 * A plain WebView subclass that adds only the page field, so code holding the view can reach its
 * BrowserActivity; the field stays null until setWebViewPage runs.
 */
package app.web.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.webview.BrowserActivity;

/**
 * The system WebView of the main screen.
 */
public class SystemWebView extends WebView {

    public BrowserActivity page;

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(BrowserActivity page) {
        this.page = page;
    }
}
